/*
 * Base RecyclerView holder that routes clicks to one ItemClickHelper. The constructor makes the
 * whole row report plain taps, and subclasses call registerActionViews and
 * registerLongClickableViews for child views. Each callback passes the holder and the view that
 * was touched, so the helper can find the position and tell the views apart.
 */
package elvora.com.cracknel.holders;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base row holder. A tap on the row, on a registered action view or a long click on a registered
 * view is reported through the ItemClickHelper (the adapter).
 */
public class ListItemViewHolder extends RecyclerView.ViewHolder {

    private final ItemClickHelper itemClickHelper;

    public ListItemViewHolder(View itemView, ItemClickHelper itemClickHelper) {
        super(itemView);
        this.itemClickHelper = itemClickHelper;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ListItemViewHolder.this is needed because inside the listener, this refers to
                // the listener itself.
                ListItemViewHolder.this.itemClickHelper.onItemClicked(ListItemViewHolder.this, v);
            }
        });
    }

    protected void registerActionViews(View... views) {
        // One listener is shared by all the given views; its view argument tells them apart.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickHelper.onActionViewClicked(ListItemViewHolder.this, v);
            }
        };
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    protected void registerLongClickableViews(View... views) {
        View.OnLongClickListener listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The helper's return value is handed to Android; true consumes the long click.
                return itemClickHelper.onItemLongClicked(ListItemViewHolder.this, v);
            }
        };
        for (View view : views) {
            view.setOnLongClickListener(listener);
        }
    }

    /**
     * Called by the adapter when the row is recycled.
     */
    public void onViewRecycled() {
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public Resources getResources() {
        return itemView.getResources();
    }

    public interface ItemClickHelper {
        void onItemClicked(ListItemViewHolder holder, View view);

        void onActionViewClicked(ListItemViewHolder holder, View view);

        boolean onItemLongClicked(ListItemViewHolder holder, View view);
    }
}
