package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.theflist.classes.FCChat;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.views.MainActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The chat badge: pushed messages count until an unread conversation of theirs opens; its text rules. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest extends AppTest {

    @Test
    public void onlyOpeningAnUnreadConversationLowersTheCountAndTheBadgeShowsIt() throws Exception {
        storeAccount("laura@sample.example", "laura123");
        FCTabBarManager tabs = (FCTabBarManager) follow(launch(MainActivity.class));
        FCMessagesProvider.addPushMessage("101");
        FCMessagesProvider.addPushMessage("101");
        idle();
        assertEquals("[2]", RealtimeTest.badge(tabs, "message"));
        assertTrue("the badge keeps its place by the icon", find(decor(tabs).findViewWithTag("message"), "2").getX() > 0);

        open(tabs, new FCChat(101, "Giulia", 27, "", "Ciao", false, "2024-01-01 10:00:00", "2024-01-01 10:05:00"));
        open(tabs, new FCChat(101, "Giulia", 27, "", "Ciao", true, "2024-01-01 10:00:00", ""));
        open(tabs, new FCChat(102, "Sofia", 29, "", "Ciao", false, "2024-01-01 10:00:00", ""));
        assertEquals("read, sent last, or not pushed: no change", "[2]", RealtimeTest.badge(tabs, "message"));
        open(tabs, new FCChat(101, "Giulia", 27, "", "Ciao", false, "2024-01-01 10:00:00", ""));
        assertEquals("[1]", RealtimeTest.badge(tabs, "message"));
        open(tabs, new FCChat(101, "Giulia", 27, "", "Ciao", false, "2024-01-01 10:00:00", ""));
        assertEquals("0 hides the badge", "[]", RealtimeTest.badge(tabs, "message"));

        for (int i = 0; i < 100; i++) FCMessagesProvider.addPushMessage("103");
        idle();
        assertEquals("[99+]", RealtimeTest.badge(tabs, "message"));
    }

    private static void open(FCTabBarManager tabs, FCChat chat) {
        Map<String, Object> params = new HashMap<>();
        params.put("chat", chat);
        tabs.setActivity("chatdetail", params);
        idle();
    }
}
