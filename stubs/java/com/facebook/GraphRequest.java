// Stand-in for the Facebook SDK 4.x (com.facebook.GraphRequest), not rebuilt: the "/me" request answers
// locally, without network, from the account the access token names (see StubAccessTokens): HTTP 200 and
// JSON with the requested fields among id, name and email (email only when the account has one, not for a
// phone-number account). An
// access token the stand-in did not make gets HTTP 400 and no JSON. The answer comes on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final String email = accessToken == null ? null : StubAccessTokens.emailOf(accessToken.getToken());
        final JSONObject object = email == null ? null : me(email);
        final HttpURLConnection connection;
        try {
            connection = new LocalConnection(new URL("https://graph.facebook.com/me"),
                    object != null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_BAD_REQUEST);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse(connection));
            }
        });
    }

    /** The account's profile, with the fields asked in the "fields" parameter (all three when none). */
    private JSONObject me(String email) {
        String fields = parameters.getString("fields");
        List<String> asked = fields == null ? Arrays.asList("id", "name", "email")
                : Arrays.asList(fields.replace(" ", "").split(","));
        JSONObject me = new JSONObject();
        try {
            me.put("id", idOf(email));
            if (asked.contains("name")) {
                int at = email.indexOf('@');
                me.put("name", at > 0 ? email.substring(0, at) : "Facebook User");
            }
            if (asked.contains("email") && email.contains("@")) {
                me.put("email", email);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }

    /** A stable 16-digit id for the account, from its e-mail. */
    private static String idOf(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            return "1" + new BigInteger(1, digest).toString().substring(0, 15);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A connection that is never opened: it only reports the stand-in's response code. */
    private static final class LocalConnection extends HttpURLConnection {

        LocalConnection(URL url, int code) {
            super(url);
            responseCode = code;
            responseMessage = code == HTTP_OK ? "OK" : "Bad Request";
        }

        @Override
        public int getResponseCode() {
            return responseCode;
        }

        @Override
        public String getResponseMessage() {
            return responseMessage;
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
