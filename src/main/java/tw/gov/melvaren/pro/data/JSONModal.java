package tw.gov.melvaren.pro.data;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads JSON from a URL with an HTTP GET, as UTF-8 text. No connection, an error status or a
 * body that is not the expected JSON gives null.
 */
public class JSONModal {
    private static final String TAG = "JSONModal";

    /**
     * 取得最外層為陣列的 JSON
     */
    public static JSONArray getJSONArray(String url) {
        try {
            return new JSONArray(getText(url));
        } catch (Exception e) {
            Log.e(TAG, url + " >> " + e.toString());
            return null;
        }
    }

    /**
     * 取得最外層為物件的 JSON
     */
    public static JSONObject getJsonObject(String url) {
        try {
            return new JSONObject(getText(url));
        } catch (Exception e) {
            Log.e(TAG, url + " >> " + e.toString());
            return null;
        }
    }

    /**
     * 取得 JSON 物件中指定名稱的陣列
     */
    public static JSONArray getJSONArrayByName(String url, String name) {
        try {
            return new JSONObject(getText(url)).getJSONArray(name);
        } catch (Exception e) {
            Log.e(TAG, url + " >> " + e.toString());
            return null;
        }
    }

    private static String getText(String url) throws IOException {
        return read(new URL(url).openConnection());
    }

    /**
     * Sends the GET and reads the whole body as UTF-8; an error status throws IOException.
     */
    static String read(URLConnection connection) throws IOException {
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        try {
            StringBuilder text = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }
}
