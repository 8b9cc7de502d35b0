/*
 * Carries one push notification's type, title and text as strings set once in the constructor;
 * Serializable so the whole object can be stored or passed on.
 */
package elvora.com.cracknel.models.pushs;

import java.io.Serializable;

/**
 * A push notification: type tells what happened (TYPE_MESSAGE, TYPE_FEED or another event name).
 */
public class PushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Compare type against these constants; any other value names a different event.
     */
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_FEED = "feed";

    /**
     * Not checked against the constants; any string is accepted.
     */
    private String type;
    private String title;
    private String message;

    public PushMessage(String type, String title, String message) {
        this.type = type;
        this.title = title;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
