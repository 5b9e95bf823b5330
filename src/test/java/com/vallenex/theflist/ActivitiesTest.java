package com.vallenex.theflist;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.google.gson.JsonObject;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.views.MainActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Collections;

/** J15: the bell tab's hub with its counts, each list with its actions, load more, back to the hub. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends AppTest {

    private FCTabBarManager tabs;

    /** Signs the sample member in from the launcher, waits for the realtime socket, opens the bell tab. */
    private void signIn(String name) throws Exception {
        storeAccount(name + "@sample.example", name + "123");
        tabs = (FCTabBarManager) follow(launch(MainActivity.class));
        waitFor("the socket", () -> FCSocketManager.status == 1);
    }

    /** A call from a sample member's own client: {key: other, action: true}. */
    private static void act(String name, int id, String path, String key, int other) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("userid", "" + id);
        params.addProperty("password", name + "123");
        params.addProperty(key, other);
        params.addProperty("action", true);
        backend(path, params);
    }

    private void bell() {
        tap(decor(tabs).findViewWithTag("bell"));
    }

    private void open(String row, String shown) {
        click(tabs, row);
        waitFor(shown, () -> find(decor(tabs), shown) != null);
    }

    private void back() {
        tabs.onBackPressed();
        idle();
    }

    /** The tile with that name strip. */
    private ViewGroup tile(String name) {
        return (ViewGroup) find(decor(tabs), name).getParent();
    }

    /** Taps a tile's button, counted from its end (1 accept or delete, 2 deny), until the tile goes. */
    private void tapTile(String name, int fromEnd) {
        ViewGroup tile = tile(name);
        tap(tile.getChildAt(tile.getChildCount() - fromEnd));
        waitFor(name + " gone", () -> find(decor(tabs), name) == null);
    }

    @Test
    public void theHubCountsWhatArrivedAndEachListActsOnIt() throws Exception {
        signIn("luca");
        act("sofia", 102, "/send/favorite", "receiver", 112);
        act("francesca", 106, "/send/friendrequest", "receiver", 112);
        act("valentina", 110, "/send/friendrequest", "receiver", 112);
        act("luca", 112, "/send/friendrequest", "receiver", 102);
        act("sofia", 102, "/send/requestedtome", "sender", 112);
        act("luca", 112, "/send/favorite", "receiver", 110);
        waitFor("four activities", () -> FCActivitiesProvider.getTotNum() == 4);

        bell();
        assertEquals(asList("Visits", "My favourites", "Who favourited me", "1", "My friends", "Friend requests", "2",
                "Notifications", "1", "4", "Activities"), texts(decor(tabs)));

        open("Friend requests", "Valentina");
        assertTrue((tabs.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        tapTile("Valentina", 2);
        tapTile("Francesca", 1);
        back();
        assertEquals(asList("Visits", "My favourites", "Who favourited me", "1", "My friends", "Friend requests",
                "Notifications", "1", "2", "Activities"), texts(decor(tabs)));

        open("My friends", "Francesca");
        assertNull(find(decor(tabs), "Valentina"));
        tapTile("Francesca", 1);
        assertShown(tabs, "Sofia");
        back();
        open("My favourites", "Valentina");
        tapTile("Valentina", 1);
        back();
        open("Who favourited me", "Sofia");
        back();
        open("Notifications", "Sofia sent you a notification");
        back();
        // Visits come from /profile, which is not in this tree yet: the list stays empty.
        open("Visits", "Nothing here yet");
        back();
        assertEquals(asList("Visits", "My favourites", "Who favourited me", "My friends", "Friend requests", "Notifications",
                "Activities"), texts(decor(tabs)));
    }

    @Test
    public void aFavouriteArrivingAfterTheListWasSeenIsCountedAndShownAsNew() throws Exception {
        signIn("federica");
        act("chiara", 103, "/send/favorite", "receiver", 111);
        waitFor("the count", () -> FCActivitiesProvider.favoritesNum == 1);
        bell();
        open("Who favourited me", "Chiara");
        assertTrue(texts(tile("Chiara")).contains("NEW"));
        assertEquals(0, FCActivitiesProvider.favoritesNum);
        back();

        act("laura", 105, "/send/favorite", "receiver", 111);
        waitFor("the count", () -> FCActivitiesProvider.favoritesNum == 1);
        bell();
        open("Who favourited me", "Laura");
        assertTrue(texts(tile("Laura")).contains("NEW"));
        assertFalse(texts(tile("Chiara")).contains("NEW"));
        assertEquals(0, FCActivitiesProvider.favoritesNum);
    }

    @Test
    public void theNextNotificationsComeWhenTheListIsScrolledToItsEnd() throws Exception {
        for (int i = 0; i < 12; i++) {
            act("alex", 113, "/send/friendrequest", "receiver", 108);
            act("alessia", 108, "/send/requestedtome", "sender", 113);
            act("alex", 113, "/remove/friend", "receiver", 108);
        }
        signIn("alex");
        bell();
        String text = "Alessia sent you a notification";
        open("Notifications", text);
        waitFor("ten notifications", () -> Collections.frequency(texts(decor(tabs)), text) == 10);

        ScrollView scroll = scrollView(decor(tabs));
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        // The host draws no frames: send the scroll notice a drawn frame would.
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        scrolled.invoke(scroll.getViewTreeObserver());
        waitFor("the other two", () -> Collections.frequency(texts(decor(tabs)), text) == 12);
    }

    private static ScrollView scrollView(View view) {
        if (view instanceof ScrollView && view.isShown()) return (ScrollView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ScrollView found = scrollView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
