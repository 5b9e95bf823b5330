// Backend stand-in: the conversation list, one conversation, deleting a conversation (sending is in ActionRoutes).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.ok;

class ChatRoutes implements Routes {
    @Override public JsonObject handle(String path, JsonObject p, Member me) {
        if (!path.equals("/messages") && !path.equals("/messages/conversation") && !path.equals("/message/delete")) return null;
        if (me == null) return fail("login_failed");
        JsonObject o = ok();
        if (path.equals("/messages")) {
            Set<Integer> partners = new LinkedHashSet<>();
            JsonArray chats = new JsonArray();
            for (Message m : visible(me, 0)) {
                Member other = Store.members.get(m.from == me.id ? m.to : m.from);
                if (!partners.add(other.id)) continue;
                JsonObject c = new JsonObject();
                c.addProperty("userid", other.id);
                c.addProperty("username", other.username);
                c.addProperty("age", other.age);
                c.addProperty("photo", other.photoUrl());
                c.addProperty("message", m.text);
                c.addProperty("dateSent", m.dateSent);
                c.addProperty("dateRead", m.dateRead);
                c.addProperty("isSent", m.from == me.id);
                chats.add(c);
            }
            o.add("chats", chats);
            return o;
        }
        Member other = Store.members.get(num(p, path.equals("/message/delete") ? "userToDelete" : "profileid"));
        if (other == null) return fail("not_found");
        List<Message> list = visible(me, other.id);
        if (path.equals("/message/delete")) {
            for (Message m : list) {
                if (m.from == me.id) m.deleteFrom = true; else m.deleteTo = true;
            }
            return o;
        }
        int page = num(p, "pagination") > 0 ? num(p, "pagination") : 10;
        JsonArray messages = new JsonArray();
        for (Message m : list.subList(0, Math.min(page, list.size()))) {
            JsonObject j = new JsonObject();
            j.addProperty("id", m.id);
            j.addProperty("userFrom", m.from);
            j.addProperty("userTo", m.to);
            j.addProperty("message", m.text);
            j.addProperty("isSent", m.from == me.id);
            j.addProperty("dateSent", m.dateSent);
            j.addProperty("dateRead", m.dateRead);
            j.addProperty("auto", 0);
            j.addProperty("deleteFrom", m.deleteFrom ? 1 : 0);
            j.addProperty("deleteTo", m.deleteTo ? 1 : 0);
            messages.add(j);
        }
        for (Message m : list) {
            if (m.to == me.id && m.dateRead.isEmpty()) m.dateRead = ActionRoutes.now();
        }
        JsonObject infos = new JsonObject();
        infos.addProperty("userid", other.id);
        infos.addProperty("username", other.username);
        infos.addProperty("age", other.age);
        infos.addProperty("sex", 1 << "mfc".indexOf(other.sex)); // a number here: m 1, f 2, c 4
        infos.addProperty("myphoto", me.photoUrl());
        infos.addProperty("photo", other.photoUrl());
        o.add("messages", messages);
        o.add("infos", infos);
        return o;
    }

    /** My messages not deleted by me, newest first; with one partner only unless partner is 0. */
    static List<Message> visible(Member me, int partner) {
        List<Message> list = new ArrayList<>();
        for (Message m : Store.messages) {
            boolean mine = m.from == me.id && !m.deleteFrom || m.to == me.id && !m.deleteTo;
            if (mine && (partner == 0 || m.from == partner || m.to == partner)) list.add(0, m);
        }
        return list;
    }
}
