/*
 * Sends profile actions to the server: toggling a like, adding or removing a friend, and sending
 * one of four stock flirt messages chosen from a dropdown. Each action posts a JSON body through
 * FCWebService.request and only prints the reply. The return value is the new state for the caller
 * to show, worked out locally from the profile without reading the reply. The flirt action builds
 * the dropdown and stores it in the shared static field, and the message is sent later, when a row
 * is chosen.
 */
package com.vallenex.theflist.services.profile;

import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.classes.FCUserProfile;
import com.vallenex.theflist.classes.subclasses.dropdown.FCButtonValue;
import com.vallenex.theflist.classes.subclasses.dropdown.FCDropdownSingleCheck;
import com.vallenex.theflist.services.translate.FCTranslate;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FCProfileAction {

    /**
     * The last dropdown actionFlirt built. Each actionFlirt call replaces it; a dropdown's callback
     * sends the flirt its own row carries.
     */
    public static FCDropdownSingleCheck flirtDropdown;

    //LIKE
    public static boolean actionLike(FCUserProfile profile) {
        int userid = profile.getUserid();
        // The new state is the opposite of the profile's current flag; it is both sent as "action"
        // and returned, so a profile that is not yet a favorite yields true.
        boolean action = !profile.isFavorite();
        JsonObject params = new JsonObject();
        params.addProperty("receiver", userid);
        params.addProperty("action", action);
        FCWebService.request("/send/favorite", params, true, (result, exp) -> {
            App.print("-> LIKE PROFILE");
            App.print(result);
        });
        return action;
    }

    //FRIEND
    public static int actionFriend(FCUserProfile profile) {
        int userid = profile.getUserid();
        int flag = profile.getFriend();

        String route = "/send/friendrequest";
        // Only flag 1 takes the removal route; any other value, 0 or otherwise, sends a friend
        // request.
        if (flag == 1) {
            route = "/remove/friend";
        }

        JsonObject params = new JsonObject();
        params.addProperty("receiver", userid);
        // action is true only when flag is 0, so a flag of 2 posts to the request route with
        // action false.
        params.addProperty("action", flag==0);
        FCWebService.request(route, params, true, (result, exp) -> {
            App.print("-> FRIEND REQUEST");
            App.print(result);
        });

        // Returns 2 when the flag was 0 and 0 for every other flag, e.g. a removal from flag 1
        // gives 0.
        if (flag == 0) {
           return 2;
        } else {
            return 0;
        }
    }

    //FLIRT
    public static FCDropdownSingleCheck actionFlirt(int deviceWidth, int deviceHeight, FCUserProfile profile, FCCallbackListener<String> listener) {

        List<FCButtonValue> data = new ArrayList<>();
        data.add(new FCButtonValue(FCTranslate.t("translate_flirt_first")));
        data.add(new FCButtonValue(FCTranslate.t("translate_flirt_second")));
        data.add(new FCButtonValue(FCTranslate.t("translate_flirt_third")));
        data.add(new FCButtonValue(FCTranslate.t("translate_flirt_fourth")));

        Map<String, String> args = new HashMap<>();
        args.put("username", profile.getUsername());
        String title = FCTranslate.t("translate_flirt_title", args);

        // The callback closes over this call's profile and listener, so each dropdown sends to the
        // profile it was built for, even after a later call replaces flirtDropdown.
        flirtDropdown = new FCDropdownSingleCheck(title, deviceWidth, deviceHeight, 150, data, new FCCallbackListener<String>() {
            @Override
            public void callback(String flirt) {
                JsonObject params = new JsonObject();
                params.addProperty("profileid", profile.getUserid());
                params.addProperty("message", flirt);
                // The listener hears the chosen flirt before the send request is issued, so it
                // learns nothing about whether the send succeeded.
                listener.callback(flirt);
                FCWebService.request("/messages/send", params, true, (result, exp) -> {
                    App.print(result);
                });
            }
        });

        return flirtDropdown;
    }

}
