/*
 * Builds one shared two-way lookup between district ids and names from the Administrative string
 * array. It is built on the first call, and every later call returns the same map.
 */
package tw.gov.melvaren.pro.datatype;

import android.content.Context;

import java.util.HashMap;

import tw.gov.melvaren.pro.R;

public class District {
    private static HashMap<String, String> ST_Mapping = null;
    public String districtName;
    public String districtID;

    public static HashMap<String, String> getMap(Context context) {
        if (ST_Mapping == null) {
            ST_Mapping = new HashMap<>();
            String[] administrative = context.getResources().getStringArray(R.array.Administrative);
            for (String district : administrative) {
                // An entry "X,Y" stores both X→Y and Y→X. An entry without a comma throws
                // ArrayIndexOutOfBoundsException, and context is only read on the first call.
                String[] districtIDName = district.split(",");
                ST_Mapping.put(districtIDName[0], districtIDName[1]);
                ST_Mapping.put(districtIDName[1], districtIDName[0]);
            }
        }

        return ST_Mapping;
    }
}
