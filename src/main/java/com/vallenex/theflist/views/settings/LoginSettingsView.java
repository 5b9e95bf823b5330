/*
 * Shows the account's login email with its verification status, lets the user send a new email
 * address, and lets them change the password. initView asks the server for the current login data.
 * loadView then rebuilds both sections from the fields emailValueStr, emailStatusStr,
 * showEmailCheck and showPassCheck. After a successful change the matching flag is set, so the
 * rebuilt section shows a checkmark over its button, and a handler clears the flag and rebuilds
 * again three seconds later. Failed checks or failed replies show an error alert.
 */
package com.vallenex.theflist.views.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.FCButton;
import com.vallenex.theflist.classes.subclasses.FCIcon;
import com.vallenex.theflist.classes.subclasses.FCImageView;
import com.vallenex.theflist.classes.subclasses.FCTextField;
import com.vallenex.theflist.classes.subclasses.FCTextView;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCAlert;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.tabbar.FCTabView;

import java.util.HashMap;
import java.util.Map;

public class LoginSettingsView extends FCTabView {

    private FCTextField emailField;

    /**
     * Filled from the server reply in initAccountLogin and read only when addEmailView builds its
     * texts.
     */
    private String emailValueStr = "";
    private String emailStatusStr = "";

    /**
     * While true, the email button has transparent text and no click listener, and the checkmark
     * image drawn over it is visible.
     */
    private boolean showEmailCheck = false;

    public LoginSettingsView(Context context, int width, int height) {
        super(context,width,height, FCTranslate.t("translate_account_login"));

        this.setParent("settings");
        this.initViewOnShow();

        // Inner padding of 20 dp on every side for the table that loadView fills.
        table.setPadding(FCUtilities.dpToPx(20),
                FCUtilities.dpToPx(20),
                FCUtilities.dpToPx(20),
                FCUtilities.dpToPx(20));
    }

    @Override protected void initView() {
        super.initView();

        this.initAccountLogin(false);
    }

    @Override protected void loadView() {
        this.hideSoftKeyboard();
        // The table is emptied before adding because loadView runs again after every save and
        // reset; without this the sections would pile up.
        table.removeAllViews();

        /** EMAIL VIEW */
        this.addEmailView();

        /** PASSWORD VIEW */
        this.addPasswordView();

        this.hideSoftKeyboard();
        this.setKeyboardHideOn(table);
    }

    @Override protected void viewWillAppear() {
        super.viewWillAppear();

        setTopTitle(FCTranslate.t("translate_account_login"));
        this.hideSoftKeyboard();
    }

    /* ADD EMAIL */

