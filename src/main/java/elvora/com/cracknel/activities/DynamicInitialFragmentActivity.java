package elvora.com.cracknel.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.FragmentCompat;

/**
 * Opens any AbstractFragment, given by its class, in an activity of its own.
 */
public class DynamicInitialFragmentActivity extends DynamicToolbarActivity {

    private static final String TAG = "DynamicInitialFragment";

    private static final String KEY_FRAGMENT_CLASS = "KEY_FRAGMENT_CLASS";
    private static final String KEY_FRAGMENT_TAG = "KEY_FRAGMENT_TAG";
    private static final String KEY_TITLE = "KEY_TITLE";

    public static void startMe(Activity from, Class<? extends AbstractFragment> fragmentClass, String tag) {
        startMe(from, fragmentClass, tag, null);
    }

    public static void startMe(Activity from, Class<? extends AbstractFragment> fragmentClass, String tag, String title) {
        from.startActivity(createIntent(from, fragmentClass, tag, title));
    }

    /**
     * The result returns to the given fragment's onActivityResult.
     */
    public static void startMeForResult(Fragment from, int requestCode, Class<? extends AbstractFragment> fragmentClass, String tag) {
        from.startActivityForResult(createIntent(from.getContext(), fragmentClass, tag, null), requestCode);
    }

    private static Intent createIntent(Context context, Class<? extends AbstractFragment> fragmentClass, String tag, String title) {
        return new Intent(context, DynamicInitialFragmentActivity.class)
                .putExtra(KEY_FRAGMENT_CLASS, fragmentClass)
                .putExtra(KEY_FRAGMENT_TAG, tag)
                .putExtra(KEY_TITLE, title);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected AbstractFragment getInitialFragment() {
        try {
            return FragmentCompat.newInstance((Class<? extends AbstractFragment>) getIntent().getSerializableExtra(KEY_FRAGMENT_CLASS),
                    getIntent().getStringExtra(KEY_TITLE));
        } catch (Exception e) {
            Log.e(TAG, "getInitialFragment: ", e);
            return null;
        }
    }

    @Override
    protected String getInitialFragmentTag() {
        return getIntent().getStringExtra(KEY_FRAGMENT_TAG);
    }
}
