/*
 * Sign-up screen with an email form, a Facebook button and a language picker. Continue validates
 * username, email and password, adds an attribution click id, a campaign and the device id, and
 * sends registerNew. Facebook sign-up first gets a token through FacebookAuthManager and then
 * sends socialLogin. Both paths end in afterSuccessfulLogin, which signs the user in and replaces
 * the task with ProfileActivity, and server errors are shown on the email field. The shared
 * RegistrationBuilder prefills email and password and is reset on detach and on a Facebook
 * registration result, and UXCam calls run only when the appsee_feature flag is on.
 */
package elvora.com.cracknel.fragments.registration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.emoji.text.EmojiCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.LanguageSelectionActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.views.AlertView;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.login.LoginFragment;
import elvora.com.cracknel.fragments.main.TermsOfUseFragment;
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
import elvora.com.cracknel.models.RegistrationBuilder;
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
import java.util.Map;

public class RegistrationMainFragment extends RegistrationParentFragment {
    public final static String TAG = "RegistrationMain";
    /**
     * A result arriving with this code resets the shared RegistrationBuilder in onActivityResult.
     */
    public static final int FACEBOOK_REGISTRATION_REQUEST_CODE = 8;
    private View cvContinue = null;
    private EditText etUsername = null, etEmail = null, etPassword = null;
    private AlertView alertView = null;
    private View facebookButton = null, tvTermsOfUse = null;
    private Validator validator = null;
    private View btnChangeLanguage;
    private TextView tvLanguageName;

    public static RegistrationMainFragment newInstance() {
        return new RegistrationMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before the views exist, and used later by the Continue click to check
        // the username and email fields.
        validator = Validator.newInstance(getLastContext());

        initUXCam();
    }

