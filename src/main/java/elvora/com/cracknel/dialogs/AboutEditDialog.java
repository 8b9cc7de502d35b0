/*
 * Text dialog for the "about me" field, prefilled with the current text and reporting the saved
 * text to the listener.
 */
package elvora.com.cracknel.dialogs;

import elvora.com.cracknel.listeners.OnActionDoneListener;

/**
 * Edits the "about me" text.
 */
public class AboutEditDialog extends ProfileTextDialog {

    public static AboutEditDialog newInstance(String initialText, OnActionDoneListener listener) {
        return init(new AboutEditDialog(), initialText, listener);
    }
}
