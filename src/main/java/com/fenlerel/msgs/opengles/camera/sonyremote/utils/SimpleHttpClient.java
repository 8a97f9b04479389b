package com.fenlerel.msgs.opengles.camera.sonyremote.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET and POST of text, for the Sony camera's device description and its JSON-RPC
 * web API. Any answer other than 200 is an IOException.
 */
public final class SimpleHttpClient {
    /**
     * A camera that cannot be reached fails after 10 s instead of blocking the caller.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 10000; // msec
    private static final int DEFAULT_READ_TIMEOUT = 10000; // msec
    private static final String CHARSET = "UTF-8";

    private SimpleHttpClient() {
    }

    public static String httpGet(String url) throws IOException {
        // The cast holds only for http and https URLs.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            connection.setReadTimeout(DEFAULT_READ_TIMEOUT);
            return readResponse(connection);
        } finally {
            // Also runs when readResponse throws for a status other than 200.
            connection.disconnect();
        }
    }

    /**
     * POST with the default read timeout.
     */
    public static String httpPost(String url, String postData) throws IOException {
        return httpPost(url, postData, DEFAULT_READ_TIMEOUT);
    }

    /**
     * @param timeout read timeout in ms: how long the answer may take, e.g. while the camera
     *                shoots or long-polls an event
     */
    public static String httpPost(String url, String postData, int timeout) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=" + CHARSET);
            OutputStream out = connection.getOutputStream();
            // The bytes are encoded in UTF-8, matching the charset named in Content-Type.
            out.write(postData.getBytes(CHARSET));
            // The body must be closed before the response is read.
            out.close();
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static String readResponse(HttpURLConnection connection) throws IOException {
        // This sends the request and waits for the status line, subject to the read timeout.
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + code + " from " + connection.getURL());
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // read may return fewer bytes than are left, so the loop runs until the end of the
            // stream.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            // The whole body is decoded at once, so a UTF-8 character split across two reads still
            // comes out right.
            return bytes.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
