/*
 * Logs in again with the stored email and password when the user is marked as logged in and the
 * socket status is 0. On success it saves the returned refid and connects the socket. The listener
 * receives a single boolean, which is true only when the server reports result true.
 */
package com.vallenex.theflist.services.web;

import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.storage.FCStorageSharedPref;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;

public class FCLoginService {

    public static void requestLogin(FCCallbackListener<Boolean> _listener) {
        // In any other state no request is sent and the listener gets false at once.
        if (FCStorageService.get().isLogged() && FCSocketManager.status == 0) {

            String email    = FCStorageService.get().userEmail();
            String password = FCStorageService.get().userPass();

            JsonObject json = new JsonObject();
            json.addProperty("email", email);
            json.addProperty("password", password);

            // Posted to "/login" without merged user params, but with the locale added.
            FCWebService.request("/login", json, false, true, (res, e) -> {

                App.print("--------> AUTO LOGIN RESULT:");
                App.print(res);

                boolean result = false;
                if (res != null && FCUtilities.getJsonBool(res, "result")) {
                    String refid = FCUtilities.getJsonString(res, "refid");
                    // The refid is written to shared preferences before the socket connect call.
                    FCStorageSharedPref.INSTANCE.set(App.context(), "refid", refid);

                    App.print("---> REFID = " + refid);

                    result = true;
                    FCSocketManager.shared.connect(false);
                }

                // A null listener is allowed; the login and socket connect still happen.
                if (_listener != null) {
                    _listener.callback(result);
                }

            });

        } else if (_listener != null) {
            _listener.callback(false);
        }
    }
}
