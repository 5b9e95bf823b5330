/*
 * Holds push-related shared state and registers the device's Firebase token with the server. Every
 * token save goes through saveToken to FCWebService.saveToken. The after-login and after-settings
 * variants read the current token, skip a null or empty one, and differ only in the
 * withSendEncodedPassword flag. logout sends the token to /logout and calls the listener once the
 * request returns.
 */
package com.vallenex.theflist.services.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.utilities.callback.FCWebCallbackListener;

public class FCPushService {

    public  static int pushOpenPage = 0;

    /**
     * Changed only through setAuthorized and read only through isAuthorized; no method here acts
     * on it.
     */
    private static boolean AUTHORIZED = false;
    /**
     * Raised by FCFirebaseMessagingService for each notification shown, and used there for the
     * launcher badge and notification ids.
     */
    public static int badgeCount = 0;

    public static boolean isAuthorized() {
        return AUTHORIZED;
    }

    public static void setAuthorized(boolean auth) {
        AUTHORIZED = auth;
    }

    /**
     * The result is only printed; a failure is neither retried nor reported to the caller.
     */
    public static void saveToken (String pushToken, boolean withSendEncodedPassword) {
        FCWebService.saveToken(pushToken, withSendEncodedPassword, new FCWebCallbackListener() {
            @Override
            public void callback(JsonObject result, Exception exp) {
                App.print("------> SAVE TOKEN RESULT:");
                App.print(result);
            }
        });
    }

    public static void saveTokenAfterLogin() {
        String token = FirebaseInstanceId.getInstance().getToken();

        App.print("---------------------");
        App.print("TOKEN AFTER LOGIN: " + token);
        App.print("---------------------");

        if (token != null && !token.equals("")) {
            saveToken(token, false);
        }
    }

    public static void saveTokenAfterSettings() {
        String token = FirebaseInstanceId.getInstance().getToken();

        App.print("---------------------");
        App.print("TOKEN AFTER SETTINGS: " + token);
        App.print("---------------------");

        if (token != null && !token.equals("")) {
            // Passes true for withSendEncodedPassword, the only difference from
            // saveTokenAfterLogin.
            saveToken(token, true);
        }
    }

    public static void logout(FCCallbackListener<Void> listener) {
        JsonObject params = new JsonObject();
        // The token is read at call time and may be null; the listener always receives null, with
        // no sign of whether the request failed.
        params.addProperty("token", FirebaseInstanceId.getInstance().getToken());
        FCWebService.request("/logout", params, true, (result, exp) -> {
            listener.callback(null);
        });
    }

}
