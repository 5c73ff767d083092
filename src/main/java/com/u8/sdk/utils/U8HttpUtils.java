/*
 * Sends form-encoded GET and POST requests over HttpURLConnection and reads the whole body as
 * UTF-8 text. Both public calls build their parameters with encode and pass them to request, which
 * opens the connection, writes any body, checks the status and logs each failure through the SDK
 * log before returning null.
 */
package com.u8.sdk.utils;

import com.u8.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls for worker threads. Each returns the response body, or null when the request
 * fails (no URL, no connection, a status other than 2xx); none throws.
 */
public class U8HttpUtils {

    private static final String TAG = "U8HttpUtils";
    /**
     * Milliseconds, used for both connecting and reading, so a call can wait 15 s to connect and
     * 15 s on each read.
     */
    private static final int TIMEOUT = 15000;

    /** GET with the params as the query string. */
    public static String httpGet(String url, Map<String, String> params) {
        String query = encode(params);
        // Adds "&" when the URL already has a query, else "?", e.g. "/p?a=1" with {b: "2"} becomes
        // "/p?a=1&b=2"; an empty or null map leaves the URL unchanged.
        if (url != null && query.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        return request("GET", url, null);
    }

    /** POST with the params as a UTF-8 form body. */
    public static String httpPost(String url, Map<String, String> params) {
        // An empty map still sends a POST with an empty body, since encode returns "" and only a
        // null body skips writing.
        return request("POST", url, encode(params));
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
                // A null value is sent as "key=" with nothing after the equals sign.
                if (e.getValue() != null) {
                    sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
        } catch (java.io.UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
        return sb.toString();
    }

    private static String request(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            // A null or malformed URL makes new URL throw, which the catch below turns into a null
            // result.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.e(TAG, method + " " + url + " answered " + code);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, method + " " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, errors included, so the connection is released either way.
                conn.disconnect();
            }
        }
    }
}
