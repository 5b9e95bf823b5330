// Backend stand-in: countries (names in the request's locale) and the city search.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import static standin.StandInServer.ok;
import static standin.StandInServer.str;

class PlaceRoutes implements Routes {

    @Override
    public JsonElement handle(String path, JsonObject p, Member me) {
        switch (path) {
            case "/getcountrylist": {
                String lang = str(p, "locale").equals("it") ? "it" : "en";
                JsonArray list = new JsonArray();
                for (JsonElement e : Store.countries) {
                    JsonObject c = e.getAsJsonObject();
                    JsonObject row = new JsonObject();
                    row.addProperty("name", c.getAsJsonObject("name").get(lang).getAsString());
                    row.addProperty("countrycode", c.get("code").getAsString());
                    list.add(row);
                }
                JsonObject answer = ok();
                answer.addProperty("myCountry", me != null && !me.countryCode.isEmpty() ? me.countryCode : country("", lang));
                answer.add("countries", list);
                return answer;
            }
            case "/autocompletecity": {
                String search = str(p, "search").trim().toLowerCase(Locale.ROOT);
                JsonArray cities = new JsonArray();
                for (JsonElement e : Store.countries) {
                    JsonObject c = e.getAsJsonObject();
                    if (!c.get("code").getAsString().equalsIgnoreCase(str(p, "countryCode"))) continue;
                    for (JsonElement ce : c.getAsJsonArray("cities")) {
                        JsonObject city = ce.getAsJsonObject();
                        String name = city.get("name").getAsString();
                        if (!name.toLowerCase(Locale.ROOT).contains(search) && !city.get("zip").getAsString().startsWith(search)) continue;
                        JsonObject row = new JsonObject();
                        row.addProperty("idCity", city.get("id").getAsString());
                        row.addProperty("cityName", name);
                        row.addProperty("regionId", city.get("region").getAsString());
                        cities.add(row);
                    }
                }
                JsonObject answer = ok();
                answer.add("cities", cities);
                return answer;
            }
            default:
                return null;
        }
    }

    /** The code when it is a known country, else a guess from the locale (Italy for Italian, else the first). */
    static String country(String code, String locale) {
        for (JsonElement e : Store.countries) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code)) return code.toUpperCase(Locale.ROOT);
        }
        return locale.equals("it") ? "IT" : Store.countries.get(0).getAsJsonObject().get("code").getAsString();
    }
}
