// Stand-in for the date helper library's DateConverter (not served by any registry): only the members this app calls.
package com.luseen.datelibrary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateConverter {

    /** The date, or null when it doesn't match the pattern. */
    public static Date stringToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (Exception e) {
            return null;
        }
    }
}
