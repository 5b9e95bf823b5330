/*
 * Shows a fixed information page about the VIP pass: a title with a logo image, the translated
 * pass description and a renewal status line. The status is read from FCPayer.isPayer() each time
 * addBody runs, which loadView calls. It shows the renewal-on text in one color or the renewal-off
 * text in another.
 */
package com.vallenex.theflist.views.settings;

import android.content.Context;
import android.widget.ImageView;

import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.views.tabbar.FCTabView;

public class SubscriptionSettingsView extends FCTabView {

    public FCDropdownSingleCheck langDropdown;

    public SubscriptionSettingsView(Context context, int width, int height) {
        super(context, width, height, FCTranslate.t("translate_account_unsubscribe"));
        setParent("settings");

        this.initViewOnShow();
    }

    @Override protected void loadView() {
        this.addBody();
        this.hideSoftKeyboard();
    }

    @Override protected void viewWillAppear() {
        super.viewWillAppear();

        this.setTopTitle(FCTranslate.t("translate_account_unsubscribe"));
        this.hideSoftKeyboard();
    }

    private void addBody() {
        // Removes earlier content so repeated loadView calls replace the body rather than stacking
        // it.
        this.removeAllViews();

        int w = width - 40;

        FCView bodyView = new FCView().frame(20, 30,w,240);

        // The logo image starts at x 70, right after the 70-wide title text, on the same 20-high
        // row.
        bodyView.addView(new FCTextView().frame(0,0,70,20).bold().text("VIP-Pass").size(14));
        bodyView.addView(new FCImageView().frame(70,0,68,20).image("logo.png").aspect(ImageView.ScaleType.FIT_CENTER));

        bodyView.addView(new FCTextView().frame(0,40,w,140).html(FCTranslate.t("translate_account_status_vip")).size(13));

        // The status is built as HTML so the translated renewal state can carry its own font
        // color, which html() renders.
        String statusStr = FCTranslate.t("translate_account_unsubscribeProfile_status") + ": ";
        if (FCPayer.isPayer()) {
            statusStr += "<font color='#00B16A'>" + FCTranslate.t("translate_account_unsubscribeProfile_renewal_on") + "</font>";
        } else {
            statusStr += "<font color='#e74c3c'>" + FCTranslate.t("translate_account_unsubscribeProfile_renewal_off") + "</font>";
        }
        bodyView.addView(new FCTextView().frame(0,190,w,45).html(statusStr).size(13).line(1f,1.3f));

        this.addView(bodyView);
    }

    private void removeProfile() {

    }
}
