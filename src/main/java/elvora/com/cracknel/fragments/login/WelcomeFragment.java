/*
 * The entry screen of AuthorizeActivity, with two buttons. Each button pushes the login or
 * registration fragment through the activity's drawFragment. On every resume it asks the activity
 * for the login-page background.
 */
package elvora.com.cracknel.fragments.login;

import android.os.Bundle;
import android.view.View;

import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.AuthorizeActivity;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.registration.RegistrationMainFragment;

/**
 * First screen of AuthorizeActivity: leads to the login or the registration screen.
 */
public class WelcomeFragment extends AbstractFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.signin_fragment_welcome;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        registerClickableViews(findViewById(R.id.btnWelcomeLogin), findViewById(R.id.btnWelcomeRegister));
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on each resume, so the login background comes back when the user returns here
        // from another page.
        getAuthorizeActivity().changeBackgroundIfNeed(AuthorizeActivity.Page.login);
    }

    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);
        // Only the two registered buttons reach this switch, and any other id does nothing. The
        // true argument is passed the same way for both target fragments.
        switch (view.getId()) {
            case R.id.btnWelcomeLogin:
                getAuthorizeActivity().drawFragment(LoginFragment.newInstance(), LoginFragment.TAG, true);
                break;
            case R.id.btnWelcomeRegister:
                getAuthorizeActivity().drawFragment(RegistrationMainFragment.newInstance(), RegistrationMainFragment.TAG, true);
                break;
        }
    }

    /**
     * Holds only while the fragment is hosted by AuthorizeActivity; any other host fails this
     * cast.
     */
    private AuthorizeActivity getAuthorizeActivity() {
        return (AuthorizeActivity) getLastActivity();
    }
}
