// Backend stand-in: the backend's state, in memory, starting from the data files.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {
    static final File DATA = new File(System.getProperty("stub.server.data", "stubs/server/data"));
    static final Map<Integer, Member> members = new LinkedHashMap<>();
    /** [{code, name: {en, it}, cities: [{id, name, zip, region}]}] */
    static JsonArray countries;
    /** device infos recorded by /splash; idprov = index + 1 */
    static final List<JsonObject> provenances = new ArrayList<>();
    /** push tokens sent before sign-in */
    static final Set<String> deviceTokens = new LinkedHashSet<>();
    /** uploaded photos by file name, served like data/photos */
    static final Map<String, byte[]> uploads = new HashMap<>();
    /** every chat message, oldest first */
    static final List<Message> messages = new ArrayList<>();
    static int nextMemberId = 100;
    static int nextMediaId = 1;
    static int nextMessageId = 1;
    static int nextNoticeId = 1;

    static void load() throws IOException {
        List<Member> list = new Gson().fromJson(read("members.json"), new TypeToken<List<Member>>() { }.getType());
        for (Member m : list) add(m);
        countries = JsonParser.parseString(read("countries.json")).getAsJsonArray();
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Adds a member, giving it an id (when 0) and a refid (when missing). */
    static Member add(Member m) {
        if (m.id == 0) m.id = nextMemberId;
        nextMemberId = Math.max(nextMemberId, m.id + 1);
        if (m.refid == null) m.refid = "ref" + m.id;
        for (Photo p : m.photos) nextMediaId = Math.max(nextMediaId, p.mediaId + 1);
        members.put(m.id, m);
        return m;
    }

    static Member byEmail(String email) {
        for (Member m : members.values()) {
            if (m.email.equalsIgnoreCase(email.trim())) return m;
        }
        return null;
    }

    /** The member named by params' userid + password, or null. */
    static synchronized Member auth(JsonObject p) {
        Member m = members.get(StandInServer.num(p, "userid"));
        return m != null && m.password.equals(StandInServer.str(p, "password")) ? m : null;
    }
}
