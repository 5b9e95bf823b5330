/*
 * Shows a help screen that is a single block of translated help text. The constructor sets the
 * parent to settings, but initView replaces it with the sender when one is given. Both loadView
 * and viewWillAppear hide the soft keyboard, and viewWillAppear also resets the top title to the
 * translated help title.
 */
package com.vallenex.theflist.views.settings;

import android.content.Context;

import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.views.tabbar.FCTabView;

public class HelpSettingsView extends FCTabView {

    public HelpSettingsView(Context context, int width, int height) {
        super(context,width,height, FCTranslate.t("translate_help_title"));
        setParent("settings");

        this.initViewOnShow();
    }

    @Override protected void initView() {
        super.initView();

        String sender = this.getSender();
        // An empty sender keeps the parent set in the constructor.
        if (!sender.equals("")) {
            setParent(sender);
        }
    }

    @Override protected void loadView() {
        this.addMainView();
        this.hideSoftKeyboard();
    }

    @Override protected void viewWillAppear() {
        super.viewWillAppear();

        setTopTitle(FCTranslate.t("translate_help_title"));
        this.hideSoftKeyboard();
    }

    private void addMainView() {
        this.removeAllViews();

        FCTextView text = new FCTextView().frame(20,
                20,
                this.width - 40,
                100).text(FCTranslate.t("translate_help_body")).size(13);
        text.setPadding(10,10,10,10);
        text.setLineSpacing(1,1.3f);
        this.addView(text);
    }

}
