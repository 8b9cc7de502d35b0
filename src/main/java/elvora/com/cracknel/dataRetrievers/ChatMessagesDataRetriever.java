/*
 * Reads and writes one chat's messages. History pages come from Realm, filtered by this chat's id,
 * and fall back to the server when Realm holds too few. New messages come from the server when
 * asked to use it. Every server result is converted with the opponent's image and username, stored
 * in Realm under chatId, and then passed to the Listener, so later database reads see it.
 * firstMessageId is the shared cursor for new messages: loadNewMessages and registerNewMessage
 * both update it, and each new-message request sends it. Results arrive through Listener
 * callbacks, asynchronously for server requests and synchronously, within the call, for database
 * reads.
 */
package elvora.com.cracknel.dataRetrievers;

import android.content.Context;

import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.models.OldMessage;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.chat.ChatMessageFactory;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Arrays;

/**
 * Loads chat messages from the local database and the server and stores received messages in the database.
 */
public class ChatMessagesDataRetriever {


    /**
     * Receives all results; the old-message callbacks serve both history loads and offline loads
     * of new messages made through loadNewMessages.
     */
    public interface Listener {

        void onNewMessagesRetrieved(int count, ChatMessage[] messages);

        void onNewMessagesError(VolleyError error);

        void onOldMessagesRetrieved(ChatMessage[] messages);

        void onOldMessagesError(VolleyError error);

        void messagesWasSaved(int messagesCount);
    }

    private VolleyRpcSingleton volleyRpcSingleton = null;
    private EndpointAPI endpointAPI = null;
    private Listener listener;
    private Context context;
    private SmallProfile opponent;
    private final long chatId;
    /**
     * Cursor sent to the server by loadNewMessages; it stays -1 until a non-empty server reply or
     * registerNewMessage sets it to a message id.
     */
    private int firstMessageId = -1;

    public ChatMessagesDataRetriever(Context context, long chatId, SmallProfile opponent, Listener listener) {
        this.context = context;
        this.chatId = chatId;
        this.opponent = opponent;
        this.listener = listener;

        volleyRpcSingleton = VolleyRpcSingleton.getInstance();
        endpointAPI = volleyRpcSingleton.getAPI();
    }

    /**
     * Stamps each message with this chat's id before storing, because getArrayFromDb filters on
     * chatId. copyToRealmOrUpdate updates stored rows that share a primary key instead of adding
     * duplicates, and the whole batch goes in one transaction on the shared Realm instance.
     */
    private void saveDataToRealm(ChatMessage... messages){
        Realm realm = RealmSingleton.getInstance();
        for(ChatMessage message : messages){
            message.setChatId(chatId);
        }
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(Arrays.asList(messages));
        realm.commitTransaction();
    }

    /**
     * Loads up to count messages with an id below startedFromMessage.
     * @param shouldLoadFromInternet if false only the database is used; otherwise the server is asked
     *                               when the database holds fewer than count messages
     * @param startedFromMessage only messages with a smaller id are loaded
     * @param count maximum number of messages
     */
    public void loadOldMessages(boolean shouldLoadFromInternet, int startedFromMessage, int count) {
        if (!shouldLoadFromInternet) {
            loadDataFromDatabase(startedFromMessage, count);

        } else {
            // Local rows are read first only to decide whether the server is needed; for example,
            // count 20 with 12 local rows triggers a request.
            ChatMessage[] messages = getArrayFromDb(startedFromMessage, count);

            if (messages.length < count){
                // The request asks for the full count below startedFromMessage, and only its reply
                // is reported; the partial local array is not merged in.
                RpcRequestBuilder requestBuilder = endpointAPI.getOldMessages(opponent.getUserId(), startedFromMessage, -1, count);
                volleyRpcSingleton.checkSessionBuildRequestAndAddToQueue(OldMessage[].class, requestBuilder, new Response.Listener<OldMessage[]>() {
                    @Override
                    public void onResponse(OldMessage[] oldMessages) {
                        ChatMessage[] messageList = convertOldMessagesToChatMessages(oldMessages);
                        // Saved before notifying, so database reads the listener makes afterwards
                        // include these messages.
                        saveDataToRealm(messageList);

                        listener.onOldMessagesRetrieved(messageList);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onOldMessagesError(error);
                    }
                });
            } else {
                // Enough local messages, so no request is made and the callback runs
                // synchronously.
                listener.onOldMessagesRetrieved(messages);
            }

        }
    }

    private void loadDataFromDatabase(int startedFromMessage, int count) {
        listener.onOldMessagesRetrieved(getArrayFromDb(startedFromMessage, count));
    }

    /**
     * Returns up to count messages of this chat with an id below startedFromMessage, newest first.
     * count is clamped to the number of matches, so 5 matches with count 20 give 5 messages, and
     * no matches give an empty array.
     */
    private ChatMessage[] getArrayFromDb(int startedFromMessage, int count) {
        Realm realm = RealmSingleton.getInstance();
        RealmResults<ChatMessage> results = realm.where(ChatMessage.class)
                .equalTo("chatId", chatId)
                .lessThan("id", startedFromMessage)
                .findAllSorted("id", Sort.DESCENDING);
        int messagesCount = results.size();
        if (messagesCount < count){
            count = messagesCount;
        }
        return results.subList(0, count).toArray(new ChatMessage[count]);
    }

    private ChatMessage[] convertOldMessagesToChatMessages(OldMessage... messages) {
        return ChatMessageFactory.convertOldMessagesToChatMessages(opponent.getImage(), opponent.getUsername(), messages);
    }

    public void loadNewMessages(boolean shouldLoadFromInternet, final int count) {
        if (shouldLoadFromInternet) {
            // Asks for up to count messages relative to firstMessageId, which is still -1 before
            // any message is known.
            RpcRequestBuilder requestBuilder = endpointAPI.getNewMessages(opponent.getUserId(), firstMessageId, count);
            VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(OldMessage[].class, requestBuilder, new Response.Listener<OldMessage[]>() {
                @Override
                public void onResponse(OldMessage[] response) {

                    // An empty reply leaves the cursor unchanged; otherwise the first element's id
                    // becomes the next request's cursor.
                    if (response.length != 0){
                        firstMessageId = response[0].getId();
                    }

                    ChatMessage[] messages = convertOldMessagesToChatMessages(response);
                    saveDataToRealm(messages);

                    listener.onNewMessagesRetrieved(count, messages);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onNewMessagesError(error);
                }
            });
        } else {
            // Offline, Integer.MAX_VALUE as the bound yields the newest count stored messages,
            // reported through onOldMessagesRetrieved rather than onNewMessagesRetrieved.
            loadOldMessages(false, Integer.MAX_VALUE, count);
        }
    }

    /**
     * Stores a message obtained elsewhere and moves the cursor to it, so the next server request
     * starts from this id.
     */
    public void registerNewMessage(ChatMessage message) {
        saveDataToRealm(message);
        firstMessageId = message.getId();
    }
}
