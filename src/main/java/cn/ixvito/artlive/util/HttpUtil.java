package cn.ixvito.artlive.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Requests to the backend, called from worker threads. The backend replies
 * {"success": …, "message": …, "entity": …}; HTTP and network errors throw.
 */
public class HttpUtil {
    private static final String TAG = "hmsoftlog-HttpUtil";

    // The whole reply, not read as an envelope (global.json is a plain JSON file)
    public static JSONObject HttpRequestObject(String path, Map<String, String> params) throws Exception {
        return post(path, params, false);
    }

    // The entity; a refusal throws an Exception carrying the server's message
    public static JSONObject HttpRequestEntity(String path, Map<String, String> params) throws Exception {
        return post(path, params, true).getJSONObject("entity");
    }

    // The entity, or null on a refusal
    public static JSONObject HttpRequestMap(String path, Map<String, String> params) throws Exception {
        JSONObject reply = post(path, params, false);
        return reply.getBooleanValue("success") ? reply.getJSONObject("entity") : null;
    }

    public static JSONArray HttpRequestArray(String path, Map<String, String> params) throws Exception {
        return post(path, params, true).getJSONArray("entity");
    }

    public static String HttpRequestString(String path, Map<String, String> params) throws Exception {
        return post(path, params, true).getString("entity");
    }

    // null when the reply has no entity
    public static Integer HttpRequestInteger(String path, Map<String, String> params) throws Exception {
        return post(path, params, true).getInteger("entity");
    }

    public static void HttpRequestSilent(String path, Map<String, String> params) throws Exception {
        post(path, params, true);
    }

    // The picture at a full address
    public static Bitmap HttpRequestBitMap(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            conn.disconnect();
        }
    }

    // Posts params as a UTF-8 form to backend + path and parses the JSON reply. When checked, a
    // refusal ("success" not true) throws an Exception carrying the server's message.
    private static JSONObject post(String path, Map<String, String> params, boolean checked) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) continue; // a null value is not sent
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        String backend = System.getProperty("artlive.backend", "https://portal.example/bk/");
        Log.i(TAG, "post: " + path);
        HttpURLConnection conn = (HttpURLConnection) new URL(backend + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject reply;
            try (InputStream in = conn.getInputStream()) {
                reply = JSON.parseObject(in, JSONObject.class);
            }
            if (checked && !reply.getBooleanValue("success")) {
                throw new Exception(reply.getString("message"));
            }
            return reply;
        } finally {
            conn.disconnect();
        }
    }
}
