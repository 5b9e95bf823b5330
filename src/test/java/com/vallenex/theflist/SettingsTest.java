/*
 * Exercises the settings screens reached from the profile tab's gear, driving them by their
 * visible texts. These tests change real backend and stored state: the payer list, the member's
 * password and the app language. Each change is undone in a finally block, so later tests still
 * find the original password and English texts. The second test checks that the new-password form
 * refuses bad input locally, without sending anything, and that a password the server refuses is
 * not stored.
 */
package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.views.loginregister.LoginRegisterActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The settings from the own profile's gear: e-mail, password, language, subscription, help, terms, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    /**
     * Set by openSettings and read by type and by the screen actions, so openSettings must run
     * first.
     */
    private FCTabBarManager tabs;

    /** Signs the sample member in from the launcher and opens the settings with the profile's gear. */
    private void openSettings(String name) throws Exception {
        tabs = signIn(name);
        tapTab(tabs, "profile");
        // The gear is the second child of the action bar's custom view.
        tap(((ViewGroup) tabs.getSupportActionBar().getCustomView()).getChildAt(1));
    }

    /** Types into the e-mail (0), old (1) and new (2) password fields; a null leaves one as it is. */
    private void type(String... values) {
        List<EditText> fields = fields(decor(tabs));
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) fields.get(i).setText(values[i]);
        }
    }

    /**
     * Changes the password directly on the backend, without the UI, by authenticating with the
     * given id and current password; the tests use it to restore a password or to simulate a
     * change from another device.
     */
    private static void setPassword(int id, String password, String newPassword) throws Exception {
        JsonObject params = credentials("" + id, password);
        params.addProperty("oldPassword", password);
        params.addProperty("newPassword", newPassword);
        backend("/account/edit/password", params);
    }

    @Test
    public void theSettingsChangeTheAccountAndLogOut() throws Exception {
        // Adding id 104 to the payers makes the subscription screen show automatic renewal as
        // active; the finally block removes it again.
        payers().add("104");
        try {
            openSettings("elena");
            open(tabs, "Login details", "E-mail status: confirmed");
            assertShown(tabs, "Your e-mail: elena@sample.example");
            type(null, "elena123", "elena456");
            click(tabs, "SAVE");
            // The new password is only stored once the server has accepted it, so the check waits
            // instead of reading the value at once.
            waitFor("the new password stored", () -> FCStorageService.get().userPass().equals("elena456"));
            type("elena.new@sample.example");
            click(tabs, "SEND");
            waitFor("the new e-mail", () -> find(decor(tabs), "Your e-mail: elena.new@sample.example") != null);
            // A new e-mail address loses its confirmed status.
            assertShown(tabs, "E-mail status: not confirmed");
            back(tabs);

            open(tabs, "Language", "ENGLISH");
            click(tabs, "ENGLISH");
            click(tabs, "Italiano");
            click(tabs, "SAVE");
            // After saving, the screen texts reload in Italian, so the screens opened below are
            // found by their Italian labels.
            waitFor("the texts in Italian", () -> find(decor(tabs), "Scegli la lingua") != null);
            back(tabs);
            open(tabs, "Abbonamento", "Rinnovo automatico: attivo");
            back(tabs);
            open(tabs, "Aiuto", "Hai bisogno di aiuto? Scrivi al nostro supporto e ti risponderemo presto.");
            back(tabs);
            open(tabs, "Termini e privacy", "Termini di servizio");
            back(tabs);

            int logouts = requests("/logout").size();
            click(tabs, "ESCI");
            // Logging out must switch to the login screen, clear the stored login and reset the
            // socket status to 0 before the "/logout" request is seen, which is only awaited
            // afterwards.
            assertActivity(LoginRegisterActivity.class, follow(tabs));
            assertFalse(FCStorageService.get().isLogged());
            assertEquals(0, FCSocketManager.status);
            waitFor("the logout", () -> requests("/logout").size() > logouts);
            JsonObject logout = lastRequest("/logout");
            assertEquals("104", logout.get("userid").getAsString());
            // The logout request carries the password stored after the change, not the original
            // one.
            assertEquals("elena456", logout.get("password").getAsString());
        } finally {
            payers().remove("104");
            // Restores the original password, the English language and the loaded texts, so later
            // tests sign in and read the screens as before.
            setPassword(104, "elena456", "elena123");
            FCStorageService.get().userLang("en");
            FCTranslate.start();
        }
    }

    @Test
    public void aNewPasswordNeedsTheStoredOneAndSixToTwelveAllowedCharacters() throws Exception {
        openSettings("martina");
        open(tabs, "Login details", "E-mail status: confirmed");
        int sent = requests("/account/edit/password").size();
        // Each pair is an old and a new password: a wrong stored password with a valid new one,
        // then a correct old one with a new one of five characters, of thirteen characters and
        // with a space.
        String[][] refused = {{"martina12", "abcdef"}, {"martina123", "abc12"}, {"martina123", "abcdefghijklm"}, {"martina123", "abc def"}};
        for (String[] pair : refused) {
            type(null, pair[0], pair[1]);
            click(tabs, "SAVE");
            List<EditText> fields = fields(decor(tabs));
            // Each field must turn flatRed exactly when its value is refused; for the pair
            // "martina123" and "abc12", for example, the old-password field stays normal and the
            // new-password field turns red.
            assertEquals(pair[0], pair[0].equals("martina123"), fields.get(1).getCurrentTextColor() != FCColor.flatRed);
            assertEquals(pair[1], pair[1].equals("abcdef"), fields.get(2).getCurrentTextColor() != FCColor.flatRed);
        }
        // No refused pair may send a request.
        assertEquals(sent, requests("/account/edit/password").size());

        // Changed from another device: the server refuses the stored password and the app keeps it.
        setPassword(107, "martina123", "martina999");
        try {
            // Twelve allowed characters pass the local checks, so the request reaches the server,
            // which refuses it because the stored password is no longer current.
            type(null, "martina123", "ab-_,;.:#+*?");
            click(tabs, "SAVE");
            waitFor("the error alert", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Error"));
            assertEquals("martina123", FCStorageService.get().userPass());
        } finally {
            setPassword(107, "martina999", "martina123");
        }
    }
}
