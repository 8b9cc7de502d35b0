/*
 * Holds one feed entry as plain read-only fields: who it concerns, their image path, the text and
 * the timestamp text.
 */
package elvora.com.cracknel.models;

/**
 * One feed entry about another user; date is "yyyy-MM-dd HH:mm:ss".
 */
public class Feed {

    private int id;
    private int userId;
    private String username;
    private String image;
    private String text;
    /**
     * Kept as text in the form given above, not parsed; FeedViewModel shows it unchanged.
     */
    private String date;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }
}
