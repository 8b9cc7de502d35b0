package elvora.com.cracknel.chat;

import static elvora.com.cracknel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

    /** alice's main screen, online. */
    private static ProfileActivity main() {
        TestSupport.signIn("alice@example.com", "secret1");
        MyApplication.getInstance().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitFor(() -> a.getCurrentFragment() != null);
        return a;
    }

    /** The conversations screen as the chat tab starts it from a. */
    private static DynamicInitialFragmentActivity chat(Activity a) {
        return Robolectric.buildActivity(DynamicInitialFragmentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    private static String text(RecyclerView rv, int position, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((TextView) rv.getChildAt(position).findViewById(id)).getText().toString();
    }

    private static RecyclerView view(DynamicInitialFragmentActivity chat, int id) {
        return chat.getCurrentFragment().getView().findViewById(id);
    }

    private static RecyclerView open(DynamicInitialFragmentActivity chat, int row) {
        RecyclerView list = view(chat, R.id.rvList);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return view(chat, R.id.rvMessages);
    }

    private static int count(long chatId) {
        return RealmSingleton.getInstance().where(ChatMessage.class).equalTo("chatId", chatId).findAll().size();
    }

    @Test
    public void chatFromTheChatTab() throws Exception {
        ProfileActivity a = main();
        waitFor(() -> XmppClient.getInstance().isConnected());
        ViewGroup tab = (ViewGroup) ((ViewGroup) a.findViewById(R.id.profileTabsHolder)).getChildAt(ProfileActivity.TAB_CHAT);
        View badge = tab.getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());

        tab.performClick();
        DynamicInitialFragmentActivity chat = chat(a);
        RecyclerView list = chat.findViewById(R.id.rvList);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("dave", text(list, 0, R.id.tvUsername));
        assertEquals("Nice profile!", text(list, 0, R.id.tvLastMessage));
        assertEquals("bob", text(list, 2, R.id.tvUsername));

        RecyclerView rv = open(chat, 2);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        assertEquals("Sure!", text(rv, 0, R.id.tvMessage));
        assertEquals("Hi Bob, how are you?", text(rv, 2, R.id.tvMessage));
        assertEquals(4, count(2));
        assertEquals(View.GONE, badge.getVisibility());

        ((EditText) chat.findViewById(R.id.etMessage)).setText("See you there");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 5);
        assertEquals("See you there", text(rv, 0, R.id.tvMessage));
        assertEquals("", ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());
        JsonArray all = server.backend().db.getAsJsonArray("messages");
        JsonObject last = all.get(all.size() - 1).getAsJsonObject();
        assertEquals("See you there", last.get("message").getAsString());
        assertEquals(2, last.get("to").getAsInt());

        XMPPTCPConnection bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("bob", HashTools.md5("secret2")).setXmppDomain("localhost").setHost("127.0.0.1")
                .setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        try {
            bob.connect().login();
            ChatManager.getInstanceFor(bob).chatWith(JidCreate.entityBareFrom("alice@localhost")).send("Over XMPP");
            waitFor(() -> rv.getAdapter().getItemCount() == 6);
        } finally {
            bob.disconnect();
        }
        assertEquals("Over XMPP", text(rv, 0, R.id.tvMessage));
        assertEquals(6, count(2));
    }

    @Test
    public void serverErrorsAndOfflineCache() {
        TestSupport.signIn("alice@example.com", "secret1");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        JsonElement messages = server.backend().db.remove("messages");
        String error = a.getString(R.string.cant_connect_to_server);
        DynamicInitialFragmentActivity.startMe(a, LastThreadsFragment.class, "AbstractFragment");
        DynamicInitialFragmentActivity broken = chat(a);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) broken.findViewById(R.id.rvList)).getAdapter().getItemCount());

        server.backend().db.add("messages", messages);
        DynamicInitialFragmentActivity.startMe(a, LastThreadsFragment.class, "AbstractFragment");
        DynamicInitialFragmentActivity chat = chat(a);
        RecyclerView list = chat.findViewById(R.id.rvList);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        server.backend().db.remove("messages");
        ShadowToast.reset();
        RecyclerView rv = open(chat, 2);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rv.getAdapter().getItemCount());

        server.backend().db.add("messages", messages);
        chat.onBackPressed();
        RecyclerView online = open(chat, 2);
        waitFor(() -> online.getAdapter().getItemCount() == 4);
        chat.onBackPressed();

        server.backend().db.remove("messages");
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView offline = open(chat, 2);
        assertEquals(4, offline.getAdapter().getItemCount());
        assertEquals("Sure!", text(offline, 0, R.id.tvMessage));
    }
}
