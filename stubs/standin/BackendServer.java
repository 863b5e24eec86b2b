/*
 * Stand-in for the kiosk's back end (net/RetrofitApiService at NetConst.BASE_URL_POST, which the
 * app takes from the system property machine.base.url when set). Small HTTP server on loopback:
 *   POST api/book/mac_login      form school_code, mac ("deviceId/readerSerial"), passwd
 *                                -> data {mac_token, school_name}
 *   POST api/book/device_verify  header mactoken -> data {verify}  (days, as text)
 *   POST api/book/device_config  header mactoken -> data {config}  (the device's CMD as JSON with
 *                                every '"' written as &quot;, as SettingActivity un-escapes it)
 * Every reply is a ResponModel: {code, message, data}, code 0 = success; a failure has a non-zero
 * code, a message and no data. Schools, their devices (verify days, CMD config) come from a data
 * file (stubs/standin/data/backend.json). A device matches when its "mac" equals (ignoring case)
 * the whole mac sent or the reader serial after the last '/'. Each login issues a new token for the device
 * (the previous one stops working). When a SIP2 address is set, the config handed out carries it
 * as IP/Port instead of the data file's values.
 *
 * Start: java -cp <classes>:<gson.jar> standin.BackendServer [dataFile] [port] [sip2Port]
 *        (port 0 = free port; then run the app with -Dmachine.base.url=http://127.0.0.1:<port>/)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    static class Device {
        String mac;
        int verify;
        JsonObject config;
    }

    static class School {
        int code;
        String name, password;
        List<Device> devices;
    }

    static class Data {
        List<School> schools;
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Data data;
    private final Map<String, Device> tokens = new HashMap<>();
    private final Map<Device, String> tokenOf = new HashMap<>();
    private HttpServer http;
    private String sip2Host;
    private int sip2Port = -1;
    public boolean verbose = Boolean.getBoolean("standin.verbose");

    public BackendServer(Path dataFile) throws IOException {
        data = GSON.fromJson(Files.readString(dataFile, StandardCharsets.UTF_8), Data.class);
    }

    /** The SIP2 server the configs point at (e.g. the Sip2Server stand-in on its free port). */
    public synchronized void setSip2(String host, int port) {
        sip2Host = host;
        sip2Port = port;
    }

    /** Listens on loopback; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::exchange);
        http.start();
        return getPort();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Base URL for the app (machine.base.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        Object reply;
        if (!"POST".equals(ex.getRequestMethod())) {
            status = 405;
            reply = fail(405, "method not allowed");
        } else if (path.endsWith("/api/book/mac_login")) {
            reply = login(form(body));
        } else if (path.endsWith("/api/book/device_verify")) {
            reply = verify(ex.getRequestHeaders().getFirst("mactoken"));
        } else if (path.endsWith("/api/book/device_config")) {
            reply = config(ex.getRequestHeaders().getFirst("mactoken"));
        } else {
            status = 404;
            reply = fail(404, "not found");
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        if (verbose) System.out.println("HTTP " + path + " " + body + " -> " + new String(out, StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> form(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return f;
    }

    private static Map<String, Object> ok(Map<String, Object> d) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", 0);
        r.put("message", "success");
        r.put("data", d);
        return r;
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        r.put("data", null);
        return r;
    }

    synchronized Map<String, Object> login(Map<String, String> f) {
        School school = null;
        try {
            int code = Integer.parseInt(f.getOrDefault("school_code", "").trim());
            for (School s : data.schools) if (s.code == code) school = s;
        } catch (NumberFormatException ignored) {
        }
        if (school == null) return fail(1001, "学校编号不存在");
        if (!school.password.equals(f.get("passwd"))) return fail(1002, "密码错误");
        String mac = f.getOrDefault("mac", "");
        String serial = mac.substring(mac.lastIndexOf('/') + 1);
        Device device = null;
        for (Device d : school.devices) if (d.mac.equalsIgnoreCase(mac) || d.mac.equalsIgnoreCase(serial)) device = d;
        if (device == null) return fail(1003, "设备未登记: " + mac);
        String token = UUID.randomUUID().toString().replace("-", "");
        String old = tokenOf.put(device, token);
        if (old != null) tokens.remove(old);
        tokens.put(token, device);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("mac_token", token);
        d.put("school_name", school.name);
        return ok(d);
    }

    synchronized Map<String, Object> verify(String token) {
        Device device = token == null ? null : tokens.get(token);
        if (device == null) return fail(401, "mactoken无效");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("verify", String.valueOf(device.verify));
        return ok(d);
    }

    synchronized Map<String, Object> config(String token) {
        Device device = token == null ? null : tokens.get(token);
        if (device == null) return fail(401, "mactoken无效");
        JsonObject cmd = device.config.deepCopy();
        if (sip2Port >= 0) {
            cmd.addProperty("IP", sip2Host);
            cmd.addProperty("Port", String.valueOf(sip2Port));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("config", GSON.toJson(cmd).replace("\"", "&quot;"));
        return ok(d);
    }

    public static void main(String[] args) throws Exception {
        Path file = Paths.get(args.length > 0 ? args[0] : "stubs/standin/data/backend.json");
        BackendServer s = new BackendServer(file);
        s.verbose = true;
        if (args.length > 2) s.setSip2("127.0.0.1", Integer.parseInt(args[2]));
        s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("BackendServer on " + s.baseUrl() + " data " + file
                + (s.sip2Port >= 0 ? " sip2 127.0.0.1:" + s.sip2Port : ""));
        Thread.currentThread().join();
    }
}
