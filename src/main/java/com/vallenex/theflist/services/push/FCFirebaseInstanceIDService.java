/*
 * Receives Firebase push token refreshes and, for a non-empty token, passes it to
 * FCPushService.saveToken on the main thread.
 */
package com.vallenex.theflist.services.push;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.vallenex.theflist.App;

public class FCFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        final String token = FirebaseInstanceId.getInstance().getToken();

        App.print("-------------------------------------------------");
        App.print("TOKEN = " + token);
        App.print("-------------------------------------------------");

        // A null or empty token is only logged, never saved.
        if (token != null && !token.equals("")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FCPushService.saveToken(token, false);
                }
            });
        }
    }

    private void runOnUiThread(Runnable runnable) {
        // A Handler on the main looper runs the runnable later on the main thread, whatever thread
        // this callback arrived on.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

}
