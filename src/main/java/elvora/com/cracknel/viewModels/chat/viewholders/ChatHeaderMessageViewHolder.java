/*
 * Holds the header row of a chat: it finds the user thumbnail and name views, turns off child
 * clipping on the item's root so its children may draw past its bounds, and registers the
 * thumbnail as an action view for clicks.
 */
package elvora.com.cracknel.viewModels.chat.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.GlideImageView;

public class ChatHeaderMessageViewHolder extends ChatMessageViewHolder {

    private static final String TAG  = "ChatHeaderMessageViewHo";

    public GlideImageView ivUserThumbnail = null;
    public TextView tvUserName = null;
    public NestedScrollView nestedScrollView= null;

    public ChatHeaderMessageViewHolder(View itemView, ItemClickHelper itemClickHelper) {
        super(itemView, itemClickHelper);
        ((ViewGroup) itemView).setClipChildren(false);
        ivUserThumbnail = itemView.findViewById(R.id.ivUserThumbnail);
        tvUserName = itemView.findViewById(R.id.tvUserName);
        registerActionViews(ivUserThumbnail);
    }
}
