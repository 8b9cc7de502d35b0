/*
 * Dialog fragment that shows a push message's title and text with an OK button.
 */
package elvora.com.cracknel.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import elvora.com.cracknel.models.pushs.PushMessage;

/**
 * Shows an incoming push (title and text) over the foreground activity.
 */
public class NotificationDialog extends DialogFragment {

    public static final String TAG = "NotificationDialog";
    private static final String KEY_PUSH_MESSAGE = "KEY_PUSH_MESSAGE";

    /**
     * The message travels in the arguments as a Serializable, so the dialog can rebuild it when
     * the fragment is recreated.
     */
    public static void showNotification(FragmentManager manager, PushMessage message) {
        NotificationDialog dialog = new NotificationDialog();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PUSH_MESSAGE, message);
        dialog.setArguments(args);
        dialog.show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PushMessage message = (PushMessage) getArguments().getSerializable(KEY_PUSH_MESSAGE);
        // OK has no listener and only dismisses.
        return new AlertDialog.Builder(requireContext())
                .setTitle(message.getTitle())
                .setMessage(message.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
