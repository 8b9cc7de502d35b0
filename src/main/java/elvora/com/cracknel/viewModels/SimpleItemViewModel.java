/*
 * Gives its subclasses a fixed holder class and layout, uibase_item_simple_text, whose root view
 * is the TextView, so they only implement initViewHolder.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.holders.ListItemViewHolder;

/**
 * A one-line text row; subclasses write the text in initViewHolder.
 */
public abstract class SimpleItemViewModel<T> extends GenericViewModel<T, SimpleItemViewModel.SimpleItemViewHolder> {

    public SimpleItemViewModel(T item) {
        super(item);
    }

    @Override
    public Class<SimpleItemViewHolder> getViewHolderClass() {
        return SimpleItemViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.uibase_item_simple_text;
    }

    /**
     * Holds no view lookups, since the row is a single view.
     */
    public static class SimpleItemViewHolder extends ListItemViewHolder {

        public SimpleItemViewHolder(View itemView, ItemClickHelper itemClickHelper) {
            super(itemView, itemClickHelper);
        }

        /**
         * The row itself is the TextView.
         */
        public TextView getItemView() {
            // Casts the root view; a layout whose root is not a TextView throws ClassCastException
            // here.
            return (TextView) itemView;
        }
    }
}
