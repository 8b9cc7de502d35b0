/*
 * Realm-stored chat message with a plain getter and setter for each field.
 */
package elvora.com.cracknel.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A chat message cached in Realm. id is the server message id; chatId the conversation it
 * belongs to; mine marks messages sent by the signed-in user; image and username are those of
 * the other user.
 */
public class ChatMessage extends RealmObject {

    /**
     * Realm allows only one object per id value of this class.
     */
    @PrimaryKey
    private int id;
    private long chatId;
    private int userId;
    private boolean mine;
    private String message;
    /**
     * Kept as the server's date text; nothing here parses it.
     */
    private String date;
    private String image;
    private String username;

    /**
     * Realm needs a public no-argument constructor to create objects.
     */
    public ChatMessage() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
