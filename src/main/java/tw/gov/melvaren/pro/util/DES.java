/*
 * Turns text into Base64 cipher text and back with a shared key and iv. Both public methods get a
 * freshly initialised cipher from getCipher and differ only in its mode and in which side of the
 * cipher they apply UTF-8 and Base64.
 */
package tw.gov.melvaren.pro.util;

import android.util.Base64;
import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding with an 8-character key and iv (their UTF-8 bytes); the cipher text is
 * Base64 without line breaks. A failure gives an empty string.
 */
public class DES {
    private static final String TAG = "DES";

    public static String encryptDES(String text, String key, String iv) {
        try {
            byte[] data = getCipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes("UTF-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }

    public static String decryptDES(String text, String key, String iv) {
        try {
            byte[] data = getCipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return "";
        }
    }

    /**
     * DESKeySpec reads the first 8 key bytes and throws if there are fewer. An iv that isn't 8
     * bytes makes init throw, which the callers turn into an empty string.
     */
    private static Cipher getCipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
