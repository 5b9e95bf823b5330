/*
 * Signs in as a sample member, pushes messages for conversation ids and opens chats, checking the
 * message tab's badge after each step. Pushes raise the count, only an unread opening of a pushed
 * conversation lowers it, zero hides the badge, and counts above 99 read "99+".
 */
package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.theflist.classes.FCChat;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat badge: pushed messages count until an unread conversation of theirs opens; its text rules. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest extends AppTest {

    @Test
    public void onlyOpeningAnUnreadConversationLowersTheCountAndTheBadgeShowsIt() throws Exception {
        FCTabBarManager tabs = signIn("laura");
        // Both pushes are for id 101, so one conversation holds a count of 2.
        FCMessagesProvider.addPushMessage("101");
        FCMessagesProvider.addPushMessage("101");
        idle();
        assertEquals("[2]", badge(tabs, "message"));
        assertTrue("the badge keeps its place by the icon", find(tab(tabs, "message"), "2").getX() > 0);

        // Each of these three opens differs from the later opening that lowers the count: a
        // non-empty last field, the true flag, or id 102, which got no push.
        openChat(tabs, new FCChat(101, "Giulia", 27, "", "Ciao", false, "2024-01-01 10:00:00", "2024-01-01 10:05:00"));
        openChat(tabs, new FCChat(101, "Giulia", 27, "", "Ciao", true, "2024-01-01 10:00:00", ""));
        openChat(tabs, new FCChat(102, "Sofia", 29, "", "Ciao", false, "2024-01-01 10:00:00", ""));
        assertEquals("read, sent last, or not pushed: no change", "[2]", badge(tabs, "message"));
        openChat(tabs, new FCChat(101, "Giulia", 27, "", "Ciao", false, "2024-01-01 10:00:00", ""));
        assertEquals("[1]", badge(tabs, "message"));
        openChat(tabs, new FCChat(101, "Giulia", 27, "", "Ciao", false, "2024-01-01 10:00:00", ""));
        assertEquals("0 hides the badge", "[]", badge(tabs, "message"));

        // The count is 0 here, so 100 pushes make it 100, which shows capped as 99+.
        for (int i = 0; i < 100; i++) FCMessagesProvider.addPushMessage("103");
        idle();
        assertEquals("[99+]", badge(tabs, "message"));
    }
}
