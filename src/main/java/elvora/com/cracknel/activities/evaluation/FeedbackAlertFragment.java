package elvora.com.cracknel.activities.evaluation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;

/**
 * Shown after a low rating: asks for written feedback, or lets the user rate again.
 */
public class FeedbackAlertFragment extends AbstractFragment {

    static final String KEY_RATING = "KEY_RATING";

    private ContainerWithTitle mContainerWithTitle;
    private FeedbackAlertController mController;

    public static FeedbackAlertFragment newInstance(float rating) {
        Bundle args = new Bundle();
        args.putFloat(KEY_RATING, rating);
        FeedbackAlertFragment fragment = new FeedbackAlertFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContainerWithTitle = (ContainerWithTitle) context;
        mController = (FeedbackAlertController) context;
    }

    @Override
    public void onResume() {
        mContainerWithTitle.changeTitle(getString(R.string.settings_feedback_alert_title));
        super.onResume();
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        registerClickableViews(findViewById(R.id.btnWriteFeedback), findViewById(R.id.btnRateAgain));
    }

    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);
        if (view.getId() == R.id.btnWriteFeedback) {
            mController.goToFeedbackInputFragment(getArguments().getFloat(KEY_RATING));
        } else if (view.getId() == R.id.btnRateAgain) {
            mController.goToRateUsFragment();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_fragment_feedback_alert;
    }
}
