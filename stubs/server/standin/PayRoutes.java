// Backend stand-in: the pay backend (https://stgsecure.appdomain.example/mobapp/...); billing always declines.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;

class PayRoutes implements Routes {
    static final String[][] PACKAGES = {
        {"vip1m", "1 month", "9.99 EUR"},
        {"vip3m", "3 months", "24.99 EUR"},
        {"vip12m", "12 months", "59.99 EUR"},
    };

    @Override public JsonObject handle(String path, JsonObject p, Member me) {
        JsonObject o = ok();
        switch (path) {
            case "/mobapp/payer":
                o.addProperty("payer", me != null && StandInServer.payers().contains("" + me.id));
                return o;
            case "/mobapp/packages":
                JsonArray list = new JsonArray();
                for (String[] row : PACKAGES) {
                    JsonObject pack = new JsonObject();
                    pack.addProperty("id", row[0]);
                    pack.addProperty("title", row[1]);
                    pack.addProperty("price", row[2]);
                    list.add(pack);
                }
                o.add("packages", list);
                return o;
            case "/mobapp/buy":
                return fail("billing_unavailable");
            default:
                return null;
        }
    }
}
