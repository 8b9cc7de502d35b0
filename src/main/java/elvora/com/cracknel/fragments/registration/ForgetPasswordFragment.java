/*
 * Password reset screen. A tap on the send button checks that the email field is filled, then
 * sends the address through the shared Volley RPC singleton. A successful answer opens a simple
 * dialog; a failed answer shows the server's error code as a message in the alert view; a
 * transport error is written to the debug log. The validator is created in onCreate and the views
 * in onRootViewCreated, so both exist before the button can be tapped.
 */
package elvora.com.cracknel.fragments.registration;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.views.AlertView;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.helpers.Validator;
import elvora.com.cracknel.models.GenericResponse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Asks the server to mail a new password to the given address.
 */
public class ForgetPasswordFragment extends AbstractFragment {

    private static final String TAG = "ForgetPasswordFragment";
    private EditText etEmail = null;
    private AlertView alertView = null;
    private Validator validator = null;

    public static ForgetPasswordFragment newInstance() {
        return new ForgetPasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs only a context, so it can be built before the view exists.
        validator = Validator.newInstance(getLastContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.signin_fragment_forget_password;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        etEmail = findViewById(R.id.etEmail);
        alertView = findViewById(R.id.alertView);
        View btnSendPassword = findViewById(R.id.btnSendPassword);
        // Clicks on registered views arrive in onViewClicked.
        registerClickableViews(btnSendPassword);
    }

    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);
        if (view.getId() == R.id.btnSendPassword) {
            sendNewPassword();
        }
    }

    private void sendNewPassword() {
        // Hides any alert left from an earlier attempt before the new one starts.
        alertView.restore();
        // The validator marks and focuses an empty field, and no request is sent.
        if (!validator.notEmptyValidation(etEmail)) {
            return;
        }
        RpcRequestBuilder<GenericResponse> request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI())
                .sendNewPassword(etEmail.getText().toString());
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastActivity(), GenericResponse.class, request, new Response.Listener<GenericResponse>() {
            public void onResponse(GenericResponse response) {
                // On success the alert stays hidden and the field keeps its text.
                if (response.isSuccess()) {
                    DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.signin_new_password_sent)).show();
                    return;
                }
                // response.getId() carries the error code that ErrorsFactory turns into text.
                alertView.showAlert(ErrorsFactory.getMessageByCode(getLastContext(), response.getId()));
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "ERROR: " + volleyError.toString());
            }
        });
    }
}
