/*
 * Shows a star rating bar and routes each rating change: four stars or more opens the app's store
 * listing, and anything lower is passed to the host to show the feedback alert. The host activity
 * supplies both the title container and the navigation controller, cast in onAttach. Opening the
 * store also saves the app as evaluated and closes the host.
 */
package elvora.com.cracknel.activities.evaluation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RatingBar;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;

public class RateUsFragment extends AbstractFragment {

    //between 4 and 5
    public static final int PLAY_STORE_MIN_STAR_COUNT = 4;

    private ContainerWithTitle mContainerWithTitle;
    private RateUsController mRateUsController;
    private RatingBar mRbRating;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException unless the host activity implements
        // ContainerWithTitle and RateUsController.
        mContainerWithTitle = (ContainerWithTitle) context;
        mRateUsController = (RateUsController) context;
    }

    @Override
    public void onResume() {
        // The title is set on every resume, so the header reads correctly each time this step
        // becomes visible again.
        mContainerWithTitle.changeTitle(getString(R.string.rate_us));
        super.onResume();
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);

        mRbRating = findViewById(R.id.rbRating);

        mRbRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // For example, 3.5 stars goes to feedback and 4.0 goes to the store; fromUser is
                // not checked, so a rating set in code routes the same way.
                if (rating >= PLAY_STORE_MIN_STAR_COUNT) {
                    goToPlayStore();
                } else {
                    goToFeedback(rating);
                }
            }
        });
    }


    private void goToFeedback(float rating) {
        mRateUsController.goToFeedbackAlertFragment(rating);
    }


    private void goToPlayStore() {
        final String appPackageName = getLastActivity().getPackageName();
        // The market scheme is tried first; when no app handles it, ActivityNotFoundException
        // switches to the web listing for the same package.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        } finally {
            // In finally, so the evaluated flag is saved and the host is closed whichever link
            // opened, and still before any exception from the web fallback propagates.
            MyApplication.getInstance().saveBoolean(MyApplication.KEY_IS_APP_EVALUATED, true);
            mRateUsController.close();
        }
    }


    public static RateUsFragment newInstance() {
        Bundle args = new Bundle();
        RateUsFragment fragment = new RateUsFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rate_us;
    }
}
