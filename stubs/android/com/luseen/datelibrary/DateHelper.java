// Stand-in for the date helper library's DateHelper (not served by any registry): only the members this app calls.
package com.luseen.datelibrary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    private final Date date;

    public DateHelper(Date date) {
        this.date = date;
    }

    public String getYear() {
        return format("yyyy");
    }

    public String getMonth() {
        return format("MM");
    }

    public String getDay() {
        return format("dd");
    }

    private String format(String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
