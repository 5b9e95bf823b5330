/*
 * These tests drive the signed-out screens: the landing's language switch, e-mail sign-in, the
 * registration form and its checks, the terms, and social sign-in through a WebView redirect or a
 * provider activity's result. Each flow starts from a launched activity, follows the activities it
 * starts, and checks the stored account, the requests sent and the backend's answers. Helpers
 * share steps: webSignIn and sdkSignIn both log out and open the landing first, registerForm fills
 * the city, e-mail and password, and alert(String) waits for an alert with that exact message and
 * closes it. Language is reset to English after every test.
 */
package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownCityField;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;
import com.vallenex.theflist.services.social.FCSocialName;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.views.MainActivity;
import com.vallenex.theflist.views.loginregister.LoginRegisterActivity;
import com.vallenex.theflist.views.loginregister.WebViewActivity;
import com.vallenex.theflist.views.loginregister.terms.TermsActivity;
import com.vallenex.theflist.views.settings.TermsView;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


/** The landing, e-mail sign-in, registration, terms and social sign-in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LandingTest extends AppTest {

    /**
     * Runs after every test because the language test switches to Italian and the other tests
     * match English texts.
     */
    @After
    public void english() {
        FCStorageService.get().userLang("en");
        FCTranslate.start();
    }

    @Test
    public void theLanguageDropdownSwitchesTheLandingAndTheStoredLanguage() throws Exception {
        Activity landing = follow(launch(MainActivity.class));
        // The dropdown shows the current language in capitals; picking Italiano must relabel the
        // landing's buttons and store "it".
        click(landing, "ENGLISH");
        click(landing, "Italiano");
        assertShown(landing, "ACCEDI");
        assertShown(landing, "REGISTRATI");
        assertEquals("it", FCStorageService.get().userLang());

        click(landing, "ITALIANO");
        click(landing, "English");
        assertShown(landing, "SIGN IN");
        assertEquals("en", FCStorageService.get().userLang());
    }

    @Test
    public void emailSignInOpensTheTabsOnlyWithTheRightPassword() throws Exception {
        Activity landing = follow(launch(MainActivity.class));
        // A wrong password and an empty one each get their translated alert and keep the landing;
        // only the right password opens the tabs and stores Marco's id, 100.
        signIn(landing, "marco@sample.example", "marco124");
        alert(FCTranslate.t("translate_login_error_wrong"));
        signIn(landing, "marco@sample.example", "");
        alert(FCTranslate.t("translate_login_error_empty"));

        signIn(landing, "marco@sample.example", "marco123");
        assertActivity(FCTabBarManager.class, follow(landing));
        assertEquals("100", FCStorageService.get().userId());
    }

    @Test
    public void registrationCreatesTheAccountOpensTheTabsAndAsksForNotificationsOnce() throws Exception {
        // The nanoTime suffix makes the e-mail new on every run, so the signup never hits an
        // already used address.
        String email = "reg" + System.nanoTime() + "@mail.example";
        Activity form = registerForm(email, "secret1");
        click(form, "Men");
        click(form, "18");
        click(form, "30");
        click(form, "Italy");
        click(form, "Spain");
        city(form, "Mad", "Madrid");
        // With these taps, the signup request must carry sexPreferences "m,f" and age 30, and the
        // account's country must come back as ES.
        click(form, "Register");

        FCTabBarManager tabs = (FCTabBarManager) follow(form);
        String id = FCStorageService.get().userId();
        assertTrue(requested("/signup", email, "\"sexPreferences\":\"m,f\"", "\"age\":30"));
        // Exactly one notification popup must appear; accepting it requests POST_NOTIFICATIONS.
        waitFor("the notification popup", () -> popups().size() == 1);
        tap(popups().get(0).getButton(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // Granting the permission by hand lets the app save its token, sent to /savetoken/1 with
        // the new user's id.
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("/savetoken/1", () -> requested("/savetoken/1", "\"userid\":\"" + id + "\""));

        assertEquals("ES", backend("/getcountrylist", credentials(id, "secret1")).get("myCountry").getAsString());
        // A second launch of the tabs must not raise another popup: the shown-dialog count stays
        // at 1.
        launch(FCTabBarManager.class);
        assertEquals(1, popups().size());
    }

    @Test
    public void theTermsLinkShowsTheTermsAndPrivacy() throws Exception {
        Activity form = registerForm("", "");
        // The policy translation holds HTML tags; stripping them gives the text actually shown,
        // which is what click matches.
        click(form, FCTranslate.t("translate_reg_policy").replaceAll("<[^>]*>", ""));
        Activity terms = follow(form);
        assertActivity(TermsActivity.class, terms);
        // Every TermsView key whose name contains "title" must be shown translated, together with
        // the body of privacy article 6.
        for (String key : TermsView.keys) {
            if (key.contains("title")) assertShown(terms, FCTranslate.t(key));
        }
        assertShown(terms, FCTranslate.t("translate_privacy_art_6_body"));
        click(terms, "Back");
        assertTrue(terms.isFinishing());
    }

    @Test
    public void theRegisterButtonWaitsForACompleteFormWithAPasswordOf3To12() throws Exception {
        // The password accepts 3 to 12 characters: "ab" (2) and "abcdefghijklm" (13) keep the
        // button disabled, "abc" enables it.
        Activity form = registerForm("anna@mail.example", "ab");
        TextView button = find(decor(form), "Register");
        assertFalse(button.isEnabled());
        fields(decor(form)).get(2).setText("abcdefghijklm");
        assertFalse(button.isEnabled());
        fields(decor(form)).get(2).setText("abc");
        assertTrue(button.isEnabled());
        // Tapping Women makes the form incomplete and tapping Men completes it again; clearing the
        // e-mail (field 1) disables it once more.
        click(form, "Women");
        assertFalse(button.isEnabled());
        click(form, "Men");
        assertTrue(button.isEnabled());
        fields(decor(form)).get(1).setText("");
        assertFalse(button.isEnabled());
    }

    @Test
    public void signupErrorsShowTheirTranslationAndAShortPasswordItsAlert() throws Exception {
        Activity form = registerForm("marco@sample.example", "secret1");
        // performClick is used directly so the password can change before the signup's answer
        // arrives.
        find(decor(form), "Register").performClick();
        fields(decor(form)).get(2).setText("ab"); // changed while the request is on its way
        // The server's answer for the used e-mail is still shown; the next Register then finds
        // "ab" and raises the short-password alert.
        alert(FCTranslate.t("translate_error_email_used"));
        click(form, "Register");
        alert(FCTranslate.t("translate_index_login_error_password_short"));

        // An address without "@" passes the form's checks but gets the server's invalid-email
        // alert.
        fields(decor(form)).get(1).setText("marco.sample.example");
        fields(decor(form)).get(2).setText("secret1");
        click(form, "Register");
        alert(FCTranslate.t("translate_error_email_invalid"));
    }

    @Test
    public void webSocialSignInRegistersANewAccountAndSignsInAKnownOne() throws Exception {
        String token = "w" + System.nanoTime();
        String mailru = "http://connect.mail.ru/oauth/success.html#access_token=" + token + "&x_mailru_vid=7";
        assertActivity(FCTabBarManager.class, follow(webSignIn(FCSocialName.MAILRU, mailru)));
        assertAccount(token + "@mailru.example");
        String id = FCStorageService.get().userId();
        assertActivity(FCTabBarManager.class, follow(webSignIn(FCSocialName.YANDEX, "theflist://token#access_token=" + token + "&token_type=bearer")));
        assertAccount(token + "@yandex.example");
        // VK's redirect carries the e-mail as its own parameter instead of deriving it from the
        // token.
        String vk = "https://oauth.vk.com/blank.html#access_token=" + token + "&user_id=7&email=" + token + "@vk.example";
        assertActivity(FCTabBarManager.class, follow(webSignIn(FCSocialName.VK, vk)));
        assertAccount(token + "@vk.example");

        // Repeating the Mail.ru redirect with the same token must sign into the account created
        // first, with the same stored id.
        assertActivity(FCTabBarManager.class, follow(webSignIn(FCSocialName.MAILRU, mailru)));
        assertEquals(id, FCStorageService.get().userId());
    }

    @Test
    public void aRedirectWithAnEmptyParameterStillSignsIn() throws Exception {
        String token = "e" + System.nanoTime();
        // The fragment starts with an empty state parameter; the token after it must still be
        // read.
        assertActivity(FCTabBarManager.class, follow(webSignIn(FCSocialName.YANDEX, "theflist://token#state=&access_token=" + token)));
        assertAccount(token + "@yandex.example");
    }

    @Test
    public void facebookRegistersANewAccountAndGoogleSignsInAKnownOne() throws Exception {
        String email = "fb" + System.nanoTime() + "@fb.example";
        // A new Facebook account is registered; the gender "female" is sent to /signup as sex "f".
        Intent account = new Intent().putExtra("id", "42").putExtra("email", email).putExtra("birthday", "05/20/1990").putExtra("gender", "female");
        assertActivity(FCTabBarManager.class, follow(sdkSignIn(FCSocialName.FACEBOOK, account)));
        assertAccount(email);
        assertTrue(requested("/signup", email, "\"sex\":\"f\""));

        // Google with Giulia's known e-mail signs in without signing up, storing her id, 101.
        account = new Intent().putExtra("id", "7").putExtra("email", "giulia@sample.example");
        assertActivity(FCTabBarManager.class, follow(sdkSignIn(FCSocialName.GOOGLE, account)));
        assertEquals("101", FCStorageService.get().userId());
    }

    @Test
    public void aSocialSignupSendsTheDevicesCountry() throws Exception {
        Locale before = Locale.getDefault();
        // The device locale is set to Austria; a social signup must send its country, AT, and the
        // old default is restored in finally for the other tests.
        Locale.setDefault(new Locale("de", "AT"));
        try {
            String email = "at" + System.nanoTime() + "@fb.example";
            Intent account = new Intent().putExtra("id", "43").putExtra("email", email).putExtra("birthday", "05/20/1990").putExtra("gender", "male");
            assertActivity(FCTabBarManager.class, follow(sdkSignIn(FCSocialName.FACEBOOK, account)));
            assertTrue(requested("/signup", email, "\"countryCode\":\"AT\""));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void theCityDropdownsSendReportsTheMarkedCityOnce() throws Exception {
        FCLinearActivity form = (FCLinearActivity) registerForm("", "");
        List<List<String>> sent = new ArrayList<>();
        // The dropdown is built directly with sent::add as the send callback, so each report lands
        // in sent.
        FCDropdownCityField dropdown = new FCDropdownCityField(form, form.getWidth(), form.getHeight(), 150, new ArrayList<>(), sent::add, o -> { });
        form.addView(dropdown);
        dropdown.show();
        dropdown.cityField.setText("Rom");
        waitFor("Roma", () -> find(dropdown, "Roma") != null);
        // Picking Roma reports the marked city once; showing the dropdown again and pressing send
        // reports it once more, so two equal reports are expected.
        click(form, "Roma");
        dropdown.show();
        click(form, FCTranslate.t("translate_send"));
        assertEquals(2, sent.size());
        assertEquals(sent.get(0), sent.get(1));
    }

    @Test
    public void socialSignInWithoutAnAcceptedEmailShowsTheError() throws Exception {
        // A VK redirect without an e-mail and a Google account whose e-mail has no "@" both end in
        // the social error and leave the app logged out.
        webSignIn(FCSocialName.VK, "https://oauth.vk.com/blank.html#access_token=t&user_id=7");
        alert(FCTranslate.t("translate_social_login_error"));
        sdkSignIn(FCSocialName.GOOGLE, new Intent().putExtra("id", "8").putExtra("email", "nobody"));
        alert(FCTranslate.t("translate_social_login_error"));
        assertFalse(FCStorageService.get().isLogged());
    }

    /** Signed out, on the landing: the provider's page in the WebView redirects to `success`; the landing gets the result. */
    private Activity webSignIn(FCSocialName social, String success) throws Exception {
        // Logging out first lets the landing open signed out, even after an earlier test signed
        // in.
        FCStorageService.get().logout();
        Activity landing = launch(LoginRegisterActivity.class);
        // Each provider button is found by its FCSocialName tag.
        tap(decor(landing).findViewWithTag(social));
        Activity web = follow(landing);
        WebView page = all(decor(web), WebView.class).get(0);
        // The first page load is completed before the redirect, and again after the client has
        // handled the success URL.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, success);
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        // The web activity finishes once it has the provider's account; its result is then handed
        // to the landing as if WebViewActivity returned it.
        waitFor("the provider's account", web::isFinishing);
        shadowOf(landing).receiveResult(new Intent(landing, WebViewActivity.class), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        return landing;
    }

    /** Signed out, on the landing: the provider's sign-in activity answers the account in `data`. */
    private Activity sdkSignIn(FCSocialName social, Intent data) {
        FCStorageService.get().logout();
        Activity landing = launch(LoginRegisterActivity.class);
        tap(decor(landing).findViewWithTag(social));
        // The activity the provider button started is answered at once with RESULT_OK and the
        // account extras.
        shadowOf(landing).receiveResult(shadowOf(landing).getNextStartedActivity(), Activity.RESULT_OK, data);
        return landing;
    }

    /** The app holds the stand-in's account of that e-mail. */
    private static void assertAccount(String email) throws Exception {
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        // /loginsocial answers the backend's account for the e-mail; the stored e-mail, id and
        // password must all match it.
        JsonObject account = backend("/loginsocial", params);
        assertEquals(email, FCStorageService.get().userEmail());
        assertEquals(account.get("uid").getAsString(), FCStorageService.get().userId());
        assertEquals(account.get("pwd").getAsString(), FCStorageService.get().userPass());
    }

    /** The registration form from the landing, with Milano as city and e-mail and password typed. */
    private Activity registerForm(String email, String password) throws Exception {
        // The form is usable only after the country list has loaded, checked by Italy being shown.
        Activity landing = launch(LoginRegisterActivity.class);
        click(landing, "REGISTER");
        Activity form = follow(landing);
        waitFor("the countries", () -> find(decor(form), "Italy") != null);
        // Milano is always filled in, so later checks depend only on the e-mail, password and
        // choices.
        city(form, "Mil", "Milano");
        fields(decor(form)).get(1).setText(email);
        fields(decor(form)).get(2).setText(password);
        return form;
    }

    private static void city(Activity form, String typed, String city) {
        // Field 0 is the city field; tapping it opens the dropdown, whose search box becomes field
        // 3.
        tap(fields(decor(form)).get(0));
        fields(decor(form)).get(3).setText(typed);
        waitFor(city, () -> find(decor(form), city) != null);
        click(form, city);
    }

    private static boolean requested(String path, String... parts) {
        for (JsonObject params : requests(path)) {
            boolean all = true;
            // A request matches when its JSON text contains every part; with no matching request
            // the result is false.
            for (String part : parts) all &= params.toString().contains(part);
            if (all) return true;
        }
        return false;
    }

    private static void signIn(Activity landing, String email, String password) {
        click(landing, "SIGN IN");
        // The landing's SIGN IN opens an alert whose first two edit texts are the e-mail and the
        // password.
        AlertDialog form = alert();
        List<EditText> fields = fields(form.getWindow().getDecorView());
        fields.get(0).setText(email);
        fields.get(1).setText(password);
        tap(form.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The notification popups shown so far. */
    private static List<AlertDialog> popups() {
        List<AlertDialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only alert dialogs whose title equals the translated notification title count; other
            // dialogs are skipped.
            String title = dialog instanceof AlertDialog ? "" + shadowOf((AlertDialog) dialog).getTitle() : "";
            if (title.equals(FCTranslate.t("translate_notification_popup_title"))) found.add((AlertDialog) dialog);
        }
        return found;
    }

    /** Waits for the alert with that message, then closes it. */
    private static void alert(String message) {
        waitFor("the alert " + message, () -> {
            AlertDialog alert = alert();
            // The message is compared as text, so an alert without a message never matches a real
            // one.
            return alert != null && alert.isShowing() && message.equals("" + shadowOf(alert).getMessage());
        });
        // The positive button closes the alert so the next step sees the screen beneath it.
        tap(alert().getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
