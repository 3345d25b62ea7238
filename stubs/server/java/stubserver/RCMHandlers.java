// Part of the stand-in server for the app's servers (see README): the remote engineering (RCM) server under
// R.string.RCMDomainName (projects and folders by account, photo upload to a folder), the engineering query
// GetRCMProject and a project's contacts get_placecontactURL.
// Store: rcm_projects.json [{id, name, root_id, accounts:[remote account]}], rcm_nodes.json [{id, name, parent_id,
// project_id}], rcm_photos.json (uploads) with files under rcm_photos/, rcm_query.json [project objects as the
// query answers them], rcm_contacts.json [{project_id, name, title, phone}].
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RCMHandlers {
    // R.string.RCMApiKey, the key the app sends; the contacts call's connect code as the app sends it.
    static final String API_KEY = "rcm-api-key", CONNECT_CODE = "YOUR_CONNECT_CODE";
    static final String[][] STATES = {{"planning", "規劃中"}, {"working", "施作中"}, {"endwork", "已竣工"},
            {"checkAndAccept", "已驗收"}, {"finished", "已完工"}, {"behindSchedule", "進度落後"}, {"stopped", "停工"}};

    static void register(StubServer s) {
        s.handle("/RCMDomainName/mobile/api/v1/rcmup/project/", RCMHandlers::projects);
        s.handle("/RCMDomainName/mobile/api/v1/node/", RCMHandlers::children);
        s.handle("/RCMDomainName/mobile/api/v1/photo/upload/", RCMHandlers::upload);
        s.handle("/GetRCMProject", RCMHandlers::query);
        s.handle("/get_placecontactURL", RCMHandlers::contacts);
    }

    /** The user name of a request whose username and apikey headers pass, else null (after a 401 answer). */
    static String user(Request r) throws Exception {
        String user = r.ex.getRequestHeaders().getFirst("username");
        if (!API_KEY.equals(r.ex.getRequestHeaders().getFirst("apikey")) || user == null || user.isEmpty()) {
            r.send(401, "application/json; charset=utf-8", "{\"detail\":\"invalid username or api key\"}".getBytes("UTF-8"));
            return null;
        }
        return user;
    }

    /** The project with that id if the user is one of its accounts, else null. */
    static JSONObject project(String id, String user) throws Exception {
        JSONArray all = StubServer.readArray("rcm_projects.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            JSONArray accounts = p.optJSONArray("accounts");
            for (int j = 0; p.optString("id").equals(id) && accounts != null && j < accounts.length(); j++) {
                if (user.equals(accounts.optString(j))) return p;
            }
        }
        return null;
    }

    /** The node with that id when its project is the user's, else null. */
    static JSONObject node(String id, String user) throws Exception {
        JSONArray all = StubServer.readArray("rcm_nodes.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.optString("id").equals(id)) {
                return project(n.optString("project_id"), user) == null ? null : n;
            }
        }
        return null;
    }

    /** The last path element of ".../<id>/". */
    static String lastId(Request r) {
        String[] parts = r.path.split("/");
        return parts[parts.length - 1];
    }

    /** GET .../rcmup/project/ → [{id, name, root_id}] of the user's projects. */
    static void projects(Request r) throws Exception {
        String user = user(r);
        if (user == null) return;
        JSONArray all = StubServer.readArray("rcm_projects.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (project(p.optString("id"), user) != null) {
                out.put(new JSONObject().put("id", p.get("id")).put("name", p.get("name")).put("root_id", p.get("root_id")));
            }
        }
        r.json(out);
    }

    /** GET .../node/<id>/ → [{id, name, parent_id}] of the folders in that folder; 404 when it is not the user's. */
    static void children(Request r) throws Exception {
        String user = user(r);
        if (user == null) return;
        String id = lastId(r);
        if (node(id, user) == null) {
            r.send(404, "application/json; charset=utf-8", "{\"detail\":\"not found\"}".getBytes("UTF-8"));
            return;
        }
        JSONArray all = StubServer.readArray("rcm_nodes.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.optString("parent_id").equals(id)) {
                out.put(new JSONObject().put("id", n.get("id")).put("name", n.get("name")).put("parent_id", id));
            }
        }
        r.json(out);
    }

    /**
     * POST .../photo/upload/<node>/ multipart node_id, note (one caption a photo, joined by "=;="), file[] ×N →
     * the stored photos [{id, node_id, name, note}], one a file; 404 when the folder is not the user's.
     */
    static void upload(Request r) throws Exception {
        String user = user(r);
        if (user == null) return;
        String nodeId = lastId(r);
        if (node(nodeId, user) == null || !nodeId.equals(r.param("node_id"))) {
            r.send(404, "application/json; charset=utf-8", "{\"detail\":\"not found\"}".getBytes("UTF-8"));
            return;
        }
        String[] notes = r.param("note") == null ? new String[0] : r.param("note").split("=;=", -1);
        JSONArray photos = StubServer.readArray("rcm_photos.json");
        JSONArray out = new JSONArray();
        for (Request.Part p : r.parts()) {
            if (!"file[]".equals(p.name)) continue;
            String id = String.valueOf(photos.length() + 1);
            String file = "rcm_photos/" + nodeId + "/" + id + "_" + p.filename;
            StubServer.saveFile(file, p.data);
            JSONObject photo = new JSONObject().put("id", id).put("node_id", nodeId).put("name", p.filename)
                    .put("note", out.length() < notes.length ? notes[out.length()] : "").put("account", user).put("file", file);
            photos.put(photo);
            out.put(photo);
        }
        StubServer.write("rcm_photos.json", photos);
        r.json(out);
    }

    /**
     * GET ?year=&district=&basin=&status= ("全部" = any) → {rcmProjects:[...], planning, working, endwork,
     * checkAndAccept, finished, behindSchedule, stopped}: the matching projects and their count in each state.
     */
    static void query(Request r) throws Exception {
        Map<String, String> q = r.query();
        JSONArray all = StubServer.readArray("rcm_query.json");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (String.valueOf(p.optInt("year")).equals(q.get("year")) && matches(q.get("district"), p.optString("location"))
                    && matches(q.get("basin"), p.optString("river_basins")) && matches(q.get("status"), p.optString("project_state"))) {
                found.add(p);
            }
        }
        JSONObject out = new JSONObject().put("rcmProjects", new JSONArray(found));
        for (String[] state : STATES) {
            int count = 0;
            for (JSONObject p : found) {
                if (p.optString("project_state").equals(state[1])) count++;
            }
            out.put(state[0], count);
        }
        r.json(out);
    }

    static boolean matches(String wanted, String value) {
        return wanted == null || "全部".equals(wanted) || wanted.equals(value);
    }

    /** POST form project_id, special_connect_code → {msg:"success", result:[{name, title, phone}]} of the project. */
    static void contacts(Request r) throws Exception {
        if (!CONNECT_CODE.equals(r.param("special_connect_code"))) {
            r.json(new JSONObject().put("msg", "invalid connect code"));
            return;
        }
        String id = r.param("project_id");
        JSONArray all = StubServer.readArray("rcm_contacts.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("project_id").equals(id)) {
                out.put(new JSONObject().put("name", c.get("name")).put("title", c.get("title")).put("phone", c.get("phone")));
            }
        }
        r.json(new JSONObject().put("msg", "success").put("result", out));
    }
}
