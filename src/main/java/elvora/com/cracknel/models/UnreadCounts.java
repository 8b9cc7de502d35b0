/*
 * Holds the two start counters for the unread badges; messages is a long while feeds is an int, so
 * read them with matching types.
 */
package elvora.com.cracknel.models;

import java.io.Serializable;

/**
 * Unread messages and feeds of the signed-in user, the start values of the badges.
 */
public class UnreadCounts implements Serializable {

    private static final long serialVersionUID = 1L;

    private long messages;
    private int feeds;

    public long getMessages() {
        return messages;
    }

    public int getFeeds() {
        return feeds;
    }
}
