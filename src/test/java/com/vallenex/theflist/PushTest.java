package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;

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

import java.util.List;

/** J18 and the push-opened start of J1: a data message shows a notification; its tap opens its tab; a new token is saved. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTest {

    @Test
    public void aDataMessageShowsANotificationAndItsTapOpensTheMessages() throws Exception {
        FCFirebaseMessagingService service = Robolectric.buildService(FCFirebaseMessagingService.class).create().get();
        ShadowNotificationManager shown = shadowOf((NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE));
        int badge = FCPushService.badgeCount;

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "1").addData("message", "Giulia wrote to you").build());
        assertEquals(1, shown.size());
        Notification plain = shown.getAllNotifications().get(0);
        assertEquals("theflist", plain.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Giulia wrote to you", plain.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(badge + 1, FCPushService.badgeCount);

        service.onMessageReceived(new RemoteMessage.Builder("app").addData("type", "3").addData("message", "Giulia likes you")
                .addData("icon", "http://www.appdomain.example/photos/giulia1.jpg").build());
        waitFor("the notification with the photo", () -> shown.size() == 2);
        List<Notification> all = shown.getAllNotifications();
        Bitmap photo = (Bitmap) (all.get(0) == plain ? all.get(1) : all.get(0)).extras.get(Notification.EXTRA_PICTURE);
        Bitmap icon = (Bitmap) plain.extras.get(Notification.EXTRA_PICTURE);
        assertNotNull(photo);
        assertEquals(badge + 2, FCPushService.badgeCount);
        assertEquals("the photo, not the launcher icon", false, photo.sameAs(icon));

        storeAccount("giulia@sample.example", "giulia123");
        FCTabBarManager tabs = (FCTabBarManager) follow(launch(MainActivity.class, shadowOf(plain.contentIntent).getSavedIntent()));
        assertEquals("message", tabs.actualViewName);
    }

    @Test
    public void aRefreshedTokenIsSavedForTheSignedInMember() throws Exception {
        storeAccount("elena@sample.example", "elena123");

        Robolectric.buildService(FCFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        waitFor("the token saved", () -> lastParam("/savetoken", "token").equals(FirebaseInstanceId.getInstance().getToken()));
        assertEquals("104", lastParam("/savetoken", "userid"));
    }
}
