/*
 * Drives one push end to end. An empty data map is delivered first and must post nothing. A full
 * map must then post a notification on the default channel and record a "sent" pixel. Its tap
 * intent must route through the splash screen to the main screen with the push fields as extras,
 * record an "open" pixel and select the rewards tab.
 */
package com.galtavik.paction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galtavik.paction.fcm.MyFirebaseMessagingService;
import com.galtavik.paction.splash.SplashActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest extends AppTest {

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheAppWithItsTarget() throws Exception {
        signedInUserAtMainScreen("push.user@example.com");
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // An empty map carries no message, so no notification may be posted; checking this first
        // also makes get(0) below read the only notification there is.
        deliverPush(Map.of());
        assertEquals(0, notifications.size());

        deliverPush(Map.of("message", "Time for a walk", "push_type", "section", "content_id", "rewards",
                "push_id", "p-17", "campaign_id", "c-3"));
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Time for a walk", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitFor(() -> pixelNotification("sent"));

        // The saved intent is what tapping the notification would launch, so a fresh
        // SplashActivity built from it replays the tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Intent main = nextActivity(Robolectric.buildActivity(SplashActivity.class, tap).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("section", main.getStringExtra("push_type"));
        assertEquals("rewards", main.getStringExtra("content_id"));
        waitFor(() -> pixelNotification("open"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // push_type "section" with content_id "rewards" must select the rewards tab; it is polled
        // because the switch can happen after setup.
        waitFor(() -> navigation.getSelectedItemId() == R.id.navigation_rewards);
    }

    /**
     * True once any pixel event to a path ending in /notification has this action together with
     * push_id p-17 and campaign_id c-3, the values of the test's second push.
     */
    private static boolean pixelNotification(String action) {
        return servers.pixelEvents().stream().anyMatch(event -> event.get("path").endsWith("/notification")
                && action.equals(event.get("action")) && "p-17".equals(event.get("push_id"))
                && "c-3".equals(event.get("campaign_id")));
    }

    /**
     * Delivers a push as the device does: the RECEIVE broadcast goes to Firebase's receiver, which
     * starts the messaging service; returns once the service has handled it and stopped.
     */
    private static void deliverPush(Map<String, String> data) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND)
                .putExtra("from", "1034");
        data.forEach(receive::putExtra);
        app.sendBroadcast(receive);
        // The broadcast is handled asynchronously, so this polls until a started service is
        // recorded; otherwise getNextStartedService could return null.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        // Robolectric only records the start, so the service is built from that intent and given
        // onStartCommand with flags 0 and start id 1.
        ServiceController<MyFirebaseMessagingService> service = Robolectric
                .buildService(MyFirebaseMessagingService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // Returning only after stopSelf means any notification has already been posted when the
        // caller asserts.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }
}
