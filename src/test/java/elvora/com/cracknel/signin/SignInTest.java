/*
 * Drives sign-in flows from AuthorizeActivity under Robolectric against RpcServerRule's backend.
 * start() builds the activity and can click a welcome button, and the helpers act on views of the
 * current fragment and then idle the main looper. Outcomes are read from the alert line under the
 * form, from the next started activity and from MyApplication's signed-in user, whose password is
 * the MD5 of what was typed. Analytics are captured by swapping in the recording proxy from
 * SettingsJobsTest. The Facebook test replays the SDK's activity results by hand, and the language
 * test follows the chooser activity and the recreation it causes.
 */
package elvora.com.cracknel.signin;

import static elvora.com.cracknel.TestSupport.nextStarted;
import static elvora.com.cracknel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.CompleteProfileActivity;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.LanguageSelectionActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.fragments.login.LoginFragment;
import elvora.com.cracknel.fragments.login.WelcomeFragment;
import elvora.com.cracknel.fragments.main.TermsOfUseFragment;
import elvora.com.cracknel.fragments.registration.ForgetPasswordFragment;
import elvora.com.cracknel.fragments.registration.RegistrationMainFragment;
import elvora.com.cracknel.fragments.registration.SuccessTextFragment;
import elvora.com.cracknel.helpers.LanguagesHelper;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.helpers.eventManagers.IEventManager;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.settings.SettingsJobsTest;
import stubserver.Backend;
import stubserver.RpcServerRule;

