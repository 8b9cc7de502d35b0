/*
 * Runs the main signed-in screen: a navigation drawer holding a menu list, a row of tabs, and a
 * container where drawFragment swaps the profile, search and menu fragments. onCreate either
 * refreshes the session over Volley or, when the start intent says no refresh is needed, registers
 * the network-state receiver and loads badge counts at once. Online-state changes then start push
 * registration and the XMPP login. A menu tap only records a pending item, which commitChange
 * draws once the drawer has finished closing; a tab tap draws in place or opens another activity.
 * Both paths first send a user with no birthdate to CompleteProfileActivity.
 */
package elvora.com.cracknel.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.evaluation.EvaluationActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.views.tabs.BadgeTab;
import elvora.com.cracknel.custom.views.tabs.TabsHolder;
import elvora.com.cracknel.enums.MenuItemsFactory;
import elvora.com.cracknel.fragments.FeedFragment;
import elvora.com.cracknel.fragments.main.FavoritesFragment;
import elvora.com.cracknel.fragments.main.FriendsListFragment;
import elvora.com.cracknel.fragments.main.LastThreadsFragment;
import elvora.com.cracknel.fragments.main.ProfileFragment;
import elvora.com.cracknel.fragments.main.RequestsFragment;
import elvora.com.cracknel.fragments.main.gifts.GiftFragmentsHost;
import elvora.com.cracknel.fragments.main.pokes.PokeFragmentsHost;
import elvora.com.cracknel.fragments.main.search.InitialSearchResultsFragment;
import elvora.com.cracknel.fragments.menu.MenuFragment;
import elvora.com.cracknel.gcm.RegistrationIntentService;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.xmpp.XmppClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.UUID;

import org.jivesoftware.smack.XMPPConnection;

