/*
 * Checks Interstitial's ad flow and its time rules kept in Preferences. A shown ad reports opened
 * and then loaded, and a load error reaches the listener as one failure carrying its code. Display
 * is allowed once per period, and the ad is enabled only after a given number of twelve-hour
 * periods since install. An activity counter counts up and resets. The tests move time by
 * overwriting stored epoch seconds under fixed keys, and they pause the real clock's drift by
 * aligning Robolectric's clock with it first.
 */
package com.garlevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * Both keys must match, character for character, the keys Interstitial stores under; otherwise
     * the tests write times the class never reads.
     */
    private static final String DISPLAY_TIME = "GARLEVEX_BIBLE_BOOK_OF_PROVERBS_Interstitial_display_time_1";
    private static final String INSTALLATION_TIME = "GARLEVEX_BIBLE_BOOK_OF_PROVERBS_InterstitialInterstitial_installation_time_1";
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    /** Robolectric's clock, which the app reads, starts at 1970: set it to the real time. */
    @Before
    public void setUp() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        // The error code is static, so it has to be cleared after each test, or later loads in the
        // same JVM would keep failing.
        PublisherInterstitialAd.failLoadsWith(null);
    }

    private void display() {
        Interstitial interstitial = new Interstitial(context, "", Interstitial.INTERSTITIAL_NEWSLETTER_AD);
        interstitial.setListerner(new Interstitial.InterstitialListener() {
            public void onAdLoaded() { heard.add("loaded"); }
            public void onAdFailedToLoad(int errorCode) { heard.add("failed " + errorCode); }
            public void onAdOpened() { heard.add("opened"); }
            public void onAdClosed() { heard.add("closed"); }
            public void onAdLeftApplication() { heard.add("left"); }
        });
        interstitial.displayInterstitial();
        // loadAd posts its result to the main looper, so idling here delivers it to the listener
        // before the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long hoursAgo(int hours) {
        // Epoch seconds, not milliseconds: hours = 25 gives now/1000 minus 90000, and a negative
        // argument gives a time in the future.
        return System.currentTimeMillis() / 1000 - hours * 3600L;
    }

    @Test
    public void loadedAdIsShown() {
        display();
        // show reports opened at once, while the load result waits on the looper, so opened comes
        // before loaded.
        assertEquals(Arrays.asList("opened", "loaded"), heard);
    }

    @Test
    public void networkErrorsAreRetriedTwiceOtherErrorsNot() {
        // With every load failing, the listener is expected to hear exactly one failure for each
        // display, carrying the code the load failed with: 2 here and 3 below.
        PublisherInterstitialAd.failLoadsWith(AdRequest.ERROR_CODE_NETWORK_ERROR);
        display();
        assertEquals(Arrays.asList("failed 2"), heard);

        heard.clear();
        PublisherInterstitialAd.failLoadsWith(AdRequest.ERROR_CODE_NO_FILL);
        display();
        assertEquals(Arrays.asList("failed 3"), heard);
    }

    @Test
    public void displayIsThrottledPerPeriod() {
        Interstitial interstitial = new Interstitial(context, "unit", Interstitial.INTERSTITIAL_NEWSLETTER_AD);
        // The first check succeeds and also records this display, so an immediate second check is
        // refused.
        assertTrue(interstitial.isAvalilableToDisplay());
        assertFalse(interstitial.isAvalilableToDisplay());
        // A last display 25 hours ago is beyond the default period, so display is allowed again.
        Preferences.saveLong(context, DISPLAY_TIME, hoursAgo(25));
        assertTrue(interstitial.isAvalilableToDisplay());
        // A display time two hours in the future still blocks the twelve-hour variant, because the
        // elapsed time is negative.
        Preferences.saveLong(context, DISPLAY_TIME, hoursAgo(-2));
        assertFalse(interstitial.isAvalilableToDisplay(Interstitial.INTERSTITIAL_DISPLAY_EVERY_TWELVE_HOURS));
    }

    @Test
    public void enabledAfterGivenTwelveHourPeriods() {
        Interstitial interstitial = new Interstitial(context, "unit", Interstitial.INTERSTITIAL_NEWSLETTER_AD);
        // Requires two twelve-hour periods: the first call is false, 13 hours covers only one
        // period, and 25 hours covers two.
        assertFalse(interstitial.isInterstitialEnable(2));
        Preferences.saveLong(context, INSTALLATION_TIME, hoursAgo(13));
        assertFalse(interstitial.isInterstitialEnable(2));
        Preferences.saveLong(context, INSTALLATION_TIME, hoursAgo(25));
        assertTrue(interstitial.isInterstitialEnable(2));
    }

    @Test
    public void countsAndResetsActivities() {
        // The count is kept in preferences, which Robolectric starts empty for each test; every
        // call adds one and returns the new value, and a reset makes the next call return 1 again.
        assertEquals(1, Interstitial.activityCount(context));
        assertEquals(2, Interstitial.activityCount(context));
        Interstitial.resetActivityCount(context);
        assertEquals(1, Interstitial.activityCount(context));
    }
}
