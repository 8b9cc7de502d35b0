/*
 * Shared base for the label pickers: stores the current label and the label array in the arguments
 * and works out the starting index by matching the label text.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;

import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.Label;

/**
 * Picks one of the labels loaded so far (none when they have not arrived yet); the current label
 * starts checked.
 */
abstract class LabelPickerDialog extends RadioItemsPickerDialog {
    private static final String KEY_ITEMS = "KEY_ITEMS";

    /**
     * The items may be null when they have not arrived yet; getInitialItemIndex then gives -1.
     */
    static <D extends LabelPickerDialog> D withArguments(D dialog, String currentLabel, Label[] items, OnActionDoneListener listener) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_INITIAL_TEXT, currentLabel);
        arguments.putSerializable(KEY_ITEMS, items);
        dialog.setArguments(arguments);
        dialog.setOnActionDoneListener(listener);
        return dialog;
    }

    @Override
    protected Label[] getItems() {
        return (Label[]) getArguments().getSerializable(KEY_ITEMS);
    }

    /**
     * Example: items Single and Married with current label "Married" give 1; no match, or null
     * items, gives -1.
     */
    @Override
    protected int getInitialItemIndex() {
        Label[] items = getItems();
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].getLabel().equals(getInitialValue())) {
                return i;
            }
        }
        return -1;
    }
}
