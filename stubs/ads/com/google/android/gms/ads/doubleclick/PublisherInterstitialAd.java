// Stand-in for the ads SDK's PublisherInterstitialAd: there is no ad server here. loadAd answers
// onAdLoaded on the main thread, or onAdFailedToLoad while a test has set an error code with
// failLoadsWith; show() answers onAdOpened.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {
    private static Integer loadError;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
    }

    /** For tests: the error code that the following loads fail with, or null for none. */
    public static void failLoadsWith(Integer errorCode) {
        loadError = errorCode;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        final Integer error = loadError;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) adListener.onAdLoaded();
            else adListener.onAdFailedToLoad(error);
        });
    }

    public void show() {
        adListener.onAdOpened();
    }
}
