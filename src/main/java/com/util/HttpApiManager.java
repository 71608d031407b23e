package com.util;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Sends the backend's requests on Volley; the answers arrive on the main thread.
 */
public class HttpApiManager {

	public interface HttpApiResponseCallback {
		void onApiReponse(String json);

		/** The backend answered with an HTTP error status. */
		void onServerError();

		/** No connection, or no answer in time. */
		void onNetworkError();
	}

	private static RequestQueue sQueue;

	public static void get(Context context, String url, final HttpApiResponseCallback callback) {
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callback.onApiReponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null) {
					callback.onServerError();
				} else {
					callback.onNetworkError();
				}
			}
		});
		// The answers are the backend's current state; PageFragCourse keeps its own copy.
		request.setShouldCache(false);
		queue(context).add(request);
	}

	private static synchronized RequestQueue queue(Context context) {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sQueue;
	}
}
