/*
 * Copies each key/value pair of a Hashtable into a new Bundle as strings; an empty table gives an
 * empty Bundle.
 */
package tw.gov.melvaren.pro.data;

import android.os.Bundle;

import java.util.Hashtable;
import java.util.Map;

public class BundleModal {

    /**
     * 將 Hashtable 內每一組 key/value 以字串放入 Bundle
     */
    public static Bundle CreateBundle(Hashtable<String, String> data) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
