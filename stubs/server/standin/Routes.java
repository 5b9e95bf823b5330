// Backend stand-in: one area of calls (a routes file); StandInServer.AREAS lists them.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

interface Routes {
    /** The answer to path, or null when the path is not this area's; me is the authenticated member or null. */
    JsonElement handle(String path, JsonObject params, Member me);
}
