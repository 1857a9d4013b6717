/*
 * Static helpers used across the app: reading a whole InputStream into a UTF-8 string, logging an
 * exception with its stack trace under one tag, and recording a named Facebook app event.
 * FlushedInputStream wraps a stream and adds nothing, so reads pass straight through to it.
 */
package com.garlevex.common;

import android.content.Context;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {
    private static final String TAG = "Utils";

    public static class FlushedInputStream extends FilterInputStream {
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text.
     */
    public static String convertinputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Copies in 4 KB chunks until read returns -1, writing only the count actually read, so a
        // short last chunk adds no leftover bytes from the previous one.
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // Decoding waits until every byte is collected, so a multi-byte character split across two
        // chunks still decodes whole.
        return out.toString("UTF-8");
    }

    public static void LogException(Exception exception) {
        Log.e(TAG, exception.toString(), exception);
    }

    /**
     * Logs the view name as a Facebook app event.
     */
    public static void facebookAnalyticsTrackingView(Context context, String viewName) {
        AppEventsLogger.newLogger(context).logEvent(viewName);
    }
}
