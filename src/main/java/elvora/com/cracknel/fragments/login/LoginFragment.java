/*
 * Runs the sign-in screen. Email and password login hashes the password with MD5 and sends an RPC
 * login request. The Facebook path gets an access token and sends a social-login request that
 * carries saved attribution values. Both paths end in afterSuccessfulLogin, which records
 * analytics, passes the user to MyApplication.signInUser and replaces the task with
 * ProfileActivity. Views are bound once in setupViews after the root view exists, and clicks on
 * registered views come back through onViewClicked. When a language is picked, onActivityResult
 * recreates the host activity.
 */
package elvora.com.cracknel.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.emoji.text.EmojiCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.activities.LanguageSelectionActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.views.AlertView;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.registration.ForgetPasswordFragment;
import elvora.com.cracknel.fragments.registration.RegistrationMainFragment;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.helpers.LanguagesHelper;
import elvora.com.cracknel.helpers.RequestParamsHelper;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.helpers.authManagers.FacebookAuthManager;
import elvora.com.cracknel.helpers.eventManagers.AdjustEventManager;
import elvora.com.cracknel.helpers.eventManagers.EventManager;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.LanguageModel;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.gson.reflect.TypeToken;
import com.uxcam.UXCam;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginFragment extends AbstractFragment {
    public static final String TAG = "LoginFragment";
    /**
     * Sent with the language selection launch and matched in onActivityResult, so only that
     * activity's OK result triggers a recreate.
     */
    public static final int LANGUAGE_SELECTION_REQUEST_CODE = 63;
    private View cvSignIn = null;
    private ViewGroup vgSocialButtonsHolder = null;
    private EditText etEmail = null;
    private EditText etPassword = null;
    private AlertView alertView = null;
    /**
     * Created in onCreate, before any view exists, so it is ready by the time signIn can be
     * clicked.
     */
    private Validator validator = null;
    private View facebookButton = null;
    private TextView tvLanguageName;
    private View btnChangeLanguage;






    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        validator = Validator.newInstance(getLastContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager first, whatever its request code, so the
        // Facebook login callback can finish; the language check below is separate.
        FacebookAuthManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        if (requestCode == LANGUAGE_SELECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Rebuilds the host activity and this fragment with it, so setupViews runs again and
            // shows the flag of the newly selected language.
            getLastActivity().recreate();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AuthorizeActivity) getLastActivity()).changeBackgroundIfNeed(AuthorizeActivity.Page.login);
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // Views are looked up only now, because findViewById needs the inflated root view.
        setupViews();
    }

    private void setupViews() {
        facebookButton = findViewById(R.id.facebookButton);
        cvSignIn = findViewById(R.id.cvSignIn);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        alertView = findViewById(R.id.alertView);
        TextView tvRegister = findViewById(R.id.tvRegister);
        vgSocialButtonsHolder = findViewById(R.id.vgSocialButtonsHolder);
        View tvForgetPassword = findViewById(R.id.tvForgetPassword);
        registerLastField(etPassword);
        // With the disabled_facebook flag set, the Facebook button and its placeholder text are
        // hidden before click registration.
        if (getResources().getBoolean(R.bool.disabled_facebook)) {
            facebookButton.setVisibility(View.GONE);
            View textLoginPlaceholder = findViewById(R.id.tvPlaceholder);
            textLoginPlaceholder.setVisibility(View.INVISIBLE);
        }
        // register clickable views
        registerClickableViews(cvSignIn, tvRegister, tvForgetPassword, facebookButton);
        // This runs after the block above with the same flag, so the button ends up INVISIBLE
        // rather than GONE and still takes its space in the layout.
        if (getResources().getBoolean(R.bool.disabled_facebook)) {
            View textLoginPlaceholder = findViewById(R.id.tvPlaceholder);
            textLoginPlaceholder.setVisibility(View.INVISIBLE);
            facebookButton.setVisibility(View.INVISIBLE);
        }
        this.btnChangeLanguage = findViewById(R.id.btnChangeLanguage);
        // Only visibility changes; the listener below is still attached, but an invisible view
        // receives no clicks.
        if (getResources().getBoolean(R.bool.hide_country_selection)) {
            this.btnChangeLanguage.setVisibility(View.INVISIBLE);
        }
        this.tvLanguageName = findViewById(R.id.tvLanguageName);
        LanguageModel languageModel = LanguagesHelper.getSelectedLanguage(getLastContext(), false);
        // EmojiCompat.get() throws IllegalStateException unless EmojiCompat was initialized before
        // this fragment's views are set up.
        this.tvLanguageName.setText(EmojiCompat.get().process(languageModel.getFlagUnicode()));
        this.btnChangeLanguage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Launched from the fragment, so the result comes back to this fragment's
                // onActivityResult with request code 63.
                startActivityForResult(new Intent(getLastContext(), LanguageSelectionActivity.class), LANGUAGE_SELECTION_REQUEST_CODE);
            }
        });
    }

    protected void onViewClicked(View view) {
        super.onViewClicked(view);
        // Only the four views registered in setupViews reach a branch; any other id falls through
        // to default and does nothing.
        switch (view.getId()) {
            case R.id.cvSignIn:
                signIn();
                return;
            case R.id.facebookButton:
                loginWithFacebook();
                return;
            case R.id.tvForgetPassword:
                forgetPassword();
                return;
            case R.id.tvRegister:
                register();
                return;
            default:
                return;
        }
    }

    private void loginWithFacebook() {
        // Asks for public_profile and email; the callback decides whether the token goes on to the
        // server.
        FacebookAuthManager.getInstance().logInWithReadPermissions(LoginFragment.this, new FacebookCallback<LoginResult>() {
            public void onSuccess(LoginResult loginResult) {
                Log.d(LoginFragment.TAG, "onSuccess: ");
                // If the user just refused the email permission, a dialog is shown and no request
                // is sent.
                if (loginResult.getRecentlyDeniedPermissions().contains("email")) {
                    DialogsPack.getSimpleDialog(LoginFragment.this.getLastActivity(), LoginFragment.this.getString(R.string.facebook_email_permission_denyed)).show();
                    return;
                }
                LoginFragment.this.callFacebookLoginService(loginResult.getAccessToken().getToken());
            }

            public void onCancel() {
                Log.d(LoginFragment.TAG, "onSuccess: ");
                // Cancelling shows the same permission-denied dialog as a refused email
                // permission.
                DialogsPack.getSimpleDialog(LoginFragment.this.getLastActivity(), LoginFragment.this.getString(R.string.facebook_email_permission_denyed)).show();
            }

            public void onError(FacebookException error) {
                Log.d(LoginFragment.TAG, "onSuccess: " + error);
                // Errors are only logged to analytics; the user sees no message.
                LoginFragment.this.logFailedEvent("Facebook Error: " + error.getMessage());
            }
        }, "public_profile", "email");
    }

    private void callFacebookLoginService(String fbToken) {
        String c4fClickId;
        String adCampaign;
        // The application instance may be null, so both saved values fall back to empty strings
        // instead of failing.
        MyApplication application = MyApplication.getInstance();
        if (application != null) {
            c4fClickId = application.getSavedString(AdjustEventManager.KEY_C4F_ID, "");
        } else {
            c4fClickId = "";
        }
        if (application != null) {
            adCampaign = application.getSavedString(AdjustEventManager.KEY_AD_CAMPAIGN, "");
        } else {
            adCampaign = "";
        }
        // For example, a saved campaign "spring" gives "android:spring", and an empty campaign
        // gives plain "android".
        String adCampaignString = adCampaign.isEmpty() ? "android" : String.format("%s:%s", "android", adCampaign);
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).socialLogin(fbToken, "facebook", c4fClickId, adCampaignString, RequestParamsHelper.DEVICE_ID, true);
        // The anonymous TypeToken subclass keeps the full generic type, so the response parses as
        // GenericResponse<User> rather than a raw GenericResponse.
        Type type = new TypeToken<GenericResponse<User>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastContext(), type, request, new Response.Listener<GenericResponse<User>>() {
            public void onResponse(GenericResponse<User> response) {
                if (response.isSuccess()) {
                    User user = response.getData();
                    // Facebook users have no typed password, so the server-supplied hash is stored
                    // in the password slot before sign-in.
                    user.setUserType(User.USER_TYPE_FB);
                    user.setPassword(user.getHash());
                    LoginFragment.this.afterSuccessfulLogin(user);
                    return;
                }
                LoginFragment.this.logFailedEvent("ErrorId: " + response.getId());
                // On a server failure, the response id is turned into a message by ErrorsFactory
                // and shown in the shared alert view; no field is highlighted.
                LoginFragment.this.alertView.showAlert(ErrorsFactory.getMessageByCode(LoginFragment.this.getLastContext(), response.getId()));
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures on this path are only logged; no alert is shown.
                LoginFragment.this.logFailedEvent("Network Error: " + volleyError.getMessage());
            }
        });
    }

    private void logFailedEvent(String message) {
        // Runs only when the appsee_feature resource is true, and swallows any exception so an
        // analytics failure never interrupts the login flow.
        if (getResources().getBoolean(R.bool.appsee_feature)) {
            try {
                Map eventParams = new HashMap();
                eventParams.put("error", message);
                UXCam.logEvent("login-failed", eventParams);
            } catch (Exception e) {
            }
        }
    }

    private void forgetPassword() {
        // The sign-in card is the shared element, paired with the login transition name, so it
        // animates into the next fragment.
        getDynamicFragmentActivity().drawFragment(ForgetPasswordFragment.newInstance(), "ForgetPasswordFragment", true, Pair.create(cvSignIn, getString(R.string.login_transaction)));
    }

    private void register() {
        // Three shared elements move into the registration screen: the social buttons holder, the
        // sign-in card and the placeholder text.
        getDynamicFragmentActivity().drawFragment(RegistrationMainFragment.newInstance(), "RegistrationMain", true, Pair.create(vgSocialButtonsHolder, getString(R.string.social_buttons_transition)), Pair.create(cvSignIn, getString(R.string.login_transaction)), Pair.create(findViewById(R.id.tvPlaceholder), getString(R.string.text_transition)));
    }

    private void signIn() {
        // Clears any earlier field tint and alert first, so a new attempt never shows the
        // highlights from a previous failure.
        clearAllAlerts();
        // If either field is empty, validation fails and nothing is sent.
        if (validator.notEmptyValidation(etEmail, etPassword)) {
            String email = etEmail.getText().toString();
            // Only the MD5 hex of the typed password is sent, and the same hash is later stored on
            // the user object.
            String password = HashTools.md5(etPassword.getText().toString());
            RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).login(email, password);
            Type type = new TypeToken<GenericResponse<User>>() {
            }.getType();
            // Unlike the Facebook path, this uses the session-checking queue call and passes the
            // activity instead of a context.
            VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastActivity(), type, request, new Response.Listener<GenericResponse<User>>() {
                public void onResponse(GenericResponse<User> response) {
                    if (response.isSuccess()) {
                        User user = response.getData();
                        user.setPassword(password);
                        LoginFragment.this.afterSuccessfulLogin(user);
                        return;
                    }
                    LoginFragment.this.logFailedEvent("ErrorId: " + response.getId());
                    // Code -36 tints the password field, -35 tints the email field, and any other
                    // code shows the generic ErrorsFactory message without a tint.
                    switch (response.getId()) {
                        case -36:
                            LoginFragment.this.showAlert(LoginFragment.this.getString(R.string.invalid_password), LoginFragment.this.etPassword);
                            return;
                        case -35:
                            LoginFragment.this.showAlert(LoginFragment.this.getString(R.string.invalid_username), LoginFragment.this.etEmail);
                            return;
                        default:
                            LoginFragment.this.alertView.showAlert(ErrorsFactory.getMessageByCode(LoginFragment.this.getLastContext(), response.getId()));
                            return;
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(LoginFragment.TAG, "ERROR: " + volleyError.toString());
                    LoginFragment.this.logFailedEvent("Network Error: " + volleyError.getMessage());
                }
            });
        }
    }

    private void afterSuccessfulLogin(User user) {
        // Analytics events fire before signInUser, and both read the user id from the same
        // response object.
        EventManager.getInstance(getContext()).loginEvent(user.getUserId());
        uxcamEvent(user);
        MyApplication.getInstance().signInUser(user);
        UnreadableDataHandler.setInitialBadges();
        Intent intent = new Intent(getLastActivity(), ProfileActivity.class);
        intent.putExtra("KEY_NEED_TO_REFRESH_SESSION", false);
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back from the profile never
        // returns to the login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The transition override has to come right after startActivity to apply a fade; finish
        // then removes the auth activity.
        getLastActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getLastActivity().finish();
    }

    private void uxcamEvent(User user) {
        // Uses the same appsee_feature gate and exception swallowing as logFailedEvent; it sets
        // user properties, then logs a "loggedIn" event with the user id.
        if (getResources().getBoolean(R.bool.appsee_feature)) {
            try {
                UXCam.setUserProperty("userId", user.getUserId());
                UXCam.setUserProperty("username", user.getUsername());
                Map eventParams = new HashMap();
                eventParams.put("userId", user.getUserId());
                UXCam.logEvent("loggedIn", eventParams);
            } catch (Exception e) {
            }
        }
    }

    private void showAlert(String alertString, EditText focusedEditText) {
        int color = ContextCompat.getColor(getLastContext(), R.color.alertMessageColor);
        // SRC_IN replaces the background drawable's color with the alert color, so the field is
        // tinted while its shape stays; clearAlert removes the filter.
        focusedEditText.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        alertView.showAlert(alertString);
    }

    private void clearAllAlerts() {
        clearAlert(etEmail);
        clearAlert(etPassword);
        // restore is called on the shared alert view after both fields are cleared, so clearing
        // covers the fields and the message together.
        alertView.restore();
    }

    private void clearAlert(EditText focusedEditText) {
        focusedEditText.getBackground().clearColorFilter();
    }

    private DynamicFragmentActivity getDynamicFragmentActivity() {
        // Assumes the host activity is a DynamicFragmentActivity; forgetPassword and register both
        // depend on this cast.
        return (DynamicFragmentActivity) getLastActivity();
    }

    protected void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
    }

    protected void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
        super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
        // Only logs when the shared-element transition starts; the rest of the handling is left to
        // the base class.
        Log.d(TAG, "onSharedElementStart");
    }
}
