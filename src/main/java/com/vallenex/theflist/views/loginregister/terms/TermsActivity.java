/*
 * Builds a scrolling page of the terms and privacy text from TermsView.keys, in their order. Keys
 * containing "title" become bold headings with extra space above and below them. Every other key
 * becomes an HTML body paragraph, and one of them is translated together with the part3body
 * values. A back button at the end closes the activity.
 */
package com.vallenex.theflist.views.loginregister.terms;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCScrollView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.settings.TermsView;

import java.util.HashMap;
import java.util.Map;

/**
 * Terms and privacy before registration: the keys of TermsView, headings bold and bodies as
 * HTML, with a button back to the form.
 */
public class TermsActivity extends FCLinearActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(FCTranslate.t("translate_account_tc"));

        // Subtracting 40 leaves room for the 20 padding on each side of the column.
        int width = getWidth() - 40;
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int p = FCUtilities.dpToPx(20);
        column.setPadding(p, p, p, p);

        Map<String, String> part3body = new HashMap<>();
        part3body.put("android_2d", "24");
        part3body.put("android_1m", "7");
        part3body.put("android_3m", "15");
        part3body.put("android_d", "7");
        part3body.put("ios_h", "8");

        // Any key that contains "title" anywhere is treated as a heading.
        for (String key : TermsView.keys) {
            if (key.contains("title")) {
                FCTextView title = new FCTextView().frame(0, 0, width, -2).text(FCTranslate.t(key)).bold().size(14);
                title.setPadding(0, FCUtilities.dpToPx(20), 0, FCUtilities.dpToPx(10));
                column.addView(title);
            } else {
                // Only this key receives the part3body map; every other body is translated from
                // its key alone.
                String text = key.equals("translate_tc_art_3_body_p3_body") ? FCTranslate.t(key, part3body) : FCTranslate.t(key);
                column.addView(new FCTextView().frame(0, 0, width, -2).html(text).size(13));
            }
        }

        FCButton back = new FCButton().frame(0, 20, width, 45).text(FCTranslate.t("translate_back")).textColor(Color.WHITE).backgroundColor(FCColor.appColor).radius(6);
        back.click(v -> finish());
        column.addView(back);

        // The column sits in a scroll view because the full text can be taller than the screen.
        FCScrollView scroll = new FCScrollView().frame(0, 0, -1, -1);
        scroll.addView(column);
        addView(scroll);
    }
}
