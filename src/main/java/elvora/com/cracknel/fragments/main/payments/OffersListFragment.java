/*
 * Lists the coin offers of one payment provider, fetched from the backend for the signed-in user's
 * country, and starts a purchase when a row is tapped. For the provider "google", a BillingManager
 * is created first and each offer's extra field is queried as a SKU. The SkuDetails that arrive
 * later are kept for matching taps. Each updated purchase is then consumed, its token is sent for
 * server verification, and a dialog reports the outcome and finishes the activity. For any other
 * provider, a tap opens a PaymentsWebFragment pointing at a billing URL on the saved base host.
 * The offers array, skuDetailsList and billingManager are shared between the network, billing and
 * click callbacks, so a Google tap that comes before the SKU answer does nothing.
 */
package elvora.com.cracknel.fragments.main.payments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.PaymentsWebFragment;
import elvora.com.cracknel.fragments.base.SimpleItemsListFragment;
import elvora.com.cracknel.fragments.main.payments.google.BillingManager;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.OffersModel;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.viewModels.OffersViewModelLinear;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.BalloonSizeSpec;

import java.util.ArrayList;
import java.util.List;

public class OffersListFragment extends SimpleItemsListFragment<OffersViewModelLinear> implements BillingManager.BillingUpdatesListener, SkuDetailsResponseListener {



    private final static  String TAG=OffersListFragment.class.getName();
    /**
     * Argument keys written by newInstance and read back in onRootViewCreated.
     */
    public final static String KEY_PROVIDER_NAME="KEY_PROVIDER_NAME";
    public final static String KEY_PROVIDER_SHOW_HINT="KEY_PROVIDER_SHOW_HINT";

    private String providerName;
    private boolean showHint;

