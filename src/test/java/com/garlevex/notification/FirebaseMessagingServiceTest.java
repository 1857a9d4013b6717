/*
 * Checks how FirebaseMessagingService turns a push message into a posted notification: title,
 * body, small and large icons, and a tap intent that opens SplashActivity. It also checks that a
 * message without a notification part posts nothing, and that a missing title becomes an empty
 * title rather than null.
 */
package com.garlevex.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.garlevex.biblebookproverbs.R;
import com.garlevex.biblebookproverbs.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {

    /**
     * Builds a RemoteMessage from raw bundle keys, hands it straight to onMessageReceived on a
     * freshly set-up service, and returns the notification posted under id 0, or null when none
     * was.
     */
    private Notification receive(String title, String body, boolean withNotificationPart) {
        Bundle bundle = new Bundle();
        // Whether this key is present is all that separates the two cases; the second test expects
        // no notification when it is left out.
        if (withNotificationPart) bundle.putString("gcm.n.e", "1");
        if (title != null) bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(bundle));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps posted notifications by id, so reading id 0 ties these tests to the
        // service posting under that id.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void messageIsShownAsNotificationThatOpensSplash() {
        Notification notification = receive("Daily proverb", "Be wise.", true);
        assertEquals("Daily proverb", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Be wise.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void missingPartsPostNothingOrAnEmptyTitle() {
        assertNull(receive("Daily proverb", "Be wise.", false));
        // With no title key at all, the title extra must read as an empty string, not null.
        assertEquals("", receive(null, "Be wise.", true).extras.getString(Notification.EXTRA_TITLE));
    }
}
