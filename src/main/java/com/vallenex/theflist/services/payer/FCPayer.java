package com.vallenex.theflist.services.payer;

import com.google.gson.JsonObject;
import com.vallenex.theflist.services.storage.FCStorageService;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.FCUtilities;
import com.vallenex.theflist.utilities.callback.FCCallbackListener;

/**
 * Whether the signed-in user is a payer, as the pay backend answers; kept until resetPayerCache().
 */
public class FCPayer {

    // null while unknown
    private static Boolean payer;

    /**
     * Always calls back with a non-null value: the cached one when known, false when signed out or
     * when the request fails (which is not cached, so the next check asks again).
     */
    public static void check(FCCallbackListener<Boolean> listener) {
        if (payer != null) {
            listener.callback(payer);
        } else if (!FCStorageService.get().isLogged()) {
            listener.callback(false);
        } else {
            FCWebService.payRequest("/payer", new JsonObject(), true, (res, e) -> {
                if (res != null && FCUtilities.getJsonBool(res, "result")) payer = FCUtilities.getJsonBool(res, "payer");
                listener.callback(isPayer());
            });
        }
    }

    public static boolean isPayer() {
        return payer != null && payer;
    }

    public static void resetPayerCache() {
        payer = null;
    }
}
