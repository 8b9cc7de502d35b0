/*
 * Gives the app one lazily created access point for RPC calls over Volley, configured beforehand
 * by init with the application, a base URL resource and an API interface. getAPI returns a dynamic
 * proxy of that interface whose annotated methods build request builders; callers pass a builder
 * to one of the send methods. The send methods wrap the caller's listeners so that successful
 * responses are checked first, optionally show a loader dialog, and enqueue the built request on a
 * shared queue. The session variants send at once only when SessionUpdater reports a valid
 * session. Session strings are stored through the application's saved strings.
 */
package elvora.com.cracknel.connections.volley;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.LruCache;
import android.widget.Toast;

import androidx.annotation.StringRes;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.CompleteProfileActivity;
import elvora.com.cracknel.connections.volley.annotations.RpcMethod;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.dialogs.LoaderDialog;
import elvora.com.cracknel.helpers.SessionUpdater;
import elvora.com.cracknel.models.GenericResponse;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

public class VolleyRpcSingleton extends Volley {

	/**
	 * 23 minutes in milliseconds: 23 × 60 × 1000 = 1,380,000, given to SessionUpdater as the
	 * session length.
	 */
	public static final long SESSION_TIME = 23 * 60 * 1000;
	private static final String KEY_COOKIE = "KEY_COOKIE";
	private static VolleyRpcSingleton instance;
	private static MyApplication application;
	private static int BASE_URL_RES;
	private static Class apiClazz;
	private RequestQueue requestQueue;
	private Object apiInstance = null;
	public LruCache lruCache = null;

	private VolleyRpcSingleton() {
	}

	/**
	 * Must run before the queue or the API is used; the application is cast to MyApplication, so
	 * any other Application subclass throws ClassCastException.
	 */
	public static <T> void init(@StringRes int baseUrlRes, Application application, Class<T> clazz) {
		VolleyRpcSingleton.BASE_URL_RES = baseUrlRes;
		VolleyRpcSingleton.application = ((MyApplication) application);
		VolleyRpcSingleton.apiClazz = clazz;
	}


	public static void onConfigChanged()
	{
		// Dropping the instance discards its request queue and cached API proxy; the next
		// getInstance builds fresh ones while the static configuration from init stays.
		instance = null;
	}

	public static VolleyRpcSingleton getInstance() {
		if (instance == null) {
			instance = new VolleyRpcSingleton();
		}
		return instance;
	}

	public RequestQueue addToRequestQueue(Request request) {
		if (requestQueue == null) {
			// The queue is created on first use from the stored application, so nothing is
			// allocated until a request is sent.
			requestQueue = newRequestQueue(application);
		}
		requestQueue.add(request);
		return requestQueue;
	}

	public <T> T getAPI() {
		if (apiInstance == null) {
			// The proxy is built once per instance; because each call reads BASE_URL_RES afresh,
			// changeEndpoint takes effect on the next API call without rebuilding it.
			apiInstance = createAPI(apiClazz);
		}
		return (T) apiInstance;
	}

	public static void changeEndpoint(@StringRes int baseUrlRes) {
		BASE_URL_RES = baseUrlRes;
	}

