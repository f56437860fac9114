/*
 * Opens an HttpURLConnection for a GET request with 15-second connect and read timeouts. The
 * connection is not made until the caller reads from it.
 */
package com.valmera.forhouse.database;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the GET connection that Reg_oyna.readUrlLine reads.
 */
public class HttpConnector {

    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("GET");
        // Going past either limit raises a SocketTimeoutException in the caller's read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }
}
