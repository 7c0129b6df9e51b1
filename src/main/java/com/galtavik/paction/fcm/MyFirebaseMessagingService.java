/*
 * Receives push events from Firebase Cloud Messaging. A new token is saved to default
 * SharedPreferences and flagged as new, which FcmHelper later reads to decide whether to resend
 * it. A data message with a non-empty payload is shown as a notification and then reported to
 * AnalyticsHelper as "sent". Tapping the notification opens SplashActivity with the push type,
 * content id and, when a push id is present, the whole payload as extras. The preference keys and
 * extra names are public constants shared with other classes.
 */
package com.galtavik.paction.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galtavik.paction.MainApplication;
import com.galtavik.paction.R;
import com.galtavik.paction.analytics.AnalyticsHelper;
import com.galtavik.paction.splash.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The first three keys are SharedPreferences entries shared with FcmHelper; the rest are names
     * for Intent extras and payload entries.
     */
    public static final String FCM_TOKEN_NEW = "fcm_token_new";
    public static final String FCM_TOKEN_USER = "fcm_token_user";
    public static final String FCM_TOKEN = "fcm_token";
    public static final String PUSH_TYPE = "push_type";
    public static final String PUSH_ID = "push_id";
    public static final String PUSH_DATA = "push_data";
    public static final String CONTENT_ID = "content_id";
    public static final String DEEP_LINK = "deep_link";
    public static final String IS_DEEP_LINK = "is_deep_link";
    public static final String CLICK_NOTIFICATION = "click_notification";
    private static final String TAG = "panda";

    @Override
    public void onNewToken(String token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(FCM_TOKEN_NEW, true).apply();
        editor.putString(FCM_TOKEN, token).apply();

        Log.e(TAG, "onNewToken: token received");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Map<String, String> params = remoteMessage.getData();
        // The payload is copied into a HashMap because putExtra needs a Serializable map; the copy
        // is what is passed on and reported.
        HashMap<String, String> receivedData = new HashMap<>(params);
        // A message with an empty data payload is neither shown nor reported.
        if (receivedData.size() > 0) {

            // The text comes from the "message" entry; if it is missing, the notification is built
            // with null text.
            sendNotification(receivedData.get("message"), receivedData);

            AnalyticsHelper.INSTANCE.reportNotification(receivedData, "sent");
        }
    }

    private void sendNotification(String messageBody, HashMap<String, String> pushData) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra(PUSH_TYPE, pushData.get(PUSH_TYPE));
        intent.putExtra(CONTENT_ID, pushData.get(CONTENT_ID));
        if (pushData.get(PUSH_ID) != null) {
            // The full payload is attached only when a push_id entry is present; otherwise the
            // activity gets just the push type and content id.
            intent.putExtra(PUSH_DATA, pushData);
        }

        // Starts SplashActivity in a fresh task and clears any existing one, so tapping always
        // enters through the splash screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so an older notification opens with the extras of the newest push.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_logo3x)
                        .setColor(getResources().getColor(R.color.purple))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(messageBody));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so calling
            // this on every notification is harmless; the channel's visible name comes from the
            // achievements string.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.achievements),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Every notification uses id 0, so each new push replaces the previous notification
        // instead of stacking with it.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
