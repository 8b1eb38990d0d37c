// Stand-in for the Facebook SDK 4.x (com.facebook.GraphResponse), not rebuilt: the answer of a stand-in
// Graph request, with the connection it answered on (its response code is what callers read).
package com.facebook;

import java.net.HttpURLConnection;

public class GraphResponse {

    private final HttpURLConnection connection;

    GraphResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }
}
