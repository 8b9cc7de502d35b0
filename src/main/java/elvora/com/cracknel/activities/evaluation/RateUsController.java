package elvora.com.cracknel.activities.evaluation;

/**
 * Steps the rating screen can go to.
 */
public interface RateUsController {

    void goToFeedbackAlertFragment(float rating);

    void close();
}
