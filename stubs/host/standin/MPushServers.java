package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push platform's servers: the device server that binds a user's device
 * ("/DeviceServer/app"), the allot server that names the push server ("/open-api/fetchMessageServers"),
 * both over HTTP on 127.0.0.1 reached as the JVM's HTTP proxy, and the push server's TCP port.
 * A bind needs the signature headers and is refused for the serial numbers in {@link #refusedSn}.
 * The push port accepts the client's connection and counts the bytes it sends; it cannot answer
 * the handshake, which is sealed with the public key the app carries and whose private key is not
 * here.
 */
public class MPushServers {
    public final Set<String> refusedSn = ConcurrentHashMap.newKeySet();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public volatile int pushBytes;
    private HttpServer http;
    private ServerSocket push;

    public void start() throws IOException {
        push = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!push.isClosed()) {
                try {
                    Socket socket = push.accept();
                    Thread reader = new Thread(() -> {
                        try (InputStream in = socket.getInputStream()) {
                            byte[] buf = new byte[1024];
                            int n;
                            while ((n = in.read(buf)) != -1) pushBytes += n;
                        } catch (IOException e) {
                            // client gone
                        }
                    });
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void useAsProxy() {
        LocalProxy.use(http.getAddress().getPort());
    }

    public void stop() throws IOException {
        LocalProxy.restore();
        http.stop(0);
        push.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
        requests.add(path);
        JsonObject answer = new JsonObject();
        boolean signed = ex.getRequestHeaders().getFirst("nonce") != null && ex.getRequestHeaders().getFirst("privateKey") != null
                && ex.getRequestHeaders().getFirst("createdTime") != null && ex.getRequestHeaders().getFirst("key") != null;
        if (path.equals("/DeviceServer/app")) {
            String sn = JsonParser.parseString(body).getAsJsonObject().get("sn").getAsString();
            answer.addProperty("success", signed && !refusedSn.contains(sn));
        } else if (path.equals("/open-api/fetchMessageServers") && signed) {
            JsonObject server = new JsonObject();
            server.addProperty("ip", "127.0.0.1");
            server.addProperty("port", push.getLocalPort());
            JsonArray data = new JsonArray();
            data.add(server);
            JsonObject content = new JsonObject();
            content.add("data", data);
            answer.addProperty("statusCode", "OK");
            answer.addProperty("content", content.toString());
        } else {
            answer.addProperty("statusCode", "FORBIDDEN");
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
