/*
 * Fills two lists in one layout with received gift items: one from the incoming endpoint and one
 * from the outgoing endpoint. showGifts builds a separate PagedListController for each
 * RecyclerView and empty view and reloads it straight away, so both requests start when the view
 * is created and page independently.
 */
package elvora.com.cracknel.fragments.main.gifts;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.PagedListController;
import elvora.com.cracknel.models.ReceivedGiftItem;
import elvora.com.cracknel.viewModels.FeedViewModel;
import elvora.com.cracknel.viewModels.ReceivedGiftViewModel;

/**
 * Incoming and outgoing gifts, one list each.
 */
public class GiftFragmentsHost extends AbstractFragment {

    public static GiftFragmentsHost newInstance() {
        return new GiftFragmentsHost();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lists_fragment_two_lists;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // Incoming and outgoing use the same row model; only the endpoint and the target views
        // differ.
        showGifts(true, findViewById(R.id.rvIncoming), findViewById(R.id.tvIncomingEmpty));
        showGifts(false, findViewById(R.id.rvOutgoing), findViewById(R.id.tvOutgoingEmpty));
    }

    /**
     * incoming is final because the anonymous controller reads it on every page request to choose
     * the endpoint.
     */
    private void showGifts(final boolean incoming, RecyclerView recyclerView, View emptyView) {
        new PagedListController<ReceivedGiftItem, ReceivedGiftViewModel, FeedViewModel.EntryViewHolder>(
                ReceivedGiftItem[].class, recyclerView, emptyView, 1) {
            @Override
            protected RpcRequestBuilder<ReceivedGiftItem[]> request(EndpointAPI api, int offset, int limit) {
                // Offset and limit are passed through unchanged to whichever endpoint is chosen.
                return incoming ? api.getIncomingGifts(offset, limit) : api.getOutgoingGifts(offset, limit);
            }

            @Override
            protected ReceivedGiftViewModel createViewModel(ReceivedGiftItem item) {
                return new ReceivedGiftViewModel(item);
            }
        }.reload();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lists_gifts);
    }
}
