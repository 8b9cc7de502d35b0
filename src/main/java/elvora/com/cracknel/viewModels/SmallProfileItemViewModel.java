/*
 * Binds a SmallProfile to a compact profile item: the image from UserCompat's full URL loads with
 * a CircleTransform, the age goes through the age_template string and the username is set
 * directly. The holder finds its views once, registers the action view for clicks and, on
 * recycling, destroys the image view after the base class's own cleanup.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.SmallProfile;

/**
 * Small profile view model
 */
public class SmallProfileItemViewModel extends GenericViewModel<SmallProfile, SmallProfileItemViewModel.SmallProfileViewHolder> {

    public SmallProfileItemViewModel(SmallProfile item) {
        super(item);
    }

    @Override
    public Class<SmallProfileViewHolder> getViewHolderClass() {
        return SmallProfileViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_small_profile;
    }

    @Override
    public void initViewHolder(SmallProfileViewHolder viewHolder) {
        // A new CircleTransform is built on each bind from the holder's context.
        viewHolder.ivUserImage.loadImageFromUrl(UserCompat.getImageDataFullUrl(item.getImage()),
                new CircleTransform(viewHolder.getContext()));
        viewHolder.tvUserAge.setText(viewHolder.itemView.getContext().getString(R.string.age_template, item.getAge()));
        viewHolder.tvUsername.setText(item.getUsername());
    }

    /**
     * Small user related view holder class
     */
    public static class SmallProfileViewHolder extends ListItemViewHolder {
        protected GlideImageView ivUserImage;
        protected TextView tvUsername, tvUserAge;
        protected View action;
        public SmallProfileViewHolder(View itemView, ItemClickHelper itemClickHelper) {
            super(itemView, itemClickHelper);
            ivUserImage = itemView.findViewById(R.id.ivUserImage);
            tvUsername = itemView.findViewById(R.id.tvUsername);
            tvUserAge = itemView.findViewById(R.id.tvUserAge);
            registerActionViews(action = itemView.findViewById(R.id.actionView));
        }

        @Override
        public void onViewRecycled() {
            super.onViewRecycled();
            // Runs after the base class's recycling steps; the next bind loads the image again
            // through initViewHolder.
            ivUserImage.destroy();
        }
    }
}
