/*
 * Reads and writes string settings in a single private preferences file. A key that was never
 * saved reads as the empty string.
 */
package tw.gov.melvaren.pro.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every key of the app lives in one preferences file, stored as text.
 */
public class SharedPreferencesModal {

    private static final String PREFERENCES_NAME = "tw.gov.melvaren.pro";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 取得設定值，未設定時回傳空字串
     */
    public static String getSharedPreferences(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    /**
     * 儲存設定值
     */
    public static void saveSharedPreferences(Context context, String key, String value) {
        // commit() writes synchronously, so the value is already stored when the call returns.
        getPreferences(context).edit().putString(key, value).commit();
    }
}
