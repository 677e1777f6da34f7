// Stand-in for the Quadatix GATA analytics server (the event, IP list and file upload URLs of GATAConstant).
package com.quadatix.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps in memory what the analytics SDK sends for one app. On 127.0.0.1, a port of its own:
 * <pre>
 *   GataServer s = new GataServer(appId).start();        // appId: the manifest's my_appId, also the sign key
 *   System.setProperty("gata.base.url", s.baseUrl());
 *   s.events(), s.events(dataType), s.awaitEvent(dataType, match, millis), s.postSizes(), s.refusedCount(),
 *   s.ipListRequests() ("appId/serverId"), s.files() (stored name to bytes); s.stop()
 * </pre>
 * /event: form field "content", a JSON array of entries; every entry's sign must be the one
 * UploadManager.signJson makes with the app id, else the whole post is refused (HTTP 403) and nothing kept.
 * /iplist?appId=&serverId=: this machine's loopback hosts for a known app and a server id.
 * /upload (multipart "appId", "file"): keeps the file and answers the name it is stored under.
 */
public class GataServer {
    private final String appId;
    private HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> ipListRequests = new ArrayList<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<Integer> postSizes = new ArrayList<>();
    private int refused;

    public GataServer(String appId) {
        this.appId = appId;
    }

    public GataServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/event", this::event);
        server.createContext("/iplist", this::ipList);
        server.createContext("/upload", this::upload);
        server.start();
        System.out.println("[gata server] listening on " + baseUrl());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<JSONObject> events(int dataType) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : events) if (e.optInt("dataType", -1) == dataType) list.add(e);
        return list;
    }

    /** Waits up to millis for an entry of the data type that matches, and answers it, or null. */
    public synchronized JSONObject awaitEvent(int dataType, Predicate<JSONObject> match, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            for (JSONObject e : events(dataType)) if (match.test(e)) return e;
            long left = end - System.currentTimeMillis();
            if (left <= 0) return null;
            wait(Math.min(left, 100));
        }
    }

    /** The number of entries of each stored post, in order. */
    public synchronized List<Integer> postSizes() {
        return new ArrayList<>(postSizes);
    }

    public synchronized int refusedCount() {
        return refused;
    }

    public synchronized List<String> ipListRequests() {
        return new ArrayList<>(ipListRequests);
    }

    public synchronized Map<String, byte[]> files() {
        return new LinkedHashMap<>(files);
    }

    private void event(HttpExchange ex) throws IOException {
        String content = form(ex).get("content");
        List<JSONObject> entries = new ArrayList<>();
        boolean ok = content != null;
        try {
            if (ok) {
                Object parsed = new org.json.JSONTokener(content).nextValue();
                JSONArray array = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray().put(parsed);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject entry = array.getJSONObject(i);
                    ok &= sign(entry).equals(entry.optString("sign"));
                    entries.add(entry);
                }
            }
        } catch (Exception e) {
            ok = false;
        }
        synchronized (this) {
            if (ok) {
                events.addAll(entries);
                postSizes.add(entries.size());
            } else {
                refused++;
            }
            notifyAll();
        }
        System.out.println("[gata server] event post of " + entries.size() + (ok ? " stored" : " refused"));
        answer(ex, ok ? 200 : 403, ok ? "{\"code\":0,\"msg\":\"success\"}" : "{\"code\":1,\"msg\":\"sign error\"}");
    }

    /** The sign of UploadManager.signJson: key, then the sorted key/value pairs without "sign". */
    private String sign(JSONObject entry) throws Exception {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = entry.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("sign")) keys.add(k);
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder(appId);
        for (String k : keys) text.append(k).append(entry.optString(k));
        return digest(appId, text.toString()).toUpperCase();
    }

    /** HMAC-SHA256 of the text keyed by the app id, as hex. */
    private static String digest(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private void ipList(HttpExchange ex) throws IOException {
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        String app = q.get("appId"), serverId = q.get("serverId");
        synchronized (this) {
            ipListRequests.add(app + "/" + serverId);
            notifyAll();
        }
        if (!appId.equals(app) || serverId == null || serverId.isEmpty()) {
            answer(ex, 200, "{\"code\":1,\"msg\":\"unknown app or server\"}");
            return;
        }
        // Loopback hosts only: the ping measures this machine and nothing beyond it.
        Set<String> hosts = new LinkedHashSet<>(Arrays.asList("127.0.0.1", "localhost"));
        answer(ex, 200, "{\"code\":0,\"data\":" + new JSONArray(hosts) + "}");
    }

    private void upload(HttpExchange ex) throws IOException {
        Map<String, Object> parts = multipart(ex);
        Object file = parts.get("file");
        if (!appId.equals(parts.get("appId")) || !(file instanceof byte[])) {
            answer(ex, 200, "{\"code\":1,\"msg\":\"no app or no file\"}");
            return;
        }
        String name = UUID.randomUUID() + "_" + parts.get("file.name");
        synchronized (this) {
            files.put(name, (byte[]) file);
            notifyAll();
        }
        System.out.println("[gata server] file stored as " + name);
        answer(ex, 200, "{\"code\":0,\"filename\":" + JSONObject.quote(name) + "}");
    }

    /** Form fields of a urlencoded or multipart body. */
    private Map<String, String> form(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> fields = new LinkedHashMap<>();
        if (type != null && type.startsWith("multipart/")) {
            for (Map.Entry<String, Object> e : multipart(ex).entrySet()) {
                if (e.getValue() instanceof String) fields.put(e.getKey(), (String) e.getValue());
            }
            return fields;
        }
        return parseQuery(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
    }

    /** Parts of a multipart body: text fields as String, files as byte[] with "NAME.name" holding the file name. */
    private Map<String, Object> multipart(HttpExchange ex) throws IOException {
        Map<String, Object> parts = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(ex.getRequestBody());
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
            String name = attr(head, "name"), fileName = attr(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    parts.put(name, data);
                    parts.put(name + ".name", fileName);
                } else {
                    parts.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
        return parts;
    }

    private static String attr(String head, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
