// Backend stand-in: registration, social sign-in, and the mail.ru, Yandex and VK profile APIs
// (any non-empty access token names the account <token>@<provider>.example, born 20.05.1990, female).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

import static standin.StandInServer.fail;
import static standin.StandInServer.num;
import static standin.StandInServer.ok;
import static standin.StandInServer.str;

class AuthRoutes implements Routes {

    @Override
    public JsonElement handle(String path, JsonObject p, Member me) {
        switch (path) {
            case "/signup":
                return signup(p);
            case "/loginsocial": {
                Member m = Store.byEmail(str(p, "email"));
                if (m == null) return fail("not_found");
                JsonObject o = ok();
                o.addProperty("uid", "" + m.id);
                o.addProperty("pwd", m.password);
                o.addProperty("refid", m.refid);
                return o;
            }
            case "/platform/api": {
                String token = str(p, "session_key");
                if (token.isEmpty()) return fail("login_failed");
                JsonObject user = new JsonObject();
                user.addProperty("uid", token);
                user.addProperty("email", token + "@mailru.example");
                user.addProperty("birthday", "20.05.1990");
                user.addProperty("sex", 1);
                JsonArray list = new JsonArray();
                list.add(user);
                return list;
            }
            case "/info": {
                String token = str(p, "oauth_token");
                if (token.isEmpty()) return fail("login_failed");
                JsonObject user = new JsonObject();
                user.addProperty("id", token);
                user.addProperty("default_email", token + "@yandex.example");
                user.addProperty("birthday", "1990-05-20");
                user.addProperty("sex", "female");
                return user;
            }
            case "/method/account.getProfileInfo": {
                if (str(p, "access_token").isEmpty()) return fail("login_failed");
                // Only bdate and sex are filled in here, whereas the real VK
                // account.getProfileInfo also returns the account's first and last name and other
                // profile fields.
                JsonObject user = new JsonObject();
                user.addProperty("bdate", "20.5.1990");
                user.addProperty("sex", 1);
                JsonObject o = new JsonObject();
                o.add("response", user);
                return o;
            }
            default:
                return null;
        }
    }

    /** A social signup gets a generated password back; its country, when unknown, is guessed as in /getcountrylist. */
    static JsonObject signup(JsonObject p) {
        String email = str(p, "email").trim();
        boolean social = Boolean.parseBoolean(str(p, "social"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("email_invalid");
        if (Store.byEmail(email) != null) return fail("email_used");
        int length = str(p, "password").length();
        if (!social && (length < 3 || length > 12)) return fail("password_length");
        if (num(p, "age") < 18) return fail("generic");

        Member m = new Member();
        m.email = email;
        m.password = social ? UUID.randomUUID().toString().substring(0, 8) : str(p, "password");
        m.sex = str(p, "sex").isEmpty() ? "m" : str(p, "sex");
        m.age = num(p, "age");
        for (String sex : SearchRoutes.SEXES) {
            if (Boolean.parseBoolean(str(p, "sexpref_" + sex))) m.sexPreferences.add(sex);
        }
        m.countryCode = PlaceRoutes.country(str(p, "countryCode"), str(p, "locale"));
        m.cityId = str(p, "idCity");
        m.cityName = str(p, "cityName");
        if (!str(p, "locale").isEmpty()) m.locale = str(p, "locale");
        m.online = true;
        Store.add(m);
        String name = email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9]", "");
        m.username = name.length() < 6 ? "member" + m.id : name.substring(0, Math.min(12, name.length()));

        JsonObject o = ok();
        o.addProperty("userid", "" + m.id);
        o.addProperty("refid", m.refid);
        if (social) o.addProperty("password", m.password);
        return o;
    }
}
