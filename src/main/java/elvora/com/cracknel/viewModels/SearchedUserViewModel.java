/*
 * Binds a SmallProfile to a searched-user row: the image loads from UserCompat's full URL, the age
 * is formatted through the age_template string resource, the username is set, and the action
 * view's selected state follows the favorite flag. The holder finds its views once and registers
 * the action view for clicks; animateActionButton and reverseActionButtonAnimation only flip that
 * selected state, so the next bind resets it from isFavorite.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.SmallProfile;

/**
 * Small user layout related view model
 */

public class SearchedUserViewModel extends GenericViewModel<SmallProfile, SearchedUserViewModel.SearchedUserViewHolder> {

    public static final String TAG = SearchedUserViewModel.class.getSimpleName();

    public SearchedUserViewModel(SmallProfile item) {
        super(item);
    }

    @Override
    public Class<SearchedUserViewHolder> getViewHolderClass() {
        return SearchedUserViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_searched_user_normal;
    }

    @Override
    public void initViewHolder(SearchedUserViewHolder viewHolder) {
        viewHolder.ivUserImage.loadImageFromUrl(UserCompat.getImageDataFullUrl(item.getImage()));
        viewHolder.tvUserAge.setText(viewHolder.itemView.getContext().getString(R.string.age_template, item.getAge()));
        viewHolder.tvUsername.setText(item.getUsername());
        // Setting selected on every bind, true or false, keeps a recycled row from showing the
        // previous profile's favorite state.
        viewHolder.action.setSelected(item.isFavorite());
    }

    /**
     * Small user related view holder class
     */
    public static class SearchedUserViewHolder extends ListItemViewHolder {
        protected GlideImageView ivUserImage;
        protected TextView tvUsername, tvUserAge;
        protected View action;
        public SearchedUserViewHolder(View itemView, ItemClickHelper itemClickHelper) {
            super(itemView, itemClickHelper);
            ivUserImage = itemView.findViewById(R.id.ivUserImage);
            tvUsername = itemView.findViewById(R.id.tvUsername);
            tvUserAge = itemView.findViewById(R.id.tvUserAge);
            // The assignment inside the call stores actionView in the field and registers it in
            // one step.
            registerActionViews(action = itemView.findViewById(R.id.actionView));
        }

        public void animateActionButton() {
            action.setSelected(true);
        }

        public void reverseActionButtonAnimation() {
            action.setSelected(false);
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
        }
    }
}
