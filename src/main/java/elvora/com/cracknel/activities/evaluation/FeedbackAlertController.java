package elvora.com.cracknel.activities.evaluation;

/**
 * Steps the feedback alert can go to: on to the feedback input, or back to the rating.
 */
public interface FeedbackAlertController {

    void goToFeedbackInputFragment(float rating);

    void goToRateUsFragment();
}
