package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import elvora.com.cracknel.R;
import elvora.com.cracknel.listeners.OnActionDoneListener;

/**
 * A text field prefilled with the current value; Save hands the typed text to the listener.
 */
abstract class ProfileTextDialog extends ParentAlertDialog {
    private static final String KEY_INITIAL_TEXT = "KEY_INITIAL_TEXT";

    private EditText etText = null;
    private OnActionDoneListener onActionDoneListener;

    /**
     * The initial text goes into the arguments; the listener is kept only in the field.
     */
    protected static <D extends ProfileTextDialog> D init(D dialog, String initialText, OnActionDoneListener listener) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_INITIAL_TEXT, initialText);
        dialog.setArguments(arguments);
        ((ProfileTextDialog) dialog).onActionDoneListener = listener;
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_dialog_edit_text;
    }

    @Override
    protected int getPositiveButtonId() {
        return R.id.tvSave;
    }

    @Override
    protected int getNegativeButtonId() {
        return R.id.tvCancel;
    }

    @Override
    protected void onRootViewCreated(Bundle arguments) {
        super.onRootViewCreated(arguments);
        // Needs the arguments set by init; other arguments are read here without a null check.
        etText = findViewById(R.id.etText);
        etText.setText(arguments.getString(KEY_INITIAL_TEXT));
    }

    @Override
    protected void onPositiveButtonClicked(View view) {
        // The text is passed as typed, including an empty string; the listener must have been set
        // through init.
        onActionDoneListener.onActionDone(etText.getText().toString());
        // dismissAllowingStateLoss lets the dialog close even after the host's state has been
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNegativeButtonClicked(View view) {
        dismissAllowingStateLoss();
    }
}
