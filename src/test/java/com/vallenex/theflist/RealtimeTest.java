/*
 * Checks the signed-in tab screen's reactions to real-time and system events. It launches
 * MainActivity, builds the tab activity from the intent MainActivity starts, and waits until
 * FCSocketManager.status reaches 1. It then makes other sample members act through the backend and
 * waits for the chat and activity badges to count up. It also toggles the shadow network state to
 * show and hide the offline banner. Finally it cycles the activity through stop and restart, which
 * must lead to a new search.
 */
package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.views.MainActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Socket events raise the chat and activity badges; the network banner; the return to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeTest extends AppTest {

    @Test
    public void socketEventsRaiseTheBadgesAndTheBannerFollowsTheNetwork() throws Exception {
        storeAccount("sofia@sample.example", "sofia123");
        Activity main = launch(MainActivity.class);
        // Robolectric only records the intent MainActivity starts, so the test waits for it and
        // then builds and sets up the tab activity from it itself.
        waitFor("the tabs started", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<FCTabBarManager> controller = Robolectric.buildActivity(FCTabBarManager.class, shadowOf(main).getNextStartedActivity()).setup();
        FCTabBarManager tabs = controller.get();
        activities.add(tabs);
        // Badge changes arrive as socket events, so nothing is triggered before the socket
        // manager's static status reads 1.
        waitFor("the socket", () -> FCSocketManager.status == 1);

        sendMessage("martina", 102, "Ciao Sofia");
        // The badge text wraps the count in brackets, so one unread message reads "[1]".
        waitFor("the chat badge", () -> badge(tabs, "message").equals("[1]"));

        // The favourite is sent with false and then with true, and only after the pair is the bell
        // badge expected to read "[1]".
        act("martina", "/send/favorite", "receiver", 102, false);
        act("martina", "/send/favorite", "receiver", 102, true);
        waitFor("a favourite on the activity badge", () -> badge(tabs, "bell").equals("[1]"));
        act("federica", "/remove/friend", "receiver", 102, false);
        act("federica", "/send/friendrequest", "receiver", 102, false);
        act("federica", "/send/friendrequest", "receiver", 102, true);
        // Each kind of event adds one to the same bell badge: the favourite gives "[1]", the
        // friend request "[2]" and the accepted request below "[3]".
        waitFor("a friend request on the activity badge", () -> badge(tabs, "bell").equals("[2]"));
        // Martina accepts Sofia's request: Sofia is notified.
        act("martina", "/remove/friend", "receiver", 102, false);
        act("martina", "/send/friendrequest", "receiver", 102, false);
        // The signed-in member's own request, to 107, comes between the other member's false and
        // true requests, so the true request answers a pending one.
        act("sofia", "/send/friendrequest", "receiver", 107, true);
        act("martina", "/send/friendrequest", "receiver", 102, true);
        waitFor("a notification on the activity badge", () -> badge(tabs, "bell").equals("[3]"));

        ConnectivityManager network = (ConnectivityManager) App.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION simulates going
        // offline; idle() runs the main looper so the banner is on screen before the assertion.
        shadowOf(network).setActiveNetworkInfo(null);
        App.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertShown(tabs, "NO INTERNET CONNECTION");
        // Restoring the saved network info must remove the banner again.
        shadowOf(network).setActiveNetworkInfo(online);
        App.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(find(decor(tabs), "NO INTERNET CONNECTION"));

        // The "/search" request count taken before the lifecycle cycle lets the check tell a new
        // search apart from earlier ones.
        int searches = requests("/search").size();
        // Pausing, stopping and restarting simulates leaving the app and coming back to the
        // foreground.
        controller.pause().stop().restart().start().resume();
        waitFor("search again on return", () -> requests("/search").size() > searches);
        assertEquals("search", tabs.actualViewName);
    }
}
