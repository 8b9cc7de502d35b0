/*
 * Binds a Feed to the shared lists_item_entry row through EntryViewHolder, which looks up its four
 * views once when the holder is built. initViewHolder fills them on each bind, and onViewRecycled
 * calls destroy on the image view when the row is recycled. ReceivedGiftViewModel reuses the same
 * holder and layout.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.Feed;

/**
 * A feed entry: the user's avatar and name, the text and the date.
 */
public class FeedViewModel extends GenericViewModel<Feed, FeedViewModel.EntryViewHolder> {

    public FeedViewModel(Feed item) {
        super(item);
    }

    @Override
    public Class<EntryViewHolder> getViewHolderClass() {
        return EntryViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lists_item_entry;
    }

    @Override
    public void initViewHolder(EntryViewHolder viewHolder) {
        // The stored image path becomes a full URL through UserCompat.getImageDataFullUrl, and the
        // avatar is cropped to a circle.
        viewHolder.ivImage.loadImageFromUrl(UserCompat.getImageDataFullUrl(item.getImage()),
                new CircleTransform(viewHolder.getContext()));
        viewHolder.tvTitle.setText(item.getUsername());
        viewHolder.tvText.setText(item.getText());
        // The date text is shown as received, without reformatting.
        viewHolder.tvDate.setText(item.getDate());
    }

    /**
     * Image, title, text and date row, shared with the gift rows.
     */
    public static class EntryViewHolder extends ListItemViewHolder {
        /**
         * Protected, so ReceivedGiftViewModel in the same package can fill these views directly.
         */
        protected GlideImageView ivImage;
        protected TextView tvTitle, tvText, tvDate;

        public EntryViewHolder(View itemView, ItemClickHelper itemClickHelper) {
            super(itemView, itemClickHelper);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvText = itemView.findViewById(R.id.tvText);
            tvDate = itemView.findViewById(R.id.tvDate);
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
            ivImage.destroy();
        }
    }
}
