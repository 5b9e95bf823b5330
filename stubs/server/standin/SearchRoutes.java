// Backend stand-in: search.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

class SearchRoutes implements Routes {
    /** sexFrom bits: 1 m, 2 f, 4 c */
    static final String[] SEXES = {"m", "f", "c"};

    @Override public JsonObject handle(String path, JsonObject p, Member me) {
        if (!path.equals("/search")) return null;
        if (me == null) return fail("login_failed");
        return search(p, me);
    }

    /** Criteria not sent default to my own preferences (sexes, country). */
    static JsonObject search(JsonObject p, Member me) {
        Set<String> sexes = new HashSet<>(me.sexPreferences);
        JsonElement sexFrom = p.get("sexFrom");
        if (sexFrom != null && sexFrom.isJsonArray() && sexFrom.getAsJsonArray().size() > 0) {
            sexes.clear();
            for (JsonElement bit : sexFrom.getAsJsonArray()) {
                for (int i = 0; i < SEXES.length; i++) {
                    if ((bit.getAsInt() & 1 << i) != 0) sexes.add(SEXES[i]);
                }
            }
        }
        String country = str(p, "countryCode").isEmpty() ? me.countryCode : str(p, "countryCode");
        String city = str(p, "idCity");
        int orientation = num(p, "sexualOrientation");
        int ageFrom = num(p, "ageFrom");
        int ageTo = num(p, "ageTo");
        int page = num(p, "pagination") > 0 ? num(p, "pagination") : 10;

        List<Member> found = new ArrayList<>();
        for (Member m : Store.members.values()) {
            if (m == me || m.banned || me.blacklist.contains(m.id) || !sexes.contains(m.sex)) continue;
            if (!m.countryCode.equals(country) || !city.isEmpty() && !city.equals(m.cityId)) continue;
            if (orientation > 0 && m.sexualOrientation != orientation) continue;
            if (ageFrom > 0 && m.age < ageFrom || ageTo > 0 && m.age > ageTo) continue;
            found.add(m);
        }
        JsonArray profiles = new JsonArray();
        JsonArray users = new JsonArray();
        for (int i = 0; i < found.size(); i++) {
            if (i < page) profiles.add(found.get(i).toSummary(me));
            else users.add("" + found.get(i).id);
        }
        JsonObject o = ok();
        o.add("profiles", profiles);
        o.add("users", users);
        return o;
    }
}
