/*
 * Turns incoming push messages into a system notification and stores new registration tokens.
 * onMessageReceived first drops messages whose appVersionV2 data value is above the installed
 * version code. Then sendNotification builds a notification that opens SplashActivity with the
 * message's data as extras, with a big picture when the image URL can be downloaded. onNewToken
 * saves a new token in preferences when it differs from the stored one.
 */
package com.ixtadex.gsrtc.bus.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixtadex.gsrtc.bus.R;
import com.ixtadex.gsrtc.bus.SplashActivity;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class ExtendedFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * The same id is used by the builder and the channel created on Oreo and later, so
     * notifications land in that channel.
     */
    private static final String CHANNEL_ID = "CHANNEL_ID";
    private static final String CHANNEL_NAME = "CHANNEL NAME";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages meant for a newer app version are dropped before any notification is built.
        if (!this.isAppVersionCompatible(remoteMessage)) return;

        this.sendNotification(remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Compared without regard to case; the preference is written only when the token changed.
        if (!token.equalsIgnoreCase(PreferencesHelper.getKeyToken())) {
            PreferencesHelper.setKeyToken(token);
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        // Data-only messages without a notification payload show nothing.
        if (remoteMessage == null || remoteMessage.getNotification() == null)
            return;

        Intent intent = new Intent(this, SplashActivity.class);

        // Every data pair is copied into the launch intent as a string extra for SplashActivity to
        // read.
        if (!remoteMessage.getData().isEmpty()) {
            Map<String, String> map = remoteMessage.getData();
            Set<String> keys = map.keySet();
            String key;
            for (String s : keys) {
                key = s;
                intent.putExtra(key, map.get(key));
            }
        }

        // Opening the notification clears the existing task and starts a fresh one at
        // SplashActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists from API 23, so older devices get only FLAG_UPDATE_CURRENT; with
        // the fixed request code 1000, each new message replaces the extras of the earlier pending
        // intent.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(this, 1000 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 1000 /* Request code */, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String title;
        // A missing or empty title falls back to the app name.
        if (Utils.isNullOrEmpty(remoteMessage.getNotification().getTitle())) {
            title = getString(R.string.app_name);
        } else {
            title = remoteMessage.getNotification().getTitle();
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(title)
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // Stays null when there is no image URL or the download fails, and the notification is
        // then shown without the big picture style.
        Bitmap bitmap = null;
        if (remoteMessage.getNotification().getImageUrl() != null) {
            bitmap = this.getBitmapFromURL(remoteMessage.getNotification().getImageUrl().toString());
        }

        if (bitmap != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(remoteMessage.getNotification().getBody()));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Called on every message; creating a channel whose id already exists does not reset
            // its settings.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 1001 makes each new notification replace the one shown before.
        notificationManager.notify(1001 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Downloads on the calling thread and returns null on any exception; decodeStream also gives
     * null when the bytes are not an image.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(strURL);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);

            httpURLConnection.connect();

            try (InputStream inputStream = httpURLConnection.getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * True when the message has no appVersionV2 value; otherwise the installed version code must
     * be at least that value, e.g. "42" against an installed 41 gives false.
     */
    private boolean isAppVersionCompatible(RemoteMessage remoteMessage) {
        int appVersionCodeV2 = 0;

        if (Utils.isNullOrEmpty((String) remoteMessage.getData().get("appVersionV2")))
            return true;
        else {
            appVersionCodeV2 = Integer.parseInt((String) remoteMessage.getData().get("appVersionV2"));
        }

        // If the package lookup fails the code stays 0, so any positive required version makes the
        // message be dropped.
        long versionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = PackageInfoCompat.getLongVersionCode(pInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionCode >= appVersionCodeV2;
    }
}
