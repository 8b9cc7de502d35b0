/*
 * Holds one server-side chat message; ChatMessageFactory copies each field into a ChatMessage and
 * compares userId with the signed-in user to set mine.
 */
package elvora.com.cracknel.models;

/**
 * A chat message as the server sends it; id is the server message id, userId the sender.
 */
public class OldMessage {

    private int id;
    private int userId;
    private String message;
    private String date;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
