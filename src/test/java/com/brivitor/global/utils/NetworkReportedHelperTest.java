/*
 * Checks that a network failure report clears its SpCache flag only when the gather service
 * accepts it. Each test starts a loopback HTTP server and points BrivitorApi.GATHER at it, and the
 * server records every request and answers with the current resultCode. The helper posts its
 * result on the main looper and logs it under "gather", so awaitOutcomes drives the looper until
 * those log lines appear. tearDown restores GATHER and stops the server, so later tests reach the
 * real address again.
 */
package com.brivitor.global.utils;

import android.app.Application;
import android.os.Looper;

import com.brivitor.global.BriviTor;
import com.brivitor.global.api.BrivitorApi;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import brivitor.netlibrary.cache.SpCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A report clears its SpCache flag only when the gather service takes it (resultCode 0), so a
 * refused report is sent again at the next start. The service is a small local server here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkReportedHelperTest {

    private HttpServer server;
    /**
     * GATHER as it was before setUp, put back in tearDown.
     */
    private String gather;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it between
     * reports.
     */
    private volatile int resultCode;
    /**
     * Each entry is the request path, a space, then the request body. The server thread appends
     * under the list's lock.
     */
    private final List<String> bodies = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // The helper and SpCache need a context before any report is sent.
        BriviTor.appContext = RuntimeEnvironment.getApplication();
        // The helper logs each outcome under "gather"; the tests wait for those lines.
        BriviTor.setLog = true;
        // Port 0 lets the system pick a free port, so parallel runs don't clash. A backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[8192];
                // Starting with the path lets the tests tell the gatherControlFail and
                // gatherRequestFail endpoints apart with startsWith.
                StringBuilder body = new StringBuilder(exchange.getRequestURI().getPath()).append(' ');
                // Reads the whole request body, chunk by chunk, until the stream has no more
                // bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                }
                synchronized (bodies) {
                    bodies.add(body.toString());
                }
                // Answers with the resultCode the test set just before the call, so each test
                // controls whether the report counts as accepted.
                byte[] answer = ("{\"resultCode\":" + resultCode + ",\"resultInfo\":\"\"}").getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                // The length is sent up front because the body is a fixed byte array.
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
        gather = BrivitorApi.GATHER;
        // Sends every report to the local server. The trailing slash makes the endpoint name the
        // whole request path.
        BrivitorApi.GATHER = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        BriviTor.setLog = false;
        BrivitorApi.GATHER = gather;
        server.stop(0);
    }

    /** Runs the main looper until the helper has logged count outcomes. */
    private static void awaitOutcomes(int count) throws InterruptedException {
        // Polls at most 800 times with 25 ms sleeps, about 20 seconds. Each pass runs the tasks
        // the helper has posted to the main looper.
        for (int i = 0; i < 800 && ShadowLog.getLogsForTag("gather").size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Expects exactly count lines, so an extra outcome also fails the test.
        assertEquals(count, ShadowLog.getLogsForTag("gather").size());
    }

    @Test
    public void controlFailReportClearsItsFlagOnlyWhenAccepted() throws Exception {
        SpCache spCache = SpCache.getInstance(RuntimeEnvironment.getApplication());
        // The test expects the host set here to show up as controlIp in reports sent through
        // getInstance().
        new NetworkReportedHelper().setHost("controller.example", 9000, "room-la");

        spCache.put("gather_controller", true);
        // A resultCode of 1 is a refusal, so the flag must still be set after this outcome.
        resultCode = 1;
        NetworkReportedHelper.getInstance().gatherControlFail(RuntimeEnvironment.getApplication(), 13316, "PAD01");
        awaitOutcomes(1);
        assertTrue(spCache.get("gather_controller", false));

        resultCode = 0;
        NetworkReportedHelper.getInstance().gatherControlFail(RuntimeEnvironment.getApplication(), 13316, "PAD01");
        awaitOutcomes(2);
        assertFalse(spCache.get("gather_controller", false));

        // Index 1 is the second, accepted report.
        String body = bodies.get(1);
        assertTrue(body, body.startsWith("/gatherControlFail "));
        assertTrue(body, body.contains("padCode=PAD01") && body.contains("controlIp=controller.example")
                && body.contains("errCode=13316"));
    }

    @Test
    public void requestFailReportClearsTheRequestFlag() throws Exception {
        SpCache spCache = SpCache.getInstance(RuntimeEnvironment.getApplication());
        spCache.put("gather_request", true);
        // Both flags are set to show that a request report clears only its own flag.
        spCache.put("gather_controller", true);
        resultCode = 0;
        NetworkReportedHelper.getInstance().gatherRequestFail(RuntimeEnvironment.getApplication(), 1002, "pad/getPadList.html?");
        awaitOutcomes(1);
        // Exactly one request, so the report was not retried after it was accepted.
        assertEquals(1, bodies.size());
        assertTrue(bodies.get(0), bodies.get(0).startsWith("/gatherRequestFail "));
        assertFalse(spCache.get("gather_request", false));
        assertTrue(spCache.get("gather_controller", false));
    }
}
