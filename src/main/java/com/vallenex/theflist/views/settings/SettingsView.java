/*
 * Builds the settings menu: a column of tappable rows, each opening a settings screen through the
 * parent view, followed by a logout button placed below the last row. addButtons returns the y
 * position after the rows, and addLogoutButton uses it to place itself. Logging out clears payer,
 * country, storage and social state, refreshes products and then shows the login screen.
 */
package com.vallenex.theflist.views.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.payer.FCPayService;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.social.FCSocialManager;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCCountriesManager;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsView extends FCTabView {

    public SettingsView(Context context, int width, int height) {
        super(context,width,height, FCTranslate.t("translate_account_title"));

        this.setParent("profile");
        this.initViewOnShow();
    }

    @Override protected void loadView() {
        this.addLogoutButton(this.addButtons());
    }

    @Override protected void viewWillAppear() {
        super.viewWillAppear();

        setTopTitle(FCTranslate.t("translate_account_title"));
        this.hideSoftKeyboard();
    }

    private int addButtons() {
        // Clears earlier content; addLogoutButton does not clear, so it must run after this
        // method.
        this.removeAllViews();

        int y = 30;

        // LinkedHashMap keeps insertion order, so the rows appear in the order they are put here.
        // Each key is a translation key for the row title, and each value is the activity name
        // passed to setActivity.
        Map<String, String> menu = new LinkedHashMap<>();
        menu.put("translate_account_login","settings_login");
        menu.put("translate_account_lang","settings_lang");
        menu.put("translate_account_unsubscribe","settings_subscription");

        menu.put("translate_help_title","settings_help");
        menu.put("translate_account_tc","settings_tc");

        for(final String key : menu.keySet()){
            String title = FCTranslate.t(key);
            final String activity = menu.get(key);

            // Rows are inset 30 on each side and are 50 high; with five entries starting at y 30,
            // the method returns 30 + 5 × 50 = 280.
            int w = this.width - (30 * 2);
            int h = 50;

            FCView cell = new FCView().frame(30, y,w,h);

            FCView line = new FCView().frame(0,h - 1,w,1).backgroundColor(FCColor.flatGray);
            cell.addView(line);

            // The title starts at h / 5 = 10 and leaves h = 50 on the right for the arrow.
            cell.addView(new FCTextView().frame(h / 5,0,w - h, h).text(title).size(15).align(View.TEXT_ALIGNMENT_VIEW_START).textColor(FCColor.flatGrayDark).gravity(Gravity.CENTER_VERTICAL));

            // Placed 30 from the right edge and at y 15, which centers the 20-high arrow in the
            // 50-high row.
            FCImageView icon = new FCImageView().frame(w - 30, 15, 20, 20).image( new FCIcon().icon(Ionicons.Icon.ion_ios_arrow_right).color(FCColor.flatGray));
            cell.addView(icon);

            // A transparent button covers the whole row and is added last so it lies on top, which
            // makes the full row tappable.
            FCButton button = new FCButton().frame(0,0,w,h).backgroundColor(Color.TRANSPARENT);
            button.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.print(activity);
                    // Opens the row's activity with an empty parameter map.
                    parentView.setActivity(activity,new HashMap<String, Object>(),true);
                }
            });
            cell.addView(button);

            this.addView(cell);

            y += h;
        }

        return y;
    }

    private void addLogoutButton(int y) {
        String title = FCTranslate.t("translate_account_logout").toUpperCase();
        // Titles longer than seven characters widen the box from 140 to 180 and the text from 100
        // to 140; for example, a six-letter title keeps 140 and 100.
        int w = title.length() > 7 ? 140+40 : 140;

        // Sits 50 below the last row, which puts it at y 330 with the five rows above.
        FCView cell = new FCView().frame(30, y + 50,w,40).backgroundColor(Color.WHITE).radius(5, 1, FCColor.appColor);

        IconicsDrawable fcIcon = new FCIcon().icon(FontAwesome.Icon.faw_power_off).sizeDp(26).color(FCColor.appColor);
        cell.addView(new FCImageView().frame(7,7,26,26).image(fcIcon));

        cell.addView(new FCTextView().frame(35,0,title.length() <= 7 ? 100 : 140, 40).text(title).textColor(FCColor.appColor).size(14).align(View.TEXT_ALIGNMENT_CENTER).gravity(Gravity.CENTER_VERTICAL));

        FCButton button = new FCButton().frame(0,0,w,40).backgroundColor(Color.TRANSPARENT);
        button.click(v -> {
            FCPayer.resetPayerCache();
            FCCountriesManager.forceOnlineReload();

            FCStorageService.get().logout();
            FCSocialManager.logoutAllSocial();
            FCPayService.updateProducts();
            parentView.showLogin();
        });
        cell.addView(button);

        this.addView(cell);

    }
}
