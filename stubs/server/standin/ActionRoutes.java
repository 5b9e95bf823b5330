// Backend stand-in: what one member does to another (favourite, friendship, message, like, block, report),
// with the realtime frames the other member receives.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.ok;
import static standin.StandInServer.push;
import static standin.StandInServer.str;

class ActionRoutes implements Routes {
    /** reports as "reporter|reported|text" */
    static final List<String> reports = new ArrayList<>();

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** {"userid": from} for a realtime frame */
    static JsonObject from(Member me) {
        JsonObject data = new JsonObject();
        data.addProperty("userid", me.id);
        return data;
    }

    @Override
    public JsonElement handle(String path, JsonObject p, Member me) {
        switch (path) {
            case "/send/favorite":
            case "/send/friendrequest":
            case "/remove/friend":
            case "/send/requestedtome":
            case "/messages/send":
            case "/photo/like":
            case "/send/blacklist":
            case "/reportuser":
                break;
            default:
                return null;
        }
        if (me == null) return fail("login_failed");
        boolean action = Boolean.parseBoolean(str(p, "action"));
        Member other = Store.members.get(num(p, p.has("receiver") ? "receiver" : p.has("sender") ? "sender" : "profileid"));
        if (other == null && !path.equals("/photo/like")) return fail("not_found");

        switch (path) {
            case "/send/favorite":
                if (action && me.favorites.add(other.id)) push(other.id, "activities:favorite", from(me));
                if (!action) me.favorites.remove(other.id);
                return ok();
            case "/send/friendrequest":
                if (!action) {
                    other.friendRequestsIn.remove(me.id);
                } else if (me.friendRequestsIn.remove(other.id)) {
                    befriend(other, me);
                } else if (!me.friends.contains(other.id) && other.friendRequestsIn.add(me.id)) {
                    push(other.id, "activities:friendreq", from(me));
                }
                return ok();
            case "/remove/friend":
                me.friends.remove(other.id);
                other.friends.remove(me.id);
                return ok();
            case "/send/requestedtome":
                if (me.friendRequestsIn.remove(other.id) && action) befriend(other, me);
                return ok();
            case "/messages/send":
                String text = str(p, "message");
                if (text.isEmpty()) return fail("empty_message");
                if (other.blacklist.contains(me.id)) return fail("blocked");
                Message m = new Message();
                m.id = Store.nextMessageId++;
                m.from = me.id;
                m.to = other.id;
                m.text = text;
                m.dateSent = now();
                Store.messages.add(m);
                JsonObject data = from(me);
                data.addProperty("message", text);
                push(other.id, "messages:conversation", data);
                return ok();
            case "/photo/like":
                for (Member owner : Store.members.values()) {
                    for (Photo photo : owner.photos) {
                        if (photo.mediaId != num(p, "mediaId")) continue;
                        if (action) photo.likers.add(me.id); else photo.likers.remove(me.id);
                        return ok();
                    }
                }
                return fail("not_found");
            case "/send/blacklist":
                if (action) me.blacklist.add(other.id); else me.blacklist.remove(other.id);
                return ok();
            default: // "/reportuser"
                reports.add(me.id + "|" + other.id + "|" + str(p, "report"));
                return ok();
        }
    }

    /** asker's request was accepted by accepter: friends both ways, and asker is told. */
    static void befriend(Member asker, Member accepter) {
        asker.friends.add(accepter.id);
        accepter.friends.add(asker.id);
        Notice n = new Notice();
        n.id = Store.nextNoticeId++;
        n.from = accepter.id;
        n.objectId = accepter.id;
        n.date = now();
        asker.notices.add(n);
        push(asker.id, "activities:notification", from(accepter));
    }
}
