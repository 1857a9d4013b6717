package com.garlevex.volley;

import android.content.Context;

import java.io.InputStream;

/**
 * Downloads the quotes feed and hands its body to the handler, or null when the download fails.
 */
public class VolleyInputStreamRequest {
    private HandlerOnDownloadResponse handler;

    public interface HandlerOnDownloadResponse {
        void onVolleyDownloadResponse(InputStream response);
    }

    public VolleyInputStreamRequest(HandlerOnDownloadResponse handler) {
        this.handler = handler;
    }

    public void startDownloadBook(String url, Context context) {
        Download.get(url, context, handler::onVolleyDownloadResponse);
    }
}
