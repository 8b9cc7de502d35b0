/*
 * Base of every list row model: getViewHolderClass and getLayoutId say how a row is built, and
 * initViewHolder fills it from the stored item.
 */
package elvora.com.cracknel.viewModels;

import elvora.com.cracknel.holders.ListItemViewHolder;

/**
 * One list row: the item, its selected flag, and how its holder is built and bound.
 */
public abstract class GenericViewModel<T, VH extends ListItemViewHolder> {

    protected T item;
    /**
     * False until setIsSelected; subclasses read it only while binding, so the row must be bound
     * again after a change.
     */
    protected boolean isSelected = false;

    public GenericViewModel(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * The holder class needs a public (View, ItemClickHelper) constructor.
     */
    public abstract Class<VH> getViewHolderClass();

    public abstract int getLayoutId();

    public abstract void initViewHolder(VH viewHolder);
}
