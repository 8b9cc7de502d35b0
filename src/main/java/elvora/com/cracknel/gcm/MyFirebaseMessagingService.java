/*
 * Receives Firebase data pushes and hands them to the app through LocalBroadcastManager, so only
 * receivers in this process hear them. Message and feed pushes first raise the matching count in
 * UnreadableDataHandler and broadcast a count-changed action. After that, every push of any type
 * is broadcast under the AbstractActivity class name, with the PushMessage as an extra.
 */
package elvora.com.cracknel.gcm;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import elvora.com.cracknel.activities.AbstractActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.helpers.UnreadableDataHandler;
import elvora.com.cracknel.models.pushs.PushMessage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Turns a push data message (keys "type", "title", "message", "userId") into a PushMessage for the
 * foreground activity; message and feed pushes also raise their badge by one.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "onMessageReceived: " + data);
        // A missing key gives null here; the message is still built and broadcast.
        PushMessage message = new PushMessage(data.get("type"), data.get("title"), data.get("message"));

        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // The constant is the receiver, so a null type matches neither branch instead of throwing.
        if (PushMessage.TYPE_MESSAGE.equals(message.getType())) {
            UnreadableDataHandler.setMessageBadgeCount(UnreadableDataHandler.getMessageBadgeCount() + 1);
            broadcastManager.sendBroadcast(new Intent(ProfileActivity.ACTION_MESSAGE_COUNT_CHANGED));
        } else if (PushMessage.TYPE_FEED.equals(message.getType())) {
            UnreadableDataHandler.setFeedsBadgeCount(UnreadableDataHandler.getFeedsBadgeCount() + 1);
            broadcastManager.sendBroadcast(new Intent(ProfileActivity.ACTION_FEED_BADGE_COUNT_CHANGED));
        }
        // The action is the exact canonical class name, so a receiver must filter on that string
        // and read the KEY_PUSH_MESSAGE extra.
        Intent intent = new Intent(AbstractActivity.class.getCanonicalName());
        intent.putExtra("KEY_PUSH_MESSAGE", message);
        broadcastManager.sendBroadcast(intent);
    }
}
