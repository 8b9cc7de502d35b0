package elvora.com.cracknel.activities.evaluation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.models.GenericResponse;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Feedback text for a low rating. Sending it with the rating marks the app evaluated and closes
 * the evaluation.
 */
public class FeedbackInputFragment extends AbstractFragment {

    private ContainerWithTitle mContainerWithTitle;
    private FeedbackInputController mController;
    private EditText etFeedback;

    public static FeedbackInputFragment newInstance(float rating) {
        Bundle args = new Bundle();
        args.putFloat(FeedbackAlertFragment.KEY_RATING, rating);
        FeedbackInputFragment fragment = new FeedbackInputFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContainerWithTitle = (ContainerWithTitle) context;
        mController = (FeedbackInputController) context;
    }

    @Override
    public void onResume() {
        mContainerWithTitle.changeTitle(getString(R.string.settings_feedback_input_title));
        super.onResume();
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        etFeedback = findViewById(R.id.etFeedback);
        registerClickableViews(findViewById(R.id.btnSendFeedback));
    }

    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);
        if (view.getId() == R.id.btnSendFeedback) {
            sendFeedback(etFeedback.getText().toString(), (int) getArguments().getFloat(FeedbackAlertFragment.KEY_RATING));
        }
    }

    private void sendFeedback(String message, int rating) {
        RpcRequestBuilder request = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).sendFeedback(message, rating);
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), GenericResponse.class, request,
                new Response.Listener<GenericResponse>() {
                    @Override
                    public void onResponse(GenericResponse response) {
                        if (response.isSuccess()) {
                            MyApplication.getInstance().saveBoolean(MyApplication.KEY_IS_APP_EVALUATED, true);
                            Toast.makeText(getLastContext(), R.string.settings_feedback_sent, Toast.LENGTH_SHORT).show();
                            mController.close();
                        } else {
                            Toast.makeText(getLastContext(), ErrorsFactory.getMessageByCode(getLastContext(), response.getId()), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_fragment_feedback_input;
    }
}
