package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's API server, on 127.0.0.1. It holds users, categories, image and text
 * quotes and likes, seeded from stubs/server/seed.json, and computes every answer from that state.
 * A request is a POST whose "data" field is the Base64 JSON that ApiHelper builds; its salt and
 * sign are checked as RequestSigner makes them, and a mismatch answers code "-1". Images are
 * served under /images/.
 */
public final class ApiServer {
    static final String SIGN_KEY = "YOUR_API_SIGN_KEY";
    static final int PAGE_SIZE = 6;

    private final HttpServer server;
    private final JsonObject app;
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> categories = new ArrayList<>();
    private final List<JsonObject> quotes = new ArrayList<>();
    private final Set<String> likes = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    public ApiServer(int port) throws IOException {
        JsonObject seed = new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8), JsonObject.class);
        app = seed.getAsJsonObject("app");
        for (JsonElement e : seed.getAsJsonArray("users")) users.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("categories")) categories.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("quotes")) addQuote(e.getAsJsonObject());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stand-in at " + s.url() + "api");
    }

    private void addQuote(JsonObject q) {
        q.addProperty("id", String.valueOf(quotes.size() + 1));
        for (String n : new String[]{"likes", "views", "downloads"}) if (!q.has(n)) q.addProperty(n, 0);
        quotes.add(q);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/images/")) {
                String name = path.substring(8);
                send(ex, 200, "image/png", uploads.containsKey(name) ? uploads.get(name) : solidPng(name));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String data = null;
            byte[] file = null;
            if (type != null && type.startsWith("multipart/form-data")) {
                Map<String, byte[]> parts = multipart(body, type.substring(type.indexOf("boundary=") + 9));
                data = new String(parts.get("data"), StandardCharsets.UTF_8);
                file = parts.get("image");
            } else {
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.startsWith("data=")) data = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            JsonObject req = new Gson().fromJson(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8),
                    JsonObject.class);
            JsonObject answer = new JsonObject();
            answer.add("QUOTES_DIARY", answer(req, file));
            send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JsonArray answer(JsonObject req, byte[] file) throws Exception {
        if (!md5(SIGN_KEY + s(req, "salt")).equals(s(req, "sign"))) return status("-1", "Unauthorized access");
        String method = s(req, "method_name");
        String user = s(req, "user_id");
        int page = req.has("page") ? req.get("page").getAsInt() : 1;
        switch (method) {
            case "get_app_details": {
                JsonArray out = status("1", "");
                for (Map.Entry<String, JsonElement> e : app.entrySet())
                    out.get(0).getAsJsonObject().add(e.getKey(), e.getValue());
                return out;
            }
            case "get_home": {
                JsonArray out = new JsonArray();
                for (JsonObject q : select(q -> isImage(q) && q.has("featured"), null, 0)) out.add(quote(q, user, "featured"));
                for (JsonObject q : select(ApiServer::isImage, byId(), 1)) out.add(quote(q, user, "latest"));
                for (JsonObject q : select(q -> !isImage(q), byId(), 1)) out.add(quote(q, user, "text"));
                return out;
            }
            case "get_image_like":
            case "get_text_like": {
                JsonObject q = find(quotes, "id", s(req, "quote_id"));
                if (q == null) return status("0", "Quote not found");
                String key = user + ":" + q.get("id").getAsString();
                boolean like = s(req, "like").equals("1");
                if (like ? likes.add(key) : likes.remove(key))
                    q.addProperty("likes", q.get("likes").getAsInt() + (like ? 1 : -1));
                // The app reads the direction from the code: "1" liked, "0" unliked.
                JsonArray out = status(like ? "1" : "0", like ? "Liked" : "Unliked");
                out.get(0).getAsJsonObject().addProperty("total_likes", q.get("likes").getAsString());
                return out;
            }
            case "get_cat_list":
            case "get_category_users": {
                JsonArray out = new JsonArray();
                for (JsonObject c : categories) {
                    JsonObject o = new JsonObject();
                    o.addProperty("cid", s(c, "cid"));
                    o.addProperty("category_name", s(c, "category_name"));
                    o.addProperty("category_image", url() + "images/category" + s(c, "cid") + ".png");
                    o.addProperty("cat_type", s(c, "type"));
                    out.add(o);
                }
                return out;
            }
            case "get_image_quotes_cat_id":
            case "get_text_quotes_cat_id": {
                boolean image = method.startsWith("get_image");
                return quotes(select(q -> isImage(q) == image && s(q, "cid").equals(s(req, "cat_id")), byId(), page), user);
            }
            case "image_quotes_latest":
            case "text_quotes_latest":
            case "image_quotes_popular":
            case "text_quotes_popular":
            case "image_quotes_top_likes":
            case "text_quotes_top_likes": {
                boolean image = method.startsWith("image");
                Comparator<JsonObject> order = method.endsWith("latest") ? byId()
                        : by(method.endsWith("popular") ? "views" : "likes");
                return quotes(select(q -> isImage(q) == image, order, page), user);
            }
            case "search_image_quotes":
            case "search_text_quotes": {
                boolean image = method.startsWith("search_image");
                String term = s(req, "search_text").toLowerCase(Locale.ROOT);
                return quotes(select(q -> isImage(q) == image && (s(q, "text").toLowerCase(Locale.ROOT).contains(term)
                        || categoryName(q).toLowerCase(Locale.ROOT).contains(term)), byId(), page), user);
            }
            case "user_login": {
                JsonObject u = find(users, "email", s(req, "email"));
                if (u == null || !s(u, "password").equals(s(req, "password")))
                    return status("0", "Email or password is wrong");
                JsonArray out = status("1", "Login successfully");
                out.get(0).getAsJsonObject().addProperty("user_id", s(u, "id"));
                out.get(0).getAsJsonObject().addProperty("name", s(u, "name"));
                return out;
            }
            case "user_register": {
                String email = s(req, "email");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return status("0", "Invalid email format");
                if (find(users, "email", email) != null) return status("0", "Email address already used");
                JsonObject u = new JsonObject();
                u.addProperty("id", String.valueOf(users.size() + 1));
                for (String n : new String[]{"name", "email", "phone", "password"}) u.addProperty(n, s(req, n));
                users.add(u);
                return status("1", "Registered successfully");
            }
            case "forgot_pass":
                return find(users, "email", s(req, "email")) == null ? status("0", "Email address not found")
                        : status("1", "Password sent to your email");
            case "user_profile": {
                JsonObject u = find(users, "id", s(req, "account_id"));
                if (u == null) return status("0", "User not found");
                JsonArray out = status("1", "");
                for (String n : new String[]{"name", "email", "phone"}) out.get(0).getAsJsonObject().addProperty(n, s(u, n));
                out.get(0).getAsJsonObject().addProperty("user_id", s(u, "id"));
                return out;
            }
            case "user_profile_update": {
                JsonObject u = find(users, "id", s(req, "account_id"));
                if (u == null) return status("0", "User not found");
                JsonObject other = find(users, "email", s(req, "email"));
                if (other != null && other != u) return status("0", "Email address already used");
                for (String n : new String[]{"name", "email", "phone"}) u.addProperty(n, s(req, n));
                if (!s(req, "password").isEmpty()) u.addProperty("password", s(req, "password"));
                return status("1", "Profile updated");
            }
            case "image_quotes":
            case "text_quotes": {
                if (find(users, "id", s(req, "account_id")) == null) return status("0", "User not found");
                if (find(categories, "cid", s(req, "cat_id")) == null) return status("0", "Category not found");
                JsonObject q = new JsonObject();
                q.addProperty("cid", s(req, "cat_id"));
                if (method.equals("image_quotes")) {
                    if (file == null) return status("0", "Image missing");
                    String name = "upload" + (quotes.size() + 1) + ".png";
                    uploads.put(name, file);
                    q.addProperty("image", name);
                } else {
                    if (s(req, "search_text").trim().isEmpty()) return status("0", "Quote missing");
                    q.addProperty("text", s(req, "search_text"));
                }
                addQuote(q);
                return status("1", "Quote uploaded");
            }
            default:
                return status("0", "Unknown method");
        }
    }

    private static boolean isImage(JsonObject q) {
        return q.has("image");
    }

    private static Comparator<JsonObject> byId() {
        return Comparator.comparingInt((JsonObject q) -> q.get("id").getAsInt()).reversed();
    }

    private static Comparator<JsonObject> by(String field) {
        return Comparator.comparingInt((JsonObject q) -> q.get(field).getAsInt()).reversed();
    }

    /** The quotes that match, in order, cut to the page (1-based); page 0 takes them all. */
    private List<JsonObject> select(Predicate<JsonObject> filter, Comparator<JsonObject> order, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : quotes) if (filter.test(q)) list.add(q);
        if (order != null) list.sort(order);
        if (page == 0) return list;
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private JsonArray quotes(List<JsonObject> list, String user) {
        JsonArray out = new JsonArray();
        for (JsonObject q : list) out.add(quote(q, user, null));
        return out;
    }

    private JsonObject quote(JsonObject q, String user, String section) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(q, "id"));
        o.addProperty("cat_id", s(q, "cid"));
        o.addProperty("category_name", categoryName(q));
        if (isImage(q)) {
            o.addProperty("quote_image", url() + "images/" + s(q, "image"));
            o.addProperty("quote_thumb", url() + "images/" + s(q, "image"));
        }
        o.addProperty("quote_text", s(q, "text"));
        o.addProperty("total_likes", s(q, "likes"));
        o.addProperty("is_liked", likes.contains(user + ":" + s(q, "id")));
        o.addProperty("total_downloads", s(q, "downloads"));
        o.addProperty("total_views", s(q, "views"));
        if (section != null) o.addProperty("section", section);
        return o;
    }

    private String categoryName(JsonObject q) {
        JsonObject c = find(categories, "cid", s(q, "cid"));
        return c == null ? "" : s(c, "category_name");
    }

    private static JsonObject find(List<JsonObject> list, String field, String value) {
        for (JsonObject o : list) if (s(o, field).equals(value)) return o;
        return null;
    }

    private static JsonArray status(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("success", code);
        o.addProperty("msg", msg);
        JsonArray out = new JsonArray();
        out.add(o);
        return out;
    }

    private static String s(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** A 64x64 PNG in one colour taken from the name, so that each image differs. */
    private static byte[] solidPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body by their field names. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            int n = headers.indexOf("name=\"") + 6;
            byte[] content = new byte[next - 2 - (headerEnd + 4)];
            System.arraycopy(body, headerEnd + 4, content, 0, content.length);
            parts.put(headers.substring(n, headers.indexOf('"', n)), content);
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
