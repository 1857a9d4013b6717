/*
 * Exercises ServiceHelper: both downloads against ContentServer, keeping what is held when a
 * download fails or the XML is bad, browsing by author and sport, and its quote cursor, including
 * random picks. The download tests construct it with a Context, which starts both downloads, and
 * then wait in awaitDownloads. The other tests construct it without one and push XML straight into
 * onVolleyDownloadResponse, so no request is made. idleUntil and awaitDownloads are static so that
 * SplashActivityTest can reuse them.
 */
package com.garlevex.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.garlevex.biblebookproverbs.OtherAppInfo;
import com.garlevex.volley.VolleyInputStreamRequest;
import com.garlevex.volley.VolleyInputStreamRequestMoreApps;

import contentserver.ContentServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceHelperTest {
    /**
     * No file exists at this path, so ContentServer answers 404 and Volley reports an error for
     * both requests.
     */
    private static final String MISSING_URL = "https://content.example/apps/api/none.xml";
    private Context context;

    @Before
    public void setUp() throws Exception {
        // start returns at once after its first call, so every test may call it; that first call
        // also sets the JVM's HTTPS proxy and default socket factory.
        ContentServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper, where Volley delivers, until done says so (10 s at most). */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // The condition is checked before each round, so the loop ends as soon as it holds.
        // Otherwise it stops after 400 rounds of about 25 ms without failing, which leaves the
        // verdict to the caller's asserts.
        for (int i = 0; i < 400 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Waits for both feeds to arrive, reading the fields without starting another download. */
    public static void awaitDownloads(ServiceHelper helper) throws Exception {
        // These names must match ServiceHelper's private fields exactly; renaming either field
        // there makes this lookup throw NoSuchFieldException.
        Field quotes = ServiceHelper.class.getDeclaredField("m_mainList");
        Field apps = ServiceHelper.class.getDeclaredField("otherapplist");
        quotes.setAccessible(true);
        apps.setAccessible(true);
        // Done when the quotes field is no longer null and the apps list is non-empty. A quotes
        // feed that never arrives makes the loop run its full 10 s before the caller's asserts
        // fail.
        idleUntil(() -> quotes.get(helper) != null && !((List<?>) apps.get(helper)).isEmpty());
    }

    private static ServiceHelper withSampleQuotes() throws Exception {
        ServiceHelper helper = new ServiceHelper();
        // The no-argument constructor starts no download, so this sample file, read relative to
        // the working directory, becomes the only quote list; its five quotes have ids 1 to 5 in
        // order.
        helper.onVolleyDownloadResponse(new FileInputStream("stubs/content/apps/api/biblebooks/BibleBookProverbs.xml"));
        return helper;
    }

    private static InputStream xml(String text) {
        // Uses the platform default charset, which does not matter here because the test XML is
        // plain ASCII.
        return new ByteArrayInputStream(text.getBytes());
    }

    @Test
    public void downloadsQuotesFeed() throws Exception {
        ServiceHelper helper = new ServiceHelper(context);
        awaitDownloads(helper);
        List<Quote> quotes = helper.GetQuotes();
        assertEquals(5, quotes.size());
        Quote quote = quotes.get(2);
        assertEquals(3, quote.getId());
        assertEquals("Agur", quote.getAuthor());
        assertEquals("Wisdom", quote.getSport());
        assertEquals("Every word of God is pure.", quote.getText());
    }

    @Test
    public void downloadsMoreAppsFeed() throws Exception {
        ServiceHelper helper = new ServiceHelper(context);
        awaitDownloads(helper);
        ArrayList<OtherAppInfo> apps = helper.GetAppList();
        assertEquals(2, apps.size());
        OtherAppInfo app = apps.get(1);
        assertEquals("Book of Job", app.getAppName());
        assertEquals("http://content.example/icons/job.png", app.getIcon());
        assertEquals("http://content.example/apps/job", app.getAppUrl());
        assertEquals("The Book of Job to read offline.", app.getAppDesc());
    }

    @Test
    public void failedDownloadOrBadXmlKeepsWhatIsHeld() throws Exception {
        ServiceHelper helper = withSampleQuotes();
        List<Quote> held = helper.GetQuotes();
        // This XML is cut off, so parsing fails; assertSame checks that the helper keeps the very
        // same list object rather than replacing it or setting it to null.
        helper.onVolleyDownloadResponse(xml("<Quotes><Quote id='x'>"));
        assertSame(held, helper.GetQuotes());

        // Three Application elements go in: one with attributes a to d, one without d, and one
        // with all new values. The test only pins the result to exactly one app; the mapping from
        // attributes to apps is decided inside ServiceHelper.
        helper.onVolleyDownloadResponseMoreApps(xml("<Applications><Application a='1' b='2' c='3' d='4'/>"
                + "<Application a='1' b='2' c='3'/><Application a='5' b='6' c='7' d='8'/></Applications>"));
        assertEquals(1, helper.GetAppList().size());

        // A one-element array lets the lambdas count deliveries. Both callbacks run on the main
        // looper, so the count needs no locking.
        int[] delivered = new int[1];
        new VolleyInputStreamRequest(response -> {
            helper.onVolleyDownloadResponse(response);
            delivered[0]++;
        }).startDownloadBook(MISSING_URL, context);
        // A failed more-apps download arrives here as an empty stream rather than null, and must
        // leave the one held app in place.
        new VolleyInputStreamRequestMoreApps(response -> {
            helper.onVolleyDownloadResponseMoreApps(response);
            delivered[0]++;
        }).startDownloadBook(MISSING_URL, context);
        // Waits for both error callbacks; the assert right after it catches a delivery that never
        // came within the 10 s.
        idleUntil(() -> delivered[0] == 2);
        assertEquals(2, delivered[0]);
        assertSame(held, helper.GetQuotes());
        assertEquals(1, helper.GetAppList().size());
    }

    @Test
    public void browsesAuthorsAndSports() throws Exception {
        ServiceHelper helper = withSampleQuotes();
        // Names come back once each, in the order they first appear in the sample's quotes.
        assertEquals(Arrays.asList("Solomon", "Agur", "Lemuel"), helper.getAllAuthors());
        assertEquals(Arrays.asList("Wisdom", "Speech", "Work"), helper.getAllSports());
        // Matching ignores case: 'wisdom' finds the authors of the 'Wisdom' quotes, and 'SOLOMON'
        // and 'speech' below match the same way.
        assertEquals(Arrays.asList("Solomon", "Agur"), helper.getAllAuthourBySports("wisdom"));
        assertEquals(3, helper.GetQuotesByAuthor("SOLOMON").size());
        assertEquals(2, helper.GetQuotesBySport("speech").size());
    }

    @Test
    public void lookupsBeforeTheQuotesArriveFindNothing() {
        // The downloads have started, but the main looper is never idled, so nothing has been
        // delivered yet. The lookups are therefore expected to return null, not an empty list.
        ServiceHelper helper = new ServiceHelper(context);
        assertNull(helper.GetQuotesByAuthor("Solomon"));
        assertNull(helper.GetQuotesBySport("Wisdom"));
        assertNull(helper.getById(1));
    }

    @Test
    public void movesThroughQuotes() throws Exception {
        ServiceHelper helper = withSampleQuotes();
        // The cursor starts before the first quote: the first next gives id 1, and prev after two
        // nexts goes back to id 1.
        assertFalse(helper.hasPrevious());
        assertEquals(1, helper.next().getId());
        assertEquals(2, helper.next().getId());
        assertEquals(1, helper.prev().getId());
        assertEquals(2, helper.next().getId());
        // With the cursor on id 2, at index 1, nextIndex reads 2 and previousIndex reads 1.
        assertEquals(2, helper.nextIndex());
        assertEquals(1, helper.previousIndex());
        assertEquals(2, helper.current().getId());

        // A next straight after last still returns id 5; only after that does hasNext turn false
        // and next return null.
        assertEquals(5, helper.last().getId());
        assertEquals(5, helper.next().getId());
        assertFalse(helper.hasNext());
        assertNull(helper.next());
        assertEquals(1, helper.first().getId());

        assertEquals(4, helper.getById(4).getId());
        // An id that matches no quote returns id 4, the quote found by the previous lookup,
        // instead of null.
        assertEquals(4, helper.getById(99).getId());

        helper.first();
        // Starting from first, the random pick never returns the current quote, and it moves the
        // cursor: prev then gives the id just below the pick.
        Quote random = helper.getRandon();
        assertNotEquals(1, random.getId());
        assertEquals(random.getId() - 1, helper.prev().getId());
        assertTrue(helper.hasNext());
    }

    /** getRandon on its own daemon thread, so that a pick that never ends fails the test instead of hanging it. */
    private static Quote randomWithin5s(ServiceHelper helper) throws Exception {
        // get with a timeout throws TimeoutException after 5 s, and the daemon flag lets the JVM
        // exit even if the pick thread never finishes.
        FutureTask<Quote> pick = new FutureTask<>(helper::getRandon);
        Thread thread = new Thread(pick);
        thread.setDaemon(true);
        thread.start();
        return pick.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void randomPickReachesEveryOtherQuote() throws Exception {
        ServiceHelper helper = new ServiceHelper();
        helper.onVolleyDownloadResponse(xml("<Quotes><Quote id='1' author='a' sport='s'>one</Quote>"
                + "<Quote id='2' author='a' sport='s'>two</Quote></Quotes>"));
        // With two quotes and the cursor on the last one, the only other quote is id 1; picking
        // again from id 1 must give id 2.
        helper.last();
        assertEquals(1, randomWithin5s(helper).getId());
        assertEquals(2, randomWithin5s(helper).getId());

        // With a one-quote list there is nothing else to pick, so the pick has to return that
        // quote instead of looping.
        helper.onVolleyDownloadResponse(xml("<Quotes><Quote id='7' author='a' sport='s'>only</Quote></Quotes>"));
        assertEquals(7, randomWithin5s(helper).getId());
    }
}
