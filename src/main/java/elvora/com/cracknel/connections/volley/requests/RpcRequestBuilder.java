package elvora.com.cracknel.connections.volley.requests;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;

import java.lang.reflect.Type;

/**
 * Holds one remote call (url, method, arguments) until VolleyRpcSingleton turns it into a
 * request. T is the type the JSON "result" is parsed into.
 */
public class RpcRequestBuilder<T> {

    private static final String TAG = "RpcRequestBuilder";

    private final String url;
    private final String method;
    private final Object[] params;

    /**
     * params is null for methods without arguments.
     */
    public RpcRequestBuilder(String url, String method, Object[] params) {
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public Request<T> build(Type type, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        try {
            return new GsonRpcRequest<T>(type, url, method, listener, errorListener, params);
        } catch (JSONException e) {
            Log.e(TAG, "build " + method + ": " + e.getMessage());
            throw new IllegalArgumentException(e);
        }
    }
}
