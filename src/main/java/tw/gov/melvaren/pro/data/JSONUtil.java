package tw.gov.melvaren.pro.data;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import tw.gov.melvaren.pro.CertificateUtil;

/**
 * Like JSONModal, but an https URL is trusted through the named certificate in assets
 * (CertificateUtil). A plain http URL is fetched as it is. Failures give null.
 */
public class JSONUtil {
    private static final String TAG = "JSONUtil";

    /**
     * 取得 JSON 物件中指定名稱的陣列
     */
    public static JSONArray getJSONArrayByArrayName(String url, String arrayName, String certificate) {
        try {
            return new JSONObject(getText(url, certificate)).getJSONArray(arrayName);
        } catch (Exception e) {
            Log.e(TAG, url + " >> " + e.toString());
            return null;
        }
    }

    public static JSONObject getJSONObject(String url, String certificate) {
        try {
            return new JSONObject(getText(url, certificate));
        } catch (Exception e) {
            Log.e(TAG, url + " >> " + e.toString());
            return null;
        }
    }

    private static String getText(String url, String certificate) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            // The callers hand in no Context, so the running application supplies the assets.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(CertificateUtil.getAuthCert(context, certificate));
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        return JSONModal.read(connection);
    }
}