   /**
    * Set only when the provider is "google"; for other providers it stays null.
    */
   BillingManager billingManager;
    /**
     * Filled by onSkuDetailsResponse; null until the Play query answers.
     */
    List<SkuDetails> skuDetailsList;
    /**
     * Set when the offers request answers, and read again when a verified purchase is reported.
     */
    OffersModel[] offers;
    @Override
    protected void onRootViewCreated(Bundle savedInstanceState ) {
        super.onRootViewCreated( savedInstanceState );

        // The signed-in user's country selects which offers the backend returns.
        String country= MyApplication.getInstance().getSignedInUser().getCountry();
        providerName=getArguments().getString(KEY_PROVIDER_NAME);
        showHint=getArguments().getBoolean(KEY_PROVIDER_SHOW_HINT ,false);
        // A provider name must be present in the arguments, since equals is called on it.
        if(providerName.equals("google")) {
            //If GooglePlay Gateway is selected--> initiate Google-Play
            billingManager = new BillingManager(getActivity(),this);
        }
        EndpointAPI endpointAPI= VolleyRpcSingleton.getInstance().getAPI();

        RpcRequestBuilder request= endpointAPI.getOffers(providerName ,country );



        // The request passes a session check before it is queued, and the response is parsed into
        // an OffersModel array.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(),
                OffersModel[].class,
                request,
                new Response.Listener<OffersModel[]>() {
                    @Override
                    public void onResponse(OffersModel[] modelItems) {
                     offers = modelItems;
                     List viewModels=ViewModelsCompat.createViewModels(OffersViewModelLinear.class,modelItems);
                        // Starts the asynchronous SKU query before the rows are shown; its result
                        // arrives later in onSkuDetailsResponse.
                        querySkuDetails(modelItems);
                      addItems(viewModels);
                    }
                },
                new Response.ErrorListener() {
                    // A failed request leaves the list empty and shows no message.
                    @Override
                    public void onErrorResponse(VolleyError error) {



                    }
                });
    }

    /**
     * Query Google Server for given Items
     * @param modelItems List of Items to query from Google-Server
     */
    private void querySkuDetails(OffersModel[] modelItems) {
        // Only the Google provider has a billingManager, so other providers skip the query
        // entirely.
        if(providerName.equals("google")){
            List<String> skuListInApp = new ArrayList<>();
            for (OffersModel item :modelItems){
                // Each offer's extra field is used as its Play SKU id, and the same field is
                // matched again in matchSkuWithOffer.
                skuListInApp.add(item.getExtra());
            }
            billingManager.querySkuDetailsAsync(this, skuListInApp);
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // The hint balloon is rebuilt on every resume while the flag is set. It is bound to the
        // parent fragment's lifecycle, closes on click and is anchored below this fragment's root
        // view.
        if (showHint){
            Context context = getLastContext();
            Balloon balloon = new Balloon.Builder(context)
                    .setArrowSize(0)
                    .setArrowOrientation(ArrowOrientation.TOP)
                    .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                    .setArrowPosition(0.5f)
                    .setWidth(BalloonSizeSpec.WRAP)
                    .setPadding(10)
                    .setMarginBottom(20)
                    .setHeight(BalloonSizeSpec.WRAP)
                    .setTextSize(15f)
                   .setCornerRadius(4f)
                   .setAlpha(0.9f)
                    .setTextResource(R.string.billing_paypal_reference)
                    .setTextColor(ContextCompat.getColor(context, R.color.darkWhite))
                    .setTextIsHtml(true)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setDismissWhenClicked(true)
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setLifecycleOwner( getParentFragment())
                    .build();
            balloon.showAlignBottom( getView() );
        }
    }

    /**
     * The title goes under the base class's TITLE_KEY; a null showHint would fail when it is
     * unboxed for putBoolean.
     */
    public static  OffersListFragment newInstance( String providerName ,String title,Boolean showHint ){
        OffersListFragment fragment=new OffersListFragment();
        Bundle bundle=new Bundle();
        bundle.putString(TITLE_KEY,title);
        bundle.putString( OffersListFragment.KEY_PROVIDER_NAME,providerName );
        bundle.putBoolean( OffersListFragment.KEY_PROVIDER_SHOW_HINT ,showHint);

        fragment.setArguments( bundle );
        return fragment;
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, OffersViewModelLinear> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {

        String host= MyApplication.getInstance().getSavedString( "KEY_BASE_URL","" );
        OffersViewModelLinear viewModel = adapter.getItem(position);
        OffersModel modelItem = viewModel.getItem();
        String offerId=modelItem.getOfferId();
        // Without a currency, the euro HTML entity is used, and Html.fromHtml turns it into the
        // symbol in the title.
        String currency= (modelItem.getCurrency() !=null && !modelItem.getCurrency().isEmpty())?modelItem.getCurrency(): "&euro;";
        String offerTitle="";
        // API 24 and later need the flags overload of fromHtml; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            offerTitle = Html.fromHtml(getString( R.string.offer_string,modelItem.getCoins(),modelItem.getCost(), currency),Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            offerTitle = Html.fromHtml(getString( R.string.offer_string,modelItem.getCoins(),modelItem.getCost(),currency)).toString();
        }

        try {
            // A cost that does not parse as a number throws here, but the catch only prints it, so
            // the purchase still goes ahead.
            EventManager.getInstance(getContext()).addedToCartEvent(offerId,"coins","EUR",Double.parseDouble( modelItem.getCost()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The offer's own provider field decides the branch, not the providerName argument.
        if (modelItem.getProvider().equals("google")){
            //Google Bill Integration
            User user= MyApplication.getInstance().getSignedInUser();
            SkuDetails skuDetails=matchSkuWithOffer(modelItem.getExtra());
            // Without a signed-in user or a matching SKU, the tap does nothing.
            if(user!=null && skuDetails!=null){
                billingManager.initiatePurchaseFlow(skuDetails,Integer.valueOf(user.getUserId()).toString());
            }

        }else {
            PaymentsWebFragment paymentsWebFragment;
            // The external_api flag picks the URL shape. For host H, provider x and offer 7, this
            // gives H/x.php?paket=7 or H/community/billing/complete/provider/x/offer/7.
            if(getResources().getBoolean(R.bool.external_api )){
                paymentsWebFragment =PaymentsWebFragment.newInstance( host +"/"+providerName+".php?paket="+modelItem.getOfferId(), offerTitle,modelItem);
            }else{
                paymentsWebFragment =PaymentsWebFragment.newInstance( host +"/community/billing/complete/provider/"+providerName+"/offer/"+modelItem.getOfferId(), offerTitle,modelItem);
            }

            ((DynamicFragmentActivity) getLastActivity()).drawFragment( paymentsWebFragment,"StaticHtmlFragment",true );
        }
    }
        //Return Connection Google-Offer to SKU Details Entity

    private SkuDetails matchSkuWithOffer(String extra) {
        // Returns null before the SKU query has answered; otherwise it returns the first SKU whose
        // id equals the extra.
        if(skuDetailsList==null) return null;
        for (SkuDetails sku:skuDetailsList ) {
            if(sku.getSku().equals(extra)) return sku;
        }
        return null;
    }

    //BillingUpdates Implemented
    @Override
    public void onBillingClientSetupFinished() {
        // Setup completion is only logged; no state depends on it.
        Log.d(TAG,"onBillingClientSetupFinished");
    }

    @Override
    public void onConsumeFinished(final Purchase purchase, int result) {
        Log.d(TAG,"onConsumeFinished");
        //No Need to handle Bill-Result

        String token = purchase.getPurchaseToken();
        // A purchase without a token is not sent for verification.
        if(token == null || token.isEmpty()) return;

        Log.d(TAG,"Google consumed token: "+token);
        EndpointAPI endpointAPI= VolleyRpcSingleton.getInstance().getAPI();

        // The server verifies the token together with the provider name and the app's package
        // name.
        RpcRequestBuilder request= endpointAPI.verificationReceipt( providerName,token,purchase.getPackageName());

        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(),
                GenericResponse.class ,
                request,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        try {
                            // On success the dialog's button finishes the activity.
                            if(response.isSuccess()){
                                DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLastActivity().finish();
                                    }
                                };

                                DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.successful_payment), listener).show();
                                // The verified purchase is reported like the cart event of its offer.
                                for (OffersModel offer : offers) {
                                    if (purchase.getSkus().contains(offer.getExtra())) {
                                        EventManager.getInstance(getContext()).purchaseEvent(offer.getOfferId(), "coins", "EUR", Double.parseDouble(offer.getCost()));
                                    }
                                }
                            }
                            else{
                                // The response id is turned into a readable message, and this
                                // dialog also finishes the activity when dismissed.
                                final String msg=ErrorsFactory.getMessageByCode( getLastContext(),response.getId());

                                DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getLastActivity().finish();

                                    }
                                };
                                DialogsPack.getSimpleDialog( getLastActivity(), msg, listener ).show();
                            }
                        } catch (Exception e) {

                            // Any exception while showing a dialog or reporting events is only
                            // logged.
                            Log.d(TAG,e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network errors during verification are ignored, so no dialog appears.
                    @Override
                    public void onErrorResponse(VolleyError error) {



                    }
                });


    }



    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        Log.d(TAG,"onPurchasesUpdated");
        // Every purchase in the update goes to consumeAsync, which relies on billingManager
        // existing, as it does only for the Google provider.
        for (Purchase purchase : purchases) {
            billingManager.consumeAsync(purchase);
        }
    }

    //Google Query Result --> SkuDetails
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Replaces any earlier list without checking the billing result's response code.
        this.skuDetailsList=skuDetailsList;
    }


    @Override
    protected boolean changesActivityTitle() {
        // Lets the activity take this fragment's title.
        return true;
    }

    @Override
    protected int getLayoutId() {
        // Uses its own layout instead of the base list layout, so the RecyclerView id below must
        // exist in it.
        return R.layout.fragment_buy_products_list;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rvList;
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, OffersViewModelLinear> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {

    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, OffersViewModelLinear> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
        // Returns false, so long clicks are not handled.
        return false;
    }
}
