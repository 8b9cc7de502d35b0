/*
 * Base receiver that remembers where it was registered. register picks the system or the local
 * broadcast channel from the actions and stores the context; unregister undoes exactly that
 * registration.
 */
package elvora.com.cracknel.helpers.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A receiver that registers itself. System actions ("android.*", e.g. CONNECTIVITY_CHANGE) go
 * through Context.registerReceiver, the app's own actions through LocalBroadcastManager.
 * Registering again replaces the previous registration; unregister is safe when not registered.
 */
public abstract class BroadcastRegistrator extends BroadcastReceiver {

    private Context registeredContext = null;
    private boolean systemReceiver = false;

    public void register(Context context, String... actions) {
        // Drops any earlier registration first, so the receiver is never registered on both
        // channels at once.
        unregister(context);
        IntentFilter filter = new IntentFilter();
        systemReceiver = false;
        for (String action : actions) {
            filter.addAction(action);
            // A single android.* action is enough to put the whole filter on the system channel.
            systemReceiver |= action.startsWith("android.");
        }
        if (systemReceiver) {
            context.registerReceiver(this, filter);
        } else {
            LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
        }
        registeredContext = context;
    }

    public void unregister(Context context) {
        if (registeredContext == null) {
            return;
        }
        if (systemReceiver) {
            // Uses the remembered context rather than the argument, so the call matches the
            // registration.
            registeredContext.unregisterReceiver(this);
        } else {
            LocalBroadcastManager.getInstance(registeredContext).unregisterReceiver(this);
        }
        registeredContext = null;
    }
}
