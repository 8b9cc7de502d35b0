/*
 * End-to-end tests of the conversations list and a single conversation under Robolectric, run
 * against the RPC backend of RpcServerRule and an XMPP server on local port 5222. Each test signs
 * in through TestSupport and opens the chat screen from the intent the previous activity started.
 * It then checks the RecyclerView rows, the Realm cache per chatId and the backend's JSON messages
 * array. Messages come in three ways: the app's send button, a raw JSON-RPC call made as bob, and
 * a separate Smack connection. Lists show the newest item at row 0.
 */
package elvora.com.cracknel.chat;

import static elvora.com.cracknel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestSupport;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.database.RealmSingleton;
import elvora.com.cracknel.fragments.main.LastThreadsFragment;
import elvora.com.cracknel.helpers.HashTools;
import elvora.com.cracknel.models.ChatMessage;
import elvora.com.cracknel.xmpp.XmppClient;
import io.realm.Realm;
import stubserver.RpcServerRule;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Rule
    public RpcServerRule server = new RpcServerRule();

    @Before
    public void clean() {
        XmppClient.getInstance().disconnect();
        Realm realm = RealmSingleton.getInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    /** The conversations screen as the chat tab starts it from a. */
    private static DynamicInitialFragmentActivity chat(Activity a) {
        return Robolectric.buildActivity(DynamicInitialFragmentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    private static String text(RecyclerView rv, int position, int id) {
        // Gives the list 100 ms of main-looper time to lay out and bind rows. position is a child
        // index, so the row must be on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) rv.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static RecyclerView view(DynamicInitialFragmentActivity chat, int id) {
        return chat.getCurrentFragment().getView().findViewById(id);
    }

    private static RecyclerView open(DynamicInitialFragmentActivity chat, int row) {
        return open(chat, row, 3);
    }

    /** Taps the row once the conversations list shows all of them. */
    private static RecyclerView open(DynamicInitialFragmentActivity chat, int row, int conversations) {
        RecyclerView list = view(chat, R.id.rvList);
        // A tap before every conversation is shown could hit a different row or none.
        waitFor(() -> list.getAdapter().getItemCount() == conversations);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view(chat, R.id.rvMessages);
    }

    private static int count(long chatId) {
        // Counts the messages cached in Realm for one conversation. In both chat tests, chatId 2
        // is the conversation with the sender of bobSends.
        return RealmSingleton.getInstance().where(ChatMessage.class).equalTo("chatId", chatId).findAll().size();
    }

    /** bob's app sending a chat message: its JSON-RPC call with his Basic auth. */
    private static void bobSends(int to, String text) throws Exception {
        // Calls the backend directly, as bob's app would. Basic auth carries the user name and the
        // MD5 of the password, and the body holds the recipient id and the text. The text goes
        // into the JSON unescaped, so it must not contain quotes or backslashes.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + RpcServerRule.PORT + "/rpc").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(("bob:" + HashTools.md5("secret2")).getBytes()));
        c.getOutputStream().write(("{\"id\":1,\"method\":\"Cracknel.Messaging.sendMessageNEW\",\"params\":[" + to + ",\"" + text + "\"]}").getBytes());
        assertTrue(new String(c.getInputStream().readAllBytes()).contains("\"success\":true"));
    }

    private static void send(DynamicInitialFragmentActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.etMessage)).setText(text);
        chat.findViewById(R.id.btnSend).performClick();
    }

    /** bob sends one by RPC to the user's open conversation with him, then the user one: both stay, shown and cached. */
    private static void bobThenUser(DynamicInitialFragmentActivity chat, RecyclerView rv, int user) throws Exception {
        // shown is the count before. Each step checks that the screen and the Realm cache each
        // grow by exactly one, with the newest message at row 0.
        int shown = rv.getAdapter().getItemCount();
        bobSends(user, "By RPC");
        waitFor(() -> rv.getAdapter().getItemCount() == shown + 1);
        assertEquals("By RPC", text(rv, 0, R.id.tvMessage));
        assertEquals(shown + 1, count(2));
        send(chat, "Bye");
        waitFor(() -> rv.getAdapter().getItemCount() == shown + 2);
        assertEquals("Bye", text(rv, 0, R.id.tvMessage));
        assertEquals("By RPC", text(rv, 1, R.id.tvMessage));
        assertEquals(shown + 2, count(2));
    }

    @Test
    public void chatFromTheChatTab() throws Exception {
        ProfileActivity a = TestSupport.loggedIn("alice@example.com", "secret1");
        // Waits for the XMPP login the main screen starts; the XMPP step at the end of this test
        // relies on it.
        waitFor(() -> XmppClient.getInstance().isConnected());
        ViewGroup tab = (ViewGroup) ((ViewGroup) a.findViewById(R.id.profileTabsHolder)).getChildAt(ProfileActivity.TAB_CHAT);
        // The tab's second child is its unread badge. It shows before the chat opens and is gone
        // once the conversation with unread messages has been read.
        View badge = tab.getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());

        tab.performClick();
        DynamicInitialFragmentActivity chat = chat(a);
        RecyclerView list = chat.findViewById(R.id.rvList);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Newest conversation first: dave's is row 0 and bob's is row 2.
        assertEquals("dave", text(list, 0, R.id.tvUsername));
        assertEquals("Nice profile!", text(list, 0, R.id.tvLastMessage));
        assertEquals("bob", text(list, 2, R.id.tvUsername));

        RecyclerView rv = open(chat, 2);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("Sure!", text(rv, 0, R.id.tvMessage));
        assertEquals("Hi Bob, how are you?", text(rv, 2, R.id.tvMessage));
        assertEquals(4, count(2));
        assertEquals(View.GONE, badge.getVisibility());

        send(chat, "See you there");
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("See you there", text(rv, 0, R.id.tvMessage));
        // A successful send empties the input, and the backend's last stored message is this one,
        // addressed to user 2.
        assertEquals("", ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());
        JsonArray all = server.backend().db.getAsJsonArray("messages");
        JsonObject last = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("See you there", last.get("message").getAsString());
        assertEquals(2, last.get("to").getAsInt());
        // User id 1 is the signed-in user, so bob's RPC message goes to this conversation.
        bobThenUser(chat, rv, 1);

        // A stanza id that is no message id: the conversation loads the new messages from the server.
        all.add(JsonParser.parseString("{\"id\":5000,\"from\":2,\"to\":1,\"message\":\"Stored\",\"date\":\"2026-12-16 10:00:00\",\"read\":false}"));
        // A second XMPP client, logged in as bob. The count goes from 7 to 8 and row 0 shows the
        // stored message, not the XMPP body, so the app reloads from the server.
        XMPPTCPConnection bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("bob", HashTools.md5("secret2")).setXmppDomain("localhost").setHost("127.0.0.1")
                .setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        try {
            bob.connect().login();
            ChatManager.getInstanceFor(bob).chatWith(JidCreate.entityBareFrom("alice@localhost")).send("Over XMPP");
            waitFor(() -> rv.getAdapter().getItemCount() == 8);
        } finally {
            // Closed even when the wait times out, so the next test starts without this session.
            bob.disconnect();
        }
        assertEquals("Stored", text(rv, 0, R.id.tvMessage));
        assertEquals(8, count(2));
    }

    @Test
    public void chatOfAJustRegisteredUser() throws Exception {
        // born already, so the chat tab opens (profile completion is tested on its own)
        server.backend().db.getAsJsonObject("newUser").addProperty("birthdate", "1990-05-05");
        ProfileActivity a = TestSupport.registered("newbie", "newbie@example.com", "pw123");
        waitFor(() -> XmppClient.getInstance().isConnected());
        // The new account's id, read after registration; bob's welcome message goes to it.
        int me = MyApplication.getInstance().getSignedInUser().getUserId();
        bobSends(me, "Welcome!");
        ((ViewGroup) a.findViewById(R.id.profileTabsHolder)).getChildAt(ProfileActivity.TAB_CHAT).performClick();
        DynamicInitialFragmentActivity chat = chat(a);
        // The new user has exactly one conversation, the one the welcome message created.
        RecyclerView rv = open(chat, 0, 1);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        bobThenUser(chat, rv, me);
    }

    @Test
    public void serverErrorsAndOfflineCache() {
        // Signs in without opening the main screen, so XMPP stays off and only the RPC calls run.
        TestSupport.signIn("alice@example.com", "secret1");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Without the messages key the backend's message calls fail; the value is kept so it can
        // be put back.
        JsonElement messages = server.backend().db.remove("messages");
        String error = a.getString(R.string.cant_connect_to_server);
        DynamicInitialFragmentActivity.startMe(a, LastThreadsFragment.class, "AbstractFragment");
        DynamicInitialFragmentActivity broken = chat(a);
        // The failed load shows the can't-connect toast and leaves the list empty.
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) broken.findViewById(R.id.rvList)).getAdapter().getItemCount());

        server.backend().db.add("messages", messages);
        DynamicInitialFragmentActivity.startMe(a, LastThreadsFragment.class, "AbstractFragment");
        DynamicInitialFragmentActivity chat = chat(a);
        RecyclerView list = chat.findViewById(R.id.rvList);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // The list has loaded, then the messages vanish before the conversation opens. Nothing is
        // cached yet, so the toast shows and the conversation has zero messages.
        server.backend().db.remove("messages");
        ShadowToast.reset();
        RecyclerView rv = open(chat, 2);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rv.getAdapter().getItemCount());

        server.backend().db.add("messages", messages);
        // Back returns to the conversations list; opening the conversation again online loads and
        // caches its four messages.
        chat.onBackPressed();
        RecyclerView online = open(chat, 2);
        waitFor(() -> online.getAdapter().getItemCount() == 4);
        chat.onBackPressed();

        server.backend().db.remove("messages");
        // With no active network the conversation reads the Realm cache. The backend holds no
        // messages now, yet the four cached ones show, newest first.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView offline = open(chat, 2);
        assertEquals(4, offline.getAdapter().getItemCount());
        assertEquals("Sure!", text(offline, 0, R.id.tvMessage));
    }
}
