// Stand-in for the UXCam session-recording service, which cannot run here: calls are accepted
// and only logged.
package com.uxcam;

import android.util.Log;

import java.util.Map;

public class UXCam {
    private static final String TAG = "UXCam";

    /**
     * The key is neither checked nor logged; no recording begins.
     */
    public static void startWithKey(String key) {
        Log.d(TAG, "startWithKey");
    }

    public static void logEvent(String event, Map<String, Object> params) {
        Log.d(TAG, "logEvent " + event + " " + params);
    }

    public static void setUserProperty(String key, Object value) {
        Log.d(TAG, "setUserProperty " + key + "=" + value);
    }

    public static void stopSessionAndUploadData() {
        Log.d(TAG, "stopSessionAndUploadData");
    }
}
