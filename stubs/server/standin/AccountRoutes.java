// Backend stand-in: the account settings (e-mail, password, language).
package standin;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import static standin.StandInServer.fail;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

class AccountRoutes implements Routes {
    /** new e-mails waiting for the confirmation link, by member id; /login keeps the old one until then */
    static final Map<Integer, String> pendingEmails = new HashMap<>();

    /**
     * Gives null for any path outside /account/ or not listed below; every listed path needs a
     * signed-in member and otherwise fails with login_failed.
     */
    @Override public JsonObject handle(String path, JsonObject p, Member me) {
        if (!path.startsWith("/account/")) return null;
        if (me == null) return fail("login_failed");
        JsonObject o = ok();
        switch (path) {
            case "/account/login":
                // While a new e-mail awaits confirmation, this reports it with status "n" in place
                // of the stored e-mail and its status.
                String pending = pendingEmails.get(me.id);
                o.addProperty("email", pending != null ? pending : me.email);
                o.addProperty("emailStatus", pending != null ? "n" : me.emailStatus);
                return o;
            case "/account/edit/email":
                String email = str(p, "email").trim();
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("email_invalid");
                Member owner = Store.byEmail(email);
                if (owner != null && owner != me) return fail("email_used");
                // Asking for the member's own current e-mail cancels any pending change; another
                // unused address replaces it.
                if (owner == me) pendingEmails.remove(me.id);
                else pendingEmails.put(me.id, email);
                return o;
            case "/account/edit/password":
                // The old password is checked first, so a wrong one wins over a short new one.
                if (!me.password.equals(str(p, "oldPassword"))) return fail("password_wrong");
                if (str(p, "newPassword").length() < 6) return fail("password_length");
                me.password = str(p, "newPassword");
                return o;
            case "/account/locale":
                o.addProperty("locale", me.locale);
                return o;
            case "/account/edit/locale":
                // An empty locale keeps the current one.
                if (!str(p, "locale").isEmpty()) me.locale = str(p, "locale");
                return o;
            default:
                return null;
        }
    }
}
