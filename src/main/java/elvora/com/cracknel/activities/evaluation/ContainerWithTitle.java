package elvora.com.cracknel.activities.evaluation;

/**
 * A host that shows the title of the current step.
 */
public interface ContainerWithTitle {

    void changeTitle(String title);
}
