package com.vallenex.theflist.utilities.encryption;

import android.util.Base64;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class FCEncrypt {

    /**
     * The "data" field of every request: URL-safe Base64 of the params' JSON text in UTF-8.
     */
    public static String cryptParams(JsonObject params) {
        return Base64.encodeToString(params.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
