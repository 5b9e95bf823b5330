/*
 * Sends log entries to the server's /log endpoint under a "log" key and ignores the reply. error()
 * reports an exception's message together with FCWebService.lastParams, the parameters of the most
 * recent web request. It also prints the exception locally when the test flag is on.
 */
package com.vallenex.theflist.utilities;

import com.google.gson.JsonObject;
import com.vallenex.theflist.App;
import com.vallenex.theflist.services.web.FCWebService;

public class FCLogger {

    private static boolean LOG_ENABLED = true;
    private static boolean TEST_ENABLED = false;

    public static void log(JsonObject o){
        if(LOG_ENABLED){
            JsonObject obj = new JsonObject();
            obj.add("log", o);
            FCWebService.request("/log", obj, true,
                    (result, error) -> {});
        }
    }

    public static void error(Exception e){
        if(LOG_ENABLED){
            JsonObject obj = new JsonObject();
            // Pairs the error with the parameters of the last request sent, which may belong to an
            // unrelated call if others ran since.
            obj.add("params",   FCWebService.lastParams);
            obj.addProperty("error", e.getLocalizedMessage());
            log(obj);
        }
        if(TEST_ENABLED){
            App.print("ERROR");
            App.print(e.getMessage());
        }
    }
}
