/*
 * Plain HTTP: POSTs a JSON body and hands back the response body, waiting for it.
 */
package com.velsavan.core.network;

import com.velsavan.core.LogTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SimpleHTTP {
    /**
     * Applied separately to the connect and to each read, so a slow response can take longer than
     * 15 seconds in all.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * The response body when the server answered 2xx; null on any failure.
     */
    public static String postJsonToUrl(String json, String url) {
        HttpURLConnection connection = null;
        try {
            // The call blocks until the response or a timeout, so on Android it must not run on
            // the main thread.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null json throws here, and like any other exception in the try it ends in the
                // catch, which returns null.
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode sends the request and reads the status; a 3xx, 4xx or 5xx status
            // counts as a failure below.
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                LogTool.e("ZEN:", "POST %s failed with HTTP %d", url, code);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until read returns -1 at the end of the stream; the body is then decoded
                // as UTF-8, whatever charset the server declares.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (Exception e) {
            LogTool.e("ZEN:", "POST %s failed: %s", url, e.toString());
            return null;
        } finally {
            // Runs on every path, including the early returns, so the connection is always
            // released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
