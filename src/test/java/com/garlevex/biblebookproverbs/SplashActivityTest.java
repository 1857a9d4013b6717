/*
 * Launches SplashActivity under Robolectric against the local ContentServer and waits until
 * ServiceHelper's singleton holds both feeds. It then checks the counts the sample feeds give,
 * five quotes and two apps.
 */
package com.garlevex.biblebookproverbs;

import static org.junit.Assert.assertEquals;

import com.garlevex.service.Quote;
import com.garlevex.service.ServiceHelper;
import com.garlevex.service.ServiceHelperTest;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Also the app's start here: launches SplashActivity and prints what ServiceHelper then holds. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launchLoadsQuotesAndApps() throws Exception {
        // The server has to be up before setup, because setup runs onCreate, and onCreate starts
        // both downloads.
        ContentServer.start();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ServiceHelper helper = ServiceHelper.Instance();
        ServiceHelperTest.awaitDownloads(helper);

        for (Quote quote : helper.GetQuotes()) {
            System.out.println("quote " + quote.getId() + " [" + quote.getSport() + "] " + quote.getAuthor() + ": " + quote.getText());
        }
        for (OtherAppInfo app : helper.GetAppList()) {
            System.out.println("app " + app.getAppName() + " " + app.getAppUrl() + " " + app.getIcon() + ": " + app.getAppDesc());
        }
        // These counts depend on the sample feed files; changing those files means changing these
        // numbers.
        assertEquals(5, helper.GetQuotes().size());
        assertEquals(2, helper.GetAppList().size());
    }
}
