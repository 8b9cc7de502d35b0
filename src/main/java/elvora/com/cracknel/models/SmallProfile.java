/*
 * Holds a compact, mutable user entry for lists; every field has a setter, so a row's data, such
 * as the favorite mark, can be changed in place and the row bound again. The fixed
 * serialVersionUID keeps serialized copies readable while the fields stay the same.
 */
package elvora.com.cracknel.models;

import java.io.Serializable;

/**
 * Short user entry of the lists (friends, favorites, search results, pokes, ...).
 */
public class SmallProfile implements Serializable {

    private static final long serialVersionUID = 1L;

    private int userId;
    private String username;
    private int age;
    private String image;
    /**
     * Changed through setFavorite; false until set.
     */
    private boolean favorite;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
