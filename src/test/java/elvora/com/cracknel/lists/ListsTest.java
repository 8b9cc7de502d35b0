/*
 * Drives the lists reachable from ProfileActivity against the backend's JSON data, which tests
 * change before or during a run: the drawer menu entries, the feeds and search tabs, and
 * SearchActivity. Each test starts from a fresh sign-in and a main screen whose feeds badge
 * already shows. It then waits for list sizes, reads the on-screen rows as pipe-joined text, and
 * checks both the screen and the backend's stored arrays. The tall screen qualifier puts more rows
 * on screen at once, since rows reads only attached children.
 */
package elvora.com.cracknel.lists;

import static elvora.com.cracknel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestSupport;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.activities.SearchActivity;
import elvora.com.cracknel.dataRetrievers.SearchProfileDataRetriever;
import elvora.com.cracknel.enums.MenuItemsFactory.MenuItems;
import stubserver.RpcServerRule;

/** Friends, requests, pokes, gifts, favorites, feed and search, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ListsTest {
    @Rule
    public RpcServerRule server = new RpcServerRule();
    private ProfileActivity profile;

    @Before
    public void start() {
        // Resets the shared search filter, so filters set by an earlier test don't narrow this
        // test's results.
        SearchProfileDataRetriever.release();
        TestSupport.signIn("alice@example.com", "secret1");
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A visible feeds badge shows the main screen has loaded its data from the backend.
        waitFor(() -> badge().getVisibility() == View.VISIBLE);
    }

    @Test
    public void friendsArePaged() {
        JsonArray users = server.backend().db.getAsJsonArray("users");
        // Adds 24 accepted friends with ids 100 to 123, copied from the second user record; with
        // the two existing friends that makes 26. The first page holds 20, and scrolling to its
        // last row loads the remaining 6.
        for (int id = 100; id < 124; id++) {
            JsonObject u = users.get(1).getAsJsonObject().deepCopy(), f = new JsonObject();
            u.addProperty("userId", id);
            u.addProperty("username", "user" + id);
            users.add(u);
            f.addProperty("from", id);
            f.addProperty("to", 1);
            f.addProperty("state", "accepted");
            server.backend().db.getAsJsonArray("friendships").add(f);
        }
        RecyclerView rv = list(open(MenuItems.FRIENDS), R.id.rvList, 20);
        assertTrue(rows(rv, R.id.tvUsername).startsWith("bob|carol|user100|user101|"));
        rv.scrollToPosition(19);
        waitFor(() -> rv.getAdapter().getItemCount() == 26);
        rv.scrollToPosition(25);
        assertTrue(rows(rv, R.id.tvUsername).endsWith("user122|user123|"));
    }

    @Test
    public void requestsAreAcceptedOrRejected() {
        View root = open(MenuItems.REQUESTS);
        RecyclerView rv = list(root, R.id.rvList, 2);
        assertEquals("dave|frank|", rows(rv, R.id.tvUsername));
        // The row's action opens a choice dialog: item 0 accepts and item 1 rejects. Accepting
        // leaves the signed-in user with 45 coins.
        action(rv, 0);
        choose(0);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(45, MyApplication.getInstance().getSignedInUser().getCoins());
        assertEquals("frank|", rows(rv, R.id.tvUsername));
        action(rv, 0);
        choose(1);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvEmpty).getVisibility());
        // Both requests are resolved: three friendships remain and none is pending.
        assertEquals(3, server.backend().db.getAsJsonArray("friendships").size());
        assertFalse(db("friendships").contains("pending"));
    }

    @Test
    public void pokesAndPokeBack() {
        View root = open(MenuItems.POKES);
        RecyclerView in = list(root, R.id.rvIncoming, 2), out = list(root, R.id.rvOutgoing, 2);
        assertEquals("dave|bob|", rows(in, R.id.tvUsername));
        assertEquals("frank|carol|", rows(out, R.id.tvUsername));
        // Pokes back the second incoming row, bob. The outgoing list reloads with him first, and
        // one free poke remains.
        action(in, 1);
        waitFor(() -> out.getAdapter().getItemCount() == 3);
        assertEquals("bob|frank|carol|", rows(out, R.id.tvUsername));
        assertEquals("Poke sent", ShadowToast.getTextOfLatestToast());
        assertEquals(1, MyApplication.getInstance().getSignedInUser().getFreePokes());
    }

    @Test
    public void giftsInAndOut() {
        View root = open(MenuItems.GIFTS);
        // Each row adds its title and then its text, so the first incoming gift gives
        // carol|Chocolate: Sweet!|.
        assertEquals("carol|Chocolate: Sweet!|bob|Rose: For you|", rows(list(root, R.id.rvIncoming, 2), R.id.tvTitle, R.id.tvText));
        assertEquals("bob|Rose: Thanks|dave|Teddy: Hi Dave|", rows(list(root, R.id.rvOutgoing, 2), R.id.tvTitle, R.id.tvText));
    }

    @Test
    public void favoriteIsRemoved() {
        RecyclerView rv = list(open(MenuItems.FAVORITES), R.id.rvList, 2);
        assertEquals("bob|dave|", rows(rv, R.id.tvUsername));
        action(rv, 0);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("dave|", rows(rv, R.id.tvUsername));
        assertFalse(db("favorites").contains("\"from\":1,\"to\":2"));
    }

    @Test
    public void feedIsPagedAndClearsTheBadge() {
        // Adds 20 feed items with ids 101 to 120. The badge still shows 2 because it was counted
        // at start. With the seven existing items the total is 27: a first page of 20, newest
        // first, then 7 more once row 19 is reached.
        for (int id = 101; id <= 120; id++) {
            JsonObject f = new JsonObject();
            f.addProperty("id", id);
            f.addProperty("userId", 2);
            f.addProperty("text", "news " + id);
            f.addProperty("date", "2024-04-01 12:00:00");
            server.backend().db.getAsJsonArray("feeds").add(f);
        }
        assertEquals("2", badge().getText().toString());
        tab(ProfileActivity.TAB_FEEDS);
        Activity feed = Robolectric.buildActivity(DynamicInitialFragmentActivity.class, TestSupport.nextStarted()).setup().get();
        RecyclerView rv = list(feed.getWindow().getDecorView(), R.id.rvList, 20);
        assertTrue(rows(rv, R.id.tvText).startsWith("news 120|news 119|"));
        assertEquals(View.GONE, badge().getVisibility());
        rv.scrollToPosition(19);
        waitFor(() -> rv.getAdapter().getItemCount() == 27);
        rv.scrollToPosition(26);
        assertTrue(rows(rv, R.id.tvText).endsWith("carol is now online|bob uploaded a new photo|"));
    }

    @Test
    public void searchTabShowsNearbyAndTogglesFavorites() {
        // The tab loads only after these changes, so its search already uses them.
        user(3).addProperty("country", "de");
        user(3).addProperty("postcode", "Berlin");
        RecyclerView rv = searchTab(2);
        assertEquals("carol|dave|", rows(rv, R.id.tvUsername));
        // A selected star marks a favorite: carol is not one yet, dave is. Each click waits for
        // the server before the star flips.
        View star = rv.getChildAt(0).findViewById(R.id.actionView);
        assertFalse(star.isSelected());
        assertTrue(rv.getChildAt(1).findViewById(R.id.actionView).isSelected());
        star.performClick();
        waitFor(star::isSelected);
        assertTrue(db("favorites").contains("\"from\":1,\"to\":3"));
        star.performClick();
        waitFor(() -> !star.isSelected());
        assertFalse(db("favorites").contains("\"to\":3"));
    }

    @Test
    public void searchActivityRunsTheChosenFilters() {
        RecyclerView tabList = searchTab(1);
        ((Toolbar) profile.findViewById(R.id.mToolbar)).getMenu().performIdentifierAction(R.id.listsActionSearch, 0);
        // Started for a result, so the return to the profile can be simulated with receiveResult
        // below.
        IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.SEARCH_REQUEST_CODE, started.requestCode);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, started.intent).setup();
        SearchActivity search = controller.get();
        RecyclerView rv = list(search.getWindow().getDecorView(), R.id.rvList, 1);
        View sheet = filter(search);
        TextView country = sheet.findViewById(R.id.etCountry);
        Dialog before = ShadowDialog.getLatestDialog();
        // Clicks again on every round until a new dialog appears, because the first click may not
        // open the chooser.
        waitFor(() -> {
            country.performClick();
            return ShadowDialog.getLatestDialog() != before;
        });
        // Choosing a country clears the postcode.
        choose(0);
        assertEquals("", ((TextView) sheet.findViewById(R.id.etPostCode)).getText().toString());
        sheet.findViewById(R.id.tvSearchTargetMen).performClick();
        sheet.findViewById(R.id.ivSearch).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("bob|dave|", rows(rv, R.id.tvUsername));
        // When the search screen ends, the tab reloads with the filters chosen there: two rows
        // instead of one.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> tabList.getAdapter().getItemCount() == 2);

        sheet = filter(search);
        ((EditText) sheet.findViewById(R.id.etUsername)).setText("zz");
        sheet.findViewById(R.id.ivSearch).performClick();
        // No match shows the empty view and no toast.
        waitFor(() -> search.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertNull(ShadowToast.getLatestToast());
        sheet = filter(search);
        ((EditText) sheet.findViewById(R.id.etUsername)).setText("O");
        sheet.findViewById(R.id.ivSearch).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // An upper-case O finds bob and carol, so the user-name filter ignores case.
        assertEquals("bob|carol|", rows(rv, R.id.tvUsername));

        // an unknown saved country: the sheet shows the user's own, and the search sends that one
        SearchProfileDataRetriever.getBuilder().setCountry("xx").build();
        TextView shown = filter(search).findViewById(R.id.etCountry);
        waitFor(() -> shown.getText().toString().equals("Germany"));
        // the sheet outlives a recreation (a rotation) and still searches
        controller.recreate();
        // The sheet is found again by its tag in the recreated activity and still shows the same
        // country.
        sheet = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("SearchFilterDialogFragment")).getView();
        TextView country2 = sheet.findViewById(R.id.etCountry);
        waitFor(() -> country2.getText().toString().equals("Germany"));
        sheet.findViewById(R.id.ivSearch).performClick();
        RecyclerView again = list(controller.get().getWindow().getDecorView(), R.id.rvList, 1);
        // The search sent de in place of the unknown country, and only dave matches.
        assertEquals("de", SearchProfileDataRetriever.getInstance().getCountry());
        assertEquals("dave|", rows(again, R.id.tvUsername));
    }

    @Test
    public void refusedActionsShowTheServerMessage() {
        // With no coins and no free pokes, both the poke back and the accept are refused, and the
        // backend's refusal text shows as an alert.
        user(1).addProperty("coins", 0);
        user(1).addProperty("freePokes", 0);
        View root = open(MenuItems.POKES);
        RecyclerView in = list(root, R.id.rvIncoming, 2);
        // Waits for the outgoing list as well, and calls rows only for its one-second idle, so the
        // rows exist before the tap.
        list(root, R.id.rvOutgoing, 2);
        rows(in, R.id.tvUsername);
        action(in, 0);
        waitFor(() -> alert().equals("Not enough coins"));
        ShadowDialog.getLatestDialog().dismiss();
        // The refused poke adds nothing: the backend still holds four pokes.
        assertEquals(4, server.backend().db.getAsJsonArray("pokes").size());
        RecyclerView requests = list(open(MenuItems.REQUESTS), R.id.rvList, 2);
        rows(requests, R.id.tvUsername);
        action(requests, 0);
        choose(0);
        waitFor(() -> alert().equals("Not enough coins"));
        assertEquals("dave|frank|", rows(requests, R.id.tvUsername));
        assertTrue(db("friendships").contains("pending"));
    }

    private View open(MenuItems item) {
        DrawerLayout drawer = profile.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        RecyclerView menu = profile.findViewById(R.id.rvMenu);
        // The menu row position must equal the enum's ordinal. Both drawer moves skip animation,
        // so no frames need to run.
        menu.findViewHolderForAdapterPosition(item.ordinal()).itemView.performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(profile.getMainLooper()).idle();
        return profile.getCurrentFragment().getView();
    }

    private void tab(int position) {
        ((ViewGroup) profile.findViewById(R.id.profileTabsHolder)).getChildAt(position).performClick();
        shadowOf(profile.getMainLooper()).idle();
    }

    private RecyclerView searchTab(int count) {
        tab(ProfileActivity.TAB_SEARCH);
        return list(profile.getCurrentFragment().getView(), R.id.rvList, count);
    }

    private static View filter(AppCompatActivity activity) {
        ((Toolbar) activity.findViewById(R.id.mToolbar)).getMenu().performIdentifierAction(R.id.listsActionFilter, 0);
        shadowOf(activity.getMainLooper()).idle();
        // Returns the sheet's view after tapping the filter action and idling.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SearchFilterDialogFragment")).getView();
    }

    private TextView badge() {
        ViewGroup tab = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.profileTabsHolder)).getChildAt(ProfileActivity.TAB_FEEDS);
        // The badge is the feeds tab's second child.
        return (TextView) tab.getChildAt(1);
    }

    private static RecyclerView list(View root, int id, int count) {
        RecyclerView rv = root.findViewById(id);
        // Waits for exactly count rows; fewer or more fails once waitFor times out.
        waitFor(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** The given texts of the rows on screen, each followed by "|". */
    private static String rows(RecyclerView rv, int... ids) {
        // One second of main-looper time lets the list lay out and bind. Only attached children
        // are read, so rows scrolled off screen are left out.
        shadowOf(rv.getContext().getMainLooper()).idleFor(Duration.ofSeconds(1));
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            for (int id : ids) {
                s.append(((TextView) rv.getChildAt(i).findViewById(id)).getText()).append('|');
            }
        }
        return s.toString();
    }

    private static void action(RecyclerView rv, int row) {
        rv.getChildAt(row).findViewById(R.id.actionView).performClick();
        shadowOf(rv.getContext().getMainLooper()).idle();
    }

    private static void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(MyApplication.getInstance().getMainLooper()).idle();
    }

    private static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string when there is no dialog or it is closed, so waitFor can compare without
        // null checks.
        TextView m = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return m == null ? "" : m.getText().toString();
    }

    private JsonObject user(int id) {
        for (Object u : server.backend().db.getAsJsonArray("users")) {
            if (((JsonObject) u).get("userId").getAsInt() == id) return (JsonObject) u;
        }
        // null when no user has that id.
        return null;
    }

    private String db(String key) {
        // Reads under the backend object's lock, so the read doesn't interleave with code holding
        // that lock. It returns the JSON text for substring checks.
        synchronized (server.backend()) {
            return server.backend().db.get(key).toString();
        }
    }
}