	private <T> T createAPI(Class<T> apiType) {
		return (T) Proxy.newProxyInstance(
				apiType.getClassLoader(),
				new Class[]{apiType},
				new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

						RpcMethod rpcMethod = method.getAnnotation(RpcMethod.class);

						// Only methods annotated with RpcMethod produce a value; any other method
						// called on the proxy returns null.
						if (rpcMethod != null) {
							// For example, a base URL string "X" becomes "X/rpc".
							String baseUrl = application.getString(BASE_URL_RES) + "/rpc";
							Class<?> returnType = method.getReturnType();
							// The method's return type must declare a constructor taking (String,
							// String, Object[]); it receives the URL, the annotation's method name
							// and the raw call arguments.
							Constructor<?> constructor = returnType.getDeclaredConstructor(String.class, String.class, Object[].class);
							return constructor.newInstance(baseUrl, rpcMethod.name(), args);
						}
						return null;
					}
				}
		);
	}

	public void saveSession(String session){
		application.saveString(KEY_COOKIE, session);
	}

	public String getSession(){
		return application.getSavedString(KEY_COOKIE, null);
	}

	public void removeSession(){
		application.saveString(KEY_COOKIE, null);
	}

	public <T> Request<T> buildRequest(Type type, RpcRequestBuilder<T> rpcRequestBuilder, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		return rpcRequestBuilder.build(type, listener, errorListener);
	}

	public <T> void buildRequestAndAddToQueue(Type type, RpcRequestBuilder<T> rpcRequestBuilder, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// This variant shows no loader and no toast; errors go straight to the caller.
		requestReadyToSend(type, rpcRequestBuilder, listener, errorListener);
	}

	public <T> void buildRequestAndAddToQueue(Context context, Type type, RpcRequestBuilder<T> rpcRequestBuilder, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// The loader is shown before the request is built; the wrapped listeners dismiss it on
		// response or error.
		LoaderDialog loader = LoaderDialog.show(context);
		requestReadyToSend(loader, type, rpcRequestBuilder, listener, errorListener);
	}

	/**
	 * The request is sent at once when the session is valid. Otherwise it is sent only if the
	 * updater calls afterSessionUpdated. When the refresh fails, the error listener is called
	 * instead.
	 */
	public <T> void checkSessionBuildRequestAndAddToQueue(final Type type, final RpcRequestBuilder<T> requestBuilder, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {

		// The anonymous updater captures the request arguments so the request can still be sent
		// after a later refresh.
		SessionUpdater sessionUpdater = new SessionUpdater(SESSION_TIME) {
			@Override
			public void afterSessionUpdated() {
				requestReadyToSend(type, requestBuilder, listener, errorListener);
			}

			@Override
			public void onFailed() {
				errorListener.onErrorResponse(new VolleyError("Session refresh failed"));
			}
		};

		if (sessionUpdater.isValidSession())
			requestReadyToSend(type, requestBuilder, listener, errorListener);
	}

	public <T> void checkSessionBuildRequestAndAddToQueue(final Context context, final Type type, final RpcRequestBuilder<T> requestBuilder, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {

		// The loader appears at once, even while a refresh is pending, so onFailed must dismiss it
		// or it would stay on screen.
		final LoaderDialog loader = LoaderDialog.show(context);

		SessionUpdater sessionUpdater = new SessionUpdater(SESSION_TIME) {
			@Override
			public void afterSessionUpdated() {
				requestReadyToSend(loader, type, requestBuilder, listener, errorListener);
			}

			@Override
			public void onFailed() {
				dismissDialog(loader);
				errorListener.onErrorResponse(new VolleyError("Session refresh failed"));
			}
		};

		if (sessionUpdater.isValidSession())
			requestReadyToSend(loader, type, requestBuilder, listener, errorListener);
	}

	private void dismissDialog(Dialog dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	private <T> void requestReadyToSend(final LoaderDialog loader, Type type, RpcRequestBuilder<T> requestBuilder, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
		// A local type joining both listener interfaces lets one object serve Volley as both the
		// success and the error callback.
		abstract class SimpleAnswerListener<T> implements Response.Listener<T>, Response.ErrorListener {
			@Override
			public abstract void onErrorResponse(VolleyError volleyError);
		}

		SimpleAnswerListener<T> simpleAnswerListener = new SimpleAnswerListener<T>() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissDialog(loader);
				errorListener.onErrorResponse(volleyError);
				// The toast uses the loader's context, so it can appear after the dialog is
				// dismissed; the caller's error listener runs first.
				Toast.makeText(loader.getContext(), R.string.cant_connect_to_server, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse(T response) {
				dismissDialog(loader);
				// checkResponse runs before the caller's listener, so the profile screen can be
				// launched and the caller still receives the same response.
				checkResponse(response);
				listener.onResponse(response);
			}
		};


		Request<T> request = buildRequest(type, requestBuilder, simpleAnswerListener, simpleAnswerListener);
		addToRequestQueue(request);
	}

	private <T> void checkResponse(T response) {
		if (response instanceof GenericResponse) {
			GenericResponse genericResponse = (GenericResponse) response;
			// Only a failed GenericResponse whose id is -83 triggers the launch; a successful
			// response, another id or a non-GenericResponse type is passed on untouched.
			if (!genericResponse.isSuccess() && genericResponse.getId() == -83) {
				Context context = MyApplication.getInstance();
				Intent intent = new Intent(context, CompleteProfileActivity.class);
				// NEW_TASK is required because the activity is started from the application
				// context, not from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
	}

	/**
	 * The variant without a loader passes errors through with no dismissal and no toast.
	 */
	private <T> void requestReadyToSend(Type type, RpcRequestBuilder<T> requestBuilder, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
		abstract class SimpleAnswerListener<T> implements Response.Listener<T>, Response.ErrorListener {
			@Override
			public abstract void onErrorResponse(VolleyError volleyError);
		}

		SimpleAnswerListener<T> simpleAnswerListener = new SimpleAnswerListener<T>() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				errorListener.onErrorResponse(volleyError);
			}

			@Override
			public void onResponse(T response) {
				checkResponse(response);
				listener.onResponse(response);
			}
		};

		Request<T> request = buildRequest(type, requestBuilder, simpleAnswerListener, simpleAnswerListener);
		addToRequestQueue(request);
	}

	public RequestQueue getRequestQueue() {
		// Shares lazy creation with addToRequestQueue, so whichever runs first creates the single
		// queue.
		if (requestQueue == null) {
			requestQueue = newRequestQueue(application);
		}

		return requestQueue;
	}
}