public class ProfileActivity extends DynamicFragmentActivity implements
        MenuFragment.MenuItemSelectedListener, TabsHolder.TabSelectedListener {


    /**
     * Tab positions passed to profileTabsHolder.getTab and received in onTabSelected; the feeds
     * and chat positions must hold BadgeTab instances, because the badge methods cast to that
     * type.
     */
    public static final int TAB_FEEDS = 0;
    public static final int TAB_CHAT = 2;
    public static final int TAB_SEARCH = 4;
    public static final int TAB_PROFILE = 6;

    private static final String TAG = "ProfileActivity";


    /**
     * Saved as true at the end of onCreate and as false in onDestroy.
     */
    public static final String KEY_IS_ALIVE = "KEY_IS_ALIVE";
    /**
     * Intent extra read in onCreate; if it is absent, the default of true makes the activity
     * refresh the session.
     */
    public static final String KEY_NEED_TO_REFRESH_SESSION = "KEY_NEED_TO_REFRESH_SESSION";
    /**
     * Broadcast actions that badgeCountChangeReceiver listens for; each one reloads only its own
     * tab badge.
     */
    public static final String ACTION_MESSAGE_COUNT_CHANGED = "ACTION_MESSAGE_COUNT_CHANGED";
    public static final String ACTION_FEED_BADGE_COUNT_CHANGED = "ACTION_FEED_BADGE_COUNT_CHANGED";

    public static final int SETTINGS_REQUEST_CODE = 2;
    public static final int SEARCH_REQUEST_CODE = 3;
    /**
     * Days after the install before the rating screen is shown.
     */
    public static final int EVALUATION_AFTER_DAYS = 3;


    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private MenuFragment menuFragment = null;
    private BroadcastReceiver mRegistrationBroadcastReceiver;


    /**
     * Registered in onCreate for both badge actions and unregistered in onDestroy, so badges
     * follow count changes while the activity exists.
     */
    private BroadcastRegistrator badgeCountChangeReceiver = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_FEED_BADGE_COUNT_CHANGED)) {
                initFeedBadge();
            } else if (action.equals(ACTION_MESSAGE_COUNT_CHANGED)) {
                initMessageBadge();
            }
        }
    };

    private ActionBarDrawerToggle toggle;

    private DrawerLayout drawerLayout = null;

    private View mainContent = null;


    private TabsHolder profileTabsHolder = null;


    /**
     * Receives commitChange from onDrawerClosed, so a menu choice is drawn only after the drawer
     * has finished closing.
     */
    private MenuFragment.FragmentChangeRegistrator fragmentChangeRegistrator = new MenuFragment.FragmentChangeRegistrator() {
        @Override
        public void commitChange() {
            try {
                User user = getSignedInUser();
                // A missing or empty birthdate blocks every menu change and opens profile
                // completion instead; the selection is left untouched.
                if (user.getBirthdate() == null || user.getBirthdate().isEmpty()) {

                    Intent intent = new Intent(ProfileActivity.this, CompleteProfileActivity.class);
                    startActivityForResult(intent, 12);
                    return;
                }

                // Redraws only when the pending item differs from the menu's current selection, so
                // reopening and closing the drawer without a new pick does not rebuild the
                // fragment.
                if (selectedMenuItem != getMenuFragment().getSelectedMenuItem()) {
                    switch (selectedMenuItem) {
                        case HEADER:
                            drawProfileFragment();
                            break;
                        case FRIENDS:
                            drawFragment(FriendsListFragment.newInstance(), "FriendsListFragment", false);
                            break;
                        case REQUESTS:
                            drawFragment(RequestsFragment.newInstance(), "RequestsFragment", false);
                            break;
                        case POKES:
                            drawFragment(PokeFragmentsHost.newInstance(), "PokeFragmentsHost", false);
                            break;
                        case GIFTS:
                            drawFragment(GiftFragmentsHost.newInstance(), "GiftFragmentsHost", false);
                            break;
                        case FAVORITES:
                            drawFragment(FavoritesFragment.newInstance(), "FavoritesFragment", false);

                            break;
                        default:
                            break;
                    }
                }


                // Runs after any draw, and also when nothing was redrawn, so the menu's highlight
                // always ends up on the pending item.
                getMenuFragment().setSelectedMenuItem(selectedMenuItem);
            } catch (Exception e) {
                // Any exception thrown by the steps above is caught here and shown as a short
                // toast, so the drawer close does not crash the activity.
                Toast.makeText(ProfileActivity.this, "Illegal State", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Teardown ends the chat connection, marks the activity as no longer alive, and releases
        // both receivers and the menu.
        XmppClient.getInstance().disconnect();
        MyApplication.getInstance().saveBoolean(KEY_IS_ALIVE, false);
        badgeCountChangeReceiver.unregister(this);
        unregisterNetworkStateChangeBroadcastReceiver();
        menuFragment.onDestroy();
        super.onDestroy();
    }

    /**
     * Throws ClassCastException if the tab at TAB_FEEDS is not a BadgeTab.
     */
    private void initFeedBadge() {
        ((BadgeTab) profileTabsHolder.getTab(TAB_FEEDS)).setBadge(UnreadableDataHandler.getFeedsBadgeCount());
    }

    /**
     * The stored message count is narrowed to int before it is passed to setBadge.
     */
    private void initMessageBadge() {
        ((BadgeTab) profileTabsHolder.getTab(TAB_CHAT)).setBadge(
                (int) UnreadableDataHandler.getMessageBadgeCount());
    }

    public MenuFragment getMenuFragment() {
        return menuFragment;
    }

    /**
     * Builds the menu on the rvMenu view with this activity as its listener; it must run before
     * the drawer and session code, which call getMenuFragment.
     */
    private void drawMenuFragment() {
        menuFragment = new MenuFragment(findViewById(R.id.rvMenu), this);
        menuFragment.onCreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Order matters: the menu must exist before drawer callbacks and the session response use
        // it, the toolbar must be set before the drawer toggle syncs with it, and the tabs must be
        // found before the badges are set.
        drawMenuFragment();
        setupToolBar();
        setupDrawer();

        initBroadcastReceiver();
        setupTabsHolder();
        // With a refresh, the network receiver and badges are set up in the Volley callbacks
        // instead of here.
        if (getIntent().getBooleanExtra(KEY_NEED_TO_REFRESH_SESSION, true)) { //refresh session here if needed
            refreshSession();
        } else {
            registerNetworkStateChangeBroadcastReceiver();
            initFeedBadge();
            initMessageBadge();
        }
        MyApplication.getInstance().saveBoolean(KEY_IS_ALIVE, true);
        badgeCountChangeReceiver.register(this,
                ACTION_MESSAGE_COUNT_CHANGED, ACTION_FEED_BADGE_COUNT_CHANGED);
        // Asks for a rating once per start while the app is not rated and was installed long enough ago.
        long installTime = MyApplication.getInstance().getSavedLong(MyApplication.KEY_APP_INSTALL_TIME, System.currentTimeMillis());
        // Example: installed 4 days ago, 4 × 86,400,000 ms exceeds 3 × 86,400,000 = 259,200,000
        // ms, so the rating screen opens. With no stored install time the default is now, the
        // difference is about 0, and nothing opens. A recreated activity (savedInstanceState not
        // null) never asks.
        if (savedInstanceState == null && !MyApplication.getInstance().getSavedBoolean(MyApplication.KEY_IS_APP_EVALUATED, false)
                && System.currentTimeMillis() - installTime > EVALUATION_AFTER_DAYS * DateUtils.DAY_IN_MILLIS) {
            EvaluationActivity.start(this);
        }
    }


    /**
     * Only builds the receiver; onResume registers it for "registrationComplete" and onPause
     * unregisters it.
     */
    private void initBroadcastReceiver() {
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {


                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                // Shows an error toast when the push registration flag in the default preferences
                // is still false.
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (!sentToken) {
                    Toast.makeText(ProfileActivity.this, "ERROR", Toast.LENGTH_LONG).show();
                }
            }
        };
    }


    @Override
    protected void onlineStateChanged(boolean online) {
        super.onlineStateChanged(online);
        Log.d(TAG, "onlineStateChanged: " + online);
        // When the device comes online, push registration and the chat login start, and the
        // profile is drawn only if the container is still empty. Going offline drops the XMPP
        // connection.
        if (online) {
            setupGCM();
             signInChatService();
            if(getCurrentFragment()==null)
            drawProfileFragment();
        } else {
            XmppClient.getInstance().disconnect();
        }
    }

    /**
     * Synchronized so that two overlapping calls cannot both pass the isConnected check together;
     * the login is skipped when already connected or when the external_api resource is true.
     */
    private synchronized void signInChatService() {
        Log.d(TAG, "signInChatService: ");
        Boolean externalApi = getResources().getBoolean(R.bool.external_api);
        XmppClient xmppClient = XmppClient.getInstance();
        if (!xmppClient.isConnected() && !externalApi) {
            User signedInXMPPUser = MyApplication.getInstance().getSignedInUser();

            // A fresh random UUID string goes in as the third login argument on every call; the
            // login result is only logged.
            xmppClient.login(signedInXMPPUser.getUsername(), signedInXMPPUser.getPassword(), UUID.randomUUID().toString(),
                    new XmppClient.Listener<XMPPConnection>() {
                        @Override
                        public void onResult(boolean isSuccess, XMPPConnection connection) {
                            Log.d(TAG, "XMPP LOGIN isSuccess: " + isSuccess);
                        }
                    });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only SEARCH_REQUEST_CODE is handled here, and the current fragment is refreshed whatever
        // resultCode came back.
        switch (requestCode) {
            case SEARCH_REQUEST_CODE:
                    refreshCurrentFragment();
                break;
        }
    }

    private void setupTabsHolder() {
        profileTabsHolder = findViewById(R.id.profileTabsHolder);
        profileTabsHolder.setTabSelectedListener(this);
    }

    private void setupToolBar() {
        Toolbar toolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        // Enabling the home button lets the drawer toggle receive home clicks in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(getString(R.string.search_results_near_by));
    }

    /**
     * Clears the menu's highlight and draws ProfileFragment under the tag that onBackPressed looks
     * up to decide whether back should leave the activity.
     */
    public void drawProfileFragment() {
        MenuFragment menuFragment = getMenuFragment();
        drawerLayout.closeDrawers();
        if (menuFragment != null && drawerLayout != null) {
            menuFragment.setSelectedMenuItem(null);
            drawFragment(ProfileFragment.newInstance(), "ProfileFragment", false);
        }
    }


    /**
     * Logs in again with the stored username and hash, then stores the returned user as the
     * signed-in one.
     */
    private void refreshSession() {
        final User user = MyApplication.getInstance().getSignedInUser();
        RpcRequestBuilder rb = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).login(user.getUsername(), user.getHash());
        Type type = new TypeToken<GenericResponse<User>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(ProfileActivity.this, type, rb, new Response.Listener<GenericResponse<User>>() {
            @Override
            public void onResponse(GenericResponse<User> response) {
                // Both callbacks register the network receiver, so it is registered once whether
                // the call succeeds or fails.
                registerNetworkStateChangeBroadcastReceiver();
                if (response.isSuccess()) {
                    User newUser = response.getData();
                    // Copies the old password onto the new user, because signInChatService reads
                    // getPassword from the signed-in user for the XMPP login.
                    newUser.setPassword(user.getPassword());
                    MyApplication.getInstance().signInUser(newUser);
                    // Badge counts are reset and the menu is refreshed only for a successful
                    // response; an unsuccessful one changes nothing else.
                    UnreadableDataHandler.setInitialBadges();
                    getMenuFragment().refresh();
                    initFeedBadge();
                    initMessageBadge();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                registerNetworkStateChangeBroadcastReceiver();
                // On a network or server error the profile is drawn anyway, so the container is
                // not left empty.
                drawFragment(ProfileFragment.newInstance(), "ProfileFragment", false);
            }
        });
    }

    /**
     * Uses the tag "InitSearchRes" for the search fragment.
     */
    private void drawInitialFragment() {
        drawFragment(new InitialSearchResultsFragment(), "InitSearchRes", false);
    }


    /**
     * Same fragment through drawFragmentSimply; any exception is printed and swallowed.
     */
    private void drawInitialFragmentSimply() {
        try {
            drawFragmentSimply(new InitialSearchResultsFragment(), "InitSearchRes", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupDrawer() {
        mainContent = findViewById(R.id.mainContent);
        drawerLayout = findViewById(R.id.drawerLayout);

        toggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Slides the main content with the drawer: for a 300 px drawer at offset 0.5, the
                // content moves 150 px.
                mainContent.setTranslationX(drawerView.getWidth() * slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                fragmentChangeRegistrator.commitChange();
                // commit fragment change on close

            }
        };
        drawerLayout.addDrawerListener(toggle);
        // Brings the toggle's indicator in line with the drawer's current open or closed state.
        toggle.syncState();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The toggle consumes the home-button click that opens and closes the drawer; other items
        // go to the superclass.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setupGCM() {
        if (checkPlayServices()) {
            // Start the registration service with GCM.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            // From Android O on, a service started this way must be started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        // A resolvable error shows the Play services dialog with request code 9000; any other
        // error shows a toast and finishes the activity. The method returns false in both cases,
        // so setupGCM does not start registration.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Toast.makeText(this, R.string.device_is_not_supported, Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }


    @Override
    public void onBackPressed() {

        // Back first closes an open drawer; on the profile it leaves the activity; on any other
        // screen it clears the menu and pending choice and returns to the profile.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        } else {
            if (findFragmentByTag("ProfileFragment") != null) {
                super.onBackPressed();
                return;
            } else {
                MenuFragment menuFragment = getMenuFragment();
                if (menuFragment != null) {
                    menuFragment.clearSelection();
                    fragmentChangeRegistrator.registerMenuItem(null);
                    drawProfileFragment();
                }
            }

        }
    }


    @Override
    public boolean onMenuItemSelected(MenuItemsFactory.MenuItems item) {
        drawerLayout.closeDrawers();
        fragmentChangeRegistrator.registerMenuItem(item);


        return true;
    }

    @Override
    public void onTabSelected(int position) {
        User user = getSignedInUser();
        // Same birthdate gate as commitChange: no tab action runs until the profile is complete.
        if (user.getBirthdate() == null || user.getBirthdate().isEmpty()) {

            Intent intent = new Intent(ProfileActivity.this, CompleteProfileActivity.class);
            startActivityForResult(intent, 12);
            return;
        }
        if (position == TAB_SEARCH || position == TAB_PROFILE) {
            // As on back: drop the drawer's selection and pending choice, so a later drawer close
            // neither redraws an old choice nor ignores picking it again.
            getMenuFragment().clearSelection();
            getMenuFragment().setSelectedMenuItem(null);
            fragmentChangeRegistrator.registerMenuItem(null);
        }
        // Feeds and chat open in a separate DynamicInitialFragmentActivity, search and profile are
        // drawn in this activity's container, and any other position does nothing.
        switch (position) {
            case TAB_FEEDS:
                DynamicInitialFragmentActivity.startMe(this, FeedFragment.class, "FeedFragment");
                return;
            case TAB_CHAT:

                DynamicInitialFragmentActivity.startMe(this, LastThreadsFragment.class, "AbstractFragment");

                return;
            case TAB_SEARCH:

                drawInitialFragment();
                return;
            case TAB_PROFILE:
                drawProfileFragment();
                return;
        }
    }


    protected User getSignedInUser() {
        return MyApplication.getInstance().getSignedInUser();
    }

    @Override
    protected int getDynamicFragmentHolderId() {
        return R.id.flDynamicFragmentHolder;
    }


}
