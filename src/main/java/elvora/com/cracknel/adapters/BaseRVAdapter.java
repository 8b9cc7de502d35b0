package elvora.com.cracknel.adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import elvora.com.cracknel.viewModels.GenericViewModel;

/**
 * Adapter over a list of view models.
 */
public abstract class BaseRVAdapter<VH extends RecyclerView.ViewHolder, VM extends GenericViewModel<?, ?>> extends RecyclerView.Adapter<VH> {

    protected final List<VM> items = new ArrayList<>();

    public VM getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
