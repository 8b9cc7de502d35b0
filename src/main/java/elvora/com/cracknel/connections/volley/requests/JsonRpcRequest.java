/*
 * Base for JSON-RPC calls over Volley. The constructor builds the whole POST body once, and
 * getHeaders adds HTTP Basic authentication from the signed-in user. Subclasses supply the
 * response parsing that turns the reply into T.
 */
package elvora.com.cracknel.connections.volley.requests;

import android.util.Base64;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.models.User;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonRpcRequest<T> extends JsonRequest<T> {

    private static final String JSONRPC_PARAM_ID = "id";
    private static final String JSONRPC_PARAM_METHOD = "method";
    private static final String JSONRPC_PARAM_PARAMETERS = "params";
    public static final String TAG = "JsonRpcRequest";

    public JsonRpcRequest(String url, final String method,
                          Response.Listener<T> listener,
                          Response.ErrorListener errorListener, final Object... params) throws JSONException {
        // The body is an anonymous JSONObject subclass filled in its initializer, because super
        // must be the first statement. A fresh random UUID serves as the id of each request. For
        // method "sum" with params 1 and 2, the body is
        // {"id":"<uuid>","method":"sum","params":[1,2]}, with key order not fixed.
        super(Request.Method.POST, url,
                new JSONObject() {{
                    putOpt(JSONRPC_PARAM_ID, UUID.randomUUID().toString());
                    putOpt(JSONRPC_PARAM_METHOD, method);
                    // With null or no params the member is left out entirely, rather than sent as
                    // an empty array.
                    if (params != null && params.length != 0) {
                        putOpt(JSONRPC_PARAM_PARAMETERS, new JSONArray(Arrays.asList(params)));
                    }
                }}.toString(),
                listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // A new map is built on every call, so subclasses can add to the returned map freely.
        Map<String, String> headers = new HashMap<>();

        User user = MyApplication.getInstance().getSignedInUser();

        if (MyApplication.getInstance().getSignedInUser() != null) {

            // Joins the credentials as username:password and Base64-encodes them without line
            // breaks, since a wrapped value would split the header. The bytes use the platform
            // default charset.
            String authValue = user.getUsername() + ":" + user.getPassword();
            String auth = Base64.encodeToString(authValue.getBytes(), Base64.NO_WRAP);

            headers.put("Authorization", "Basic " +
                    auth);
        }
        return headers;
    }
}
