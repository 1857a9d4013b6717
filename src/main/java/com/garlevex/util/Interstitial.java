/*
 * Loads a publisher interstitial ad, shows it as soon as it loads, retries after network errors,
 * and keeps stored timestamps that decide when an ad may appear. Each displayInterstitial call
 * builds a fresh ad and request. The inner listener shows the loaded ad, logs loads, retries and
 * failures to analytics, and forwards each event to an optional InterstitialListener. The time
 * checks and a running counter live in Preferences; the time keys end in mDisplayOrder, so
 * instances with different orders keep separate clocks.
 */
package com.garlevex.util;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Time;

import com.facebook.FacebookSdk;
import com.garlevex.common.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Interstitial {
    /**
     * With 2, a network failure gets at most three load attempts per displayInterstitial call: the
     * first, then two retries. The third failure reaches the listener.
     */
    private static final int MAX_RETRIES = 2;
    private static final String UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    /**
     * The time key prefixes are completed with "_" and mDisplayOrder, while the activity count key
     * is used as is.
     */
    private static final String INTERSTITIAL_DISPLAY_TIME = "GARLEVEX_BIBLE_BOOK_OF_PROVERBS_Interstitial_display_time";
    private static final String INTERSTITIAL_INSTALLATION_TIME = "GARLEVEX_BIBLE_BOOK_OF_PROVERBS_InterstitialInterstitial_installation_time";
    private static final String INTERSTITIAL_ACTIVITY_COUNT= "GARLEVEX_BIBLE_BOOK_OF_PROVERBS_Interstitial_activity_count";

    /**
     * Hour intervals for isAvalilableToDisplay; the no-argument check uses 24.
     */
    public static final int INTERSTITIAL_DISPLAY_EVERY_TWELVE_HOURS = 12;
    public static final int INTERSTITIAL_DISPLAY_EVERY_TWENTY_FOUR_HOURS = 24;

    public static final int INTERSTITIAL_MAIN_AD = 0;
    public static final int INTERSTITIAL_NEWSLETTER_AD = 1;
    public static final int INTERSTITIAL_SECONDARY_AD = 2;

    private String mUnitId;
    private Context mContext;
    private InterstitialListener mListener;
    private PublisherInterstitialAd mInterstitial;
    private int retries = 0;
    /**
     * The two-argument constructor leaves this at 0.
     */
    private int mDisplayOrder;
    protected FirebaseAnalytics mFirebaseAnalytics;

    public Interstitial(Context mContext, String unitId) {
        this.mContext = mContext;
        try {
            // If analytics cannot start, mFirebaseAnalytics stays null. The logEvent calls below
            // sit inside try blocks, so the exception that follows is caught and printed.
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        } catch (Exception exce){exce.printStackTrace();}

        // An empty unit id falls back to UNIT_ID. unitId must not be null, since isEmpty is called
        // on it.
        if (unitId.isEmpty())
            mUnitId = UNIT_ID;
        else
            mUnitId = unitId;
    }

    public Interstitial(Context mContext, String unitId, int displayOrder) {
        this.mContext = mContext;
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        } catch (Exception exce){exce.printStackTrace();}

        if (unitId.isEmpty())
            mUnitId = UNIT_ID;
        else
            mUnitId = unitId;
        this.mDisplayOrder = displayOrder;
    }

    /**
     * A null listener is ignored and the current one is kept.
     */
    public void setListerner(InterstitialListener listener) {
        if (listener != null) {
            this.mListener = listener;
        }
    }

    /**
     * Builds a new ad object on every call, including each retry, and replaces mInterstitial. The
     * ad is shown by the listener in onAdLoaded, not here.
     */
    public void displayInterstitial() {
        mInterstitial = new PublisherInterstitialAd(mContext);
        mInterstitial.setAdUnitId(mUnitId);
        mInterstitial.setAdListener(new InterstitialAdListener());
        PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder().build();
        try {
            Utils.facebookAnalyticsTrackingView(FacebookSdk.getApplicationContext(),"ad_loading");
        }catch (Exception exce){exce.printStackTrace();}
        mInterstitial.loadAd(publisherAdRequest);
    }

    public boolean isAvalilableToDisplay() {
        return isAvalilableToDisplay(INTERSTITIAL_DISPLAY_EVERY_TWENTY_FOUR_HOURS);
    }

    /**
     * Times are in seconds. A stored time of 0 means nothing has been recorded, so the first check
     * passes. Otherwise the check passes only once displayEveryHours whole hours have gone by. At
     * 12 hours, 43200 / 60 / 60 / 24 is 0, so false; at 24 hours it is 1, so true. A stored time
     * at or after now gives false. A passing check stores now, so asking counts as a showing.
     * displayEveryHours must not be 0.
     */
    public boolean isAvalilableToDisplay(int displayEveryHours) {
        boolean isAvalilable = true;
        Time time = new Time();
        time.setToNow();
        long currentTime = time.toMillis(false) / 1000;
        String prefName = INTERSTITIAL_DISPLAY_TIME + "_" + mDisplayOrder;
        long interstitialDisplayTime = Preferences.getLong(mContext, prefName);
        if (interstitialDisplayTime != 0) {
            if (interstitialDisplayTime < currentTime) {
                long timeDiff = (currentTime - interstitialDisplayTime) / 60 / 60 / displayEveryHours;
                if (timeDiff < 1) {
                    isAvalilable = false;
                }
            }
            else {
                isAvalilable = false;
            }
        }

        if (isAvalilable) Preferences.saveLong(mContext, prefName, currentTime);
        return isAvalilable;
    }

    /**
     * The first call only records the start time and returns false. Later calls count whole
     * 12-hour periods since then. With count 2, 23 hours gives 1 period and false, while 24 hours
     * gives 2 and true. A start time at or after now gives false.
     */
    public boolean isInterstitialEnable(int count) {
        Time time = new Time();
        time.setToNow();
        long currentTime = time.toMillis(false) / 1000;

        String prefName = INTERSTITIAL_INSTALLATION_TIME + "_" + mDisplayOrder;
        long installionTime = Preferences.getLong(mContext, prefName);
        if (installionTime == 0) {
            Preferences.saveLong(mContext, prefName, currentTime);
            return false;
        }

        if (installionTime < currentTime) {
            // Elapsed time in 12-hour periods
            long timeDiff = (currentTime - installionTime) / 60 / 60 / 12;
            if (timeDiff >= count)
                return true;
        }
        return false;
    }

    /**
     * The counter resets to 0 when an ad loads or when retries run out, so a later
     * displayInterstitial starts afresh. When they run out, the listener gets a network error.
     */
    private void retryAdLoading() {
        if (retries < MAX_RETRIES) {
            try {
                Utils.facebookAnalyticsTrackingView(FacebookSdk.getApplicationContext(),"retry_ad_loading");
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ads");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "retry_ad_loading");
                bundle.putString("text", "netework_error_retry");
                bundle.putLong(FirebaseAnalytics.Param.VALUE, 1);
                mFirebaseAnalytics.logEvent("retry_ad_loading", bundle);
            }catch (Exception exce){exce.printStackTrace();}
            retries++;
            displayInterstitial();
        }
        else {
            retries = 0;
            if (mListener != null)
                mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    /**
     * Reads the stored counter (0 when absent), adds one and stores it, so the first call returns
     * 1.
     */
    public static int activityCount(Context ctx) {
        int count = Preferences.getInteger(ctx, INTERSTITIAL_ACTIVITY_COUNT);
            count++;

        Preferences.saveInteger(ctx, INTERSTITIAL_ACTIVITY_COUNT, count);
        return count;
    }

    public static void resetActivityCount(Context ctx) {
        Preferences.saveInteger(ctx, INTERSTITIAL_ACTIVITY_COUNT, 0);
    }

    /**
     * Inner class, so the callbacks reach retries, mInterstitial and mListener of the owning
     * instance.
     */
    private class InterstitialAdListener extends AdListener {

        @Override
        public void onAdLoaded() {
            // A successful load clears the retry count and shows the ad at once.
            retries = 0;
            mInterstitial.show();
            try {
                Utils.facebookAnalyticsTrackingView(FacebookSdk.getApplicationContext(),"ad_loaded");
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ads");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ad_loaded");
                bundle.putString("text", "ad_loaded");
                bundle.putLong(FirebaseAnalytics.Param.VALUE, 1);
                mFirebaseAnalytics.logEvent("ad_loaded", bundle);
            }catch (Exception exce){exce.printStackTrace();}

            if (mListener != null) mListener.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            try {
                Utils.facebookAnalyticsTrackingView(FacebookSdk.getApplicationContext(),"ad_failed_to_load");
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ads");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ad_failed_to_load");
                bundle.putString("text", getErrorReason(errorCode));
                bundle.putLong(FirebaseAnalytics.Param.VALUE, 1);
                mFirebaseAnalytics.logEvent("ad_failed_to_load", bundle);
            }catch (Exception exce){exce.printStackTrace();}

            // Only network errors are retried. The listener sees a network error only after the
            // retries run out; any other code is passed straight on.
            if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                retryAdLoading();
            }
            else {
                if (mListener != null) mListener.onAdFailedToLoad(errorCode);
            }
        }
        @Override
        public void onAdOpened() {
            if (mListener != null) mListener.onAdOpened();
        }

        @Override
        public void onAdClosed() {
            if (mListener != null) mListener.onAdClosed();
        }

        @Override
        public void onAdLeftApplication() {
            if (mListener != null) mListener.onAdLeftApplication();
        }

        /**
         * Text sent with the failure event; any code other than the four listed maps to "Unknown
         * error".
         */
        private String getErrorReason(int errorCode) {
            String errorReason = "";
            switch(errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "No fill";
                    break;
                default:
                    errorReason = "Unknown error";
                    break;
            }
            return errorReason;
        }
    }

    /**
     * onAdFailedToLoad receives the ad SDK's code for non-network failures, or
     * ERROR_CODE_NETWORK_ERROR once the retries are used up.
     */
    public interface InterstitialListener {
        public void onAdLoaded();
        public void onAdFailedToLoad(int errorCode);
        public void onAdOpened();
        public void onAdClosed();
        public void onAdLeftApplication();
    }
}
