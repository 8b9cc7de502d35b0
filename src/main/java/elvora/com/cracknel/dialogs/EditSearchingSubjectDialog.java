/*
 * Label list dialog for the searched subject; it adds only the header text and a factory that
 * fills the shared arguments.
 */
package elvora.com.cracknel.dialogs;

import elvora.com.cracknel.R;
import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.Label;

/**
 * Picks whom the user searches.
 */
public class EditSearchingSubjectDialog extends LabelPickerDialog {

    /**
     * The items go into the arguments and the listener is set on the dialog, both through
     * withArguments.
     */
    public static EditSearchingSubjectDialog newInstance(String currentLabel, Label[] items, OnActionDoneListener listener) {
        return withArguments(new EditSearchingSubjectDialog(), currentLabel, items, listener);
    }

    @Override
    protected String getListHeaderText() {
        return getString(R.string.profile_searching_subject);
    }
}
