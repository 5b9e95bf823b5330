/*
 * Turns profile value codes into readable, comma-separated translated text, and converts sex codes
 * to numbers. Sex and sexual orientation codes are mapped to translation keys through a small
 * table. Interest, sentimental status and play level codes are appended to a key prefix instead,
 * and both paths end in FCTranslate.t. The three static flags are shared state that other code
 * reads and writes; no method here touches them.
 */
package com.vallenex.theflist.services.profile;

import com.vallenex.theflist.services.translate.FCTranslate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FCProfileService {

    public static boolean profileEditedGallery = false;
    public static boolean profileEditedSearch = false;
    public static boolean profileEditedAdvancedSearch = false;

    public static String getSexString(List<String> value) {
        Map<String, String> obj = new HashMap<>();
        obj.put("m", "translate_man");
        obj.put("f", "translate_woman");
        obj.put("c", "translate_couple");
        // The values are copied into a raw list so they fit translateJoin's raw List parameter,
        // which it shares with the List<Object> orientation values.
        List t = new ArrayList();
        t.addAll(value);
        return translateJoin(t, obj);
    }

    public static String getSexPrefString(List<String> value) {
        Map<String, String> obj = new HashMap<>();
        obj.put("m", "translate_men");
        obj.put("f", "translate_women");
        obj.put("c", "translate_couple");
        List t = new ArrayList();
        t.addAll(value);
        return translateJoin(t, obj);
    }

    public static String getInterestsString(List<String> value) {
        return translateJoinPrefixed("translate_profile_interests_", value);
    }

    public static String getSentimentalStatusString(List<String> value) {
        return translateJoinPrefixed("translate_profile_sentimentalStatus", value);
    }

    public static String getPlayLevelString(List<String> value) {
        return translateJoinPrefixed("translate_profile_playLevel", value);
    }

    public static String getSexualOrientationString(List<Object> value) {
        Map<String, String> obj = new HashMap<>();
        obj.put("1", "translate_hetero");
        obj.put("2", "translate_homo");
        obj.put("3", "translate_bisex");
        return translateJoin(value, obj);
    }

    /**
     * Looks each value up by its string form, so an orientation value of 1 and "1" both match. A
     * code missing from the table still gets its separator, so ["m","x","f"] gives the man text,
     * then ", , ", then the woman text. An empty list gives "".
     */
    private static String translateJoin(List value, Map<String, String> obj) {
        String s = "";
        if (value.size() > 0) {
            for (int i = 0; i < value.size(); i++) {
                Object v = value.get(i);
                if (i > 0) s += ", ";
                if (obj.get("" + v) != null && !obj.get("" + v).equals("")) {
                    s += FCTranslate.t(obj.get("" + v));
                }
            }
        }
        return s;
    }

    /**
     * Every value is translated as prefix plus value with no table check, e.g. prefix
     * translate_profile_playLevel and value 2 give the key translate_profile_playLevel2. The
     * interests prefix carries a trailing underscore and the other two are used without one.
     */
    private static String translateJoinPrefixed(String prefix, List<String> value) {
        String s = "";
        if (value.size() > 0) {
            for (int i = 0; i < value.size(); i++) {
                String v = value.get(i);
                if (i > 0) s += ", ";
                s += FCTranslate.t(prefix + v);
            }
        }
        return s;
    }

    /**
     * Maps m to 1, f to 2 and c to 4, one number per input in the same order, so ["f","c"] gives
     * [2, 4].
     */
    public static List<Integer> sexToNumber(List<String> sex) {

        List<Integer> list = new ArrayList<>();
        for (String value : sex) {
            switch (value) {
                case "m": {
                    list.add(1);
                    break;
                }
                case "f": {
                    list.add(2);
                    break;
                }
                case "c": {
                    list.add(4);
                    break;
                }
                // Any other code counts as 1, the same as m.
                default: {
                    list.add(1);
                    break;
                }
            }
        }
        return list;

    }

}
