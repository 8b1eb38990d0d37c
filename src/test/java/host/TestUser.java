package host;

import android.content.Context;
import android.os.Looper;

import com.brivitor.global.api.BrivitorApi;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import brivitor.netlibrary.StringHelper;
import brivitor.netlibrary.cache.SpCache;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: signs an account in over the backend stand-in (user/getKey, user/getUser) and stores what
 * LoginActivity.performLoginSuccess stores, so that a test of a signed-in screen starts signed in.
 */
public final class TestUser {

    private TestUser() {
    }

    /** Signs in with e-mail and password; returns the userId. */
    public static String signIn(String email, String password) throws Exception {
        BackendProcess.ensureRunning();
        JsonObject key = post("/osfingerlogin/user/getKey.html", "userName", email, "password", password);
        String userId = key.get("userId").getAsString();
        String sign = md5(md5(userId + "##" + password) + key.get("signKey").getAsString());
        JsonObject user = post("/osfingerlogin/user/getUser.html", "userName", email, "sign", sign, "uuid", "test");
        Context c = RuntimeEnvironment.getApplication();
        SpCache sp = SpCache.getInstance(c);
        sp.put("login_type", "email");
        sp.put("user_email", email);
        sp.put("savedUsername", StringHelper.rot47(email));
        sp.put("savedPassword", StringHelper.rot47(password));
        sp.put("userSession", user.get("session").getAsString());
        sp.put("userId", userId);
        sp.put("byLogin", "normal");
        sp.put("logoutTag", "yes");
        return userId;
    }

    /**
     * Idles the main looper until the condition holds; fails after 10 s, naming what was awaited and the
     * last toast (the app's network answers arrive on other threads and are shown through the main looper).
     */
    public static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** The demo account of seed.json. */
    public static String signInDemo() throws Exception {
        return signIn("demo@example.com", "demo1234");
    }

    private static JsonObject post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        Request request = new Request.Builder().url(BrivitorApi.HOST_ADDRESS + path).post(body.build()).build();
        String text = new OkHttpClient().newCall(request).execute().body().string();
        JsonObject answer = new JsonParser().parse(text).getAsJsonObject();
        if (answer.get("resultCode").getAsInt() != 0) {
            throw new IllegalStateException(path + ": " + text);
        }
        return answer.getAsJsonObject("resultInfo");
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }
}
