/*
 * Robolectric tests that send real requests through RxHttpUtils to a backend that BackendProcess
 * is made to run once for the class, and check which ACallback method fires. A body with
 * resultCode 0 reaches onSuccess and any other code reaches onErrorCode. A body without resultCode
 * is routed by its success field. Transport faults reach onFail with a numeric code and message.
 * Each test builds a request, hands an Outcome to request, and polls with await, which idles the
 * main looper between short sleeps until a callback has fired. The last test signs in first, then
 * uploads a file to check progress reporting.
 */
package brivitor.netlibrary.http;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import brivitor.netlibrary.http.callback.ACallback;
import brivitor.netlibrary.http.callback.UCallback;
import brivitor.netlibrary.http.request.PostRequest;
import brivitor.netlibrary.request.ApiBaseRequest;
import host.BackendProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each routing branch of the request layer against the backend stand-in (BackendProcess).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RxHttpUtilsTest {
    /**
     * Base URLs of the login, auth and upload services; each request appends its path to one of
     * them.
     */
    private static final String LOGIN = "http://api.service.example/osfingerlogin/";
    private static final String AUTH = "http://api.service.example/osfingerauth/";
    private static final String UPLOAD = "http://api.service.example/osfingerupload/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void backend() {
        // Runs once before any test, so every request below has a backend to answer it.
        BackendProcess.ensureRunning();
    }

    /** Records which callback fired, with what, and on which thread. */
    static class Outcome extends ACallback<String> {
        /**
         * Stays null until a callback fires; await polls it to know when to stop.
         */
        String branch;
        JsonObject body;
        int code;
        String msg;
        /**
         * Taken from the looper of the thread running the callback, so tests can check that
         * delivery happens on the main thread.
         */
        boolean onMainThread;

        private void fired(String name) {
            branch = name;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onSuccess(JsonObject data) {
            body = data;
            fired("onSuccess");
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            code = errCode;
            msg = errMsg;
            fired("onFail");
        }

        @Override
        public void onErrorCode(JsonObject data) {
            body = data;
            fired("onErrorCode");
        }
    }

    private static Outcome run(ApiBaseRequest<?> request) {
        Outcome outcome = new Outcome();
        request.request(outcome);
        return await(outcome);
    }

    private static Outcome await(Outcome outcome) {
        // Gives up after 600 rounds of idle plus a 25 ms sleep, about 15 s, and the assertion
        // below then fails with no callback.
        for (int i = 0; i < 600 && outcome.branch == null; i++) {
            // Idling runs callbacks already posted to the main looper. Sleeping only when none has
            // fired gives the network thread time to post one.
            shadowOf(Looper.getMainLooper()).idle();
            if (outcome.branch == null) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        assertTrue("no callback", outcome.branch != null);
        return outcome;
    }

    /**
     * Reads alternating keys and values, e.g. params("a","1","b","2") gives {a=1, b=2}, so it must
     * be given an even number of strings.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Prints the digest as 32 lowercase hex digits, keeping leading zeros that BigInteger
        // would drop.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void resultCodeZeroReachesOnSuccessOnTheMainThreadWhenRequestedFromAWorker() throws Exception {
        final Outcome outcome = new Outcome();
        // The request is started on a worker thread that is joined before waiting. The callback
        // must still arrive on the main looper.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                RxHttpUtils.POST("user/checkEmailExist.html?").baseUrl(LOGIN)
                        .addParams(params("email", "demo@example.com")).request(outcome);
            }
        });
        worker.start();
        worker.join();
        await(outcome);
        assertEquals("onSuccess", outcome.branch);
        assertTrue(outcome.onMainThread);
        assertEquals(0, outcome.body.get("resultCode").getAsInt());
    }

    @Test
    public void otherResultCodeReachesOnErrorCode() {
        Outcome outcome = run(RxHttpUtils.POST("user/checkEmailExist.html?").baseUrl(LOGIN)
                .addParams(params("email", "nobody@example.com")));
        assertEquals("onErrorCode", outcome.branch);
        // This address gets resultCode -1, which is not 0 and so goes to onErrorCode.
        assertEquals(-1, outcome.body.get("resultCode").getAsInt());
    }

    @Test
    public void staleSessionGetsMinus9999InOnErrorCode() {
        Outcome outcome = run(RxHttpUtils.POST("version/checkAppVersion.html?").baseUrl(AUTH)
                .addParams(params("userId", "10001", "sessionId", "stale")));
        assertEquals("onErrorCode", outcome.branch);
        // The stale session yields -9999, read as a string here; this is the code
        // ActivityManagerUtils.sessionExpire acts on.
        assertEquals("-9999", outcome.body.get("resultCode").getAsString());
    }

    @Test
    public void bodyWithoutResultCodeIsRoutedBySuccess() {
        Outcome outcome = run(RxHttpUtils.POST("recaptcha/api/siteverify").baseUrl("https://www.google.com/")
                .addParams(params("secret", "s", "response", "forged")));
        // The body has success set to false and no resultCode, and it lands in onErrorCode.
        assertEquals("onErrorCode", outcome.branch);
        assertEquals(false, outcome.body.get("success").getAsBoolean());
    }

    @Test
    public void refusedConnectionReachesOnFailWithNetworkError() {
        // A refused connection to port 9 on localhost maps to code 1002 and "Network error", still
        // delivered on the main thread.
        Outcome outcome = run(RxHttpUtils.POST("version/checkAppVersion.html?").baseUrl("http://127.0.0.1:9/"));
        assertEquals("onFail", outcome.branch);
        assertEquals(1002, outcome.code);
        assertEquals("Network error", outcome.msg);
        assertTrue(outcome.onMainThread);
    }

    @Test
    public void httpErrorStatusReachesOnFailWithHttpCode() {
        // An unknown path gets an HTTP error status, which maps to 1003 with its own message.
        Outcome outcome = run(RxHttpUtils.POST("no/such/path.html?").baseUrl(AUTH));
        assertEquals("onFail", outcome.branch);
        assertEquals(1003, outcome.code);
        assertEquals("Network exception, please try again later", outcome.msg);
    }

    @Test
    public void emptyBaseUrlReachesOnFailInsteadOfThrowing() {
        // What the shop screens send before the pad list has stored SpCache "baseOsfingerauth".
        Outcome outcome = run(RxHttpUtils.POST("goods/getGoods.html?").baseUrl(""));
        // An empty base URL must end in onFail with code 1000 rather than an exception thrown from
        // request.
        assertEquals("onFail", outcome.branch);
        assertEquals(1000, outcome.code);
    }

    @Test
    public void multipartUploadReportsProgressUpTo100() throws Exception {
        // getKey returns userId and signKey. Then sign = md5(md5(userId + "##demo1234") + signKey)
        // goes to getUser, whose session id is used for the upload.
        JsonObject key = run(RxHttpUtils.POST("user/getKey.html?").baseUrl(LOGIN)
                .addParams(params("userName", "demo@example.com"))).body.getAsJsonObject("resultInfo");
        String userId = key.get("userId").getAsString();
        String sign = md5(md5(userId + "##demo1234") + key.get("signKey").getAsString());
        Outcome login = run(RxHttpUtils.POST("user/getUser.html?").baseUrl(LOGIN)
                .addParams(params("userName", "demo@example.com", "sign", sign, "uuid", "test")));
        assertEquals("onSuccess", login.branch);
        String session = login.body.getAsJsonObject("resultInfo").get("session").getAsString();

        File log = folder.newFile("player.log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            // Writes 300 KiB of zeros, enough for the upload to report progress more than once.
            out.write(new byte[300 * 1024]);
        }
        // One-element arrays let the anonymous callback store values that the test reads after run
        // returns.
        final float[] lastPercent = {-1};
        final int[] calls = {0};
        Outcome outcome = run(RxHttpUtils.UPLOAD("upload/uploadUserLog.html?", new UCallback() {
            @Override
            public void onProgress(long total, long current, float percent) {
                lastPercent[0] = percent;
                calls[0]++;
            }

            @Override
            public void onFail(int errCode, String errMsg) {
            }
        }).addParams(params("userId", userId, "sessionId", session, "logType", "player"))
                .addFile("scriptFile", log).baseUrl(UPLOAD));
        assertEquals("onSuccess", outcome.branch);
        // The last reported percent must be exactly 100, and there must have been more than one
        // progress call.
        assertEquals(100f, lastPercent[0], 0f);
        assertTrue(calls[0] > 1);
    }
}
