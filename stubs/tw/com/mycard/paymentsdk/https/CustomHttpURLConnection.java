/*
 * Stand-in for the MyCard payment SDK's CustomHttpURLConnection: an HTTP POST of form fields that returns the
 * body (null for a status other than 2xx). Like the MyCard service, which knows the trade each auth code was
 * issued for, the SDK stand-in remembers it from the auth code answers it carries (data.AuthCode with
 * data.FacTradeSeq), so that its pay screen can report the trade.
 */
package tw.com.mycard.paymentsdk.https;

import android.content.ContentValues;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomHttpURLConnection {
    /** auth code -> the trade (FacTradeSeq) it was issued for */
    public static final Map<String, String> tradeOfAuthCode = new ConcurrentHashMap<>();

    public static String postByHttpURLConnection(String url, ContentValues values) throws IOException {
        StringBuilder form = new StringBuilder();
        for (String key : values.keySet()) {
            Object v = values.get(key);
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(v == null ? "" : URLEncoder.encode(String.valueOf(v), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        if (conn.getResponseCode() / 100 != 2) {
            return null;
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        String body = bytes.toString("UTF-8");
        try {
            JSONObject data = new JSONObject(body).optJSONObject("data");
            if (data != null && data.has("AuthCode") && data.has("FacTradeSeq")) {
                tradeOfAuthCode.put(data.getString("AuthCode"), data.getString("FacTradeSeq"));
            }
        } catch (Exception e) {
            // not an auth code answer
        }
        return body;
    }
}
