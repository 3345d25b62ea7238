// Part of the stand-in server for the app's servers (see README): one HTTP server on 127.0.0.1:18080 whose
// handlers answer the paths the app calls, with a store that is a folder of JSON files.
package stubserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int PORT = 18080;
    /** Handler groups, one class per module, each with {@code static void register(StubServer s)}. */
    private static final String[] MODULES = {"CoreHandlers", "WarnHandlers", "InfoHandlers", "CctvQueryHandlers",
            "InspectHandlers", "PPHandlers", "RCMHandlers", "HSHandlers", "SanPoDyHandlers"};
    // Kept as system properties so that a copy of this class in another class loader of the same JVM
    // (a second Robolectric sandbox) sees the running server and switches its store.
    private static final String STORE = "stubserver.store", RUNNING = "stubserver.running";

    private static HttpServer http;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    public interface Handler {
        void handle(Request r) throws Exception;
    }

    /** Starts the server once per JVM; a later call only switches the store folder. */
    public static synchronized void start(File store) {
        store.mkdirs();
        System.setProperty(STORE, store.getAbsolutePath());
        if (http != null || System.getProperty(RUNNING) != null) {
            return;
        }
        final StubServer server = new StubServer();
        for (String module : MODULES) {
            try {
                Class.forName("stubserver." + module)
                        .getDeclaredMethod("register", StubServer.class).invoke(null, server);
            } catch (ClassNotFoundException e) {
                // module not written yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(module, e);
            }
        }
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", ex -> server.dispatch(new Request(ex)));
        http.setExecutor(Executors.newCachedThreadPool(run -> {
            Thread t = new Thread(run, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.setProperty(RUNNING, "true");
    }

    public static void main(String[] args) throws InterruptedException {
        File store = new File(args.length > 0 ? args[0] : "stubs/server/data");
        start(store);
        System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/ with store " + store.getAbsolutePath());
        Thread.currentThread().join();
    }

    /**
     * One handler per path; the path is the string resource's name, e.g. "/loginJson". A path that ends
     * with "/" also serves every path under it (e.g. "/RCMDomainName/mobile/api/v1/node/" for ".../node/7/").
     */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private void dispatch(Request r) throws IOException {
        Handler handler = handlers.get(r.path);
        for (String p = r.path; handler == null && p.lastIndexOf('/') > 0; ) {
            p = p.substring(0, p.lastIndexOf('/'));
            handler = handlers.get(p + "/");
        }
        try {
            if (handler == null) {
                r.send(404, "text/plain; charset=utf-8", ("no handler for " + r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                handler.handle(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            r.ex.close();
        }
    }

    // ---- store: a folder of JSON files (and saved uploads) ----

    public static File file(String name) {
        return new File(System.getProperty(STORE), name);
    }

    /** The file's text, or null when it does not exist. */
    public static synchronized String readText(String name) throws IOException {
        File f = file(name);
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    /** A JSON array file; empty when the file does not exist. */
    public static synchronized JSONArray readArray(String name) throws IOException, JSONException {
        String text = readText(name);
        return text == null ? new JSONArray() : new JSONArray(text);
    }

    /** A JSON object file; empty when the file does not exist. */
    public static synchronized JSONObject readObject(String name) throws IOException, JSONException {
        String text = readText(name);
        return text == null ? new JSONObject() : new JSONObject(text);
    }

    /** Rewrites a JSON file with a JSONArray or JSONObject. */
    public static synchronized void write(String name, Object json) throws IOException, JSONException {
        String text = json instanceof JSONArray ? ((JSONArray) json).toString(1)
                : json instanceof JSONObject ? ((JSONObject) json).toString(1) : String.valueOf(json);
        saveFile(name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Appends an object to a JSON array file. */
    public static synchronized void append(String name, JSONObject item) throws IOException, JSONException {
        JSONArray list = readArray(name);
        list.put(item);
        write(name, list);
    }

    /** Saves bytes (e.g. an uploaded photo) under the store; name may hold sub-folders. */
    public static synchronized File saveFile(String name, byte[] data) throws IOException {
        File f = file(name);
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return f;
    }
}
