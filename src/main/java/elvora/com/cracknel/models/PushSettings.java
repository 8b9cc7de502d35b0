/*
 * Holds the five push switches as read-only booleans; each is false unless something sets it.
 */
package elvora.com.cracknel.models;

/**
 * Push options of the user. Option numbers of enableOption / disableOption follow the field
 * order: 0 messages, 1 friendRequests, 2 pokes, 3 gifts, 4 feeds.
 */
public class PushSettings {

    /**
     * Option 0 in the numbering above; moving or inserting fields breaks the stated mapping to
     * option numbers.
     */
    private boolean messages;
    private boolean friendRequests;
    private boolean pokes;
    private boolean gifts;
    private boolean feeds;

    public boolean isMessages() {
        return messages;
    }

    public boolean isFriendRequests() {
        return friendRequests;
    }

    public boolean isPokes() {
        return pokes;
    }

    public boolean isGifts() {
        return gifts;
    }

    public boolean isFeeds() {
        return feeds;
    }
}
