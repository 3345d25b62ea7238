// Part of the stand-in server for the app's servers (see README): the warning pages' paths — the warning
// summary, town rain warnings, river basins, regional drainage, mudslides, lowland flooding, pump stations,
// movable pumps and underpasses — served from the station files of the store.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class WarnHandlers {

    static void register(StubServer s) {
        s.handle("/WarnSummaryJson", WarnHandlers::summary);
        s.handle("/WarnCityJson", WarnHandlers::rainCity);
        s.handle("/WarnAreaJson", WarnHandlers::rainArea);
        s.handle("/WraWstInfoJson", WarnHandlers::basins);
        s.handle("/WarnDrainInfoJson", WarnHandlers::drains);
        // [{Town, Village, DebrisNo, AlertType ("R"/"Y"/...)}] of the city (the only county the app asks for)
        s.handle("/MudslideJson", r -> r.json(StubServer.readArray("warn_mudslides.json")));
        // [{StationTwName, DistrictName, DateTime, WarningStatus, FloodStatus}]
        s.handle("/WarnLowlandJson", r -> r.json(StubServer.readArray("warn_lowlands.json")));
        // [{DistrictInfo, PumpStationName, LocationBaseInfo, DateTime, ConnectionStatus, ..., FloodInfos}]
        s.handle("/PumpStationJson", r -> r.json(StubServer.readArray("warn_pumps.json")));
        s.handle("/MovablePumpJson", r -> r.json(StubServer.readArray("warn_movable_pumps.json")));
        s.handle("/SubwayJson", r -> r.json(StubServer.readArray("warn_subways.json")));
    }

    /** 1 for 一級 (the highest), 2, 3, else 4 (no warning). */
    static int level(String warn) {
        return warn.startsWith("一級") ? 1 : warn.startsWith("二級") ? 2 : warn.startsWith("三級") ? 3 : 4;
    }

    /** A river station's level from its water level and warning lines 1-3 (-99 or less: no line). */
    static String riverWarning(JSONObject st) throws Exception {
        JSONObject lines = st.getJSONObject("WarningLineInfo");
        double water = st.getDouble("Waterlevel");
        String[] names = {"一級警戒", "二級警戒", "三級警戒"};
        for (int i = 0; i < names.length; i++) {
            double line = lines.optDouble("WarningLine" + (i + 1), -99);
            if (line > -99 && water >= line) {
                return names[i];
            }
        }
        return "未達警戒";
    }

    /** A regional drainage station is warned when its water level reaches warning line 1. */
    static boolean drainWarned(JSONObject st) throws Exception {
        double line = st.getJSONObject("WarningLineInfo").optDouble("WarningLine1", -99);
        return line > -99 && st.getDouble("Waterlevel") >= line;
    }

    /**
     * ?testMode= → pump stations pumping (a status "1") or alarmed, every rain station, every river station
     * with its WarningStatus (a warning line reached, else 未達警戒), every regional drainage station with its
     * WarningStatus (區排水位警戒 at warning line 1, else 未達警戒), reservoirs releasing (status other than
     * 未.../預計.../無資料) and road-flood stations whose depth reached their warning level.
     */
    static void summary(Request r) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray pumps = new JSONArray(), reservoirs = new JSONArray(), floods = new JSONArray();
        JSONArray all = StubServer.readArray("warn_pumps.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            String status = "," + p.getString("PumpStatus").replace('|', ',') + ",";
            if (status.contains(",1,") || !"0".equals(p.optString("AlarmPumpStatus"))) {
                pumps.put(p);
            }
        }
        JSONArray rain = StubServer.readArray("warn_rain_stations.json");
        JSONArray rivers = StubServer.readArray("warn_rivers.json");
        for (int i = 0; i < rivers.length(); i++) {
            rivers.getJSONObject(i).put("WarningStatus", riverWarning(rivers.getJSONObject(i)));
        }
        JSONArray drains = StubServer.readArray("warn_drains.json");
        for (int i = 0; i < drains.length(); i++) {
            drains.getJSONObject(i).put("WarningStatus", drainWarned(drains.getJSONObject(i)) ? "區排水位警戒" : "未達警戒");
        }
        all = StubServer.readArray("reservoirs.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject res = all.getJSONObject(i);
            String status = res.optString("status");
            if (!status.isEmpty() && !status.startsWith("未") && !status.startsWith("預計") && !status.contains("無資料")) {
                reservoirs.put(new JSONObject().put("StationName", res.get("st_name"))
                        .put("AlertDescription", status).put("InfoTime", res.opt("info_time")));
            }
        }
        all = StubServer.readArray("roadflood.json");
        for (int i = 0; i < all.length(); i++) {
            JSONObject st = all.getJSONObject(i);
            if (st.getDouble("WaterInner") >= st.getDouble("WarningLevel")) {
                floods.put(st);
            }
        }
        out.put("PumpingInfos", pumps).put("RainInfos", rain).put("WraWaterInfos", rivers)
                .put("TainanWaterInfos", drains).put("ReservoirAlertInfos", reservoirs).put("FloodWaterInfos", floods);
        r.json(out);
    }

    /** ?coun_id= → {"warns":[{town_id, town_name, warninfo}]}, one a town, with the worst warning of its areas. */
    static void rainCity(Request r) throws Exception {
        String county = r.query().get("coun_id");
        JSONArray all = StubServer.readArray("warn_rain_areas.json");
        Map<String, JSONObject> towns = new LinkedHashMap<String, JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (!a.getString("coun_id").equals(county)) {
                continue;
            }
            JSONObject town = towns.get(a.getString("town_id"));
            if (town == null || level(a.getString("warninfo")) < level(town.getString("warninfo"))) {
                towns.put(a.getString("town_id"), new JSONObject().put("town_id", a.get("town_id"))
                        .put("town_name", a.get("town_name")).put("warninfo", a.get("warninfo")));
            }
        }
        r.json(new JSONObject().put("warns", new JSONArray(towns.values())));
    }

    /** ?coun_id=&town_id= → {"warns":[{name_c, area, warninfo, rainUnit, nowRain, alertRain, floodRain}]}. */
    static void rainArea(Request r) throws Exception {
        Map<String, String> q = r.query();
        JSONArray all = StubServer.readArray("warn_rain_areas.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("coun_id").equals(q.get("coun_id")) && a.getString("town_id").equals(q.get("town_id"))) {
                out.put(a);
            }
        }
        r.json(new JSONObject().put("warns", out));
    }

    /**
     * ?area= (-1: all) → {"summarys":[{basin_no, basin_name, warninfo}] with each basin's worst station,
     * "stations":[{basin_no, st_no, st_name, warn_area, warninfo, info}]} from the river stations.
     */
    static void basins(Request r) throws Exception {
        String area = r.query().get("area");
        JSONArray all = StubServer.readArray("warn_rivers.json");
        Map<String, JSONObject> summarys = new LinkedHashMap<String, JSONObject>();
        JSONArray stations = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject st = all.getJSONObject(i);
            if (!"-1".equals(area) && !st.optString("warn_area").contains(String.valueOf(area))) {
                continue;
            }
            String warning = riverWarning(st);
            stations.put(new JSONObject().put("basin_no", st.get("basin_no")).put("st_no", st.get("StationID"))
                    .put("st_name", st.get("StationTwName")).put("warn_area", st.optString("warn_area"))
                    .put("warninfo", warning).put("info", "水位:" + st.get("Waterlevel") + "公尺"));
            JSONObject basin = summarys.get(st.getString("basin_no"));
            if (basin == null || level(warning) < level(basin.getString("warninfo"))) {
                summarys.put(st.getString("basin_no"), new JSONObject().put("basin_no", st.get("basin_no"))
                        .put("basin_name", st.get("basin_name")).put("warninfo", warning));
            }
        }
        r.json(new JSONObject().put("summarys", new JSONArray(summarys.values())).put("stations", stations));
    }

    /**
     * ?basin= (-1: all) → {"local_wst_warn_info":[{st_no, st_name, info, alert_level, warn_info, date, river,
     * change, district}]}; alert_level is 已達警戒 when the water level reached warning line 1.
     */
    static void drains(Request r) throws Exception {
        String basin = r.query().get("basin");
        JSONArray all = StubServer.readArray("warn_drains.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject st = all.getJSONObject(i);
            if (!"-1".equals(basin) && !st.getString("basin_no").equals(basin)) {
                continue;
            }
            double line = st.getJSONObject("WarningLineInfo").optDouble("WarningLine1", -99);
            out.put(new JSONObject().put("st_no", st.get("StationID")).put("st_name", st.get("StationTwName"))
                    .put("info", st.getJSONObject("BasinInfo").getString("BasinTwName"))
                    .put("alert_level", drainWarned(st) ? "已達警戒" : "未達警戒")
                    .put("warn_info", "水位:" + st.get("Waterlevel") + "公尺\n警戒水位:" + (line > -99 ? line + "公尺" : "--"))
                    .put("date", st.getString("DateTime").replace('T', ' ').replace('-', '/'))
                    .put("river", st.getJSONObject("DrainInfo").getString("DrainTwName"))
                    .put("change", st.optString("change", "0")).put("district", st.getString("district")));
        }
        r.json(new JSONObject().put("local_wst_warn_info", out));
    }
}
