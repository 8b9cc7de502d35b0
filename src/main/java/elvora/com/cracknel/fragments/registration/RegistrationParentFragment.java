/*
 * Abstract base for registration step screens that fills their fields each time the view is
 * created.
 */
package elvora.com.cracknel.fragments.registration;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import elvora.com.cracknel.fragments.AbstractFragment;

/**
 * Base of the registration steps. The fields are refilled from the RegistrationBuilder singleton
 * once the subclass has set up its views; restored view state is applied after that.
 */
public abstract class RegistrationParentFragment extends AbstractFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super and repeats whenever the view is rebuilt, for example on return from
        // the back stack.
        writeInitialValues();
    }

    protected abstract void writeInitialValues();
}
