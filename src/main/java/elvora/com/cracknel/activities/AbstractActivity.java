/*
 * Base activity for the app's screens, which applies the saved language when the context is
 * attached and shows an in-app notification dialog for push broadcasts while the screen is
 * resumed. Subclasses customise it by overriding empty hooks: onPushReceived, onlineStateChanged,
 * onViewClicked, hasToolbar and getToolbarId. The push receiver is registered in onResume and
 * unregistered in onPause. The network receiver is registered only when a subclass calls
 * registerNetworkStateChangeBroadcastReceiver, and that subclass must pair it with the unregister
 * call. Inflating a layout through setContentView also installs the toolbar when the subclass
 * declares one.
 */
package elvora.com.cracknel.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.dialogs.NotificationDialog;
import elvora.com.cracknel.helpers.LanguagesHelper;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.models.pushs.PushMessage;

public abstract class AbstractActivity extends AppCompatActivity {

    private final static String TAG = "AbstractActivity";

    public final static String NETWORK_CHANGE_INTENT_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Both this receiver and the network receiver below are instance fields, so each activity
     * registers and unregisters its own receiver object.
     */
    private BroadcastRegistrator notificationHeadsRegistrator = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The message arrives as a Serializable extra under KEY_PUSH_MESSAGE. The dialog is
            // shown first, and only then does the subclass hook run.
            PushMessage msg = (PushMessage) intent.getSerializableExtra("KEY_PUSH_MESSAGE");
            showNotificationDialog(msg);
            onPushReceived(msg);
        }
    };

    /**
     * Reads the active network from ConnectivityManager on every connectivity broadcast, so the
     * value passed on reflects the state when the broadcast arrives.
     */
    private BroadcastRegistrator networkStateChangeListener = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            networkStateChanged(info); //updates state on MyApplication.class
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language is applied here, before the activity inflates anything, so every resource
        // lookup in the activity sees the selected locale.
        super.attachBaseContext(LanguagesHelper.changeLanguage(newBase,
                LanguagesHelper.getSelectedLanguage(newBase, false)));
    }

    protected void networkStateChanged(NetworkInfo info) {
        // A null NetworkInfo (no active network) counts as offline, the same as a network that
        // exists but is not connected.
        onlineStateChanged(info != null &&
                info.isConnected());
        MyApplication.getInstance().setNetworkInfo(info);
    }

    //region[Push]=================================================================================

    protected void onPushReceived(PushMessage msg) {
    }

    public void showNotificationDialog(PushMessage notification) {
        NotificationDialog.showNotification(getSupportFragmentManager(), notification);
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unregistering after super.onPause, even if that call threw, keeps the register and
        // unregister calls paired across onResume and onPause.
        notificationHeadsRegistrator.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every subclass registers under AbstractActivity's canonical name rather than its own, so
        // a single broadcast key reaches whichever screen is resumed.
        notificationHeadsRegistrator.register(this, AbstractActivity.class.getCanonicalName());
    }

    //endregion=======================================================================================

    //region[Network State]===========================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void onlineStateChanged(boolean isOnline) {
    }

    /**
     * This is opt-in: nothing in this class calls it, so subclasses that want onlineStateChanged
     * must call it and later call the unregister method.
     */
    protected void registerNetworkStateChangeBroadcastReceiver() {
        networkStateChangeListener.register(this, NETWORK_CHANGE_INTENT_ACTION);
    }

    protected void unregisterNetworkStateChangeBroadcastReceiver() {
        networkStateChangeListener.unregister(this);
    }

    //endregion=======================================================================================

    @Override
    protected void onDestroy() {
        // Cancels only the queued requests whose tag equals "AbstractActivity". Requests tagged
        // any other way keep running after this activity is gone.
        VolleyRpcSingleton.getInstance().getRequestQueue().cancelAll(TAG);
        super.onDestroy();
    }

    //region[Toolbar]===============================================================================
    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // The toolbar can only be looked up after the layout has been inflated, which is why setup
        // runs after super.setContentView.
        setUpToolbar();
    }

    protected void setUpToolbar() {
        // With the defaults (hasToolbar false, id 0), no action bar is installed. A subclass must
        // override both methods for a toolbar to appear.
        if (hasToolbar()) {
            Toolbar toolbar = findViewById(getToolbarId());
            setSupportActionBar(toolbar);
        }
    }

    public int getToolbarId() {
        return 0;
    }

    protected boolean hasToolbar() {
        return false;
    }
    //endregion=======================================================================================

    @Override
    public void setTitle(CharSequence title) {
        getSupportActionBar().setTitle(title);
    }

    protected void registerClickableViews(View... views) {
        // One listener is shared by all the given views, and it forwards each click to
        // onViewClicked. Subclasses tell views apart by the View that is passed in.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked(v);
            }
        };

        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    protected void onViewClicked(View view) {
    }

    //region[Fragment Helpers]===========================================================================

    public void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        // When nothing has focus there is no window token to pass, so the keyboard is left as it
        // is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view is focused before showSoftInput because the input method shows the keyboard for
        // the focused view.
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }

    public void clearBackStack() {
        try {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack. Any
            // exception is only printed.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion=======================================================================================

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onHomeBackPressed();
        }

        // Returns false in every case, including after handling the home button.
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onHomeBackPressed() {
        // The toolbar home button is routed through onBackPressed, so overriding either method
        // changes what the home button does.
        onBackPressed();
    }
}
