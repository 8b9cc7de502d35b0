/*
 * Holds the message and date views of a chat row, found once by id and public so
 * ChatMessageViewModel in another package can fill them.
 */
package elvora.com.cracknel.viewModels.chat.viewholders;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.holders.ListItemViewHolder;

/**
 * A chat message row: the text and its date.
 */
public class ChatMessageViewHolder extends ListItemViewHolder {

    /**
     * Stays null if the layout lacks tvMessage, since findViewById returns null then.
     */
    public TextView tvMessage = null;
    public TextView tvMessageDate = null;

    public ChatMessageViewHolder(View itemView, ItemClickHelper itemClickHelper) {
        super(itemView, itemClickHelper);
        tvMessage = itemView.findViewById(R.id.tvMessage);
        tvMessageDate = itemView.findViewById(R.id.tvMessageDate);
    }
}
