/*
 * Serves every request from the lists it holds, on one local HTTP server. Paths under /files/
 * return a held file's bytes by name. /ota/file and /product/design answer JSON lookups, by uuid
 * or by project and chip type, with file URLs built from the request's Host header. Licence and
 * upgrade queries are recorded with their bodies and refused. start must run before useAsProxy,
 * which reads the bound port, and stop puts back the proxy setting the run began with.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the device maker's cloud: the firmware and product design server (JL_HttpClient)
 * and the licence and upgrade server (HttpClient). It listens on 127.0.0.1 and is reached as the
 * JVM's HTTP proxy ({@link #useAsProxy()}), so the clients keep their own base URLs. It holds a few
 * firmware and design files and answers each query from them; a firmware is an upgrade file for
 * the version it announces, built as the speaker's updater takes it ({@link DeviceUpgrade#buildFile}).
 * The licence server refuses every request.
 */
public class FirmwareServer {
    /** A file the server holds: firmware (uuid, version) or design (project, chip, type). */
    public static class Item {
        public final String name;
        public final byte[] data;
        public String uuid;
        public String version;
        public int projectId;
        public int chipType;
        public String type;

        /** A firmware (version given) is an upgrade file of that version around a body of size bytes. */
        Item(String name, int size, long seed, String version) {
            this.name = name;
            byte[] body = new byte[size];
            new Random(seed).nextBytes(body);
            this.data = version == null ? body : DeviceUpgrade.buildFile(version, body);
            this.version = version;
        }
    }

    public final List<Item> firmwares = new ArrayList<>();
    public final List<Item> designs = new ArrayList<>();
    public final List<String> licenceRequests = new ArrayList<>();
    private HttpServer server;

    public FirmwareServer() {
        addFirmware("fw-speaker-1.2.0.ufw", "speaker-uuid-0001", "1.2.0", 20000);
        addFirmware("fw-earphone-2.0.1.ufw", "earphone-uuid-0002", "2.0.1", 12345);
        addDesign("logo-7-1.png", 7, 1, "PRODUCT_LOGO", 600);
        addDesign("left-idle-7-1.png", 7, 1, "LEFT_DEVICE_IDLE", 800);
        addDesign("logo-8-2.png", 8, 2, "PRODUCT_LOGO", 500);
    }

    public Item addFirmware(String name, String uuid, String version, int size) {
        Item item = new Item(name, size, name.hashCode(), version);
        item.uuid = uuid;
        firmwares.add(item);
        return item;
    }

    public Item addDesign(String name, int projectId, int chipType, String type, int size) {
        Item item = new Item(name, size, name.hashCode(), null);
        item.projectId = projectId;
        item.chipType = chipType;
        item.type = type;
        designs.add(item);
        return item;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy at this server. */
    public void useAsProxy() {
        LocalProxy.use(server.getAddress().getPort());
    }

    public void stop() {
        LocalProxy.restore();
        if (server != null) server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/files/")) {
            for (Item item : all()) {
                if (path.equals("/files/" + item.name)) {
                    send(ex, 200, "application/octet-stream", item.data);
                    return;
                }
            }
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/ota/file")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 404);
            for (Item item : firmwares) {
                if (item.uuid.equals(query.get("uuid"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("uuid", item.uuid);
                    data.addProperty("version", item.version);
                    data.addProperty("status", query.get("status"));
                    data.addProperty("url", "http://" + host + "/files/" + item.name);
                    data.addProperty("hash", md5(item.data));
                    answer.addProperty("code", 0);
                    answer.add("data", data);
                }
            }
            sendJson(ex, answer);
        } else if (path.equals("/product/design")) {
            JsonArray list = new JsonArray();
            for (Item item : designs) {
                if (String.valueOf(item.projectId).equals(query.get("project_id"))
                        && String.valueOf(item.chipType).equals(query.get("chip_type"))) {
                    JsonObject data = new JsonObject();
                    data.addProperty("type", item.type);
                    data.addProperty("url", "http://" + host + "/files/" + item.name);
                    list.add(data);
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 200);
            answer.add("data", list);
            sendJson(ex, answer);
        } else if (path.startsWith("/license/") || path.equals("/upgrade/query")) {
            byte[] body = readAll(ex);
            synchronized (licenceRequests) {
                licenceRequests.add(path + "?" + new String(body, StandardCharsets.UTF_8));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 403);
            answer.addProperty("message", "license refused");
            sendJson(ex, answer);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private List<Item> all() {
        List<Item> all = new ArrayList<>(firmwares);
        all.addAll(designs);
        return all;
    }

    private static Map<String, String> parse(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = ex.getRequestBody().read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
