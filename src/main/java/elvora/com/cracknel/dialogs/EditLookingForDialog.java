/*
 * Text dialog for what the user is looking for, prefilled with the current value and reporting the
 * saved text to the listener.
 */
package elvora.com.cracknel.dialogs;

import elvora.com.cracknel.listeners.OnActionDoneListener;

/**
 * Edits what the user is looking for.
 */
public class EditLookingForDialog extends ProfileTextDialog {

    public static EditLookingForDialog newInstance(String currentSearches, OnActionDoneListener listener) {
        return init(new EditLookingForDialog(), currentSearches, listener);
    }
}
