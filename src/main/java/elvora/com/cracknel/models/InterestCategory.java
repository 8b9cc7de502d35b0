/*
 * A named interest category with a numeric id, exposed only through getters.
 */
package elvora.com.cracknel.models;

public class InterestCategory {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
