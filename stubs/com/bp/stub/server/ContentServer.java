// Stand-in for the app's content server (whose real address is unknown): a loopback HTTP server that answers every request class's path from the JSON lists and files in a data folder (stubs/server-data), and stores posted feedback under posted/.
package com.bp.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paths (GET unless said): /v4/wallpaper/list, /v4/classify/list, /v4/recommend/exit,
 * /v4/version/check, /v4/emoji/types, /v4/emoji/list?typeCode, /v4/pulldown/list,
 * /v4/luckybox/reward, /v4/game/list, /v4/banner/list, /v4/theme/list?page&type (all but the theme type names),
 * /v4/theme/detail?pkgName,
 * /v4/icon/list, /v4/notify/list, /v4/location, /v4/weather?city (bare JSON, 404 for a city not held),
 * /v4/resource/list?resourceType&wallpaperType and /v4/resource/types ({code: 200, message,
 * result}), POST /v4/feedback/submit (multipart), and /files/NAME. Every other answer is
 * {code: 0, msg: "ok", result: "JSON text"}. "{base}" in the data stands for this server's address.
 */
public class ContentServer {
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dataDir;
    private final AtomicInteger luckyCount = new AtomicInteger();
    private final AtomicInteger postCount = new AtomicInteger();

    private ContentServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Port 0 takes a free port; getPort() tells which.
     */
    public static ContentServer start(int port, File dataDir) throws IOException {
        return new ContentServer(port, dataDir);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/server-data");
        ContentServer server = start(port, dir);
        System.out.println("Content server on http://127.0.0.1:" + server.getPort() + " serving " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            switch (path) {
                case "/v4/wallpaper/list":
                    ok(ex, list("wallpapers.json"));
                    break;
                case "/v4/classify/list":
                case "/v4/recommend/exit":
                    ok(ex, without(list(path.endsWith("exit") ? "recommendations.json" : "classify.json"), "pkgName", query.get("pkgName")));
                    break;
                case "/v4/version/check":
                    ok(ex, versionCheck(query));
                    break;
                case "/v4/emoji/types":
                    ok(ex, list("emoji_types.json"));
                    break;
                case "/v4/emoji/list":
                    ok(ex, only(list("emoji.json"), "typeCode", query.get("typeCode")));
                    break;
                case "/v4/pulldown/list":
                    ok(ex, list("pulldown.json"));
                    break;
                case "/v4/luckybox/reward":
                    JsonArray rewards = list("luckybox.json");
                    ok(ex, rewards.get(luckyCount.getAndIncrement() % rewards.size()));
                    break;
                case "/v4/game/list":
                    ok(ex, list("games.json"));
                    break;
                case "/v4/banner/list":
                    ok(ex, list("banners.json"));
                    break;
                case "/v4/theme/list":
                    ok(ex, page(without(list("themes.json"), "pkgName", query.get("type")), query.get("page")));
                    break;
                case "/v4/theme/detail":
                    JsonArray theme = only(list("themes.json"), "pkgName", query.get("pkgName"));
                    if (theme.size() == 0) {
                        send(ex, 200, envelope(1, "msg", "no such theme", null));
                    } else {
                        ok(ex, theme.get(0));
                    }
                    break;
                case "/v4/icon/list":
                    ok(ex, list("icons.json"));
                    break;
                case "/v4/notify/list":
                    ok(ex, read("notify.json"));
                    break;
                case "/v4/location":
                    ok(ex, read("location.json"));
                    break;
                case "/v4/weather":
                    JsonElement weather = weatherOf(query.get("city"));
                    if (weather == null) {
                        send(ex, 404, "{\"code\":404,\"msg\":\"no weather for this place\"}");
                    } else {
                        send(ex, 200, weather.toString());
                    }
                    break;
                case "/v4/resource/list":
                    JsonArray resources = only(list("resources.json"), "resourceType", query.get("resourceType"));
                    if (!"0".equals(query.get("wallpaperType"))) {
                        resources = only(resources, "typeId", query.get("wallpaperType"));
                    }
                    send(ex, 200, envelope(200, "message", "ok", resources));
                    break;
                case "/v4/resource/types":
                    send(ex, 200, envelope(200, "message", "ok", list("wallpaper_types.json")));
                    break;
                case "/v4/feedback/submit":
                    saveFeedback(ex);
                    send(ex, 200, envelope(0, "msg", "ok", null));
                    break;
                default:
                    send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
            }
        } catch (Exception e) {
            send(ex, 500, "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    private String base(HttpExchange ex) {
        return "http://127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    private JsonElement read(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text);
    }

    private JsonArray list(String name) throws IOException {
        return read(name).getAsJsonArray();
    }

    private static JsonArray only(JsonArray items, String key, String value) {
        return select(items, key, value, true);
    }

    private static JsonArray without(JsonArray items, String key, String value) {
        return select(items, key, value, false);
    }

    private static JsonArray select(JsonArray items, String key, String value, boolean keep) {
        if (value == null) {
            return items;
        }
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            JsonElement field = item.getAsJsonObject().get(key);
            boolean match = field != null && value.equals(field.getAsString());
            if (match == keep) {
                out.add(item);
            }
        }
        return out;
    }

    private static JsonArray page(JsonArray items, String page) {
        int number = page == null ? 1 : Math.max(1, Integer.parseInt(page));
        JsonArray out = new JsonArray();
        for (int i = (number - 1) * PAGE_SIZE; i < Math.min(items.size(), number * PAGE_SIZE); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    /**
     * The entry of weather.json whose location names the city, or null.
     */
    private JsonElement weatherOf(String city) throws IOException {
        for (JsonElement entry : list("weather.json")) {
            if (entry.getAsJsonObject().getAsJsonObject("location").get("city").getAsString().equals(city)) {
                return entry;
            }
        }
        return null;
    }

    private JsonObject versionCheck(Map<String, String> query) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("hasNew", false);
        for (JsonElement version : only(list("versions.json"), "pkgName", query.get("pkgName"))) {
            JsonObject latest = version.getAsJsonObject();
            long asked = query.get("versionCode") == null ? 0 : Long.parseLong(query.get("versionCode"));
            result.addProperty("hasNew", latest.get("versionCode").getAsLong() > asked);
            result.add("versionName", latest.get("versionName"));
        }
        return result;
    }

    private void ok(HttpExchange ex, JsonElement result) throws IOException {
        send(ex, 200, envelope(0, "msg", "ok", result));
    }

    private static String envelope(int code, String msgKey, String msg, JsonElement result) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty(msgKey, msg);
        json.addProperty("result", result == null ? "" : result.toString());
        return json.toString();
    }

    private void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.replace("{base}", base(ex)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        File file = new File(new File(dataDir, "files"), name);
        if (name.contains("..") || !file.isFile()) {
            send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".zip") ? "application/zip"
                : name.endsWith(".html") ? "text/html" : "application/octet-stream";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, file.length());
        Files.copy(file.toPath(), ex.getResponseBody());
    }

    /**
     * Each multipart part is saved: text fields together in fields.txt (name=value lines), files
     * under their field name plus the sent file name, in posted/feedback-N/.
     */
    private void saveFeedback(HttpExchange ex) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        File dir = new File(dataDir, "posted/feedback-" + System.currentTimeMillis() + "-" + postCount.incrementAndGet());
        dir.mkdirs();
        StringBuilder fields = new StringBuilder();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2;
            if (fileName != null) {
                try (OutputStream out = new FileOutputStream(new File(dir, name + "-" + new File(fileName).getName()))) {
                    out.write(body, dataStart, dataEnd - dataStart);
                }
            } else {
                fields.append(name).append('=').append(new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8)).append('\n');
            }
            pos = next;
        }
        Files.write(new File(dir, "fields.txt").toPath(), fields.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
