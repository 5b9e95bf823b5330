/*
 * Checks the launcher's routing: with no stored account it leads to the sign-in and registration
 * landing screen, and with a stored account it signs in again and opens the tabs on the search
 * view, whose results load and whose requests use https.
 */
package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.vallenex.theflist.services.web.FCWeb;
import com.vallenex.theflist.views.MainActivity;
import com.vallenex.theflist.views.loginregister.LoginRegisterActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the landing screen without an account and the tabs with one. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    @Test
    public void withoutAnAccountTheLauncherOpensTheLanding() throws Exception {
        // MainActivity only starts the next screen, so the test follows the activity it started.
        Activity landing = follow(launch(MainActivity.class));

        assertActivity(LoginRegisterActivity.class, landing);
        assertShown(landing, "SIGN IN");
        assertShown(landing, "REGISTER");
        assertShown(landing, "ENGLISH");
    }

    @Test
    public void aStoredAccountSignsInAgainAndOpensTheSearchTab() throws Exception {
        FCTabBarManager tabs = signIn("marco");

        assertEquals("search", tabs.actualViewName);
        assertTrue("the account's requests go over TLS", FCWeb.getCompleteURL("/login").startsWith("https://"));
        // The search results are loaded asynchronously, so the check waits for one of the sample
        // members to appear.
        waitFor("search results", () -> find(decor(tabs), "Giulia") != null);
    }
}
