/*
 * Holds the two badge counters in static fields, shared by the whole process and lost with it.
 */
package elvora.com.cracknel.helpers;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.models.UnreadCounts;
import elvora.com.cracknel.models.User;

/**
 * The badge counts of the feed and chat tabs. They start from the signed-in user's UnreadCounts;
 * pushes move them and opening the chat or the feed resets them.
 */
public class UnreadableDataHandler {

    /**
     * Both counters stay at 0 until setInitialBadges or a push changes them.
     */
    private static int feedsBadgeCount = 0;
    private static long messageBadgeCount = 0;

    public static int getFeedsBadgeCount() {
        return feedsBadgeCount;
    }

    public static void setFeedsBadgeCount(int count) {
        feedsBadgeCount = count;
    }

    public static long getMessageBadgeCount() {
        return messageBadgeCount;
    }

    public static void setMessageBadgeCount(long count) {
        messageBadgeCount = count;
    }

    /**
     * Runs right after a user was signed in; a user without counts gives 0 for both.
     */
    public static void setInitialBadges() {
        // Reads the user from MyApplication at call time, so it must run after the user is stored
        // there.
        User user = MyApplication.getInstance().getSignedInUser();
        UnreadCounts counts = user != null ? user.getUnreadCounts() : null;
        // With no signed-in user, or a user without UnreadCounts, both counters are reset to 0
        // rather than kept.
        feedsBadgeCount = counts != null ? counts.getFeeds() : 0;
        messageBadgeCount = counts != null ? counts.getMessages() : 0;
    }
}
