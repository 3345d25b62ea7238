// Part of the stand-in server for the app's servers (see README): login, version, news, LBS and push
// registration, the paths that the start path and main menu call.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each handler reads its JSON file from the store on every request, so edits to the files show up
 * without a restart; the only file written here is registrations.json.
 */
class CoreHandlers {
    // Key and iv that LoginActivity encrypts with.
    static final String DES_KEY = "KEY_HERE", DES_IV = "IV__HERE";

    static void register(StubServer s) {
        s.handle("/loginJson", CoreHandlers::login);
        // Only the first whitespace-separated token of version.txt is sent, followed by a newline;
        // for example, "12 extra notes" answers "12\n".
        s.handle("/GetAndroidVersion", r -> r.text(StubServer.readText("version.txt").trim().split("\\s+")[0] + "\n"));
        s.handle("/NewsJson", CoreHandlers::news);
        s.handle("/LbsJson", CoreHandlers::lbs);
        s.handle("/TNLBSJson", CoreHandlers::tnlbs);
        s.handle("/ProcessAndroidRegURL", CoreHandlers::pushRegistration);
    }

    /**
     * The base64 text is decoded, then decrypted with DES in CBC mode with PKCS5 padding, using
     * the UTF-8 bytes of key and iv. DES needs 8-byte keys and ivs, so other lengths make init
     * throw; bad base64 or bad padding throws too.
     */
    static String decryptDES(String base64, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** ?account=&password= (DES text, not URL-encoded) → the account's profile and flags, or {"name":""}. */
    static void login(Request r) throws Exception {
        Map<String, String> q = r.queryKeepPlus();
        String account, password;
        // A missing parameter (null reaching the decoder) or text that fails to decrypt lands in
        // the catch and gets the same empty-name reply as a wrong password, so the app sees one
        // failure shape.
        try {
            account = decryptDES(q.get("account"), DES_KEY, DES_IV);
            password = decryptDES(q.get("password"), DES_KEY, DES_IV);
        } catch (Exception e) {
            r.json(new JSONObject().put("name", ""));
            return;
        }
        JSONArray accounts = StubServer.readArray("accounts.json");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            // The first entry whose account and password both match is answered; later duplicates
            // are never reached.
            if (account.equals(a.optString("account")) && password.equals(a.optString("password"))) {
                // The profile is copied before "password" is removed, so the password never
                // appears in the reply.
                JSONObject profile = new JSONObject(a.toString());
                profile.remove("password");
                r.json(profile);
                return;
            }
        }
        r.json(new JSONObject().put("name", ""));
    }

    /** ?key=-1 → all news (KEY, TITLE, DATE, TYPE), newest first; ?key=K → the news with that KEY, in full. */
    static void news(Request r) throws Exception {
        String key = r.query().get("key");
        JSONArray all = StubServer.readArray("news.json");
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i));
        }
        // DATE values are compared as strings, newest first, which orders them correctly only when
        // every date uses the same fixed-width, year-first format.
        Collections.sort(items, (a, b) -> b.optString("DATE").compareTo(a.optString("DATE")));
        JSONArray out = new JSONArray();
        for (JSONObject item : items) {
            // The key "-1" lists every item in summary form. Any other key returns the full item
            // whose KEY text matches. A missing key is null, matches nothing and gives an empty
            // list.
            if ("-1".equals(key)) {
                out.put(new JSONObject().put("KEY", item.get("KEY")).put("TITLE", item.get("TITLE"))
                        .put("DATE", item.get("DATE")).put("TYPE", item.get("TYPE")));
            } else if (item.optString("KEY").equals(key)) {
                out.put(item);
            }
        }
        r.json(new JSONObject().put("news", out));
    }

    /** ?city=&town= → {"lbs":[{type, level, warn}]} of the warnings stored for that place. */
    static void lbs(Request r) throws Exception {
        Map<String, String> q = r.query();
        JSONArray all = StubServer.readArray("lbs.json");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject w = all.getJSONObject(i);
            // City and town must both match exactly; a missing parameter is null and matches no
            // stored entry.
            if (w.optString("city").equals(q.get("city")) && w.optString("town").equals(q.get("town"))) {
                out.put(new JSONObject().put("type", w.opt("type")).put("level", w.opt("level")).put("warn", w.opt("warn")));
            }
        }
        r.json(new JSONObject().put("lbs", out));
    }

    /** ?district= → {weather, temp, road_closed:[...]} stored for that district, or {} when none is. */
    static void tnlbs(Request r) throws Exception {
        String district = r.query().get("district");
        JSONArray all = StubServer.readArray("tnlbs.json");
        JSONObject out = new JSONObject();
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            // Only the first entry for the district is used, and "district" is removed from its
            // copy so the reply holds just the stored fields.
            if (d.optString("district").equals(district)) {
                out = new JSONObject(d.toString());
                out.remove("district");
                break;
            }
        }
        r.json(out);
    }

    /** ?token=&District= stores token → districts; ?Del=true&token= removes the token. Store: registrations.json. */
    static void pushRegistration(Request r) throws Exception {
        Map<String, String> q = r.query();
        String token = q.get("token");
        JSONObject registrations = StubServer.readObject("registrations.json");
        // Del is compared without regard to case; any other or missing value registers the token
        // instead.
        if ("true".equalsIgnoreCase(q.get("Del"))) {
            registrations.remove(token);
            StubServer.write("registrations.json", registrations);
            r.text("unregistered");
        } else {
            // Storing the token again replaces its earlier districts. The comma-separated text is
            // kept as sent and split later by the news lookup; a missing District puts null, which
            // org.json treats as removing the key.
            registrations.put(token, q.get("District"));
            StubServer.write("registrations.json", registrations);
            r.text("registered");
        }
    }
}