    private void addEmailView() {
        // Content width: the view width less 20 on each side.
        int w = this.width - 20 - 20;

        FCView emailView = new FCView().frame(0,0,-1,350).backgroundColor(Color.WHITE);

        Map<String,String> emailMap = new HashMap<>();
        // The email is wrapped in a font tag so it renders in a fixed color inside the translated
        // sentence, which is shown through html().
        emailMap.put("email","<font color='#000000'>" + emailValueStr + "</font>");

        emailView.addView(new FCTextView().frame(0,0,-1,20).size(14).html(FCTranslate.t("translate_account_login_myemail",emailMap)));
        emailView.addView(new FCTextView().frame(0,25,w,20).size(14).text(emailStatusStr));

        emailView.addView(new FCTextView().frame(0,50,w,20).size(14).bold().text(FCTranslate.t("translate_account_login_email1")));
        emailView.addView(new FCTextView().frame(0,75,w,100).size(13.5f).text(FCTranslate.t("translate_account_login_instructions")));

        emailView.addView(new FCTextView().frame(0,180,w,20).size(14).bold().text(FCTranslate.t("translate_email")));
        emailField = new FCTextField("example@mail.it").frame(0,205,w,45).email().dark().fixed().size(14);
        emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action closes the keyboard; returning false lets the field keep
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        this.setFieldFocus(emailField);
        emailView.addView(emailField);

        FCButton emailButton = new FCButton().frame(0,260,w,45).text(FCTranslate.t("translate_send").toUpperCase()).backgroundColor(FCColor.appColor).textColor(showEmailCheck ? Color.TRANSPARENT : Color.WHITE).radius(5);
        if (!showEmailCheck) {
            emailButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailSave();
                }
            });
        }
        emailView.addView(emailButton);

        // Uses the same frame as the email button at y 260, so the checkmark sits on top of the
        // button when visible.
        FCImageView emailImage = new FCImageView().frame(0,260,w,45).image(new FCIcon().icon(Ionicons.Icon.ion_ios_checkmark_outline).paddingDp(10).color(Color.WHITE));
        emailImage.setVisibility(!showEmailCheck ? View.INVISIBLE : View.VISIBLE);
        emailView.addView(emailImage);

        table.addView(emailView);
    }

    /**
     * Fetches the login data with an empty body. The view is rebuilt only when the reply carries
     * an email; a null reply, or one without an email, leaves the screen as it is. With reset true
     * it also schedules resetEmailCheck, so the checkmark set by emailSave stays for three
     * seconds.
     */
    private void initAccountLogin(final boolean reset) {
        this.showLoading();

        JsonObject body = new JsonObject();

        FCWebService.request("/account/login", body, true, (response, e) -> {
            App.print(response);

            // Loading is hidden before the reply is checked, so it also goes away on a null reply.
            hideLoading();
            if (response != null) {
                if (response.get("email") != null) {
                    emailValueStr = FCUtilities.getJsonString(response,"email");

                    // Without emailStatus, the previous status text is kept.
                    if (response.get("emailStatus") != null) {
                        String emailStatus = FCUtilities.getJsonString(response,"emailStatus");

                        // Starts from the not-verified text, and only the status "y" switches it
                        // to verified; for example, "b" and "n" both give the not-verified text.
                        String emailWaiting = FCTranslate.t("translate_account_login_status") + ": " + FCTranslate.t("translate_account_login_status_ko");
                        if (emailStatus.equals("b") == false) {
                            if (emailStatus.equals("y") == true) {
                                emailWaiting = FCTranslate.t("translate_account_login_status") + ": " + FCTranslate.t("translate_account_login_status_ok");
                            }
                        }

                        emailStatusStr = emailWaiting;
                    }

                    if (reset) {
                        loadView();
                        resetEmailCheck();
                    } else {
                        loadView();
                    }
                }
            }
        });
    }

    private void emailSave() {
        // An empty field shows the error alert and sends nothing.
        if (!emailField.text().equals("")) {
            String str = emailField.text();

            JsonObject body = new JsonObject();
            body.addProperty("email", str);
            FCWebService.request("/account/edit/email", body, true, (response, e) -> {
                App.print(response);

                // The flag is cleared first, so any reply that is not a success leaves the button
                // clickable.
                showEmailCheck = false;
                if (response != null) {
                    boolean result = FCUtilities.getJsonBool(response,"result");
                    if (result) {
                        showFeed(FCTranslate.t("translate_feed_email_edited"));

                        // Set before initAccountLogin(true) so that the rebuild after the fresh
                        // login data shows the checkmark.
                        showEmailCheck = true;
                        initAccountLogin(true);
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            });

        } else {
            showError();
        }
    }

    /**
     * The Handler posts to the Looper of the thread it was created on; 3000 ms later it clears the
     * email flag and rebuilds the whole screen.
     */
    private void resetEmailCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showEmailCheck = false;
                loadView();
            }
        },3000);
    }

    /* ADD PASSWORD */

    private void addPasswordView() {
        // Same content width as the email section.
        int w = this.width - 20 - 20;

        FCView passwordView = new FCView().frame(0,0,-1,630).backgroundColor(Color.WHITE);

        passwordView.addView(new FCTextView().frame(0,0,w,20).size(14).bold().text(FCTranslate.t("translate_account_psw_psw1")));
        passwordView.addView(new FCTextView().frame(0,25,w,60).size(13.5f).text(FCTranslate.t("translate_account_psw_instructions")));

        passwordView.addView(new FCTextView().frame(0,90,w,20).size(14).bold().text(FCTranslate.t("translate_account_psw_old")));
        oldPasswordField = new FCTextField("******").frame(0,115,w,55).password().dark().fixed().size(14);
        this.setFieldFocus(oldPasswordField);
        passwordView.addView(oldPasswordField);

        passwordView.addView(new FCTextView().frame(0,175,w,20).size(14).bold().text(FCTranslate.t("translate_account_psw_new")));
        newPasswordField = new FCTextField("******").frame(0,200,w,55).password().dark().fixed().size(14);
        newPasswordField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        newPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard();
                }
                return false;
            }
        });
        this.setFieldFocus(newPasswordField);
        passwordView.addView(newPasswordField);

        // Same rules as the email button: while showPassCheck is true, the text is transparent and
        // no listener is set.
        FCButton passwordButton = new FCButton().frame(0,260,w,45).text(FCTranslate.t("translate_save").toUpperCase()).backgroundColor(FCColor.appColor).textColor(showPassCheck ? Color.TRANSPARENT : Color.WHITE).radius(5);
        if (!showPassCheck) {
            passwordButton.click(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordSave();
                }
            });
        }
        passwordView.addView(passwordButton);

        FCImageView passwordImage = new FCImageView().frame(0,260,w,45).image(new FCIcon().icon(Ionicons.Icon.ion_ios_checkmark_outline).paddingDp(10).color(Color.WHITE));
        passwordImage.setVisibility(!showPassCheck ? View.INVISIBLE : View.VISIBLE);
        passwordView.addView(passwordImage);

        table.addView(passwordView);
    }

    /**
     * Used by passwordSave; each rebuild of the password section assigns them again, so after a
     * rebuild they refer to the newly made fields.
     */
    private FCTextField oldPasswordField;
    private FCTextField newPasswordField;

    /**
     * Password counterpart of showEmailCheck.
     */
    private boolean showPassCheck = false;

    private void passwordSave() {
        // Counts the checks that pass. Both fields are checked before deciding, so each gets its
        // own error or normal style in one tap. For example, a correct old password with an
        // invalid new one gives code 1, and no request is sent.
        int code = 0;

        String oldPW = oldPasswordField.text();
        // The old password must both pass isValidPassword and equal the password kept in
        // FCStorageService.
        if (FCUtilities.isValidPassword(oldPW) && oldPW.equals(FCStorageService.get().userPass())){
            //Correct
            oldPasswordField.dark();
            code++;
        } else {
            //Error
            oldPasswordField.error();
        }

        String newPW = newPasswordField.text();
        if (FCUtilities.isValidPassword(newPW)){
            //Correct
            newPasswordField.dark();
            code++;
        } else {
            //Error
            newPasswordField.error();
        }

        if (code == 2) {
            JsonObject body = new JsonObject();
            body.addProperty("oldPassword",oldPW);
            body.addProperty("newPassword",newPW);
            FCWebService.request("/account/edit/password", body, true, (response, e) -> {
                App.print(response);

                showPassCheck = false;
                if (response != null) {
                    boolean result = FCUtilities.getJsonBool(response,"result");
                    if (result) {
                        showFeed(FCTranslate.t("translate_feed_password_edited"));

                        showPassCheck = true;
                        // The stored password is updated only after the server confirms, so the
                        // next change compares against the new value.
                        FCStorageService.get().userPass(newPW);

                        loadView();
                        // As with resetEmailCheck, the checkmark is cleared after three seconds.
                        resetPassCheck();
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            });
        }
    }

    private void showError() {
        FCAlert.showAlert(this.context, FCTranslate.t("translate_error"),"");
    }

    private void resetPassCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showPassCheck = false;
                loadView();
            }
        },3000);
    }
}
