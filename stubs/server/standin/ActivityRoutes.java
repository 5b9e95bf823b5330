// Backend stand-in: the activity lists (visits, favourites both ways, friends, friend requests, notifications).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.ok;

class ActivityRoutes implements Routes {

    /** /activities: the first `pagination` entries in infos, the remaining ids in ids; /activities/infos: the asked ids. */
    @Override public JsonObject handle(String path, JsonObject p, Member me) {
        boolean first = path.equals("/activities");
        if (!first && !path.equals("/activities/infos")) return null;
        if (me == null) return fail("login_failed");
        int type = num(p, "type");
        List<Integer> ids = list(me, type);
        if (!first) {
            List<Integer> asked = new ArrayList<>();
            JsonElement sent = p.get("ids");
            if (sent != null && sent.isJsonArray()) {
                for (JsonElement id : sent.getAsJsonArray()) {
                    if (ids.contains(id.getAsInt())) asked.add(id.getAsInt());
                }
            }
            ids = asked;
        }
        int page = first ? num(p, "pagination") : ids.size();
        JsonArray infos = new JsonArray();
        JsonArray rest = new JsonArray();
        for (int i = 0; i < ids.size(); i++) {
            if (i < page) infos.add(info(me, type, ids.get(i)));
            else rest.add("" + ids.get(i));
        }
        JsonObject o = ok();
        o.add("infos", infos);
        if (first) o.add("ids", rest);
        return o;
    }

    /** The list's ids, newest first: member ids for types 1-5, notice ids for 6. */
    static List<Integer> list(Member me, int type) {
        List<Integer> ids = new ArrayList<>();
        switch (type) {
            case 1:
                ids.addAll(me.visitors);
                break;
            case 2:
                ids.addAll(me.favorites);
                break;
            case 3:
                for (Member m : Store.members.values()) {
                    if (m.favorites.contains(me.id)) ids.add(m.id);
                }
                break;
            case 4:
                ids.addAll(me.friends);
                break;
            case 5:
                ids.addAll(me.friendRequestsIn);
                break;
            case 6:
                for (Notice n : me.notices) ids.add(n.id);
                break;
        }
        Collections.reverse(ids);
        return new ArrayList<>(new LinkedHashSet<>(ids));
    }

    /** One entry; new the first time it is sent, then recorded as seen. */
    static JsonObject info(Member me, int type, int id) {
        Notice notice = null;
        for (Notice n : me.notices) {
            if (type == 6 && n.id == id) notice = n;
        }
        Member m = Store.members.get(notice != null ? notice.from : id);
        JsonObject o = new JsonObject();
        o.addProperty("userid", m.id);
        o.addProperty("username", m.username);
        o.addProperty("photo", m.photoUrl());
        o.addProperty("isOnline", m.online);
        o.addProperty("banned", m.banned);
        o.addProperty("isNew", me.seen.add(type + ":" + id));
        if (notice != null) {
            o.addProperty("id", notice.id);
            o.addProperty("objectId", notice.objectId);
            o.addProperty("creationDate", notice.date);
        }
        return o;
    }
}
