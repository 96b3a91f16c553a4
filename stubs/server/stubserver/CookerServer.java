// Stand-in for the app's REST server (fitcooker_api): JDK HttpServer on 127.0.0.1, state in memory, seeded from seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

public class CookerServer {
    static final String API = "/fitcooker_api/rbac/sys/", FILES = "/files/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // token -> user id
    private final Map<String, String> codes = new HashMap<>();    // type:phone -> code
    private final Map<String, ShopList> lists = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextList;
    /** Feedback messages received, oldest first. */
    public final List<String> feedback = new CopyOnWriteArrayList<>();

    static class User {
        String id, nickname, phone, email, md5;
        int points, gold;
        List<Object> goldLog = new ArrayList<>();
    }

    static class ShopList {
        String id, name, userId;
        List<Object> items = new ArrayList<>();
    }

    static class Refused extends RuntimeException {
        Refused(String message) { super(message); }
    }

    private CookerServer(HttpServer http) throws IOException {
        this.http = http;
        try (InputStream in = CookerServer.class.getResourceAsStream("seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static CookerServer start(int port) throws IOException {
        CookerServer s = new CookerServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        CookerServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8040);
        System.out.println("Cooker server stand-in listening at " + s.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last code sendCode made for this phone and type ("1" register, "2" forgotten password). */
    public synchronized String code(String phone, String type) {
        return codes.get(type + ":" + phone);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] out = null;
            String type = "application/json; charset=utf-8";
            if (path.startsWith(API)) {
                out = call(path.substring(API.length()), params(ex)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(FILES)) {
                out = file(path.substring(FILES.length()));
                type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
            }
            if (out == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    /** Query string and body parameters; the body is form-encoded or a JSON object. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                if (!e.getValue().isJsonNull())
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            form(body, p);
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Answers one API call (path below /fitcooker_api/rbac/sys/) with the JSON reply text. */
    public synchronized String call(String path, Map<String, String> p) {
        try {
            switch (path) {
                case "electriccookerUser/sendCode": return sendCode(need(p, "phone"), need(p, "type"));
                case "electriccookerUser/register": return register(p);
                case "electriccookerUser/userLogin": return login(p);
                case "electriccookerUser/logout":
                    user(p, false);
                    tokens.remove(p.get("token"));
                    return ok("logged out", null);
                case "electriccookerUser/forgetPassward": {
                    User u = byLogin(need(p, "phone"));
                    if (u == null) throw new Refused("phone not registered");
                    String md5 = need(p, "password");
                    useCode("2", u.phone, p.get("code"));
                    u.md5 = md5.toLowerCase();
                    return ok("password reset", null);
                }
                case "electriccookerUser/updatePassword": {
                    User u = user(p, false);
                    if (!need(p, "password").equalsIgnoreCase(u.md5)) throw new Refused("old password is wrong");
                    u.md5 = need(p, "newPassword").toLowerCase();
                    return ok("password changed", null);
                }
                case "electriccookerUser/updateUserInformation": return updateUser(p);
                case "electriccookerUser/showUserById": {
                    User u = user(p, true);
                    return ok("ok", obj("userId", u.id, "username", u.nickname, "phone", u.phone, "email", u.email));
                }
                case "electriccookerUser/feedBack":
                    user(p, false);
                    feedback.add(need(p, "content"));
                    return ok("feedback received", null);
                case "electriccookerUser/addUserGrade": return addPoints(user(p, true));
                case "electriccookerUser/getGradeValue": return ok("ok", obj("gradeValue", "" + user(p, true).points));
                case "electriccookerUser/getGoldValue": return ok("ok", obj("gradeValue", "" + user(p, true).gold));
                case "electriccookerUser/selectGoldLog": return ok("ok", user(p, true).goldLog);
                case "electriccookerUser/showMenu": return ok("ok", page(recipes(null), p));
                case "electriccookerUser/searchMenu": return ok("ok", page(recipes(p.get("searchName")), p));
                case "showMenuMaterial": return ok("ok", materials(recipe(need(p, "id"))));
                case "electriccookerUser/addShopList": return addShopList(user(p, true), p);
                case "electriccookerMenu/showShopList": {
                    User u = user(p, true);
                    List<Object> out = new ArrayList<>();
                    for (ShopList l : lists.values())
                        if (l.userId.equals(u.id)) out.add(obj("id", l.id, "inventoryName", l.name, "userId", l.userId));
                    return ok("ok", out);
                }
                case "electriccookerUser/shopListDetial": return ok("ok", shopList(p).items);
                case "delShopList":
                    lists.remove(shopList(p).id);
                    return ok("shopping list deleted", null);
                case "electriccookerAbout/getAbout": return ok("ok", seed.get("about"));
                case "electriccookerMenu/getVersion": {
                    JsonElement v = seed.getAsJsonObject("versions").get(need(p, "type"));
                    if (v == null) throw new Refused("no version of this type");
                    JsonObject o = v.getAsJsonObject().deepCopy();
                    o.addProperty("url", url() + FILES + o.remove("file").getAsString());
                    o.remove("size");
                    return ok("ok", o);
                }
                default: return reply("000404", "no such api: " + path, null);
            }
        } catch (Refused e) {
            return reply("000001", e.getMessage(), null);
        }
    }

    private String sendCode(String phone, String type) {
        boolean taken = byLogin(phone) != null;
        if (!"1".equals(type) && !"2".equals(type)) throw new Refused("unknown code type");
        if ("1".equals(type) && taken) throw new Refused("phone already registered");
        if ("2".equals(type) && !taken) throw new Refused("phone not registered");
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + phone, c);
        return ok("code sent", obj("vcode", c));
    }

    private void useCode(String type, String phone, String code) {
        if (code == null || !code.equals(codes.get(type + ":" + phone))) throw new Refused("wrong verification code");
        codes.remove(type + ":" + phone);
    }

    private String register(Map<String, String> p) {
        String phone = need(p, "phone"), email = p.get("email") == null ? "" : p.get("email");
        User u = new User();
        u.nickname = need(p, "nickname");
        u.md5 = md5(need(p, "password"));
        if (byLogin(phone) != null) throw new Refused("phone already registered");
        if (!email.isEmpty() && byLogin(email) != null) throw new Refused("e-mail already registered");
        useCode("1", phone, p.get("code"));
        u.id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        u.phone = phone;
        u.email = email;
        users.put(u.id, u);
        return ok("registered", obj("userId", u.id, "username", u.nickname, "phone", u.phone, "email", u.email, "address", ""));
    }

    private String login(Map<String, String> p) {
        User u = byLogin(need(p, "phoneOrEmail"));
        if (u == null || !u.md5.equals(md5(need(p, "password")))) throw new Refused("wrong account or password");
        if (p.get("token") != null) tokens.put(p.get("token"), u.id);
        return ok("logged in", obj("id", u.id, "nickname", u.nickname, "phone", u.phone, "email", u.email, "address", ""));
    }

    private String updateUser(Map<String, String> p) {
        User u = user(p, false);
        for (String k : new String[]{"phone", "email"}) {
            User other = p.get(k) == null || p.get(k).isEmpty() ? null : byLogin(p.get(k));
            if (other != null && other != u) throw new Refused(k + " already registered");
        }
        if (p.get("nickname") != null) u.nickname = p.get("nickname");
        if (p.get("phone") != null) u.phone = p.get("phone");
        if (p.get("email") != null) u.email = p.get("email");
        return ok("profile updated", obj("userId", u.id, "nickname", u.nickname, "phone", u.phone, "email", u.email, "address", ""));
    }

    /** Each call adds perCook points; every perLevel points is a level, worth coinsPerLevel coins and a coin-log line. */
    private String addPoints(User u) {
        JsonObject r = seed.getAsJsonObject("points");
        int perLevel = r.get("perLevel").getAsInt(), before = u.points / perLevel;
        u.points += r.get("perCook").getAsInt();
        int coins = (u.points / perLevel - before) * r.get("coinsPerLevel").getAsInt();
        if (coins > 0) {
            u.gold += coins;
            u.goldLog.add(0, obj("goldValue", "" + coins, "dateStr", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
        }
        return ok("points added", obj("gradeValue", "" + u.points));
    }

    private String addShopList(User u, Map<String, String> p) {
        JsonObject r = recipe(need(p, "menuId"));
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (String id : need(p, "materialIds").split(",")) ids.add(id.trim());
        ShopList l = new ShopList();
        for (JsonElement e : r.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject();
            if (ids.contains(m.get("id").getAsString()))
                l.items.add(obj("materialId", m.get("id").getAsString(), "materialName", m.get("materialName").getAsString(),
                        "materialCount", m.get("materialCount").getAsString(), "materialUnit", m.get("materialUnit").getAsString()));
        }
        if (l.items.isEmpty()) throw new Refused("no material of this recipe chosen");
        l.id = "L" + (++nextList);
        l.name = r.get("menuName").getAsString();
        l.userId = u.id;
        lists.put(l.id, l);
        return ok("shopping list added", obj("id", l.id));
    }

    private ShopList shopList(Map<String, String> p) {
        User u = user(p, true);
        ShopList l = lists.get(need(p, "inventoryId"));
        if (l == null || !l.userId.equals(u.id)) throw new Refused("no such shopping list");
        return l;
    }

    /** Recipes whose Chinese or English name holds the text (all when null), as the app reads them. */
    private List<JsonObject> recipes(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("recipes")) {
            JsonObject r = e.getAsJsonObject().deepCopy();
            String q = name == null ? "" : name.trim().toLowerCase();
            if (!r.get("menuName").getAsString().toLowerCase().contains(q)
                    && !r.get("enMenuName").getAsString().toLowerCase().contains(q)) continue;
            r.remove("materials");
            r.addProperty("image", url() + FILES + r.get("image").getAsString());
            r.addProperty("dImg", url() + FILES + r.get("dImg").getAsString());
            out.add(r);
        }
        return out;
    }

    private static List<JsonObject> page(List<JsonObject> all, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("spageSize", "10")), from = Integer.parseInt(p.getOrDefault("spage", "0")) * size;
        return all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from + size, 0), all.size()));
    }

    private JsonObject recipe(String id) {
        for (JsonElement e : seed.getAsJsonArray("recipes"))
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        throw new Refused("no such recipe");
    }

    private static List<Object> materials(JsonObject r) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : r.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.addProperty("menuId", r.get("id").getAsString());
            m.addProperty("inventoryId", "");
            out.add(m);
        }
        return out;
    }

    private byte[] file(String name) throws IOException {
        if (name.endsWith(".png")) {
            InputStream in = CookerServer.class.getResourceAsStream(name);
            if (in == null) return null;
            try (InputStream i = in) { return readAll(i); }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("versions").entrySet()) {
            JsonObject v = e.getValue().getAsJsonObject();
            if (v.get("file").getAsString().equals(name)) return firmware(v.get("size").getAsInt(), v.get("versionCode").getAsInt());
        }
        return null;
    }

    /** Firmware image: bytes 0-1 its size, 2-3 its version (big-endian), 4-7 CRC32 of bytes 8 to the end. */
    static byte[] firmware(int size, int version) {
        byte[] b = new byte[size];
        for (int i = 8; i < size; i++) b[i] = (byte) (i * 31 + version);
        CRC32 crc = new CRC32();
        crc.update(b, 8, size - 8);
        long c = crc.getValue();
        b[0] = (byte) (size >> 8);
        b[1] = (byte) size;
        b[2] = (byte) (version >> 8);
        b[3] = (byte) version;
        for (int i = 0; i < 4; i++) b[4 + i] = (byte) (c >> (24 - 8 * i));
        return b;
    }

    /** The user named by a bound token, or (idOk) by user id. */
    private User user(Map<String, String> p, boolean idOk) {
        User u = users.get(tokens.get(p.get("token")));
        if (u == null && idOk && p.get("id") != null) u = users.get(p.get("id"));
        if (u == null) throw new Refused("please log in");
        return u;
    }

    private User byLogin(String phoneOrEmail) {
        for (User u : users.values())
            if (phoneOrEmail.equals(u.phone) || (!u.email.isEmpty() && phoneOrEmail.equalsIgnoreCase(u.email))) return u;
        return null;
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Refused(key + " is missing");
        return v;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String ok(String message, Object response) {
        return reply("000000", message, response);
    }

    private static String reply(String code, String message, Object response) {
        return GSON.toJson(obj("code", code, "message", message, "response", response));
    }
}
