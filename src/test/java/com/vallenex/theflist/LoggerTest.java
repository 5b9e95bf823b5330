package com.vallenex.theflist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.vallenex.theflist.views.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

import standin.StandInServer;

/** A request that fails is reported to /log with the params of the last request. */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest extends AppTest {

    @SuppressWarnings("unchecked")
    @Test
    public void theDomainServiceDownAtStartIsReportedToLog() throws Exception {
        Set<String> down = (Set<String>) System.getProperties().get(StandInServer.DOWN);
        storeAccount("sara@sample.example", "sara123");
        int before = requestLog().size();
        down.add("app.domain-service.example");
        try {
            launch(MainActivity.class);
            waitFor("the report", () -> sentSince(before).contains("/log|"));
        } finally {
            down.remove("app.domain-service.example");
            FCConfig.DOMAIN = ".example";
        }
        JsonObject sent = lastRequest("/log");
        // The report goes to the fallback domain, signed with the stored account like every call.
        assertEquals("109", sent.get("userid").getAsString());
        assertEquals("sara123", sent.get("password").getAsString());
        JsonObject log = sent.getAsJsonObject("log");
        assertEquals("{\"apiVersion\":\"1\",\"platform\":\"android\"}", log.get("params").toString());
        assertFalse(log.get("error").getAsString().isEmpty());
    }
}
