// Backend stand-in: domain service, start-up, sign-in, push tokens, error reports, sign-out.
package standin;

import com.google.gson.JsonObject;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

class CoreRoutes implements Routes {
    @Override public JsonObject handle(String path, JsonObject p, Member me) {
        JsonObject o = ok();
        switch (path) {
            case "/getdomain":
                o.addProperty("domain", ".example");
                return o;
            case "/splash":
                Store.provenances.add(p);
                o.addProperty("idprov", "" + Store.provenances.size());
                return o;
            case "/widgets":
            case "/log":
                return o;
            case "/login":
                Member m = Store.byEmail(str(p, "email"));
                if (m == null || !m.password.equals(str(p, "password"))) return fail("login_failed");
                m.online = true;
                if (!str(p, "locale").isEmpty()) m.locale = str(p, "locale");
                o.addProperty("userid", "" + m.id);
                o.addProperty("username", m.username);
                o.addProperty("refid", m.refid);
                return o;
            case "/savetoken":
            case "/savetoken/1":
                String token = str(p, "token");
                if (token.isEmpty()) return o;
                Store.deviceTokens.remove(token);
                for (Member other : Store.members.values()) other.tokens.remove(token);
                if (me != null) me.tokens.add(token);
                else Store.deviceTokens.add(token);
                return o;
            case "/logout":
                if (me != null) {
                    me.tokens.remove(str(p, "token"));
                    me.online = false;
                }
                return o;
            default:
                return null;
        }
    }
}
