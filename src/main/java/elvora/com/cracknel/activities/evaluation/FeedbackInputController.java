package elvora.com.cracknel.activities.evaluation;

/**
 * Ends the evaluation once the feedback is sent.
 */
public interface FeedbackInputController {

    void close();
}
