/*
 * Base for dialog fragments whose buttons are views inside the inflated body rather than
 * AlertDialog buttons. onCreateDialog inflates getLayoutId() with the context saved in onAttach,
 * calls onRootViewCreated, wires the two button ids to the abstract click handlers and wraps the
 * body in an AlertDialog with the saved title. These buttons don't dismiss the dialog on their
 * own; the handlers must do it.
 */
package elvora.com.cracknel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog whose body is getLayoutId(); the positive and negative buttons are views of that
 * layout. The title given to show(manager, tag, title) is kept in the arguments.
 */
public abstract class ParentAlertDialog extends DialogFragment {

    private static final String KEY_DIALOG_TITLE = "KEY_DIALOG_TITLE";

    private View rootView = null;
    /**
     * Saved in onAttach, which the fragment lifecycle runs before onCreateDialog, so inflation and
     * the builder always get a context.
     */
    private Context lastContext = null;

    protected abstract void onPositiveButtonClicked(View view);

    protected abstract void onNegativeButtonClicked(View view);

    protected abstract int getPositiveButtonId();

    protected abstract int getNegativeButtonId();

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        lastContext = context;
    }

    public void show(FragmentManager manager, String tag, String title) {
        // Existing arguments are reused so values set by a factory before show survive next to the
        // title.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        arguments.putString(KEY_DIALOG_TITLE, title);
        setArguments(arguments);
        show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog supplies the container; the protected
        // findViewById only works from here on.
        rootView = LayoutInflater.from(getLastContext()).inflate(getLayoutId(), null);
        // Runs before the button listeners are attached and before the dialog is built.
        onRootViewCreated(getArguments());
        rootView.findViewById(getPositiveButtonId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPositiveButtonClicked(v);
            }
        });
        rootView.findViewById(getNegativeButtonId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNegativeButtonClicked(v);
            }
        });
        return new AlertDialog.Builder(getLastContext())
                .setTitle(getArguments() == null ? null : getArguments().getString(KEY_DIALOG_TITLE))
                .setView(rootView)
                .create();
    }

    /**
     * The body is inflated; arguments are getArguments() (may be null).
     */
    protected void onRootViewCreated(Bundle arguments) {
    }

    protected <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected Context getLastContext() {
        return lastContext;
    }
}
