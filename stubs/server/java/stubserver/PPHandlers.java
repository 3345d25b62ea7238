// Part of the stand-in server for the app's servers (see README): portable pump maintenance — the
// account's projects, pumps by district and near a position, and the four maintenance uploads.
// Store: ppprojects.json [{projectID, projectName, actionType, districts:[id], accounts:[account]}],
// ppdistrictoffices.json [{account, districtID}], pps.json [{ppid, unitNumber, longitude, latitude, type,
// districtID, caliberMachine}]; uploads go to ppinspections.json and their photos under ppphotos/.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class PPHandlers {

    static void register(StubServer s) {
        s.handle("/ppProjJson", PPHandlers::projects);
        s.handle("/ppDistJson", PPHandlers::pumpsByDistrict);
        s.handle("/ppCheckInJson", PPHandlers::pumpsNear);
        s.handle("/ppUplodDistrictURL", r -> upload(r, "1"));
        s.handle("/ppUplodPCMURL", r -> upload(r, "2"));
        s.handle("/ppUplodContractorURL", r -> upload(r, "3"));
        s.handle("/ppUplodContractorSubURL", r -> upload(r, "4"));
    }

    /** The account in the stored DES form that LoginActivity keeps, or "" when it cannot be read. */
    static String account(String des) {
        try {
            return CoreHandlers.decryptDES(des, CoreHandlers.DES_KEY, CoreHandlers.DES_IV);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * ?account= (DES) → {districtID, portablePumpProjects:[{projectID, projectName, actionType, districts}]}:
     * a district office account gets its district and no projects, others the projects they are on.
     */
    static void projects(Request r) throws Exception {
        String account = account(r.queryKeepPlus().get("account"));
        String districtID = "";
        JSONArray offices = StubServer.readArray("ppdistrictoffices.json");
        for (int i = 0; i < offices.length(); i++) {
            if (account.equals(offices.getJSONObject(i).optString("account"))) {
                districtID = offices.getJSONObject(i).optString("districtID");
            }
        }
        JSONArray out = new JSONArray();
        JSONArray all = StubServer.readArray("ppprojects.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.optJSONArray("accounts").toString().contains(JSONObject.quote(account))) {
                out.put(new JSONObject().put("projectID", p.getInt("projectID")).put("projectName", p.get("projectName"))
                        .put("actionType", p.get("actionType")).put("districts", p.get("districts")));
            }
        }
        r.json(new JSONObject().put("districtID", districtID).put("portablePumpProjects", out));
    }

    /** ?distIDs=a,b → the pumps of those districts. */
    static void pumpsByDistrict(Request r) throws Exception {
        String ids = r.query().get("distIDs");
        List<String> districts = Arrays.asList(ids == null ? new String[0] : ids.split(","));
        JSONArray pumps = StubServer.readArray("pps.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < pumps.length(); i++) {
            if (districts.contains(pumps.getJSONObject(i).optString("districtID"))) {
                out.put(pumps.getJSONObject(i));
            }
        }
        r.json(out);
    }

    /** ?dis=metres&lon=&lat= → the pumps within that distance of the position, nearest first. */
    static void pumpsNear(Request r) throws Exception {
        Map<String, String> q = r.query();
        double dis = Double.parseDouble(q.get("dis"));
        double lon = Double.parseDouble(q.get("lon")), lat = Double.parseDouble(q.get("lat"));
        JSONArray pumps = StubServer.readArray("pps.json");
        List<Object[]> near = new ArrayList<Object[]>();
        for (int i = 0; i < pumps.length(); i++) {
            JSONObject p = pumps.getJSONObject(i);
            double d = metres(lat, lon, p.getDouble("latitude"), p.getDouble("longitude"));
            if (d <= dis) {
                near.add(new Object[]{d, p});
            }
        }
        Collections.sort(near, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        JSONArray out = new JSONArray();
        for (Object[] n : near) {
            out.put(n[1]);
        }
        r.json(out);
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Multipart record of one maintenance form: text parts become its fields, file parts its photos
     * (saved under ppphotos/&lt;n&gt;/). Stored in ppinspections.json with maintainType, the plain account
     * and the photo paths; answers {"result":"ok"}.
     */
    static void upload(Request r, String maintainType) throws Exception {
        int n = StubServer.readArray("ppinspections.json").length() + 1;
        JSONObject record = new JSONObject().put("maintainType", maintainType);
        JSONArray photos = new JSONArray();
        for (Request.Part p : r.parts()) {
            if (p.filename != null) {
                String path = "ppphotos/" + n + "/" + p.name;
                StubServer.saveFile(path, p.data);
                photos.put(path);
            } else {
                record.put(p.name, p.text());
            }
        }
        record.put("account", account(record.optString("userAccount"))).put("photos", photos);
        StubServer.append("ppinspections.json", record);
        r.json(new JSONObject().put("result", "ok"));
    }
}