    private void initUXCam() {
        // Recording starts only when the appsee_feature resource is true. Any exception is
        // ignored, so a failure here never stops the screen from being created.
        if (getResources().getBoolean(R.bool.appsee_feature)) {
            try {
                UXCam.startWithKey(getString(R.string.appsee_token));
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        setupViews();
    }

    @Override
    protected void writeInitialValues() {
        // Only email and password are restored from the builder; the username field starts empty.
        etEmail.setText(RegistrationBuilder.getInstance().getEmail());
        etPassword.setText(RegistrationBuilder.getInstance().getPassword());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_registration;
    }

    @Override
    public void onResume() {
        // After the parent's onResume, the host is cast to AuthorizeActivity, so this screen must
        // live in one or a ClassCastException follows.
        super.onResume();
        ((AuthorizeActivity) getLastActivity()).changeBackgroundIfNeed(AuthorizeActivity.Page.registration);
    }

    private void setupViews() {
        cvContinue = findViewById(R.id.cvContinue);
        etUsername = findViewById(R.id.etUsername);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        alertView = findViewById(R.id.alertView);
        facebookButton = findViewById(R.id.facebookButton);
        tvTermsOfUse = findViewById(R.id.tvTermsOfUse);
        registerLastField(etPassword);
        // With Facebook disabled, the button and its placeholder are hidden.
        if (getResources().getBoolean(R.bool.disabled_facebook)) {
            facebookButton.setVisibility(View.GONE);
            TextView tvPlaceholder = findViewById(R.id.tvPlaceholder);
            tvPlaceholder.setVisibility(View.INVISIBLE);
        }
        registerClickableViews(cvContinue, facebookButton, tvTermsOfUse);
        if (getResources().getBoolean(R.bool.disabled_facebook)) {
            TextView tvPlaceholder = findViewById(R.id.tvPlaceholder);
            tvPlaceholder.setVisibility(View.INVISIBLE);
            facebookButton.setVisibility(View.INVISIBLE);
        }
        btnChangeLanguage = findViewById(R.id.btnChangeLanguage);
        // Uses INVISIBLE rather than GONE, so the hidden language button still takes up its layout
        // space.
        if (getResources().getBoolean(R.bool.hide_country_selection)) {
            btnChangeLanguage.setVisibility(View.INVISIBLE);
        }
        tvLanguageName = findViewById(R.id.tvLanguageName);
        LanguageModel model = LanguagesHelper.getSelectedLanguage(getLastContext(), false);
        // Shows the selected language's flag through EmojiCompat, which must already be
        // initialized or get() throws IllegalStateException.
        tvLanguageName.setText(EmojiCompat.get().process(model.getFlagUnicode()));
        btnChangeLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the fragment, so the result returns to this fragment's
                // onActivityResult, which recreates the activity on RESULT_OK.
                startActivityForResult(new Intent(getLastContext(), LanguageSelectionActivity.class), LoginFragment.LANGUAGE_SELECTION_REQUEST_CODE);
            }
        });
    }

    /**
     * Only email and password are reset because showAlert is only ever called on those two fields.
     */
    private void clearAlert() {
        alertView.restore();
        restoreAlertedEditText(etEmail);
        restoreAlertedEditText(etPassword);
    }

    private void restoreAlertedEditText(EditText editText) {
        Drawable background = editText.getBackground();
        background.clearColorFilter();
    }

    private void showAlert(EditText editText, final String message) {
        alertView.showAlert(message);
        Drawable background = editText.getBackground();
        // SRC_IN paints the alert color over the field background while keeping its shape, until
        // clearColorFilter removes it.
        background.setColorFilter(ContextCompat.getColor(getLastContext(), R.color.alertMessageColor), PorterDuff.Mode.SRC_IN);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected void onViewClicked(View v) {
        // The parent's click handling runs first, for every clicked view.
        super.onViewClicked(v);
        switch (v.getId()) {
            case R.id.facebookButton:
                loginWithFacebook();
                break;
            case R.id.tvTermsOfUse:
                // Opens the terms of use in its own screen, titled with the terms string.
                DynamicInitialFragmentActivity.startMe(
                        getLastActivity(),
                        TermsOfUseFragment.class,
                        AbstractFragment.class.getSimpleName(),
                        getString(R.string.terms_of_user_settings));
                break;
            case R.id.cvContinue:
                // The && chain stops at the first failure: username first, then email, then the
                // password check, which shows its own alert for empty input.
                if (validator.notEmptyValidation(etUsername)
                        && validator.notEmptyValidation(etEmail)
                        && validator.validation(new Validator.ExtraValidator(etPassword) {
                    @Override
                    public boolean isValid(String value) {
                        if (value.length() == 0) {
                            showAlert(etPassword, getString(R.string.password_field_is_empty));
                            return false;
                        }
                        return true;
                    }
                })) {
                    // Old highlights are removed before the request, so only a fresh error shows
                    // afterwards.
                    clearAlert();
                    final String email = etEmail.getText().toString();
                    final String username = etUsername.getText().toString();
                    final String password = etPassword.getText().toString();

                    // If there is no application instance, the click id and campaign fall back to "".
                    // The campaign gets an "android" prefix: a saved "summer" becomes
                    // "android:summer", and none becomes "android".
                    MyApplication application = MyApplication.getInstance();
                    String c4fClickId = application!=null ? application.getSavedString(AdjustEventManager.KEY_C4F_ID, "") : "";
                    String campaign = application!=null ? application.getSavedString(AdjustEventManager.KEY_AD_CAMPAIGN, "") : "";
                    campaign = campaign.isEmpty() ? "android" : String.format("%s:%s", "android", campaign);

                    // Email, username and password are sent as typed, along with the click id, the
                    // campaign and the device id.
                    final RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).registerNew(email, username, password,c4fClickId,campaign,RequestParamsHelper.DEVICE_ID, true);
                    Type type = new TypeToken<GenericResponse<User>>() {
                    }.getType();
                    // The plain queue is used here, not the session-checking variant that
                    // RedeemFragment calls.
                    VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastContext(),
                            type,
                            requestBuilder,
                            new Response.Listener<GenericResponse<User>>() {
                                @Override
                                public void onResponse(GenericResponse<User> response) {
                                    if (response.isSuccess()) {
                                        User user = response.getData();
                                        // A success with no user data still counts as registered:
                                        // the event is logged with user id -1 and a completion
                                        // message is shown instead of signing in.
                                        if (user != null) {
                                            // The hash of the typed password is put on the
                                            // user before sign-in, as the login screen does.
                                            user.setPassword(HashTools.md5(password));
                                            EventManager.getInstance(getContext()).completedRegistrationEvent("E-Mail",user.getUserId());
                                            afterSuccessfulLogin(user);
                                        } else {
                                            EventManager.getInstance(getContext()).completedRegistrationEvent("E-Mail",-1);
                                            SuccessTextFragment.draw(((AuthorizeActivity) getLastActivity()), R.string.registration_complete_message);
                                        }
                                    } else {
                                        // Every server error is shown on the email field,
                                        // whichever field it concerns, and is logged to UXCam with
                                        // its id.
                                        showAlert(etEmail, ErrorsFactory.getMessageByCode(getLastContext(), response.getId()));
                                        logFailedEvent("ErrorId: " + response.getId());
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A network error is only logged; the form keeps its values
                                    // and no message is shown.
                                    logFailedEvent("Network Error: " + error.getMessage());

                                }
                            }
                    );
                }
                break;
        }
    }

    /**
     * Analytics events come first, then sign-in and badge setup, so the user is already stored
     * when ProfileActivity starts.
     */
    private void afterSuccessfulLogin(User user) {
        EventManager.getInstance(getContext()).loginEvent(user.getUserId());
        logEvent(user);
        MyApplication.getInstance().signInUser(user);
        UnreadableDataHandler.setInitialBadges();
        Intent profileIntent = new Intent(getLastActivity(), ProfileActivity.class);
        profileIntent.putExtra("KEY_NEED_TO_REFRESH_SESSION", false);
        // NEW_TASK together with CLEAR_TASK makes ProfileActivity the only activity in a fresh
        // task, so Back cannot return to registration.
        profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(profileIntent);
        // The fade transition is set right after startActivity, where overridePendingTransition
        // takes effect, and then the host activity is finished.
        getLastActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        getLastActivity().finish();
    }

    /**
     * Tags the UXCam session with the user's id and name and logs a "registered" event that
     * carries the id.
     */
    private void logEvent(User user) {
        if (getResources().getBoolean(R.bool.appsee_feature)) {
            try {
                UXCam.setUserProperty("userId", user.getUserId());
                UXCam.setUserProperty("username", user.getUsername());

                Map map = new HashMap<>();
                map.put("userId", user.getUserId());
                UXCam.logEvent("registered", map);
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    /**
     * Logs a "register-failed" event whose text names the source, for example "ErrorId: 12" for a
     * server reply or "Network Error: " followed by the Volley message.
     */
    private void logFailedEvent(String error) {
        if (getResources().getBoolean(R.bool.appsee_feature)) {
            try {
                Map map = new HashMap<>();
                map.put("error", error);
                UXCam.logEvent("register-failed", map);
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    private void loginWithFacebook() {
        // Asks for public_profile and email. The callback fires only after onActivityResult has
        // passed the result on to handleActivityResult.
        FacebookAuthManager.getInstance().logInWithReadPermissions(this, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The callback can arrive while the screen is closing, so sign-in is skipped when
                // the activity is gone or finishing.
                if (getLastActivity() != null && !getLastActivity().isFinishing()) {
                    String fbToken = loginResult.getAccessToken().getToken();
                    signInWithFacebook(fbToken);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                logFailedEvent("Facebook Error: " + error.getMessage());
            }
        }, "public_profile","email");
    }

    /**
     * The click id and campaign are derived the same way as for email registration; keep the two in
     * step.
     */
    private void signInWithFacebook(String fbToken) {
        MyApplication application = MyApplication.getInstance();
        String c4fClickId = application!=null ? application.getSavedString(AdjustEventManager.KEY_C4F_ID, "") : "";
        String campaign = application!=null ? application.getSavedString(AdjustEventManager.KEY_AD_CAMPAIGN, "") : "";
        campaign = campaign.isEmpty() ? "android" : String.format("%s:%s", "android", campaign);

        // The token is sent with the provider name "facebook", along with the same attribution
        // values and device id as email sign-up.
        RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).socialLogin(fbToken, "facebook", c4fClickId,campaign, RequestParamsHelper.DEVICE_ID, true);
        Type type = new TypeToken<GenericResponse<User>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().buildRequestAndAddToQueue(getLastContext(), type, requestBuilder,
                new Response.Listener<GenericResponse<User>>() {
                    @Override
                    public void onResponse(GenericResponse<User> response) {
                        if (response.isSuccess()) {
                            User user = response.getData();
                            // The user is marked as a Facebook user, and the server hash is stored
                            // as the password, before the shared sign-in path.
                            user.setUserType(User.USER_TYPE_FB);
                            user.setPassword(user.getHash());
                            EventManager.getInstance(getContext()).completedRegistrationEvent("Facebook", user.getUserId());
                            afterSuccessfulLogin(user);
                        } else {
                            showAlert(etEmail, ErrorsFactory.getMessageByCode(getLastContext(), response.getId()));
                            logFailedEvent("ErrorId: " + response.getId());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logFailedEvent("Network Error: " + error.getMessage());
                    }
                });
    }

    private DynamicFragmentActivity getDynamicFragmentActivity() {
        return (DynamicFragmentActivity) getLastActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to FacebookAuthManager, whatever its request code, because the
        // Facebook login reply arrives here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FACEBOOK_REGISTRATION_REQUEST_CODE) {
            RegistrationBuilder.newInstance();
        }
        FacebookAuthManager.getInstance().handleActivityResult(requestCode, resultCode, data);
        // Language picker returned a new selection: rebuild the activity in the new locale
        if (requestCode == LoginFragment.LANGUAGE_SELECTION_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                getLastActivity().recreate();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The shared builder is reset when the fragment leaves its activity, the same call that is
        // made for a Facebook registration result.
        RegistrationBuilder.newInstance();
    }

}
