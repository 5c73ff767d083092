/*
 * Stand-in for the Adyen Checkout SDK's AsyncHttpClient: one HTTP POST of a body on a worker thread, the
 * answer (a 2xx body, else the failure) delivered on the main thread. Callable from any thread.
 */
package com.adyen.core.utils;

import android.os.Handler;
import android.os.Looper;

import com.adyen.core.interfaces.HttpResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AsyncHttpClient {

    public static void post(final String url, final Map<String, String> headers, final String data,
            final HttpResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] body = null;
                Throwable failure = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        conn.setRequestProperty(h.getKey(), h.getValue());
                    }
                    OutputStream out = conn.getOutputStream();
                    out.write(data.getBytes("UTF-8"));
                    out.close();
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        throw new IOException("HTTP " + code + " from " + url);
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        bytes.write(buf, 0, n);
                    }
                    in.close();
                    conn.disconnect();
                    body = bytes.toByteArray();
                } catch (Exception e) {
                    failure = e;
                }
                final byte[] response = body;
                final Throwable error = failure;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(error);
                        }
                    }
                });
            }
        }).start();
    }
}
