/*
 * Runs an implicit-grant OAuth sign-in in a WebView for the provider FCSocialManager reports as in
 * progress, under a header with a close button and over a loading spinner. onCreate builds the
 * authorize URL from that provider's client id and redirect URI. The client then follows every
 * redirect inside the view, using loadingFinished and redirect so that a page only counts as
 * loaded once no redirect is pending. When a fully loaded URL starts with the expected redirect
 * URI, the parameters after it are parsed and handed to FCSocialLogin, whose callback ends the
 * activity through closeWebView.
 */
package com.vallenex.theflist.views.loginregister;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.mikepenz.ionicons_typeface_library.Ionicons;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.FCIconButton;
import com.vallenex.theflist.classes.subclasses.view.FCLinearActivity;
import com.vallenex.theflist.classes.subclasses.view.FCView;
import com.vallenex.theflist.services.social.FCSocialLogin;
import com.vallenex.theflist.services.social.FCSocialManager;
import com.vallenex.theflist.services.social.FCSocialName;
import com.vallenex.theflist.utilities.FCColor;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends FCLinearActivity {

    private WebView webView;
    private AVLoadingIndicatorView loading;
    /**
     * Set false as a load starts and back to true only when a page finishes with no redirect
     * pending.
     */
    private boolean loadingFinished = true;
    /**
     * Set when a new URL is requested before the previous one finished; the next onPageFinished
     * then clears it instead of treating that page as loaded.
     */
    private boolean redirect = false;

    /**
     * Redirect URI of the current provider; while it is empty no URL counts as a successful login.
     */
    private String actualSuccessURL = "";

    private FCSocialName actualSocial = FCSocialName.NO_SOCIAL;
    private FCSocialLogin socialLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        socialLogin = new FCSocialLogin();

        int width = getWidth();
        int height = getHeight();

        initWebView();

        initLoading(width, height);

        initHeader(width);

        String startUrl = "";
        String authorizeUrl = "";
        String id = "";
        String endUrl = "";
        String scope = "";

        // With no login in progress, or a provider other than the three handled, startUrl stays
        // empty and nothing is loaded.
        if (FCSocialManager.isLoginInProgress()) {
            actualSocial = FCSocialManager.getSocialInProgress();

            switch (actualSocial) {
                case MAILRU:
                    authorizeUrl = "https://connect.mail.ru/oauth/authorize";
                    id = FCSocialManager.mailruClientID;
                    endUrl = "http://connect.mail.ru/oauth/success.html";
                    break;

                case YANDEX:
                    authorizeUrl = "https://oauth.yandex.com/authorize";
                    id = FCSocialManager.yandexClientID;
                    endUrl = "theflist://token";
                    break;

                case VK:
                    authorizeUrl = "https://oauth.vk.com/authorize";
                    id = FCSocialManager.vkontakteClientID;
                    endUrl = "https://oauth.vk.com/blank.html";
                    scope = "&scope=profile,email";
                    break;

                default:
                    break;
            }

            actualSuccessURL = endUrl;

            // response_type=token asks for the token directly in the redirect; only VK adds a
            // scope.
            startUrl = authorizeUrl + "?client_id=" + id + "&response_type=token&redirect_uri=" + endUrl + scope;
        }

        if (!startUrl.equals("")) webView.loadUrl(startUrl);

        App.print("[WEBVIEW] START URL = " + startUrl);
    }

    private void initWebView() {
        webView = new WebView(this);

        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setPadding(0, FCUtilities.dpToPx(50), 0, 0);
        webView.setBackgroundColor(Color.WHITE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//Override url loading
                // A request that arrives before the last page finished is a step in a redirect
                // chain.
                if (!loadingFinished) {
                    redirect = true;
                }
                loadingFinished = false;

                // Every link is loaded in this same view, and returning true keeps the system from
                // handling it, so the redirect URI reaches onPageFinished here.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {//Start of url loading
                super.onPageStarted(view, url, favicon);

                loadingFinished = false;

                loading.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {//End of url loading
                if (!redirect) {//If there is another url redirect onPageFinished will be called again, only fully loaded if no redirects
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    // query and fragment may carry the access token, so they are not logged
                    App.print("[WEBVIEW] URL LOADED = " + url.split("[?#]")[0]);

                    loading.hide();

                    // A prefix match, so the success URL still matches when a fragment or query
                    // carrying the token follows it.
                    if (!actualSuccessURL.equals("") && url.startsWith(actualSuccessURL)) {//detect successful login url
                        // Only the custom-scheme and VK redirects get the white cover; the MAILRU
                        // success page stays visible.
                        if (url.startsWith("theflist://token") || url.startsWith("https://oauth.vk.com/blank.html")) {
                            FCView blocker =  new FCView(WebViewActivity.this).frame(0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).backgroundColor(Color.WHITE);

                            webView.addView(blocker); //covers the loaded page while the login completes
                        }

                        // Strips the redirect URI plus a following '#' or '?', e.g.
                        // '<redirect>#access_token=A&expires_in=3600' becomes
                        // 'access_token=A&expires_in=3600'.
                        url = url.replace(url.startsWith(actualSuccessURL + "#") ? actualSuccessURL + "#" : actualSuccessURL + "?", "");

                        Map<String, String> query = getQueryMap(url);

                        FCCallbackListener<Boolean> callback = new FCCallbackListener<Boolean>() {
                            @Override
                            public void callback(Boolean arg) {
                                closeWebView(arg);
                            }
                        };

                        // A provider without a case here leaves the page open with nothing called.
                        switch (actualSocial) {
                            case MAILRU:
                                socialLogin.mailruLogin(query, callback);
                                break;

                            case YANDEX:
                                socialLogin.yandexLogin(query, callback);
                                break;

                            case VK:
                                socialLogin.vkontakteLogin(query, callback);
                                break;
                        }
                    }
                } else {
                    // Consumes the redirect flag so the next finished page can count as loaded.
                    redirect = false;
                }
            }
        });

        addView(webView);
    }

    /**
     * Splits on '&' and then on '=' without decoding: a pair without '=' maps to an empty string,
     * a repeated name keeps its last value, and only the text up to a second '=' is kept; e.g.
     * 'a=1&b' gives {a=1, b=}.
     */
    private Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=").length > 1 ? param.split("=")[1] : "";
            map.put(name, value);
        }
        return map;
    }

    private void initLoading(int width, int height) {
        loading = new AVLoadingIndicatorView(this);
        loading.setLayoutParams(new ViewGroup.LayoutParams(FCUtilities.dpToPx(40), FCUtilities.dpToPx(40)));
        // Width and height go through dpToPx, so they are treated as dp; subtracting the 40 dp
        // size and halving centres the spinner.
        loading.setX(FCUtilities.dpToPx((width - 40) / 2));
        loading.setY(FCUtilities.dpToPx((height - 40) / 2));
        loading.setIndicator("BallClipRotateIndicator");
        loading.setIndicatorColor(FCColor.flatGrayDark);
        loading.setVisibility(View.VISIBLE);

        addView(loading);
    }

    private void initHeader(int width) {
        FCView navbar = new FCView(this).frame(0, 0, width, 52).backgroundColor(Color.WHITE);

        FCIconButton cancelButton = new FCIconButton(0, Ionicons.Icon.ion_ios_close_empty, 22, Color.BLACK).frame(width - 60, 0, 52, 52);

        cancelButton.click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebView(false);
            }
        });

        navbar.addView(cancelButton);

        FCView separator = new FCView(this).frame(0, 51, width, 1).backgroundColor(FCColor.flatWhiteDark);

        navbar.addView(separator);

        addView(navbar);
    }

    /**
     * true reports RESULT_OK with a 'result' extra, anything else reports RESULT_CANCELED; the
     * cancel button always passes false.
     */
    private void closeWebView(Boolean result) {
        if (result) {
            Intent i = new Intent();
            i.putExtra("result", true);

            setResult(Activity.RESULT_OK, i);

            finish();
        } else {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
        finish();
    }
}
