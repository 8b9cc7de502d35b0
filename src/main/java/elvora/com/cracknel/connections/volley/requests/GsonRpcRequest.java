/*
 * Sends a JSON-RPC call through the base class and turns the reply's result member into an object
 * of a given reflective type with Gson. It also keeps a cookie session. The Set-Cookie header of
 * each response is stored in VolleyRpcSingleton, and each later request sends the stored value
 * back as Cookie alongside the base headers. Charset, JSON and Gson failures become a Volley
 * ParseError, so nothing is thrown out of parsing.
 */
package elvora.com.cracknel.connections.volley.requests;

import android.util.Log;

import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRpcRequest<T> extends JsonRpcRequest<T> {

    protected static final String KEY_RESULT = "result";
    private static final String TAG = "GsonRpcRequest";

    /**
     * Target type for Gson. For a generic list this would be a TypeToken's type; for a plain
     * object a Class is enough.
     */
    private Type type;
    /**
     * Date strings in the result must match this pattern exactly, with the date and time run
     * together and no separator before the hour.
     */
    private Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().setDateFormat("yyyy-MM-ddHH:mm:ss").create();

    public GsonRpcRequest(Type type, String url, String method, Response.Listener<T> listener,
                          Response.ErrorListener errorListener, Object... params) throws JSONException {
        super(url, method, listener, errorListener, params);
        this.type = type;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Starts from the base headers, which carry Basic auth when a user is signed in, so the
        // cookie is added to that map instead of replacing it.
        Map<String, String> headers = super.getHeaders();
        String session = VolleyRpcSingleton.getInstance().getSession();
        Log.e(TAG, "session is set: " + (session != null));
        if (session != null) {
            headers.put("Cookie", session);
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {

            // Stores the new cookie before parsing, so the session is kept even when the body
            // turns out not to parse.
            updateSessionIfNeeded(response);

            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers));

            Log.d(TAG, "parseNetworkResponse: " + json);

            json = prepareJson(json);

            // Only the result member is used. A reply without it throws JSONException here, which
            // is reported as a ParseError. The value may be an object, array or primitive, and its
            // toString gives JSON text that Gson can read.
            Object result = new JSONObject(json).get(KEY_RESULT);

            return Response.success(
                    gson.fromJson(result.toString(), type),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    private void updateSessionIfNeeded(NetworkResponse response) {
        // The header map holds one value per name, so only one Set-Cookie value is seen. When it
        // is absent, the saved session stays as it was.
        String session = response.headers.get("Set-Cookie");
        if (session != null) {
            VolleyRpcSingleton.getInstance().saveSession(session);
        }
    }

    private String prepareJson(String json) {
        return json;
    }

}
