/*
 * Drives a menu list inside a RecyclerView handed in by the owner; it is not an Android Fragment
 * itself. The constructor sets a vertical linear layout. onCreate registers a broadcast receiver
 * and builds a SimpleRVAdapter from MenuItemsFactory view models, and onDestroy unregisters the
 * receiver and clears the highlight. A tap maps the adapter position onto
 * MenuItemsFactory.MenuItems by ordinal, marks that row selected and reports the item to the
 * MenuItemSelectedListener, while SETTINGS opens the settings screen instead. refresh, initViews
 * and clearSelection read the adapter back from the RecyclerView, so they must run after onCreate
 * has set it.
 */
package elvora.com.cracknel.fragments.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.activities.SettingsActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.enums.MenuItemsFactory;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.viewModels.GenericViewModel;

public class MenuFragment implements SimpleRVAdapter.Listener {
        public final static String TAG = MenuFragment.class.getSimpleName();
        /**
         * Passed when starting SettingsActivity, so the hosting Activity receives the settings
         * result under this code.
         */
        public static final int SETTINGS_REQUEST_CODE = 2;
        /**
         * This flag and selectedMenuItem below are kept for callers through their getters and
         * setters; nothing in this class reads them.
         */
        private boolean isFirstSelection = true;
        private MenuItemsFactory.MenuItems selectedMenuItem = null;
        private RecyclerView rvMenu = null;

        /**
         * Any intent this receiver gets rebinds every row, so changed menu view models show
         * without rebuilding the adapter.
         */
        private BroadcastRegistrator listUpdateBroadcast = new BroadcastRegistrator() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RecyclerView recyclerView = getRecyclerView();
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    adapter.notifyDataSetChanged();
                }
            }
        };

        private MenuItemSelectedListener menuItemSelectedListener = null;

        /**
         * The listener gets each selection except SETTINGS. The RecyclerView's context is later
         * cast to Activity to open settings, so it must be one.
         */
        public MenuFragment(RecyclerView recyclerView, MenuItemSelectedListener menuItemSelectedListener) {
            this.rvMenu = recyclerView;
            this.rvMenu.setLayoutManager(new LinearLayoutManager(rvMenu.getContext()));
            this.menuItemSelectedListener = menuItemSelectedListener;
        }

        private RecyclerView getRecyclerView() {
            return rvMenu;
        }

        public boolean isFirstSelection() {
            return isFirstSelection;
        }

        public void setFirstSelection(boolean firstSelection) {
            isFirstSelection = firstSelection;
        }

        public void onCreate() {
            // Registered with the canonical name of the runtime class, so a subclass registers
            // under its own name; onDestroy must run to unregister it.
            listUpdateBroadcast.register(rvMenu.getContext(), getClass().getCanonicalName());
            onRecyclerViewCreated();
        }

        public void onDestroy() {
            listUpdateBroadcast.unregister(rvMenu.getContext());
            clearSelection();
        }

        public MenuItemsFactory.MenuItems getSelectedMenuItem() {
            return selectedMenuItem;
        }

        public void setSelectedMenuItem(MenuItemsFactory.MenuItems selectedMenuItem) {
            this.selectedMenuItem = selectedMenuItem;
        }

        /**
         * The adapter is filled and attached before initViews, which reads it back from the
         * RecyclerView and would otherwise get null.
         */
        protected void onRecyclerViewCreated() {
            SimpleRVAdapter adapter = new SimpleRVAdapter(this);
            adapter.addAll(getItems());
            rvMenu.setAdapter(adapter);
            setupViews();
            initViews();
        }

        private GenericViewModel[] getItems() {
            return MenuItemsFactory.createMenuItemsViewModels(rvMenu.getContext());
        }

        public void refresh() {
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                adapter.notifyDataSetChanged();
            }
        }

        public void initViews() {
            RecyclerView recyclerView = getRecyclerView();
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // Only row 0 is rebound, not the whole list.
                adapter.notifyItemChanged(0);
            }
        }

        /**
         * Clears the flag on every item, then rebinds the whole list once rather than item by
         * item.
         */
        public void clearSelection() {
            if (getRecyclerView() != null) {
                SimpleRVAdapter adapter = (SimpleRVAdapter) getRecyclerView().getAdapter();
                for (int position = 0; position < adapter.getItemCount(); position++) {
                    adapter.getItem(position).setIsSelected(false);
                }
                adapter.notifyDataSetChanged();
            }
        }

        private void setupViews() {

        }

        @Override
        public void onActionViewClicked(int position, View view, BaseRVAdapter adapter, RecyclerView.ViewHolder holder) {

        }

        @Override
        public void onItemSelected(int position, View view, BaseRVAdapter adapter, RecyclerView.ViewHolder holder) {
            // Adapter row order must match the enum declaration order. A position past the last
            // constant throws ArrayIndexOutOfBoundsException, for example position 5 when there
            // are five constants.
            MenuItemsFactory.MenuItems item = MenuItemsFactory.MenuItems.values()[position];
            // SETTINGS is never marked selected and leaves the current highlight. It opens the
            // settings screen, and the result goes to the hosting Activity under
            // SETTINGS_REQUEST_CODE.
            if (item != MenuItemsFactory.MenuItems.SETTINGS) {
                // Clearing first leaves exactly one highlighted row, the tapped one.
                clearSelection();
                adapter.getItem(position).setIsSelected(true);
                adapter.notifyItemChanged(position);
                // The boolean the listener returns is not used here.
                menuItemSelectedListener.onMenuItemSelected(item);
            } else {
                SettingsActivity.startMeForResult(((Activity) rvMenu.getContext()), SETTINGS_REQUEST_CODE);
            }
        }

        @Override
        public boolean onItemLongClicked(int position, View view, BaseRVAdapter adapter, RecyclerView.ViewHolder holder) {
            // Returning false leaves long presses unhandled.
            return false;
        }

        /**
         * Subclasses implement commitChange and act on the item last stored by registerMenuItem; a
         * later call overwrites the earlier item.
         */
        public abstract static class FragmentChangeRegistrator {
            protected MenuItemsFactory.MenuItems selectedMenuItem;

            public void registerMenuItem(MenuItemsFactory.MenuItems item) {
                this.selectedMenuItem = item;
            }

            public abstract void commitChange();
        }

        public interface MenuItemSelectedListener {
            boolean onMenuItemSelected(MenuItemsFactory.MenuItems item);
        }

}
