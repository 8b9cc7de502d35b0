/*
 * Provides a base activity that finds its RecyclerView as soon as a layout is set. Subclasses
 * supply the view id and may override the layout manager, which defaults to a vertical
 * LinearLayoutManager.
 */
package elvora.com.cracknel.activities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewActivity extends AbstractActivity {
    private RecyclerView mRecyclerView;

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        mRecyclerView = findViewById(getRecyclerViewId());
        mRecyclerView.setLayoutManager(getLayoutManager());

    }

    /**
     * Works only after setContentView has run, since the RecyclerView field is null until then.
     */
    protected void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    protected abstract int getRecyclerViewId();



    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }
}
