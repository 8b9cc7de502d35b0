/*
 * Robolectric tests of the main screen: sign-in, tab badges, the navigation drawer, and tabs that
 * either swap the shown fragment or start another activity, plus the redirect of a user whose
 * profile is incomplete. It also holds package-level static helpers (open, idle, text, click, row,
 * started) that GalleryTest and OwnProfileTest import. The main looper is idled after most UI
 * actions so posted work runs before the asserts, and server replies are awaited with waitFor.
 */
package elvora.com.cracknel.profile;

import static elvora.com.cracknel.TestSupport.nextStarted;
import static elvora.com.cracknel.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestSupport;
import elvora.com.cracknel.activities.*;
import elvora.com.cracknel.enums.MenuItemsFactory.MenuItems;
import elvora.com.cracknel.fragments.main.FriendsListFragment;
import elvora.com.cracknel.fragments.main.ProfileFragment;
import elvora.com.cracknel.fragments.main.search.InitialSearchResultsFragment;
import elvora.com.cracknel.xmpp.XmppClient;
import stubserver.RpcServerRule;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public RpcServerRule server = new RpcServerRule();

    /** Signs in and launches the main screen; the network is up (sticky broadcast, as on a device). */
    static ProfileActivity open(String email, String password) {
        XmppClient.getInstance().disconnect(); // a chat login of an earlier test must not count
        TestSupport.signIn(email, password);
        // A sticky broadcast stays stored, so receivers registered later by the activity still get
        // it.
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The first fragment is set asynchronously, so the activity is returned only once one
        // exists.
        waitFor(() -> a.getCurrentFragment() != null);
        return a;
    }

    static void idle() {
        // Runs every task queued on the main looper; without it work posted by clicks, drawers and
        // fragment changes would not run before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        // An id of 0 means the root itself is the TextView, so text(row, 0) reads a whole row.
        return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static View row(RecyclerView rv, int position) {
        // Works only for positions with a bound view holder; for any other position
        // findViewHolderForAdapterPosition returns null and this throws.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String started() {
        Intent intent = nextStarted();
        // Null once no started intent is left; otherwise the class name of the next activity the
        // app started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static View tab(ProfileActivity a, int position) {
        return ((ViewGroup) a.findViewById(R.id.profileTabsHolder)).getChildAt(position);
    }

    private static String badge(ProfileActivity a, int tab) {
        // The badge is the tab's second child; a hidden badge is reported as an empty string.
        View badge = ((ViewGroup) tab(a, tab)).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : "";
    }

    /** Taps the row (if any) in the opened drawer; the drawer is still closing. */
    private static DrawerLayout drawer(ProfileActivity a, int position) {
        DrawerLayout drawer = a.findViewById(R.id.drawerLayout);
        // Opened without animation so the row can be tapped at once.
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // A negative position only opens the drawer, so the test can close it without choosing
        // anything.
        if (position >= 0) row(a.findViewById(R.id.rvMenu), position).performClick();
        idle();
        return drawer;
    }

    private static void closed(DrawerLayout drawer) {
        drawer.closeDrawer(GravityCompat.START, false); // the end of the closing animation
        idle();
    }

    @Test
    public void mainScreen() {
        ProfileActivity a = open("alice@example.com", "secret1");
        assertTrue(a.getCurrentFragment() instanceof ProfileFragment);
        // Alice's stub data gives two unread feeds and one unread chat.
        assertEquals("2", badge(a, ProfileActivity.TAB_FEEDS));
        assertEquals("1", badge(a, ProfileActivity.TAB_CHAT));
        waitFor(() -> XmppClient.getInstance().isConnected());
        // no Play services here: their error dialog instead of the token service
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));

        RecyclerView menu = a.findViewById(R.id.rvMenu);
        // One menu row per MenuItems value; row 0 also shows the username.
        assertEquals(MenuItems.values().length, menu.getAdapter().getItemCount());
        assertEquals("alice", text(row(menu, 0), R.id.tvMenuUsername));
        assertEquals(a.getString(R.string.profile_menu_friends), text(row(menu, MenuItems.FRIENDS.ordinal()), R.id.tvMenuTitle));
        // Choosing Friends does not swap the fragment while the drawer is still closing: Profile
        // stays until closed() ends the animation, then Friends is shown.
        DrawerLayout drawer = drawer(a, MenuItems.FRIENDS.ordinal());
        assertTrue(a.getCurrentFragment() instanceof ProfileFragment);
        closed(drawer);
        assertTrue(a.getCurrentFragment() instanceof FriendsListFragment);
        // Settings starts an activity instead, so the current fragment stays Friends.
        drawer(a, MenuItems.SETTINGS.ordinal());
        assertEquals(SettingsActivity.class.getName(), started());
        closed(drawer);
        assertTrue(a.getCurrentFragment() instanceof FriendsListFragment);

        // The search tab swaps the fragment at once, without the drawer.
        tab(a, ProfileActivity.TAB_SEARCH).performClick();
        idle();
        assertTrue(a.getCurrentFragment() instanceof InitialSearchResultsFragment);
        closed(drawer(a, MenuItems.FRIENDS.ordinal()));
        assertTrue(a.getCurrentFragment() instanceof FriendsListFragment);
        // After the profile tab is tapped and the drawer is opened and closed with no row chosen,
        // the profile fragment is current.
        tab(a, ProfileActivity.TAB_PROFILE).performClick();
        closed(drawer(a, -1));
        assertTrue(a.getCurrentFragment() instanceof ProfileFragment);
        tab(a, ProfileActivity.TAB_FEEDS).performClick();
        // The feeds tab starts DynamicInitialFragmentActivity instead of swapping the fragment.
        assertEquals(DynamicInitialFragmentActivity.class.getName(), started());
    }

    @Test
    public void badgesRightAfterLoginAndRegistration() {
        // The badges must already be set right after login, not only after a later refresh.
        ProfileActivity a = TestSupport.loggedIn("alice@example.com", "secret1");
        assertEquals("2", badge(a, ProfileActivity.TAB_FEEDS));
        assertEquals("1", badge(a, ProfileActivity.TAB_CHAT));
        MyApplication.getInstance().signOutUser();
        // The registration answer comes from the stub's newUser record, so three unread feeds
        // there must show as "3", while the chat badge stays hidden.
        server.backend().db.getAsJsonObject("newUser").addProperty("unreadFeeds", 3);
        ProfileActivity b = TestSupport.registered("newbie", "newbie@example.com", "pw123");
        assertEquals("3", badge(b, ProfileActivity.TAB_FEEDS));
        assertEquals("", badge(b, ProfileActivity.TAB_CHAT));
    }

    @Test
    public void userWithoutBirthdateGoesToCompleteProfile() {
        ProfileActivity a = open("eve@example.com", "secret5");
        while (nextStarted() != null) ;
        tab(a, ProfileActivity.TAB_SEARCH).performClick();
        // For eve the search tab starts CompleteProfileActivity and leaves the profile fragment
        // shown.
        assertEquals(CompleteProfileActivity.class.getName(), started());
        assertTrue(a.getCurrentFragment() instanceof ProfileFragment);
    }
}
