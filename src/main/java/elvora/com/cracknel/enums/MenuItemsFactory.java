/*
 * Builds the view models of the drawer menu, one for each MenuItems constant in declaration order.
 * Each constant carries a title string resource and an icon resource for its row. Only HEADER gets
 * a header view model; every other constant becomes a plain menu row. Reordering or inserting
 * constants therefore changes which position each item takes in the list.
 */
package elvora.com.cracknel.enums;

import android.content.Context;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import elvora.com.cracknel.R;
import elvora.com.cracknel.viewModels.GenericViewModel;
import elvora.com.cracknel.viewModels.MenuHeaderViewModel;
import elvora.com.cracknel.viewModels.MenuItemViewModel;

/**
 * Items of the drawer menu. The view models come in enum order, so an adapter position is the
 * item's ordinal; item 0 is the header with the signed-in user.
 */
public class MenuItemsFactory {

    public enum MenuItems {
        /**
         * Zero stands for no string and no drawable resource; HEADER is the only constant given
         * these values.
         */
        HEADER(0, 0),
        FRIENDS(R.string.profile_menu_friends, R.drawable.profile_menu_friends),
        REQUESTS(R.string.profile_menu_requests, R.drawable.profile_menu_requests),
        POKES(R.string.profile_menu_pokes, R.drawable.profile_menu_pokes),
        GIFTS(R.string.profile_menu_gifts, R.drawable.profile_menu_gifts),
        FAVORITES(R.string.profile_menu_favorites, R.drawable.profile_menu_favorites),
        SETTINGS(R.string.profile_menu_settings, R.drawable.profile_menu_settings);

        @StringRes
        public final int title;
        @DrawableRes
        public final int icon;

        MenuItems(@StringRes int title, @DrawableRes int icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    public static GenericViewModel[] createMenuItemsViewModels(Context context) {
        MenuItems[] items = MenuItems.values();
        GenericViewModel[] viewModels = new GenericViewModel[items.length];
        for (int i = 0; i < items.length; i++) {
            // The index i is both the ordinal and the array slot, so viewModels[n] always belongs
            // to MenuItems.values()[n].
            viewModels[i] = items[i] == MenuItems.HEADER ? new MenuHeaderViewModel(items[i]) : new MenuItemViewModel(items[i]);
        }
        return viewModels;
    }
}
