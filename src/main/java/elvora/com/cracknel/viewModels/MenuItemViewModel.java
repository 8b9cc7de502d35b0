/*
 * Binds one MenuItems entry to a drawer row: its icon and title go into views the holder finds
 * once, and the background marks the row chosen through setIsSelected.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.enums.MenuItemsFactory;
import elvora.com.cracknel.holders.ListItemViewHolder;

/**
 * A drawer row with an icon and a title; the selected row is highlighted.
 */
public class MenuItemViewModel extends GenericViewModel<MenuItemsFactory.MenuItems, MenuItemViewModel.MenuItemViewHolder> {

    public MenuItemViewModel(MenuItemsFactory.MenuItems item) {
        super(item);
    }

    @Override
    public Class<MenuItemViewHolder> getViewHolderClass() {
        return MenuItemViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.profile_item_menu;
    }

    @Override
    public void initViewHolder(MenuItemViewHolder viewHolder) {
        // icon is a drawable resource id, as setImageResource needs.
        viewHolder.ivIcon.setImageResource(item.icon);
        viewHolder.tvTitle.setText(item.title);
        // Sets a colour in both cases so a recycled holder that was highlighted loses the
        // highlight when bound to an unselected row.
        viewHolder.itemView.setBackgroundResource(isSelected ? R.color.profile_menu_selected : R.color.profile_menu_background);
    }

    public static class MenuItemViewHolder extends ListItemViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;

        public MenuItemViewHolder(View itemView, ItemClickHelper itemClickHelper) {
            super(itemView, itemClickHelper);
            ivIcon = itemView.findViewById(R.id.ivMenuIcon);
            tvTitle = itemView.findViewById(R.id.tvMenuTitle);
        }
    }
}
