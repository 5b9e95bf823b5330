/*
 * Robolectric tests of the bell tab against the backend. Other sample members' clients act through
 * act, the signed-in app receives the changes, and the tests read the hub's counts and each list
 * from the texts on screen. They cover counts per list and in total; accepting, denying and
 * deleting; the NEW mark on a favourite that arrived after the last look; and loading more
 * notifications at the end of the list.
 */
package com.vallenex.theflist;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The bell tab's hub with its counts, each list with its actions, load more, back to the hub. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends AppTest {

    private FCTabBarManager tabs;

    /** Signs the sample member in from the launcher and waits for the realtime socket. */
    private void signInConnected(String name) throws Exception {
        tabs = signIn(name);
        waitFor("the socket", () -> FCSocketManager.status == 1);
    }

    /** The tile with that name strip. */
    private ViewGroup tile(String name) {
        // The name's TextView sits directly inside the tile, so its parent is the tile whose
        // buttons tapTile counts.
        return (ViewGroup) find(decor(tabs), name).getParent();
    }

    /** Taps a tile's button, counted from its end (1 accept or delete, 2 deny), until the tile goes. */
    private void tapTile(String name, int fromEnd) {
        ViewGroup tile = tile(name);
        // Counting from the end picks the right button however many texts come before the buttons.
        tap(tile.getChildAt(tile.getChildCount() - fromEnd));
        // Waiting until the tile leaves the screen means the list has reacted before the next
        // step.
        waitFor(name + " gone", () -> find(decor(tabs), name) == null);
    }

    @Test
    public void theHubCountsWhatArrivedAndEachListActsOnIt() throws Exception {
        signInConnected("luca");
        // Members' ids follow the sample list from 100, so 112 is the signed-in member and 110 and
        // 102 are others.
        act("sofia", "/send/favorite", "receiver", 112, true);
        act("francesca", "/send/friendrequest", "receiver", 112, true);
        act("valentina", "/send/friendrequest", "receiver", 112, true);
        // Requests and favourites sent by the signed-in member itself are not counted in the hub.
        act("luca", "/send/friendrequest", "receiver", 102, true);
        act("sofia", "/send/requestedtome", "sender", 112, true);
        act("luca", "/send/favorite", "receiver", 110, true);
        JsonObject visit = member("elena");
        visit.addProperty("profileid", 112);
        backend("/profile", visit);
        // 1 visit + 1 favourite + 2 friend requests + 1 notification = 5.
        waitFor("five activities", () -> FCActivitiesProvider.getTotNum() == 5);

        tapTab(tabs, "bell");
        // Each count follows its label and the total of 5 comes before the tab's title; a list
        // with nothing new shows no count.
        assertEquals(asList("Visits", "1", "My favourites", "Who favourited me", "1", "My friends", "Friend requests", "2",
                "Notifications", "1", "5", "Activities"), texts(decor(tabs)));

        open(tabs, "Friend requests", "Valentina");
        assertTrue((tabs.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // One request is denied and the other accepted, and both leave the list.
        tapTile("Valentina", 2);
        tapTile("Francesca", 1);
        back(tabs);
        // Friend requests loses its count of 2, and the total drops from 5 to 3.
        assertEquals(asList("Visits", "1", "My favourites", "Who favourited me", "1", "My friends", "Friend requests",
                "Notifications", "1", "3", "Activities"), texts(decor(tabs)));

        open(tabs, "My friends", "Francesca");
        // The denied request did not make a friend.
        assertNull(find(decor(tabs), "Valentina"));
        // Deleting the accepted friend leaves the other friend in the list.
        tapTile("Francesca", 1);
        assertShown(tabs, "Sofia");
        back(tabs);
        // Opening each remaining list clears its count, so at the end the hub shows labels only.
        open(tabs, "My favourites", "Valentina");
        tapTile("Valentina", 1);
        back(tabs);
        open(tabs, "Who favourited me", "Sofia");
        back(tabs);
        open(tabs, "Notifications", "Sofia sent you a notification");
        back(tabs);
        open(tabs, "Visits", "Elena");
        back(tabs);
        assertEquals(asList("Visits", "My favourites", "Who favourited me", "My friends", "Friend requests", "Notifications",
                "Activities"), texts(decor(tabs)));
    }

    @Test
    public void aFavouriteArrivingAfterTheListWasSeenIsCountedAndShownAsNew() throws Exception {
        signInConnected("federica");
        act("chiara", "/send/favorite", "receiver", 111, true);
        waitFor("the count", () -> FCActivitiesProvider.favoritesNum == 1);
        tapTab(tabs, "bell");
        open(tabs, "Who favourited me", "Chiara");
        // The favourite counted before the list was opened is marked NEW, and opening the list
        // resets the count to 0.
        assertTrue(texts(tile("Chiara")).contains("NEW"));
        assertEquals(0, FCActivitiesProvider.favoritesNum);
        back(tabs);

        // A second favourite after that visit is counted again from 0.
        act("laura", "/send/favorite", "receiver", 111, true);
        waitFor("the count", () -> FCActivitiesProvider.favoritesNum == 1);
        tapTab(tabs, "bell");
        open(tabs, "Who favourited me", "Laura");
        assertTrue(texts(tile("Laura")).contains("NEW"));
        // Only the newer favourite keeps the mark; the one seen on the earlier visit has lost it.
        assertFalse(texts(tile("Chiara")).contains("NEW"));
        assertEquals(0, FCActivitiesProvider.favoritesNum);
    }

    @Test
    public void theNextNotificationsComeWhenTheListIsScrolledToItsEnd() throws Exception {
        // Each round of request, answer and removal leaves one notification for the member, 12 in
        // all, sent before sign-in.
        for (int i = 0; i < 12; i++) {
            act("alex", "/send/friendrequest", "receiver", 108, true);
            act("alessia", "/send/requestedtome", "sender", 113, true);
            act("alex", "/remove/friend", "receiver", 108, true);
        }
        signInConnected("alex");
        tapTab(tabs, "bell");
        String text = "Alessia sent you a notification";
        open(tabs, "Notifications", text);
        // The first load shows 10 of them.
        waitFor("ten notifications", () -> Collections.frequency(texts(decor(tabs)), text) == 10);

        // Reaching the bottom of the list's scroll view asks for the next page, which brings the
        // other 2.
        scrollToBottom(first(decor(tabs), ScrollView.class));
        waitFor("the other two", () -> Collections.frequency(texts(decor(tabs)), text) == 12);
    }
}
