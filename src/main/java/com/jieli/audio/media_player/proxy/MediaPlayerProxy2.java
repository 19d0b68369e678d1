package com.jieli.audio.media_player.proxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * 本地缓存代理：startProxyUrl返回127.0.0.1上的地址，播放器从那里读取；
 * 有完整缓存时读缓存，否则边下载边转发并写缓存(缓存目录由cacheDirectory设置)。
 */
public class MediaPlayerProxy2 {
    /**
     * Static, so every proxy shares one cache folder; while it is null nothing is read from or
     * written to a cache.
     */
    private static File cacheDir;
    private final ProxyListener listener;

    public interface ProxyListener {
        void onError(int ex, String message);
    }

    public static class Builder {
        private ProxyListener listener;

        public Builder setOnProxyListener(ProxyListener listener) {
            this.listener = listener;
            return this;
        }

        public MediaPlayerProxy2 build() {
            return new MediaPlayerProxy2(listener);
        }
    }

    private MediaPlayerProxy2(ProxyListener listener) {
        this.listener = listener;
    }

    public static void cacheDirectory(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        cacheDir = dir;
    }

    /**
     * 为一首音乐起一个一次性的本地服务，返回它的地址；失败时返回原地址
     */
    public String startProxyUrl(final String url) {
        final ServerSocket server;
        try {
            server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            notifyError(1, e.getMessage());
            // Returning the source URL lets the player stream directly when no proxy can be set
            // up.
            return url;
        }
        new Thread("MediaPlayerProxy2") {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    // Closing the listener after the first accept makes the returned address
                    // usable only once.
                    server.close();
                    serve(url, socket.getOutputStream());
                } catch (IOException e) {
                    notifyError(2, e.getMessage());
                }
            }
        }.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/";
    }

    private void serve(String url, OutputStream client) throws IOException {
        // The cache name is the URL's hash in hex, e.g. a hash of 255 gives ff.
        File cache = cacheDir == null ? null : new File(cacheDir, Integer.toHexString(url.hashCode()));
        if (cache != null && cache.exists()) {
            try (InputStream in = new FileInputStream(cache)) {
                MusicHead head = MusicHead.readFromInputStream(in);
                // Only a file whose body length after the header equals the recorded
                // Content-Length is replayed; a shorter one is passed over and the track is
                // downloaded again.
                if (head != null && cache.length() - head.getHeadLen() == head.contentLength) {
                    writeResponse(client, head.contentLength, in, null);
                    return;
                }
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            notifyError(connection.getResponseCode(), connection.getResponseMessage());
            connection.disconnect();
            // The player gets an empty 502 reply so it stops waiting instead of getting no
            // response.
            client.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes("US-ASCII"));
            return;
        }
        MusicHead head = new MusicHead();
        head.contentLength = connection.getContentLength();
        head.ETag = connection.getHeaderField("ETag");
        // Without a known length the download is not cached, since its completeness could not be
        // checked later.
        File part = cache == null || head.contentLength < 0 ? null : new File(cache.getPath() + ".part");
        try (InputStream in = connection.getInputStream();
             OutputStream out = part == null ? null : new FileOutputStream(part)) {
            if (out != null) {
                head.writeToOutputStream(out);
                // This newline is the blank line that ends the header for
                // MusicHead.readFromInputStream.
                out.write('\n');
            }
            writeResponse(client, head.contentLength, in, out);
        }
        // Renaming only after the whole body was sent keeps partial downloads out of the cache
        // name; if renaming fails the copy is deleted.
        if (part != null && !part.renameTo(cache)) {
            part.delete();
        }
    }

    private static void writeResponse(OutputStream client, long length, InputStream in, OutputStream copy) throws IOException {
        String status = "HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "") + "Connection: close\r\n\r\n";
        client.write(status.getBytes("US-ASCII"));
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            client.write(buf, 0, len);
            if (copy != null) {
                copy.write(buf, 0, len);
            }
        }
        client.flush();
    }

    private void notifyError(int code, String message) {
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
