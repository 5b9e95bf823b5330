// Backend stand-in: search, load-more profiles, the game and the gallery.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

class SearchRoutes implements Routes {
    /** sexFrom bits: 1 m, 2 f, 4 c */
    static final String[] SEXES = {"m", "f", "c"};
    /** the game's vote quota (the app's MAX_VOTE) */
    static final int MAX_VOTES = 50;
    /** votes cast by member id */
    static final Map<Integer, Integer> voted = new HashMap<>();

    @Override public JsonObject handle(String path, JsonObject p, Member me) {
        switch (path) {
            case "/search":
            case "/profiles":
            case "/game":
            case "/game/vote":
            case "/gallery":
                break;
            default:
                return null;
        }
        if (me == null) return fail("login_failed");
        switch (path) {
            case "/search":
                return search(p, me);
            case "/profiles":
                return profiles(p, me);
            case "/game":
                return game(me);
            case "/game/vote":
                return vote(p, me);
            default:
                return gallery(p, me);
        }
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

    /** The rows of the given ids, in their order (favorite a number, as in /search). */
    static JsonObject profiles(JsonObject p, Member me) {
        JsonArray profiles = new JsonArray();
        JsonElement users = p.get("users");
        if (users != null && users.isJsonArray()) {
            for (JsonElement id : users.getAsJsonArray()) {
                Member m = Store.members.get(id.getAsInt());
                if (m != null && !m.banned && !me.blacklist.contains(m.id)) profiles.add(m.toSummary(me));
            }
        }
        JsonObject o = ok();
        o.add("profiles", profiles);
        return o;
    }

    /** canPlay: 0 yes, 1 no public profile photo, 2 vote quota used, 3 photo not approved yet. */
    static JsonObject game(Member me) {
        int cantPlay = 1;
        for (Photo photo : me.photos) {
            if (photo.isProfile && !photo.isPrivate && cantPlay != 0) cantPlay = photo.approved ? 0 : 3;
        }
        if (cantPlay == 0 && voted.getOrDefault(me.id, 0) >= MAX_VOTES) cantPlay = 2;
        JsonArray ids = new JsonArray();
        JsonArray infos = new JsonArray();
        for (Member m : Store.members.values()) {
            if (cantPlay > 0 || m == me || m.banned || m.profilePhoto() == null || !me.sexPreferences.contains(m.sex)) continue;
            if (me.votes.containsKey(m.id) || me.blacklist.contains(m.id)) continue;
            if (infos.size() == 0) {
                JsonObject info = m.toSummary(me);
                info.addProperty("favorite", me.favorites.contains(m.id));
                infos.add(info);
            }
            ids.add("" + m.id);
        }
        JsonObject o = ok();
        o.addProperty("sexualPref", String.join(",", me.sexPreferences));
        o.addProperty("myPhoto", me.profilePhoto() == null ? "" : me.photoUrl());
        o.addProperty("canPlay", cantPlay);
        o.add("ids", ids);
        o.add("infos", infos);
        return o;
    }

    /** isMutual when both said yes; voted counts every vote cast. */
    static JsonObject vote(JsonObject p, Member me) {
        Member other = Store.members.get(num(p, "profileid"));
        if (other == null) return fail("not_found");
        boolean yes = Boolean.parseBoolean(str(p, "vote"));
        me.votes.put(other.id, yes);
        JsonObject o = ok();
        o.addProperty("isMutual", yes && Boolean.TRUE.equals(other.votes.get(me.id)));
        o.addProperty("voted", voted.merge(me.id, 1, Integer::sum));
        return o;
    }

    /** Other members' approved public photos, newest first; an anonymous one without its owner. */
    static JsonObject gallery(JsonObject p, Member me) {
        List<JsonObject> found = new ArrayList<>();
        for (Member m : Store.members.values()) {
            if (m == me || m.banned || me.blacklist.contains(m.id)) continue;
            for (Photo photo : m.photos) {
                if (!photo.approved || photo.isPrivate) continue;
                JsonObject o = new JsonObject();
                o.addProperty("photo", photo.url());
                o.addProperty("mediaId", photo.mediaId);
                o.addProperty("shard", photo.shard);
                o.addProperty("isLiked", photo.likers.contains(me.id));
                o.addProperty("isAnonymous", photo.anonymous);
                if (!photo.anonymous) {
                    o.addProperty("userid", m.id);
                    o.addProperty("username", m.username);
                    o.addProperty("age", m.age);
                    o.addProperty("cityId", m.cityId);
                    o.addProperty("cityName", m.cityName);
                }
                found.add(o);
            }
        }
        found.sort(Comparator.comparingInt(o -> -o.get("mediaId").getAsInt()));
        JsonArray infos = new JsonArray();
        int page = num(p, "pagination") > 0 ? num(p, "pagination") : 20;
        for (JsonObject o : found.subList(0, Math.min(page, found.size()))) infos.add(o);
        JsonObject o = ok();
        o.add("infos", infos);
        return o;
    }
}
