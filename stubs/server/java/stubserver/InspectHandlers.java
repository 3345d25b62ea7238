// Part of the stand-in server for the app's servers (see README): survey and flood inspection — the
// account's projects and flood events, the extra option lists, local drains and facilities near a
// position, and the four record uploads.
// Store: surveyprojects.json [{accounts:[account], projectType, projectID, projectName, inspectAreas:[{inspectAreaID,
// inspectAreaName, inspectFacility, localDrain:[...], facility:[{name, id, LDID, lat, lon, type}]}]}],
// surveyextra.json {BrokenDike, PoliceInspectType, InDisasterInspectType, FloodDepthClassify, Underpass, Basin},
// floodevents.json [{EventID, EventName, start, end}], localdrains.json [{LDID, LDName, lat, lon}],
// facilities.json [{group, Name, Latitude, Longitude}]; uploads go to surveyrecords.json and their photos
// under surveyphotos/.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class InspectHandlers {
    /** The groups of GetFacility's answer, in the order the check-in screen reads them. */
    static final String[] FACILITY_GROUPS = {"watergates", "ponds", "portablepumps", "subportablepumps", "pumpstations",
            "underpasses", "floodpumps", "powergenerators", "monitorfacilities", "bicycles"};
    /** Distance in metres within which local drains count as near the form's position. */
    static final double DRAIN_RADIUS = 1000;

    static void register(StubServer s) {
        s.handle("/projJson", InspectHandlers::projects);
        s.handle("/extraTainanWaterInspectJson", r -> r.json(StubServer.readObject("surveyextra.json")));
        s.handle("/floodEventJson", InspectHandlers::floodEvents);
        s.handle("/floodProjJson2", InspectHandlers::needToTrace);
        s.handle("/GetLocalDrain", InspectHandlers::localDrains);
        s.handle("/GetFacility", InspectHandlers::facilities);
        s.handle("/UploadInspect", r -> upload(r, "1"));
        s.handle("/UploadPoliceInspect", r -> upload(r, "2"));
        s.handle("/UploadInDisasterInspect", r -> upload(r, "3"));
        s.handle("/RainWaterInspect", r -> upload(r, "-1"));
    }

    /** The plain account of the DES text that LoginActivity keeps, or "" when it is no known account. */
    static String account(String des) {
        try {
            return known(CoreHandlers.decryptDES(des, CoreHandlers.DES_KEY, CoreHandlers.DES_IV));
        } catch (Exception e) {
            return "";
        }
    }

    static String known(String account) throws Exception {
        JSONArray accounts = StubServer.readArray("accounts.json");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).optString("account").equals(account) && account.length() > 0) {
                return account;
            }
        }
        return "";
    }

    /**
     * ?account= (DES) → the projects the account is on; each area's facility and localDrain lists as JSON text,
     * a facility isChecked once an inspection record names it.
     */
    static void projects(Request r) throws Exception {
        String account = account(r.queryKeepPlus().get("account"));
        List<String> checked = new ArrayList<String>();
        JSONArray records = StubServer.readArray("surveyrecords.json");
        for (int i = 0; i < records.length(); i++) {
            checked.add(records.getJSONObject(i).optString("inspectFacility", null));
        }
        JSONArray out = new JSONArray();
        JSONArray all = StubServer.readArray("surveyprojects.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (!p.getJSONArray("accounts").toString().contains(JSONObject.quote(account)) || account.isEmpty()) {
                continue;
            }
            JSONArray areas = new JSONArray();
            for (int j = 0; j < p.getJSONArray("inspectAreas").length(); j++) {
                JSONObject a = new JSONObject(p.getJSONArray("inspectAreas").getJSONObject(j).toString());
                JSONArray facility = a.optJSONArray("facility") == null ? new JSONArray() : a.getJSONArray("facility");
                for (int k = 0; k < facility.length(); k++) {
                    facility.getJSONObject(k).put("isChecked", checked.contains(facility.getJSONObject(k).optString("id")));
                }
                a.put("facility", facility.toString());
                a.put("localDrain", String.valueOf(a.opt("localDrain") == null ? new JSONArray() : a.get("localDrain")));
                areas.put(a);
            }
            out.put(new JSONObject().put("projectType", p.get("projectType")).put("projectID", p.get("projectID"))
                    .put("projectName", p.get("projectName")).put("needToTrace", p.optString("needToTrace", "[]"))
                    .put("inspectAreas", areas));
        }
        r.json(out);
    }

    /** ?account= (DES) → [{EventID, EventName}] of the flood events, for a known account. */
    static void floodEvents(Request r) throws Exception {
        JSONArray out = new JSONArray();
        if (!account(r.queryKeepPlus().get("account")).isEmpty()) {
            JSONArray events = StubServer.readArray("floodevents.json");
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                out.put(new JSONObject().put("EventID", e.get("EventID")).put("EventName", e.get("EventName")));
            }
        }
        r.json(out);
    }

    /**
     * ?account=&EventId= → [{needToTrace:[{name, userName, previousID, lat, lon, type, location}]}]: the flood
     * records of the event's time span marked to trace that no later record follows up (previousID).
     */
    static void needToTrace(Request r) throws Exception {
        Map<String, String> q = r.queryKeepPlus();
        JSONArray trace = new JSONArray();
        JSONObject event = null;
        JSONArray events = StubServer.readArray("floodevents.json");
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).optString("EventID").equals(q.get("EventId"))) {
                event = events.getJSONObject(i);
            }
        }
        if (event == null || account(q.get("account")).isEmpty()) {
            r.json(new JSONArray());
            return;
        }
        String start = event.optString("start"), end = event.optString("end");
        List<String> followed = new ArrayList<String>();
        JSONArray records = StubServer.readArray("surveyrecords.json");
        for (int i = 0; i < records.length(); i++) {
            followed.add(records.getJSONObject(i).optString("previousID", null));
        }
        for (int i = 0; i < records.length(); i++) {
            JSONObject rec = records.getJSONObject(i);
            String time = rec.optString("inspectDateTime");
            if ("3".equals(rec.optString("projectType")) && "1".equals(rec.optString("isTrace"))
                    && time.compareTo(start) >= 0 && (end.isEmpty() || time.compareTo(end) <= 0)
                    && !followed.contains(rec.getString("id"))) {
                trace.put(new JSONObject().put("name", rec.optString("result")).put("userName", rec.optString("userName"))
                        .put("previousID", rec.get("id")).put("lat", rec.getDouble("latitude"))
                        .put("lon", rec.getDouble("longitude")).put("type", rec.optString("inspectTypeName"))
                        .put("location", rec.optString("deviceName")));
            }
        }
        r.json(new JSONArray().put(new JSONObject().put("needToTrace", trace)));
    }

    /** ?lon=&lat= → [{LDID, LDName}] of the local drains within DRAIN_RADIUS, nearest first. */
    static void localDrains(Request r) throws Exception {
        Map<String, String> q = r.query();
        JSONArray out = new JSONArray();
        for (JSONObject d : near(StubServer.readArray("localdrains.json"), "lat", "lon", q, DRAIN_RADIUS)) {
            out.put(new JSONObject().put("LDID", d.get("LDID")).put("LDName", d.get("LDName")));
        }
        r.json(out);
    }

    /** ?lon=&lat=&dis= → {watergates:[{Name, Latitude, Longitude}], ponds:[...], ...} within dis metres. */
    static void facilities(Request r) throws Exception {
        Map<String, String> q = r.query();
        JSONObject out = new JSONObject();
        for (String group : FACILITY_GROUPS) {
            out.put(group, new JSONArray());
        }
        for (JSONObject f : near(StubServer.readArray("facilities.json"), "Latitude", "Longitude", q,
                Double.parseDouble(q.get("dis")))) {
            out.getJSONArray(f.getString("group")).put(new JSONObject().put("Name", f.get("Name"))
                    .put("Latitude", f.get("Latitude")).put("Longitude", f.get("Longitude")));
        }
        r.json(out);
    }

    /** The items within the distance of the request's lat/lon, nearest first. */
    static List<JSONObject> near(JSONArray items, String latKey, String lonKey, Map<String, String> q, double dis)
            throws Exception {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        List<Object[]> found = new ArrayList<Object[]>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            double d = metres(lat, lon, it.getDouble(latKey), it.getDouble(lonKey));
            if (d <= dis) {
                found.add(new Object[]{d, it});
            }
        }
        Collections.sort(found, (a, b) -> Double.compare((Double) a[0], (Double) b[0]));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object[] f : found) {
            out.add((JSONObject) f[1]);
        }
        return out;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Multipart record of one form: text parts become its fields, file parts its photos (saved under
     * surveyphotos/&lt;id&gt;/). The account must be a known one (DES text; plain for the rain-water path).
     * Stored in surveyrecords.json with its id, projectType, the plain account and the photo paths; answers
     * {"result":"ok"}, or {"result":"error"} for an unknown account or a record without photos.
     */
    static void upload(Request r, String projectType) throws Exception {
        String id = String.valueOf(StubServer.readArray("surveyrecords.json").length() + 1);
        JSONObject record = new JSONObject().put("id", id).put("projectType", projectType);
        JSONArray photos = new JSONArray();
        for (Request.Part p : r.parts()) {
            if (p.filename != null) {
                String path = "surveyphotos/" + id + "/" + p.name;
                StubServer.saveFile(path, p.data);
                photos.put(path);
            } else {
                record.put(p.name, p.text());
            }
        }
        String user = record.optString("userAccount");
        String account = "-1".equals(projectType) ? known(user) : account(user);
        if (account.isEmpty() || photos.length() == 0) {
            r.json(new JSONObject().put("result", "error"));
            return;
        }
        StubServer.append("surveyrecords.json", record.put("account", account).put("photos", photos));
        r.json(new JSONObject().put("result", "ok"));
    }
}
