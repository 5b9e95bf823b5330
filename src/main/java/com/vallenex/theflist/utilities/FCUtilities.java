/*
 * Collects helpers shared across the app: asset images, dp/px conversion, null-tolerant readers
 * for Gson and org.json, list conversions, input validation, tag lookup in view trees,
 * connectivity, MD5 hashing and date arithmetic. Display metrics are read once from the
 * application context at class load, so App.context() must be ready before first use. The
 * conversions then use that snapshot.
 */
package com.vallenex.theflist.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.luseen.datelibrary.DateConverter;
import com.luseen.datelibrary.DateHelper;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class FCUtilities {

    private static String BASE_PATH = "images/";
    private static DisplayMetrics displayMetrics = App.context().getResources().getDisplayMetrics();

    /**
     * Both bounds are inclusive: random(1, 6) calls nextInt(6), giving 0..5, plus 1 gives 1..6. A
     * max below min makes the bound non-positive, and nextInt throws IllegalArgumentException.
     */
    public static int random(int min, int max){
        return new Random().nextInt((max + 1) - min) + min;
    }

    public static Drawable placeholder(int size){
        return new FCIcon().backgroundColor(FCColor.flatGrayLight);
    }

    // Wraps the drawable so it is drawn rotated around its center
    static Drawable getRotateDrawable(final Drawable d, final float angle) {
        final Drawable[] layers = { d };
        return new LayerDrawable(layers) {
            @Override
            public void draw(Canvas canvas) {
                // save/restore keep the rotation from applying to anything drawn later on the same
                // canvas.
                canvas.save();
                // Pivots at half the wrapped drawable's bounds width and height, with integer
                // division. For example, 100x50 bounds rotate about (50, 25).
                canvas.rotate(angle, d.getBounds().width() / 2, d.getBounds().height() / 2);
                super.draw(canvas);
                canvas.restore();
            }
        };
    }

    /**
     * Reads images/<path> from the APK assets, and try-with-resources closes the stream. A missing
     * asset is swallowed and gives null, so callers must handle null.
     */
    public static Drawable getImage(String path){
        Drawable d = null;
        try (InputStream in = App.context().getAssets().open(BASE_PATH + path)) {
            d = Drawable.createFromStream(in, null);
        } catch (IOException ex) {}
        return d;
    }

    /**
     * Loads from a file-system path rather than assets; createFromPath returns null when the file
     * can't be decoded.
     */
    public static Drawable getImageAbsolute(String path){
        return Drawable.createFromPath(path);
    }

    /**
     * Scales by xdpi / 160 and rounds. With xdpi 320 the factor is 2, so dpToPx(16) is 32.
     * Negative values pass through unchanged, which keeps MATCH_PARENT (-1) and WRAP_CONTENT (-2)
     * intact.
     */
    public static int dpToPx(int dp)
    {
        if(dp > -1){
            return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        }
        return dp;
    }

    /**
     * Inverse of dpToPx: with xdpi 320, pxToDp(32) is 16. Because both directions round, a round
     * trip can be off by one.
     */
    public static int pxToDp(int px)
    {
        if(px > -1){
            return Math.round(px / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        }
        return px;
    }

    public static JsonArray listToJsonArray(List<String> array){
        JsonArray jsonArray = new JsonArray();
        for(int a = 0; a < array.size(); a++){
            jsonArray.add(new JsonPrimitive(array.get(a)));
        }
        return jsonArray;
    }

    public static JsonArray listIntToJsonArray(List<Integer> array){
        JsonArray jsonArray = new JsonArray();
        for(int a = 0; a < array.size(); a++){
            jsonArray.add(new JsonPrimitive(array.get(a)));
        }
        return jsonArray;
    }

    /**
     * Entries are not skipped, so the result keeps the input's size and order. Any non-numeric
     * entry, such as "12a", throws NumberFormatException.
     */
    public static List<Integer> strArrToIntArr(List<String> values){
        List<Integer> toReturn = new ArrayList<>();

        for(int a = 0; a < values.size(); a++){
            toReturn.add(Integer.parseInt(values.get(a)));
        }
        return toReturn;
    }

    /**
     * A missing key or JSON null gives "". A primitive gives its string form. When getAsString
     * throws, as it does for a JSON object, the element's JSON text from toString() is returned
     * instead.
     */
    public static String getJsonString(JsonObject json, String key){
        if(json == null || json.isJsonNull() || json.get(key) == null || json.get(key).isJsonNull()) return "";
        try{
            if(json.get(key).getAsString() != null){
                return json.get(key).getAsString();
            }
        }catch(Exception e){
            try{
                if(json.get(key).toString() != null){
                    return json.get(key).toString();
                }
            }catch(Exception e1){
                return "";
            }
        }
        return "";
    }

    /**
     * Same contract for org.json objects: a missing key or null gives "", and a JSONException is
     * printed and also gives "".
     */
    public static String getJSONString(JSONObject json, String key){
        if(json == null || !json.has(key) || json.isNull(key)) return "";
        try{
            if(json.getString(key) != null){
                return json.getString(key);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns an empty list unless the key holds an array. Empty strings are dropped, so
     * ["a","","b"] gives ["a","b"]. A null or object element makes getAsString throw out of this
     * method.
     */
    public static List<String> getJsonStringArray(JsonObject json, String key){
        List<String> toReturn = new ArrayList<>();
        if(json == null || json.get(key) == null || json.get(key).isJsonNull() || !json.get(key).isJsonArray() || json.get(key).getAsJsonArray() == null) return toReturn;
        JsonArray array = json.get(key).getAsJsonArray();
        for(int a = 0; a < array.size(); a++){
            String value = array.get(a).getAsString();
            if(value == null || value.equals("")) continue;
            toReturn.add(value);
        }
        return toReturn;
    }

    /**
     * A missing or null key gives 0, which can't be told apart from a real 0. A non-numeric string
     * throws NumberFormatException.
     */
    public static int getJsonInt(JsonObject json, String key){
        if(json == null || json.get(key) == null || json.get(key).isJsonNull()) return 0;
        return json.get(key).getAsInt();
    }

    /**
     * A missing or null key gives false. A non-boolean primitive goes through
     * Boolean.parseBoolean, so "true" gives true but 1 or "1" gives false.
     */
    public static boolean getJsonBool(JsonObject json, String key){
        if(json == null || json.get(key) == null || json.get(key).isJsonNull()) return false;
        return json.get(key).getAsBoolean();
    }

    /**
     * A null element throws NullPointerException at toString().
     */
    public static List<String> listString(List<Object> list){
        List<String> toReturn =  new ArrayList<>();
        for(Object o : list){
            toReturn.add(o.toString());
        }
        return toReturn;
    }

    /**
     * Double-brace initialisation builds an anonymous ArrayList subclass holding every string, in
     * order.
     */
    public static List<Object> listObject(List<String> list){
        return new ArrayList<Object>(){{
            addAll(list);
        }};
    }

    /**
     * The frame and the text both take the given width and a height 120 less than the given
     * height. The message is centred both ways, with 40dp of padding on each side.
     */
    public static FCView getEmptyMessageView(int width, int height, String message){
        FCView view = new FCView();
        int h = height - 120;
        view = view.frame(0, 0, width, h);
        FCTextView textView = new FCTextView().frame(0, 0, width, h).text(message).size(15f).align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(FCUtilities.dpToPx(40), 0, FCUtilities.dpToPx(40), 0);
        view.addView(textView);
        return view;
    }

    public static boolean isAlphanumeric(String value){
        // True only for a non-empty run of ASCII letters and digits. Null gives false, and "abc_1"
        // is false.
        return  (value == null || value.equals("") || !value.matches("^[a-zA-Z0-9]+$")) ? false : true;
    }

    public static boolean isCity(String value){
        // Needs 3 to 64 characters from \w (ASCII letters, digits, underscore), whitespace, dot
        // and hyphen. "St. Louis" passes; "NY" is too short. Null throws.
        return !value.matches("^[\\w\\s.-]+$") || value.length() < 3 || value.length() > 64 ? false : true;
    }

    // 1 = valid, 2 = wrong length, 3 = not alphanumeric
    public static int isValidUsername(String value){
        // Length is checked first, so "ab_" returns 2 rather than 3, while "user_name1" (10
        // characters) returns 3. Null throws.
        if(value.length() < 6 || value.length() > 12) return 2;
        if(!isAlphanumeric(value)) return 3;
        return 1;
    }

    public static boolean isValidPassword(String value){
        // Requires 6 to 12 characters, all from letters, digits and the listed symbols. "pass
        // word" fails because a space is not allowed. Null throws.
        return value.equals("") || !value.matches("^[a-zA-Z0-9\\-_,;.:#+*?=!§$%&/()@]+$") || value.length() < 6 || value.length() > 12 ? false : true;
    }

    /**
     * Walks depth-first, adding a matching FCView child's descendants before the child itself; the
     * root is never tested. With visible=true only a child's own visibility is checked, so a
     * VISIBLE view inside a hidden parent is still returned.
     */
    public static ArrayList<View> getViewsByTag(FCView root, String tag, boolean visible){
        ArrayList<View> views = new ArrayList<View>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof FCView) {
                views.addAll(getViewsByTag((FCView)child, tag, visible));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                if(visible){
                    if(child.getVisibility() == View.VISIBLE){
                        views.add(child);
                    }
                }else{
                    views.add(child);
                }
            }

        }
        return views;
    }

    /**
     * Returns false for a null context or a missing connectivity service. A connection still being
     * set up counts as online.
     */
    public static boolean isOnline(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                return netInfo != null && netInfo.isConnectedOrConnecting();
            }
        }
        return false;
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF stops negative bytes from sign-extending, and padding to two
                // digits gives a fixed 32-character lowercase hex string.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable.
        return "";
    }

    public static String dateFormatSocial(String date, String format){
        // Joins DateHelper's year, month and day values with hyphens, adding no zero padding here.
        DateHelper dateHelper = new DateHelper(DateConverter.stringToDate(date, format));
        return "" + dateHelper.getYear() + "-" + dateHelper.getMonth() + "-" + dateHelper.getDay();
    }

    /**
     * Takes the difference in calendar years and subtracts one if last's month and day fall before
     * first's. For someone born mid-June and checked the day before their twentieth birthday, this
     * gives 19; on the birthday itself it gives 20.
     */
    public static int getDiffYears(Date first, Date last) {
        Calendar a = getCalendar(first);
        Calendar b = getCalendar(last);
        int diff = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
        if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
            diff--;
        }
        return diff;
    }

    private static Calendar getCalendar(Date date) {
        // Uses the device's default time zone and locale, so both dates are split into fields in
        // the same zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }
}
