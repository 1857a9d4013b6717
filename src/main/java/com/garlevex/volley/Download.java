package com.garlevex.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * What both download requests share: one Volley request queue for the app, and a GET whose body
 * reaches the listener as a stream on the main thread, or null when the download fails.
 */
class Download {
    private static RequestQueue requestQueue;

    static void get(String url, Context context, final Response.Listener<InputStream> listener) {
        synchronized (Download.class) {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
        }
        requestQueue.add(new Request<InputStream>(Request.Method.GET, url, error -> listener.onResponse(null)) {
            @Override
            protected Response<InputStream> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new ByteArrayInputStream(response.data),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(InputStream response) {
                listener.onResponse(response);
            }
        });
    }
}
