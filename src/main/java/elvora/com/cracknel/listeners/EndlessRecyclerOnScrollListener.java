package elvora.com.cracknel.listeners;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * A {@link RecyclerView.OnScrollListener} that watches the last visible item while scrolling
 * and calls {@link #onLoadMore(int, int)} when more items should be loaded.
 * <p>
 * Usage:
 * <code>
 * listener = new EndlessRecyclerOnScrollListener(layoutManager) {
 *
 *  public void onLoadMore(int currentPage, int itemsCount) {
 *      // load the next page here
 *  }
 *
 * }
 * </code>
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Layout manager of the observed {@link RecyclerView}.
     */
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * How many items may remain below the last visible item before {@link #onLoadMore(int, int)} is called.
     * Multiplied by the span count for grid layouts.
     */
    private int visibleThreshold = 5;

    /**
     * The current page index of data you have loaded.
     */
    private int currentPage = 0;

    /**
     * The total number of items in the dataset after the last load; used to detect that items were added.
     */
    private int previousTotalItemCount = 0;

    /**
     * True while waiting for a requested page to arrive.
     */
    private boolean loading = true;

    /**
     * Sets the starting page index
     */
    private int startingPageIndex = 0;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    public EndlessRecyclerOnScrollListener(GridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        // The threshold is counted in rows, not items: with 3 columns the default of 5 becomes 15,
        // so loading still starts about five rows before the end.
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerOnScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    /**
     * A plain LinearLayoutManager keeps the threshold of 5. Any other layout manager also keeps
     * it, but onScrolled then leaves lastVisibleItem at 0.
     */
    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;

        if (layoutManager instanceof GridLayoutManager) {
            visibleThreshold = visibleThreshold * ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            visibleThreshold = visibleThreshold * ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
    }

    /**
     * Returns the largest position among the spans, e.g. {7, 9, 8} gives 9. An empty array gives
     * 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxPosition = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxPosition = lastVisibleItemPositions[i];
            } else if (lastVisibleItemPositions[i] > maxPosition) {
                maxPosition = lastVisibleItemPositions[i];
            }
        }
        return maxPosition;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        // Worked example: 40 items, last visible 36, threshold 5. Since 36 + 5 = 41 > 40, the next
        // page is requested.
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisibleItem = 0;

        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) mLayoutManager;
            // Passing null lets the manager allocate the array, with one entry per span.
            int[] lastVisibleItemPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(null);
            lastVisibleItem = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager is a subclass of LinearLayoutManager, so grids are also handled by
            // this branch.
            lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItem = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }

        // If the total item count shrank, assume the list was invalidated
        // and reset it back to the initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;

            // Keeping loading true on an empty list stops 0 + threshold > 0 from firing right
            // away. The next load fires only after items arrive and clear the flag.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the total item count.
        //아이템이 추가 되어 전체 갯수가 이전 갯수보다 커지면 true가 false로 바뀌면서, 전체 갯수 세팅을 변경해준다.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
            // The page is incremented before the callback, so the first request gets
            // startingPageIndex + 1. Only growth in the item count clears loading afterwards, so a
            // load that adds nothing stops further requests.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            loading = true;
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int currentPage, int itemsCount);

}
