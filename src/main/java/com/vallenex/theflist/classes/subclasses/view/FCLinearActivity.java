/*
 * Base activity whose onCreate runs the beforeLoad hook and then installs a white RelativeLayout
 * root, which addView and removeView act on. Screen sizes are reported in dp so they can go
 * straight into frame(). E-mail sign-in posts the form to /login. On success it clears the
 * per-user caches, stores the account, connects the socket and opens the tab screen. Social
 * sign-in takes one of three routes: the Facebook SDK callback, or startActivityForResult with a
 * separate request code for Google and for the web flow. Each success then meets in
 * socialLoginSuccess.
 */
package com.vallenex.theflist.classes.subclasses.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.subclasses.FCTextField;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.services.push.FCPushService;
import com.vallenex.theflist.services.social.FCSocialEmailStatus;
import com.vallenex.theflist.services.social.FCSocialLogin;
import com.vallenex.theflist.services.social.FCSocialManager;
import com.vallenex.theflist.services.social.FCSocialName;
import com.vallenex.theflist.services.social.FCSocialUser;
import com.vallenex.theflist.services.socket.FCSocketManager;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.storage.FCStorageSharedPref;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCAlert;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.views.loginregister.WebViewActivity;
import com.vallenex.theflist.views.loginregister.register.RegisterActivity;
import com.vallenex.theflist.views.tabbar.FCTabBarManager;

import java.util.Arrays;

/**
 * Base activity: a full-size RelativeLayout root, sizes in dp, keyboard helpers, and the sign-in
 * entry points (e-mail form and social accounts).
 */
public class FCLinearActivity extends AppCompatActivity {

    /**
     * Shared by every activity. requestEmail() makes the returned account carry the e-mail that
     * onActivityResult reads.
     */
    public static GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

    /**
     * Request codes that onActivityResult uses to tell the Google result from the web-flow result,
     * so the two must differ.
     */
    private static final int WEB_LOGIN = 1;
    private static final int GOOGLE_LOGIN = 2;

    /**
     * Null until onCreate runs, so addView and removeView work only after it.
     */
    private RelativeLayout root;
    /**
     * Created only when Facebook sign-in starts; while it is null, onActivityResult skips the SDK.
     */
    private CallbackManager callbackManager;

    /**
     * Runs after the window exists and before the content is set, so window features can be
     * requested here.
     */
    protected void beforeLoad() { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay before setContentView, because window features such as fullScreen's can't be
        // requested once content is set.
        beforeLoad();
        root = new RelativeLayout(this);
        root.setBackgroundColor(Color.WHITE);
        setContentView(root);
    }

