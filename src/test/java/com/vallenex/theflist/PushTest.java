/*
 * Drives the push handling directly, with no messaging backend: built RemoteMessages go into a
 * created FCFirebaseMessagingService, and the posted notifications are read from Robolectric's
 * shadow NotificationManager. A message without an "icon" entry is checked right after the call,
 * while one with an icon is only awaited, because its notification is posted after the photo
 * download. FCPushService.badgeCount is static and survives between messages, so checks are made
 * against a baseline. The third test triggers a token refresh for a stored account and checks the
 * "/savetoken" request the app sends.
 */
package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.vallenex.theflist.services.push.FCFirebaseInstanceIDService;
import com.vallenex.theflist.services.push.FCFirebaseMessagingService;
import com.vallenex.theflist.services.push.FCPushService;
import com.vallenex.theflist.views.MainActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

/** Push: a data message shows a notification; its tap opens its tab; a new token is saved. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Test
    public void aDataMessageShowsANotificationAndItsTapOpensTheMessages() throws Exception {
        FCFirebaseMessagingService service = Robolectric.buildService(FCFirebaseMessagingService.class).create().get();
        ShadowNotificationManager shown = shadowOf((NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE));
        // The count may already be raised by earlier messages, so increments are checked against
        // this baseline: from 3, for example, it must read 4 after the first message and 5 after
        // the second.
        int badge = FCPushService.badgeCount;

        // Without an "icon" entry the notification is expected to be posted during this call,
        // since its presence is asserted with no waiting.
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "1").addData("message", "Giulia wrote to you").build());
        assertEquals(1, shown.size());
        Notification plain = shown.getAllNotifications().get(0);
        // The title is a fixed app name, not a field of the message data.
        assertEquals("theflist", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Giulia wrote to you", plain.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(badge + 1, FCPushService.badgeCount);
        assertNull("no big picture without a photo", plain.extras.get(Notification.EXTRA_PICTURE));

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "3").addData("message", "Giulia likes you")
                .addData("icon", "http://www.appdomain.example/photos/giulia1.jpg").build());
        // With an "icon" entry the notification only appears once the photo has been fetched, so
        // the check waits for a second notification instead of asserting at once.
        waitFor("the notification with the photo", () -> shown.size() == 2);
        List<Notification> all = shown.getAllNotifications();
        // The order of getAllNotifications is not relied on; the plain notification is recognised
        // by identity and the other one is taken.
        Notification withPhoto = all.get(0) == plain ? all.get(1) : all.get(0);
        Bitmap photo = (Bitmap) withPhoto.extras.get(Notification.EXTRA_PICTURE);
        Bitmap icon = BitmapFactory.decodeResource(App.context().getResources(), R.mipmap.ic_launcher);
        assertNotNull(photo);
        // In the big-picture layout the message text is checked as the summary text; the "" +
        // turns the CharSequence into a String for the comparison.
        assertEquals("Giulia likes you", "" + withPhoto.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
        assertEquals(badge + 2, FCPushService.badgeCount);
        // sameAs compares pixels, so this fails if the launcher icon was used in place of the
        // downloaded photo.
        assertEquals("the photo, not the launcher icon", false, photo.sameAs(icon));

        // An account must be stored first, so that launching the tapped notification's saved
        // intent leads to the tabs rather than the landing screen; "message" shows that the intent
        // selected the chat tab.
        storeAccount("giulia@sample.example", "giulia123");
        FCTabBarManager tabs = (FCTabBarManager) follow(launch(MainActivity.class, shadowOf(plain.contentIntent).getSavedIntent()));
        assertEquals("message", tabs.actualViewName);
    }

    @Test
    public void aPhotoPushIsShownThoughMemoryIsCollectedDuringItsDownload() throws Exception {
        FCFirebaseMessagingService service = Robolectric.buildService(FCFirebaseMessagingService.class).create().get();
        ShadowNotificationManager shown = shadowOf((NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE));
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "2").addData("message", "Sofia visited you")
                .addData("icon", "http://www.appdomain.example/photos/sofia1.jpg").build());
        // Advancing the main looper by one second lets the download get under way before memory is
        // collected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the download starts
        // Several collections with pauses give the collector a chance to reclaim anything the
        // download depends on only weakly; if that happened, no notification would ever be posted
        // and the wait below would fail.
        for (int i = 0; i < 3; i++) {
            System.gc();
            Thread.sleep(50);
        }
        waitFor("the notification with the photo", () -> shown.size() == 1);
    }

    @Test
    public void aRefreshedTokenIsSavedForTheSignedInMember() throws Exception {
        // The stored account supplies the member id that must travel with the token.
        storeAccount("elena@sample.example", "elena123");

        Robolectric.buildService(FCFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The token is sent asynchronously, so the check waits until the last "/savetoken" request
        // carries the token that FirebaseInstanceId currently reports.
        waitFor("the token saved", () -> lastParam("/savetoken", "token").equals(FirebaseInstanceId.getInstance().getToken()));
        assertEquals("104", lastParam("/savetoken", "userid"));
    }
}
