/*
 * Central entry point for server calls. Most calls go through webRequest, which can merge user
 * credentials and app metadata into the params, logs them without the password, encrypts them and
 * posts an FCAsyncWebRequest to a handler on the calling thread's looper. The reply comes back
 * through the listener. URLs built before getDomain's callback use whatever FCConfig.DOMAIN held
 * before it set the value. webRequestDefault and requestUpload talk to Ion directly.
 */
package com.vallenex.theflist.services.web;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.vallenex.theflist.App;
import com.vallenex.theflist.FCConfig;
import com.vallenex.theflist.services.push.FCPushService;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.utilities.FCLogger;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.utilities.callback.FCDefaultWebCallbackListener;
import com.vallenex.theflist.utilities.callback.FCWebCallbackListener;
import com.vallenex.theflist.utilities.encryption.FCEncrypt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class FCWebService {

  /**
   * Params of the latest webRequest call after merging, including the password when one was added.
   */
  public static JsonObject lastParams;

  public static void getDomain(FCCallbackListener<Boolean> _listener) {

    JsonObject params = new JsonObject();
    params.addProperty("apiVersion", FCConfig.API_VERSION);
    params.addProperty("platform", FCConfig.PLATFORM);
    // Sent to a fixed lookup address without user params, locale or cache.
    webRequest("http://app.domain-service.example/getdomain", params, false, false, false, (res, e) -> {

      App.print("DOMAIN RESULT = " + res);

      boolean result = false;
      if (FCUtilities.getJsonBool(res, "result")) {

        FCConfig.DOMAIN = res.get("domain").getAsString();
        result = true;
      } else {

        App.print("----> DOMAIN");
        if (e != null) {
          App.print(e.getLocalizedMessage());
          e.printStackTrace();
        }
        // Fallback suffix used whenever the lookup does not report success, so URLs can still be
        // built; the listener then receives false.
        FCConfig.DOMAIN = ".biz";
        if (e != null) FCLogger.error(e);
      }

      App.print("--> DOMAIN = " + FCConfig.DOMAIN + " (RES = " + result + ")");

      _listener.callback(result);
    });
  }

  public static void widgets() {

    // Waits FCUtilities.random(4, 10) seconds and then sends "/widgets" with user params; the
    // reply is ignored.
    Runnable widgets = () -> {

      int time = FCUtilities.random(4, 10);

      // Handler() binds to the calling thread's looper, so widgets must be called on a thread that
      // has one.
      Handler handler = new Handler();
      Runnable sendWidgets = () -> request("/widgets", new JsonObject(), true, (object, error) -> {
      });

      handler.postDelayed(sendWidgets, time * 1000);
    };

    widgets.run();
  }

  public static void saveToken(String token, boolean versioned, FCWebCallbackListener _listener) {

    try {

      boolean authorized = true;
      // Without a context, notifications are reported as authorized.
      if (App.context() != null) { authorized = NotificationManagerCompat.from(App.context()).areNotificationsEnabled(); }
      FCPushService.setAuthorized(authorized);

      JsonObject params = new JsonObject();
      params.addProperty("token", token);
      params.addProperty("hasPermission", authorized);
      params.addProperty("tokenVersion", "1");
      App.print(params);

      params = getUserParams(params);
      // versioned turns the path into "/savetoken/1". The params already carry user data, so
      // request is told not to merge it again.
      request("/savetoken" + (versioned ? "/1" : ""), params, false, _listener);

    } catch (Exception ignore) { }
  }

  /**
   * Any failure while preparing the request, encryption included, goes to the logger, and the
   * listener is never called.
   */
  private static void webRequest(String url, JsonObject params, Boolean addUserParams, Boolean addLocale, Boolean cacheEnabled, FCWebCallbackListener _listener) {
    try {
      if (addUserParams) params = getUserParams(params);
      if (addLocale) params.addProperty("locale", FCStorageService.get().getLanguage());

      App.print("---> JSON PARAMS:");
      App.print(withoutPassword(params));

      // lastParams holds the merged params before encryption.
      lastParams = params;

      String enc = FCEncrypt.cryptParams(params);
      FCAsyncWebRequest request = new FCAsyncWebRequest(new FCWebRequest(url, enc, _listener, cacheEnabled));
      // new Handler() uses the calling thread's looper, so the send runs on that thread after the
      // current message.
      new Handler().post(request);

    } catch (Exception e) {
      FCLogger.error(e);
    }
  }

  // Copy of the params without the password, for logging
  private static JsonObject withoutPassword(JsonObject params) {

    JsonObject printable = new JsonObject();
    // Only the "password" key is dropped; "userid" and every other field stay in the log copy.
    for (Map.Entry<String, JsonElement> entry : params.entrySet()) if (!entry.getKey().equals("password")) printable.add(entry.getKey(), entry.getValue());
    return printable;
  }

  public static void request(String path, JsonObject params, Boolean addUserParams, Boolean addLocale, FCWebCallbackListener _listener) {
    String completeURL = FCWeb.getCompleteURL(path);
    // Requests built from a path always allow caching.
    webRequest(completeURL, params, addUserParams, addLocale, true, _listener);
  }

  public static void request(String path, JsonObject params, Boolean addUserParams, FCWebCallbackListener _listener) {
    try {
      request(path, params, addUserParams, false, _listener);

    } catch (Exception e) { FCLogger.error(e); }
  }

  /**
   * Writes the credentials and apiVersion/platform straight into the caller's JsonObject.
   * Credentials are added only when the user is logged in. The call is sent uncached and without a
   * locale.
   */
  public static void payRequest(String path, JsonObject params, Boolean addUserParams, FCWebCallbackListener _listener) {

    String completeURL = FCWeb.getCompletePayURL(path);

    if (addUserParams && FCStorageService.get().isLogged()) {

      String id     = FCStorageService.get().userId();
      String pass   = FCStorageService.get().userPass();
      params.addProperty("userid", id);
      params.addProperty("password", pass);
    }

    params.addProperty("apiVersion", FCConfig.API_VERSION);
    params.addProperty("platform", FCConfig.PLATFORM);

    App.print("----------------------------------");
    App.print("PACKAGES PARAMS:");
    App.print(withoutPassword(params));
    App.print("----------------------------------");

    webRequest(completeURL, params, addUserParams, false, false, _listener);
  }

  public static void webRequestDefault(FCWebRequestType type, String url, Map<String, String> params, FCDefaultWebCallbackListener _listener) {

    try {
      Builders.Any.B req = Ion.with(App.context())
          .load(url)
          .noCache()
          .followRedirect(true)
          .setHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

      // Params go into the query string, not the body.
      for (Map.Entry<String, String> param : params.entrySet()) {
        String key = param.getKey();
        String value = param.getValue();
        req.addQuery(key, value);
      }

      // Any other type, including null, sends nothing and never calls the listener.
      if (type == FCWebRequestType.JSON_ARRAY) {

        req.asJsonArray().setCallback((e, jsonArray) -> _listener.callback(jsonArray, e));
      } else if (type == FCWebRequestType.JSON_OBJECT) {

        req.asJsonObject().setCallback((e, jsonObject) -> _listener.callback(jsonObject, e));
      } else if (type == FCWebRequestType.STRING) {

        req.asString().setCallback((e, str) -> _listener.callback(str, e));
      }

    } catch (Exception ignore) { }
  }

  /**
   * The bitmap is written as JPEG at quality 80 to a fixed cache file, which is overwritten each
   * time. It is sent as the multipart "image" part, with the encrypted params in "data". If
   * writing fails, the listener gets null and the exception, and nothing is sent.
   */
  public static void requestUpload(Bitmap bitmap, JsonObject params, FCWebCallbackListener _listener) {

    params = getUserParams(params);
    String enc = FCEncrypt.cryptParams(params);

    File image = new File(App.context().getCacheDir(), "cfimgupload.jpg");
    try {

      image.createNewFile();

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
      byte[] bitmapData = bos.toByteArray();

      try (FileOutputStream fos = new FileOutputStream(image)) {
        fos.write(bitmapData);
        fos.flush();
      }

      App.print("---> FILE RESULT = " + image.getPath());
    } catch (Exception e) { e.printStackTrace(); _listener.callback(null, e); return; }

    App.print(FCWeb.getCompleteURL("/profile/uploadphoto"));
    App.print("data=" + enc);
    App.print("file=" + image.length());

    Builders.Any.M req = Ion.with(App.context())
        .load(FCWeb.getCompleteURL("/profile/uploadphoto"))
        .setMultipartParameter("data", enc)
        .setMultipartFile("image", image);

    req.asJsonObject().setCallback((e, result) -> _listener.callback(result, e));
  }

  /**
   * Returns a new object. The caller's entries are copied first; then credentials (only when
   * logged in) and app metadata are added, replacing any caller keys with the same names.
   */
  private static JsonObject getUserParams(JsonObject params) {

    JsonObject result = new JsonObject();
    for (Map.Entry<String, JsonElement> entry : params.entrySet()) result.add(entry.getKey(), entry.getValue());

    FCStorageService storage = FCStorageService.get();
    if (storage.isLogged()) {

      App.print("---> USER IS LOGGED");

      String id     = storage.userId();
      String pass   = storage.userPass();
      result.addProperty("userid", id);
      result.addProperty("password", pass);
    }

    result.addProperty("apiVersion", FCConfig.API_VERSION);
    result.addProperty("store", FCConfig.STORE);
    result.addProperty("appVersion", FCConfig.appVersion());
    result.addProperty("appName", FCConfig.APP_NAME);
    result.addProperty("platform", FCConfig.PLATFORM);
    // The locale is always added here, so webRequest's addLocale matters only when user params are
    // not merged.
    result.addProperty("locale", storage.getLanguage());

    return result;
  }

  /**
   * The listener fires only when the reply has "idprov"; after a failed call, or a reply without
   * it, it is never called.
   */
  public static void splash(String referrer, FCCallbackListener<String> _listener) {

    JsonObject params = FCConfig.getDeviceInfo();
    params.addProperty("referrer", referrer);

    App.print("---------------- SPLASH PARAMS ---------------");
    App.print(params);

    // Device info plus the referrer, merged with user params, with no separate locale flag.
    request("/splash", params, true, (res, e) -> {

      if (res != null && res.get("idprov") != null) {
        _listener.callback(FCUtilities.getJsonString(res, "idprov"));
      }
    });
  }
}