    protected void fullScreen() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        hideStatusBar();
    }

    protected void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void setBackgroundIndex() {
        // Replaces the root's white background with the image.
        root.setBackground(FCUtilities.getImage("index/register-bg.jpg"));
    }

    public int getWidth() {
        // Raw pixels are converted to dp, the unit that frame() expects.
        return FCUtilities.pxToDp(getResources().getDisplayMetrics().widthPixels);
    }

    // Below the action bar when one is shown.
    public int getHeight() {
        int height = FCUtilities.pxToDp(getResources().getDisplayMetrics().heightPixels);
        // With a bar showing, 56 dp is taken off: a display 640 dp tall returns 584.
        return getSupportActionBar() != null && getSupportActionBar().isShowing() ? height - 56 : height;
    }

    public void addView(View view) {
        root.addView(view);
    }

    public void removeView(View view) {
        root.removeView(view);
    }

    public void hideSoftKeyboard() {
        // With no focused view there is no window token, so nothing happens.
        if (getCurrentFocus() != null) hideSoftKeyboard(getCurrentFocus());
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput targets the view that has input focus.
        view.requestFocus();
        if (keyboard != null) keyboard.showSoftInput(view, 0);
    }

    protected void setKeyboardHideOn(View view) {
        view.setClickable(true);
        // Taps on this view, for example a background, close the keyboard.
        view.setOnClickListener(v -> hideSoftKeyboard());
    }

    protected void initFieldFocus(FCTextField field) {
        field.setOnFocusChangeListener((v, hasFocus) -> {
            // The keyboard follows focus: it is shown when the field gains focus and hidden when
            // it loses it.
            if (hasFocus) showSoftKeyboard(v); else hideSoftKeyboard(v);
        });
    }

    public void presentNew(Context context, Class<?> activity) {
        context.startActivity(new Intent(context, activity));
    }

    protected void showRegister() {
        presentNew(this, RegisterActivity.class);
    }

    /**
     * E-mail sign-in form. A right password opens the tabs; a wrong one or an empty field shows an
     * alert.
     */
    protected void showLogin() {
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int p = FCUtilities.dpToPx(20);
        // setPadding takes pixels, so 20 dp is converted first; the bottom gets no padding.
        form.setPadding(p, p, p, 0);
        FCTextField email = new FCTextField(this, FCTranslate.t("translate_email")).dark().email();
        FCTextField password = new FCTextField(this, FCTranslate.t("translate_password")).dark().password();
        form.addView(email);
        form.addView(password);

        new AlertDialog.Builder(this)
                .setTitle(FCTranslate.t("translate_sign_in"))
                .setView(form)
                .setNegativeButton(FCTranslate.t("translate_cancel"), null)
                .setPositiveButton(FCTranslate.t("translate_sign_in"), (dialog, which) -> login(email.text().trim(), password.text()))
                .show();
    }

    private void login(String email, String password) {
        // Checked before any request is made; an e-mail made only of spaces counts as empty
        // because it was trimmed.
        if (email.equals("") || password.equals("")) {
            FCAlert.showAlert(this, FCTranslate.t("translate_error"), FCTranslate.t("translate_login_error_empty"));
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("email", email);
        params.addProperty("password", password);
        FCWebService.request("/login", params, false, true, (res, e) -> {
            String userId = FCUtilities.getJsonString(res, "userid");
            // Success needs both result true and a non-empty userid; if either is missing, the
            // user sees the wrong-credentials alert.
            if (!FCUtilities.getJsonBool(res, "result") || userId.equals("")) {
                FCAlert.showAlert(this, FCTranslate.t("translate_error"), FCTranslate.t("translate_login_error_wrong"));
                return;
            }
            // Data cached for the previous account is cleared before the new user id is stored, so
            // lists from two accounts don't mix.
            FCMessagesProvider.resetMessages();
            FCActivitiesProvider.resetVisits();
            FCActivitiesProvider.resetFavorites();
            FCActivitiesProvider.resetFriendReqs();
            FCActivitiesProvider.resetNotifications();
            FCPayer.resetPayerCache();

            // The account is stored before the socket connects and the push token is saved, since
            // those steps follow.
            FCStorageService.get().userId(userId);
            FCStorageService.get().userEmail(email);
            FCStorageService.get().userPass(password);
            FCStorageSharedPref.INSTANCE.set(App.context(), "refid", FCUtilities.getJsonString(res, "refid"));
            // Clears the search criteria left by the previous user.
            FCStorageService.get().resetAdvancedSearch();

            FCSocketManager.shared.connect(false);
            FCPushService.saveTokenAfterLogin();
            presentNew(this, FCTabBarManager.class);
        });
    }

    /**
     * mail.ru, Yandex and VK sign in through WebViewActivity; Facebook and Google through their
     * SDKs. Each success continues in socialLoginSuccess.
     */
    public void socialLogin(FCSocialName social) {
        // Records which provider is in progress before any route starts.
        FCSocialManager.loginInProgress(social);
        switch (social) {
            case FACEBOOK:
                // A new CallbackManager for each attempt; onActivityResult hands results to it.
                callbackManager = CallbackManager.Factory.create();
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        // The user is recorded and the flow continues only after this profile
                        // request completes.
                        GraphRequest request = GraphRequest.newMeRequest(result.getAccessToken(), (me, response) -> {
                            String birthday = FCUtilities.dateFormatSocial(me.optString("birthday"), "MM/dd/yyyy");
                            FCSocialManager.setLogged(new FCSocialUser(FCSocialName.FACEBOOK, result.getAccessToken().getToken(), "",
                                    me.optString("id"), me.optString("email"), birthday, me.optString("gender")));
                            socialLoginSuccess();
                        });
                        Bundle fields = new Bundle();
                        // Names the profile fields that the callback reads.
                        fields.putString("fields", "id,email,birthday,gender");
                        request.setParameters(fields);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() { }

                    @Override
                    public void onError(FacebookException error) {
                        showSocialError();
                    }
                });
                // These permissions correspond to the email, birthday and gender fields requested
                // above.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "user_birthday", "user_gender"));
                break;
            case GOOGLE:
                // The result comes back through onActivityResult under GOOGLE_LOGIN.
                startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), GOOGLE_LOGIN);
                break;
            default:
                startActivityForResult(new Intent(this, WebViewActivity.class), WEB_LOGIN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the Facebook SDK first; if it handles one, the Google and web checks are
        // skipped.
        if (callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data)) return;

        if (requestCode == GOOGLE_LOGIN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // A failed or cancelled Google sign-in falls through without a message.
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                // This account gives no token, birthday or gender, so those are passed as empty
                // strings.
                FCSocialManager.setLogged(new FCSocialUser(FCSocialName.GOOGLE, "", "", account.getId(), account.getEmail(), "", ""));
                socialLoginSuccess();
            }
        } else if (requestCode == WEB_LOGIN && resultCode == RESULT_OK) {
            socialLoginSuccess();
        }
    }

    // A known e-mail signs in; an unknown one is registered first.
    private void socialLoginSuccess() {
        // Three outcomes: a known e-mail opens the tabs, an unknown one is registered and then
        // opens them, and any other status shows the error alert.
        FCSocialLogin.loginSuccess(status -> {
            if (status == FCSocialEmailStatus.ALREADY_REGISTERED) {
                presentNew(this, FCTabBarManager.class);
            } else if (status == FCSocialEmailStatus.NOT_REGISTERED) {
                FCSocialLogin.registerNewUser(registered -> {
                    if (registered) presentNew(this, FCTabBarManager.class); else showSocialError();
                });
            } else {
                showSocialError();
            }
        });
    }

    private void showSocialError() {
        FCAlert.showAlert(this, FCTranslate.t("translate_error"), FCTranslate.t("translate_social_login_error"));
    }
}
