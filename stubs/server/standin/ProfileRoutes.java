// Backend stand-in: a profile as the requester sees it (a visit tells the visited member), editing one's own,
// the photo lists, deleting and uploading photos.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.ok;
import static standin.StandInServer.push;
import static standin.StandInServer.str;

class ProfileRoutes implements Routes {

    @Override
    public JsonElement handle(String path, JsonObject p, Member me) {
        if (!path.equals("/profile") && !path.startsWith("/profile/")) return null;
        if (me == null) return fail("login_failed");
        Member m = Store.members.get(num(p, "profileid"));
        switch (path) {
            case "/profile":
                return m == null ? fail("not_found") : profile(m, me);
            case "/profile/edit":
                return edit(p, me);
            case "/profile/photos":
            case "/profile/privatephotos":
                if (m == null) return fail("not_found");
                JsonObject o = ok();
                o.add("photos", photos(m, me, path.endsWith("privatephotos")));
                return o;
            case "/profile/deletephoto":
                me.photos.removeIf(photo -> photo.mediaId == num(p, "mediaId"));
                keepProfilePhoto(me);
                return ok();
            case "/profile/uploadphoto":
                return upload(p, me);
            default:
                return null;
        }
    }

    static JsonObject profile(Member m, Member me) {
        JsonObject o = ok();
        JsonObject pr = new JsonObject();
        pr.addProperty("username", m.username);
        pr.addProperty("sex", m.sex);
        o.add("profile", pr);
        if (m.banned) {
            o.addProperty("banned", true);
            return o;
        }
        if (m != me) {
            m.visitors.remove((Integer) me.id);
            m.visitors.add(me.id);
            push(m.id, "activities:visit", ActionRoutes.from(me));
        }
        o.addProperty("isBacklist", me.blacklist.contains(m.id));
        Photo photo = m.profilePhoto();
        pr.addProperty("userid", m.id);
        pr.addProperty("age", m.age);
        pr.addProperty("cityId", m.cityId);
        pr.addProperty("cityName", m.cityName);
        pr.addProperty("countryCode", m.countryCode);
        pr.addProperty("isOnline", m.online);
        pr.addProperty("favorite", me.favorites.contains(m.id));
        pr.addProperty("friend", m.friendOf(me));
        pr.addProperty("photo", photo == null ? "" : photo.path());
        pr.addProperty("shard", "1");
        pr.addProperty("birthday", m.birthday);
        pr.addProperty("locale", m.locale);
        pr.addProperty("sexualOrientation", m.sexualOrientation);
        pr.add("sexPreferences", array(m.sexPreferences));
        pr.addProperty("sentimentalStatus", m.sentimentalStatus);
        pr.add("interests", array(m.interests));
        pr.add("playLevel", array(m.playLevel));
        return o;
    }

    /** Only the requester's own profile; a taken username fails on the field "username". */
    static JsonObject edit(JsonObject p, Member me) {
        String username = str(p, "username").trim();
        if (username.length() < 6 || username.length() > 12) return fail("username_length");
        if (!username.matches("[A-Za-z0-9]+")) return fail("username_chars");
        for (Member other : Store.members.values()) {
            if (other != me && other.username.equalsIgnoreCase(username)) {
                JsonObject o = fail("username_used");
                o.addProperty("field", "username");
                return o;
            }
        }
        me.username = username;
        if (num(p, "age") >= 18) me.age = num(p, "age");
        me.countryCode = str(p, "countryCode");
        me.cityId = str(p, "cityId");
        me.cityName = str(p, "cityName");
        me.sexPreferences = list(p, "sexPreferences");
        me.interests = list(p, "interests");
        me.sentimentalStatus = str(p, "sentimentalStatus");
        me.sexualOrientation = num(p, "sexualOrientation");
        me.playLevel = list(p, "playLevel");
        return ok();
    }

    /** Private photos only for the owner and friends; others' pending photos stay hidden. */
    static JsonArray photos(Member m, Member me, boolean isPrivate) {
        JsonArray list = new JsonArray();
        if (isPrivate && m != me && !m.friends.contains(me.id)) return list;
        for (Photo photo : m.photos) {
            if (photo.isPrivate != isPrivate || !photo.approved && m != me) continue;
            JsonObject o = new JsonObject();
            o.addProperty("mediaId", photo.mediaId);
            o.addProperty("url", photo.url());
            o.addProperty("approved", photo.approved);
            o.addProperty("anonymous", photo.anonymous);
            o.addProperty("isLiked", photo.likers.contains(me.id));
            o.addProperty("likes", photo.likers.size());
            o.addProperty("isProfile", photo.isProfile);
            o.addProperty("shard", photo.shard);
            o.addProperty("title", photo.title);
            o.addProperty("description", photo.description);
            list.add(o);
        }
        return list;
    }

    /** The "image" part's bytes (see StandInServer.params) become a public, approved photo. */
    static JsonObject upload(JsonObject p, Member me) {
        byte[] bytes = str(p, "image").getBytes(StandardCharsets.ISO_8859_1);
        if (bytes.length == 0) return fail("no_image");
        Photo photo = new Photo();
        photo.mediaId = Store.nextMediaId++;
        photo.file = "upload" + photo.mediaId + ".jpg";
        Store.uploads.put(photo.file, bytes);
        me.photos.add(photo);
        keepProfilePhoto(me);
        JsonObject o = ok();
        o.addProperty("mediaId", photo.mediaId);
        o.addProperty("url", photo.url());
        return o;
    }

    /** A member without a profile photo gets their first public approved one as such. */
    static void keepProfilePhoto(Member m) {
        for (Photo photo : m.photos) {
            if (m.profilePhoto() != null) return;
            if (!photo.isPrivate && photo.approved) photo.isProfile = true;
        }
    }

    static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    static List<String> list(JsonObject p, String key) {
        List<String> values = new ArrayList<>();
        JsonElement e = p.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) values.add(v.getAsString());
        }
        return values;
    }
}
