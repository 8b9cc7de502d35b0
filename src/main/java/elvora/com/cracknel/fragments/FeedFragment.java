/*
 * Shows the feed in a single-column paged list and clears the unread-feed badge each time its view
 * is created. PagedListController asks request for every page: offset 0 loads the newest entries,
 * and later pages are loaded relative to the id of the last feed shown. The activity title is
 * always the fixed feed string, not an argument.
 */
package elvora.com.cracknel.fragments;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.fragments.base.PagedListController;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.Feed;
import elvora.com.cracknel.viewModels.FeedViewModel;

/**
 * The feed: getFeeds for the first page, then getOldFeeds (offset 0) from the last shown feed id.
 * Opening it resets the feed badge.
 */
public class FeedFragment extends AbstractFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.lists_fragment_list;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // The badge count is reset before the broadcast, so ProfileActivity reads zero when it
        // reacts.
        UnreadableDataHandler.setFeedsBadgeCount(0);
        LocalBroadcastManager.getInstance(getLastContext())
                .sendBroadcast(new Intent(ProfileActivity.ACTION_FEED_BADGE_COUNT_CHANGED));
        // Span count 1 gives a single-column list.
        new PagedListController<Feed, FeedViewModel, FeedViewModel.EntryViewHolder>(
                Feed[].class, findViewById(R.id.rvList), findViewById(R.id.tvEmpty), 1) {
            @Override
            protected RpcRequestBuilder<Feed[]> request(EndpointAPI api, int offset, int limit) {
                // The controller passes the number of rows shown as offset, so zero means the
                // first page.
                if (offset == 0) {
                    return api.getFeeds(0, limit);
                }
                // offset - 1 is the last row shown, e.g. offset 20 reads the id of row 19; the
                // first argument stays 0 because paging moves by that id, not by a skip count.
                return api.getOldFeeds(0, limit, adapter.getItem(offset - 1).getItem().getId());
            }

            @Override
            protected FeedViewModel createViewModel(Feed item) {
                return new FeedViewModel(item);
            }
        }.reload();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public String getTitle() {
        // Overrides the argument-based title, so the title does not depend on how the fragment was
        // created.
        return getString(R.string.lists_feed);
    }
}
