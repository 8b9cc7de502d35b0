/*
 * Runs a short rating flow in a title-less screen whose single frame shows one step at a time:
 * rating, feedback alert or feedback input. The fragments move between steps by calling the
 * controller methods this activity implements. Each swap replaces the fragment in the frame, and
 * the fragments set the shared header through changeTitle. The close icon and the controllers'
 * close both finish the activity.
 */
package elvora.com.cracknel.activities.evaluation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AbstractActivity;

public class EvaluationActivity extends AbstractActivity implements RateUsController, FeedbackAlertController, FeedbackInputController, ContainerWithTitle {

    public static final String RATE_US_FRAGMENT_TAG = "RATE_US_FRAGMENT_TAG";
    public static final String FEEDBACK_ALERT_FRAGMENT_TAG = "FEEDBACK_ALERT_FRAGMENT_TAG";
    public static final String FEEDBACK_INPUT_FRAGMENT_TAG = "FEEDBACK_INPUT_FRAGMENT_TAG";

    private TextView mTvTitle;
    private View mIvClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; Android throws if it is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_evaluation);

        mTvTitle = findViewById(R.id.tvDialogTitle);
        mIvClose = findViewById(R.id.ivClose);

        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The first step is added only when the frame is empty, so after recreation (for example
        // on rotation) the restored fragment is kept and no second rate-us fragment is stacked on
        // it.
        if (getSupportFragmentManager().findFragmentById(R.id.flFrame) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flFrame, RateUsFragment.newInstance(), RATE_US_FRAGMENT_TAG)
                    .commit();
        }
    }

    @Override
    public void goToFeedbackAlertFragment(float rating) {
        // Uses replace with no back stack entry, so Back leaves the activity instead of returning
        // to the rating step; the rating goes to the next screen as its argument.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flFrame, FeedbackAlertFragment.newInstance(rating), FEEDBACK_ALERT_FRAGMENT_TAG)
                .commit();
    }

    @Override
    public void goToFeedbackInputFragment(float rating) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flFrame, FeedbackInputFragment.newInstance(rating), FEEDBACK_INPUT_FRAGMENT_TAG)
                .commit();
    }

    @Override
    public void goToRateUsFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flFrame, RateUsFragment.newInstance(), RATE_US_FRAGMENT_TAG)
                .commit();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void changeTitle(String title) {
        mTvTitle.setText(title);
    }


    public static void start(Context context) {
        // The intent carries no extras, and onCreate finds an empty frame, so the flow always
        // begins at the rate-us step.
        Intent intent = new Intent(context, EvaluationActivity.class);
        context.startActivity(intent);
    }
}
