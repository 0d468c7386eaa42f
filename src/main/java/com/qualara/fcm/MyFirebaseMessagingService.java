/*
 * Turns incoming Firebase data messages into system notifications that open the main screen. The
 * title and message come from the data payload. Titles starting with "#" are dropped, and titles
 * announcing new TOTO, 4D or sweep results are checked against per-game preferences and given
 * their own notification id. It then builds the notification, creates the channel on Android O and
 * later, and posts it.
 */
package com.qualara.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.qualara.sgptoto4d.R;
import com.qualara.ui.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");
        // A missing title falls back to the app name, which then goes through the same prefix
        // checks.
        if (title == null)
            title = getString(R.string.app_name);
        if (title.startsWith("#")) return;
        SharedPreferences settings = getSharedPreferences("NctamSgpToto4D", MODE_PRIVATE);
        // Id 0 is shared by every title that matches none of the prefixes, so each such
        // notification replaces the one before it. Each game has its own id, so a new TOTO notice
        // replaces only the earlier TOTO one.
        int notificationId = 0;
        if (title.startsWith("New TOTO")) {
            // Each game preference defaults to true, so notifications stay on until the user turns
            // that game off.
            if (!settings.getBoolean("NotifyToto", true)) return;
            notificationId = 1;
        }
        if (title.startsWith("New 4D")) {
            if (!settings.getBoolean("Notify4D", true)) return;
            notificationId = 2;
        }
        if (title.startsWith("New SWEEP")) {
            if (!settings.getBoolean("NotifySweep", true)) return;
            notificationId = 3;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity to the front and closes any
        // activities above it, rather than stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        final String CHANNEL_ID = "my_channel_01";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "SG TOTO 4D SWEEP";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            android.app.NotificationChannel mChannel = new android.app.NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        notificationManager.notify(notificationId, notificationBuilder.build());
    }
    @Override
    public void onNewToken(String s) {
       Log.e("TOTO4D", "NewToken: " + s);
    }
}
