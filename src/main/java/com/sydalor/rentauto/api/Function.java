/*
 * Holds the helpers the screens call: string values kept in the private rent_auto preferences, a
 * connectivity check, a form POST, a picture download and null-tolerant JSON lookups. The POST and
 * picture calls catch their failures instead of throwing: the POST answers a fixed error text and
 * the picture answers null. The JSON lookups answer a not-found text or null, so callers test
 * results against these values. Both network calls block until an answer arrives or a timeout
 * passes, so they belong off the main thread.
 */
package com.sydalor.rentauto.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The functions every screen shares: the app's stored keys, the network check, form posts,
 * pictures and the lookups the JSON answers are read with.
 */
public class Function {

    /**
     * Name of the single preferences file that both accessors use, which is why a value written is
     * read back.
     */
    private static final String PREFERENCES = "rent_auto";
    /**
     * Returned by postRequest on every failure; callers detect failure by comparing the answer
     * with this text.
     */
    private static final String POST_ERROR = "Ошибка при выполнении пост запроса";
    /**
     * Answer of checkJsonObjectStringParam for a null object, a missing key or a JSON null.
     */
    private static final String NOT_FOUND = "Данные не найдены";

    /**
     * A key never set reads as "false".
     */
    public String getStringResource(Context context, String key) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "false");
    }

    public void setStringResource(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getStringResource already sees the new value.
        editor.apply();
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service the device counts as offline.
        if (manager == null) return false;
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network, or one that isn't connected yet, both count as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts the params as a form and returns the answer's body, or POST_ERROR when the request
     * fails.
     */
    public String postRequest(String url, List<Param> params) {
        HttpURLConnection connection = null;
        try {
            // Joins key=value pairs with '&' in list order, each part URL-encoded as UTF-8. For
            // example, keys phone and send with values +7999 and empty give phone=%2B7999&send=.
            StringBuilder form = new StringBuilder();
            for (Param param : params) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(param.key, "UTF-8")).append('=').append(URLEncoder.encode(param.value, "UTF-8"));
            }
            byte[] body = form.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 15 s and reading up to 30 s, so a dead server ends in the
            // error text instead of hanging the thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any status but 200, other 2xx codes included, counts as failure, and the body isn't
            // read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return POST_ERROR;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
                // Decodes the whole body as UTF-8 in one go, so a multibyte character split across
                // two reads stays intact.
                return answer.toString("UTF-8");
            }
        } catch (Exception e) {
            // Catches everything, including a malformed URL, a null param key or value and I/O
            // errors, so the caller only ever sees the body or the error text.
            Log.w("Function - postRequest()", url + ": " + e);
            return POST_ERROR;
        } finally {
            // Runs on every path, the early returns included, so the connection is released each
            // time.
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Returns null when the picture can't be had.
     */
    public Bitmap loadImage(String url) {
        // The stream is closed after decoding. decodeStream itself answers null for bytes it can't
        // decode, and that null is passed on as well.
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.w("Function - loadImage()", url + ": " + e);
            return null;
        }
    }

    public String checkJsonObjectStringParam(JSONObject jsonObject, String key) {
        // isNull makes an explicit JSON null read as not found too. Other values come back as
        // their text, so a number 750 gives "750".
        if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) return NOT_FOUND;
        return jsonObject.optString(key);
    }

    public JSONObject checkJsonObjectObjectParam(JSONObject jsonObject, String key) {
        // optJSONObject answers null both for a missing key and for a value of another shape, such
        // as an array, so the caller can't tell the two apart.
        return jsonObject == null ? null : jsonObject.optJSONObject(key);
    }

    public JSONArray checkJsonObjectArrayParam(JSONObject jsonObject, String key) {
        return jsonObject == null ? null : jsonObject.optJSONArray(key);
    }

    /**
     * Tells whether the first value standing under key (written with its quotes and colon, as
     * "\"Card\":") in the JSON text is an object.
     */
    public boolean searchInJson(String json, String key) {
        // Plain text search, not parsing: only the first occurrence counts, wherever it is nested.
        // Because the key includes its quotes, "\"Card\":" does not match inside "\"CardList\":".
        int index = json.indexOf(key);
        if (index < 0) return false;
        // Skips whitespace after the key and decides on the first other character. For example,
        // "\"Transaction\": {" gives true and "\"Card\":[" gives false; a key at the very end of
        // the text gives false.
        for (int i = index + key.length(); i < json.length(); i++) {
            char c = json.charAt(i);
            if (!Character.isWhitespace(c)) return c == '{';
        }
        return false;
    }
}
