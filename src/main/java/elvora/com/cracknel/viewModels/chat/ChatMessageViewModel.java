/*
 * Binds a ChatMessage to one of two layouts, chosen by the header flag given at construction;
 * header rows use ChatHeaderMessageViewHolder, whose extra views get the sender's thumbnail and
 * name.
 */
package elvora.com.cracknel.viewModels.chat;

import android.view.Gravity;
import android.widget.LinearLayout;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.viewModels.GenericViewModel;
import elvora.com.cracknel.viewModels.chat.viewholders.ChatHeaderMessageViewHolder;
import elvora.com.cracknel.viewModels.chat.viewholders.ChatMessageViewHolder;

/**
 * One chat message. A header row adds the other user's thumbnail and name; the signed-in user's
 * own messages stand at the end of the row in the other bubble colour.
 */
public class ChatMessageViewModel extends GenericViewModel<ChatMessage, ChatMessageViewHolder> {

    private final boolean header;

    public ChatMessageViewModel(ChatMessage item, boolean header) {
        super(item);
        this.header = header;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<ChatMessageViewHolder> getViewHolderClass() {
        // The raw Class cast lets the header holder class be returned under the declared type;
        // initViewHolder casts the holder back, so the layout and the holder class must follow the
        // same flag.
        return header ? (Class) ChatHeaderMessageViewHolder.class : ChatMessageViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return header ? R.layout.chat_item_message_header : R.layout.chat_item_message;
    }

    @Override
    public void initViewHolder(ChatMessageViewHolder viewHolder) {
        ((LinearLayout) viewHolder.itemView).setGravity(item.isMine() ? Gravity.END : Gravity.START);
        // Gravity and selection are set on every bind, both ways, so recycled rows never keep the
        // other side's look; the selected state switches own messages to the other bubble colour.
        viewHolder.tvMessage.setSelected(item.isMine());
        viewHolder.tvMessage.setText(item.getMessage());
        viewHolder.tvMessageDate.setText(item.getDate());
        if (header) {
            // Relies on header having chosen ChatHeaderMessageViewHolder in getViewHolderClass;
            // the flag is final, so both stay in step.
            ChatHeaderMessageViewHolder headerHolder = (ChatHeaderMessageViewHolder) viewHolder;
            headerHolder.ivUserThumbnail.loadImageFromUrl(UserCompat.getImageDataFullUrl(item.getImage()),
                    new CircleTransform(viewHolder.getContext()));
            headerHolder.tvUserName.setText(item.getUsername());
        }
    }
}
