/*
 * Formats millisecond times and parses date strings, each call with a fresh SimpleDateFormat in
 * Locale.US and the device's default time zone.
 */
package elvora.com.cracknel.helpers;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions with SimpleDateFormat patterns, e.g. "05.03.1990" read with "dd.MM.yyyy" and
 * written with "yyyy-MM-dd" gives "1990-03-05".
 */
public class TimeFormatingTools {

    private static final String TAG = "TimeFormatingTools";

    public static String convertToString(long millis, String pattern) {
        // Locale.US keeps digits and month names independent of the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * A missing or unreadable date gives the current date, since callers use the result at once.
     */
    public static Date convertStringToDate(String date, String pattern) {
        if (date != null) {
            try {
                // parse reads from the start of the text and may not use all of it; on failure the
                // error is logged and the code falls through.
                return new SimpleDateFormat(pattern, Locale.US).parse(date);
            } catch (ParseException e) {
                Log.e(TAG, "convertStringToDate: " + e.getMessage());
            }
        }
        return new Date();
    }
}
