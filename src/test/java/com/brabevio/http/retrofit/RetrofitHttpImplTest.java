/*
 * Runs RetrofitHttpImpl against a local HTTP server bound to a free port. It checks that a posted
 * Question and a GET both come back as Answer objects, and that a server failure arrives as error
 * code 10001. Each Result captures its outcome in a future, and the test waits for that future by
 * running the main looper.
 */
package com.brabevio.http.retrofit;

import static org.junit.Assert.assertEquals;

import com.brabevio.http.entity.BaseRequest;
import com.brabevio.http.listener.OnRequestListener;
import com.jieli.aimate.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetrofitHttpImplTest {
    static class Question extends BaseRequest {
        String text;

        Question(String text) {
            this.text = text;
        }

        @Override
        public Type getType() {
            return Question.class;
        }
    }

    /**
     * The Gson target for both JSON answers: the echoed text and its length.
     */
    static class Answer {
        String text;
        int length;
    }

    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // A JSON service: POST /ask answers the posted text and its length, GET /hello greets, the rest fails.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body;
            int code = 200;
            if (path.equals("/ask") && ex.getRequestMethod().equals("POST")) {
                String in = read(ex.getRequestBody());
                // Extracts the text field with a regex instead of a JSON parser, so a value
                // containing a quote would be cut at that quote.
                String text = in.replaceAll(".*\"text\":\"([^\"]*)\".*", "$1");
                // length() counts UTF-16 chars, so 天气怎么样 gives 5 even though its UTF-8 form is 15
                // bytes.
                body = "{\"text\":\"" + text + "\",\"length\":" + text.length() + "}";
            } else if (path.equals("/hello")) {
                body = "{\"text\":\"hello\",\"length\":5}";
            } else {
                code = 500;
                body = "{\"error\":\"broken\"}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The UTF-8 byte count, not the char count, is sent as the content length, and the two
            // differ for Chinese text.
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Reads the stream to its end in 1 KiB chunks and decodes all bytes together as UTF-8, so a
     * multi-byte character split across two chunks stays intact.
     */
    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Each callback completes the same future with a different kind of value: an Answer, the
     * Integer error code, or the string cancel. Tests therefore tell the outcomes apart by type.
     */
    static class Result extends OnRequestListener<Answer> {
        final CompletableFuture<Object> future = new CompletableFuture<>();

        @Override
        public void onRequestCompleted(Answer answer) {
            future.complete(answer);
        }

        @Override
        public void onRequestError(int code, String msg) {
            future.complete(code);
        }

        @Override
        public void onRequestCancel() {
            future.complete("cancel");
        }
    }

    /** Retrofit hands results to the main looper; run it until the result is in. */
    static Object await(CompletableFuture<Object> future) {
        TestSupport.idleMainUntil(future::isDone);
        // getNow(null) returns null only if the future is still not done when the wait ends.
        return future.getNow(null);
    }

    private RetrofitHttpImpl impl() {
        RetrofitHttpImpl impl = new RetrofitHttpImpl();
        // The server was bound to port 0, so the port the OS chose is read back to build the base
        // URL.
        impl.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return impl;
    }

    @Test
    public void postAndGetRoundTripJson() throws Exception {
        Result post = new Result();
        // Five Chinese characters check that UTF-8 survives the round trip and that the server
        // reports a length of 5.
        impl().postRequest("ask", new Question("天气怎么样"), post);
        Answer answer = (Answer) await(post.future);
        assertEquals("天气怎么样", answer.text);
        assertEquals(5, answer.length);

        Result get = new Result();
        impl().getRequest("hello", get);
        assertEquals("hello", ((Answer) await(get.future)).text);
    }

    @Test
    public void serverErrorIsReportedAsEmptyResponse() throws Exception {
        Result get = new Result();
        impl().getRequest("broken", get);
        // The server answers 500 for /broken, and the implementation reports this through
        // onRequestError with 10001.
        assertEquals(10001, await(get.future));
    }
}
