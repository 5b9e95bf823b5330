package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallenex.theflist.classes.FCChat;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.services.push.FCPushService;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.views.MainActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Shared helpers: the stand-in server and its sample members, waiting on the main looper, stored accounts,
 * activities started by others, the tabs, and finding and tapping views.
 */
public abstract class AppTest {

    /** The sample members in the order of their ids, from 100 (stubs/server/data/members.json). */
    private static final List<String> MEMBERS = Arrays.asList("marco", "giulia", "sofia", "chiara", "elena", "laura",
            "francesca", "martina", "alessia", "sara", "valentina", "federica", "luca", "alex");

    protected final List<Activity> activities = new ArrayList<>();

    @Before
    public void startStandIn() throws Exception {
        StandInServer.start();
    }

    @After
    public void resetAppState() {
        for (Activity activity : activities) activity.finish();
        FCSocketManager.shared.disconnect();
        FCPayer.resetPayerCache();
        FCPushService.pushOpenPage = 0;
        FCTabBarManager.AFTER_REGISTER_NOTIFICATION_POPUP = false;
        FCMessagesProvider.resetMessages();
        FCActivitiesProvider.resetVisits();
        FCActivitiesProvider.resetFavorites();
        FCActivitiesProvider.resetFriendReqs();
        FCActivitiesProvider.resetNotifications();
        // Answers still on their way land now, while this test's app still exists.
        long until = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < until) {
            idle();
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper, 50 ms of the fake clock at a time, until the condition holds (20 s wall clock at most). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(5);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activities.add(activity);
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(App.context(), type));
    }

    /** Waits until `from` starts another activity, then launches that one. */
    protected Activity follow(Activity from) throws Exception {
        waitFor("an activity started by " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        return launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Stores a sample member's account as a signed-in app keeps it. */
    protected static void storeAccount(String email, String password) {
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("password", password);
        JsonObject answer = backend("/login", params);
        FCStorageService.get().userId(answer.get("userid").getAsString());
        FCStorageService.get().userEmail(email);
        FCStorageService.get().userPass(password);
    }

    /** Signs the sample member in from the launcher, with the account stored: the tabs it opens. */
    protected FCTabBarManager signIn(String name) throws Exception {
        storeAccount(name + "@sample.example", name + "123");
        return (FCTabBarManager) follow(launch(MainActivity.class));
    }

    /** The params that sign a request as that member, for backend(). */
    protected static JsonObject credentials(String userid, String password) {
        JsonObject params = new JsonObject();
        params.addProperty("userid", userid);
        params.addProperty("password", password);
        return params;
    }

    /** A sample member's credentials with the password it starts with, its name and 123. */
    protected static JsonObject member(String name) {
        if (!MEMBERS.contains(name)) fail(name + " is not a sample member");
        return credentials("" + (100 + MEMBERS.indexOf(name)), name + "123");
    }

    /** A sample member's own client asks for path with {key: other, action}. */
    protected static void act(String name, String path, String key, int other, boolean action) {
        JsonObject params = member(name);
        params.addProperty(key, other);
        params.addProperty("action", action);
        backend(path, params);
    }

    /** A message sent by a sample member's own client. */
    protected static void sendMessage(String from, int to, String text) {
        JsonObject params = member(from);
        params.addProperty("profileid", to);
        params.addProperty("message", text);
        backend("/messages/send", params);
    }

    /** The member ids the pay backend takes for payers (test code adds and removes them). */
    @SuppressWarnings("unchecked")
    protected static Set<String> payers() {
        return (Set<String>) System.getProperties().get(StandInServer.PAYERS);
    }

    /** A request to the stand-in as another client would send it (also from a waitFor condition). */
    protected static JsonObject backend(String path, JsonObject params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://staging-mobapp.appdomain.example" + path).openConnection();
            connection.setDoOutput(true);
            String data = Base64.encodeToString(params.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                return new JsonParser().parse(scanner.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stand-in's request log, "path|params", oldest first. */
    @SuppressWarnings("unchecked")
    protected static List<String> requestLog() {
        return new ArrayList<>((List<String>) System.getProperties().get(StandInServer.REQUESTS));
    }

    /** The log's lines after the first `mark` of them, one a line. */
    protected static String sentSince(int mark) {
        List<String> log = requestLog();
        return String.join("\n", log.subList(mark, log.size()));
    }

    /**
     * Runs the main looper until the screen under root stops changing (the same texts at the same
     * places, no new request) for a while, so that a view found next is the one a finger would hit.
     */
    protected static void settle(View root) {
        String before = "";
        long deadline = System.currentTimeMillis() + 10000;
        for (int same = 0; same < 3 && System.currentTimeMillis() < deadline; ) {
            idle();
            sleep(30);
            StringBuilder now = new StringBuilder().append(((List<?>) System.getProperties().get(StandInServer.REQUESTS)).size());
            for (TextView view : all(root, TextView.class)) now.append(view.getText()).append('@').append(at(view)[1]).append('|');
            same = now.toString().equals(before) ? same + 1 : 0;
            before = now.toString();
        }
    }

    /** The params of each request the stand-in received for path, oldest first. */
    protected static List<JsonObject> requests(String path) {
        List<JsonObject> found = new ArrayList<>();
        for (String line : requestLog()) {
            if (line.startsWith(path + "|")) found.add(new JsonParser().parse(line.substring(path.length() + 1)).getAsJsonObject());
        }
        return found;
    }

    /** The params of the last request for path, empty before any. */
    protected static JsonObject lastRequest(String path) {
        List<JsonObject> found = requests(path);
        return found.isEmpty() ? new JsonObject() : found.get(found.size() - 1);
    }

    /** A param of the last request to path, "" before any. */
    protected static String lastParam(String path, String key) {
        JsonObject params = lastRequest(path);
        return params.has(key) ? params.get(key).getAsString() : "";
    }

    /** The texts of the shown TextViews under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The shown TextView under root whose text equals `text`, or null. */
    protected static TextView find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown views of that type under root, in layout order. */
    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (!root.isShown()) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The first shown view of that type under root, or null. */
    protected static <T extends View> T first(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown text fields under root, in layout order. */
    protected static List<EditText> fields(View root) {
        return all(root, EditText.class);
    }

    /** The open alert the app showed last (the loading spinner aside), or null. */
    protected static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) return (AlertDialog) dialog;
        }
        return null;
    }

    protected static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Where the view sits in its window. */
    protected static int[] at(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at;
    }

    /** Taps the shown view with that text, as a finger would: whatever lies on top there takes it. */
    protected static void click(Activity activity, String text) {
        click(decor(activity), text);
    }

    protected static void click(View root, String text) {
        settle(root);
        TextView view = find(root, text);
        assertNotNull(text + " not shown in " + texts(root), view);
        tap(view);
    }

    /** The tab bar's button of that tab. */
    protected static View tab(Activity tabs, String name) {
        return decor(tabs).findViewWithTag("fctabbar").findViewWithTag(name);
    }

    protected static void tapTab(Activity tabs, String name) {
        tap(tab(tabs, name));
    }

    /** The badge texts shown on a tab: "[]" when hidden. */
    protected static String badge(Activity tabs, String name) {
        return texts(tab(tabs, name)).toString();
    }

    /** Taps a row and waits for a text of what it opens. */
    protected static void open(Activity activity, String row, String shown) {
        click(activity, row);
        waitFor(shown, () -> find(decor(activity), shown) != null);
    }

    protected static void back(Activity activity) {
        activity.onBackPressed();
        idle();
    }

    protected static void openChat(FCTabBarManager tabs, FCChat chat) {
        Map<String, Object> params = new HashMap<>();
        params.put("chat", chat);
        tabs.setActivity("chatdetail", params);
        idle();
    }

    /** Scrolls to the very bottom, where the list asks for more. */
    protected static void scrollToBottom(ScrollView list) {
        list.scrollTo(0, list.getChildAt(0).getHeight() - list.getHeight());
        // what the next frame's draw does (the host draws no frames)
        ReflectionHelpers.callInstanceMethod(list.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle();
    }

    /** Scrolls the enclosing scroll views until the whole view is in sight, as a finger would first. */
    protected static void bringIntoSight(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (!(child.getParent() instanceof ScrollView)) continue;
            ScrollView scroll = (ScrollView) child.getParent();
            int top = at(view)[1] - at(scroll)[1];
            int below = top + view.getHeight() - scroll.getHeight();
            scroll.scrollBy(0, top < 0 ? top : Math.max(0, Math.min(top, below)));
        }
    }

    /**
     * A touch down and up at the centre of the view, sent through its window, once it is in sight.
     * Pending work (a photo that arrives and moves the view) runs first, so the place is current.
     */
    protected static void tap(View view) {
        bringIntoSight(view);
        int[] at = at(view);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    protected static void assertShown(Activity activity, String text) {
        assertNotNull(text + " not shown in " + texts(decor(activity)), find(decor(activity), text));
    }

    protected static void assertActivity(Class<?> expected, Activity actual) {
        assertEquals(expected, actual.getClass());
    }
}
