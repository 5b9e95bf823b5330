/*
 * Lets the user pick an app language from a dropdown and save it both in local storage and on the
 * server. addLanguageView builds a label, a button showing the current language name, a save
 * button and the dropdown, and the button and the dropdown keep each other's text and selection in
 * step. Saving stores the new language first and then sends it. If the reply is not a success, the
 * previous language is put back. If it succeeds, countries and translations are reloaded and
 * initView runs again.
 */
package com.vallenex.theflist.views.settings;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.google.gson.JsonObject;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCLanguageButton;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCAlert;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCCountriesManager;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.views.tabbar.FCTabView;

public class LanguageSettingsView extends FCTabView {

    /**
     * Assigned near the end of addLanguageView; the click listeners read it only after that method
     * has returned, so it is set by the time they run.
     */
    public FCDropdownSingleCheck langDropdown;

    public LanguageSettingsView(Context context, int width, int height) {
        super(context,width,height, FCTranslate.t("translate_account_lang"));
        setParent("settings");

        this.initViewOnShow();
    }

    @Override protected void initView() {
        super.initView();

        JsonObject body = new JsonObject();
        FCWebService.request("/account/locale", body, true, (response, e) -> {
        });
    }

    @Override protected void loadView() {
        this.addLanguageView();
        this.hideSoftKeyboard();
    }

    @Override protected void viewWillAppear() {
        super.viewWillAppear();

        setTopTitle(FCTranslate.t("translate_account_lang"));
        this.hideSoftKeyboard();
    }

    private void addLanguageView() {
        this.removeAllViews();

        FCTextView langLabel = new FCTextView().frame(20,
                20,
                this.width - 40,
                20).bold().text(FCTranslate.t("translate_account_lang_lang1")).size(13);
        this.addView(langLabel);

        // Created before the save button because the save listener reads this button's text to
        // find the chosen language.
        FCLanguageButton langButton = new FCLanguageButton(6).frame(20,50,this.width - 40,40).initText(FCTranslate.getLangName().toUpperCase());
        FCButton saveButton = new FCButton().frame(20,110,this.width - 40,45).backgroundColor(FCColor.appColor).textColor(Color.WHITE).text(FCTranslate.t("translate_save").toUpperCase()).radius(5);
        saveButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dropdown may never have been opened, so its selection is first matched to
                // the title shown on the button, and only then is its value read as the language
                // code.
                langDropdown.setSelectedTitle(langButton.getText());
                String lang = langDropdown.getSelected().getValue();
                String previousLang = FCStorageService.get().userLang();
                // The new language is stored before the request is sent; previousLang is kept so
                // the callback can put it back.
                FCStorageService.get().userLang(lang);

                JsonObject body = new JsonObject();
                body.addProperty("locale", FCStorageService.get().getLanguage());
                FCWebService.request("/account/edit/locale", body, true, (response, e) -> {
                    // Not saved: the previous language stays, here as on the server.
                    if (!FCUtilities.getJsonBool(response, "result")) {
                        FCStorageService.get().userLang(previousLang);
                        FCAlert.showAlert(context, FCTranslate.t("translate_error"), "");
                        return;
                    }
                    showFeed(FCTranslate.t("translate_feed_changes_saved"));

                    FCCountriesManager.setLanguageEdited();
                    FCCountriesManager.forceOnlineReload();

                    // Restarts translations for the newly stored language, then runs initView
                    // again.
                    FCTranslate.start();
                    initView();
                });
            }
        });
        this.addView(saveButton);

        //Dropdown Lang
        langDropdown = new FCDropdownSingleCheck(FCTranslate.t("translate_account_lang_lang1"),this.width,this.height - 100,150, FCTranslate.getLanguages(), new FCCallbackListener<String>() {
            @Override
            public void callback(String value) {
                langButton.setText(value.toUpperCase());
            }
        });
        // Preselects the stored language so the dropdown opens on the current choice.
        langDropdown.setSelectedValue(FCStorageService.get().userLang());
        langButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                langDropdown.show();
                // Matches the dropdown selection to the button text each time the dropdown opens,
                // so the two never show different languages.
                langDropdown.setSelectedTitle(langButton.getText());
                hideSoftKeyboard();
            }
        });
        this.addView(langButton);

        this.addView(langDropdown);
    }
}
