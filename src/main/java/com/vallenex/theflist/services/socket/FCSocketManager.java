/*
 * Keeps one WebSocket to the backend for the stored user and routes its frames to the message and
 * activity providers, or to the open conversation. connect puts the encoded user id and password
 * into the URL. The Listener posts every callback to the main looper, where frames are parsed and
 * status is set. The webSocket field marks the current socket, and callbacks from any socket it no
 * longer points at are ignored, so a replaced socket cannot change status or deliver frames.
 */
package com.vallenex.theflist.services.socket;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.web.FCWeb;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.encryption.FCEncrypt;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The realtime connection to the backend's /socket, signed in with the stored user. Frames
 * {"type": T, "data": {...}} raise the chat and activity counters, or reach the open chat.
 */
public class FCSocketManager {

    // 0 not connected, 1 connected
    public static int status = 0;
    public static FCSocketManager shared = new FCSocketManager();

    private final OkHttpClient client = new OkHttpClient();
    // The socket opening or open; callbacks of any older one are ignored.
    private WebSocket webSocket;

    /**
     * Opens the socket when signed in and none is open or opening; force replaces an open one.
     */
    public void connect(boolean force) {
        // A non-null webSocket counts as present even while it is still opening, so a call before
        // onOpen does not start a second socket.
        if (!FCStorageService.get().isLogged() || (webSocket != null && !force)) return;
        disconnect();

        JsonObject params = new JsonObject();
        params.addProperty("userid", FCStorageService.get().userId());
        params.addProperty("password", FCStorageService.get().userPass());
        String url = FCWeb.getCompleteURL("/socket").replaceFirst("http", "ws") + "?data=" + FCEncrypt.cryptParams(params);
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new Listener());
    }

    public void disconnect() {
        // 1000 is the normal-closure code. The field is cleared at once, so this socket's later
        // onClosed is treated as stale in closed().
        if (webSocket != null) webSocket.close(1000, null);
        webSocket = null;
        status = 0;
    }

    private void closed(WebSocket socket) {
        // A late close from a replaced socket would otherwise mark the new connection as down.
        if (socket != webSocket) return;
        webSocket = null;
        status = 0;
    }

    private void received(String text) {
        try {
            // A frame without a "type" string or a "data" object throws JSONException, which is
            // only logged. Types not listed below pass through the switch with no effect.
            JSONObject json = new JSONObject(text);
            String type = json.getString("type");
            String userid = FCUtilities.getJSONString(json.getJSONObject("data"), "userid");
            switch (type) {
                case "messages:conversation":
                    // A message from the user whose conversation is open goes to the chat view;
                    // from anyone else it raises the unread count instead.
                    if (userid.equals(FCMessagesProvider.currentConversation)) FCEvent.post(new MessageEvent(type, json));
                    else FCMessagesProvider.addPushMessage(userid);
                    break;
                case "activities:visit":
                    FCActivitiesProvider.addVisit(userid);
                    break;
                case "activities:favorite":
                    FCActivitiesProvider.addFavorite(userid);
                    break;
                case "activities:friendreq":
                    FCActivitiesProvider.addFriendReq(userid);
                    break;
                case "activities:notification":
                    FCActivitiesProvider.addNotification(userid);
                    break;
            }
        } catch (JSONException e) {
            App.print("SOCKET FRAME ERROR: " + text);
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // OkHttp calls back on its own threads; everything is handled on the main looper.
    private class Listener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket socket, Response response) {
            onMain(() -> { if (socket == webSocket) status = 1; });
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            onMain(() -> { if (socket == webSocket) received(text); });
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the peer's close so the closing handshake completes and onClosed follows.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            onMain(() -> closed(socket));
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            onMain(() -> closed(socket));
        }
    }
}
