package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the XiMaLaYa open platform's HTTP API that the SDK stand-in's CommonRequest asks:
 * on 127.0.0.1, reached as the JVM's HTTP proxy. It holds a small catalogue of albums and answers
 * an album's track list ("tracks/get_tracks?album_id=") from it; a request without an album id is
 * an error answer. It also serves the tracks' audio.
 */
public class XimalayaServer {
    /** An album of the catalogue: its id, title, announcer and track titles. */
    public static class Album {
        public final long id;
        public final String title;
        public final String announcer;
        public final List<String> tracks = new ArrayList<>();

        Album(long id, String title, String announcer, String... tracks) {
            this.id = id;
            this.title = title;
            this.announcer = announcer;
            for (String t : tracks) this.tracks.add(t);
        }
    }

    public static final String HOST = "http://api.ximalaya.example/";
    public final List<Album> catalogue = new ArrayList<>();
    private HttpServer server;

    public XimalayaServer() {
        catalogue.add(new Album(3001, "睡前故事", "故事姐姐", "小红帽", "三只小猪"));
        catalogue.add(new Album(3002, "唐诗三百首", "朗读者", "静夜思"));
    }

    public static String trackUrl(long trackId) {
        return HOST + "audio/" + trackId + ".mp3";
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void useAsProxy() {
        LocalProxy.use(server.getAddress().getPort());
    }

    public void stop() {
        LocalProxy.restore();
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        JsonObject answer = new JsonObject();
        if (path.startsWith("/audio/")) {
            send(ex, "audio/mpeg", new byte[4096]);
            return;
        } else if (path.equals("/tracks/get_tracks") && query != null && query.startsWith("album_id=")) {
            String albumId = query.substring(9);
            JsonArray tracks = new JsonArray();
            for (Album album : catalogue) {
                if (!String.valueOf(album.id).equals(albumId)) continue;
                for (int i = 0; i < album.tracks.size(); i++) {
                    long trackId = album.id * 100 + i + 1;
                    JsonObject track = new JsonObject();
                    track.addProperty("id", trackId);
                    track.addProperty("track_title", album.tracks.get(i));
                    track.addProperty("duration", 180 + i);
                    track.addProperty("play_url_64", trackUrl(trackId));
                    JsonObject sub = new JsonObject();
                    sub.addProperty("album_title", album.title);
                    track.add("subordinated_album", sub);
                    JsonObject announcer = new JsonObject();
                    announcer.addProperty("nickname", album.announcer);
                    track.add("announcer", announcer);
                    tracks.add(track);
                }
            }
            answer.add("tracks", tracks);
        } else {
            answer.addProperty("error_code", 1001);
            answer.addProperty("error_desc", "missing parameter");
        }
        send(ex, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
