/*
 * Lets the signed-in user change the password from a form with the old and new password. A click
 * on the button first checks that neither field is empty, then hashes both values and sends them
 * in a session-checked request. On success the signed-in user is stored again with the new hash, a
 * short toast confirms, and the screen closes. An id of -36 marks the old password field; any
 * other refusal opens a dialog with the mapped error text.
 */
package elvora.com.cracknel.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Changes the password. Both passwords are sent as md5 hashes, as the login sends them; on
 * success the stored user keeps the new hash for later logins.
 */
public class ChangePasswordFragment extends AbstractFragment {

    private EditText etOldPassword;
    private EditText etNewPassword;

    public static ChangePasswordFragment newInstance(String title) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_fragment_change_password;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // The fields must be looked up here, after the root view exists; they are read again on
        // every click.
        etOldPassword = findViewById(R.id.etOldPassword);
        etNewPassword = findViewById(R.id.etNewPassword);
        // Done on the new-password field hides the keyboard but does not submit the form.
        registerLastField(etNewPassword);
        registerClickableViews(findViewById(R.id.btnChangePassword));
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);
        if (view.getId() == R.id.btnChangePassword
                && Validator.newInstance(getLastContext()).notEmptyValidation(etOldPassword, etNewPassword)) {
            changePassword(HashTools.md5(etOldPassword.getText().toString()), HashTools.md5(etNewPassword.getText().toString()));
        }
    }

    /**
     * newPassword is final because the response listener reads it later to update the stored user.
     */
    private void changePassword(String oldPassword, final String newPassword) {
        // The API object is cast to EndpointAPI to reach changePassword.
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).changePassword(oldPassword, newPassword);
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class, request,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        if (response.isSuccess()) {
                            User user = MyApplication.getInstance().getSignedInUser();
                            // Both the password and the hash take the hashed new value, so later
                            // logins use it.
                            user.setPassword(newPassword);
                            user.setHash(newPassword);
                            // signInUser stores the updated user as the signed-in one.
                            MyApplication.getInstance().signInUser(user);
                            Toast.makeText(getLastContext(), R.string.settings_password_changed, Toast.LENGTH_SHORT).show();
                            // Closes the screen by going back once the change is confirmed.
                            getLastActivity().onBackPressed();
                        } else if (response.getId() == -36) {
                            etOldPassword.setError(getString(R.string.invalid_password));
                            etOldPassword.requestFocus();
                        } else {
                            // Every other refusal, including ids that are not mapped, becomes a
                            // dialog with the text from ErrorsFactory.
                            DialogsPack.getSimpleDialog(getLastActivity(), ErrorsFactory.getMessageByCode(getLastContext(), response.getId())).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }
}
