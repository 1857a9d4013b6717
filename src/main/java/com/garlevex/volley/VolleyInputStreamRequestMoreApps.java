package com.garlevex.volley;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Downloads the more-apps feed and hands its body to the handler. A failed download hands an empty
 * body, which the handler takes as "nothing new".
 */
public class VolleyInputStreamRequestMoreApps {
    private HandlerOnDownloadResponseMoreApps handler;

    public interface HandlerOnDownloadResponseMoreApps {
        void onVolleyDownloadResponseMoreApps(InputStream aInputStream);
    }

    public VolleyInputStreamRequestMoreApps(HandlerOnDownloadResponseMoreApps handler) {
        this.handler = handler;
    }

    public void startDownloadBook(String url, Context context) {
        Download.get(url, context, response -> handler.onVolleyDownloadResponseMoreApps(
                response != null ? response : new ByteArrayInputStream(new byte[0])));
    }
}
