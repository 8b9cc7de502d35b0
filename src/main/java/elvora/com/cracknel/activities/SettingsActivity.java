package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Intent;

import elvora.com.cracknel.R;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.SettingsFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;

/**
 * Hosts the settings list and the screens it opens, below a toolbar.
 */
public class SettingsActivity extends DynamicToolbarActivity {

    /**
     * The result goes to the starting activity under requestCode.
     */
    public static void startMeForResult(Activity from, int requestCode) {
        Intent intent = new Intent(from, SettingsActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected AbstractFragment getInitialFragment() {
        try {
            return FragmentCompat.newInstance(SettingsFragment.class, getString(R.string.settings_title));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected String getInitialFragmentTag() {
        return SettingsFragment.TAG;
    }
}
