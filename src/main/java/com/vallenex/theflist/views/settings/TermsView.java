/*
 * Builds the terms and privacy page shown under settings by walking the keys array in order and
 * appending one table row per translated key. Keys whose name contains "title" become bold
 * headings, and all others become HTML body text. The constructor calls initViewOnShow, so every
 * startView reruns initView, and loadView also runs again after each payer check in
 * viewWillAppear. loadView clears the table first, so these repeated runs never stack duplicate
 * rows. Back navigation returns to "settings" through setParent.
 */
package com.vallenex.theflist.views.settings;

import android.content.Context;
import android.widget.TableRow;

import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.HashMap;
import java.util.Map;

public class TermsView extends FCTabView {

    /**
     * Sets the display order of the page. Rows are classified by substring, so a body key must
     * never contain "title" or it would be rendered as a heading.
     */
    public static String[] keys = {
        "translate_tc_title",
        "translate_tc_txt1",
        "translate_tc_art_1_title",
        "translate_tc_art_1_body",
        "translate_tc_art_2_title",
        "translate_tc_art_2_body",
        "translate_tc_art_3_title",
        "translate_tc_art_3_body_p1_title",
        "translate_tc_art_3_body_p1_body",
        "translate_tc_art_3_body_p2_title",
        "translate_tc_art_3_body_p2_body",
        "translate_tc_art_3_body_p3_title",
        "translate_tc_art_3_body_p3_body",
        "translate_tc_art_4_title",
        "translate_tc_art_4_body",
        "translate_tc_art_5_title",
        "translate_tc_art_5_body_p1_title",
        "translate_tc_art_5_body_p1_body",
        "translate_tc_art_5_body_p2_title",
        "translate_tc_art_5_body_p2_body",
        "translate_tc_art_5_body_p3_title",
        "translate_tc_art_5_body_p3_body",
        "translate_tc_art_6_title",
        "translate_tc_art_6_body",
        "translate_tc_art_7_title",
        "translate_tc_art_7_body",
        "translate_tc_art_8_title",
        "translate_tc_art_8_body",
        "translate_tc_art_9_title",
        "translate_tc_art_9_body",
        "translate_tc_art_10_title",
        "translate_tc_art_10_body",
        "translate_tc_art_11_title",
        "translate_tc_art_11_body",
        "translate_privacy_title",
        "translate_privacy_art_1_title",
        "translate_privacy_art_1_body",
        "translate_privacy_art_2_title",
        "translate_privacy_art_2_body",
        "translate_privacy_art_3_title",
        "translate_privacy_art_3_body",
        "translate_privacy_art_4_title",
        "translate_privacy_art_4_body",
        "translate_privacy_art_5_title",
        "translate_privacy_art_5_body",
        "translate_privacy_art_6_title",
        "translate_privacy_art_6_body"
    };

    /**
     * Holds substitution values per key. Only keys present here are translated with the
     * parameterised FCTranslate.t overload; all others use the plain one.
     */
    Map<String, Map<String, String>> translate = new HashMap<>();


    public TermsView(Context context, int width, int height)
    {

        super(context, width, height, FCTranslate.t("translate_account_tc"));
        setParent("settings");
        // Makes startView rebuild the page on every show rather than only on the first.
        initViewOnShow();

        // 20dp on each side. addTitle and addBody subtract 40 from width to match this.
        this.table.setPadding(
            FCUtilities.dpToPx(20),
            FCUtilities.dpToPx(20),
            FCUtilities.dpToPx(20),
            FCUtilities.dpToPx(20)
        );

    }

    @Override
    protected void initView()
    {
        super.initView();
    }

    @Override
    protected void loadView()
    {
        // Needed because loadView runs more than once per appearance, from initView and from the
        // payer callback; without it the rows would repeat.
        this.table.removeAllViews();

        // These values are handed to FCTranslate.t for translate_tc_art_3_body_p3_body. They must
        // be registered before addTerms runs, because addBody reads the map.
        Map<String, String> part3body = new HashMap<>();
        part3body.put("android_2d", "24");
        part3body.put("android_1m", "7");
        part3body.put("android_3m", "15");
        part3body.put("android_d", "7");
        part3body.put("ios_h", "8");

        translate.put("translate_tc_art_3_body_p3_body", part3body);

        addTerms();

        hideSoftKeyboard();
    }

    @Override
    protected void viewWillAppear()
    {
        super.viewWillAppear();

        // Runs after super.viewWillAppear, which has already started the asynchronous payer check
        // that calls loadView later.
        setTopTitle(FCTranslate.t("translate_account_tc"));

        hideSoftKeyboard();
    }


    private void addTerms()
    {

        for(String key : keys)
        {
            // Any key containing "title" anywhere goes to addTitle, including part headings such
            // as translate_tc_art_3_body_p1_title.
            if(key.contains("title")) {
                addTitle(key);
            } else {
                addBody(key);
            }

        }

    }

    private void addTitle(String key)
    {
        // Width is in dp and is converted with dpToPx below. For example, a width of 360 gives 320
        // dp of text width inside the table padding.
        int viewWidth = this.width - 40;

        TableRow title = new TableRow(this.context);
        TableRow.LayoutParams l = new TableRow.LayoutParams(FCUtilities.dpToPx(viewWidth), LayoutParams.MATCH_PARENT);
        title.setLayoutParams(l);

        FCView titleView = new FCView();

        l = new TableRow.LayoutParams(FCUtilities.dpToPx(viewWidth), LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(l);

        FCTextView titleTextView = new FCTextView()
            .text(FCTranslate.t(key))
            .bold()
            .size(14);

        l = new TableRow.LayoutParams(FCUtilities.dpToPx(viewWidth), LayoutParams.WRAP_CONTENT);
        titleTextView.setLayoutParams(l);
        // Adds 20dp above and 10dp below each heading, with no horizontal padding because the
        // table padding already supplies it.
        titleTextView.setPadding(
            FCUtilities.dpToPx(0),
            FCUtilities.dpToPx(20),
            FCUtilities.dpToPx(0),
            FCUtilities.dpToPx(10)
        );

        titleView.addView(titleTextView);

        title.addView(titleView);
        this.table.addView(title);

    }

    private void addBody(String key)
    {

        int viewWidth = width - 40;

        TableRow tr = new TableRow(context);
        TableRow.LayoutParams l = new TableRow.LayoutParams(FCUtilities.dpToPx(viewWidth), LayoutParams.WRAP_CONTENT);
        tr.setLayoutParams(l);

        FCView trContent = new FCView();

        l = new TableRow.LayoutParams(FCUtilities.dpToPx(viewWidth), LayoutParams.WRAP_CONTENT);
        trContent.setLayoutParams(l);

        String text;

        if(translate.containsKey(key)) {
            text = FCTranslate.t(key, translate.get(key));
        } else {
            text = FCTranslate.t(key);
        }

        // Uses html rather than text, so body strings may carry markup; size 13 is one step below
        // the 14 used for headings.
        FCTextView content = new FCTextView()
            .html(text)
            .size(13);

        l = new TableRow.LayoutParams(FCUtilities.dpToPx(viewWidth), LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(l);

        trContent.addView(content);

        tr.addView(trContent);
        this.table.addView(tr);
    }
}
