// Part of the stand-in server for the app's servers (see README): the slope (SanPoDy) inspection service under
// /SanPoDyWSURL — cases of the three types A, H and S near a position, taking a case, photo and point uploads,
// the SOAP uploadSMIS of a track file, and the past cases, inspections and their logs.
// Store: sanpody_cases.json [{CASE_TYPE, DATE yyyy/MM/dd, LON, LAT (or null), and by type: A {SN, NAME, CASEPROGRESS},
// H {CASE_SN, TOWNNAME, CLASS_STATUS, DEAD_LINE}, S {CASE_SN, TOWNNAME, CLASS_STATUS}}];
// sanpody_inspections.json [{MANAGER_ID, CASE_TYPE, SN, PEOPLE, DT, GPX (file), REMARK}] (one per case taken);
// sanpody_images.json [{MANAGER_ID, file, REMARK, X, Y, DT}]; uploaded photos and tracks under sanpody/.
// JSON answers have the root "contain" (GetSMIS, NewSMIS, uploadSMISImage) or "CONTAIN" (the lists), as the app reads them.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

class SanPoDyHandlers {
    static final String WS = "/SanPoDyWSURL", TEMPURI = "http://tempuri.org/";
    static final String CASES = "sanpody_cases.json", INSPECTIONS = "sanpody_inspections.json", IMAGES = "sanpody_images.json";

    static void register(StubServer s) {
        s.handle(WS, SanPoDyHandlers::uploadSMIS);
        s.handle(WS + "/GetSMIS", SanPoDyHandlers::casesNear);
        s.handle(WS + "/NewSMIS", SanPoDyHandlers::takeCase);
        s.handle(WS + "/uploadSMISImage", SanPoDyHandlers::uploadImage);
        s.handle(WS + "/getSMIS_A_H_CaseList", SanPoDyHandlers::casesByDates);
        s.handle(WS + "/getSMIS_S_CaseList", SanPoDyHandlers::casesOfYear);
        s.handle(WS + "/getSMISInfoList", SanPoDyHandlers::inspections);
        s.handle(WS + "/getSMISByManagerID", SanPoDyHandlers::inspectionLog);
        s.handle(WS + "/files/", r -> {
            File f = StubServer.file("sanpody/" + r.path.substring((WS + "/files/").length()));
            if (f.getName().endsWith(".kml") && f.isFile()) {
                r.send(200, "application/vnd.google-earth.kml+xml", Files.readAllBytes(f.toPath()));
            } else {
                r.image(f);
            }
        });
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    /** A case's serial: SN for type A, CASE_SN for H and S. */
    static String sn(JSONObject c) {
        return c.has("SN") ? c.optString("SN") : c.optString("CASE_SN");
    }

    static String statusKey(JSONObject c) {
        return c.has("CASEPROGRESS") ? "CASEPROGRESS" : "CLASS_STATUS";
    }

    static JSONObject contain(String root, Object content) throws Exception {
        return new JSONObject().put(root, content);
    }

    static JSONObject caseList(JSONArray cases) throws Exception {
        return contain("CONTAIN", new JSONObject().put("CASES", new JSONObject().put("CASE", cases)));
    }

    static JSONObject answer(int status, String message, String managerID) throws Exception {
        return contain("contain", new JSONObject().put("status", status).put("message", message).put("MANAGER_ID", managerID));
    }

    /** Select_x/Select_y (lon/lat), Select_dist (m), CASE_TYPE → {"contain":{"TYPE_x":{"CASE":[cases of the type within the distance]}}}. */
    static void casesNear(Request r) throws Exception {
        String type = r.param("CASE_TYPE");
        double lon = Double.parseDouble(r.param("Select_x")), lat = Double.parseDouble(r.param("Select_y"));
        double dist = Double.parseDouble(r.param("Select_dist"));
        JSONArray all = StubServer.readArray(CASES), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (type.equals(c.optString("CASE_TYPE")) && !c.isNull("LON") && !c.isNull("LAT")
                    && PPHandlers.metres(lat, lon, c.getDouble("LAT"), c.getDouble("LON")) <= dist) {
                out.put(c);
            }
        }
        r.json(contain("contain", new JSONObject().put("TYPE_" + type, new JSONObject().put("CASE", out))));
    }

