/*
 * Binds one Conversation to chat_item_conversation: the holder finds its five views once,
 * initViewHolder fills them on each bind, and onViewRecycled calls destroy on the avatar image
 * view.
 */
package elvora.com.cracknel.viewModels.chat;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.viewModels.GenericViewModel;

/**
 * One conversation: the other user, the last message, its date and the unread count.
 */
public class ConversationViewModel extends GenericViewModel<Conversation, ConversationViewModel.ConversationViewHolder> {

    public ConversationViewModel(Conversation item) {
        super(item);
    }

    @Override
    public Class<ConversationViewHolder> getViewHolderClass() {
        return ConversationViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_item_conversation;
    }

    @Override
    public void initViewHolder(ConversationViewHolder viewHolder) {
        // The conversation's image path becomes a full URL through UserCompat and is cropped to a
        // circle.
        viewHolder.ivUserImage.loadImageFromUrl(UserCompat.getImageDataFullUrl(item.getImage()),
                new CircleTransform(viewHolder.getContext()));
        viewHolder.tvUsername.setText(item.getUsername());
        viewHolder.tvLastMessage.setText(item.getLastMessage());
        viewHolder.tvDate.setText(item.getDate());
        // The count is written even when zero and then hidden: unread 3 shows "3", while unread 0
        // or a negative value hides the badge.
        viewHolder.tvUnread.setText(String.valueOf(item.getUnread()));
        viewHolder.tvUnread.setVisibility(item.getUnread() > 0 ? View.VISIBLE : View.GONE);
    }

    public static class ConversationViewHolder extends ListItemViewHolder {
        /**
         * Protected, so subclasses and classes in this package can reach the views.
         */
        protected GlideImageView ivUserImage;
        protected TextView tvUsername, tvLastMessage, tvDate, tvUnread;

        public ConversationViewHolder(View itemView, ItemClickHelper itemClickHelper) {
            super(itemView, itemClickHelper);
            ivUserImage = itemView.findViewById(R.id.ivUserImage);
            tvUsername = itemView.findViewById(R.id.tvUsername);
            tvLastMessage = itemView.findViewById(R.id.tvLastMessage);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvUnread = itemView.findViewById(R.id.tvUnread);
        }

        @Override
        public void onViewRecycled() {
            // Runs the base handling, then destroy on the avatar view; the next bind loads an
            // image again through loadImageFromUrl.
            super.onViewRecycled();
            ivUserImage.destroy();
        }
    }
}
