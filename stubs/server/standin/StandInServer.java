// Backend stand-in: replaces the app backend, the domain service, the media host and the pay backend.
// NanoWSD on 127.0.0.1:80 (HTTP + WebSocket /socket) and the same with TLS on 127.0.0.1:443; started once per JVM.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public final class StandInServer {
    /** JVM-wide (System property): each Robolectric sandbox class loader has its own copy of this class. */
    static final String STARTED = "stub.server.started";
    /** java.util.List<String> of "path|params JSON", one per request, in System.getProperties(). */
    public static final String REQUESTS = "stub.server.requests";
    /** java.util.Set<String> of payer user ids in System.getProperties(); only test code writes it. */
    public static final String PAYERS = "stub.server.payers";
    /** java.util.Set<String> of host names that answer as down (HTTP 503, no JSON) in System.getProperties(); only test code writes it. */
    public static final String DOWN = "stub.server.down";
    static final String JSON = "application/json; charset=UTF-8";
    static final Set<String> MEDIA_HOSTS = new HashSet<>(Arrays.asList("www.appdomain.example", "media-host.example"));

    /** The areas of calls, asked in turn; one line per area. */
    static final Routes[] AREAS = {
        new CoreRoutes(),
        new PayRoutes(),
        new SearchRoutes(),
        new ActionRoutes(),
        new PlaceRoutes(),
        new ChatRoutes(),
        new AuthRoutes(),
        new ActivityRoutes(),
        new AccountRoutes(),
        new ProfileRoutes(),
    };

    static final Map<Integer, List<Socket>> sockets = new ConcurrentHashMap<>();

    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            System.getProperties().putIfAbsent(REQUESTS, Collections.synchronizedList(new ArrayList<String>()));
            System.getProperties().putIfAbsent(PAYERS, Collections.synchronizedSet(new HashSet<String>()));
            System.getProperties().putIfAbsent(DOWN, Collections.synchronizedSet(new HashSet<String>()));
            try {
                Store.load();
                new Http(80).start(0, true); // timeout 0: idle WebSockets stay open
                Http https = new Http(443);
                https.makeSecure(sslFactory(), null);
                https.start(0, true);
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    static javax.net.ssl.SSLServerSocketFactory sslFactory() throws Exception {
        char[] password = System.getProperty("stub.server.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.server.keystore"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        return NanoHTTPD.makeSSLSocketFactory(ks, kmf);
    }

    /** Sends {"type": type, "data": data} to the member's open sockets. */
    static void push(int memberId, String type, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", type);
        frame.add("data", data);
        List<Socket> open = sockets.get(memberId);
        if (open == null) return;
        for (Socket s : open) {
            try {
                s.send(frame.toString());
            } catch (IOException e) {
                open.remove(s);
            }
        }
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        return o;
    }

    static JsonObject fail(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("result", false);
        o.addProperty("error", error);
        return o;
    }

    /** The value as text; "" when missing or null. */
    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The value as int; 0 when missing or not a number. */
    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static Set<String> payers() {
        return (Set<String>) System.getProperties().get(PAYERS);
    }

    @SuppressWarnings("unchecked")
    static void log(String line) {
        ((List<String>) System.getProperties().get(REQUESTS)).add(line);
    }

    /** The request's params: field data (URL-safe Base64 of JSON, or JSON), other fields as strings; a multipart part
     *  without a Content-Type (Ion sends none, not even for a file) is text in ISO-8859-1, one char per byte. */
    static JsonObject params(NanoHTTPD.IHTTPSession s) {
        Map<String, String> files = new HashMap<>();
        String type = s.getHeaders().get("content-type");
        if (type != null && type.startsWith("multipart/form-data") && !type.contains("charset")) {
            s.getHeaders().put("content-type", type + "; charset=ISO-8859-1"); // else parts are read as ASCII
        }
        try {
            if (s.getMethod() == NanoHTTPD.Method.POST) s.parseBody(files);
        } catch (IOException | NanoHTTPD.ResponseException e) {
            throw new IllegalStateException(e);
        }
        Map<String, List<String>> form = s.getParameters();
        JsonObject p = new JsonObject();
        String data = form.containsKey("data") ? form.get("data").get(0).trim() : "";
        if (!data.isEmpty()) {
            String json = data.startsWith("{") ? data : new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
            p = JsonParser.parseString(json).getAsJsonObject();
        }
        for (Map.Entry<String, List<String>> e : form.entrySet()) {
            if (!e.getKey().equals("data") && !p.has(e.getKey())) p.addProperty(e.getKey(), e.getValue().get(0));
        }
        for (Map.Entry<String, String> e : files.entrySet()) p.addProperty(e.getKey(), e.getValue());
        return p;
    }

    static NanoHTTPD.Response route(NanoHTTPD.IHTTPSession s) {
        String host = s.getHeaders().get("host");
        host = host == null ? "" : host.replaceFirst(":.*", "").toLowerCase(Locale.ROOT);
        String path = s.getUri();
        try {
            JsonObject p = params(s);
            log(path + "|" + p);
            if (((Set<?>) System.getProperties().get(DOWN)).contains(host)) {
                return newFixedLengthResponse(NanoHTTPD.Response.Status.SERVICE_UNAVAILABLE, "text/plain", host + " is down");
            }
            synchronized (Store.class) {
                if (MEDIA_HOSTS.contains(host)) return photo(path);
                Member me = Store.auth(p);
                for (Routes r : AREAS) {
                    JsonElement answer = r.handle(path, p, me);
                    if (answer != null) return json(answer);
                }
                return json(fail("not_found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return json(fail("server_error"));
        }
    }

    static NanoHTTPD.Response json(JsonElement answer) {
        return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, JSON, answer.toString());
    }

    /** GET /photos/<file>: an uploaded photo or one of data/photos. */
    static NanoHTTPD.Response photo(String path) throws IOException {
        String name = path.startsWith("/photos/") ? path.substring(8) : "";
        File file = new File(Store.DATA, "photos/" + name);
        byte[] b = Store.uploads.get(name);
        if (b == null && !name.isEmpty() && file.isFile()) b = Files.readAllBytes(file.toPath());
        if (b == null) return newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "no " + path);
        return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "image/jpeg", new ByteArrayInputStream(b), b.length);
    }

    static final class Http extends NanoWSD {
        Http(int port) {
            super("127.0.0.1", port);
        }

        @Override public Response serve(IHTTPSession s) {
            if (!isWebsocketRequested(s)) return serveHttp(s);
            JsonObject p = params(s);
            log(s.getUri() + "|" + p);
            if (s.getUri().equals("/socket") && Store.auth(p) != null) return super.serve(s);
            return newFixedLengthResponse(Response.Status.FORBIDDEN, JSON, fail("login_failed").toString());
        }

        @Override protected Response serveHttp(IHTTPSession s) {
            return route(s);
        }

        @Override protected WebSocket openWebSocket(IHTTPSession s) {
            return new Socket(s, Store.auth(params(s)).id);
        }
    }

    /** A member's open /socket connection. */
    static final class Socket extends NanoWSD.WebSocket {
        final int memberId;

        Socket(NanoHTTPD.IHTTPSession s, int memberId) {
            super(s);
            this.memberId = memberId;
        }

        @Override protected void onOpen() {
            sockets.computeIfAbsent(memberId, k -> new CopyOnWriteArrayList<>()).add(this);
        }

        @Override protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean byRemote) {
            sockets.getOrDefault(memberId, Collections.<Socket>emptyList()).remove(this);
        }

        @Override protected void onMessage(NanoWSD.WebSocketFrame frame) {
        }

        @Override protected void onPong(NanoWSD.WebSocketFrame pong) {
        }

        @Override protected void onException(IOException e) {
            onClose(null, null, false);
        }
    }
}
