/*
 * Fills the feed's entry row with a gift exchange, reusing FeedViewModel.EntryViewHolder and its
 * layout.
 */
package elvora.com.cracknel.viewModels;

import elvora.com.cracknel.R;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.models.ReceivedGiftItem;

/**
 * A sent or received gift: the gift's image, the other user's name, the gift's name with the
 * message, and the date.
 */
public class ReceivedGiftViewModel extends GenericViewModel<ReceivedGiftItem, FeedViewModel.EntryViewHolder> {

    public ReceivedGiftViewModel(ReceivedGiftItem item) {
        super(item);
    }

    @Override
    public Class<FeedViewModel.EntryViewHolder> getViewHolderClass() {
        return FeedViewModel.EntryViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lists_item_entry;
    }

    @Override
    public void initViewHolder(FeedViewModel.EntryViewHolder viewHolder) {
        // Loads the gift's image, not the user's, and without the circle crop used for avatars.
        viewHolder.ivImage.loadImageFromUrl(UserCompat.getImageDataFullUrl(item.getGiftImage()));
        // The other user's name, as ReceivedGiftItem describes.
        viewHolder.tvTitle.setText(item.getUsername());
        String message = item.getMessage();
        // Example: gift name Rose with message Hi shows "Rose: Hi"; a null or empty message shows
        // only "Rose".
        viewHolder.tvText.setText(message == null || message.isEmpty() ? item.getGiftName()
                : item.getGiftName() + ": " + message);
        viewHolder.tvDate.setText(item.getDate());
    }
}
