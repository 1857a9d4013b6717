/*
 * Each call opens the same named preferences file again, then writes one value with a synchronous
 * commit or reads one with a fixed default. The save methods return the commit result, or print a
 * NullPointerException and return false, for example with a null context. The getters and
 * deleteAllPreferences catch nothing.
 */
package com.garlevex.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over one SharedPreferences file, opened in private mode.
 */
public class Preferences {
    /**
     * Name of the file every helper uses; changing it leaves values already stored, such as
     * Interstitial's timestamps and counter, behind in the old file.
     */
    public static final String GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY = "hmobilebibleBookOfProverbs";

    public static boolean saveString(Context context, String key, String value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, value);
            // commit writes before returning and reports whether the write succeeded.
            return editor.commit();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return false;
        }
    }

    public static boolean saveBoolean(Context context, String key, boolean value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(key, value);
            return editor.commit();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return false;
        }
    }

    public static boolean saveInteger(Context context, String key, int value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(key, value);
            return editor.commit();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return false;
        }
    }

    public static boolean saveLong(Context context, String key, long value) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(key, value);
            return editor.commit();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            return false;
        }
    }

    /**
     * Absent keys read as "", false or 0; Interstitial treats a stored 0 as never recorded.
     */
    public static String getString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static int getInteger(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preferences.getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY, Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    /**
     * Stores an empty string instead of removing the key, so getString returns "" both for a
     * deleted key and for one never set.
     */
    public static void deleteString(Context context, String key) {
        saveString(context, key, "");
    }

    public static void deleteAllPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(GARLEVEX_BIBLE_BOOK_OF_PROVERBS_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Removes every key in the file, including Interstitial's display and start times, so
        // afterwards its checks behave as on first use.
        preferences.edit().clear().commit();
    }
}
