/*
 * Keeps one XMPP connection for the app on a Smack XMPPTCPConnection: init stores the server,
 * login and reconnect connect and authenticate, and disconnect closes the connection. Every step
 * is queued on one single-thread executor, so calls run in the order they were made, and only that
 * thread touches the settings and credentials. Results go back to the main thread through
 * mainHandler, and incoming chat messages reach the static messageListener there. connectAndLogin
 * builds the connection lazily from the settings init stored, so init must be queued before the
 * first login.
 */
package elvora.com.cracknel.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.parts.Resourcepart;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat connection. Network work runs in order on one background thread and every result is
 * posted to the main thread. init runs again on every language change: the same server keeps the
 * connection, a new one drops it and the next login or reconnect uses the new server.
 */
public class XmppClient {

    private static final String TAG = "XmppClient";

    /**
     * status is the outcome; result is the connection that existed when the outcome was posted,
     * and is null if none was ever built.
     */
    public interface Listener<T> {
        void onResult(boolean status, T result);
    }

    /**
     * Receives incoming chat messages on the main thread; from is the sender's user name.
     */
    public interface MessageListener {
        void onMessageReceived(String from, String stanzaId, String body);
    }

    private static XmppClient instance;
    private static MessageListener messageListener;

    /**
     * A login queued after init runs after it and so sees the new server settings.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String host, serviceName;
    private int port;
    private String username, password, resource;
    /**
     * volatile because the executor thread writes it while isConnected reads it from the caller's
     * thread.
     */
    private volatile XMPPTCPConnection connection;

    /**
     * Smack calls this off the main thread. messageListener is read only when the post runs, so a
     * listener cleared in between drops the message. The sender is cut to its local part:
     * bob@localhost gives bob.
     */
    private final IncomingChatMessageListener incomingListener = new IncomingChatMessageListener() {
        @Override
        public void newIncomingMessage(final EntityBareJid from, final Message message, Chat chat) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (messageListener != null) {
                        messageListener.onMessageReceived(from.getLocalpart().toString(), message.getStanzaId(), message.getBody());
                    }
                }
            });
        }
    };

    public static synchronized XmppClient getInstance() {
        if (instance == null) {
            instance = new XmppClient();
        }
        return instance;
    }

    /**
     * The comparison runs on the executor, after any init queued earlier. On the first call the
     * stored host is null, so the settings are always taken. A change forgets the connection but
     * keeps the credentials, so the next connectAndLogin builds a connection for the new server.
     */
    public static void init(Context app, final String host, final int port, final String serviceName) {
        final XmppClient client = getInstance();
        client.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (host.equals(client.host) && port == client.port && serviceName.equals(client.serviceName)) {
                    return;
                }
                client.host = host;
                client.port = port;
                client.serviceName = serviceName;
                client.closeConnection();
                client.connection = null;
            }
        });
    }

    /**
     * The open conversation sets itself here and clears it with null.
     */
    public static void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public boolean isConnected() {
        XMPPTCPConnection current = connection;
        // Both checks use one snapshot, so an init that nulls the field between them cannot cause
        // a NullPointerException.
        return current != null && current.isConnected() && current.isAuthenticated();
    }

    public void login(final String username, final String password, final String resource, final Listener<XMPPConnection> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stored before connecting, so reconnect can reuse them even when this attempt
                // fails.
                XmppClient.this.username = username;
                XmppClient.this.password = password;
                XmppClient.this.resource = resource;
                post(listener, connectAndLogin());
            }
        });
    }

    /**
     * Logs in again with the last credentials; without any it reports false.
     */
    public void reconnect(final Listener<XMPPConnection> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(listener, username != null && connectAndLogin());
            }
        });
    }

    public void disconnect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeConnection();
            }
        });
    }

    private void closeConnection() {
        if (connection != null && connection.isConnected()) {
            connection.disconnect();
        }
    }

    /**
     * Each step is skipped when it is already done, so one call covers a first login, a dropped
     * link and a connected but unauthenticated session. The incoming listener is added only when a
     * connection is built, so it is never registered twice. On any exception the connection is
     * closed but kept, and the next call reconnects the same object.
     */
    private boolean connectAndLogin() {
        try {
            if (connection == null) {
                connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                        .setXmppDomain(serviceName)
                        .setHost(host)
                        .setPort(port)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                        .build());
                ChatManager.getInstanceFor(connection).addIncomingListener(incomingListener);
            }
            if (!connection.isConnected()) {
                connection.connect();
            }
            if (!connection.isAuthenticated()) {
                connection.login(username, password, Resourcepart.from(resource));
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "connectAndLogin: " + e);
            closeConnection();
            return false;
        }
    }

    private void post(final Listener<XMPPConnection> listener, final boolean status) {
        // Read on the executor when the step ends, not when the callback runs.
        final XMPPConnection result = connection;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(status, result);
            }
        });
    }
}
