/*
 * Checks form fields. notEmptyValidation marks the first empty EditText, and validation hands each
 * field's text to an ExtraValidator subclass. Both return true only when every field passes, and
 * true when called with no arguments.
 */
package elvora.com.cracknel.helpers;

import android.content.Context;
import android.widget.EditText;

import elvora.com.cracknel.R;

/**
 * Form checks. Each check stops at the first failing field, in the order given.
 */
public class Validator {

    private final Context context;

    private Validator(Context context) {
        this.context = context;
    }

    public static Validator newInstance(Context context) {
        return new Validator(context);
    }

    /**
     * An empty field gets an error mark and the focus, and the check fails.
     */
    public boolean notEmptyValidation(EditText... fields) {
        for (EditText field : fields) {
            // Only an empty text fails; a field holding only spaces passes.
            if (field.getText().length() == 0) {
                field.setError(context.getString(R.string.validator_field_empty));
                // Focus moves to the failing field, so its error mark is in view.
                field.requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Passes each field's current text to its validator, which shows its own alert.
     */
    public boolean validation(ExtraValidator... validators) {
        for (ExtraValidator validator : validators) {
            // The text is read at check time, so the validator sees what is typed now.
            if (!validator.isValid(validator.field.getText().toString())) {
                return false;
            }
        }
        return true;
    }

    public static abstract class ExtraValidator {

        /**
         * Validator.validation reads this field directly, which private access allows because the
         * class is nested.
         */
        private final EditText field;

        public ExtraValidator(EditText field) {
            this.field = field;
        }

        public abstract boolean isValid(String value);
    }
}
