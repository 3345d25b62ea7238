// Part of the stand-in server for the app's servers (see README): the camera pages (pump-station camera frames,
// the police camera service with its districts, cameras and snapshots), the protected households, the in-disaster
// inspection results and the readiness stock.
// Store: images under images/<path of the request> (camera frames TainanWstCCTVJson/<key>/<id>/<01..10>.jpg, police
// snapshots GetPoliceCCTVURL/snapshot/<CamName>.jpg);
// police_account.json {account, password}; police_districts.json [{DistrictID, DistrictTwName}]; police_cameras.json
// [{DistrictID, CamName, DisplayStr, ...}]; villages.json [{did, dname, villiages:[{vid, vname, isSheleter}]}];
// underprivileged.json [{vid, name, address, ...}]; indisaster_results.json [{districtName, ..., pics:[path of a
// photo in the store]}], to which the in-disaster uploads (surveyrecords.json, projectType "3") are added;
// readiness.json {"SandBag":[...], "BulkBag":[...]}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class CctvQueryHandlers {
    static final String BASE = "http://127.0.0.1:" + StubServer.PORT, PICS = "/GetInDisasterInspectResultURL/pics/";
    static final String[] CAMERA_KEYS = {"CamName", "CamPosition", "Dep1ID", "Dep1Name", "Dep2ID", "Dep2Name",
            "Dep3ID", "Dep3Name", "DisplayStr", "Longitude", "Latitude", "LiveViewURL"};

    static void register(StubServer s) {
        StubServer.Handler image = r -> r.image(StubServer.file("images" + r.path));
        s.handle("/TainanWstCCTVJson/", image);
        s.handle("/GetPoliceCCTVURL/snapshot/", image);
        s.handle("/GetInDisasterInspectResultURL/pics/", r -> r.image(StubServer.file(r.path.substring(PICS.length()))));
        s.handle("/GetPoliceDistrictBaseURL", r -> r.json(StubServer.readArray("police_districts.json")));
        s.handle("/GetPoliceCCTVURL", CctvQueryHandlers::policeCameras);
        s.handle("/GetVillageJson", r -> r.json(StubServer.readArray("villages.json")));
        s.handle("/GetUnderPrivilegedJson", CctvQueryHandlers::households);
        s.handle("/GetInDisasterInspectResultURL", CctvQueryHandlers::inDisasterResults);
        s.handle("/ReadinessJson", r -> r.json(StubServer.readObject("readiness.json").optJSONArray(r.param("type"))));
    }

    /** POST account, password, dis (DistrictID or ALL) → the district's cameras, or [] for a wrong account. */
    static void policeCameras(Request r) throws Exception {
        JSONObject account = StubServer.readObject("police_account.json");
        JSONArray out = new JSONArray();
        if (!account.optString("account").equals(r.param("account")) || !account.optString("password").equals(r.param("password"))) {
            r.json(out);
            return;
        }
        String dis = r.param("dis");
        JSONArray all = StubServer.readArray("police_cameras.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject cam = all.getJSONObject(i);
            if ("ALL".equals(dis) || cam.optString("DistrictID").equals(dis)) {
                JSONObject item = new JSONObject();
                for (String key : CAMERA_KEYS) {
                    item.put(key, cam.optString(key));
                }
                out.put(item.put("SnapshotURL", BASE + "/GetPoliceCCTVURL/snapshot/" + cam.optString("CamName") + ".jpg"));
            }
        }
        r.json(out);
    }

    /** ?vid= → the protected households of that village. */
    static void households(Request r) throws Exception {
        JSONArray all = StubServer.readArray("underprivileged.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("vid").equals(r.param("vid"))) {
                out.put(all.getJSONObject(i));
            }
        }
        r.json(out);
    }

    /** Every in-disaster inspection result and upload, newest first, with its photo files as links. */
    static void inDisasterResults(Request r) throws Exception {
        JSONArray all = StubServer.readArray("indisaster_results.json");
        JSONArray uploads = StubServer.readArray("surveyrecords.json");
        for (int i = 0; i < uploads.length(); i++) {
            JSONObject u = uploads.getJSONObject(i);
            if ("3".equals(u.optString("projectType"))) {
                all.put(new JSONObject().put("districtName", "").put("inspectDateTime", u.optString("inspectDateTime"))
                        .put("inspecterName", u.optString("userName")).put("inspectType", u.optString("inspectTypeName"))
                        .put("result", u.optString("result")).put("floodDepthName", u.optString("floodDepthName"))
                        .put("floodDepthID", u.optInt("floodDepthID")).put("lat", u.optDouble("latitude", 0))
                        .put("lon", u.optDouble("longitude", 0)).put("isNeedToTrace", "1".equals(u.optString("isTrace")))
                        .put("pics", u.optJSONArray("photos")));
            }
        }
        JSONArray out = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject item = new JSONObject(all.getJSONObject(i).toString());
            JSONArray pics = new JSONArray();
            for (int p = 0; item.optJSONArray("pics") != null && p < item.getJSONArray("pics").length(); p++) {
                pics.put(BASE + PICS + item.getJSONArray("pics").getString(p));
            }
            out.put(item.put("pics", pics));
        }
        r.json(out);
    }
}
