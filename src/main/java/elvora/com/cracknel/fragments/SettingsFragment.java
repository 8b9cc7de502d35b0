/*
 * Shows the settings list and turns a tap on an entry into either a new screen pushed onto the
 * hosting DynamicFragmentActivity or a confirmation dialog. Rows come from
 * SettingsItems.getItems(), and a tapped position is mapped back through SettingsItems.values(),
 * so both must list entries in the same order. Logout and account deletion both go through the
 * VolleyRpcSingleton request queue and end in openAuthorizationActivity, which signs the user out
 * and restarts at AuthorizeActivity in a fresh task. Logout also wipes the local Realm database
 * before its server call is sent.
 */
package elvora.com.cracknel.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.CompleteProfileActivity;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.SearchProfileDataRetriever;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.enums.SettingsItems;
import elvora.com.cracknel.fragments.base.FragmentCompat;
import elvora.com.cracknel.fragments.base.SimpleItemsListFragment;
import elvora.com.cracknel.fragments.main.TermsOfUseFragment;
import elvora.com.cracknel.fragments.main.payments.PaymentMethodSelectionFragment;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.viewModels.LinearItemViewModel;
import elvora.com.cracknel.viewModels.SimpleItemViewModel;
import elvora.com.cracknel.xmpp.XmppClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.lang.reflect.Type;

public class SettingsFragment extends SimpleItemsListFragment<LinearItemViewModel> {

    public static final String TAG = "SettingsFragment";
    public static final int SEARCH_REQUEST_CODE = 3;



    @Override
    protected void onRecyclerViewCreated(Bundle savedInstanceState) {
        super.onRecyclerViewCreated(savedInstanceState);
        // Rows are added once the list exists; their order must match the enum order used in
        // onItemSelected.
        addItems(SettingsItems.getItems());
    }


    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
        // Every entry, including logout, needs a network connection; offline, only the
        // cannot-connect dialog is shown and nothing else runs.
        if (MyApplication.getInstance().isConnectedToNetwork()){
            AbstractFragment fragment = null;
            // Any exception in the switch, such as a position past the end of
            // SettingsItems.values(), is printed and leaves fragment null, so no screen is drawn.
            try {
                // The position indexes the enum's declaration order, so position 0 selects the
                // first constant.
                switch (SettingsItems.values()[position]) {
                    case PUSH:
                        fragment = FragmentCompat.newInstance(PushSettingsFragment.class, getString(R.string.push_settings));
                        break;
                    case PAYMENT:

                        User user = getUser();

                        // A non-null, non-empty birthdate counts as a completed profile; otherwise
                        // the profile screen is started and the return skips drawFragment.
                        if(user.getBirthdate()!= null && user.getBirthdate().isEmpty() == false) {
                            fragment = FragmentCompat.newInstance(PaymentMethodSelectionFragment.class, getString(R.string.payment));
                        } else {
                            // Payment requires a completed profile
                            startActivityForResult(new Intent(getContext(), CompleteProfileActivity.class), 12);
                            return;
                        }
                        break;
                case TERMS:
                    fragment = FragmentCompat.newInstance(TermsOfUseFragment.class, getString(R.string.terms_of_user_settings));
                    break;
                case HELP:
                    // The help URL is built by formatting the help_url resource with the base URL
                    // saved under KEY_BASE_URL.
                    fragment = HelpFragment.newInstance(getString(R.string.help_url, MyApplication.getInstance().getSavedString("KEY_BASE_URL", "")), getString(R.string.help_settings));
                    break;
                case CHANGE_PASSWORD:
                    fragment = ChangePasswordFragment.newInstance(getString(R.string.change_password));
                    break;
                case LOG_OUT:
                    // Logout and account deletion leave fragment null; their work runs only from
                    // the dialog's positive button, and the null listener makes the other button
                    // just dismiss it.
                    DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.logout_warning), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The search data retriever is released before logout starts, so
                            // cached search data does not survive into the next session.
                            SearchProfileDataRetriever.release();
                            logout();
                        }
                    }, null).show();
                    break;
                case DELETE_ACCOUNT:
                    DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.delete_account_warning), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteAccount();
                        }
                    }, null).show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the entries that open a screen set fragment.
            if (fragment != null)
                drawFragment(fragment);
        } else {
            DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
        }
    }
    /**
     * Protected so a subclass can supply the user that the payment check reads.
     */
    protected User getUser(){
        return MyApplication.getInstance().getSignedInUser();
    }
    // Deletes the user's account & returns to the authorization screen
    private void deleteAccount(){
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder rpcRequest = api.deleteAccount();
        // Unlike logout, no local data is deleted here; on success a notice dialog appears and
        // only its button signs out, while a failed response or network error shows a toast and
        // leaves the user signed in.
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(this.getLastContext(),GenericResponse.class,rpcRequest,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        if(response.isSuccess()){
                            DialogsPack.getSimpleDialog(getLastActivity(),getString(R.string.account_delete_notification),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openAuthorizationActivity();
                                        }
                                    }).show();
                        }else{
                            Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getLastContext(), "ERROR", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The host activity must be a DynamicFragmentActivity or the casts throw; the slide animations
     * are overridden before drawFragment is called.
     */
    private void drawFragment(AbstractFragment fragment) {
        ((DynamicFragmentActivity) getLastActivity()).overrideFragmentAnimations(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left,
                R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right);
        ((DynamicFragmentActivity) getLastActivity()).drawFragment(fragment, "AbstractFragment", true);
    }

    /**
     * The row action view needs no handling on this screen.
     */
    @Override
    public void onActionViewClicked(int position, View v, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<SimpleItemViewModel.SimpleItemViewHolder, LinearItemViewModel> adapter, SimpleItemViewModel.SimpleItemViewHolder holder) {
        // Returning false reports the long click as not handled.
        return false;
    }

    /**
     * Logs a user out
     */
    public void logout() {

        // The logout event is sent first, while the signed-in state still exists.
        EventManager.getInstance(getContext()).logoutEvent();

        // The response type is passed as a Gson TypeToken Type here, while deleteAccount passes
        // GenericResponse.class.
        Type genericResponseType = new TypeToken<GenericResponse>() {
        }.getType();

        // The local database is cleared before the request is sent, so it is gone whether or not
        // the server call succeeds; that is why both listeners finish the sign-out.
        deleteAllDatabaseTables();

        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder rpcRequest = api.logout();
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(this.getLastContext(), genericResponseType, rpcRequest,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        // The XMPP connection is dropped on both outcomes before leaving the
                        // screen.
                        XmppClient.getInstance().disconnect();

                        openAuthorizationActivity();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The local data is already gone, so the local sign-out ends as well.
                        XmppClient.getInstance().disconnect();
                        openAuthorizationActivity();
                    }
                });
    }

    /**
     * Deletes all database tables.
     */
    private void deleteAllDatabaseTables() {
        Realm realm = RealmSingleton.getInstance();
        // Realm writes must run inside a transaction; deleteAll empties every table.
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }


    private void openAuthorizationActivity() {
        // The user is signed out first, then the current activity is finished; NEW_TASK with
        // CLEAR_TASK removes the old back stack so Back cannot return to signed-in screens.
        MyApplication.getInstance().signOutUser();
        getLastActivity().finish();
        Intent intent = new Intent(getActivity(), AuthorizeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected boolean changesActivityTitle() {
        // Reports that this screen sets the activity title.
        return true;
    }

}
