package elvora.com.cracknel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.viewModels.GenericViewModel;

/**
 * Builds each row's holder from its view model (layout id and holder class) and reports taps,
 * action views and long clicks to the Listener.
 */
public class SimpleRVAdapter<VH extends RecyclerView.ViewHolder, VM extends GenericViewModel<?, ?>> extends BaseRVAdapter<VH, VM>
        implements ListItemViewHolder.ItemClickHelper {

    private final Listener<VM, VH> listener;

    public SimpleRVAdapter(List<VM> items, Listener<VM, VH> listener) {
        this.listener = listener;
        this.items.addAll(items);
    }

    public SimpleRVAdapter(Listener<VM, VH> listener) {
        this.listener = listener;
    }

    @SafeVarargs
    public final void addAll(VM... items) {
        addAll(Arrays.asList(items));
    }

    public void addAll(List<VM> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Only clears the flags; the caller redraws.
     */
    public void unSelectAll() {
        for (VM item : items) {
            item.setIsSelected(false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getLayoutId();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Class<?> holderClass = null;
        for (VM item : items) {
            if (item.getLayoutId() == viewType) {
                holderClass = item.getViewHolderClass();
                break;
            }
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        try {
            Constructor<?> constructor = holderClass.getDeclaredConstructor(View.class, ListItemViewHolder.ItemClickHelper.class);
            constructor.setAccessible(true);
            return (VH) constructor.newInstance(view, this);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + holderClass, e);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(@NonNull VH holder, int position) {
        ((GenericViewModel) getItem(position)).initViewHolder((ListItemViewHolder) holder);
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ListItemViewHolder) {
            ((ListItemViewHolder) holder).onViewRecycled();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClicked(ListItemViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onItemSelected(position, view, this, (VH) holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActionViewClicked(ListItemViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onActionViewClicked(position, view, this, (VH) holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onItemLongClicked(ListItemViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        return position != RecyclerView.NO_POSITION
                && listener.onItemLongClicked(position, view, this, (VH) holder);
    }

    public interface Listener<VM extends GenericViewModel<?, ?>, VH extends RecyclerView.ViewHolder> {
        void onItemSelected(int position, View view, BaseRVAdapter<VH, VM> adapter, VH holder);

        void onActionViewClicked(int position, View view, BaseRVAdapter<VH, VM> adapter, VH holder);

        boolean onItemLongClicked(int position, View view, BaseRVAdapter<VH, VM> adapter, VH holder);
    }
}
