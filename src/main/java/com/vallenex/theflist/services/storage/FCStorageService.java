/*
 * Stores the account, language, provider id and saved search criteria as strings in preferences,
 * through FCStorageSharedPref, behind the single instance returned by get(). Signed-in state is
 * derived rather than stored: isLogged is true exactly when the user id is non-empty. logout
 * clears the account fields and the search criteria.
 */
package com.vallenex.theflist.services.storage;

import com.google.gson.Gson;
import com.vallenex.theflist.App;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearch;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearchService;
import com.vallenex.theflist.services.push.FCPushService;
import com.vallenex.theflist.services.socket.FCSocketManager;

/**
 * The signed-in account and the user's settings, kept in FCStorageSharedPref. Each value has a
 * getter and a setter of the same name; unset values read as "".
 */
public class FCStorageService {

    private static final FCStorageService shared = new FCStorageService();

    public static FCStorageService get() {
        return shared;
    }

    private String read(String key) {
        return FCStorageSharedPref.INSTANCE.get(App.context(), key);
    }

    private void write(String key, String value) {
        FCStorageSharedPref.INSTANCE.set(App.context(), key, value);
    }

    public boolean isLogged() {
        // Any non-empty id counts as signed in; nothing here checks it against the backend.
        return !userId().equals("");
    }

    public String userId() {
        return read("userid");
    }

    public void userId(String value) {
        write("userid", value);
    }

    public String userEmail() {
        return read("email");
    }

    public void userEmail(String value) {
        write("email", value);
    }

    public String userPass() {
        return read("password");
    }

    public void userPass(String value) {
        write("password", value);
    }

    public String userLang() {
        return read("lang");
    }

    public void userLang(String value) {
        write("lang", value);
    }

    public String getLanguage() {
        return userLang();
    }

    public String idprov() {
        return read("idprov");
    }

    public void idprov(String value) {
        write("idprov", value);
    }

    public FCAdvancedSearch getAdvancedSearch() {
        String json = read("advancedSearch");
        // An empty value, as on first run or after resetAdvancedSearch, yields a default
        // FCAdvancedSearch instead of being parsed.
        return json.equals("") ? new FCAdvancedSearch() : new Gson().fromJson(json, FCAdvancedSearch.class);
    }

    public void setAdvancedSearch(FCAdvancedSearch advancedSearch) {
        write("advancedSearch", new Gson().toJson(advancedSearch));
    }

    public void resetAdvancedSearch() {
        write("advancedSearch", "");
        // Clearing the cached copy too makes the next FCAdvancedSearchService.get() read storage
        // again, so it returns the new default rather than the old criteria.
        FCAdvancedSearchService.reset();
    }

    /**
     * The push logout goes first, since its request takes the user from storage when it is made.
     * Language and idprov stay.
     */
    public void logout() {
        FCPushService.logout(v -> { });
        // The socket closes before the id is cleared; after that, connect returns early because
        // isLogged is false.
        FCSocketManager.shared.disconnect();
        userId("");
        userEmail("");
        userPass("");
        FCStorageSharedPref.INSTANCE.set(App.context(), "refid", "");
        resetAdvancedSearch();
    }
}
