/*
 * Turns a numeric error id from the server into a localized message, falling back to a general
 * error text. The screens call it after a failed response to fill a dialog or a field error.
 */
package elvora.com.cracknel.factories;

import android.content.Context;

import elvora.com.cracknel.R;

/**
 * Turns the error id of a failed GenericResponse into the text shown to the user.
 */
public class ErrorsFactory {

    public static String getMessageByCode(Context context, int errorId) {
        int resId;
        switch (errorId) {
            case -35:
                resId = R.string.invalid_username;
                break;
            case -36:
                resId = R.string.invalid_password;
                break;
            case -83:
                resId = R.string.error_profile_not_complete;
                break;
            case -10:
                resId = R.string.error_email_taken;
                break;
            case -11:
                resId = R.string.error_username_taken;
                break;
            case -12:
                resId = R.string.error_invalid_email;
                break;
            case -20:
                resId = R.string.error_not_enough_coins;
                break;
            case -30:
                resId = R.string.error_invalid_coupon;
                break;
            case -31:
                resId = R.string.error_coupon_used;
                break;
            case -40:
                resId = R.string.error_purchase_not_verified;
                break;
            case -50:
                resId = R.string.error_social_login;
                break;
            // Every id without its own case lands here, positive ones too; for example -99 or 0
            // gives error_general.
            default:
                resId = R.string.error_general;
        }
        // The result is resolved against the given context, so it follows that context's locale
        // and resources.
        return context.getString(resId);
    }
}
