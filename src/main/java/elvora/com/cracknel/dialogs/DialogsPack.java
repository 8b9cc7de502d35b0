/*
 * Static factories for the app's plain alert dialogs: a message with OK, an OK that cannot be
 * cancelled, OK with Cancel, and a tappable item list. Each returns the created dialog without
 * showing it.
 */
package elvora.com.cracknel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Ready-made alert dialogs; callers show them.
 */
public final class DialogsPack {

    private DialogsPack() {
    }

    /**
     * With no OK listener, pressing OK only dismisses the dialog; back and outside taps close it
     * too.
     */
    public static Dialog getSimpleDialog(Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * OK runs the listener; the dialog cannot be cancelled, so the listener always runs.
     */
    public static Dialog getSimpleDialog(Context context, String message, DialogInterface.OnClickListener onOk) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onOk)
                .create();
    }

    /**
     * A confirmation: OK runs the action, Cancel the other listener (may be null).
     */
    public static Dialog getSimpleDialog(Context context, String message, DialogInterface.OnClickListener onOk,
                                         DialogInterface.OnClickListener onCancel) {
        // The dialog stays cancelable, so back or an outside tap closes it without calling either
        // listener.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .create();
    }

    /**
     * The listener's which is the index into items.
     */
    public static Dialog getListDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        // Tapping an item also closes the dialog; the list has no buttons.
        return new AlertDialog.Builder(context)
                .setItems(items, listener)
                .create();
    }
}
