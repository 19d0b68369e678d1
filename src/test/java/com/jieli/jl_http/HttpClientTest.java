/*
 * Checks the device licence request against a local firmware server. With an API key in the app's
 * metadata the request is signed and sent, and the server refuses it; without a key it fails
 * before any request is made. Results arrive through the helpers in JL_HttpClientTest, which store
 * either the data or a string of the form "code:message".
 */
package com.jieli.jl_http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.jieli.aimate.TestSupport;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FirmwareServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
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

    @Test
    public void licenceCheckIsRefusedByTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        // The app's own key stays a placeholder; the host gives one so the request is signed and sent.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The key is written into the package manager's mutable package info before getInstance is
        // called, so the client reads it from the metadata.
        info.metaData.putString("com.jieli.api_key", "host-key");
        AtomicReference<Object> result = new AtomicReference<>();
        HttpClient.getInstance(app).checkDeviceLicense("licence-data", JL_HttpClientTest.into(result));
        JL_HttpClientTest.await(result);
        // The refusal arrives as code 403 with the server's message, and the licence token is left
        // as an empty string.
        assertEquals("403:license refused", result.get());
        assertEquals("", HttpClient.getInstance(app).getLicenseToken());
        // The server records each licence request body, and the first one carries the data as the
        // form field license_data.
        assertTrue(server.licenceRequests.get(0).contains("license_data=licence-data"));
    }

    @Test
    public void licenceCheckWithoutKeyStopsBeforeTheServer() {
        AtomicReference<Object> result = new AtomicReference<>();
        // This test adds no key to the metadata, unlike the test above.
        HttpClient.getInstance(RuntimeEnvironment.getApplication()).checkDeviceLicense("licence-data", JL_HttpClientTest.into(result));
        JL_HttpClientTest.await(result);
        // Without a key the error code is 1001, and the server records no request at all.
        assertTrue(result.get().toString().startsWith("1001:"));
        assertTrue(server.licenceRequests.isEmpty());
    }
}
