/*
 * One fragment class serves two levels: without KEY_CATEGORY_ID in its arguments it lists interest
 * categories, and with it the interests of that category. onRecyclerViewCreated sends the matching
 * request and keeps the reply array, whose order matches the rows added, so onItemSelected maps a
 * row position straight to a model. A category row pushes a new instance with the id set. An
 * interest row merges that interest into the user's interests and finishes the activity.
 */
package elvora.com.cracknel.fragments.main.interests;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.base.SimpleItemsListFragment;
import elvora.com.cracknel.fragments.main.ProfileFragment;
import elvora.com.cracknel.models.Interest;
import elvora.com.cracknel.models.InterestCategory;
import elvora.com.cracknel.models.containers.InterestsContainer;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;

/**
 * Lists the interest categories; a category opens this fragment again (on the back stack) with
 * that category's interests. Picking an interest adds it to the user's interests in the shared
 * InterestsContainer, tells ProfileFragment (ACTION_UPDATE_INTERESTS, which submits them) and
 * closes the screen.
 */
public class InterestsCategoriesFragment extends SimpleItemsListFragment<InterestsCategoriesFragment.NameViewModel> {
    /**
     * Log tag for fragment-creation failures.
     */
    private static final String TAG = "InterestsCategories";
    /**
     * Argument key for the category id; its mere presence selects the interest level.
     */
    private static final String KEY_CATEGORY_ID = "KEY_CATEGORY_ID";

    /**
     * Only one of these arrays gets filled, depending on the level; both start empty rather than
     * null and are indexed by row position in onItemSelected.
     */
    private InterestCategory[] categories = new InterestCategory[0];
    private Interest[] interests = new Interest[0];

    /**
     * Calls getArguments without a null check, so every instance must be created with an arguments
     * Bundle.
     */
    private boolean isCategoryList() {
        return !getArguments().containsKey(KEY_CATEGORY_ID);
    }

    @Override
    protected void onRecyclerViewCreated(Bundle savedInstanceState) {
        super.onRecyclerViewCreated(savedInstanceState);
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        if (isCategoryList()) {
            RpcRequestBuilder requestBuilder = api.getAllInterestsCategories();
            // Errors are ignored at both levels, so the list simply stays empty.
            VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastContext(), InterestCategory[].class, requestBuilder,
                    new Response.Listener<InterestCategory[]>() {
                        @Override
                        public void onResponse(InterestCategory[] response) {
                            categories = response;
                            List<NameViewModel> items = new ArrayList<>();
                            // Rows are added in reply order, so row i stands for categories[i].
                            for (InterestCategory category : response) {
                                items.add(new NameViewModel(category.getName()));
                            }
                            addItems(items);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        } else {
            // The id is sent as a decimal string, for example 7 becomes "7".
            RpcRequestBuilder requestBuilder = api.getInterestsForCategory(String.valueOf(getArguments().getInt(KEY_CATEGORY_ID)));
            VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastContext(), Interest[].class, requestBuilder,
                    new Response.Listener<Interest[]>() {
                        @Override
                        public void onResponse(Interest[] response) {
                            interests = response;
                            List<NameViewModel> items = new ArrayList<>();
                            for (Interest interest : response) {
                                items.add(new NameViewModel(interest.getName()));
                            }
                            addItems(items);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        }
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, NameViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
        if (isCategoryList()) {
            // Indexes the stored reply with the row position; this relies on the rows having been
            // built from that same array in order.
            InterestCategory category = categories[position];
            try {
                AbstractFragment fragment = FragmentCompat.newInstance(InterestsCategoriesFragment.class, category.getName());
                // The id is added to the new instance's Bundle after creation; the new instance
                // reads it when its list is built, and that switches it to the interest level.
                fragment.getArguments().putInt(KEY_CATEGORY_ID, category.getId());
                ((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, "InterestsFragment", true);
            } catch (Exception e) {
                // If the fragment cannot be created, the failure is only logged and the tap does
                // nothing.
                Log.e(TAG, "onItemSelected: ", e);
            }
            // Stops here so a category tap never reaches the interest handling below.
            return;
        }
        Interest interest = interests[position];
        // Starts from the user's current interests, so the update resends them with the new one.
        InterestsContainer container = InterestsContainer.newInstance();
        container.addAll(MyApplication.getInstance().getSignedInUser().getInterests());
        // containsId compares by id, so picking an interest the user already has changes nothing
        // and sends no broadcast.
        if (!container.containsId(interest.getId())) {
            container.add(interest);
            // The broadcast is sent only when the interest was actually added.
            LocalBroadcastManager.getInstance(getLastContext()).sendBroadcast(new Intent(ProfileFragment.ACTION_UPDATE_INTERESTS));
        }
        // The activity is closed whether or not anything was added.
        getLastActivity().finish();
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, NameViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, NameViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
        return false;
    }

    @Override
    public String getTitle() {
        // The category level has a fixed title, while the interest level defers to the superclass.
        return isCategoryList() ? getString(R.string.profile_interests) : super.getTitle();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    /**
     * A row showing a category or interest name.
     */
    public static class NameViewModel extends SimpleItemViewModel<String> {

        /**
         * The name is stored as the view model's item.
         */
        public NameViewModel(String name) {
            super(name);
        }

        @Override
        public void initViewHolder(SimpleItemViewHolder viewHolder) {
            // item is the name passed to the constructor, shown as the row text.
            viewHolder.getItemView().setText(item);
        }
    }
}
