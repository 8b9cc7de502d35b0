/*
 * Builds the drawer's header row. The MenuItems item is kept but not read when binding; instead
 * each bind fetches the signed-in user from MyApplication and shows the thumbnail of that user's
 * main image as a circle, together with the username.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.custom.views.glide.CircleTransform;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.enums.MenuItemsFactory;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.User;

/**
 * First drawer row: the signed-in user's main image and name, read again on every bind so a
 * redraw shows the stored user.
 */
public class MenuHeaderViewModel extends GenericViewModel<MenuItemsFactory.MenuItems, MenuHeaderViewModel.MenuHeaderViewHolder> {

    public MenuHeaderViewModel(MenuItemsFactory.MenuItems item) {
        super(item);
    }

    @Override
    public Class<MenuHeaderViewHolder> getViewHolderClass() {
        return MenuHeaderViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.profile_item_menu_header;
    }

    @Override
    public void initViewHolder(MenuHeaderViewHolder viewHolder) {
        // Requires a signed-in user; with none, user.getUsername() below throws.
        User user = MyApplication.getInstance().getSignedInUser();
        // Takes the thumbnail, not the full path, of the image UserCompat.getUserMainImage picks,
        // then builds its full URL.
        viewHolder.ivUserImage.loadImageFromUrl(UserCompat.getImageDataFullUrl(UserCompat.getUserMainImage(user).getThumb()),
                new CircleTransform(viewHolder.getContext()));
        viewHolder.tvUsername.setText(user.getUsername());
    }

    /**
     * Finds the header's image and name views once, by their menu-specific ids.
     */
    public static class MenuHeaderViewHolder extends ListItemViewHolder {
        private GlideImageView ivUserImage;
        private TextView tvUsername;

        public MenuHeaderViewHolder(View itemView, ItemClickHelper itemClickHelper) {
            super(itemView, itemClickHelper);
            ivUserImage = itemView.findViewById(R.id.ivMenuUserImage);
            tvUsername = itemView.findViewById(R.id.tvMenuUsername);
        }
    }
}
