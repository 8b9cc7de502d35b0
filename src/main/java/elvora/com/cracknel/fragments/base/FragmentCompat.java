/*
 * Creates any AbstractFragment subclass by reflection and gives it a title argument.
 */
package elvora.com.cracknel.fragments.base;

import android.os.Bundle;

import elvora.com.cracknel.fragments.AbstractFragment;

public final class FragmentCompat {

    private FragmentCompat() {
    }

    /**
     * Creates the fragment through its public no-arg constructor and stores the title under
     * "TITLE_KEY".
     */
    public static <T extends AbstractFragment> T newInstance(Class<T> fragmentClass, String title) throws Exception {
        // Throws if the class has no public no-arg constructor or its constructor fails, and the
        // exception goes to the caller.
        T fragment = fragmentClass.getConstructor().newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(AbstractFragment.TITLE_KEY, title);
        fragment.setArguments(bundle);
        return fragment;
    }
}
