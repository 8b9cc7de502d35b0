/*
 * Holds fixed request values and builds a device description string. getDeviceArg serialises a
 * JSON object with os set to "android" and deviceId set to the device model name from Build.MODEL,
 * giving {"os":"android","deviceId":"<model>"}.
 */
package elvora.com.cracknel.helpers;

import android.os.Build;

import com.google.gson.JsonObject;

public final class RequestParamsHelper {
	public static final String OS_STRING = "android";
    public static final String DEVICE_ID = android.os.Build.MODEL;
    public static final String FB_LOGIN_PROVIDER = "facebook";

    private RequestParamsHelper() {
    }

    public static String getDeviceArg() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("os", OS_STRING);
        jsonObject.addProperty("deviceId", DEVICE_ID);
        return jsonObject.toString();
    }
}
