package elvora.com.cracknel.models.containers;

import elvora.com.cracknel.models.Interest;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Container class that holds all interests of a user
 *
 * It provides a public static method called getInstance() that lazy loads
 * a shared container, and newInstance() that replaces it with a fresh one.
 */

public class InterestsContainer extends ArrayList<Interest> {
    private static final String TAG = InterestsContainer.class.getSimpleName();

    // Singleton implementation
    private static InterestsContainer instance;

    /**
     * Returns the shared container, creating an empty one on the first call; later calls return
     * that same object until newInstance() replaces it.
     */
    public static InterestsContainer getInstance() {
        if(instance == null) {
            instance = new InterestsContainer();
        }
        return instance;
    }
    /**
     * Replaces the shared container; lists obtained earlier keep pointing at the old object and no
     * longer see later changes.
     */
    public static InterestsContainer newInstance() {
        instance = new InterestsContainer();
        return instance;
    }

    /**
     * Joins the ids with commas and no spaces, so ids 3, 7 and 12 give "3,7,12"; an empty
     * container gives "".
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        if(size()!=0) {
            builder.append(this.get(0).getId());
            for (int i=1; i<size();i++) {
                builder.append(",");
                builder.append(this.get(i).getId());
            }
            return builder.toString();
        } else
            return "";
    }

    /**
     * A null array is ignored.
     */
    public void addAll(Interest[] interests) {
        if(interests != null) {
            addAll(Arrays.asList(interests));
        }
    }

    /**
     * Only the first interest with this id is removed; an unknown id changes nothing.
     */
    public void removeById(int id) {
        final Interest interest = findById(id);
        if(interest != null) {
            remove(interest);
        }
    }

    public boolean containsId(int id) {
        return findById(id) != null;
    }

    /**
     * Linear scan that returns the first match, or null if no interest has this id.
     */
    public Interest findById(int id) {
        for (Interest interest: this) {
            if(interest.getId() == id) {
                return interest;
            }
        }
        return null;
    }
}
