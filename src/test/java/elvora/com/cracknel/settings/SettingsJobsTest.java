/*
 * Drives the settings, payments, rating, push and analytics flows through real activities under
 * Robolectric, with RpcServerRule supplying a backend whose JSON db the tests read and edit
 * directly. Most tests sign in and then open SettingsActivity from ProfileActivity's drawer. They
 * tap list rows by adapter position and wait on the main looper until lists, dialogs or db values
 * settle. A proxy IEventManager is added to EventManager before each test and removed after it, so
 * analytics calls land in events as "name arg" strings. Helpers read the latest AlertDialog, the
 * current fragment and WebView URLs, and fetch served pages over HTTP.
 */
package elvora.com.cracknel.settings;

import static elvora.com.cracknel.TestSupport.signIn;
import static elvora.com.cracknel.TestSupport.waitFor;
import static org.junit.Assert.*;
import static elvora.com.cracknel.MyApplication.*;
import static elvora.com.cracknel.R.string.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.*;
import android.net.ConnectivityManager;
import android.text.format.DateUtils;
import android.view.*;
import android.widget.*;

import androidx.appcompat.app.*;
import androidx.fragment.app.*;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.*;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.lang.reflect.*;
import java.net.URL;
import java.util.*;

import elvora.com.cracknel.*;
import elvora.com.cracknel.activities.*;
import elvora.com.cracknel.activities.evaluation.EvaluationActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.dialogs.NotificationDialog;
import elvora.com.cracknel.fragments.*;
import elvora.com.cracknel.fragments.main.payments.google.BillingManager;
import elvora.com.cracknel.gcm.*;
import elvora.com.cracknel.helpers.eventManagers.*;
import stubserver.*;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Credentials of the backend user with userId 1, which is the user that user(1) checks after
     * this account acts.
     */
    static final String ALICE_EMAIL = "alice@example.com", ALICE_PASSWORD = "secret1";
    @Rule
    public RpcServerRule server = new RpcServerRule();
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list and its own
     * recorder.
     */
    List<String> events = new ArrayList<>();
    IEventManager recorder = manager(events);

    @Before
    public void record() { EventManager.getInstance(app()).eventManagers.add(recorder); }
    @After
    public void unrecord() { EventManager.getInstance(app()).eventManagers.remove(recorder); }

    // Rows in SettingsItems order; push: all off, one on, all on.
    @Test
    public void settingsPushOptions() {
        var a = settings(ALICE_EMAIL, ALICE_PASSWORD);
        // Row indexes used by tap(a, 7, n) below: 0 push, 1 payment, 2 terms, 3 help, 4 change
        // password, 5 logout, 6 delete account.
        assertEquals(strs(push_settings, payment, terms_of_user_settings, help_settings, change_password, settings_logout,
                settings_delete_account), rows(a, R.id.rvList, 7));
        tap(a, 7, 0);
        // Six switches: row 0 toggles every kind, and rows 1 to 5 map to settings indexes 0 to 4;
        // for example, row 3 maps to index 2, pokes.
        var rv = list(a, R.id.rvSwitches, 6);
        java.util.function.IntConsumer sw = i -> tap(a, R.id.rvSwitches, 6, i);
        sw.accept(0);
        // Turning row 0 off clears every kind, so row 3 must be off too before it is switched back
        // on.
        waitFor(() -> !on(rv, 0) && !on(rv, 3));
        sw.accept(3);
        waitFor(() -> on(rv, 3));
        // Only pokes is true, matching settings [0,0,1,0,0] in the order messages, friendRequests,
        // pokes, gifts, feeds.
        assertEquals("{\"messages\":false,\"friendRequests\":false,\"pokes\":true,\"gifts\":false,\"feeds\":false}",
                user(1).get("pushSettings").toString());
        // While only some kinds are on, the first row's label is settings_push_all_off.
        assertEquals(str(settings_push_all_off), rows(a, R.id.rvSwitches, 6).get(0));
        assertArrayEquals(new int[]{0, 0, 1, 0, 0}, app().getSignedInUser().getSettings());
        sw.accept(0);
        // Tapping row 0 again turns every kind on, so rows 0 to 5 are checked and all five
        // settings become 1.
        waitFor(() -> on(rv, 0) && on(rv, 5));
        assertArrayEquals(new int[]{1, 1, 1, 1, 1}, app().getSignedInUser().getSettings());
    }

    // Terms, privacy, imprint, help pages from the stand-in; offline -> cannot-connect.
    @Test
    public void settingsPages() throws Exception {
        var a = settings(ALICE_EMAIL, ALICE_PASSWORD);
        // The terms row opens a three-row sub-list, which is why the following taps use the
        // three-row overload of tap.
        tap(a, 7, 2);
        List<String> docs = rows(a, R.id.rvList, 3);
        assertEquals(strs(terms_of_use, privacy_and_policy, imprint), docs);
        for (int i = 0; i < 3; i++) {
            tap(a, 3, i);
            assertEquals(docs.get(i), a.getSupportActionBar().getTitle());
            // loaded gives the WebView's last URL and served fetches that URL again over HTTP, so
            // the check covers the page body the backend returns.
            assertTrue(served(loaded(current(a))).contains("<h1>" + docs.get(i)));
            a.onBackPressed();
        }
        // a password-reset link in a page opens the change-password screen
        tap(a, 3, 0);
        var page = ((StaticHtmlFragment) current(a)).getWebView();
        // A true result means the app handles the base URL plus "/password-reset" itself rather
        // than loading it; here it opens ChangePasswordFragment.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, app().getSavedString("KEY_BASE_URL", "") + "/password-reset"));
        assertTrue(current(a) instanceof ChangePasswordFragment);
        // Three back presses leave the change-password screen, the page and the document list,
        // returning to the seven-row settings list.
        a.onBackPressed();
        a.onBackPressed();
        a.onBackPressed();
        tap(a, 7, 3);
        assertTrue(current(a) instanceof HelpFragment && served(loaded(current(a))).contains("<h1>Help"));
        a.onBackPressed();
        // With no active network, tapping push shows the cant_connect_to_server alert instead of
        // opening the switches.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(a, 7, 0);
        assertEquals(str(cant_connect_to_server), dialogText());
    }

    // Change password; a wrong old password shows the error.
    @Test
    public void settingsChangePassword() {
        var a = settings(ALICE_EMAIL, ALICE_PASSWORD);
        tap(a, 7, 4);
        EditText old = a.findViewById(R.id.etOldPassword);
        old.setText("wrong");
        text(a, R.id.etNewPassword, "newpass");
        click(a, R.id.btnChangePassword);
        // The error is set only after the backend answers, so the test waits for it before
        // reading.
        waitFor(() -> old.getError() != null);
        assertEquals(str(invalid_password), old.getError().toString());
        old.setText(ALICE_PASSWORD);
        click(a, R.id.btnChangePassword);
        waitFor(() -> str(settings_password_changed).equals(ShadowToast.getTextOfLatestToast()));
        // Both the backend's stored hash and the signed-in user's password hold the MD5 of the new
        // password.
        assertEquals(Backend.md5("newpass"), user(1).get("hash").getAsString());
        assertEquals(Backend.md5("newpass"), app().getSignedInUser().getPassword());
    }

    // Logout (signed out), delete account (notice) -> AuthorizeActivity.
    @Test
    public void settingsLogoutAndDeleteAccount() {
        var a = settings(ALICE_EMAIL, ALICE_PASSWORD);
        tap(a, 7, 5);
        // Logout first asks for confirmation, and ok() presses that alert's positive button.
        assertEquals(str(logout_warning), dialogText());
        ok();
        waitFor(a::isFinishing);
        assertEquals("AuthorizeActivity", started(a));
        assertFalse(app().isUserSignedIn());
        // Only one event is logged, because the recorder has caught events only since @Before.
        assertEquals(List.of("logout"), events);

        // A second user signs in within the same test; deleting that account removes userId 2 from
        // the db.
        var b = settings("bob@example.com", "secret2");
        tap(b, 7, 6);
        assertEquals(str(delete_account_warning), dialogText());
        ok();
        // After the confirmation, a second alert with account_delete_notification appears, and its
        // OK signs out and starts AuthorizeActivity.
        waitFor(() -> str(account_delete_notification).equals(dialogText()));
        assertNull(user(2));
        ok();
        assertFalse(app().isUserSignedIn());
        assertEquals("AuthorizeActivity", started(b));
    }

    // Providers; redeem (captcha); offers -> web page; Google unpaid till a purchase is fed.
    @Test
    public void payments() throws Exception {
        var a = settings(ALICE_EMAIL, ALICE_PASSWORD);
        tap(a, 7, 1);
        assertEquals(List.of("Google Play", "PayPal", str(settings_redeem_coupon)), rows(a, R.id.rvList, 3));
        tap(a, 3, 2);
        var redeem = current(a);
        text(a, R.id.etRedeemCode, "WELCOME10");
        text(a, R.id.etCaptcha, "wrong");
        // A wrong captcha is refused on the client with a toast, before any redeem request is
        // sent.
        click(a, R.id.cvRedeem);
        assertEquals(str(captcha_doesnot_match), ShadowToast.getTextOfLatestToast());
        // The expected captcha text is read by reflection from the fragment's private captchaText
        // field.
        text(a, R.id.etCaptcha, field(redeem, "captchaText"));
        click(a, R.id.cvRedeem);
        waitFor(() -> str(redeem_code_success_text).equals(dialogText()));
        assertEquals(60, app().getSignedInUser().getCoins());
        a.onBackPressed();

        tap(a, 3, 1);
        // The PayPal row lists two offers; tapping the first opens a page under base_url that the
        // backend serves.
        assertEquals(List.of("100 coins for 4.99 EUR", "250 coins for 9.99 EUR"), rows(a, R.id.rvList, 2));
        tap(a, 2, 0);
        var url = loaded(current(a));
        assertTrue(url.startsWith(str(base_url)) && served(url).contains("100 coins for 4.99 EUR with paypal"));
        a.onBackPressed();
        a.onBackPressed();
        tap(a, 3, 0);
        tap(a, 2, 1);
        // The latest AlertDialog is still the redeem one, so tapping a Google Play offer opens no
        // new alert.
        assertEquals(str(redeem_code_success_text), dialogText());
        // Each offer tap logs addedToCart with the offer's id: 3 for the PayPal offer and 2 for
        // the Google Play offer.
        assertEquals(List.of("addedToCart 3", "addedToCart 2"), events);
        // The BillingManager is taken from the fragment by reflection so the test can feed
        // purchase callbacks the way the billing library would.
        BillingManager billing = field(current(a), "billingManager");
        var ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        billing.onPurchasesUpdated(ok, List.of(new Purchase("{\"productId\":\"coins_250\",\"purchaseToken\":\"made-up\"}", "s")));
        // A token the backend's purchases map lacks is refused: an error alert appears, no
        // purchase event is logged, and coins stay at 60.
        waitFor(() -> str(error_purchase_not_verified).equals(dialogText()));
        assertEquals(2, events.size());
        assertEquals(60, user(1).get("coins").getAsInt());
        // With token t1 recorded, verification succeeds and coins go from 60 to 60 + 250 = 310,
        // with a "purchase 2" event.
        server.backend().db.getAsJsonObject("purchases").addProperty("t1", 250); // the store's purchase of offer 2
        var bought = List.of(new Purchase("{\"productId\":\"coins_250\",\"purchaseToken\":\"t1\"}", "s"));
        billing.onPurchasesUpdated(ok, bought);
        waitFor(() -> str(successful_payment).equals(dialogText()));
        assertEquals(310, user(1).get("coins").getAsInt());
        assertEquals("purchase 2", events.get(2));
        // Feeding the same purchase again is refused: coins stay at 310 and no new event is
        // logged.
        billing.onPurchasesUpdated(ok, bought);
        waitFor(() -> str(error_purchase_not_verified).equals(dialogText()));
        assertEquals(3, events.size());
        assertEquals(310, user(1).get("coins").getAsInt());
    }

    // ProfileActivity starts the rating if installed > 3 days ago and not rated.
    @Test
    public void ratingTrigger() {
        signIn(ALICE_EMAIL, ALICE_PASSWORD);
        // Two days after install gives no rating prompt and four days gives one; a saved
        // KEY_IS_APP_EVALUATED suppresses it either way.
        app().saveLong(KEY_APP_INSTALL_TIME, System.currentTimeMillis() - 2 * DateUtils.DAY_IN_MILLIS);
        assertFalse(startsEvaluation());
        app().saveLong(KEY_APP_INSTALL_TIME, System.currentTimeMillis() - 4 * DateUtils.DAY_IN_MILLIS);
        assertTrue(startsEvaluation());
        app().saveBoolean(KEY_IS_APP_EVALUATED, true);
        assertFalse(startsEvaluation());
    }

    // >= 4 stars -> store; fewer -> feedback alert -> input -> sendFeedback.
    @Test
    public void rating() {
        signIn(ALICE_EMAIL, ALICE_PASSWORD);
        var high = rate(5);
        // A high rating starts the store intent, finishes the activity and saves the evaluated
        // flag.
        assertEquals("market://details?id=com.justlin.justlofr", shadowOf(high).getNextStartedActivity().getDataString());
        assertTrue(high.isFinishing() && app().getSavedBoolean(KEY_IS_APP_EVALUATED, false));

        // The flag is reset so the final assertion proves that the low-rating path sets it again
        // by itself.
        app().saveBoolean(KEY_IS_APP_EVALUATED, false);
        var low = rate(2);
        // A low rating keeps the activity open and switches the title view from the alert to the
        // input step.
        assertEquals(str(settings_feedback_alert_title), text(low, R.id.tvDialogTitle));
        click(low, R.id.btnWriteFeedback);
        assertEquals(str(settings_feedback_input_title), text(low, R.id.tvDialogTitle));
        text(low, R.id.etFeedback, "More colours");
        click(low, R.id.btnSendFeedback);
        waitFor(low::isFinishing);
        // The feedback row stores the user id, the typed message and the rating as an integer.
        assertEquals("[{\"userId\":1,\"message\":\"More colours\",\"rating\":2}]", db("feedback").toString());
        assertTrue(app().getSavedBoolean(KEY_IS_APP_EVALUATED, false));
        // No store intent is started on a low rating.
        assertNull(shadowOf(low).getNextStartedActivity());
    }

    // Token services send the token; a push shows NotificationDialog (foreground only) + badges.
    @Test
    public void push() {
        signIn(ALICE_EMAIL, ALICE_PASSWORD);
        // Each token path must send the push token; the token is removed between the two so that
        // the second wait proves the intent service sent it again.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        waitFor(() -> user(1).has("pushToken"));
        user(1).remove("pushToken");
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        waitFor(() -> user(1).has("pushToken"));
        assertTrue(app().getSavedBoolean("sentTokenToServer", false));

        var c = Robolectric.buildActivity(ProfileActivity.class).setup();
        var p = c.get();
        // badge returns -1 until the badge text is set, so the test waits for loaded counts before
        // taking baselines.
        waitFor(() -> badge(p, ProfileActivity.TAB_CHAT) >= 0);
        int chats = badge(p, ProfileActivity.TAB_CHAT), feeds = badge(p, ProfileActivity.TAB_FEEDS);
        var service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message push shows a NotificationDialog with its text and raises the chat badge by
        // one; a feed push raises the feeds badge.
        service.onMessageReceived(push("message", "Hi from bob"));
        assertEquals(List.of("Hi from bob"), notes(p));
        assertEquals(chats + 1, badge(p, ProfileActivity.TAB_CHAT));
        service.onMessageReceived(push("feed", "bob posted"));
        assertEquals(List.of("Hi from bob", "bob posted"), notes(p));
        assertEquals(feeds + 1, badge(p, ProfileActivity.TAB_FEEDS));
        c.pause();
        // While the activity is paused, a push adds no dialog.
        service.onMessageReceived(push("poke", "bob poked you"));
        assertEquals(List.of("Hi from bob", "bob posted"), notes(p));
    }

    // The flagged managers run here; one that throws does not stop the others.
    @Test
    public void analytics() throws Exception {
        // Clearing each private static instance field makes getInstance build fresh managers, as
        // on first launch.
        for (var k : List.of(EventManager.class, AdjustEventManager.class, FacebookEventManager.class,
                FabricEventManager.class, FirebaseEventManager.class)) {
            Field f = k.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        var em = EventManager.getInstance(app());
        List<Class<?>> kinds = new ArrayList<>();
        for (IEventManager m : em.eventManagers) {
            kinds.add(m.getClass());
            fire(m);
        }
        // The fresh EventManager holds exactly these four managers in this order, and each has
        // just handled every event without throwing.
        assertEquals(List.of(FacebookEventManager.class, FabricEventManager.class, AdjustEventManager.class,
                FirebaseEventManager.class), kinds);
        app().saveString(AdjustEventManager.KEY_C4F_ID, "c4f-1");
        // A manager that throws is put first and the recorder last; the recorder still gets every
        // event, so one failure does not stop the managers after it.
        em.eventManagers.add(0, manager(null));
        em.eventManagers.add(recorder);
        em.installEvent();
        fire(em);
        em.eventManagers.remove(0);
        assertEquals(List.of("install", "login 7", "logout", "completedRegistration email", "addedToCart 1", "purchase 1"), events);
        // installEvent with a saved KEY_C4F_ID leads to KEY_C4F_ID_SENDED being saved as true.
        waitFor(() -> app().getSavedBoolean("KEY_C4F_ID_SENDED", false));

        // a partner attribution: the tracker URL carries its values encoded (the queue is held)
        app().saveBoolean("KEY_C4F_ID_SENDED", false);
        var attribution = new com.adjust.sdk.AdjustAttribution();
        attribution.network = "Partner net";
        attribution.trackerName = "Partner";
        attribution.campaign = "Spring sale&more";
        attribution.adid = "a/d";
        var queue = VolleyRpcSingleton.getInstance().getRequestQueue();
        // Stopping the queue holds the request; cancelAll's filter records each URL and, since
        // List.add returns true, also cancels every request.
        queue.stop();
        AdjustEventManager.getInstance(app()).onAttributionChanged(attribution);
        List<String> urls = new ArrayList<>();
        queue.cancelAll(r -> urls.add(r.getUrl()));
        // Values are percent-encoded (space to %20, & to %26, / to %2F), and unset fields appear
        // as the text "null".
        assertEquals(List.of("https://tracker.example/click/api/Spring%20sale%26more?adid=a%2Fd&network=Partner%20net&creative=null&clickLabel=null"), urls);
    }

    /**
     * The recorder logs only the first argument, so these calls read "login 7",
     * "completedRegistration email", "addedToCart 1" and "purchase 1".
     */
    static void fire(IEventManager m) {
        m.loginEvent(7);
        m.logoutEvent();
        m.completedRegistrationEvent("email", 7);
        m.addedToCartEvent("1", "coins", "EUR", 4.99);
        m.purchaseEvent("1", "coins", "EUR", 4.99);
    }

    /** Records the events it gets into log; with no log it throws on every event. */
    public static IEventManager manager(List<String> log) {
        // equals is answered by identity so that List.remove(recorder) finds the proxy; every
        // other call logs the method name without "Event" plus its first argument, or throws when
        // log is null.
        return (IEventManager) Proxy.newProxyInstance(IEventManager.class.getClassLoader(), new Class<?>[]{IEventManager.class}, (p, m, a) -> {
            if (m.getName().equals("equals")) return p == a[0];
            if (log == null) throw new IllegalStateException(m.getName());
            log.add(m.getName().replace("Event", "") + (a == null ? "" : " " + a[0]));
            return null;
        });
    }

    static MyApplication app() { return MyApplication.getInstance(); }
    /**
     * Advances the main looper by 50 ms, running the tasks that fall due in that window.
     */
    static void idle() { ShadowLooper.idleMainLooper(50, MILLISECONDS); }
    static String str(int id) { return app().getString(id); }
    static List<String> strs(int... ids) { return Arrays.stream(ids).mapToObj(SettingsJobsTest::str).toList(); }
    /**
     * These are live arrays in the backend's db object, so edits change what the server answers
     * next.
     */
    JsonArray db(String key) { return server.backend().db.getAsJsonArray(key); }

    /**
     * Returns the live object, so removing a property edits the db; returns null once the user is
     * gone, as after account deletion.
     */
    JsonObject user(int id) {
        for (JsonElement e : db("users")) if (e.getAsJsonObject().get("userId").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    /** Signs in and opens the settings from ProfileActivity's drawer menu. */
    static SettingsActivity settings(String email, String password) {
        signIn(email, password);
        var p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        RecyclerView menu = p.findViewById(R.id.rvMenu);
        // Row 6 of the drawer opens the settings; scrolling first lets its view holder be bound
        // before it is clicked.
        menu.scrollToPosition(6);
        waitFor(() -> menu.findViewHolderForAdapterPosition(6) != null);
        menu.findViewHolderForAdapterPosition(6).itemView.performClick();
        // Robolectric only records the started intent, so that intent is replayed into a new
        // SettingsActivity.
        var a = Robolectric.buildActivity(SettingsActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    /**
     * Idling first commits pending fragment transactions before the current fragment is read.
     */
    static Fragment current(DynamicFragmentActivity a) { idle(); return a.getCurrentFragment(); }

    static RecyclerView list(Activity a, int id, int rows) {
        RecyclerView rv = a.findViewById(id);
        // Waits until both the adapter count and the child count equal rows, so every row is bound
        // and getChildAt(i) lines up with position i.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows && rv.getChildCount() == rows);
        return rv;
    }

    static List<String> rows(Activity a, int id, int rows) {
        var rv = list(a, id, rows);
        // A row is either a TextView itself or holds one with id tvText.
        return java.util.stream.IntStream.range(0, rows).mapToObj(rv::getChildAt)
                .map(v -> ((TextView) (v instanceof TextView ? v : v.findViewById(R.id.tvText))).getText().toString()).toList();
    }

    static void tap(Activity a, int rows, int pos) { tap(a, R.id.rvList, rows, pos); }
    static void tap(Activity a, int list, int rows, int pos) { list(a, list, rows).findViewHolderForAdapterPosition(pos).itemView.performClick(); idle(); }

    /**
     * Reads the checked state of the scState switch in row i.
     */
    static boolean on(RecyclerView rv, int i) { return ((Checkable) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.scState)).isChecked(); }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(); }
    static void text(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
    static String text(Dialog d) { return ((TextView) d.findViewById(android.R.id.message)).getText().toString(); }
    /**
     * Returns null when no AlertDialog has been shown.
     */
    static String dialogText() { return dialog() == null ? null : text(dialog()); }
    static String started(Activity a) { return shadowOf(a).getNextStartedActivity().getComponent().getClassName().replaceAll(".*\\.", ""); }
    static String loaded(Fragment f) { return shadowOf(((StaticHtmlFragment) f).getWebView()).getLastLoadedUrl(); }
    static String served(String url) throws Exception { return new String(new URL(url).openStream().readAllBytes()); }

    static AlertDialog dialog() {
        idle();
        // getShownDialogs keeps the order dialogs were shown in, so the reduce keeps the latest
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).reduce((x, y) -> y).orElse(null);
    }

    static void ok() { dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle(); }

    /**
     * The cast is unchecked, so the type the caller assigns to decides T.
     */
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    static EvaluationActivity rate(float stars) {
        // Setting the rating fires the activity's listener, and idling lets its reaction run
        // before the caller checks.
        var e = Robolectric.buildActivity(EvaluationActivity.class).setup().get();
        ((RatingBar) e.findViewById(R.id.rbRating)).setRating(stars);
        idle();
        return e;
    }

    /**
     * Drains every activity start recorded on the application, which also clears starts left over
     * from earlier calls, and reports whether any was EvaluationActivity.
     */
    static boolean startsEvaluation() {
        Robolectric.buildActivity(ProfileActivity.class).setup();
        idle();
        boolean found = false;
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
            found |= EvaluationActivity.class.getName().equals(i.getComponent().getClassName());
        return found;
    }

    static RemoteMessage push(String type, String text) {
        // The data keys type, title, message and userId are what the messaging service reads; type
        // selects the chat, feed or poke handling.
        return new RemoteMessage.Builder("x@fcm.googleapis.com").addData("type", type).addData("title", "News")
                .addData("message", text).addData("userId", "2").build();
    }

    /** Badge of tab TAB_FEEDS or TAB_CHAT; -1 before set. */
    static int badge(ProfileActivity p, int tab) {
        // The last child of each tab view holds the badge count as text.
        ViewGroup t = (ViewGroup) ((ViewGroup) p.findViewById(R.id.profileTabsHolder)).getChildAt(tab);
        var n = ((TextView) t.getChildAt(t.getChildCount() - 1)).getText().toString();
        return n.isEmpty() ? -1 : Integer.parseInt(n);
    }

    /**
     * Collects the message text of every NotificationDialog fragment currently in the activity,
     * after idling.
     */
    static List<String> notes(AppCompatActivity a) {
        idle();
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NotificationDialog)
                .map(f -> text(((DialogFragment) f).getDialog())).toList();
    }
}
