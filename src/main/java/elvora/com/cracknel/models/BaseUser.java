/*
 * User fields shared by the user models: id, name, age and postcode, read through getters only.
 */
package elvora.com.cracknel.models;

import java.io.Serializable;

/**
 * Fields shared by every user object. Stored with Java serialization through User, so every
 * object-typed field of User must be Serializable too.
 */
public class BaseUser implements Serializable {

    /**
     * A fixed id keeps saved objects readable after changes that serialization treats as
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    private String username;
    private int age;
    private String postcode;

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public int getAge() {
        return age;
    }

    public String getPostcode() {
        return postcode;
    }
}
