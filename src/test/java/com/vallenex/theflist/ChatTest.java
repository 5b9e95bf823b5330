/*
 * These tests sign in as members of the test backend and drive the message tab through
 * Robolectric: the conversation list, a conversation's detail view, sending, and deleting. A
 * message arrives either before sign-in, so it shows up in the list, or while a chat is open, so
 * it must reach the screen live. Checks read what is on screen, the parameters of the last request
 * sent, and the backend's own answers. One test lists a host in the shared down-hosts set so that
 * a chat's load fails, then takes the host out again.
 */
package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.vallenex.theflist.classes.FCChat;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

import standin.StandInServer;

/** The message tab lists conversations; a conversation opens, sends, receives live and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

    @Test
    public void aConversationOpensSendsReceivesLiveAndIsDeleted() throws Exception {
        // Elena's message is sent before Chiara signs in, so it must already be in her list,
        // marked NEW, when the tab opens.
        sendMessage("elena", 103, "Ciao Chiara!");
        FCTabBarManager tabs = signIn("chiara");

        tapTab(tabs, "message");
        waitFor("Elena's conversation in the list", () -> find(decor(tabs), "Ciao Chiara!") != null);
        assertShown(tabs, "NEW");

        click(tabs, "Elena");
        assertEquals("chatdetail", tabs.actualViewName);
        // The wait also needs the socket status to reach 1, so the second message from Elena is
        // sent only once the open chat can receive it live.
        waitFor("the chat's infos", () -> find(decor(tabs), "Ciao Chiara!") != null && FCSocketManager.status == 1);
        first(decor(tabs), EditText.class).setText("Ciao Elena");
        click(tabs, "Send");
        waitFor("the message sent", () -> lastParam("/messages/send", "message").equals("Ciao Elena"));

        sendMessage("elena", 103, "Come stai?");
        waitFor("Elena's answer on screen", () -> find(decor(tabs), "Come stai?") != null);
        // The message tab's badge must stay empty, "[]", because the conversation that got the
        // message is the one on screen.
        assertEquals("no chat badge while it is open", "[]", badge(tabs, "message"));

        // The first icon button on the chat screen is the delete control; it raises a confirmation
        // whose positive button deletes the conversation and returns to the list.
        tap(first(decor(tabs), FCIconButton.class));
        AlertDialog confirm = alert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the list again", () -> tabs.actualViewName.equals("message") && find(decor(tabs), "Elena") == null);
        // The backend must hold no chats for Chiara afterwards, not just the list on screen.
        assertEquals("[]", backend("/messages", member("chiara")).get("chats").toString());
    }

    @Test
    public void messageTextIsEscapedForTheServerAndShownPlain() throws Exception {
        FCTabBarManager tabs = signIn("alessia");
        String text = "<b>Tom & Jerry's</b>";

        openChat(tabs, new FCChat(110, "Valentina", 28, "", "", false, "", ""));
        // The chat loads twice on its first show (initView, viewWillAppear): a second of real time for both.
        long loaded = System.currentTimeMillis() + 1000;
        // Besides the elapsed second, the latest dialog, the chat's loading dialog, must be closed
        // before typing.
        waitFor("the chat's infos", () -> !ShadowAlertDialog.getLatestDialog().isShowing() && System.currentTimeMillis() > loaded);
        first(decor(tabs), EditText.class).setText(text);
        click(tabs, "Send");
        // The screen shows the text as typed, with its tags and entities unescaped.
        assertShown(tabs, text);

        // The server receives the text as HTML entities: < becomes &#60;, > becomes &#62;, &
        // becomes &amp;, ' becomes &#39; and / becomes &#x2F;.
        waitFor("the message sent", () -> lastParam("/messages/send", "message").equals("&#60;b&#62;Tom &amp; Jerry&#39;s&#60;&#x2F;b&#62;"));
        // Back in the list, the stored escaped text must be shown plain again.
        tabs.setActivity("message");
        waitFor("the list with the stored text shown plain", () -> find(decor(tabs), text) != null);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aMessageGoesToTheChatOnScreenThoughItsConversationDidNotLoad() throws Exception {
        FCTabBarManager tabs = signIn("giulia");
        openChat(tabs, new FCChat(102, "Sofia", 29, "", "", false, "", ""));
        waitFor("Sofia's conversation", () -> !ShadowAlertDialog.getLatestDialog().isShowing());
        // Hosts in this shared set are answered as down; listing this one makes Valentina's
        // conversation fail to load while her chat opens.
        Set<String> down = (Set<String>) System.getProperties().get(StandInServer.DOWN);
        down.add("staging-mobapp.appdomain.example");
        try {
            openChat(tabs, new FCChat(110, "Valentina", 28, "", "", false, "", ""));
            settle(decor(tabs));
        } finally {
            // Removed in finally so the later send, and other tests, reach the host again.
            down.remove("staging-mobapp.appdomain.example");
        }
        first(decor(tabs), EditText.class).setText("Ciao Valentina");
        click(tabs, "Send");
        waitFor("the message sent", () -> lastParam("/messages/send", "message").equals("Ciao Valentina"));
        // The send must carry Valentina's profile id, 110, not Sofia's 102, even though only
        // Sofia's conversation ever loaded.
        assertEquals("110", lastParam("/messages/send", "profileid"));
    }
}