    /**
     * CASE_TYPE, SN, PEOPLE → a new inspection of the case (its MANAGER_ID); a case still in its type's first
     * status (尚未開工, 未查復, 無公告日期) moves on to the second, being taken in hand.
     */
    static void takeCase(Request r) throws Exception {
        String type = r.param("CASE_TYPE"), sn = r.param("SN");
        String[] statuses = "A".equals(type) ? new String[]{"尚未開工", "施工中"}
                : "H".equals(type) ? new String[]{"未查復", "未開立處分"} : new String[]{"無公告日期", "公告日期20日內"};
        JSONArray all = StubServer.readArray(CASES);
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (type.equals(c.optString("CASE_TYPE")) && sn(c).equals(sn)) {
                if (statuses[0].equals(c.optString(statusKey(c)))) {
                    c.put(statusKey(c), statuses[1]);
                    StubServer.write(CASES, all);
                }
                String id = String.valueOf(1000 + StubServer.readArray(INSPECTIONS).length() + 1);
                StubServer.append(INSPECTIONS, new JSONObject().put("MANAGER_ID", id).put("CASE_TYPE", type)
                        .put("SN", sn).put("PEOPLE", r.param("PEOPLE")).put("DT", now()).put("GPX", "").put("REMARK", ""));
                r.json(answer(1, "登錄成功", id));
                return;
            }
        }
        r.json(answer(0, "查無案件 " + sn, ""));
    }

    static JSONObject inspection(JSONArray all, String managerID) throws Exception {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("MANAGER_ID").equals(managerID)) return all.getJSONObject(i);
        }
        return null;
    }

    /** MANAGER_ID, ImageFile (base64 JPEG, "" for a point), ImageRemark, X, Y → stored with the inspection. */
    static void uploadImage(Request r) throws Exception {
        String id = r.param("MANAGER_ID"), image = r.param("ImageFile");
        if (inspection(StubServer.readArray(INSPECTIONS), id) == null) {
            r.json(answer(0, "查無巡查紀錄", id));
            return;
        }
        String file = "";
        if (image != null && !image.isEmpty()) {
            file = "images/" + id + "_" + (StubServer.readArray(IMAGES).length() + 1) + ".jpg";
            StubServer.saveFile("sanpody/" + file, Base64.getDecoder().decode(image));
        }
        StubServer.append(IMAGES, new JSONObject().put("MANAGER_ID", id).put("file", file)
                .put("REMARK", r.param("ImageRemark")).put("X", r.param("X")).put("Y", r.param("Y")).put("DT", now()));
        r.json(answer(1, file.isEmpty() ? "定位點上傳成功" : "照片上傳成功", id));
    }

    /**
     * SOAP 1.1 uploadSMIS (SOAPAction http://tempuri.org/uploadSMIS): MANAGER_ID, GpxFile (base64 of the track
     * file), SMISRemark → the file stored as the inspection's track, the remark kept; answers uploadSMISResult.
     */
    static void uploadSMIS(Request r) throws Exception {
        String action = r.ex.getRequestHeaders().getFirst("SOAPAction");
        if (!"POST".equals(r.method()) || action == null || !action.replace("\"", "").equals(TEMPURI + "uploadSMIS")) {
            r.send(400, "text/plain; charset=utf-8", "SOAPAction uploadSMIS expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document xml = factory.newDocumentBuilder().parse(new ByteArrayInputStream(r.body()));
        String id = text(xml, "MANAGER_ID"), gpx = text(xml, "GpxFile");
        JSONArray all = StubServer.readArray(INSPECTIONS);
        JSONObject inspection = inspection(all, id);
        String result;
        if (inspection == null) {
            result = "查無巡查紀錄";
        } else {
            if (!gpx.isEmpty()) {
                StubServer.saveFile("sanpody/gpx/" + id + ".kml", Base64.getMimeDecoder().decode(gpx));
                inspection.put("GPX", "gpx/" + id + ".kml");
            }
            inspection.put("REMARK", text(xml, "SMISRemark"));
            StubServer.write(INSPECTIONS, all);
            result = "上傳成功";
        }
        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body><uploadSMISResponse xmlns=\"" + TEMPURI + "\"><uploadSMISResult>" + result
                + "</uploadSMISResult></uploadSMISResponse></soap:Body></soap:Envelope>";
        r.send(200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The text of the uploadSMIS parameter with that name, "" when absent or nil. */
    static String text(Document xml, String name) {
        Node n = xml.getElementsByTagNameNS(TEMPURI, name).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    /** SDATE, EDATE (yyyy/MM/dd, either may be empty), CASE_TYPE A|H → the cases of the type dated in that range. */
    static void casesByDates(Request r) throws Exception {
        String type = r.param("CASE_TYPE"), from = r.param("SDATE"), to = r.param("EDATE");
        JSONArray all = StubServer.readArray(CASES), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            String date = c.optString("DATE");
            if (type.equals(c.optString("CASE_TYPE")) && (from == null || from.isEmpty() || date.compareTo(from) >= 0)
                    && (to == null || to.isEmpty() || date.compareTo(to) <= 0)) {
                out.put(c);
            }
        }
        r.json(caseList(out));
    }

    /** year → the S cases dated in that year. */
    static void casesOfYear(Request r) throws Exception {
        String year = r.param("year");
        JSONArray all = StubServer.readArray(CASES), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if ("S".equals(c.optString("CASE_TYPE")) && c.optString("DATE").startsWith(year + "/")) out.put(c);
        }
        r.json(caseList(out));
    }

    /** SN, CASE_TYPE → the inspections of that case [{MANAGER_ID, PEOPLE, DT}]. */
    static void inspections(Request r) throws Exception {
        String sn = r.param("SN"), type = r.param("CASE_TYPE");
        JSONArray all = StubServer.readArray(INSPECTIONS), out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.optString("SN").equals(sn) && m.optString("CASE_TYPE").equals(type)) {
                out.put(new JSONObject().put("MANAGER_ID", m.get("MANAGER_ID")).put("PEOPLE", m.get("PEOPLE")).put("DT", m.get("DT")));
            }
        }
        r.json(caseList(out));
    }

    /**
     * MANAGER_ID → {"CONTAIN":{MANAGER_ID, GPX: the track file's URL or "", IMGS: a JSON text
     * {"IMG":[{IMGURL ("" for a point), REMARK, DT, X, Y}]}}}.
     */
    static void inspectionLog(Request r) throws Exception {
        String id = r.param("MANAGER_ID");
        String base = "http://" + r.ex.getRequestHeaders().getFirst("Host") + WS + "/files/";
        JSONObject inspection = inspection(StubServer.readArray(INSPECTIONS), id);
        String gpx = inspection == null ? "" : inspection.optString("GPX");
        JSONArray images = StubServer.readArray(IMAGES), out = new JSONArray();
        for (int i = 0; i < images.length(); i++) {
            JSONObject m = images.getJSONObject(i);
            if (m.optString("MANAGER_ID").equals(id)) {
                String file = m.optString("file");
                out.put(new JSONObject().put("IMGURL", file.isEmpty() ? "" : base + file).put("REMARK", m.get("REMARK"))
                        .put("DT", m.get("DT")).put("X", m.get("X")).put("Y", m.get("Y")));
            }
        }
        r.json(contain("CONTAIN", new JSONObject().put("MANAGER_ID", id).put("GPX", gpx.isEmpty() ? "" : base + gpx)
                .put("IMGS", new JSONObject().put("IMG", out).toString())));
    }
}
