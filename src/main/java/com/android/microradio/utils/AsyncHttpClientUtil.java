/*
 * Sends the app's HTTP requests after a connectivity check. Form posts, JSON posts and plain GETs
 * go through loopj and hand the raw body text to an OnAsyncHttpResponse. The timed GET goes
 * through Volley and hands a parsed JSONObject to an OnRequestObjectListener. Every request method
 * first runs hasNet, which shows a toast and ends in a failure callback when NetTools reports no
 * network. Each request method then passes its url through url, so one system property can send
 * all traffic to another server. The map form of postJson serializes through getJson and then
 * calls the String form.
 */
package com.android.microradio.utils;

import android.content.Context;

import com.android.microradio.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each call builds a fresh loopj AsyncHttpClient for the String callbacks; the JSONObject callback
 * goes through one shared Volley queue. Every loopj request carries the X_VOJS_TOKEN header.
 */
public class AsyncHttpClientUtil {
	/**
	 * Used for the connectivity check and toast, as the loopj context in postJson, and to reach
	 * the application context when the shared Volley queue is first built.
	 */
	Context context;

	public AsyncHttpClientUtil(Context context) {
		this.context = context;
	}

	/**
	 * Returns true when a network is available, otherwise shows a toast and
	 * returns false.
	 */
	private boolean hasNet() {
		if (NetTools.getInstance().getNetworkState(context) == NetTools.NONE) {
			Utils.showToast(context, R.string.nonet);
			return false;
		}
		return true;
	}

	public void post(String url, RequestParams params,
			final OnAsyncHttpResponse response) {
		if (!hasNet()) {
			// With no network, the failure arrives synchronously with a null error and null
			// content, after hasNet has already shown its toast, and no request is made.
			response.onFailure(null, null);
			return;
		}
		url = url(url);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.addHeader("X_VOJS_TOKEN", "YOUR_API_TOKEN");
		// The timeout is in milliseconds, so each loopj request gives up after 5 seconds.
		httpClient.setTimeout(5000);
		httpClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (response != null) {
					response.onFailure(error, content);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (response != null) {
					// Only the body reaches the caller, and the status code is dropped, so every
					// response that loopj treats as a success looks the same to the caller.
					response.onSuccess(content);
				}
			}

		});
	}

	public void postJson(String url, Map<String, String> map,
			OnAsyncHttpResponse asyncHttpResponse) {
		if (!hasNet()) {
			asyncHttpResponse.onFailure(null, null);
			return;
		}
		String json = getJson(map);
		// Delegates to the String overload, which checks connectivity again and applies the url
		// rewrite there.
		this.postJson(url, json, asyncHttpResponse);
	}

	public void postJson(String url, String json,
			final OnAsyncHttpResponse asyncHttpResponse) {
		if (!hasNet()) {
			asyncHttpResponse.onFailure(null, null);
			return;
		}
		url = url(url);
		StringEntity entity = null;
		try {
			entity = new StringEntity(json, "UTF-8");
		} catch (RuntimeException e) { // httpcore 4.4 throws UnsupportedCharsetException
			e.printStackTrace();
		}
		// When the entity cannot be built, the method returns without sending anything and without
		// calling either callback.
		if (entity != null) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.addHeader("X_VOJS_TOKEN", "YOUR_API_TOKEN");
			httpClient.setTimeout(5000);
			// Passing an explicit application/json content type sends the string as the raw
			// request body, not as form parameters as post does.
			httpClient.post(context, url, entity, "application/json",
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							if (asyncHttpResponse != null) {
								asyncHttpResponse.onFailure(error, content);
							}
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
							if (asyncHttpResponse != null) {
								asyncHttpResponse.onSuccess(content);
							}
						}
					});
		}
	}

	public String getJson(Map<String, String> map) {
		if (map != null) {
			Set<String> set = map.keySet();
			Iterator<String> iter = set.iterator();
			// Each map entry becomes a string-valued member, so the result is {"id":"7"} rather
			// than {"id":7}. Member order follows the map's iteration order, and a null value
			// makes put remove the key instead of storing a JSON null.
			JSONObject object = new JSONObject();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = map.get(key);
				try {
					object.put(key, value);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return object.toString();
		}
		return null;
	}

	public void get(String url, final OnAsyncHttpResponse asyncHttpResponse) {
		if (!hasNet()) {
			asyncHttpResponse.onFailure(null, null);
			return;
		}
		url = url(url);
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(5000);
		httpClient.addHeader("X_VOJS_TOKEN", "YOUR_API_TOKEN");
		httpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				if (asyncHttpResponse != null) {
					asyncHttpResponse.onFailure(error, content);
				}
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				if (asyncHttpResponse != null) {
					asyncHttpResponse.onSuccess(content);
				}
			}

		});
	}

	public void get(String url, int timeout, final OnRequestObjectListener listener) {
		if (!hasNet()) {
			listener.onErrorResponse(null);
			return;
		}
		url = url(url);
		JsonObjectRequest json = new JsonObjectRequest(Request.Method.GET,
				url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (listener != null) {
							listener.onResponse(response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onErrorResponse(error);
						}
					}
				});
		// The first attempt waits timeout milliseconds, and there is one retry. The backoff
		// multiplier of 1 doubles the wait, so with 3000 the retry waits 6000 ms.
		json.setRetryPolicy(new DefaultRetryPolicy(timeout,1,1.0f));
		// The queue is built lazily on the first timed get, from the application context, so the
		// static field does not hold on to an Activity.
		if (queue == null) {
			queue = Volley.newRequestQueue(context.getApplicationContext());
		}
		queue.add(json);
	}

	/** One Volley queue, with its dispatcher threads, serves every timed get. */
	private static RequestQueue queue;

	/**
	 * The JVM property microradio.server (e.g. http://127.0.0.1:8093), when set, takes the place of
	 * the url's scheme, host and port; unset, the url stands.
	 */
	private static String url(String url) {
		String server = System.getProperty("microradio.server");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	public interface OnAsyncHttpResponse {
		public void onFailure(Throwable error, String content);

		public void onSuccess(String content);
	}

	public interface OnRequestObjectListener {
		public void onErrorResponse(Throwable error);

		public void onResponse(JSONObject response);
	}
}
