/*
 * Hosts the sign-in and registration fragments, and finishes itself once a user is logged in. When
 * a signed-in user already exists, it opens ProfileActivity and finishes before inflating any
 * layout. Otherwise it shows WelcomeFragment in R.id.content, unless the fragment manager has
 * already restored a fragment there. It listens for a broadcast keyed by its own canonical name
 * and finishes when that broadcast arrives. Fragments call changeBackgroundIfNeed to cross-fade
 * the background between the login and registration looks, which a flag can block.
 */
package elvora.com.cracknel.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.login.WelcomeFragment;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;

public class AuthorizeActivity extends DynamicFragmentActivity {

    private static final String TAG = "MainActivityTag";

    private ImageView ivBackground;
    /**
     * True while the background shows the end state of the transition. It stops start and reverse
     * from being applied twice in a row.
     */
    private boolean backgroundTransitionOccurred = false;
    private boolean blockBackgroundChange = false;

    private BroadcastRegistrator userLoggedInReceiver = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onUserLoggedIn();
        }
    };

    private void onUserLoggedIn() {
        finish();
    }

    public void setBlockBackgroundChange(boolean blockBackgroundChange) {
        this.blockBackgroundChange = blockBackgroundChange;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.getInstance().getSignedInUser() != null) {
            startActivity(new Intent(this, ProfileActivity.class));
            finish();
            // The return skips layout inflation, receiver registration and fragment setup for a
            // screen that is already finishing.
            return;
        }
        setContentView(R.layout.activity_main);
        userLoggedInReceiver.register(this, AuthorizeActivity.class.getCanonicalName());
        // After recreation the fragment manager restores the previous fragment, so a new
        // WelcomeFragment is added only when the holder is empty.
        if (getSupportFragmentManager().findFragmentById(getDynamicFragmentHolderId()) == null) {
            drawFragment(new WelcomeFragment(), "WelcomeFragmentTAG", false);
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        userLoggedInReceiver.unregister(this);
        super.onDestroy();
    }

    //region[Background Change Transition]============================================================

    private void setupViews() {
        ivBackground = findViewById(R.id.ivBackground);
    }

    public enum Page {
        login,
        registration
    }

    public void changeBackgroundIfNeed(Page page) {
        // Each branch acts only on a real change. For example, asking for login twice after
        // registration reverses once, and the second call does nothing because the flag is already
        // false.
        if (!blockBackgroundChange) {
            if (page == Page.login) {
                if (backgroundTransitionOccurred) {
                    reverseBackgroundTransition();
                }
            } else {
                if (!backgroundTransitionOccurred) {
                    startBackgroundTransition();
                }
            }
        }
    }

    public void startBackgroundTransition() {
        // Assumes ivBackground's drawable is a TransitionDrawable. setupViews must have run first,
        // so this is usable only after onCreate.
        TransitionDrawable transitionDrawable = (TransitionDrawable) ivBackground.getDrawable();
        transitionDrawable.startTransition(500);
        backgroundTransitionOccurred = true;
    }

    public void reverseBackgroundTransition() {
        TransitionDrawable transitionDrawable = (TransitionDrawable) ivBackground.getDrawable();
        // Reversing over the same 500 ms returns to the first layer, and the flag is cleared to
        // match.
        transitionDrawable.reverseTransition(500);
        backgroundTransitionOccurred = false;
    }

    //endregion=======================================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
    }

    @Override
    protected int getDynamicFragmentHolderId() {
        return R.id.content;
    }
}
