// Part of the stand-in server for the app's servers (see README): one request to it, with helpers that read
// its query, form and multipart parameters and send JSON, text or image answers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");

    public final HttpExchange ex;
    public final String path;
    public final String rawQuery;
    private byte[] body;

    /** One part of a multipart body. */
    public static class Part {
        public String name, filename, contentType;
        public byte[] data;

        public String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    Request(HttpExchange ex) {
        this.ex = ex;
        this.path = ex.getRequestURI().getPath();
        this.rawQuery = ex.getRequestURI().getRawQuery();
    }

    // ---- reading ----

    /** Query parameters, UTF-8 decoded ('+' is a space). */
    public Map<String, String> query() {
        return parse(rawQuery, false);
    }

    /** Query parameters, %XX decoded but '+' kept (for values the app puts in the URL unencoded, e.g. Base64). */
    public Map<String, String> queryKeepPlus() {
        return parse(rawQuery, true);
    }

    /** A parameter from the query, else from a form body, else from a multipart text part; null if absent. */
    public String param(String name) throws IOException {
        String value = query().get(name);
        if (value == null && contentType().contains("application/x-www-form-urlencoded")) {
            value = form().get(name);
        }
        if (value == null && contentType().contains("multipart/")) {
            Part p = part(name);
            value = p == null ? null : p.text();
        }
        return value;
    }

    public String method() {
        return ex.getRequestMethod();
    }

    public String contentType() {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        return ct == null ? "" : ct;
    }

    public synchronized byte[] body() throws IOException {
        if (body == null) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = out.toByteArray();
        }
        return body;
    }

    public String bodyText() throws IOException {
        return new String(body(), StandardCharsets.UTF_8);
    }

    /** An application/x-www-form-urlencoded body. */
    public Map<String, String> form() throws IOException {
        return parse(bodyText(), false);
    }

    /** The parts of a multipart/form-data body. */
    public List<Part> parts() throws IOException {
        List<Part> parts = new ArrayList<Part>();
        String ct = contentType();
        int at = ct.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = ct.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] data = body();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(data, delimiter, start);
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0) {
                break;
            }
            Part p = new Part();
            for (String line : new String(data, start, headersEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = NAME.matcher(line);
                    p.name = m.find() ? m.group(1) : null;
                    m = FILENAME.matcher(line);
                    p.filename = m.find() ? m.group(1) : null;
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            p.data = Arrays.copyOfRange(data, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            parts.add(p);
            pos = next;
        }
        return parts;
    }

    /** The first multipart part with that name, or null. */
    public Part part(String name) throws IOException {
        for (Part p : parts()) {
            if (name.equals(p.name)) {
                return p;
            }
        }
        return null;
    }

    // ---- answering ----

    public void json(Object json) throws IOException {
        send(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
    }

    public void text(String text) throws IOException {
        send(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** An image file (404 when it does not exist). */
    public void image(File f) throws IOException {
        if (!f.isFile()) {
            send(404, "text/plain; charset=utf-8", ("no image " + f.getName()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getName().toLowerCase();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        send(200, type, Files.readAllBytes(f.toPath()));
    }

    public void send(int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    // ---- helpers ----

    static Map<String, String> parse(String text, boolean keepPlus) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (keepPlus) {
                value = value.replace("+", "%2B");
            }
            map.put(decode(key), decode(value));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
