/*
 * Label list dialog for marital status; it adds only the header text and a factory that fills the
 * shared arguments.
 */
package elvora.com.cracknel.dialogs;

import elvora.com.cracknel.R;
import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.Label;

/**
 * Picks the marital status.
 */
public class EditMaritalStatusDialog extends LabelPickerDialog {

    /**
     * The items go into the arguments and the listener is set on the dialog, both through
     * withArguments.
     */
    public static EditMaritalStatusDialog newInstance(String currentLabel, Label[] items, OnActionDoneListener listener) {
        return withArguments(new EditMaritalStatusDialog(), currentLabel, items, listener);
    }

    @Override
    protected String getListHeaderText() {
        return getString(R.string.profile_marital_status);
    }
}
