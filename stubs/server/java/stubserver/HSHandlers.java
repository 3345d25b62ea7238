// Part of the stand-in server for the app's servers (see README): the facility (hydraulic-structure)
// inspection paths: yearly projects, facilities near a position, nearby drains, new drainage points,
// and the upload of an inspection record and of its photos.
// Store: hs_projects.json [{ProjectIdx, ProjectName, ProjectClass}],
// hs_drains.json [{JoinID, LDNUMBER, E, N, City, Town, RiverExport}],
// hs_facilities.json [{intFacility 0..4, E, N, ...}] where E/N are longitude/latitude in degrees;
// category 1..4 entries hold {Name, City, Town, RiverExport}, drainage points (0) hold
// {LDIDX, LDIDXS, JoinID, K, m, ProjectIdx} and take LDNUMBER, City, Town, RiverExport from their drain.
// Uploads go to hs_records.json [{strID, ..., photos:{Type_img: {...}}}] and hs_photos/<strID>/<Type_img>.jpg.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Map;

class HSHandlers {
    /** The drain search radius, as the app's "no point within one kilometre" message says. */
    static final double DRAIN_DIST = 1000;

    static void register(StubServer s) {
        s.handle("/GetProjectNameURL", HSHandlers::projectNames);
        s.handle("/FilterFacilitiesURL", HSHandlers::filterFacilities);
        s.handle("/GetHSLocalDrainURL", HSHandlers::localDrains);
        s.handle("/InsertHSPointURL", HSHandlers::insertPoint);
        s.handle("/hsUplodContractorSubURL", HSHandlers::uploadRecord);
        s.handle("/hsUplodphotoURL", HSHandlers::uploadPhoto);
    }

    /** Metres between two longitude/latitude points (haversine). */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distance(JSONObject place, String lon, String lat) throws Exception {
        return distance(Double.parseDouble(lon), Double.parseDouble(lat), place.getDouble("E"), place.getDouble("N"));
    }

    static JSONObject drain(String joinID) throws Exception {
        JSONArray drains = StubServer.readArray("hs_drains.json");
        for (int i = 0; i < drains.length(); i++) {
            if (drains.getJSONObject(i).optString("JoinID").equals(joinID)) return drains.getJSONObject(i);
        }
        return null;
    }

