// Backend stand-in: a member's photo.
package standin;

import java.util.LinkedHashSet;
import java.util.Set;

class Photo {
    static final String HOST = "http://www.appdomain.example";
    static final String NO_PHOTO = HOST + "/photos/nophoto.jpg";

    int mediaId;
    String file;
    boolean approved = true;
    boolean isPrivate;
    boolean isProfile;
    boolean anonymous;
    Set<Integer> likers = new LinkedHashSet<>();
    String shard = "1";
    String title = "";
    String description = "";

    String path() {
        return "/photos/" + file;
    }

    String url() {
        return HOST + path();
    }
}
