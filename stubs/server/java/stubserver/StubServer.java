package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Test-scope stand-in of the app's HTTP backend (not shipped), on the JDK's HTTP server:
 * POST /rpc takes {id, method, params} and answers {id, result} from {@link Backend}; a login sets
 * the session cookie SESSID; a call is made by the session's user, else by the user of the Basic
 * auth header JsonRpcRequest sends. GET serves the pages the app opens (terms, privacy, imprint,
 * help, the payment page) and a generated PNG (or an uploaded image) for any /images/ path.
 * Run: java -cp target/test-classes:gson.jar stubserver.StubServer [port]  (default 8089).
 */
public class StubServer {

    private static final Pattern SESSION = Pattern.compile("SESSID=([^;\\s]+)");
    private static final Pattern PAYMENT = Pattern.compile("/billing/complete/provider/([^/]+)/offer/([^/?]+)");
    private static final String[][] PAGES = {{"conditions", "Terms of use"}, {"terms", "Terms of use"},
            {"privacy", "Privacy policy"}, {"impressum", "Imprint"}, {"imprint", "Imprint"}, {"faq", "Help"}, {"help", "Help"}};

    private final HttpServer http;
    private volatile Backend backend = new Backend();

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089).start();
        System.out.println("stub server on http://127.0.0.1:" + (args.length > 0 ? args[0] : "8089"));
    }

    public StubServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Drops all state: the seed data again, no sessions. */
    public void reset() {
        backend = new Backend();
    }

    /** The in-memory state (users, messages, ...) for tests to look at or change. */
    public Backend backend() {
        return backend;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "");
            if (path.endsWith("/rpc") && ex.getRequestMethod().equals("POST")) rpc(ex);
            else if (path.contains("/images/")) image(ex, path);
            else page(ex, path);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void rpc(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        Matcher m = SESSION.matcher(cookie == null ? "" : cookie);
        String session = m.find() ? m.group(1) : null;
        JsonElement result;
        String opened;
        Backend backend = this.backend;
        synchronized (backend) {
            Integer userId = session == null ? null : backend.sessions.get(session);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (userId == null && auth != null && auth.startsWith("Basic ")) {
                String[] pair = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
                userId = pair.length == 2 ? backend.basicAuth(pair[0], pair[1]) : null;
            }
            JsonElement params = req.get("params");
            result = backend.call(req.get("method").getAsString(), params != null && params.isJsonArray() ? params.getAsJsonArray() : new JsonArray(), userId, session);
            opened = backend.opened;
        }
        JsonObject res = new JsonObject();
        res.add("id", req.get("id"));
        if (result != null) res.add("result", result);
        else {
            JsonObject error = new JsonObject();
            error.addProperty("code", -32601);
            error.addProperty("message", "Method not found: " + req.get("method"));
            res.add("error", error);
        }
        if (opened != null) ex.getResponseHeaders().add("Set-Cookie", "SESSID=" + opened + "; Path=/");
        send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex, String path) throws IOException {
        byte[] uploaded;
        synchronized (backend) {
            uploaded = backend.uploads.get(path.substring(path.indexOf("/images/")));
        }
        if (uploaded != null) {
            send(ex, 200, "image/jpeg", uploaded);
            return;
        }
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, 0x406080 + (path.hashCode() & 0x3f3f3f));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private void page(HttpExchange ex, String path) throws IOException {
        String title = null, body = "<p>This page is served by the local stand-in of the backend.</p>";
        Matcher pay = PAYMENT.matcher(path);
        if (pay.find()) {
            title = "Payment";
            synchronized (backend) {
                for (JsonElement e : backend.db.getAsJsonArray("offers")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("offerId").getAsString().equals(pay.group(2)))
                        body = "<p>" + o.get("coins") + " coins for " + o.get("cost").getAsString() + " " + o.get("currency").getAsString()
                                + " with " + pay.group(1) + ".</p><p>No payment service is connected here.</p>";
                }
            }
        }
        for (String[] p : PAGES) if (title == null && path.toLowerCase().contains(p[0])) title = p[1];
        if (title == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + body + "<p><a href=\"conditions.html\">Terms of use</a> | <a href=\"privacy.html\">Privacy</a> | "
                + "<a href=\"impressum.html\">Imprint</a> | <a href=\"faq.html\">Help</a></p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
