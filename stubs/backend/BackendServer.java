/*
 * Stand-in for the app's backend service (not the real one): a small HTTP server on 127.0.0.1 that
 * implements, in memory, the endpoints the app calls under AppConstants.BASE_URL. Every reply is
 * computed from what was stored. Each area's endpoints live in a file of their own beside this one.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One endpoint: answers the request with the JSON the app reads. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A request: its form fields, the "json" field parsed, and any uploaded files. */
    public static class Req {
        public String path, method;
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();
        public JSONObject json = new JSONObject();

        public String str(String key) {
            String v = json.optString(key, null);
            return v != null ? v : form.get(key);
        }
    }

    public final Db db = new Db();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/Api/", this::api);
        http.createContext("/files/", this::file);
        AccountsApi.register(this);
        PatientRecordsApi.register(this);
        CareApi.register(this);
        PaymentsApi.register(this);
        PhysicianPracticeApi.register(this);
        VideoHub.register(this);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    public HttpServer http() {
        return http;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Registers an endpoint by its path under /Api/, e.g. "AccountApi/login" (case-insensitive). */
    public void route(String path, Handler h) {
        routes.put(path.toLowerCase(Locale.ROOT), h);
    }

    /** Serves a prefix other than /Api/ (e.g. "/MyPcpApi/") the same way; its routes are named by the whole path, "MyPcpApi/...". */
    public void serve(String prefix) {
        http.createContext(prefix, this::api);
    }

    /** The usual reply: Status 1 with Data. */
    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("Status", 1).put("Message", "Success").put("Data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject status(int status, String message) throws Exception {
        return new JSONObject().put("Status", status).put("Message", message);
    }

    /** Stores bytes under /files/ and returns the path the app puts after SU_BASE_URL. */
    public String saveFile(String name, byte[] bytes) {
        String path = "/files/" + db.nextId() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        db.files.put(path, bytes);
        return path;
    }

    private void api(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        try {
            Req req = parse(ex);
            Handler h = routes.get(req.path.toLowerCase(Locale.ROOT));
            if (h == null) {
                code = 404;
                out = status(0, "No endpoint " + req.path);
            } else {
                synchronized (db) {
                    out = h.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = "{\"Status\":0,\"Message\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        byte[] body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream" : "application/json; charset=utf-8");
        if (out instanceof byte[]) body = (byte[]) out;
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private void file(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = db.files.get(path);
        if (body == null) {
            File f = new File("stubs/backend" + path);
            if (f.isFile()) body = Files.readAllBytes(f.toPath());
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        r.path = path.substring(path.startsWith("/Api/") ? "/Api/".length() : 1);
        form(ex.getRequestURI().getRawQuery(), r.form);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), r);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.trim().startsWith("{")) r.form.put("json", text);
            else form(text, r.form);
        }
        String json = r.form.get("json");
        if (json != null && json.trim().startsWith("{")) r.json = new JSONObject(json);
        return r;
    }

    /** Adds the fields of a urlencoded query or body (none when null). */
    static void form(String text, Map<String, String> into) throws IOException {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) continue;
            String head = part.substring(0, sep);
            String content = part.substring(sep + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attr(head, "name");
            if (name == null) continue;
            String fileName = attr(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                r.files.put(name, bytes);
                r.fileNames.put(name, fileName);
            } else {
                r.form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Runs the stand-in alone: java ... backend.BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in on " + s.baseUrl());
    }
}
