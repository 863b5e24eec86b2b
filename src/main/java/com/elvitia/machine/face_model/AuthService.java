package com.elvitia.machine.face_model;

import android.util.Log;

import com.elvitia.machine.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;

/**
 * Face cloud calls. All block, so run them off the main thread. The host comes from the system
 * property "face.cloud.url" (ending with '/'), the credentials from "face.api.key" and
 * "face.secret.key"; without them no token is issued. Replies are the cloud's JSON; a call that
 * fails to get one returns {"error_code":-1,"error_msg":...} so callers parse it the same way.
 */
public class AuthService {
    private static final String TAG = AuthService.class.getName();

    /**
     * Fetches an access token with the configured credentials; null when it can't.
     */
    public static String getAuth() {
        String key = System.getProperty("face.api.key");
        String secret = System.getProperty("face.secret.key");
        if (baseUrl() == null || key == null || secret == null) {
            Log.e(TAG, "getAuth: face cloud not configured");
            return null;
        }
        try {
            String reply = post("oauth/2.0/token?grant_type=client_credentials&client_id="
                    + URLEncoder.encode(key, "UTF-8") + "&client_secret=" + URLEncoder.encode(secret, "UTF-8"), "");
            return new JSONObject(reply).optString("access_token", null);
        } catch (IOException | JSONException e) {
            Log.e(TAG, "getAuth: " + e);
            return null;
        }
    }

    /**
     * 1:N search of a Base64 face in one group.
     */
    public static String faceSearch(String token, String image, String groupId) {
        return call("rest/2.0/face/v3/search", token, image, groupId, null);
    }

    /**
     * Looks up a user (the caller passes the already hashed id).
     */
    public static String userGet(String token, String userId, String groupId) {
        return call("rest/2.0/face/v3/faceset/user/get", token, null, groupId, userId);
    }

    /**
     * Registers a face under the MD5 of the ID number, the key userGet and the SIP2 account use.
     */
    public static String add(String token, String userId, String image, String groupId) {
        return call("rest/2.0/face/v3/faceset/user/add", token, image, groupId, md5(userId));
    }

    /**
     * Replaces the face of the user keyed by the MD5 of the ID number.
     */
    public static String faceUpdate(String token, String image, String groupId, String userId) {
        return call("rest/2.0/face/v3/faceset/user/update", token, image, groupId, md5(userId));
    }

    private static String call(String path, String token, String image, String groupId, String userId) {
        try {
            if (baseUrl() == null) {
                return error("face cloud not configured");
            }
            JSONObject body = new JSONObject();
            if (image != null) {
                body.put("image", image).put("image_type", "BASE64");
            }
            if (userId != null) {
                body.put("user_id", userId).put("group_id", groupId);
            } else {
                body.put("group_id_list", groupId);
            }
            return post(path + "?access_token=" + URLEncoder.encode(token, "UTF-8"), body.toString());
        } catch (IOException | JSONException e) {
            Log.e(TAG, path + ": " + e);
            return error(String.valueOf(e.getMessage()));
        }
    }

    private static String baseUrl() {
        return System.getProperty("face.cloud.url");
    }

    private static String post(String path, String json) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        try {
            conn.setConnectTimeout(10_000);
            conn.setReadTimeout(15_000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream input = in) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = input.read(chunk)) > 0) {
                    buf.write(chunk, 0, n);
                }
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }

    private static String md5(String userId) {
        try {
            return Util.getMD5(userId);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String msg) {
        try {
            return new JSONObject().put("error_code", -1).put("error_msg", msg).toString();
        } catch (JSONException e) {
            return "{\"error_code\":-1}";
        }
    }
}
