/*
 * Robolectric tests for MyFirebaseMessagingService. Each push is delivered by receive() as a
 * RECEIVE intent to a freshly set-up service, which returns the app's shadow NotificationManager,
 * so calls within one test pile their notifications into the same manager. The tests expect the
 * notification id to follow the game in the title (TOTO 1, 4D 2, SWEEP 3, none 0), and a tap to
 * open MainActivity. A game switched off in preferences, or a title starting with #, should post
 * nothing, and a new token should be logged under the TOTO4D tag.
 */
package com.qualara.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.qualara.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    ShadowNotificationManager receive(String title, String message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // A null title leaves the extra out altogether, which is how the missing-title case is
        // sent.
        if (title != null) {
            intent.putExtra("title", title);
        }
        intent.putExtra("message", message);
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(intent);
        // The notification service is one per application, so the manager returned here also holds
        // notifications from earlier receive calls in the same test.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aResultsMessagePostsItsNotificationThatOpensTheApp() {
        Notification notification = receive("New 4D results", "1st 1827").getNotification(2);
        assertEquals("New 4D results", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1st 1827", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent is the one wrapped in the notification's PendingIntent, that is, what a
        // tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void idsFollowTheGameAndTheAppNameStandsInForAMissingTitle() {
        ShadowNotificationManager manager = receive("New TOTO results", "a");
        receive("New SWEEP results", "b");
        receive(null, "c");
        assertEquals("a", manager.getNotification(1).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("b", manager.getNotification(3).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("SG TOTO 4D SWEEP", manager.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void switchedOffGamesAndHashTitlesPostNothing() {
        RuntimeEnvironment.getApplication().getSharedPreferences("NctamSgpToto4D", 0).edit()
                .putBoolean("Notify4D", false).commit();
        ShadowNotificationManager manager = receive("New 4D results", "x");
        receive("#silent", "y");
        assertEquals(0, manager.size());
    }

    @Test
    public void aNewTokenIsLogged() {
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "abc");
        Robolectric.setupService(MyFirebaseMessagingService.class).handleIntent(intent);
        assertEquals("NewToken: abc", ShadowLog.getLogsForTag("TOTO4D").get(0).msg);
    }
}
