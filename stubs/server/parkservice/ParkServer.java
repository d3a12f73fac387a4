// Stand-in for the park service (www.parkservice.example), which can't be had here: a small working replacement that answers from stubs/server/park.json.
package parkservice;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;

public class ParkServer {
    static final Path DIR = Paths.get("stubs/server");
    static final String BASE = "http://www.parkservice.example/ShYdPark/";
    static HttpServer server;
    static JsonObject data;                       // reloaded on each start()
    static final Set<String> checkedIn = new HashSet<>(); // "bus/token"

    public static synchronized void start() {
        try {
            data = new JsonParser().parse(new String(Files.readAllBytes(DIR.resolve("park.json")), StandardCharsets.UTF_8)).getAsJsonObject();
            checkedIn.clear();
            if (server != null) return;
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "park-server"); t.setDaemon(true); return t; }));
            server.createContext("/ShYdPark/", ParkServer::handle);
            Thread t = new Thread(server::start); // dispatcher inherits daemon status from its creator
            t.setDaemon(true);
            t.start();
            t.join();
        } catch (IOException | InterruptedException e) { throw new RuntimeException(e); }
    }

    public static void main(String[] args) {
        start();
        System.out.println("Park service stand-in listening on http://127.0.0.1:80/ShYdPark/");
        try { Thread.currentThread().join(); } catch (InterruptedException e) { } // keep running
    }

    static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().substring("/ShYdPark/".length()), m = ex.getRequestMethod();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String token = ex.getRequestHeaders().getFirst("authorization");
            synchronized (ParkServer.class) {
                if (m.equals("POST") && path.equals("Webapi/ClassBus/ClassBus/PostBus")) {
                    q = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    postBus(ex, q.get("BusID"), token);
                } else if (!m.equals("GET")) send(ex, 404, "text/plain", "Not found".getBytes());
                else if (path.equals("Webapi/Advert/Advert/GetAdvertByCode")) adverts(ex, q.get("code"));
                else if (path.startsWith("Upload/")) upload(ex, path.substring(7));
                else if (path.equals("Webapi/Verify/Index/VerifySinceCode")) verifyOrder(ex, q.get("orderId"), token);
                else if (path.equals("Webapi/Visitor/Visitor/VerifyVisitorQRCode")) visitor(ex, q.get("gid"), token);
                else if (path.equals("Webapi/Version/Version/GetNewVersion")) {
                    JsonObject v = data.getAsJsonObject("version").deepCopy();
                    v.remove("apk");
                    json(ex, 200, v);
                } else if (path.equals("Webapi/Version/Version/DownloadApk")) upload(ex, apk());
                else send(ex, 404, "text/plain", "Not found".getBytes());
            }
        }
    }

    static void adverts(HttpExchange ex, String code) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("adverts")) {
            JsonObject a = e.getAsJsonObject(), r = new JsonObject(), c = new JsonObject();
            if (!a.get("code").getAsString().equals(code)) continue;
            r.addProperty("AdvertImage", BASE + "Upload/" + a.get("image").getAsString());
            c.addProperty("StartTime", a.get("start").getAsString());
            c.addProperty("EndTime", a.get("end").getAsString());
            r.add("AdvertChild", c);
            out.add(r);
        }
        json(ex, 200, out);
    }

    // Only files an advert names, or the apk, are served.
    static void upload(HttpExchange ex, String name) throws IOException {
        boolean ok = name.equals(apk());
        for (JsonElement e : data.getAsJsonArray("adverts")) ok |= e.getAsJsonObject().get("image").getAsString().equals(name);
        if (!ok || !Files.isRegularFile(DIR.resolve(name))) { send(ex, 404, "text/plain", "Not found".getBytes()); return; }
        send(ex, 200, name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", Files.readAllBytes(DIR.resolve(name)));
    }

    static void postBus(HttpExchange ex, String bus, String token) throws IOException {
        JsonArray riders = bus == null ? null : data.getAsJsonObject("buses").getAsJsonArray(bus);
        if (riders == null) state(ex, 1, "班车不存在");
        else if (token == null || !riders.contains(new JsonPrimitive(token))) state(ex, 2, "您不是该班车的乘客");
        else if (!checkedIn.add(bus + "/" + token)) state(ex, 3, "已验证，请勿重复扫码");
        else state(ex, 4, "验证成功");
    }

    static void verifyOrder(HttpExchange ex, String id, String token) throws IOException {
        JsonObject orders = data.getAsJsonObject("orders");
        if (!validToken(token)) state(ex, -1, "证书无效");
        else if (id == null || !orders.has(id)) state(ex, -1, "订单不存在");
        else if (orders.get(id).getAsBoolean()) state(ex, 1, "该订单已提货");
        else { orders.addProperty(id, true); state(ex, 5, "提货成功"); }
    }

    static void visitor(HttpExchange ex, String gid, String token) throws IOException {
        JsonObject vs = data.getAsJsonObject("visitors"), r = new JsonObject();
        if (!validToken(token)) r.addProperty("ExceptionMessage", "证书无效");
        else if (gid == null || !vs.has(gid)) r.addProperty("ExceptionMessage", "访客不存在");
        else { r.addProperty("Gid", gid); r.addProperty("Name", vs.get(gid).getAsString()); }
        json(ex, !validToken(token) ? 401 : r.has("Gid") ? 200 : 404, r);
    }

    static boolean validToken(String t) { return t != null && data.getAsJsonArray("tokens").contains(new JsonPrimitive(t)); }

    static String apk() { return data.getAsJsonObject("version").get("apk").getAsString(); }

    static void state(HttpExchange ex, int s, String msg) throws IOException {
        JsonObject r = new JsonObject();
        r.addProperty("State", s);
        r.addProperty("Message", msg);
        json(ex, 200, r);
    }

    static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(dec(i < 0 ? p : p.substring(0, i)), i < 0 ? "" : dec(p.substring(i + 1)));
        }
        return m;
    }

    static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }
}