    /** A drainage point as the app lists it: the point with its drain's number, city, town and river. */
    static JSONObject drainagePoint(JSONObject point, JSONObject drain) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"LDIDX", "LDIDXS", "K", "m", "E", "N"}) out.put(key, point.opt(key));
        for (String key : new String[]{"LDNUMBER", "City", "Town", "RiverExport"}) out.put(key, drain.opt(key));
        return out;
    }

    /** POST ProjectClass=定期|不定期 → [{ProjectIdx, ProjectName}] of that class, or one "null" entry when none. */
    static void projectNames(Request r) throws Exception {
        String projectClass = r.param("ProjectClass");
        JSONArray all = StubServer.readArray("hs_projects.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.optString("ProjectClass").equals(projectClass)) {
                out.put(new JSONObject().put("ProjectIdx", p.get("ProjectIdx")).put("ProjectName", p.get("ProjectName")));
            }
        }
        if (out.length() == 0) out.put(new JSONObject().put("ProjectIdx", "null").put("ProjectName", "null"));
        r.json(out);
    }

    /**
     * POST Select_x (lon), Select_y (lat), intFacility, Select_dist (m) → the facilities of that category
     * within the distance: category 0 as [{LDNAME, LDLIST:[points]}] per drain, others as
     * [{Name, E, N, City, Town, RiverExport}]; one entry with "null" name when none is near.
     */
    static void filterFacilities(Request r) throws Exception {
        String lon = r.param("Select_x"), lat = r.param("Select_y");
        int category = Integer.parseInt(r.param("intFacility"));
        double dist = Double.parseDouble(r.param("Select_dist"));
        JSONArray all = StubServer.readArray("hs_facilities.json");
        JSONArray out = new JSONArray();
        JSONObject byDrain = new JSONObject();
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (f.getInt("intFacility") != category || distance(f, lon, lat) > dist) continue;
            if (category != 0) {
                out.put(new JSONObject().put("Name", f.get("Name")).put("E", f.get("E")).put("N", f.get("N"))
                        .put("City", f.opt("City")).put("Town", f.opt("Town")).put("RiverExport", f.opt("RiverExport")));
                continue;
            }
            JSONObject drain = drain(f.getString("JoinID"));
            if (!byDrain.has(f.getString("JoinID"))) {
                JSONObject group = new JSONObject().put("LDNAME", drain.get("LDNUMBER")).put("LDLIST", new JSONArray());
                byDrain.put(f.getString("JoinID"), group);
                out.put(group);
            }
            byDrain.getJSONObject(f.getString("JoinID")).getJSONArray("LDLIST").put(drainagePoint(f, drain));
        }
        if (out.length() == 0) out.put(new JSONObject().put(category == 0 ? "LDNAME" : "Name", "null"));
        r.json(out);
    }

    /** GET ?lon=&lat=&projectID= → [{JoinID, LDNUMBER}] of the drains within 1 km (by the drain or one of its points). */
    static void localDrains(Request r) throws Exception {
        Map<String, String> q = r.query();
        JSONArray drains = StubServer.readArray("hs_drains.json");
        JSONArray points = StubServer.readArray("hs_facilities.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < drains.length(); i++) {
            JSONObject d = drains.getJSONObject(i);
            boolean near = distance(d, q.get("lon"), q.get("lat")) <= DRAIN_DIST;
            for (int k = 0; k < points.length() && !near; k++) {
                JSONObject p = points.getJSONObject(k);
                near = d.get("JoinID").equals(p.opt("JoinID")) && distance(p, q.get("lon"), q.get("lat")) <= DRAIN_DIST;
            }
            if (near) out.put(new JSONObject().put("JoinID", d.get("JoinID")).put("LDNUMBER", d.get("LDNUMBER")));
        }
        r.json(out);
    }

    /** GET ?lon=&lat=&projectID=&joinID=&k=&m= → stores a drainage point there and answers it as listed. */
    static synchronized void insertPoint(Request r) throws Exception {
        Map<String, String> q = r.query();
        JSONObject drain = drain(q.get("joinID"));
        if (drain == null) {
            r.send(404, "text/plain; charset=utf-8", "no drain".getBytes("UTF-8"));
            return;
        }
        JSONArray all = StubServer.readArray("hs_facilities.json");
        int maxIdx = 0, onDrain = 0;
        for (int i = 0; i < all.length(); i++) {
            JSONObject f = all.getJSONObject(i);
            if (f.getInt("intFacility") != 0) continue;
            maxIdx = Math.max(maxIdx, f.optInt("LDIDX"));
            if (q.get("joinID").equals(f.optString("JoinID"))) onDrain++;
        }
        JSONObject point = new JSONObject().put("intFacility", 0).put("LDIDX", String.valueOf(maxIdx + 1))
                .put("LDIDXS", String.valueOf(onDrain + 1)).put("JoinID", q.get("joinID"))
                .put("K", q.get("k")).put("m", q.get("m")).put("E", q.get("lon")).put("N", q.get("lat"))
                .put("ProjectIdx", q.get("projectID"));
        StubServer.append("hs_facilities.json", point);
        r.json(drainagePoint(point, drain));
    }

    /** POST form of one inspection record; a record sent again under the same strID replaces the earlier one. */
    static synchronized void uploadRecord(Request r) throws Exception {
        Map<String, String> form = r.form();
        JSONObject record = new JSONObject(form).put("photos", new JSONObject());
        JSONArray all = StubServer.readArray("hs_records.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!all.getJSONObject(i).optString("strID").equals(form.get("strID"))) out.put(all.get(i));
        }
        out.put(record);
        StubServer.write("hs_records.json", out);
        r.text("OK");
    }

    /** POST strID, Type_img (slot), Photo_img (Base64 JPEG), PhotoIndex_img, OriginalName_img, PhotoRemark. */
    static synchronized void uploadPhoto(Request r) throws Exception {
        Map<String, String> form = r.form();
        JSONArray all = StubServer.readArray("hs_records.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.getJSONObject(i);
            if (!record.optString("strID").equals(form.get("strID"))) continue;
            String file = "hs_photos/" + form.get("strID") + "/" + form.get("Type_img") + ".jpg";
            StubServer.saveFile(file, Base64.getMimeDecoder().decode(form.get("Photo_img")));
            record.getJSONObject("photos").put(form.get("Type_img"), new JSONObject().put("file", file)
                    .put("PhotoIndex_img", form.get("PhotoIndex_img"))
                    .put("OriginalName_img", form.get("OriginalName_img")).put("PhotoRemark", form.get("PhotoRemark")));
            StubServer.write("hs_records.json", all);
            r.text("OK");
            return;
        }
        r.send(404, "text/plain; charset=utf-8", "no record".getBytes("UTF-8"));
    }
}
