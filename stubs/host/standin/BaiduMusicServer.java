/*
 * Serves the music API's search and play calls from a three-song catalogue held in memory. It
 * listens on a local port and is reached by setting the JVM's HTTP proxy to it. Unlike the real
 * service, every song reports the same file size and duration, and its audio is blank.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Baidu music ("ting") API the music helpers call: on 127.0.0.1, reached as the
 * JVM's HTTP proxy. It holds a small catalogue of songs; "baidu.ting.search.catalogSug" lists the
 * songs whose title or singer the query names, "baidu.ting.song.play" gives a song's details and
 * file (error_code 22000), or 22001 for an unknown id. It also serves the songs' audio.
 */
public class BaiduMusicServer {
    /** A song of the catalogue. */
    public static class Song {
        public final String id;
        public final String title;
        public final String singer;
        public final String album;

        Song(String id, String title, String singer, String album) {
            this.id = id;
            this.title = title;
            this.singer = singer;
            this.album = album;
        }
    }

    public final List<Song> catalogue = new ArrayList<>();
    private HttpServer server;

    public BaiduMusicServer() {
        catalogue.add(new Song("7001", "稻香", "周杰伦", "魔杰座"));
        catalogue.add(new Song("7002", "晴天", "周杰伦", "叶惠美"));
        catalogue.add(new Song("7003", "后来", "刘若英", "我等你"));
    }

    public static String fileUrl(String id) {
        return "http://music.ting.example/file/" + id + ".mp3";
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
        if (ex.getRequestURI().getPath().startsWith("/file/")) {
            // Any /file/ path gets 4096 zero bytes whatever the id, where the real service sends
            // the song's actual MP3 data.
            send(ex, "audio/mpeg", new byte[4096]);
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer = new JsonObject();
        String method = query.get("method");
        if ("baidu.ting.search.catalogSug".equals(method)) {
            String words = query.getOrDefault("query", "");
            JsonArray songs = new JsonArray();
            for (Song song : catalogue) {
                if (!words.isEmpty() && (words.contains(song.title) || words.contains(song.singer))) {
                    JsonObject s = new JsonObject();
                    s.addProperty("songid", song.id);
                    s.addProperty("songname", song.title);
                    s.addProperty("artistname", song.singer);
                    songs.add(s);
                }
            }
            answer.addProperty("error_code", 22000);
            answer.add("song", songs);
        } else if ("baidu.ting.song.play".equals(method)) {
            answer.addProperty("error_code", 22001);
            for (Song song : catalogue) {
                if (!song.id.equals(query.get("songid"))) continue;
                JsonObject info = new JsonObject();
                info.addProperty("song_id", song.id);
                info.addProperty("title", song.title);
                info.addProperty("author", song.singer);
                info.addProperty("album_title", song.album);
                info.addProperty("pic_big", "http://music.ting.example/pic/" + song.id + ".jpg");
                JsonObject bitrate = new JsonObject();
                bitrate.addProperty("file_link", fileUrl(song.id));
                // Every song gets these same two values here, while the real service reports each
                // file's own size and duration.
                bitrate.addProperty("file_size", 4096);
                bitrate.addProperty("file_duration", 200);
                answer.addProperty("error_code", 22000);
                answer.add("songinfo", info);
                answer.add("bitrate", bitrate);
            }
        } else {
            answer.addProperty("error_code", 22005);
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
