package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.vallenex.theflist.classes.FCChat;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.views.MainActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;


/** J14: the message tab lists conversations; a conversation opens, sends, receives live and is deleted. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTest {

    @Test
    public void aConversationOpensSendsReceivesLiveAndIsDeleted() throws Exception {
        send(104, "elena123", 103, "Ciao Chiara!");
        storeAccount("chiara@sample.example", "chiara123");
        FCTabBarManager tabs = (FCTabBarManager) follow(launch(MainActivity.class));

        tap(decor(tabs).findViewWithTag("message"));
        waitFor("Elena's conversation in the list", () -> find(decor(tabs), "Ciao Chiara!") != null);
        assertShown(tabs, "NEW");

        click(tabs, "Elena");
        assertEquals("chatdetail", tabs.actualViewName);
        waitFor("the chat's infos", () -> find(decor(tabs), "Ciao Chiara!") != null && FCSocketManager.status == 1);
        shown(decor(tabs), EditText.class).setText("Ciao Elena");
        click(tabs, "Send");
        waitFor("the message sent", () -> last("/messages/send", "message").equals("Ciao Elena"));

        send(104, "elena123", 103, "Come stai?");
        waitFor("Elena's answer on screen", () -> find(decor(tabs), "Come stai?") != null);
        assertEquals("no chat badge while it is open", "[]", texts(decor(tabs).findViewWithTag("message")).toString());

        tap(shown(decor(tabs), FCIconButton.class));
        AlertDialog confirm = alert();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the list again", () -> tabs.actualViewName.equals("message") && find(decor(tabs), "Elena") == null);
        assertEquals("[]", backend("/messages", account(103, "chiara123")).get("chats").toString());
    }

    @Test
    public void messageTextIsEscapedForTheServerAndShownPlain() throws Exception {
        storeAccount("alessia@sample.example", "alessia123");
        FCTabBarManager tabs = (FCTabBarManager) follow(launch(MainActivity.class));
        String text = "<b>Tom & Jerry's</b>";

        Map<String, Object> params = new HashMap<>();
        params.put("chat", new FCChat(110, "Valentina", 28, "", "", false, "", ""));
        tabs.setActivity("chatdetail", params);
        // The chat loads twice on its first show (initView, viewWillAppear): a second of real time for both.
        long loaded = System.currentTimeMillis() + 1000;
        waitFor("the chat's infos", () -> !ShadowAlertDialog.getLatestDialog().isShowing() && System.currentTimeMillis() > loaded);
        shown(decor(tabs), EditText.class).setText(text);
        click(tabs, "Send");
        assertShown(tabs, text);

        waitFor("the message sent", () -> last("/messages/send", "message").equals("&#60;b&#62;Tom &amp; Jerry&#39;s&#60;&#x2F;b&#62;"));
        tabs.setActivity("message");
        waitFor("the list with the stored text shown plain", () -> find(decor(tabs), text) != null);
    }

    /** A message sent by another member through the stand-in. */
    static void send(int from, String password, int to, String text) throws Exception {
        JsonObject params = account(from, password);
        params.addProperty("profileid", to);
        params.addProperty("message", text);
        backend("/messages/send", params);
    }

    static JsonObject account(int userid, String password) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", "" + userid);
        params.addProperty("password", password);
        return params;
    }

    /** A param of the last request to path, "" before any. */
    static String last(String path, String key) {
        JsonObject params = lastRequest(path);
        return params.has(key) ? params.get(key).getAsString() : "";
    }

    /** The first shown view of that type under root, or null. */
    static <T extends View> T shown(View root, Class<T> type) {
        if (!root.isShown()) return null;
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = shown(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
