/*
 * A chat screen for one conversation, backed by a TreeMap of messages keyed by id. Pages from
 * ChatMessagesDataRetriever, messages sent through the RPC endpoint and XMPP messages from the
 * opponent all go through showMessages. That method merges them into the map and rebuilds the
 * adapter from it. XMPP delivery is listened to only between onResume and onPause. Older pages are
 * requested from the smallest id held when the reversed list is scrolled to its end.
 */
package elvora.com.cracknel.fragments.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.dataRetrievers.ChatMessagesDataRetriever;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.helpers.TimeFormatingTools;
import elvora.com.cracknel.listeners.EndlessRecyclerOnScrollListener;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.models.ChatMessageResponse;
import elvora.com.cracknel.models.Conversation;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.chat.ChatMessageViewModel;
import elvora.com.cracknel.viewModels.chat.viewholders.ChatMessageViewHolder;
import elvora.com.cracknel.xmpp.XmppClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * One conversation with another user. Messages come from the local database and the server
 * through ChatMessagesDataRetriever, the newest at the bottom; scrolling up loads older ones.
 * Sent messages and messages arriving over XMPP from this user are stored and shown. Opening it
 * resets the message badge.
 */
public class ConversationFragment extends AbstractFragment implements ChatMessagesDataRetriever.Listener,
        XmppClient.MessageListener, SimpleRVAdapter.Listener<ChatMessageViewModel, ChatMessageViewHolder> {

    /**
     * Bundle keys under which newInstance stores the opponent profile and the chat id, read back
     * in onCreate.
     */
    private static final String KEY_OPPONENT = "KEY_OPPONENT";
    private static final String KEY_CHAT_ID = "KEY_CHAT_ID";
    /**
     * Date format given to locally created XMPP messages, which have no server date.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /**
     * Number of messages asked for in every old or new page request.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Every message shown, by id (oldest first).
     */
    private final TreeMap<Integer, ChatMessage> messages = new TreeMap<>();
    /**
     * Created with the fragment rather than the view. It and the messages map keep their content
     * when the view is rebuilt.
     */
    private final SimpleRVAdapter<ChatMessageViewHolder, ChatMessageViewModel> adapter = new SimpleRVAdapter<>(this);
    private SmallProfile opponent;
    private ChatMessagesDataRetriever dataRetriever;
    private EditText etMessage;

    /**
     * Builds the arguments from the conversation. Only id, name and image of the other user are
     * kept in a SmallProfile, with the chat id and the username as the screen title.
     */
    public static ConversationFragment newInstance(Conversation conversation) {
        SmallProfile opponent = new SmallProfile();
        opponent.setUserId(conversation.getUserId());
        opponent.setUsername(conversation.getUsername());
        opponent.setImage(conversation.getImage());
        Bundle arguments = new Bundle();
        arguments.putSerializable(KEY_OPPONENT, opponent);
        arguments.putLong(KEY_CHAT_ID, conversation.getId());
        arguments.putString(TITLE_KEY, conversation.getUsername());
        ConversationFragment fragment = new ConversationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_fragment_conversation;
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opponent = (SmallProfile) getArguments().getSerializable(KEY_OPPONENT);
        // The retriever is bound to this chat id and opponent, and it answers through the Listener
        // methods below.
        dataRetriever = new ChatMessagesDataRetriever(getLastContext(), getArguments().getLong(KEY_CHAT_ID), opponent, this);
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        RecyclerView rvMessages = findViewById(R.id.rvMessages);
        // Reversed: position 0 (the newest message) is at the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getLastContext(), LinearLayoutManager.VERTICAL, true);
        rvMessages.setLayoutManager(layoutManager);
        rvMessages.setAdapter(adapter);
        rvMessages.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage, int itemsCount) {
                // Asks for the page older than the smallest id currently shown, so pages follow on
                // without overlap.
                dataRetriever.loadOldMessages(isOnline(), messages.firstKey(), PAGE_SIZE);
            }
        });
        etMessage = findViewById(R.id.etMessage);
        registerClickableViews(findViewById(R.id.btnSend));
        // The map survives view recreation, so the first load runs only once per fragment instance
        // and not each time the view is rebuilt.
        if (messages.isEmpty()) {
            boolean online = isOnline();
            // Integer.MAX_VALUE as the upper id bound asks for the newest stored page. Offline,
            // the online flag is passed as false, and only this call is made.
            dataRetriever.loadOldMessages(online, Integer.MAX_VALUE, PAGE_SIZE);
            if (online) {
                // New messages are fetched only with a network connection.
                dataRetriever.loadNewMessages(true, PAGE_SIZE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Incoming XMPP messages reach this screen only while it is in the foreground. onPause
        // clears the listener before the superclass runs.
        XmppClient.setMessageListener(this);
    }

    @Override
    public void onPause() {
        XmppClient.setMessageListener(null);
        super.onPause();
    }

    private boolean isOnline() {
        return MyApplication.getInstance().isConnectedToNetwork();
    }

    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);
        // The trimmed text is kept final so the response callback can add exactly what was sent.
        // Blank input sends nothing.
        final String text = etMessage.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        RpcRequestBuilder<GenericResponse<ChatMessageResponse>> requestBuilder =
                ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).sendMessage(opponent.getUserId(), text);
        Type type = new TypeToken<GenericResponse<ChatMessageResponse>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(type, requestBuilder, new Response.Listener<GenericResponse<ChatMessageResponse>>() {
            @Override
            public void onResponse(GenericResponse<ChatMessageResponse> response) {
                if (response.isSuccess()) {
                    // The input is cleared only after the server accepts the message, so a failed
                    // send leaves the text for another try.
                    etMessage.setText("");
                    int myUserId = MyApplication.getInstance().getSignedInUser().getUserId();
                    // The sent message is stored and shown with the id and date the server
                    // returned, and it is marked as the signed-in user's.
                    addMessage(response.getData().getId(), myUserId, true, text, response.getData().getDate());
                } else {
                    // A rejected send shows the text ErrorsFactory maps from the response id. A
                    // network failure shows the generic connection error instead.
                    Toast.makeText(getLastContext(), ErrorsFactory.getMessageByCode(getLastContext(), response.getId()), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
            }
        });
    }

    /**
     * A message from this user arriving over XMPP. Its stanza id is the server message id when it
     * is a number; otherwise the new messages are loaded from the server.
     */
    @Override
    public void onMessageReceived(String from, String stanzaId, String body) {
        // Messages from other users are ignored. The sender is matched to the opponent's username
        // without regard to case.
        if (!from.equalsIgnoreCase(opponent.getUsername())) {
            return;
        }
        // One to nine digits always fits an int, since 999,999,999 is below Integer.MAX_VALUE, so
        // parseInt below cannot overflow. Any other id makes the screen reload new messages from
        // the server instead.
        if (stanzaId == null || !stanzaId.matches("\\d{1,9}")) {
            dataRetriever.loadNewMessages(true, PAGE_SIZE);
            return;
        }
        // The date is the device's current time, because the XMPP message carries none.
        addMessage(Integer.parseInt(stanzaId), opponent.getUserId(), false, body, TimeFormatingTools.convertToString(System.currentTimeMillis(), DATE_PATTERN));
    }

    private void addMessage(int id, int userId, boolean mine, String text, String date) {
        ChatMessage message = new ChatMessage();
        message.setId(id);
        message.setUserId(userId);
        message.setMine(mine);
        message.setMessage(text);
        message.setDate(date);
        // Every message, including the user's own, gets the opponent's image and username.
        message.setImage(opponent.getImage());
        message.setUsername(opponent.getUsername());
        // The message is first handed to the retriever, then merged into the screen.
        dataRetriever.registerNewMessage(message);
        showMessages(message);
    }

    /**
     * Merges the messages into the shown ones and redraws the list. A message of the other user
     * after one of the signed-in user (or first of all) gets the header with thumbnail and name.
     */
    private void showMessages(ChatMessage... newMessages) {
        for (ChatMessage message : newMessages) {
            // Keyed by id, so a message that arrives both over XMPP and in a server page replaces
            // itself instead of showing twice.
            messages.put(message.getId(), message);
        }
        List<ChatMessageViewModel> viewModels = new ArrayList<>();
        ChatMessage previous = null;
        for (ChatMessage message : messages.values()) {
            // Inserting at index 0 turns the ascending map order into newest-first, which the
            // reversed layout shows at the bottom. For ids 1 (mine), 2 and 3 (both the other
            // user's), only 2 gets the header.
            viewModels.add(0, new ChatMessageViewModel(message, !message.isMine() && (previous == null || previous.isMine())));
            previous = message;
        }
        // The whole list is rebuilt on every change rather than updated in place.
        adapter.clear();
        adapter.addAll(viewModels);
    }

    private void showError() {
        Toast.makeText(getLastContext(), R.string.cant_connect_to_server, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNewMessagesRetrieved(int count, ChatMessage[] messages) {
        showMessages(messages);
    }

    @Override
    public void onNewMessagesError(VolleyError error) {
        showError();
    }

    @Override
    public void onOldMessagesRetrieved(ChatMessage[] messages) {
        // Old and new pages both go through showMessages, so their order on screen comes from the
        // ids and not from which answer arrived first.
        showMessages(messages);
    }

    @Override
    public void onOldMessagesError(VolleyError error) {
        showError();
    }

    @Override
    public void messagesWasSaved(int messagesCount) {
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<ChatMessageViewHolder, ChatMessageViewModel> adapter, ChatMessageViewHolder holder) {
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<ChatMessageViewHolder, ChatMessageViewModel> adapter, ChatMessageViewHolder holder) {
    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<ChatMessageViewHolder, ChatMessageViewModel> adapter, ChatMessageViewHolder holder) {
        return false;
    }
}
