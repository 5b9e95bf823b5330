/*
 * Holds process-wide social login state in static fields: provider credentials read by
 * FCSocialLogin, the current FCSocialUser and provider, a logged flag and a pending-login marker.
 * Provider logins call setLogged with a user, and any setLogged call clears the pending marker set
 * by loginInProgress. logoutAllSocial signs out of Facebook and Google, revokes their grants and
 * wipes all WebView cookies.
 */
package com.vallenex.theflist.services.social;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;

import java.util.Arrays;
import java.util.List;

public class FCSocialManager {
    public static String googleClientID = "YOUR_GOOGLE_CLIENT_ID";
    public static String mailruClientID = "YOUR_MAILRU_CLIENT_ID";
    static String mailruPrivateKey = "YOUR_MAILRU_PRIVATE_KEY";
    public static String yandexClientID = "YOUR_YANDEX_CLIENT_ID";
    public static String vkontakteClientID = "YOUR_VKONTAKTE_CLIENT_ID";

    public static FCSocialUser user;
    private static boolean logged = false;
    private static FCSocialName social;

    public static boolean isLogged() {
        return logged;
    }

    public static FCSocialName getSocial() {
        return social;
    }

    /**
     * Every call, logout included, ends a pending login by clearing loginInProgress;
     * socialInProgress keeps its last value.
     */
    public static void setLogged(boolean logged) {
        FCSocialManager.logged = logged;
        loginInProgress = false;
    }

    /**
     * A null user still marks the session as logged in but keeps the previous user and provider.
     */
    public static void setLogged(FCSocialUser loggedUser) {
        setLogged(true);
        if (loggedUser != null) {
            user = loggedUser;
            social = loggedUser.getSocialName();
        }
    }

    public static FCSocialUser getUser() {
        return user;
    }

    public static void logoutAllSocial() {
        logoutSocial(Arrays.asList(FCSocialName.FACEBOOK, FCSocialName.GOOGLE, FCSocialName.MAILRU, FCSocialName.YANDEX, FCSocialName.VK));
    }

    /**
     * Clears only the logged flag; user and social keep their values after logout.
     */
    private static void logoutSocial(List<FCSocialName> social) {
        setLogged(false);

        if (social.contains(FCSocialName.FACEBOOK)) {
            // The token is read before logout clears it, because the permission DELETE below must
            // be sent with it; that request's callback logs out once more.
            AccessToken token = AccessToken.getCurrentAccessToken();
            LoginManager.getInstance().logOut();
            AccessToken.setCurrentAccessToken(null);
            new GraphRequest(
                    token,
                    "/me/permissions/",
                    null,
                    HttpMethod.DELETE,
                    response -> LoginManager.getInstance().logOut()).executeAsync();
        }

        // Uses the sign-in options held by FCLinearActivity; sign-out and revocation are both
        // started without waiting on either.
        if (social.contains(FCSocialName.GOOGLE)) {
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(App.context(), FCLinearActivity.gso);
            mGoogleSignInClient.signOut();
            mGoogleSignInClient.revokeAccess();
        }

        // Cookies are wiped on every logout whatever providers were passed; API 22 and later use
        // removeAllCookies, and older releases use CookieSyncManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(App.context());
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    private static boolean loginInProgress = false;
    private static FCSocialName socialInProgress;

    public static void loginInProgress(FCSocialName social) {
        loginInProgress = true;
        socialInProgress = social;
    }

    public static boolean isLoginInProgress() {
        return loginInProgress;
    }

    public static FCSocialName getSocialInProgress() {
        return socialInProgress;
    }

}
