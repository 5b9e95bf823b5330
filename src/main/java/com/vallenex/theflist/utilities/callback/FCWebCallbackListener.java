package com.vallenex.theflist.utilities.callback;

import com.google.gson.JsonObject;

/**
 * result is null when the request failed; error is then set.
 */
public interface FCWebCallbackListener {
    void callback(JsonObject result, Exception error);
}
