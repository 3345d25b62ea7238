/*
 * Builds an in-memory KeyStore that holds one X.509 certificate read from the app's assets, for
 * use as a trust source. The static fields name asset files that callers can pass as the file
 * argument.
 */
package tw.gov.melvaren.pro;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class CertificateUtil {

    /**
     * Asset file names for the file argument of getAuthCert.
     */
    public static String FMG_CERTIFICATE = "fmg.cer";
    public static String FHY_CERTIFICATE = "fhy.cer";
    public static String CWB_CERTIFICATE = "cwb.cer";


    /**
     * 回傳含有 assets 中指定憑證的金鑰庫，失敗時回傳 null
     */
    public static KeyStore getAuthCert(Context context, String file)
    {
        KeyStore keyStore = null;

        try
        {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream cert = new BufferedInputStream(context.getAssets().open(file));
            Certificate ca;
            try
            {
                ca = cf.generateCertificate(cert);
            } finally
            {
                // Closing in finally releases the asset stream even when parsing throws.
                cert.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) creates an empty keystore; setCertificateEntry would throw on an
            // unloaded one.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
        }
        catch (Exception e)
        {
            // Errors are only logged. A failure before getInstance returns leaves the result null;
            // a later failure returns a keystore with no "ca" entry.
            e.printStackTrace();
        }
        return keyStore;
    }
}
