/*
 * Shows the entry screen: a translucent rounded card holding the logo, the sign-in and register
 * buttons and an FCSocialView, with a language picker below it. initView builds everything from
 * the current translations and removes any earlier copy first, so it can be rerun. Choosing a
 * language stores it, restarts FCTranslate and rebuilds the screen.
 */
package com.vallenex.theflist.views.loginregister;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCLanguageButton;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.social.FCSocialManager;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;

public class LoginRegisterActivity extends FCLinearActivity {

    private FCLanguageButton langButton;

    private FCDropdownSingleCheck langDropdown;

    private FCView mainView;

    @Override
    protected void beforeLoad() {
        super.beforeLoad();

        fullScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translations must be loaded before initView, since every label is fetched through
        // FCTranslate.t.
        FCTranslate.start();

        setBackgroundIndex();
        initView();
    }

    private void initView() {
        // Removing the old views first lets a language change rebuild the screen without stacking
        // duplicates.
        if (mainView!=null) removeView(mainView);

        if (langButton!=null) removeView(langButton);

        if (langDropdown!=null) removeView(langDropdown);

        // Card width; the card is inset 25 px from each screen edge.
        int width = getWidth() - 50;
        int x = 85;

        FCImageView logo = new FCImageView().image("logo.png").frame(x, 25, width - x*2, 50).aspect(ImageView.ScaleType.FIT_CENTER);

        // Buttons are inset 30 px inside the card, so they are 60 px narrower than it.
        x = 30;
        width -= x*2;

        int y = 100;
        int h = 48;
        int r = 6;

        FCButton loginBtn = new FCButton().frame(x,y,width,h).text(FCTranslate.t("translate_sign_in").toUpperCase()).textColor(Color.WHITE).backgroundColor(FCColor.appColor).radius(r);

        loginBtn.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogin();
            }
        });

        y += h + 17;

        FCButton registerBtn = new FCButton().frame(x,y,width,h).bold().text(FCTranslate.t("translate_reg_regButtonTitle").toUpperCase()).textColor(FCColor.appColor).backgroundColor(Color.WHITE).radius(r,1,FCColor.appColor);

        registerBtn.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FCSocialManager.setLogged(false);

                showRegister();
            }
        });

        y += h + 22;

        // narrow screens: use smaller side margins for the social buttons
        if (width<249) {
            // 249 is the width five 45 px social buttons need with 6 px gaps; below it the block
            // gains 10 px on each side, e.g. 240 becomes 260 and then fits in one row.
            x = 20;
            width += 20;
        }

        FCView socialView = new FCSocialView(this, x,y,width,FCSocialViewType.LOGIN_REGISTER);

        // The card ends 30 px below the social block, so y becomes the card height.
        y += socialView.height + 30;

        mainView = new FCView().frame(25,60,getWidth() - 50,y).backgroundColor(FCColor.alphaWhite(200)).radius(30);

        mainView.addView(logo);
        mainView.addView(loginBtn);
        mainView.addView(registerBtn);
        mainView.addView(socialView);

        addView(mainView);

        initLangButton(y);

        hideSoftKeyboard();
    }

    private void initLangButton(int y) {
        int width = getWidth();

        int btnWidth = 150;

        int x = (width - btnWidth) / 2;
        // The card top is at 60, so y + 90 places the button 30 px below the card.
        y += 90;

        langButton = new FCLanguageButton(6).frame(x, y, btnWidth, 40).initText(FCTranslate.getLangName().toUpperCase());

        langDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_account_lang_lang1"), width, getHeight(), btnWidth, FCTranslate.getLanguages(), new FCCallbackListener<String>() {
            @Override
            public void callback(String arg) {
                // initView below replaces this button and the dropdown with new ones built in the
                // chosen language.
                langButton.setText(arg.toUpperCase());
                FCStorageService.get().userLang(langDropdown.getSelected().getValue());
                FCTranslate.start();
                initView();
            }
        });

        langButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                langDropdown.show();

                // Marks the stored language as selected each time the list opens.
                langDropdown.setSelectedValue(FCStorageService.get().userLang());

                hideSoftKeyboard();
            }
        });

        addView(langButton);

        addView(langDropdown);
    }

    /**
     * Back is ignored on this screen.
     */
    @Override
    public void onBackPressed() { }
}
