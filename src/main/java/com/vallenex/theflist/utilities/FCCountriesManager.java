/*
 * Caches the country list for dropdowns and tracks the user's own country code, fetching both from
 * the server on first use. getCountries either requests /getcountrylist or answers from the static
 * cache. A successful reply marks the cache loaded. The user's country comes from the saved
 * advanced-search settings when one is set; otherwise it comes from the server's suggestion, which
 * is then saved. forceOnlineReload clears the loaded flag so the next getCountries call fetches
 * again. It also wipes the saved country unless setLanguageEdited was called since the last
 * reload.
 */
package com.vallenex.theflist.utilities;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.vallenex.theflist.classes.subclasses.dropdown.FCButtonValue;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearch;
import com.vallenex.theflist.services.advancedsearch.FCAdvancedSearchService;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class FCCountriesManager {

    private static List<FCButtonValue> countries = new ArrayList<>();
    /**
     * Set only after a reply whose "result" flag is true, so a failed request leaves the next call
     * to try the network again.
     */
    private static boolean loaded = false;
    private static String myCountry = "";
    /**
     * A one-shot flag: forceOnlineReload reads it once and then clears it.
     */
    private static boolean languageEdited = false;

    /**
     * Inside the response callback the listener runs even when result is null or its flag is
     * false. In that case it gets the list from the last successful load, or the initial empty
     * list if there was none.
     */
    public static void getCountries(final FCCallbackListener<List<FCButtonValue>> listener){
        if(!loaded){
            FCWebService.request("/getcountrylist", new JsonObject(), true,
                    (result, error) -> {
                        if(result != null && FCUtilities.getJsonBool(result, "result")){
                            loaded = true;
                            // A fresh list, so a reload doesn't append onto old entries or change
                            // a list already handed to earlier listeners.
                            countries = new ArrayList<>();
                            // A country code already saved in the advanced search wins over the
                            // server's "myCountry" suggestion.
                            if(!FCStorageService.get().getAdvancedSearch().getCountryCode().equals("")){
                                setMyCountry(FCStorageService.get().getAdvancedSearch().getCountryCode());
                            }else{
                                if(result.get("myCountry") != null){
                                    setMyCountry(FCUtilities.getJsonString(result, "myCountry"));
                                    // Replaces the stored advanced search with a new one holding
                                    // only the suggested country, then resets the search service
                                    // so it picks that up.
                                    FCAdvancedSearch advancedSearch = new FCAdvancedSearch();
                                    advancedSearch.setCountryCode(myCountry);
                                    FCStorageService.get().setAdvancedSearch(advancedSearch);
                                    FCAdvancedSearchService.reset();
                                }
                            }
                            if(result.get("countries") != null && result.get("countries").isJsonArray()){
                                for(JsonElement ele : result.get("countries").getAsJsonArray()){
                                    JsonObject object = ele.getAsJsonObject();
                                    // Each element must be an object with "name" and
                                    // "countrycode"; a missing key makes get() return null and the
                                    // call throws.
                                    countries.add(new FCButtonValue(object.get("name").getAsString(), object.get("countrycode").getAsString()));
                                }
                            }
                        }
                        listener.callback(countries);
                    });
        }else{
            // The cached path re-syncs myCountry from the stored settings without a network call.
            // An empty stored code leaves myCountry as it was.
            if(!FCStorageService.get().getAdvancedSearch().getCountryCode().equals("")){
                myCountry = FCStorageService.get().getAdvancedSearch().getCountryCode();
            }
            listener.callback(countries);
        }
    }

    public static String getMyCountry() {
        return myCountry;
    }

    public static void setMyCountry(String myCountry) {
        FCCountriesManager.myCountry = myCountry;
    }

    /**
     * When the language was not edited, the stored country is cleared so the next load takes the
     * server's suggestion again.
     */
    public static void forceOnlineReload(){
        if(!languageEdited){
            setMyCountry("");
            FCAdvancedSearch advancedSearch = new FCAdvancedSearch();
            advancedSearch.setCountryCode("");
            FCStorageService.get().setAdvancedSearch(advancedSearch);
            FCAdvancedSearchService.reset();
        }
        loaded = false;
        languageEdited = false;
    }

    public static void setLanguageEdited(){
        languageEdited = true;
    }
}
