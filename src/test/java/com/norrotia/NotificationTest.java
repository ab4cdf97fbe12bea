/*
 * Follows a local notification from StaticHelper.addLocalNotification, through the
 * NotificationTimerService start it asks for, to the posted notification and its tap intent. Also
 * checks push data and token changes from MyFirebaseMessagingService. The service is built by hand
 * from the recorded start intent, because Robolectric records a started service without running
 * it. The main looper is advanced with idleFor to reach the delayed post.
 */
package com.norrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The data mixes double and single quotes, so the JS check below also tests quote escaping.
     */
    private static final String DATA = "{\"gift\":'chips'}";

    // adds a notification as JS does; Android starts the service that the app asks for
    private ShadowNotificationManager addNotification(AppActivity activity, float seconds) {
        StaticHelper.addLocalNotification(seconds, "ic_launcher", "Daily chips", "Come and take them", DATA);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        // Flags 0 and start id 1 run onStartCommand once with the recorded intent.
        Robolectric.buildService(NotificationTimerService.class, started).create().startCommand(0, 1);
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Test
    public void notificationIsPostedAtItsTimeAndItsTapBringsItsData() {
        ActivityController<AppActivity> app = TestApp.start(null);
        ShadowNotificationManager notifications = addNotification(app.get(), 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // Nothing is posted after 50 seconds; by 65 seconds in total the 60-second post has run.
        assertEquals(0, notifications.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, notifications.size());

        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Daily chips", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and take them", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        Robolectric.buildActivity(AppActivity.class, tap).setup();
        // A fresh activity launched with the saved tap intent must expose the notification's data.
        assertEquals(DATA, StaticHelper.getNotificationData());

        StaticHelper.jsEngineLoaded();
        app.newIntent(tap);
        // The single quotes in the data reach JS escaped with backslashes inside the quoted
        // argument.
        assertTrue(TestApp.js().contains("onLoadFromNotification('{\"gift\":\\'chips\\'}')"));
    }

    @Test
    public void pendingNotificationIsDroppedWhenTheAppComesBack() {
        ActivityController<AppActivity> app = TestApp.start(null);
        ShadowNotificationManager notifications = addNotification(app.get(), 60);
        // A pause followed by a resume must drop the pending notification, so nothing is posted
        // even after 120 seconds.
        app.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(0, notifications.size());
    }

    @Test
    public void pushMessageDataAndNewTokenReachJs() {
        TestApp.start(null);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("data", DATA).build());
        // The "data" entry of the push message becomes the notification data that StaticHelper
        // returns.
        assertEquals(DATA, StaticHelper.getNotificationData());

        service.onNewToken("token-1");
        // A new token must both reach JS as onReceiveFCMToken() and be returned by getFCMToken.
        assertTrue(TestApp.js().contains("onReceiveFCMToken()"));
        assertEquals("token-1", StaticHelper.getFCMToken());
    }
}