/** Sign-in from the launcher AuthorizeActivity: welcome, e-mail and Facebook login, registration, forgotten password, language. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public RpcServerRule server = new RpcServerRule();
    /**
     * Set by start(); the controller keeps returning the current activity even after a language
     * change recreates it.
     */
    private ActivityController<AuthorizeActivity> auth;

    @Test
    public void welcomeLeadsToLoginAndRegistration() {
        // start(0) clicks nothing, so the welcome fragment is shown.
        assertTrue(start(0) instanceof WelcomeFragment);
        click(R.id.btnWelcomeLogin);
        assertTrue(current() instanceof LoginFragment);
        // Going back returns to the welcome fragment so its other button can be clicked.
        back();
        click(R.id.btnWelcomeRegister);
        assertTrue(current() instanceof RegistrationMainFragment);
    }

    @Test
    public void emailLoginOpensMainScreen() {
        start(R.id.btnWelcomeLogin);
        type(R.id.etEmail, "alice@example.com");
        type(R.id.etPassword, "secret1");
        List<String> events = recordEvents();
        click(R.id.cvSignIn);
        assertMainScreenFor("alice", Backend.md5("secret1"));
        // A single login event is logged, carrying the signed-in user's id, 1.
        assertEquals(List.of("login 1"), events);
    }

    /** The analytics events the app sends from now on in this test. */
    private static List<String> recordEvents() {
        List<String> events = new ArrayList<>();
        List<IEventManager> managers = EventManager.getInstance(MyApplication.getInstance()).eventManagers;
        // EventManager is a singleton, so proxies added by earlier tests are removed first; this
        // leaves only this test's list recording.
        managers.removeIf(m -> java.lang.reflect.Proxy.isProxyClass(m.getClass()));
        managers.add(SettingsJobsTest.manager(events));
        return events;
    }

    @Test
    public void loginRefusesEmptyFieldAndShowsServerErrors() {
        start(R.id.btnWelcomeLogin);
        type(R.id.etEmail, "alice@example.com");
        click(R.id.cvSignIn);
        // A missing password is caught on the client: the field shows an error and no dialog
        // appears, so no request was sent.
        assertNotNull(((EditText) view(R.id.etPassword)).getError());
        assertNull(ShadowDialog.getLatestDialog());
        type(R.id.etPassword, "wrong");
        assertEquals(str(R.string.invalid_password), submit(R.id.cvSignIn));
        type(R.id.etEmail, "nobody@example.com");
        assertEquals(str(R.string.invalid_username), submit(R.id.cvSignIn));
        type(R.id.etEmail, "eve@example.com");
        type(R.id.etPassword, "secret5");
        // A user without a complete profile gets error_profile_not_complete, and
        // CompleteProfileActivity is started.
        assertEquals(str(R.string.error_profile_not_complete), submit(R.id.cvSignIn));
        assertEquals(CompleteProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void facebookTokenSignsInThroughSocialLogin() {
        start(R.id.btnWelcomeLogin);
        click(R.id.facebookButton);
        Intent login = shadowOf(auth.get()).getNextStartedActivity();
        ActivityController<FacebookActivity> fb = Robolectric.buildActivity(FacebookActivity.class, login);
        // FacebookActivity is built from the recorded intent and told its caller, so that its
        // result can be handed back to AuthorizeActivity.
        shadowOf(fb.get()).setCallingActivity(auth.get().getComponentName());
        fb.setup();
        // The SDK opens the Facebook app's login; its answer, as the app returns it.
        String signed = "sig." + Base64.encodeToString("{\"user_id\":\"7777\"}".getBytes(), Base64.NO_WRAP);
        // Answers the login intent FacebookActivity started with RESULT_OK and the token extras.
        shadowOf(fb.get()).receiveResult(shadowOf(fb.get()).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "fbtoken7").putExtra("expires_in", "3600")
                .putExtra("granted_scopes", "public_profile,email").putExtra("signed_request", signed));
        idle();
        // Forwarding FacebookActivity's result signs in through social login; the stored password
        // is the MD5 of the access token, and fbid holds the token.
        shadowOf(auth.get()).receiveResult(login, shadowOf(fb.get()).getResultCode(), shadowOf(fb.get()).getResultIntent());
        User user = assertMainScreenFor("fb_user1001", Backend.md5("fbtoken7"));
        assertEquals(User.USER_TYPE_FB, user.getUserType());
        assertEquals("fbtoken7", user.getFbid());
    }

    @Test
    public void emailRegistrationSignsInAndTermsLinkOpensTerms() {
        start(R.id.btnWelcomeRegister);
        click(R.id.tvTermsOfUse);
        // The terms link starts DynamicInitialFragmentActivity, whose first fragment must be
        // TermsOfUseFragment.
        assertTrue(Robolectric.buildActivity(DynamicInitialFragmentActivity.class, nextStarted()).setup().get()
                .getCurrentFragment() instanceof TermsOfUseFragment);
        type(R.id.etUsername, "newbie");
        type(R.id.etEmail, "newbie@example.com");
        type(R.id.etPassword, "pw123");
        List<String> events = recordEvents();
        click(R.id.cvContinue);
        assertMainScreenFor("newbie", Backend.md5("pw123"));
        int id = MyApplication.getInstance().getSignedInUser().getUserId();
        // Registration logs completedRegistration with "E-Mail" and then a login with the new
        // user's id.
        assertEquals(List.of("completedRegistration E-Mail", "login " + id), events);
    }

    @Test
    public void registrationRefusesEmptyAndTakenAndShowsCompletionText() {
        start(R.id.btnWelcomeRegister);
        type(R.id.etEmail, "new@example.com");
        type(R.id.etPassword, "pw");
        click(R.id.cvContinue);
        // An empty username is refused on the client with a field error and no dialog.
        assertNotNull(((EditText) view(R.id.etUsername)).getError());
        assertNull(ShadowDialog.getLatestDialog());
        type(R.id.etUsername, "alice");
        assertEquals(str(R.string.error_username_taken), submit(R.id.cvContinue));
        type(R.id.etUsername, "newbie");
        type(R.id.etEmail, "bob@example.com");
        assertEquals(str(R.string.error_email_taken), submit(R.id.cvContinue));
        // With confirmByMail set in the db, registering does not sign in; SuccessTextFragment
        // shows the completion text instead.
        server.backend().db.addProperty("confirmByMail", true);
        type(R.id.etEmail, "new@example.com");
        click(R.id.cvContinue);
        waitFor(() -> current() instanceof SuccessTextFragment);
        assertEquals(str(R.string.registration_complete_message), text(R.id.tvSuccessMessage));
        assertFalse(MyApplication.getInstance().isUserSignedIn());
    }

    @Test
    public void forgottenPasswordIsSentOrRefused() {
        start(R.id.btnWelcomeLogin);
        click(R.id.tvForgetPassword);
        assertTrue(current() instanceof ForgetPasswordFragment);
        type(R.id.etEmail, "nobody@example.com");
        assertEquals(str(R.string.invalid_username), submit(R.id.btnSendPassword));
        type(R.id.etEmail, "alice@example.com");
        click(R.id.btnSendPassword);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(str(R.string.signin_new_password_sent),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void languageChosenOnBothScreensIsSavedAndRecreatesTheScreen() {
        start(R.id.btnWelcomeLogin);
        chooseLanguage(1);
        assertTrue(current() instanceof LoginFragment);
        back();
        click(R.id.btnWelcomeRegister);
        chooseLanguage(0);
        assertTrue(current() instanceof RegistrationMainFragment);
    }

    private void chooseLanguage(int row) {
        // The old activity and API instance are kept to prove that choosing a language replaces
        // both.
        Activity before = auth.get();
        Object api = VolleyRpcSingleton.getInstance();
        view(R.id.btnChangeLanguage).performClick();
        Intent pick = nextStarted();
        LanguageSelectionActivity lang = Robolectric.buildActivity(LanguageSelectionActivity.class, pick).setup().get();
        ((RecyclerView) lang.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(row).itemView.performClick();
        assertTrue(lang.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lang).getResultCode());
        // Choosing a language replaces the VolleyRpcSingleton instance.
        assertNotSame(api, VolleyRpcSingleton.getInstance());
        // The result is delivered to the old activity, which recreates itself, so auth.get() then
        // returns a new instance.
        shadowOf(before).receiveResult(pick, Activity.RESULT_OK, null);
        idle();
        assertNotSame(before, auth.get());
        // The language button afterwards shows the flag of the chosen language.
        assertEquals(LanguagesHelper.getLanguages(before).get(row).getFlagUnicode(), text(R.id.tvLanguageName));
    }

    private User assertMainScreenFor(String username, String password) {
        waitFor(() -> auth.get().isFinishing());
        Intent next = nextStarted();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        // The extra defaults to true here, so this fails if ProfileActivity is started without it
        // set to false.
        assertFalse(next.getBooleanExtra("KEY_NEED_TO_REFRESH_SESSION", true));
        User user = MyApplication.getInstance().getSignedInUser();
        assertEquals(username, user.getUsername());
        assertEquals(password, user.getPassword());
        return user;
    }

    private Fragment start(int button) {
        // A fresh AuthorizeActivity per call; idling lets its first fragment be committed.
        auth = Robolectric.buildActivity(AuthorizeActivity.class).setup();
        idle();
        if (button != 0) {
            click(button);
        }
        return current();
    }

    private Fragment current() {
        return auth.get().getCurrentFragment();
    }

    private View view(int id) {
        // requireView throws if the current fragment has no view yet.
        return current().requireView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void back() {
        auth.get().onBackPressed();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Clicks, waits for the alert line, returns its text. */
    private String submit(int button) {
        click(button);
        // The server's answer arrives later, so the test waits until the alert line has text.
        waitFor(() -> text(R.id.alertView).length() > 0);
        return text(R.id.alertView);
    }

    private static String str(int res) {
        return MyApplication.getInstance().getString(res);
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
