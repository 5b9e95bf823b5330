/*
 * Signs a user in through Mail.Ru, Yandex or VK, then checks or creates the matching account on
 * the app's own server. Each provider method takes the parameters returned by that provider's
 * login and calls its user-info API. From the reply it builds an FCSocialUser and hands it to
 * FCSocialManager.setLogged before reporting true, or reports false when nothing usable came back.
 * loginSuccess and registerNewUser then read that stored user: the first asks /loginsocial whether
 * the email is known, and the second posts a sign-up to /signup. On success both clear cached
 * messages, activities and payer data, save the returned user id, email, password and refid, and
 * start FCLoginService.requestLogin.
 */
package com.vallenex.theflist.services.social;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.services.payer.FCPayer;
import com.vallenex.theflist.services.providers.FCActivitiesProvider;
import com.vallenex.theflist.services.providers.FCMessagesProvider;
import com.vallenex.theflist.services.push.FCPushService;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.storage.FCStorageSharedPref;
import com.vallenex.theflist.services.web.FCLoginService;
import com.vallenex.theflist.services.web.FCWebRequestType;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;
import com.vallenex.theflist.utilities.callback.FCDefaultWebCallbackListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FCSocialLogin {
    /**
     * Expects x_mailru_vid and access_token in params; the vid is used only in the signature and
     * as the stored user id, while the request itself sends method, app_id, session_key and sig.
     */
    public void mailruLogin(Map<String, String> params, final FCCallbackListener<Boolean> listener) {
        final String xMailruvid = params.get("x_mailru_vid");
        final String accessToken = params.get("access_token");

        // Request signature: md5(uid + sorted params + private key)
        String start = "app_id=" + FCSocialManager.mailruClientID + "method=users.getInfo" + "session_key=" + accessToken;
        String sig = FCUtilities.md5(xMailruvid + start + FCSocialManager.mailruPrivateKey);

        Map<String, String> paramsMail = new HashMap<>();
        paramsMail.put("method", "users.getInfo");
        paramsMail.put("app_id", FCSocialManager.mailruClientID);
        if (accessToken != null) {
            paramsMail.put("session_key", accessToken);
        }
        paramsMail.put("sig", sig);
        FCWebService.webRequestDefault(FCWebRequestType.JSON_ARRAY, "http://www.appsmail.ru/platform/api", paramsMail, (FCDefaultWebCallbackListener<JsonArray>) (response, error) -> {
                    // Only a null response fails; an empty array still yields an empty object and
                    // a logged-in user whose fields are read from that empty object.
                    JsonObject data = null;
                    if (response != null) {
                        data = new JsonObject();
                        if (response.size() > 0) {
                            data = response.get(0).getAsJsonObject();
                        }
                    }
                    if (data != null) {
                        App.print("--------> [MAILRU] RESULT:");
                        App.print(data);
                        String email = FCUtilities.getJsonString(data, "email");
                        String birthdate = FCUtilities.getJsonString(data, "birthday");
                        // The pattern passed is dd.MM.yyyy; registerNewUser later parses the
                        // stored birthdate as yyyy-MM-dd, and anything it cannot parse falls back
                        // to age 18.
                        birthdate = FCUtilities.dateFormatSocial(birthdate, "dd.MM.yyyy");
                        String sex = FCUtilities.getJsonString(data, "sex");
                        // An empty refresh token is stored; the access token and vid come from the
                        // login params, and the other fields come from the response.
                        FCSocialManager.setLogged(new FCSocialUser(FCSocialName.MAILRU, accessToken, "", xMailruvid, email, birthdate, sex));
                        listener.callback(true);
                    } else listener.callback(false);
                }
        );
    }

    /**
     * Needs only access_token, which is sent as oauth_token, with JSON requested as the reply
     * format.
     */
    public void yandexLogin(Map<String, String> params, final FCCallbackListener<Boolean> listener) {
        final String accessToken = params.get("access_token");

        Map<String, String> paramsYandex = new HashMap<>();
        paramsYandex.put("format", "json");
        if (accessToken != null) {
            paramsYandex.put("oauth_token", accessToken);
        }
        FCWebService.webRequestDefault(FCWebRequestType.JSON_OBJECT, "https://login.yandex.ru/info", paramsYandex, (FCDefaultWebCallbackListener<JsonObject>) (response, error) -> {
                    if (response != null) {
                        App.print("--------> [YANDEX] RESULT:");
                        App.print(response);
                        String email = FCUtilities.getJsonString(response, "default_email");
                        String userid = FCUtilities.getJsonString(response, "id");
                        // Unlike the Mail.Ru and VK paths, this birthday is stored as received,
                        // without dateFormatSocial.
                        String birthdate = FCUtilities.getJsonString(response, "birthday");
                        String sex = FCUtilities.getJsonString(response, "sex");
                        FCSocialManager.setLogged(new FCSocialUser(FCSocialName.YANDEX, accessToken, "", userid, email, birthdate, sex));
                        listener.callback(true);
                    } else listener.callback(false);
                }
        );
    }

    /**
     * User id and email are taken from the login params, not from the profile response, which
     * supplies only bdate and sex.
     */
    public void vkontakteLogin(Map<String, String> params, final FCCallbackListener<Boolean> listener) {
        final String accessToken = params.get("access_token");
        final String userid = params.get("user_id");
        final String email = params.get("email");

        Map<String, String> paramsVk = new HashMap<>();
        if (userid != null) {
            paramsVk.put("user_id", userid);
        }
        if (accessToken != null) {
            paramsVk.put("access_token", accessToken);
        }
        paramsVk.put("v", "5.84");

        FCWebService.webRequestDefault(FCWebRequestType.JSON_OBJECT, "https://api.vk.com/method/account.getProfileInfo", paramsVk, (FCDefaultWebCallbackListener<JsonObject>) (response, error) -> {
                    App.print("--------> [VK] RESULT:" + response);
                    if (response != null) {
                        // A reply lacking a JSON object under the response key is reported as
                        // failure even though the HTTP call returned data.
                        if ((response.get("response") != null) && !response.get("response").isJsonNull() && response.get("response").isJsonObject()) {
                            JsonObject objresp = response.get("response").getAsJsonObject();
                            String birthday = FCUtilities.getJsonString(objresp, "bdate");
                            // VK's bdate is converted with the d.M.yyyy pattern rather than
                            // Mail.Ru's dd.MM.yyyy.
                            birthday = FCUtilities.dateFormatSocial(birthday, "d.M.yyyy");
                            String sex = FCUtilities.getJsonString(objresp, "sex");
                            FCSocialManager.setLogged(new FCSocialUser(FCSocialName.VK, accessToken, "", userid, email, birthday, sex));
                            listener.callback(true);
                        } else listener.callback(false);
                    } else listener.callback(false);
                }
        );
    }

    /**
     * Requires FCSocialManager to hold a user, set by one of the provider logins; a null or empty
     * email reports NOT_VALID without contacting the server.
     */
    public static void loginSuccess(final FCCallbackListener<FCSocialEmailStatus> listener) {
        String email = FCSocialManager.getUser().getEmail();
        if (email != null && !email.equals("")) {
            JsonObject data = new JsonObject();
            data.addProperty("email", email);

            FCWebService.request("/loginsocial", data, true, (response, error) -> {
                // NOT_REGISTERED stays as the result for any server reply without usable
                // credentials, including result false.
                FCSocialEmailStatus status = FCSocialEmailStatus.NOT_REGISTERED;

                if (response != null) {
                    App.print("CHECK MAIL OK");
                    App.print(response);
                    Boolean result = FCUtilities.getJsonBool(response, "result");
                    if (result) {
                        String pwd = FCUtilities.getJsonString(response, "pwd");
                        String userId = FCUtilities.getJsonString(response, "uid");

                        // The literal strings null and false are rejected like empty ones, so a
                        // pwd of false or a uid of null leaves the status NOT_REGISTERED.
                        if (!pwd.equals("") && !pwd.equals("null") && !pwd.equals("false") && !userId.equals("") && !userId.equals("null")) {
                            status = FCSocialEmailStatus.ALREADY_REGISTERED;

                            // Cached data is cleared before the new user id is stored, so nothing
                            // fetched for a previous account carries over.
                            FCMessagesProvider.resetMessages();
                            FCActivitiesProvider.resetVisits();
                            FCActivitiesProvider.resetFavorites();
                            FCActivitiesProvider.resetFriendReqs();
                            FCActivitiesProvider.resetNotifications();
                            FCPayer.resetPayerCache();

                            FCStorageService.get().userId(userId);
                            FCStorageService.get().userEmail(email);
                            FCStorageService.get().userPass(pwd);
                            String refId = FCUtilities.getJsonString(response, "refid");
                            FCStorageSharedPref.INSTANCE.set(App.context(), "refid", refId);
                            FCStorageService.get().resetAdvancedSearch();

                            // The push token is saved in the login callback whatever value
                            // loggedIn has.
                            FCLoginService.requestLogin(loggedIn -> {
                                FCPushService.saveTokenAfterLogin();
                            });
                        }
                    }
                } else {
                    // Only a missing response maps to NOT_VALID; this method never reports
                    // LOGIN_ERROR.
                    status = FCSocialEmailStatus.NOT_VALID;
                    App.print("CHECK MAIL ERROR");
                    App.print(error.getLocalizedMessage());
                }

                // The listener is called once per server reply, after requestLogin has been
                // invoked on the registered path.
                listener.callback(status);
            });
        } else {
            listener.callback(FCSocialEmailStatus.NOT_VALID);
        }
    }

    /**
     * Builds sign-up data from the user stored in FCSocialManager, so one of the provider logins
     * must have run first.
     */
    public static void registerNewUser(final FCCallbackListener<Boolean> listener) {
        FCSocialUser user = FCSocialManager.getUser();

        String email = user.getEmail();
        String sex = null;
        // An empty sex becomes m, and the preference is always the opposite: a user with f gets
        // sexPreference m and the flag sexpref_m set to true.
        if (!user.getSex().equals("")) sex = user.getSex();
        else sex = "m";

        String sexPreference = null;
        if (sex.equals("m")) sexPreference = "f";
        else sexPreference = "m";

        // Age defaults to 18 and is replaced only by a computed age from 18 to 99 inclusive: a
        // birthdate 17 years back or one that fails to parse keeps 18, while one 45 years back
        // gives 45.
        int age = 18;

        try {
            Date birthDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(FCSocialManager.getUser().getBirthdate());
            int diff = FCUtilities.getDiffYears(birthDate, new Date());

            if ((diff >= 18) && (diff <= 99)) age = diff;
        } catch (Exception e) {
            // unparsable birthdate: keep the default age
        }


        // The locale's two-letter country is used when the locale has an ISO3 code; otherwise the
        // network country from TelephonyManager is used, or an empty string if that service is
        // unavailable.
        String countryCode = "";
        if (!Locale.getDefault().getISO3Country().equals(""))
            countryCode = Locale.getDefault().getCountry();
        else if (App.context().getSystemService(Context.TELEPHONY_SERVICE) != null) {
            TelephonyManager telephonyManager = ((TelephonyManager) App.context().getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null)
                countryCode = telephonyManager.getNetworkCountryIso();
        }


        JsonObject dataRegister = new JsonObject();
        dataRegister.addProperty("email", email);
        dataRegister.addProperty("password", "password");
        dataRegister.addProperty("sex", sex);
        dataRegister.addProperty("sexpref_" + sexPreference, true);
        dataRegister.addProperty("sexPreferences", sexPreference);
        dataRegister.addProperty("age", age);
        dataRegister.addProperty("countryCode", countryCode);
        dataRegister.addProperty("policy", true);
        dataRegister.addProperty("os", "android");
        dataRegister.addProperty("locale", FCStorageService.get().userLang());
        // idprov is sent as the number 0 unless storage holds a non-empty value, which then
        // replaces it as a string.
        dataRegister.addProperty("idprov", 0);
        if (!FCStorageService.get().idprov().equals(""))
            dataRegister.addProperty("idprov", FCStorageService.get().idprov());

        dataRegister.addProperty("social", true);

        String flow = "";
        // Each provider maps to a single-letter flow code; NO_SOCIAL sends an empty flow.
        switch (FCSocialManager.getSocial()) {
            case FACEBOOK:
                flow = "Z";
                break;
            case GOOGLE:
                flow = "Y";
                break;
            case MAILRU:
                flow = "X";
                break;
            case YANDEX:
                flow = "W";
                break;
            case VK:
                flow = "V";
                break;
            case NO_SOCIAL:
                break;
        }

        dataRegister.addProperty("flow", flow);

        App.print("[SOCIAL] REGISTER PARAMS:");
        App.print(dataRegister);
        FCWebService.request("/signup", dataRegister, false, true, (response, error) -> {
            boolean boolResult = false;

            App.print("[SOCIAL] REGISTER RESULT:");
            App.print(response);
            if (response != null) {
                boolean result = FCUtilities.getJsonBool(response, "result");
                if (result) {
                    String userId = FCUtilities.getJsonString(response, "userid");
                    String password = FCUtilities.getJsonString(response, "password");

                    // Success needs result true plus a non-empty userid and password; this reply
                    // uses the fields userid and password, not uid and pwd as in loginSuccess.
                    if (!userId.equals("") && !password.equals("")) {
                        boolResult = true;

                        // Same cache reset and credential storage as loginSuccess, using the
                        // password returned by the server.
                        FCMessagesProvider.resetMessages();
                        FCActivitiesProvider.resetVisits();
                        FCActivitiesProvider.resetFavorites();
                        FCActivitiesProvider.resetFriendReqs();
                        FCActivitiesProvider.resetNotifications();
                        FCPayer.resetPayerCache();

                        FCStorageService.get().userId(userId);
                        FCStorageService.get().userEmail(email);
                        FCStorageService.get().userPass(password);
                        String refId = FCUtilities.getJsonString(response, "refid");
                        FCStorageSharedPref.INSTANCE.set(App.context(), "refid", refId);
                        FCStorageService.get().resetAdvancedSearch();

                        FCLoginService.requestLogin(loggedIn -> FCPushService.saveTokenAfterLogin());
                    }
                }
            }

            // Reports false for a null response, for result false, or for missing credentials.
            listener.callback(boolResult);
        });
    }
}
