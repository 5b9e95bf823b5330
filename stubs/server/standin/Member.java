// Backend stand-in: a member of the backend and their relations (ids of other members).
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Member {
    int id;
    String email;
    String password;
    String emailStatus = "y";
    String username;
    String sex;
    int age;
    String birthday = "";
    String countryCode = "";
    String cityId = "";
    String cityName = "";
    List<String> sexPreferences = new ArrayList<>();
    int sexualOrientation = 1;
    List<String> interests = new ArrayList<>();
    String sentimentalStatus = "";
    List<String> playLevel = new ArrayList<>();
    String locale = "en";
    boolean online;
    boolean banned;
    String refid;
    List<Photo> photos = new ArrayList<>();
    Set<Integer> favorites = new LinkedHashSet<>();
    Set<Integer> friends = new LinkedHashSet<>();
    Set<Integer> friendRequestsIn = new LinkedHashSet<>();
    Set<Integer> blacklist = new LinkedHashSet<>();
    List<Integer> visitors = new ArrayList<>();
    Map<Integer, Boolean> votes = new LinkedHashMap<>();
    List<String> tokens = new ArrayList<>();
    /** newest last */
    List<Notice> notices = new ArrayList<>();
    /** activity entries already shown as new, "type:id" */
    Set<String> seen = new LinkedHashSet<>();

    /** The public approved profile photo, or null. */
    Photo profilePhoto() {
        for (Photo p : photos) {
            if (p.isProfile && p.approved && !p.isPrivate) return p;
        }
        return null;
    }

    String photoUrl() {
        Photo p = profilePhoto();
        return p == null ? Photo.NO_PHOTO : p.url();
    }

    /** 0 none, 1 friends, 2 me asked this member. */
    int friendOf(Member me) {
        if (me == null) return 0;
        return me.friends.contains(id) ? 1 : friendRequestsIn.contains(me.id) ? 2 : 0;
    }

    /** A search row as seen by me (favorite is a number there). */
    JsonObject toSummary(Member me) {
        JsonObject o = new JsonObject();
        o.addProperty("userid", id);
        o.addProperty("username", username);
        o.addProperty("age", age);
        o.addProperty("cityName", cityName);
        o.addProperty("cityId", cityId);
        o.addProperty("photo", photoUrl());
        o.addProperty("isOnline", online);
        o.addProperty("favorite", me != null && me.favorites.contains(id) ? 1 : 0);
        o.addProperty("friend", friendOf(me));
        o.addProperty("banned", banned);
        return o;
    }
}
