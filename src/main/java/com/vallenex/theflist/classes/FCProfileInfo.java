/*
 * Builds the option lists for profile dropdowns, each as a fresh list of FCButtonValue pairs
 * holding a translated title and a code. Looking-for uses the letter codes m, f and c, orientation
 * uses the codes 1 to 3, and the other lists come from numbered(). Titles are looked up through
 * FCTranslate when the method is called, so a list built before a language change keeps its old
 * titles.
 */
package com.vallenex.theflist.classes;

import com.vallenex.theflist.classes.subclasses.dropdown.FCButtonValue;
import com.vallenex.theflist.services.translate.FCTranslate;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of the profile's code lists, titled in the current language. The keys match the
 * ones FCProfileService builds from the same codes.
 */
public class FCProfileInfo {

    public static List<FCButtonValue> getLookingFor() {
        List<FCButtonValue> list = new ArrayList<>();
        list.add(new FCButtonValue(FCTranslate.t("translate_men"), "m"));
        list.add(new FCButtonValue(FCTranslate.t("translate_women"), "f"));
        list.add(new FCButtonValue(FCTranslate.t("translate_couple"), "c"));
        return list;
    }

    public static List<FCButtonValue> getSexualOrientation() {
        List<FCButtonValue> list = new ArrayList<>();
        list.add(new FCButtonValue(FCTranslate.t("translate_hetero"), "1"));
        list.add(new FCButtonValue(FCTranslate.t("translate_homo"), "2"));
        list.add(new FCButtonValue(FCTranslate.t("translate_bisex"), "3"));
        return list;
    }

    public static List<FCButtonValue> getInterests() {
        return numbered("translate_profile_interests_", 5);
    }

    public static List<FCButtonValue> getStatus() {
        // These keys have no underscore before the number, e.g.
        // translate_profile_sentimentalStatus1 for code "1", while the interest keys end in an
        // underscore.
        return numbered("translate_profile_sentimentalStatus", 4);
    }

    public static List<FCButtonValue> getPlayLevel() {
        return numbered("translate_profile_playLevel", 3);
    }

    // Codes "1" to count, each titled by the key prefix + code.
    private static List<FCButtonValue> numbered(String prefix, int count) {
        List<FCButtonValue> list = new ArrayList<>();
        // "" + i turns the code into a string, e.g. prefix "translate_profile_interests_" with i =
        // 2 gives the title key translate_profile_interests_2 and the code "2"; a count of 0 or
        // less returns an empty list.
        for (int i = 1; i <= count; i++) list.add(new FCButtonValue(FCTranslate.t(prefix + i), "" + i));
        return list;
    }
}
