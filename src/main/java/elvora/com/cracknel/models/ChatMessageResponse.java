/*
 * Server reply to a sent chat message, carrying the assigned id and date text.
 */
package elvora.com.cracknel.models;

/**
 * Answer to a sent message: the server id and date given to it.
 */
public class ChatMessageResponse {

    private int id;
    private String date;

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }
}
