/*
 * Picks the user's language on first run, loads that language's string table from a bundled JSON
 * asset, and then serves lookups with placeholder substitution. start must run before t, because t
 * returns an empty string while the table is null. The chosen language is kept in the storage
 * service. The fixed map of display names to codes drives the first-run choice, the picker list
 * and the reverse lookup of the current name. After loading, start asks the pay service to refresh
 * its products.
 */
package com.vallenex.theflist.services.translate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.dropdown.FCButtonValue;
import com.vallenex.theflist.services.payer.FCPayService;
import com.vallenex.theflist.services.storage.FCStorageService;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FCTranslate {

  /**
   * Parsed table for the current language; null until start has run.
   */
  private static JsonObject json;

  /**
   * The map keeps insertion order, so the picker lists languages in this order. Keys are display
   * names; values are two-letter codes, matched against the device locale and used as asset file
   * names.
   */
  private static Map<String, String> LANGUAGES = new LinkedHashMap<String, String>() {{
    put("Italiano"  ,   "it");
    put("English"   ,   "en");
    put("T\u00fcrk\u00e7e"    ,   "tr");
    put("P\u0443\u0441\u0441\u043a\u0438\u0439"   ,   "ru");
    put("Espa\u00f1ol"   ,   "es");
    put("Deutsch"   ,   "de");
    put("Fran\u00e7ais"  ,   "fr");
    put("Portugu\u00eas" ,   "pt");
  }};

  public static void start() {

    // A language is chosen only when none is stored yet, so an earlier pick survives restarts.
    if (FCStorageService.get().userLang() == null || FCStorageService.get().userLang().equals("")) {

      Boolean found = false;

      String language = Locale.getDefault().getLanguage();
      if (!language.equals("")) {

        // A device locale of "de" matches a value, so "de" is stored; "ja" matches none and falls
        // through to "en" below.
        for (Map.Entry<String, String> entry : LANGUAGES.entrySet() ) { if (language.equals(entry.getValue())) { found = true; } }

        if (found && FCStorageService.get() != null) FCStorageService.get().userLang(language);
      }

      if (!found && FCStorageService.get() != null) FCStorageService.get().userLang("en");
    }

    // The table is reloaded on every call, so calling start again after a language change swaps
    // the strings.
    json = loadJsonFile();

    FCPayService.updateProducts();
  }

  private static JsonObject loadJsonFile() {

    JsonParser parser = new JsonParser();
    String json = readFile(FCStorageService.get().userLang());
    // A missing or unreadable asset yields "", so the English table is loaded instead.
    if (json == null || json.equals("")) json = readFile("en");
    return parser.parse(json).getAsJsonObject();
  }

  private static String readFile(String lang) {

    String json = "";
    try {
      // The whole asset is read in one read sized by available(); any IOException leaves the
      // result "".
      InputStream is = App.context().getAssets().open("lang/" + lang + ".json");
      int size = is.available();
      byte[] buffer = new byte[size];
      is.read(buffer);
      is.close();
      json = new String(buffer, "UTF-8");
    } catch (IOException ignored) { }

    return json;
  }

  /**
   * Returns "" for an unknown key or before start. Each param replaces both its "{{key}}" and
   * "[key]" forms: for key "n" with value "3", "Hi {{n}} [n]" becomes "Hi 3 3".
   */
  public static String t (String name, Map<String, String> params) {
    String t = "";
    if (json != null && json.get(name) != null) {
      t = json.get(name).getAsString();
      if (t.equals("")) return "";

      if (!params.isEmpty()) {

        for (Map.Entry<String, String> entry : params.entrySet()) {
          String key = entry.getKey();
          String value = entry.getValue();
          String comp = "{{" + key + "}}";
          String compSquare = "[" + key + "]";
          if (t.contains(comp)) t = t.replace(comp, value);
          if (t.contains(compSquare)) t = t.replace(compSquare, value);
        }
      }
    }

    return t;
  }

  public static String t (String name) {
    return t(name, new HashMap<String, String>());
  }

  public static List<FCButtonValue> getLanguages() {

    List<FCButtonValue> list = new ArrayList<>();
    for (Map.Entry<String, String> entry : LANGUAGES.entrySet() ) list.add(new FCButtonValue(entry.getKey(), entry.getValue()));
    return list;
  }

  public static String getLang(String name) {
    // Returns the code for a display name, or "" for a name not in the table.
    if (LANGUAGES.containsKey(name)) return LANGUAGES.get(name); else return "";
  }

  public static String getLangName () {

    String langName = "";
    String current = FCStorageService.get().userLang();
    // Returns "" when the stored code is not one of the listed languages.
    if (LANGUAGES.containsValue(current)) {
      for (Map.Entry<String, String> entry : LANGUAGES.entrySet() ) { if (entry.getValue().equals(current)) { langName = entry.getKey(); break; } }
    }
    return langName;
  }

}
