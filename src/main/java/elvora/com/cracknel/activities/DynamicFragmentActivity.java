package elvora.com.cracknel.activities;

import android.view.View;

import androidx.annotation.AnimRes;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.ChangeBounds;

import elvora.com.cracknel.fragments.AbstractFragment;

/**
 * An activity that swaps AbstractFragments inside the holder named by getDynamicFragmentHolderId().
 * Back is offered to the current fragment first.
 */
public abstract class DynamicFragmentActivity extends AbstractActivity {

    private static final String TAG = "DynamicFragmentActivity";

    private int[] pendingAnimations = null;

    protected abstract int getDynamicFragmentHolderId();

    /**
     * The animations apply to the next drawFragment only.
     */
    public void overrideFragmentAnimations(@AnimRes int enter, @AnimRes int exit, @AnimRes int popEnter, @AnimRes int popExit) {
        pendingAnimations = new int[]{enter, exit, popEnter, popExit};
    }

    /**
     * Replaces the current fragment. Commits allowing state loss, since Volley callbacks call this
     * too. Shared elements run a bounds change into the new fragment.
     */
    @SafeVarargs
    public final void drawFragment(AbstractFragment fragment, String tag, boolean addToBackStack, Pair<View, String>... sharedElements) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (pendingAnimations != null) {
            transaction.setCustomAnimations(pendingAnimations[0], pendingAnimations[1], pendingAnimations[2], pendingAnimations[3]);
            pendingAnimations = null;
        }
        if (sharedElements.length > 0) {
            fragment.setSharedElementEnterTransition(new ChangeBounds());
            transaction.setReorderingAllowed(true);
            for (Pair<View, String> element : sharedElements) {
                transaction.addSharedElement(element.first, element.second);
            }
        }
        transaction.replace(getDynamicFragmentHolderId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Without animations or shared elements; a plain commit, so it throws after the state is saved.
     */
    public void drawFragmentSimply(AbstractFragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(getDynamicFragmentHolderId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getDynamicFragmentHolderId());
    }

    public Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public void refreshCurrentFragment() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof AbstractFragment) {
            ((AbstractFragment) fragment).refresh();
        }
    }

    /**
     * Permissions asked through the activity (ImagePicker does) are answered to the current fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof AbstractFragment && ((AbstractFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
