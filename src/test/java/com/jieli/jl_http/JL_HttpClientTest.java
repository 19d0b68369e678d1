/*
 * Checks the firmware HTTP client against a local firmware server. An OTA query returns a version
 * and a URL, downloading that URL writes the served bytes and reports progress up to 100, an
 * unknown UUID gives error 1007, and a product design query lists a project's designs. The static
 * helpers await, into and download are also used by HttpClientTest. Each helper turns a callback
 * into a value held in an AtomicReference and idles the main looper until that value is set.
 */
package com.jieli.jl_http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jieli.aimate.TestSupport;
import com.jieli.jl_http.bean.OtaMessage;
import com.jieli.jl_http.bean.ProductDesignMessage;
import com.jieli.jl_http.interfaces.IActionListener;
import com.jieli.jl_http.interfaces.IDownloadListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
public class JL_HttpClientTest {
    private FirmwareServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = new FirmwareServer();
        server.start();
        server.useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The wait ends only when the reference becomes non-null, so a callback that stores null never
     * ends it.
     */
    static void await(AtomicReference<?> ref) {
        TestSupport.idleMainUntil(() -> ref.get() != null);
    }

    /**
     * Success stores the data as is, and an error stores "code:message" as a string, so tests
     * check errors with startsWith on the code.
     */
    public static <T> IActionListener<T> into(AtomicReference<Object> ref) {
        return new IActionListener<T>() {
            @Override
            public void onSuccess(T data) {
                ref.set(data);
            }

            @Override
            public void onError(int code, String message) {
                ref.set(code + ":" + message);
            }
        };
    }

    /** Downloads fileUrl into path as a caller of the library does: the stopped path, or "error code"; progress goes into progress. */
    public static String download(String fileUrl, String path, List<Float> progress) {
        // onStop and onError write the same reference, so the return value is either the stopped
        // path or "error " followed by the code.
        AtomicReference<String> stopped = new AtomicReference<>();
        JL_HttpClient.getInstance().downloadFile(fileUrl, path, new IDownloadListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(float p) {
                progress.add(p);
            }

            @Override
            public void onStop(String filePath) {
                stopped.set(filePath);
            }

            @Override
            public void onError(int code, String message) {
                stopped.set("error " + code);
            }
        });
        await(stopped);
        return stopped.get();
    }

    @Test
    public void firmwareQueryThenDownloadGivesTheServedFile() throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // The server holds firmware version 1.2.0 for this UUID, and its answer carries the
        // download URL used below.
        JL_HttpClient.getInstance().requestOTAFile("speaker-uuid-0001", "1", "1.0.0", into(result));
        await(result);
        OtaMessage ota = (OtaMessage) result.get();
        assertEquals("1.2.0", ota.getVersion());

        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fw.ufw");
        List<Float> progress = new ArrayList<>();
        // On success download returns the same path that was passed in.
        assertEquals(target.getPath(), download(ota.getUrl(), target.getPath(), progress));
        assertTrue(progress.size() > 1);
        // More than one report, with the last exactly 100, shows that progress is given in percent
        // up to completion.
        assertEquals(100f, progress.get(progress.size() - 1), 0f);
        // The file on disk must match the first firmware the server holds, byte for byte.
        assertArrayEquals(server.firmwares.get(0).data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void unknownFirmwareIsADataError() {
        AtomicReference<Object> result = new AtomicReference<>();
        JL_HttpClient.getInstance().requestOTAFile("no-such-uuid", "1", "1.0.0", into(result));
        await(result);
        // A UUID the server does not know yields error code 1007.
        assertTrue(result.get().toString().startsWith("1007:"));
    }

    @Test
    public void productDesignQueryListsTheProjectsDesigns() {
        AtomicReference<Object> result = new AtomicReference<>();
        // The server builds the design file names from both arguments, so for 7 and 1 the second
        // URL ends in "left-idle-7-1.png".
        JL_HttpClient.getInstance().requestProductDesign(7, 1, into(result));
        await(result);
        @SuppressWarnings("unchecked")
        List<ProductDesignMessage> designs = (List<ProductDesignMessage>) result.get();
        assertEquals(2, designs.size());
        assertEquals("PRODUCT_LOGO", designs.get(0).type);
        assertTrue(designs.get(1).url.endsWith("/files/left-idle-7-1.png"));
    }
}
