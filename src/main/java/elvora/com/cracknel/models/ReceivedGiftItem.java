/*
 * Describes one gift exchange with the other user's identity, the gift's name and image, an
 * optional message and the date, all read-only.
 */
package elvora.com.cracknel.models;

/**
 * A sent or received gift. userId, username and image are those of the other user.
 */
public class ReceivedGiftItem {

    private int id;
    private int userId;
    private String username;
    private String image;
    private String giftName;
    private String giftImage;
    /**
     * Null or empty when no message was written; ReceivedGiftViewModel then shows only the gift
     * name.
     */
    private String message;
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

    public String getGiftName() {
        return giftName;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
