/*
 * Turns an incoming push message that carries a notification payload into a local system
 * notification. onMessageReceived copies the title and body, using an empty string for either one
 * that is absent, and passes them to sendNotification. sendNotification posts a notification on
 * the remote channel with the default notification sound, the app icon as the large icon, and a
 * tap action that opens the splash screen.
 */
package com.garlevex.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.garlevex.biblebookproverbs.R;
import com.garlevex.biblebookproverbs.SplashActivity;
import com.garlevex.common.Const;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = "";
        String body = "";
        // Only the notification payload is read; a message without one produces no notification
        // here.
        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getBody() != null){
                body = remoteMessage.getNotification().getBody();
            }
            if (remoteMessage.getNotification().getTitle() != null){
                title = remoteMessage.getNotification().getTitle();
            }
            sendNotification(title, body);
        }
    }

    private void sendNotification(String title, String messageBody) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once. CLEAR_TOP above closes any
        // activities stacked over a splash screen that is already running.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Drawable d = getResources().getDrawable(R.drawable.icon);

        Bitmap bm = null;
        // Only a BitmapDrawable yields a bitmap; for any other drawable type bm stays null and
        // null is passed as the large icon.
        if (d instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) d).getBitmap();
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, Const.NOTIFICATION_CHANNEL_REMOTE)
                        .setLargeIcon(bm)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText(messageBody)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID 0 makes each new message replace the notification still on screen instead
        // of adding another one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
