/*
 * A base fragment that shows a vertical list of rows in a RecyclerView. Subclasses can swap the
 * layout and list id, and they receive row events as the adapter's listener. They add their setup
 * in onRecyclerViewCreated, which runs after the list and adapter are in place, and they fill the
 * list through addItems.
 */
package elvora.com.cracknel.fragments.base;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;

/**
 * A vertical list of simple rows. The adapter is ready when super.onRootViewCreated returns.
 */
public abstract class SimpleItemsListFragment<VM extends SimpleItemViewModel<?>> extends AbstractFragment
        implements SimpleRVAdapter.Listener<VM, SimpleItemViewModel.SimpleItemViewHolder> {

    private RecyclerView recyclerView = null;
    private SimpleRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, VM> adapter = null;

    @Override
    protected int getLayoutId() {
        return R.layout.uibase_fragment_list;
    }

    protected int getRecyclerViewId() {
        return R.id.rvList;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // The id comes from getRecyclerViewId, so a subclass that changes getLayoutId must keep a
        // RecyclerView with the id it returns.
        recyclerView = findViewById(getRecyclerViewId());
        recyclerView.setLayoutManager(new LinearLayoutManager(getLastContext()));
        // The adapter reports row events back to this fragment, which is the listener its
        // subclasses implement.
        adapter = new SimpleRVAdapter<>(this);
        recyclerView.setAdapter(adapter);
        // Runs last, so subclass code here can rely on both the RecyclerView and the adapter
        // existing.
        onRecyclerViewCreated(savedInstanceState);
    }

    protected void onRecyclerViewCreated(Bundle savedInstanceState) {
    }

    /**
     * Appends to the current rows. It needs onRootViewCreated to have run first, because the
     * adapter is null until then.
     */
    public void addItems(List<VM> items) {
        adapter.addAll(items);
    }
}
