/*
 * Read-only conversation summary: its id, the other user's id, name and image, the last message
 * text with its date, and an unread count.
 */
package elvora.com.cracknel.models;

/**
 * A chat thread with the other user; unread counts the messages not yet read.
 */
public class Conversation {

    private int id;
    private int userId;
    private String username;
    private String image;
    private String lastMessage;
    private String date;
    /**
     * 0 means nothing is unread.
     */
    private int unread;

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

    public String getLastMessage() {
        return lastMessage;
    }

    public String getDate() {
        return date;
    }

    public int getUnread() {
        return unread;
    }
}
