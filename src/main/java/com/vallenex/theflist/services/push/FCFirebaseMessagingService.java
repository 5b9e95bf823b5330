/*
 * Turns incoming Firebase data messages into system notifications that open MainActivity.
 * onMessageReceived reads the type and message fields. When an icon URL is present, the image is
 * fetched with a shared Picasso instance and shown as a big picture. Otherwise, or when the fetch
 * fails, the launcher icon is used. Every notification shown raises FCPushService.badgeCount and
 * applies it to the launcher badge, and the type reaches MainActivity as the notification_type
 * extra.
 */
package com.vallenex.theflist.services.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.vallenex.theflist.App;
import com.vallenex.theflist.FCConfig;
import com.vallenex.theflist.R;
import com.vallenex.theflist.views.MainActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.OkHttpClient;

public class FCFirebaseMessagingService extends FirebaseMessagingService {

    // Picasso holds a Target only weakly: each one is kept here until its image has loaded or failed.
    private static final Set<Target> targets = new HashSet<>();
    /**
     * Built lazily on the main thread in downloadImageAndShowNotification and kept in this static
     * field for later notifications.
     */
    private static Picasso picasso;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        super.onMessageReceived(remoteMessage);

        App.print(remoteMessage.getData());

        // Only data payloads are handled; a message with no data fields shows nothing.
        if (remoteMessage.getData().size() > 0) {

            Map<String, String> params = remoteMessage.getData();

            int type = 0;
            if(params.containsKey("type")) {
                // type stays 0 when the field is absent; a value that is not an integer makes
                // parseInt throw NumberFormatException.
                type = Integer.parseInt(params.get("type"));
            }
            
            App.print("---> [NOTIFICATION]: NOTIFICATION RECEIVED | TYPE = " + type);

            App.print("---> [NOTIFICATION]: NOTIFICATION RECEIVED | DATA = " + params);

            String title = FCConfig.APP_NAME;
            // The title is always the app name, while body is null when no message field is sent.
            String body = params.get("message");

            // An absent or empty icon leads straight to a launcher-icon notification, with no
            // download.
            if (params.containsKey("icon") && !params.get("icon").equals("")) {
                App.print("---> [NOTIFICATION]: NOTIFICATION RECEIVED | ICON ONLINE OK! ");
                downloadImageAndShowNotification(params.get("icon"), title, body, type);
            } else {
                App.print("---> [NOTIFICATION]: NOTIFICATION RECEIVED | ICON DEFAULT APP! ");
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                showNotification(title, body, type, icon, false);
            }

        }

    }

    public void downloadImageAndShowNotification(final String imageUrl, final String title, final String message, final int notifType) {
        App.print("---> [NOTIFICATION]: NOTIFICATION START IMAGE DOWNLOAD -> INIT!");
        // Picasso's into() must be called on the main thread, so the load is posted to the main
        // looper with a one-second delay, and onMessageReceived returns before the image is
        // fetched.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                // One Picasso instance, with its own OkHttp downloader, is built for the first
                // notification and used for all later ones.
                if (picasso == null) {
                    Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
                    builder.downloader(new OkHttp3Downloader(new OkHttpClient()));
                    picasso = builder.build();
                }
                picasso.load(imageUrl)
                        .into(new Target() {
                            { targets.add(this); }

                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                // Dropping the target from the set lets it be collected once the
                                // image has been delivered.
                                targets.remove(this);
                                App.print("---> [NOTIFICATION]: NOTIFICATION IMAGE DOWNLOADED -> SHOW NOTIF!");
                                showNotification(title, message, notifType, bitmap, true);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                                // On failure the notification still appears, with the launcher
                                // icon and without the big-picture style.
                                targets.remove(this);
                                Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);
                                showNotification(title, message, notifType, icon, false);
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) { }
                        });

            }
        }, 1000);

    }

    public void showNotification(String title, String text, int type, Bitmap image, boolean isBigPicture) {

        // The launcher icon is decoded here for use as the large icon in the expanded big-picture
        // view, separate from the image passed in.
        Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher);

        // The count rises once per notification shown and is applied to the launcher shortcut
        // badge right away.
        FCPushService.badgeCount++;
        ShortcutBadger.applyCount(this, FCPushService.badgeCount);

        Intent intent = new Intent(this, MainActivity.class);

        App.print("---> [NOTIFICATION]: NOTIF-TYPE = " + type);
        Bundle extras = new Bundle();
        extras.putInt("notification_type", type);
        intent.putExtras(extras);

        // A unique action, the current time in milliseconds, keeps this intent from matching an
        // earlier one under request code 0, so FLAG_UPDATE_CURRENT cannot overwrite an older
        // notification's extras.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "ID";
        String channelName = "Name";

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder nBuilder;
        // From Android 8.0 on, a notification must name a channel; creating a channel that already
        // exists is allowed, so this runs for every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            nBuilder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

        } else {
          nBuilder = new NotificationCompat.Builder(getApplicationContext());
        }

        nBuilder
            .setTicker(title)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_HIGH)
            .setSmallIcon(R.drawable.icon_notification)
            .setLargeIcon(image)
            .setColor(0x2A2A2A);

        // Only a downloaded image gets the expanded big-picture style, with the launcher icon as
        // the large icon while expanded and the text as its summary.
        if (isBigPicture) {
            nBuilder.setStyle(
                new NotificationCompat.BigPictureStyle()
                  .bigPicture(image)
                  .bigLargeIcon(icon)
                  .setSummaryText(text)
            );
        }

        Notification notification = nBuilder.build();
        // Sound and vibration defaults and the auto-cancel and lights flags are OR-ed into the
        // built notification, keeping the flags the builder already set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        if (notificationManager != null) {
            // The id is the type plus the new badge count, so later notifications usually get
            // fresh ids and stack rather than replace each other; type 3 at count 5 gives id 8,
            // the same as type 4 at count 4.
            notificationManager.notify(type + FCPushService.badgeCount, notification);
        }

    }

}
