/*
 * Builds a mixed list of payment providers followed by a coupon row, using one
 * SimpleItemsListFragment whose item type is a wildcard view model. onRootViewCreated asks for the
 * providers of the user's country; on success, the providers are wrapped as rows and the coupon
 * row is always appended last. onItemSelected tells the two kinds apart by the class of the
 * wrapped item, not by position, and draws either the offers list or the redeem screen.
 */
package elvora.com.cracknel.fragments.main.payments;

import android.os.Bundle;
import android.view.View;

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
import elvora.com.cracknel.fragments.payments.RedeemFragment;
import elvora.com.cracknel.models.Provider;
import elvora.com.cracknel.viewModels.LinearItemViewModel;
import elvora.com.cracknel.viewModels.LinearServiceLinearItemViewModel;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the payment providers of the signed-in user's country, then a row to redeem a coupon.
 * A provider opens its offers.
 */
public class PaymentMethodSelectionFragment extends SimpleItemsListFragment<SimpleItemViewModel<?>> {

    /**
     * Public no-argument constructor, which Android needs to recreate a fragment.
     */
    public PaymentMethodSelectionFragment() {
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // Needs a signed-in user; their country string is sent to the provider request as it is.
        String country = MyApplication.getInstance().getSignedInUser().getCountry();
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getProviders(country);
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), Provider[].class, request,
                new Response.Listener<Provider[]>() {
                    @Override
                    public void onResponse(Provider[] providers) {
                        // Providers come first and the coupon row last: 3 providers give 4 rows,
                        // with the coupon at index 3.
                        List<SimpleItemViewModel<?>> items = new ArrayList<SimpleItemViewModel<?>>(
                                ViewModelsCompat.createViewModels(LinearServiceLinearItemViewModel.class, providers));
                        items.add(new LinearItemViewModel(R.string.settings_redeem_coupon));
                        // The rows are added only once, when the reply arrives.
                        addItems(items);
                    }
                },
                new Response.ErrorListener() {
                    // On an error nothing is added, not even the coupon row, because that row is
                    // appended only on success.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, SimpleItemViewModel<?>> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
        // A provider row wraps a Provider; the coupon row wraps something else, so it falls
        // through to the else branch.
        Object item = adapter.getItem(position).getItem();
        AbstractFragment fragment;
        String tag;
        if (item instanceof Provider) {
            Provider provider = (Provider) item;
            // The PayPal hint balloon is shown on that provider's offers.
            fragment = OffersListFragment.newInstance(provider.getName(), provider.getTitle(), "paypal".equalsIgnoreCase(provider.getName()));
            // The tag is passed to drawFragment along with the fragment.
            tag = "OffersListFragment";
        } else {
            try {
                fragment = FragmentCompat.newInstance(RedeemFragment.class, getString(R.string.settings_redeem_coupon));
            } catch (Exception e) {
                // If the redeem fragment cannot be built, the stack trace is printed and the tap
                // is dropped.
                e.printStackTrace();
                return;
            }
            // The redeem screen uses its own class constant as its fragment tag.
            tag = RedeemFragment.TAG;
        }
        ((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, tag, true);
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, SimpleItemViewModel<?>> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, SimpleItemViewModel<?>> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
        return false;
    }
}
