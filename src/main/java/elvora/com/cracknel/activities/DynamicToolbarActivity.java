package elvora.com.cracknel.activities;

import android.os.Bundle;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;

/**
 * Shows one initial fragment below a toolbar whose home button goes back.
 */
public abstract class DynamicToolbarActivity extends DynamicFragmentActivity {

    protected abstract AbstractFragment getInitialFragment();

    protected abstract String getInitialFragmentTag();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uibase_activity_fragment_host);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the existing fragment.
        if (getCurrentFragment() == null) {
            AbstractFragment fragment = getInitialFragment();
            if (fragment != null) {
                drawFragment(fragment, getInitialFragmentTag(), false);
            }
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public int getToolbarId() {
        return R.id.mToolbar;
    }

    @Override
    protected int getDynamicFragmentHolderId() {
        return R.id.flFragmentHolder;
    }
}
