/*
 * Sends one prepared request as a form POST, with the encrypted payload in a single "data" field,
 * and parses the reply as a JSON object. The result and any error are handed to the request's
 * listener on the main thread.
 */
package com.vallenex.theflist.services.web;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.vallenex.theflist.App;
import com.vallenex.theflist.FCConfig;

class FCAsyncWebRequest implements Runnable {

  private FCWebRequest request;

  FCAsyncWebRequest(FCWebRequest request) { this.request = request; }

  @Override
  public void run() {

    // Basic auth header built from a fixed credential string; it is attached only outside
    // production mode.
    String basicAuth = "Basic " + Base64.encodeToString("USERNAME:PASSWORD".getBytes(), Base64.NO_WRAP);

    App.print("---> [WEB_REQUEST] URL = " + request.getSendURL());
    App.print(request.getEnc());
    App.print("------------------------");

    try {
      Builders.Any.B req = Ion.with(App.context()).load(request.getSendURL());
      // A request with cacheEnabled false bypasses the HTTP cache.
      if (!request.isCacheEnabled()) { req = req.noCache(); }
      // The domain lookup request never gets the header, even outside production.
      if (!FCConfig.PROD_MODE && !request.getSendURL().contains("getdomain")) { req.setHeader("Authorization", basicAuth); }

      req.followRedirect(true)
          .setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
          .setBodyParameter("data", request.getEnc())
          .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {

              // Posting to the main looper makes the listener run on the main thread, whatever
              // thread Ion completes on.
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                  request.getListener().callback(result, e);
                }
              });
            }
          });
    } catch (Exception ignore) { }
  }
}
