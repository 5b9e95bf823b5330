package com.vallenex.theflist.services.payer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallenex.theflist.services.web.FCWebService;
import com.vallenex.theflist.utilities.callback.FCWebCallbackListener;

/**
 * The purchasable packages of the pay backend, and buying one.
 */
public class FCPayService {

    // Objects with id, title and price; empty until loaded
    public static JsonArray packages = new JsonArray();

    public static void updateProducts() {
        updateProducts(() -> { });
    }

    // done runs once the answer is in, whatever it was
    public static void updateProducts(Runnable done) {
        FCWebService.payRequest("/packages", new JsonObject(), true, (res, e) -> {
            if (res != null && res.get("packages") != null && res.get("packages").isJsonArray()) packages = res.get("packages").getAsJsonArray();
            done.run();
        });
    }

    public static void buy(String packageId, FCWebCallbackListener listener) {
        JsonObject params = new JsonObject();
        params.addProperty("package", packageId);
        FCWebService.payRequest("/buy", params, true, listener);
    }
}
