/*
 * Single-message screen shown through draw. draw stores a string resource id in the fragment
 * arguments and replaces the whole back stack; onRootViewCreated reads that id back into the text
 * view.
 */
package elvora.com.cracknel.fragments.registration;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.StringRes;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.fragments.AbstractFragment;

/**
 * Shows one message, e.g. the registration completion text when no user came back.
 */
public class SuccessTextFragment extends AbstractFragment {

    private static final String KEY_MESSAGE_RES = "KEY_MESSAGE_RES";

    /**
     * The back stack is cleared first, so Back from the message leaves the screen.
     */
    public static void draw(AuthorizeActivity activity, @StringRes int messageRes) {
        SuccessTextFragment fragment = new SuccessTextFragment();
        Bundle args = new Bundle();
        // The framework restores arguments with the fragment, so the message survives re-creation.
        args.putInt(KEY_MESSAGE_RES, messageRes);
        fragment.setArguments(args);
        activity.clearBackStack();
        activity.drawFragment(fragment, "SuccessTextFragment", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.signin_fragment_success_text;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        TextView tvMessage = findViewById(R.id.tvSuccessMessage);
        // Arguments are set only through draw; an instance made any other way has none, and this
        // line fails.
        tvMessage.setText(getArguments().getInt(KEY_MESSAGE_RES));
    }
}
