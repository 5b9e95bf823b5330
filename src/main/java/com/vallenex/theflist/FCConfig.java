/*
 * Static app settings, plus two helpers that read the installed version name and describe the
 * device's model, OS release and screen size as JSON. Both helpers go through App.context(), so
 * they need the Application to have started.
 */
package com.vallenex.theflist;

import android.os.Build;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;

public class FCConfig {

    public static boolean PROD_MODE = false;
    public static boolean APP1 = false;

    public static String APP_DOMAIN = "appdomain";
    // Replaced by the domain service's answer at start (FCWebService.getDomain).
    public static String DOMAIN = ".example";

    public static String API_VERSION = "1";
    public static String PLATFORM = "android";
    public static String STORE = "google";
    public static String APP_NAME = "theflist";

    public static String appVersion() {
        try {
            return App.context().getPackageManager().getPackageInfo(App.context().getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure of the package lookup gives an empty string instead of an exception.
            return "";
        }
    }

    public static JsonObject getDeviceInfo() {
        DisplayMetrics metrics = App.context().getResources().getDisplayMetrics();
        JsonObject info = new JsonObject();
        info.addProperty("model", Build.MODEL);
        info.addProperty("osVersion", Build.VERSION.RELEASE);
        // Width comes first, then height, in pixels from the current display metrics, e.g.
        // "1080x2340".
        info.addProperty("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        return info;
    }
}
