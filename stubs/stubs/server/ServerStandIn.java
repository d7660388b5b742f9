/*
 * Stand-in for the operator's back end (account, media, EPG, favourite, history, comment, ad,
 * recommend and fee services), which can't be had. A plain JDK HttpServer on 127.0.0.1 that
 * answers the app's JSON requests by working on server-data.json (beside this file) and on what
 * was sent before. Orders are created but never paid: payment is a billing service, which
 * answers unpaid. Image paths it hands out (posters/, icons/, ads/, iframes/) and the annual
 * meeting's pictures (android/annual/) are answered with a plain PNG that it draws, a video's
 * media address (vod/) with a small file for its play token; icons and feedback pictures uploaded
 * to httpdocsup/ are kept and served back, and image/cut crops them.
 * The push side (push messages, cast, pull, remote keys) is a websocket server on a second port:
 * websocket upgrades that come to the HTTP port are passed on to it, where the app is sent the
 * redirect message (1001, ret 12501, ip, port) to ws://ip:port/chat; there it relays the phones'
 * "f02|" actions to a plain stand-in set-top box per home device, which answers them.
 * Run: java stubs.server.ServerStandIn <port>
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ServerStandIn {
    static final int ERR_TOKEN = 9022, ERR_NO_USER = 9201, ERR_PASSWORD = 9041, ERR_EMPTY_PASSWORD = 9021,
            ERR_NOT_FOUND = 9404, ERR_PARAM = 9001, ERR_HAVE_PRAISED = 9302;

    private final JsonObject data;
    private HttpServer server;
    private ServerSocket front;                                                  // the port given: HTTP, and websocket upgrades
    private PushServer push;
    private final Map<WebSocket, String[]> phones = new LinkedHashMap<>();       // open push connection -> user, device id, token
    private final Map<String, Box> boxes = new LinkedHashMap<>();                // device id -> the stand-in box
    private final Map<String, String> tokens = new HashMap<>();                 // token -> user id
    private final Map<String, String[]> loginDevices = new HashMap<>();         // token -> device type, device no it logged in from
    private final Map<String, String> guests = new HashMap<>();                 // device number -> guest user id
    private final Map<String, LinkedHashMap<String, Integer>> favorites = new HashMap<>(); // user -> id -> type
    private final Map<String, LinkedHashMap<String, Long>> history = new HashMap<>();      // user -> id -> offtime
    private final Map<String, List<JsonObject>> reservations = new HashMap<>();
    private final Map<String, Integer> praised = new HashMap<>();               // user|id -> operation
    private final Map<String, Integer> times = new HashMap<>();                 // id -> plays counted here
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> feeOrders = new ArrayList<>();
    private final Map<String, String> qrLogins = new HashMap<>();                // code -> user id
    private final Map<String, LinkedHashSet<String>> boundDevices = new HashMap<>(); // device no -> users bound
    private final Map<String, String> stbLogins = new HashMap<>();               // device no -> user logged in on it
    private final Map<String, String> stbCodes = new HashMap<>();                // code a box shows -> device no
    private final Map<String, String> verifyCodes = new HashMap<>();             // user -> last verify code sent
    private final Map<String, List<String>> relevanceApplications = new HashMap<>(); // home -> users applying
    private final Map<String, String> icons = new HashMap<>();                   // icon id -> url
    private final Map<String, byte[]> files = new HashMap<>();                   // uploaded path -> bytes
    private final List<JsonObject> shares = new ArrayList<>();
    private final List<JsonObject> watchLog = new ArrayList<>();                 // user, id, time, offtime
    private final List<JsonObject> loginLog = new ArrayList<>();                 // user, time
    private final List<JsonObject> userActions = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, LinkedHashSet<String>> hiddenChannels = new HashMap<>(); // user -> channels hidden
    private final Random random = new Random();
    private int nextId = 1;

    public ServerStandIn() throws IOException {
        this(loadData());
    }

    public ServerStandIn(JsonObject data) {
        this.data = data;
        for (JsonElement e : arr(data, "comments")) {
            JsonObject c = e.getAsJsonObject();
            addComment(c.get("id").getAsString(), c.get("user_id").getAsString(), c.get("comment").getAsString(), null);
        }
        for (JsonElement h : arr(data, "homes"))
            for (JsonElement d : arr(h.getAsJsonObject(), "devices"))
                boxes.put(str(d.getAsJsonObject(), "device_id"), new Box(h.getAsJsonObject(), d.getAsJsonObject()));
    }

    /** server-data.json from the class path, else from the source folder under the working directory. */
    static JsonObject loadData() throws IOException {
        InputStream in = ServerStandIn.class.getResourceAsStream("server-data.json");
        if (in == null) {
            File f = new File("stubs/stubs/server/server-data.json");
            if (!f.exists()) f = new File(new File(ServerStandIn.class.getProtectionDomain().getCodeSource().getLocation().getPath()), "stubs/server/server-data.json");
            in = Files.newInputStream(f.toPath());
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    public static void main(String[] args) throws IOException {
        ServerStandIn s = new ServerStandIn();
        int port = s.start(Integer.parseInt(args.length > 0 ? args[0] : "8090"));
        System.out.println("server stand-in on http://127.0.0.1:" + port + "/");
        System.out.println("push (websocket) on ws://127.0.0.1:" + port + "/, redirected to ws://127.0.0.1:" + s.push.getPort() + "/chat");
    }

    /** Starts listening (port 0: a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        push = new PushServer();
        push.start();
        try {
            if (!push.started.await(10, TimeUnit.SECONDS)) throw new IOException("push server did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        front = new ServerSocket();
        front.bind(new InetSocketAddress("127.0.0.1", port));
        new Thread(this::accept, "stand-in front").start();
        return front.getLocalPort();
    }

    public void stop() {
        try {
            if (front != null) front.close();
        } catch (IOException ignored) {
        }
        if (server != null) server.stop(0);
        try {
            if (push != null) push.stop(1000);
        } catch (InterruptedException ignored) {
        }
    }

    /** Each connection to the port given goes on to the push server if it asks for a websocket, else to the HTTP server. */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                new Thread(() -> splice(s), "stand-in connection").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void splice(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; !head.toString("ISO-8859-1").contains("\r\n\r\n") && (n = in.read(buf)) > 0; ) head.write(buf, 0, n);
            boolean upgrade = Pattern.compile("(?im)^upgrade:\\s*websocket").matcher(head.toString("ISO-8859-1")).find();
            Socket t = new Socket("127.0.0.1", upgrade ? push.getPort() : server.getAddress().getPort());
            t.getOutputStream().write(head.toByteArray());
            new Thread(() -> pipe(t, s), "stand-in connection").start();
            pipe(s, t);
        } catch (IOException e) {
            close(s);
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (IOException ignored) {
        }
        close(from);
        close(to);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] image = null, media = null;
        synchronized (this) {
            if (path.startsWith("httpdocsup/") && contentType.startsWith("multipart/")) {
                files.put(path.substring("httpdocsup/".length()), filePart(body, contentType));
            } else if (text.startsWith("{")) {
                // nested objects (create_order's "buy") are read as if their fields were sent beside the others
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    if (e.getValue().isJsonObject())
                        for (Map.Entry<String, JsonElement> f : e.getValue().getAsJsonObject().entrySet())
                            p.putIfAbsent(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
                }
            } else {
                parseForm(text, p);
            }
            image = files.containsKey(path) ? files.get(path)
                    : path.matches("(posters|icons|ads|iframes|android/annual)/.+") ? placeholder(path) : null;
            if (path.startsWith("vod/")) media = media(path, p);
        }
        if (media != null) {
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            ex.sendResponseHeaders(200, media.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(media); }
            ex.close();
            return;
        }
        if (image != null) {
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") || !files.containsKey(path) ? "image/png" : "image/jpeg");
            ex.sendResponseHeaders(200, image.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(image); }
            ex.close();
            return;
        }
        if (path.equals("share/index.html")) {
            byte[] page;
            synchronized (this) { hostOf = host; page = sharePage(p).getBytes(StandardCharsets.UTF_8); }
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            ex.sendResponseHeaders(200, page.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(page); }
            ex.close();
            return;
        }
        JsonObject answer;
        synchronized (this) {
            try {
                clientIp = ex.getRemoteAddress().getAddress().getHostAddress();
                answer = dispatch(path, p, host);
            } catch (RuntimeException e) {
                answer = fail(ERR_PARAM, String.valueOf(e));
            }
        }
        byte[] out = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
        if (answer != null) try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        ex.close();
    }

    private static void parseForm(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ret", 0);
        o.addProperty("ret_msg", "success");
        return o;
    }

    static JsonObject fail(int ret, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("ret_msg", msg);
        o.addProperty("message", msg);
        return o;
    }

    /** The bytes of the (first) file in a multipart/form-data body. */
    static byte[] filePart(byte[] body, String contentType) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int head = latin.indexOf(boundary);
        int start = latin.indexOf("\r\n\r\n", head) + 4;
        int end = latin.indexOf("\r\n" + boundary, start);
        if (head < 0 || start < 4 || end < 0) return new byte[0];
        byte[] out = new byte[end - start];
        System.arraycopy(body, start, out, 0, out.length);
        return out;
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A plain image for a path the stand-in hands out: the size its name gives (WxH), a colour from its name. */
    static byte[] placeholder(String path) {
        Matcher m = Pattern.compile("(\\d+)x(\\d+)").matcher(path);
        int w = 140, h = 140;
        if (m.find()) {
            w = Math.max(1, Math.min(1280, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(1280, Integer.parseInt(m.group(2))));
        } else if (path.startsWith("ads/")) {
            w = 640;
            h = 360;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.drawRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
        g.dispose();
        return png(img);
    }

    /**
     * The file at a video's media address (vod/<video>.mp4), for the play token handed out to the
     * user: 256 bytes a second of the video. Null otherwise.
     */
    private byte[] media(String path, Map<String, String> p) {
        String id = path.replaceAll("^vod/|\\.mp4$", "");
        String user = userOf(p);
        JsonObject v = find("videos", "video_id", id);
        if (user == null || v == null || !md5(user + id).equals(p.get("playtoken"))) return null;
        byte[] out = new byte[v.get("duration").getAsInt() * 256];
        for (int i = 0; i < out.length; i++) out[i] = (byte) i;
        return out;
    }

    private static JsonArray arr(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** One page (pageidx from 1, pagenum) of list, with the total. */
    static JsonObject page(List<JsonObject> list, Map<String, String> p, String key) {
        int idx = Math.max(1, num(p, "pageidx", 1)), n = Math.max(1, num(p, "pagenum", 20));
        JsonArray out = new JsonArray();
        for (int i = (idx - 1) * n; i < Math.min(list.size(), idx * n); i++) out.add(list.get(i));
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add(key, out);
        return o;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject account(String key, String value) {
        for (JsonElement e : arr(data, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (value != null && value.equals(str(a, key))) return a;
        }
        return null;
    }

    private String userOf(Map<String, String> p) {
        return tokens.get(p.get("accesstoken"));
    }

    private JsonObject posters(String host, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("dir", host + "posters/");
        JsonObject list = new JsonObject();
        for (String size : new String[]{"246x138", "500x280", "640x338", "160x213"}) list.addProperty(size, id + "_" + size + ".jpg");
        o.add("list", list);
        return o;
    }

    private JsonObject find(String listKey, String idKey, String id) {
        for (JsonElement e : arr(data, listKey)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, idKey).equals(id)) return o;
        }
        return null;
    }

    /** Filed under the label: under it, one of its sub-types, or a type it includes. */
    private boolean hasLabel(JsonObject o, String label) {
        if (label == null || label.isEmpty() || label.equals("0")) return true;
        List<String> labels = labelSet(label, new ArrayList<>());
        for (JsonElement l : arr(o, "labels")) if (labels.contains(l.getAsString())) return true;
        return false;
    }

    private List<String> labelSet(String label, List<String> into) {
        if (into.contains(label)) return into;
        into.add(label);
        JsonObject t = findType(arr(data, "types"), label);
        if (t == null) return into;
        for (JsonElement c : arr(t, "children")) labelSet(c.getAsJsonObject().get("id").getAsString(), into);
        for (JsonElement i : arr(t, "includes")) labelSet(i.getAsString(), into);
        return into;
    }

    private int plays(String id, int base) {
        return base + times.getOrDefault(id, 0);
    }

    // ---- EPG: each channel's daily schedule laid over the days around today ----

    private List<JsonObject> events(JsonObject ch, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(from * 1000);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        long now = System.currentTimeMillis() / 1000;
        while (day.getTimeInMillis() / 1000 < to) {
            JsonArray sched = arr(ch, "schedule");
            for (int i = 0; i < sched.size(); i++) {
                JsonArray slot = sched.get(i).getAsJsonArray();
                String[] hm = slot.get(0).getAsString().split(":");
                long start = day.getTimeInMillis() / 1000 + Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60;
                long end = start + slot.get(1).getAsInt() * 60;
                if (end <= from || start >= to) continue;
                JsonObject ev = new JsonObject();
                String date = String.format("%04d%02d%02d", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
                ev.addProperty("event_id", str(ch, "chnl_num") + date + String.format("%02d", i));
                ev.add("series_id", ev.get("event_id"));   // an event is a series of its own (series/get_info)
                ev.addProperty("chnl_id", str(ch, "chnl_id"));
                ev.addProperty("chnl_name", str(ch, "chnl_name"));
                ev.addProperty("event_name", slot.get(2).getAsString());
                ev.addProperty("desc", str(ch, "chnl_name") + " " + slot.get(2).getAsString());
                ev.addProperty("event_idx", date);
                ev.addProperty("start_time", start);
                ev.addProperty("end_time", end);
                ev.addProperty("status", start > now ? "1" : end > now ? "0" : "-1");
                out.add(ev);
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return out;
    }

    private JsonObject event(String eventId) {
        for (JsonElement e : arr(data, "channels")) {
            JsonObject ch = e.getAsJsonObject();
            String prefix = str(ch, "chnl_num");
            if (!eventId.startsWith(prefix) || eventId.length() != prefix.length() + 10) continue;
            Calendar c = Calendar.getInstance();
            String date = eventId.substring(prefix.length(), prefix.length() + 8);
            c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6, 8)), 12, 0, 0);
            long noon = c.getTimeInMillis() / 1000;
            for (JsonObject ev : events(ch, noon - 12 * 3600, noon + 12 * 3600))
                if (str(ev, "event_id").equals(eventId)) return ev;
        }
        return null;
    }

    // ---- the requests ----

    JsonObject dispatch(String path, Map<String, String> p, String host) {
        String user = userOf(p);
        hostOf = host;
        switch (path) {
            case "account/login": return endOtherSessions(login(p), p);
            case "account/guest_login": return session(guests.computeIfAbsent(p.getOrDefault("deviceno", "0"), k -> "" + (90001 + guests.size())), null);
            case "account/logout": tokens.remove(p.get("accesstoken")); return ok();
            case "account/user/get_info": return user == null ? fail(ERR_TOKEN, "token invalid") : userInfo(user, host);
            case "account/qrcode_login": return qrcodeLogin(p);
            case "account/stb/get_qrcode": return stbQrcode(p);
            case "account/qrcode_check": {   // the TV side asks whether its code was confirmed
                String who = qrLogins.remove(p.get("code"));
                return who == null ? fail(ERR_NOT_FOUND, "not confirmed") : session(who, account("user_id", who));
            }
            case "account/user/bind_device": case "account/user/bind_cacard": case "account/login_stb": return bind(path, p, user);
            case "account/user/cancel_bind": return cancelBind(p, user);
            case "account/device/unbind_user": {
                LinkedHashSet<String> users = boundDevices.get(p.get("deviceno"));
                if (users == null || !users.remove(p.getOrDefault("userid", user))) return fail(ERR_NOT_FOUND, "not bound");
                return ok();
            }
            case "account/device/get_bind_users": {
                JsonArray list = new JsonArray();
                for (String u : boundDevices.getOrDefault(p.get("deviceno"), new LinkedHashSet<>())) {
                    JsonObject a = account("user_id", u), o = new JsonObject();
                    o.addProperty("userId", Long.parseLong(u));
                    o.addProperty("userName", a == null ? u : str(a, "user_name"));
                    o.addProperty("nickName", a == null ? u : str(a, "nick_name"));
                    list.add(o);
                }
                JsonObject o = ok();
                o.add("userList", list);
                return o;
            }
            case "account/third_login": return thirdLogin(p);
            case "account/user/set_info": return setInfo(p, user);
            case "account/icon/add": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                if (p.get("url") == null || p.get("url").isEmpty()) return fail(ERR_PARAM, "no url");
                String id = "" + (nextId++);
                icons.put(id, p.get("url"));
                JsonObject o = ok();
                o.addProperty("iconid", Long.parseLong(id));
                return o;
            }
            case "image/cut": return cut(p, host);
            case "account/user/get_global_right": {
                JsonObject a = account("user_id", p.getOrDefault("userid", user));
                if (a == null || user == null) return fail(ERR_TOKEN, "token invalid");
                JsonObject o = ok();
                o.add("worktime", arr(a, "worktime"));
                return o;
            }
            case "account/user/get_list": return homeUsers(p, host);
            case "account/user/name_is_uniqueness": {
                String name = p.getOrDefault("username", "");
                return name.isEmpty() || account("user_name", name) != null ? fail(9203, "user name used") : ok();
            }
            case "account/user/add": return addUser(p, user);
            case "account/register": return register(p);
            case "account/user/get_verify_code": return verifyCode(p, user);
            case "account/user/verify_identity": {
                JsonObject a = account("user_id", p.getOrDefault("userid", user));
                if (a == null) return fail(ERR_NO_USER, "no such user");
                return str(a, "id_card").equalsIgnoreCase(p.getOrDefault("idcard", "")) && !str(a, "id_card").isEmpty()
                        ? ok() : fail(9106, "id card does not match");
            }
            case "account/user/apply_relevance": case "account/user/cancel_relevance": return relevance(path.endsWith("apply_relevance"), p, user);
            case "account/send_pc_login_info": {   // the PC then picks its session up as account/qrcode_check?code=<identityid>
                if (user == null || guests.containsValue(user)) return fail(ERR_TOKEN, "login first");
                if (p.getOrDefault("identityid", "").isEmpty() || p.getOrDefault("deviceno", "").isEmpty()) return fail(ERR_PARAM, "no device");
                qrLogins.put(p.get("identityid"), user);
                return ok();
            }
            case "account/user/get_summary": return user == null ? fail(ERR_TOKEN, "token invalid") : summary(user);
            case "media/monitor/get_info": {
                JsonObject m = find("monitors", "chnl_id", p.get("chnlid"));
                if (m == null) return fail(ERR_NOT_FOUND, "no such monitor");
                JsonObject o = ok();
                for (String k : new String[]{"chnl_name", "chnl_num", "area_id"}) o.add(k, m.get(k));
                JsonArray urls = new JsonArray(); urls.add(host + "monitor/" + str(m, "chnl_id") + ".m3u8");
                JsonArray rates = new JsonArray(); rates.add("1500000");
                o.add("demand_url", urls); o.add("rate_list", rates);
                o.addProperty("play_token", user == null ? "" : md5(user + str(m, "chnl_id")));
                o.addProperty("is_purchased", 1);
                o.addProperty("abstract", str(m, "chnl_name"));
                return o;
            }
            case "media/channel/get_limit": return limits(p.get("chnlid"));
            case "share/delete": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                boolean gone = shares.removeIf(sh -> str(sh, "share_id").equals(p.get("shareid")) && str(sh, "id").equals(p.get("id")));
                return gone ? ok() : fail(ERR_NOT_FOUND, "no such share");
            }
            case "app/version": {
                JsonObject o = data.has("app_version") ? data.getAsJsonObject("app_version").deepCopy() : new JsonObject();
                o.addProperty("ret", 0);
                return o;
            }
            case "useraction/report": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                JsonArray actions = JsonParser.parseString(p.getOrDefault("actions", "[]")).getAsJsonArray();
                for (JsonElement a : actions) {
                    JsonObject o = a.getAsJsonObject();
                    o.addProperty("user_id", user);
                    userActions.add(o);
                }
                JsonObject o = ok();
                o.addProperty("total", userActions.size());
                return o;
            }
            case "homed/programtype/get_list": return typeList(p.get("label"));
            case "homed/program/get_list": return programList(p, host);
            case "homed/rank/get_list": {
                List<JsonObject> all = programs(p.get("label"), host);
                all.sort(Comparator.comparingInt((JsonObject o) -> o.get("times").getAsInt()).reversed());
                return page(all, map("pageidx", "1", "pagenum", p.getOrDefault("num", "20")), "list");
            }
            case "media/channel/get_info": return channelInfo(p.get("chnlid"), user, host);
            case "media/event/get_list": return eventList(p);
            case "media/event/get_info": return eventInfo(p.get("eventid"), user, host);
            case "media/video/get_info": return videoInfo(p.get("videoid"), user, host);
            case "media/series/get_info": return seriesInfo(p, user, host);
            case "favorite/add": case "favorite/cancel": return favorite(path.endsWith("add"), p, user);
            case "favorite/get_list": return favoriteList(p, user, host);
            case "history/add": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                LinkedHashMap<String, Long> h = history.computeIfAbsent(user, k -> new LinkedHashMap<>());
                h.remove(p.get("id"));
                h.put(p.get("id"), Long.parseLong(p.getOrDefault("offtime", "0")));
                JsonObject w = new JsonObject();
                w.addProperty("user", user);
                w.addProperty("id", p.get("id"));
                w.addProperty("time", System.currentTimeMillis() / 1000);
                w.addProperty("offtime", h.get(p.get("id")));
                watchLog.add(w);
                return ok();
            }
            case "statistics/enter": times.merge(p.get("id"), 1, Integer::sum); return ok();
            case "statistics/exit": return user == null ? fail(ERR_TOKEN, "token invalid") : item(p.getOrDefault("id", ""), host) == null ? fail(ERR_NOT_FOUND, "no such program") : ok();
            case "history/get_list": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                List<JsonObject> list = new ArrayList<>();
                for (String id : history.getOrDefault(user, new LinkedHashMap<>()).keySet()) {
                    JsonObject item = item(id, host);
                    if (item != null) list.add(0, item);
                }
                return page(list, p, "list");
            }
            case "score/get_history_comment": return commentList(p);
            case "score/comment": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                String text = p.getOrDefault("comment", p.get("content"));
                if (text == null || text.trim().isEmpty()) return fail(ERR_PARAM, "empty comment");
                JsonObject c = addComment(p.get("id"), user, text, p.get("commentid"));
                JsonObject o = ok();
                o.addProperty("comment_id", str(c, "comment_id"));
                o.addProperty("is_review", 0);   // published at once, no review
                return o;
            }
            case "score/praise": case "score/cancel_praise": return praise(path.endsWith("cancel_praise"), p, user);
            case "ad/get_list": return adList(p, host);
            case "recommend/get_recommend_by_id": return recommendById(p, host);
            case "recommend/get_list": case "recommend/get_top": {
                List<JsonObject> all = programs(p.get("label"), host);
                all.sort(Comparator.comparingInt((JsonObject o) -> o.has("score") ? o.get("score").getAsInt() : 0).reversed());
                JsonObject o = page(all, map("pageidx", "1", "pagenum", p.getOrDefault("num", "6")), "recommend_list");
                if (path.endsWith("get_top")) { o.add("list", o.remove("recommend_list")); return o; }
                JsonObject row = new JsonObject();
                row.add("recommend_list", o.remove("recommend_list"));
                JsonArray rows = new JsonArray();
                rows.add(row);
                o.add("list", rows);
                return o;
            }
            case "order/add": case "order/cancel": return reservation(path.endsWith("add"), p, user);
            case "order/get_list": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                long from = Long.parseLong(p.getOrDefault("starttime", "0").isEmpty() ? "0" : p.getOrDefault("starttime", "0"));
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject r : reservations.getOrDefault(user, new ArrayList<>()))
                    if (r.get("start_time").getAsLong() >= from) list.add(r);
                return page(list, p, "list");
            }
            case "feemanager/price/get_info": return priceInfo(p.get("id"));
            case "feemanager/vip/get_rank_list": return vipList();
            case "feemanager/account/query_balance": {
                JsonObject a = account("user_id", user);
                if (a == null && !guests.containsValue(user)) return fail(ERR_TOKEN, "token invalid");
                JsonObject o = ok();
                o.addProperty("balance", a == null ? "0" : str(a, "balance"));
                return o;
            }
            case "feemanager/ordermanager/create_order": return createOrder(p, user);
            case "feemanager/ordermanager/get_order_list": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                // orderstatus 0 unpaid / 1 paid; targettype 3 means targetid is the buyer, else the thing bought; packagetype 1 single program / 2 package
                String status = p.getOrDefault("orderstatus", ""), target = p.getOrDefault("targetid", ""), targetType = p.getOrDefault("targettype", "");
                String packageType = p.getOrDefault("packagetype", "0");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : feeOrders) {
                    if (!str(o, "user_id").equals(user) || !status.isEmpty() && !str(o, "status").equals(status)) continue;
                    if (!target.isEmpty() && !(targetType.equals("3") ? str(o, "user_id") : str(o, "target_id")).equals(target)) continue;
                    if (!targetType.isEmpty() && !targetType.equals("3") && !str(o, "target_type").equals(targetType)) continue;
                    if (!packageType.isEmpty() && !packageType.equals("0") && !str(o, "package_type").equals(packageType)) continue;
                    list.add(0, o);
                }
                return page(list, p, "list");
            }
            case "feemanager/ordermanager/pay": return fail(9501, "unpaid: the billing service did not confirm the payment");
            case "system/get_time": {
                JsonObject o = ok();
                o.addProperty("utc", System.currentTimeMillis() / 1000);
                return o;
            }
            case "news/get_info": return newsInfo(p.get("id"), user);
            case "subject/get_info": return subjectInfo(p.get("subjectid"), user, host);
            case "subject/get_program_list": {
                JsonObject s = find("subjects", "subject_id", p.get("subjectid"));
                if (s == null) return fail(ERR_NOT_FOUND, "no such subject");
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement id : arr(s, "programs")) list.add(item(id.getAsString(), host));
                return page(list, p, "list");
            }
            case "baike/star/get_info": return starInfo(p.get("id"), user, host);
            case "baike/star/get_list": return starList(p, host);
            case "baike/star/get_works": return starWorks(p, host);
            case "share/get_list": return shareList(p, user, host);
            case "share/add": {
                if (user == null || guests.containsValue(user)) return fail(ERR_TOKEN, "login first");
                if (item(p.getOrDefault("id", ""), host) == null) return fail(ERR_NOT_FOUND, "no such program");
                addShare(p.get("id"), user, p.getOrDefault("type", ""), p.getOrDefault("reason", ""));
                return ok();
            }
            case "account/user/modify_pwd": {
                JsonObject a = account("user_id", user);
                if (a == null) return fail(ERR_TOKEN, "login first");
                String old = p.getOrDefault("oldpwd", "");
                if (!old.equals(md5(str(a, "password"))) && !old.equals(str(a, "password"))) return fail(ERR_PASSWORD, "wrong password");
                if (p.getOrDefault("newpwd", "").isEmpty()) return fail(ERR_EMPTY_PASSWORD, "password empty");
                a.addProperty("password", p.get("newpwd"));
                endSessions(user, p.get("accesstoken"), null, 10102);
                return ok();
            }
            case "account/user/reset_pwd": {   // with the code that get_verify_code sent to the account's phone
                JsonObject a = account("telephone", p.get("account"));
                if (a == null || p.getOrDefault("account", "").isEmpty()) return fail(ERR_NO_USER, "no such user");
                if (!p.getOrDefault("verifycode", "").equals(verifyCodes.get(str(a, "user_id")))) return fail(9219, "wrong verify code");
                if (p.getOrDefault("newpwd", "").isEmpty()) return fail(ERR_EMPTY_PASSWORD, "password empty");
                verifyCodes.remove(str(a, "user_id"));
                a.addProperty("password", p.get("newpwd"));
                return ok();
            }
            case "account/device/get_list": return deviceList(user);
            case "account/user/bind_account": return bindAccount(p, user);
            case "account/user/set_channel_limit": {
                JsonObject me = account("user_id", user), who = account("user_id", p.getOrDefault("userid", "").isEmpty() ? user : p.get("userid"));
                if (me == null) return fail(ERR_TOKEN, "login first");
                if (who == null || who != me && (me.get("home_id").getAsLong() == 0 || !str(who, "home_id").equals(str(me, "home_id"))))
                    return fail(ERR_PARAM, "not a member of your home");
                if (find("channels", "chnl_id", p.get("chnlid")) == null) return fail(ERR_NOT_FOUND, "no such channel");
                LinkedHashSet<String> hidden = hiddenChannels.computeIfAbsent(str(who, "user_id"), k -> new LinkedHashSet<>());
                if ("1".equals(p.get("limit"))) hidden.add(p.get("chnlid")); else hidden.remove(p.get("chnlid"));
                return ok();
            }
            case "feedback/add": {   // pictures: the URLs ("|" between) of pictures uploaded here before
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                if (p.getOrDefault("content", "").trim().isEmpty()) return fail(ERR_PARAM, "empty feedback");
                JsonArray pictures = new JsonArray();
                for (String url : p.getOrDefault("pictures", "").split("\\|")) {
                    if (url.isEmpty()) continue;
                    if (!url.startsWith(host) || !files.containsKey(url.substring(host.length()))) return fail(ERR_NOT_FOUND, "picture not uploaded: " + url);
                    pictures.add(url);
                }
                JsonObject fb = new JsonObject();
                fb.addProperty("user_id", user);
                fb.addProperty("content", p.get("content"));
                fb.add("pictures", pictures);
                fb.addProperty("time", System.currentTimeMillis() / 1000);
                feedback.add(fb);
                JsonObject o = ok();
                o.addProperty("total", feedback.size());
                return o;
            }
            case "feedback/get_list": {   // the operator's side: what the user sent, latest first
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject fb : feedback) if (str(fb, "user_id").equals(user)) list.add(0, fb);
                return page(list, p, "list");
            }
            case "search/search_by_keyword": {
                String key = p.getOrDefault("keyword", "").trim().toLowerCase();
                List<JsonObject> list = new ArrayList<>();
                if (!key.isEmpty())
                    for (JsonObject o : programs("0", host)) if (str(o, "name").toLowerCase().contains(key)) list.add(hide(o, user));
                return page(list, p, "list");
            }
            default: return path.startsWith("httpdocsup/") ? uploaded(path.substring("httpdocsup/".length()), host) : null;
        }
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** The account that a login names: by user name, else by phone. */
    private JsonObject loginAccount(String name) {
        JsonObject a = account("user_name", name);
        return a == null ? account("telephone", name) : a;
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject a = loginAccount(p.get("account"));
        if (a == null) return fail(ERR_NO_USER, "no such user");
        String pwd = p.get("pwd");
        if (pwd == null || pwd.isEmpty()) return fail(ERR_EMPTY_PASSWORD, "password empty");
        if (!pwd.equals(md5(str(a, "password"))) && !pwd.equals(str(a, "password"))) return fail(ERR_PASSWORD, "wrong password");
        if (str(a, "telephone").isEmpty()) return fail(9102, "bind a phone first");
        JsonArray known = arr(a, "devices");   // an account that lists its devices: another one passes with the code sent to the phone
        if (a.has("devices") && !known.contains(new JsonPrimitive(p.getOrDefault("deviceno", "")))) {
            String code = p.getOrDefault("verifycode", "");
            if (code.isEmpty()) return fail(9220, "new device: verify it first");
            if (!code.equals(verifyCodes.get(str(a, "user_id")))) return fail(9219, "wrong verify code");
            verifyCodes.remove(str(a, "user_id"));
            known.add(p.get("deviceno"));
        }
        return session(str(a, "user_id"), a);
    }

    /** A new access token for the user (an account, or a guest when a is null). */
    private JsonObject session(String userId, JsonObject a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        JsonObject o = ok();
        o.addProperty("access_token", token);
        o.addProperty("user_id", userId);
        o.addProperty("home_id", a == null ? 0 : a.get("home_id").getAsLong());
        o.addProperty("device_id", 0);
        o.addProperty("verify_code", md5(token).substring(0, 8));
        o.addProperty("icon", "");
        o.add("icon_url", iconUrl(userId, a, hostOf));
        JsonObject last = null;   // the user's previous login, for the app's last-login tip
        for (JsonObject l : loginLog) if (str(l, "user").equals(userId)) last = l;
        if (last != null) {
            o.addProperty("last_logged_time", "" + last.get("time").getAsLong());
            o.addProperty("last_logged_ip", str(last, "ip"));
        }
        JsonObject l = new JsonObject();
        l.addProperty("user", userId);
        l.addProperty("time", System.currentTimeMillis() / 1000);
        l.addProperty("ip", clientIp);
        loginLog.add(l);
        return o;
    }

    private String hostOf = "", clientIp = "";

    /** The user's icon: the one set through set_info, else a placeholder the stand-in draws. */
    private JsonObject iconUrl(String user, JsonObject a, String host) {
        JsonObject icon = new JsonObject();
        icon.addProperty("140x140", a != null && !str(a, "icon").isEmpty() ? str(a, "icon") : host + "icons/" + user + "_140x140.png");
        return icon;
    }

    private JsonObject userInfo(String user, String host) {
        JsonObject a = account("user_id", user);
        JsonObject o = ok();
        o.addProperty("user_id", user);
        if (a == null) {
            o.addProperty("user_name", user); o.addProperty("telephone", ""); o.addProperty("balance", "0");
            o.add("icon_url", iconUrl(user, null, host)); o.add("home_list", new JsonArray()); return o;
        }
        for (String k : new String[]{"user_name", "nick_name", "telephone", "cacard", "rank_name", "balance"}) o.addProperty(k, str(a, k));
        o.addProperty("color_id", a.has("color_id") ? a.get("color_id").getAsInt() : 0);
        int superUser = a.has("super_user") ? a.get("super_user").getAsInt() : 0;
        o.addProperty("is_super_user", superUser);
        o.add("icon_url", iconUrl(user, a, host));
        JsonArray homes = new JsonArray();
        JsonObject home = find("homes", "home_id", str(a, "home_id"));
        // the super user grants access to the home and sets parent control; the card of a home's super user binds the home
        o.addProperty("auth_flag", home == null ? 0 : superUser);
        o.addProperty("parent_control_flag", home == null ? 0 : superUser);
        o.addProperty("home_flag", home == null ? 0 : 1);
        boolean caBound = home != null && superUser == 1 && !str(a, "cacard").isEmpty();
        o.addProperty("ca_bind_flag", caBound ? 1 : 0);
        o.addProperty("bound_home_id", caBound ? home.get("home_id").getAsLong() : 0);
        o.addProperty("device_no", home == null || arr(home, "devices").size() == 0 ? "" : str(arr(home, "devices").get(0).getAsJsonObject(), "device_no"));
        if (home != null) {
            JsonObject h = new JsonObject();
            h.add("home_id", home.get("home_id"));
            h.add("home_name", home.get("home_name"));
            homes.add(h);
        }
        o.add("home_list", homes);
        return o;
    }

    private JsonObject typeNode(JsonObject t) {
        JsonObject o = new JsonObject();
        o.add("id", t.get("id"));
        o.add("name", t.get("name"));
        o.addProperty("label_position", t.has("label_position") ? t.get("label_position").getAsInt() : 0);
        JsonObject prop = new JsonObject();
        prop.addProperty("content_type", t.has("content_type") ? t.get("content_type").getAsInt() : 0);
        o.add("program_property", prop);
        JsonArray children = new JsonArray();
        for (JsonElement c : arr(t, "children")) children.add(typeNode(c.getAsJsonObject()));
        o.add("children", children);
        return o;
    }

    private static JsonObject findType(JsonArray types, String id) {
        for (JsonElement e : types) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("id").getAsString().equals(id)) return t;
            JsonObject inner = findType(arr(t, "children"), id);
            if (inner != null) return inner;
        }
        return null;
    }

    private JsonObject typeList(String label) {
        JsonObject root = findType(arr(data, "types"), label == null || label.isEmpty() ? "0" : label);
        if (root == null) return fail(ERR_NOT_FOUND, "no such type");
        JsonObject o = new JsonObject();
        o.addProperty("ret", "0");
        JsonArray list = new JsonArray();
        list.add(typeNode(root));
        o.add("type_list", list);
        return o;
    }

    /**
     * A program of any kind (channel, video, series, news, event) as a list item, or null; its type
     * is the one the app opens it by (a series is type 2 with its series_id: played as its episodes).
     */
    private JsonObject item(String id, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("is_purchased", 1);   // free, but for locked channels and charged videos
        JsonObject v;
        if ((v = find("channels", "chnl_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "chnl_name")); o.addProperty("type", 1);
            o.addProperty("is_purchased", v.get("is_lock").getAsInt() == 0 ? 1 : 0);
            long now = System.currentTimeMillis() / 1000;
            JsonArray pf = new JsonArray();
            for (JsonObject ev : events(v, now, now + 1)) {
                JsonObject f = new JsonObject();
                f.add("id", ev.get("event_id")); f.add("name", ev.get("event_name"));
                f.add("start_time", ev.get("start_time")); f.add("end_time", ev.get("end_time"));
                pf.add(f);
            }
            o.add("pf_info", pf);
            o.addProperty("times", plays(id, 0));
        } else if ((v = find("videos", "video_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "video_name")); o.addProperty("type", 2);
            o.add("content_type", v.get("content_type")); o.add("duration", v.get("duration")); o.add("score", v.get("score"));
            o.addProperty("desc", str(v, "desc")); o.addProperty("series_id", str(v, "series_id"));
            o.addProperty("times", plays(id, v.get("times").getAsInt()));
            o.addProperty("is_purchased", v.get("is_charge").getAsInt() == 0 ? 1 : 0);
            o.addProperty("tag", str(v, "tag"));
        } else if ((v = find("series", "series_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "series_name")); o.addProperty("type", 2);
            o.add("content_type", v.get("content_type")); o.addProperty("series_id", id);
            o.add("series_total", v.get("series_total")); o.addProperty("current_idx", str(v, "series_total"));
            o.addProperty("times", plays(id, 0)); o.addProperty("is_purchased", 1); o.addProperty("score", 80);
        } else if ((v = find("news", "news_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "title")); o.addProperty("type", 8);
            o.addProperty("source", str(v, "source")); o.addProperty("release_time", str(v, "release_time"));
            o.addProperty("times", plays(id, v.get("times").getAsInt()));
        } else if ((v = find("monitors", "chnl_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "chnl_name")); o.addProperty("type", 9); o.addProperty("times", plays(id, 0));
        } else if ((v = find("subjects", "subject_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "name")); o.addProperty("type", 21); o.addProperty("times", plays(id, 0));
        } else if ((v = find("stars", "subLemmaId", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "name")); o.addProperty("type", 13);
        } else if ((v = event(id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "event_name")); o.addProperty("type", 4); o.addProperty("times", plays(id, 0));
            o.add("series_id", v.get("series_id"));
        } else {
            return null;
        }
        o.add("poster_list", posters(host, id));
        return o;
    }

    /** The programs filed under a label: channels, series (not their episodes), videos, news, monitors. */
    private List<JsonObject> programs(String label, String host) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(data, "channels")) if (hasLabel(e.getAsJsonObject(), label)) list.add(item(str(e.getAsJsonObject(), "chnl_id"), host));
        for (JsonElement e : arr(data, "series")) if (hasLabel(e.getAsJsonObject(), label)) list.add(item(str(e.getAsJsonObject(), "series_id"), host));
        for (JsonElement e : arr(data, "videos")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "series_id").isEmpty() && v.has("labels") && hasLabel(v, label)) list.add(item(str(v, "video_id"), host));   // an ad's clip has no labels
        }
        for (JsonElement e : arr(data, "news")) if (hasLabel(e.getAsJsonObject(), label)) list.add(item(str(e.getAsJsonObject(), "news_id"), host));
        for (JsonElement e : arr(data, "monitors")) if (e.getAsJsonObject().has("labels") && hasLabel(e.getAsJsonObject(), label)) list.add(item(str(e.getAsJsonObject(), "chnl_id"), host));
        return list;
    }

    private JsonObject programList(Map<String, String> p, String host) {
        String label = p.get("label");
        if (findType(arr(data, "types"), label == null ? "0" : label) == null && find("channels", "chnl_id", label) == null)
            return fail(ERR_NOT_FOUND, "no such type");
        List<JsonObject> list = programs(label, host);
        String who = p.getOrDefault("userid", "").isEmpty() ? userOf(p) : p.get("userid");
        for (JsonObject o : list) hide(o, who);
        if ("1".equals(p.get("sortby")) || "times".equals(p.get("sortby")))
            list.sort(Comparator.comparingInt((JsonObject o) -> o.get("times").getAsInt()).reversed());
        else if ("2".equals(p.get("sortby")) || "3".equals(p.get("sortby")))
            list.sort(Comparator.comparingInt((JsonObject o) -> o.has("score") ? o.get("score").getAsInt() : 0).reversed());
        else if ("4".equals(p.get("sortby")))
            list.sort(Comparator.comparing((JsonObject o) -> released(str(o, "id"))).reversed());
        return page(list, p, "list");
    }

    /** When a program came out: a video's or news item's release_time, a series' latest episode's; "" for the rest. */
    private String released(String id) {
        JsonObject n = find("news", "news_id", id);
        String t = n == null ? "" : str(n, "release_time");
        for (JsonElement e : arr(data, "videos")) {
            JsonObject v = e.getAsJsonObject();
            if ((str(v, "video_id").equals(id) || str(v, "series_id").equals(id)) && str(v, "release_time").compareTo(t) > 0) t = str(v, "release_time");
        }
        return t;
    }

    private void userState(JsonObject o, String id, String user) {
        o.addProperty("is_favorite", user != null && favorites.getOrDefault(user, new LinkedHashMap<>()).containsKey(id) ? 1 : 0);
        o.addProperty("is_favourite", o.get("is_favorite").getAsInt());
        Integer op = praised.get(user + "|" + id);
        o.addProperty("my_praise_record", op == null ? -1 : op);   // -1 none, 1 praised, 0 criticised
        int[] counts = praiseCounts(id);
        o.addProperty("praise_num", counts[0]);
        o.addProperty("degrade_num", counts[1]);
    }

    private int[] praiseCounts(String id) {
        int[] c = new int[2];
        for (Map.Entry<String, Integer> e : praised.entrySet())
            if (e.getKey().endsWith("|" + id)) c[e.getValue() == 1 ? 0 : 1]++;
        JsonObject ch = find("channels", "chnl_id", id);
        if (ch != null && ch.has("praise_num")) c[0] += ch.get("praise_num").getAsInt();
        return c;
    }

    private boolean purchased(String user, String id) {
        for (JsonObject o : feeOrders) if (str(o, "user_id").equals(user) && str(o, "target_id").equals(id) && o.get("status").getAsInt() == 1) return true;
        return false;
    }

    private JsonObject channelInfo(String id, String user, String host) {
        JsonObject ch = find("channels", "chnl_id", id);
        if (ch == null) return fail(ERR_NOT_FOUND, "no such channel");
        JsonObject o = ok();
        for (String k : new String[]{"chnl_id", "chnl_name", "chnl_num", "desc", "is_tstv", "is_lock"}) o.add(k, ch.get(k));
        o.add("poster_list", posters(host, id));
        JsonArray live = new JsonArray(); live.add(host + "live/" + id + ".m3u8");
        JsonArray tstv = new JsonArray(); tstv.add(host + "tstv/" + id + ".m3u8");
        JsonArray rates = new JsonArray(); rates.add("1500000");
        o.add("livetv_url", live); o.add("tstv_url", tstv); o.add("rate_list", rates);
        o.addProperty("play_token", user == null ? "" : md5(user + id));
        o.addProperty("is_hide", user != null && hiddenChannels.getOrDefault(user, new LinkedHashSet<>()).contains(id) ? 1 : 0);
        o.addProperty("is_purchased", ch.get("is_lock").getAsInt() == 0 || purchased(user, id) ? 1 : 0);
        userState(o, id, user);
        return o;
    }

    private JsonObject eventList(Map<String, String> p) {
        JsonObject ch = find("channels", "chnl_id", p.get("chnlid"));
        if (ch == null) return fail(ERR_NOT_FOUND, "no such channel");
        long now = System.currentTimeMillis() / 1000;
        long from = parse(p.get("starttime"), now - 86400), to = parse(p.get("endtime"), now + 86400);
        List<JsonObject> list = events(ch, from, to);
        String user = userOf(p);
        for (JsonObject ev : list) {
            boolean reserved = false;
            for (JsonObject r : reservations.getOrDefault(user, new ArrayList<>())) reserved |= str(r, "event_id").equals(str(ev, "event_id"));
            ev.addProperty("is_order", reserved ? 1 : -1);
        }
        JsonObject o = page(list, p, "event_list");
        return o;
    }

    private static long parse(String s, long def) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private JsonObject eventInfo(String id, String user, String host) {
        JsonObject ev = id == null ? null : event(id);
        if (ev == null) return fail(ERR_NOT_FOUND, "no such event");
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : ev.entrySet()) o.add(e.getKey(), e.getValue());
        o.add("poster_list", posters(host, id));
        JsonArray urls = new JsonArray(); urls.add(host + "lookback/" + id + ".m3u8");
        JsonArray rates = new JsonArray(); rates.add("1500000");
        o.add("demand_url", urls); o.add("rate_list", rates);
        o.addProperty("play_token", user == null ? "" : md5(user + id));
        o.addProperty("is_purchased", 1);
        o.addProperty("times", plays(id, 0));
        o.addProperty("off_time", history.getOrDefault(user, new LinkedHashMap<>()).getOrDefault(id, 0L));
        o.addProperty("iframe_url", host + "iframes/" + id + "/");
        o.addProperty("mark_info", markInfo(new JsonArray()));
        userState(o, id, user);
        return o;
    }

    /** mark_info as the players read it: a 9-character key, then the marks [start, end] as a list of start_time, end_time. */
    private static String markInfo(JsonArray marks) {
        JsonArray list = new JsonArray();
        for (JsonElement m : marks) {
            JsonObject o = new JsonObject();
            o.addProperty("start_time", m.getAsJsonArray().get(0).getAsString());
            o.addProperty("end_time", m.getAsJsonArray().get(1).getAsString());
            list.add(o);
        }
        return "\"markers\":" + list;
    }

    private JsonObject videoInfo(String id, String user, String host) {
        JsonObject v = find("videos", "video_id", id);
        if (v == null) return fail(ERR_NOT_FOUND, "no such video");
        JsonObject o = ok();
        for (String k : new String[]{"video_id", "video_name", "duration", "desc", "free_trial_time"}) o.add(k, v.get(k));
        o.addProperty("series_id", str(v, "series_id"));
        o.addProperty("video_idx", v.has("series_idx") ? str(v, "series_idx") : "0");
        o.addProperty("abstract", str(v, "desc"));
        o.add("poster_list", posters(host, id));
        JsonArray urls = new JsonArray(); urls.add(host + "vod/" + id + ".mp4");
        JsonArray rates = new JsonArray(); rates.add("1500000");
        o.add("demand_url", urls); o.add("rate_list", rates);
        o.addProperty("play_token", user == null ? "" : md5(user + id));
        o.addProperty("is_purchased", v.get("is_charge").getAsInt() == 0 || purchased(user, id) ? 1 : 0);
        o.addProperty("ad_needed", 1);
        o.addProperty("times", plays(id, v.get("times").getAsInt()));
        o.addProperty("off_time", history.getOrDefault(user, new LinkedHashMap<>()).getOrDefault(id, 0L));
        o.addProperty("iframe_url", host + "iframes/" + id + "/");
        o.addProperty("mark_info", markInfo(arr(v, "marks")));
        userState(o, id, user);
        return o;
    }

    private JsonObject seriesInfo(Map<String, String> p, String user, String host) {
        String id = p.get("seriesid");
        JsonObject s = find("series", "series_id", id);
        JsonObject ev = s == null && id != null ? event(id) : null;   // an event: a series of its own
        if (s == null && ev == null) return fail(ERR_NOT_FOUND, "no such series");
        List<JsonObject> eps = new ArrayList<>();
        String lastViewed = "";
        JsonArray sources = arr(data, "videos");
        if (ev != null) {
            s = new JsonObject();
            s.addProperty("series_id", id); s.add("series_name", ev.get("event_name"));
            JsonObject v = new JsonObject();
            v.addProperty("video_id", id); v.add("video_name", ev.get("event_name")); v.addProperty("series_id", id);
            v.add("desc", ev.get("desc")); v.add("series_idx", ev.get("event_idx"));
            sources = new JsonArray();
            sources.add(v);
        }
        for (JsonElement e : sources) {
            JsonObject v = e.getAsJsonObject();
            if (!str(v, "series_id").equals(id)) continue;
            JsonObject ep = new JsonObject();
            ep.add("video_id", v.get("video_id")); ep.add("video_name", v.get("video_name"));
            ep.addProperty("video_desc", str(v, "desc")); ep.addProperty("series_idx", str(v, "series_idx"));
            ep.add("video_poster_list", posters(host, str(v, "video_id")));
            eps.add(ep);
            if (user != null && history.getOrDefault(user, new LinkedHashMap<>()).containsKey(str(v, "video_id"))) lastViewed = str(v, "series_idx");
        }
        JsonObject o = page(eps, p, "video_list");
        for (String k : new String[]{"series_id", "series_name", "content_type", "actors", "director", "country", "languages"}) o.add(k, s.get(k));
        o.addProperty("starId", str(s, "star_id"));
        o.addProperty("series_num", eps.size());
        o.addProperty("last_viewed_idx", lastViewed);
        o.addProperty("times", plays(id, 0));
        userState(o, id, user);
        return o;
    }

    private JsonObject favorite(boolean add, Map<String, String> p, String user) {
        if (user == null || guests.containsValue(user)) return fail(ERR_TOKEN, "login first");
        String id = p.get("id");
        LinkedHashMap<String, Integer> f = favorites.computeIfAbsent(user, k -> new LinkedHashMap<>());
        if (add) {
            JsonObject item = item(id, "");
            if (item == null) return fail(ERR_NOT_FOUND, "no such program");
            int type = num(p, "type", 0);
            f.remove(id);
            f.put(id, type != 0 ? type : item.get("type").getAsInt());
        } else if (f.remove(id) == null) {
            return fail(ERR_NOT_FOUND, "not a favourite");
        }
        return ok();
    }

    private JsonObject favoriteList(Map<String, String> p, String user, String host) {
        if (user == null) return fail(ERR_TOKEN, "token invalid");
        List<String> types = new ArrayList<>();
        if (p.get("type") != null && !p.get("type").isEmpty()) Collections.addAll(types, p.get("type").split("\\|"));
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Integer> e : favorites.getOrDefault(user, new LinkedHashMap<>()).entrySet()) {
            if (!types.isEmpty() && !types.contains("" + e.getValue())) continue;
            JsonObject item = item(e.getKey(), host);
            if (item == null) continue;
            if (item.has("times")) item.addProperty("times", "" + item.get("times"));
            if (!"0".equals(p.get("isdesc"))) list.add(0, item); else list.add(item);
        }
        return page(list, p, "list");
    }

    private JsonObject addComment(String target, String user, String text, String replyTo) {
        JsonObject c = new JsonObject();
        c.addProperty("comment_id", "c" + (nextId++));
        c.addProperty("target", target);
        c.addProperty("comment", text);
        c.addProperty("user_id", user);
        JsonObject a = account("user_id", user);
        c.addProperty("user_name", a == null ? "" : str(a, "user_name"));
        c.addProperty("nick_name", a == null ? "" : str(a, "nick_name"));
        c.addProperty("time", System.currentTimeMillis() / 1000);
        c.addProperty("reply_to", replyTo == null ? "" : replyTo);
        comments.add(c);
        return c;
    }

    private JsonObject commentList(Map<String, String> p) {
        String target = p.get("id"), replyTo = p.getOrDefault("commentid", "");
        String user = userOf(p);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments) {
            if (!str(c, "target").equals(target) || !str(c, "reply_to").equals(replyTo)) continue;
            JsonObject o = c.deepCopy();
            userState(o, str(c, "comment_id"), user);
            if (!replyTo.isEmpty()) o.addProperty("quote_comment", replyTo);
            if ("1".equals(p.get("asc"))) list.add(o); else list.add(0, o);
        }
        return page(list, p, "comment_list");
    }

    private JsonObject praise(boolean cancel, Map<String, String> p, String user) {
        if (user == null) return fail(ERR_TOKEN, "token invalid");
        String key = user + "|" + p.get("id");
        if (cancel) {
            praised.remove(key);
        } else {
            if (praised.containsKey(key)) return fail(ERR_HAVE_PRAISED, "have praised");
            praised.put(key, num(p, "operation", num(p, "praise", 1)) == 0 ? 0 : 1);
        }
        int[] c = praiseCounts(p.get("id"));
        JsonObject o = ok();
        o.addProperty("praise_num", "" + c[0]);
        o.addProperty("degrade_num", "" + c[1]);
        return o;
    }

    private JsonObject adList(Map<String, String> p, String host) {
        String position = p.getOrDefault("position", ""), param = p.get("param");
        boolean player = find("videos", "video_id", position) != null || event(position) != null || find("channels", "chnl_id", position) != null;
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data, "ads")) {
            JsonObject ad = e.getAsJsonObject();
            boolean match = player ? str(ad, "position").equals("3022") : str(ad, "position").equals(position)
                    && (!ad.has("param") || str(ad, "param").equals(param));
            if (!match) continue;
            JsonObject o = ad.deepCopy();
            o.addProperty("ad_url", host + str(ad, "ad_url"));
            if (ad.has("video_id")) { o.addProperty("adid", str(ad, "video_id")); }
            o.addProperty("is_vip", 0);
            list.add(o);
        }
        JsonObject o = ok();
        o.addProperty("is_vip", 0);
        o.add("list", list);
        return o;
    }

    /** Programs sharing a label with id (not id itself), most watched first. */
    private JsonObject recommendById(Map<String, String> p, String host) {
        String id = p.getOrDefault("id", "").replaceAll("^.*\\|", "");
        JsonObject src = find("videos", "video_id", id);
        if (src == null) src = find("news", "news_id", id);
        if (src == null) src = find("series", "series_id", id);
        if (src == null) src = find("channels", "chnl_id", id);
        List<JsonObject> list = new ArrayList<>();
        if (src != null) {
            JsonArray labels = arr(src, "labels");
            // a channel's are the other channels (its first label, the channel type); others share the last, narrowest label
            String label = labels.size() > 0 ? labels.get(find("channels", "chnl_id", id) != null ? 0 : labels.size() - 1).getAsString() : "0";
            for (JsonObject o : programs(label, host)) if (!str(o, "id").equals(id)) list.add(o);
        }
        list.sort(Comparator.comparingInt((JsonObject o) -> o.get("times").getAsInt()).reversed());
        JsonObject page = page(list, map("pageidx", "1", "pagenum", p.getOrDefault("num", "6")), "recommend_list");
        JsonObject row = new JsonObject();
        row.add("recommend_list", page.remove("recommend_list"));
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject o = ok();
        o.add("list", rows);
        return o;
    }

    private JsonObject reservation(boolean add, Map<String, String> p, String user) {
        if (user == null) return fail(ERR_TOKEN, "token invalid");
        List<JsonObject> list = reservations.computeIfAbsent(user, k -> new ArrayList<>());
        String id = p.get("eventid");
        boolean had = list.removeIf(r -> str(r, "event_id").equals(id));
        if (!add) return had ? ok() : fail(ERR_NOT_FOUND, "not reserved");
        JsonObject ev = id == null ? null : event(id);
        if (ev == null) return fail(ERR_NOT_FOUND, "no such event");
        if (ev.get("start_time").getAsLong() <= System.currentTimeMillis() / 1000) return fail(ERR_PARAM, "event already started");
        list.add(ev);
        list.sort(Comparator.comparingLong(r -> r.get("start_time").getAsLong()));
        return ok();
    }

    private JsonObject priceInfo(String id) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data, "prices")) {
            JsonObject pr = e.getAsJsonObject();
            if (!str(pr, "target_id").equals(id)) continue;
            list.add(priced(pr, str(pr, "target_id"), str(pr, "target_name"), str(pr, "price_id")));
        }
        JsonObject o = ok();
        o.addProperty("total", list.size());
        o.add("list", list);
        return o;
    }

    private static JsonObject priced(JsonObject src, String id, String name, String priceId) {
        JsonObject t = new JsonObject();
        t.addProperty("target_id", id);
        t.addProperty("target_name", name);
        t.addProperty("package_id", id);
        t.addProperty("name", name);
        t.add("target_type", src.get("target_type"));
        JsonArray prices = new JsonArray();
        JsonObject price = new JsonObject();
        price.addProperty("priceId", priceId);
        price.add("amount", src.get("amount"));
        prices.add(price);
        t.add("price", prices);
        JsonObject d = new JsonObject();
        d.add("unit", src.get("unit"));
        d.add("value", src.get("value"));
        t.add("usable_duration", d);
        return t;
    }

    private JsonObject vipList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data, "vip_ranks")) {
            JsonObject r = e.getAsJsonObject(), pkg = r.getAsJsonObject("package");
            JsonObject o = new JsonObject();
            o.add("id", r.get("id")); o.add("name", r.get("name")); o.add("desc", r.get("desc"));
            JsonObject cond = new JsonObject();
            JsonArray pkgs = new JsonArray();
            pkgs.add(priced(pkg, str(pkg, "package_id"), str(pkg, "name"), "p-" + str(pkg, "package_id")));
            cond.add("package", pkgs);
            o.add("condition", cond);
            list.add(o);
        }
        JsonObject o = ok();
        o.add("rank_list", list);
        return o;
    }

    /** A purchase order: priced from the data, recorded unpaid (status 0). */
    private JsonObject createOrder(Map<String, String> p, String user) {
        if (user == null) return fail(ERR_TOKEN, "token invalid");
        String target = p.get("targetid");
        JsonObject price = find("prices", "target_id", target);
        String name = price == null ? null : str(price, "target_name");
        long amount = price == null ? 0 : price.get("amount").getAsLong();
        String targetType = price == null ? "" : str(price, "target_type");
        JsonObject bought = price;
        for (JsonElement e : arr(data, "vip_ranks")) {
            JsonObject pkg = e.getAsJsonObject().getAsJsonObject("package");
            if (str(pkg, "package_id").equals(target)) { name = str(pkg, "name"); amount = pkg.get("amount").getAsLong(); targetType = str(pkg, "target_type"); bought = pkg; }
        }
        if (name == null) return fail(ERR_NOT_FOUND, "nothing to buy under " + target);
        // orderduration {value, unit}: the package's own duration times the number of them bought
        JsonObject duration = p.containsKey("orderduration") ? JsonParser.parseString(p.get("orderduration")).getAsJsonObject() : null;
        int count = duration == null ? 1 : Math.max(1, duration.get("value").getAsInt() / Math.max(1, bought.get("value").getAsInt()));
        JsonObject o = new JsonObject();
        o.addProperty("order_id", "" + (100000 + nextId++));
        o.addProperty("user_id", user);
        o.addProperty("target_id", target);
        o.addProperty("product_name", name);
        o.addProperty("target_type", targetType);
        o.addProperty("package_type", targetType.equals("2") ? 1 : 2);   // a single program, else a package (channel or VIP)
        o.addProperty("sum", amount * count);
        o.addProperty("payment_mode", num(p, "paymode", 0));
        o.addProperty("status", 0);
        o.addProperty("order_time", System.currentTimeMillis() / 1000);
        o.addProperty("expired_time", 0);
        feeOrders.add(o);
        JsonObject r = ok();
        r.add("order_id", o.get("order_id"));
        r.add("sum", o.get("sum"));
        return r;
    }

    private JsonObject newsInfo(String id, String user) {
        JsonObject n = find("news", "news_id", id);
        if (n == null) return fail(ERR_NOT_FOUND, "no such news");
        JsonObject info = new JsonObject();
        for (String k : new String[]{"title", "source", "release_time", "content"}) info.add(k, n.get(k));
        info.addProperty("news_id", Long.parseLong(id));
        info.addProperty("times", plays(id, n.get("times").getAsInt()));
        int count = 0;
        for (JsonObject c : comments) if (str(c, "target").equals(id)) count++;
        info.addProperty("comment_num", count);
        userState(info, id, user);
        JsonObject o = ok();
        o.add("info", info);
        return o;
    }

    private JsonObject subjectInfo(String id, String user, String host) {
        JsonObject s = find("subjects", "subject_id", id);
        if (s == null) return fail(ERR_NOT_FOUND, "no such subject");
        JsonObject o = ok();
        for (String k : new String[]{"name", "desc", "background", "contenttype"}) o.add(k, s.get(k));
        o.add("poster_list", posters(host, id));
        userState(o, id, user);
        return o;
    }

    private JsonObject starItem(JsonObject s, String host) {
        JsonObject o = new JsonObject();
        o.add("subLemmaId", s.get("subLemmaId"));
        o.add("name", s.get("name"));
        o.add("posterList", posters(host, str(s, "subLemmaId")));
        return o;
    }

    private JsonObject starInfo(String id, String user, String host) {
        JsonObject s = find("stars", "subLemmaId", id);
        if (s == null) return fail(ERR_NOT_FOUND, "no such star");
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : starItem(s, host).entrySet()) o.add(e.getKey(), e.getValue());
        o.add("abstract", s.get("abstract"));
        o.add("card", s.get("card"));
        int followers = 0;
        for (LinkedHashMap<String, Integer> f : favorites.values()) if (f.containsKey(id)) followers++;
        o.addProperty("follow_num", followers);
        o.addProperty("is_follow", user != null && favorites.getOrDefault(user, new LinkedHashMap<>()).containsKey(id) ? 1 : 0);
        int[] c = praiseCounts(id);
        o.addProperty("praise_num", c[0]);
        o.addProperty("my_praise_record", Integer.valueOf(1).equals(praised.get(user + "|" + id)) ? 1 : 0);   // 1 liked, else 0
        return o;
    }

    /** The stars of a program, or (for a star) those who played in the same works. */
    private JsonObject starList(Map<String, String> p, String host) {
        String id = p.get("id");
        List<String> ids = new ArrayList<>();
        JsonObject v = find("videos", "video_id", id);
        if (v != null) for (JsonElement s : arr(v, "stars")) ids.add(s.getAsString());
        else for (JsonElement e : arr(data, "videos")) {
            JsonArray stars = arr(e.getAsJsonObject(), "stars");
            if (!stars.toString().contains('"' + id + '"')) continue;
            for (JsonElement s : stars) if (!s.getAsString().equals(id) && !ids.contains(s.getAsString())) ids.add(s.getAsString());
        }
        List<JsonObject> list = new ArrayList<>();
        for (String s : ids) {
            JsonObject star = find("stars", "subLemmaId", s);
            if (star != null && !list.contains(star)) list.add(starItem(star, host));
        }
        return page(list, p, "list");
    }

    /** The works of a star, of one content type (contenttype) when that is given. */
    private JsonObject starWorks(Map<String, String> p, String host) {
        String id = p.get("id"), type = p.getOrDefault("contenttype", "");
        List<JsonObject> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : arr(data, "videos")) {
            JsonObject v = e.getAsJsonObject();
            if (!arr(v, "stars").toString().contains('"' + id + '"')) continue;
            if (!type.isEmpty() && !str(v, "content_type").equals(type)) continue;
            String sid = str(v, "series_id").isEmpty() ? str(v, "video_id") : str(v, "series_id");
            if (seen.contains(sid)) continue;
            seen.add(sid);
            JsonObject series = find("series", "series_id", sid);
            JsonObject w = new JsonObject();
            w.addProperty("seriesId", sid);
            w.addProperty("seriesName", series != null ? str(series, "series_name") : str(v, "video_name"));
            w.addProperty("contentType", v.get("content_type").getAsInt());
            w.addProperty("seriesTotal", series != null ? series.get("series_total").getAsInt() : 1);
            w.add("score", v.get("score"));
            w.add("posterList", posters(host, sid));
            list.add(w);
        }
        JsonObject o = page(list, p, "relatedWorks");
        return o;
    }

    // ---- accounts, homes, devices ----

    private String nextUserId() {
        long max = 10000;
        for (JsonElement e : arr(data, "accounts")) max = Math.max(max, e.getAsJsonObject().get("user_id").getAsLong());
        return "" + (max + 1);
    }

    private JsonObject newAccount(String name, String nick, String pwd, long home) {
        JsonObject a = new JsonObject();
        a.addProperty("user_id", nextUserId());
        a.addProperty("user_name", name);
        a.addProperty("password", pwd);
        a.addProperty("nick_name", nick);
        a.addProperty("telephone", "");
        a.addProperty("home_id", home);
        a.addProperty("cacard", "");
        a.addProperty("rank_name", "");
        a.addProperty("balance", "0");
        data.getAsJsonArray("accounts").add(a);
        return a;
    }

    /** A QQ / WeChat / Weibo user: the account that this open id signed in with before, else a new one. */
    private JsonObject thirdLogin(Map<String, String> p) {
        String open = p.getOrDefault("unionid", "").isEmpty() ? p.get("openid") : p.get("unionid");
        if (open == null || open.isEmpty()) return fail(ERR_PARAM, "no open id");
        String key = p.getOrDefault("logintype", "") + ":" + open;
        JsonObject a = account("third_id", key);
        if (a == null) {
            String nick = p.getOrDefault("nickname", "");
            a = newAccount(p.getOrDefault("logintype", "") + "_" + md5(key).substring(0, 8), nick.isEmpty() ? "user" : nick, "", 0);
            a.addProperty("third_id", key);
        }
        return session(str(a, "user_id"), a);
    }

    private JsonObject setInfo(Map<String, String> p, String user) {
        JsonObject a = account("user_id", user);
        if (a == null) return fail(ERR_TOKEN, "login first");
        String field = p.getOrDefault("field", ""), value = p.getOrDefault("value", "");
        if (field.equals("iconid")) {
            if (!icons.containsKey(value)) return fail(ERR_NOT_FOUND, "no such icon");
            a.addProperty("icon", icons.get(value));
        } else if (field.matches("nick_name|nickname|telephone|color_id|real_name")) {
            a.addProperty(field.equals("nickname") ? "nick_name" : field, value);
        } else {
            return fail(ERR_PARAM, "field cannot be set: " + field);
        }
        return ok();
    }

    /** An icon posted to httpdocsup/<path>: its URL, where it is served from now on. */
    private JsonObject uploaded(String path, String host) {
        if (!files.containsKey(path) || files.get(path).length == 0) return fail(ERR_PARAM, "no file");
        JsonObject o = ok();
        o.addProperty("url", host + path);
        return o;
    }

    /** Crops a picture served here (x, y, width, height) into a new PNG and hands out its URL. */
    private JsonObject cut(Map<String, String> p, String host) {
        String url = p.getOrDefault("pictureurl", "");
        String path = url.startsWith(host) ? url.substring(host.length()) : url.replaceAll("^\\w+://[^/]+/", "");
        byte[] bytes = files.containsKey(path) ? files.get(path) : path.matches("(posters|icons|ads)/.+") ? placeholder(path) : null;
        if (bytes == null) return fail(ERR_NOT_FOUND, "no such picture");
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            img = null;
        }
        if (img == null) return fail(ERR_PARAM, "not a picture");
        int x = Math.min(Math.max(0, num(p, "x", 0)), img.getWidth() - 1), y = Math.min(Math.max(0, num(p, "y", 0)), img.getHeight() - 1);
        int w = Math.max(1, Math.min(num(p, "width", img.getWidth()), img.getWidth() - x));
        int h = Math.max(1, Math.min(num(p, "height", img.getHeight()), img.getHeight() - y));
        String name = path.replaceAll("\\.[^./]*$", "") + "_cut" + (nextId++) + "_" + w + "x" + h + ".png";
        files.put(name, png(img.getSubimage(x, y, w, h)));
        JsonObject o = ok();
        o.addProperty("url", host + name);
        return o;
    }

    /** The home a device belongs to: by CA card (device type 2), by the home's devices, or by who uses it. */
    private JsonObject homeOfDevice(String no, String type) {
        if (no == null || no.isEmpty()) return null;
        JsonObject a = "2".equals(type) ? account("cacard", no) : null;
        if (a != null) return find("homes", "home_id", str(a, "home_id"));
        for (JsonElement e : arr(data, "homes"))
            for (JsonElement d : arr(e.getAsJsonObject(), "devices"))
                if (str(d.getAsJsonObject(), "device_no").equals(no) || str(d.getAsJsonObject(), "device_id").equals(no)) return e.getAsJsonObject();
        String u = stbLogins.get(no);
        a = u == null ? null : account("user_id", u);
        return a == null ? null : find("homes", "home_id", str(a, "home_id"));
    }

    private String deviceIdOf(JsonObject home, String no) {
        for (JsonElement d : arr(home, "devices"))
            if (str(d.getAsJsonObject(), "device_no").equals(no)) return str(d.getAsJsonObject(), "device_id");
        return "";
    }

    /** The users of a home (homeid), or of the home that a device (deviceno, devicetype) belongs to, paged. */
    private JsonObject homeUsers(Map<String, String> p, String host) {
        JsonObject home = p.containsKey("homeid") ? find("homes", "home_id", p.get("homeid")) : homeOfDevice(p.get("deviceno"), p.get("devicetype"));
        if (home == null) return fail(ERR_NOT_FOUND, "device belongs to no home");
        List<JsonObject> users = new ArrayList<>();
        for (JsonElement e : arr(data, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!str(a, "home_id").equals(str(home, "home_id"))) continue;
            JsonObject u = new JsonObject();
            u.addProperty("user_id", str(a, "user_id"));
            u.addProperty("user_name", str(a, "user_name"));
            u.addProperty("nick_name", str(a, "nick_name"));
            u.add("icon_url", iconUrl(str(a, "user_id"), a, host));
            users.add(u);
        }
        JsonObject o = page(users, p, "user_list");
        o.add("home_id", home.get("home_id"));
        o.addProperty("device_id", deviceIdOf(home, p.get("deviceno")));
        return o;
    }

    /** A member that a user adds to their own home; the password comes hashed. */
    private JsonObject addUser(Map<String, String> p, String user) {
        JsonObject me = account("user_id", user);
        if (me == null) return fail(ERR_TOKEN, "login first");
        if (!str(me, "home_id").equals(p.get("homeid")) || me.get("home_id").getAsLong() == 0) return fail(ERR_PARAM, "not your home");
        String name = p.getOrDefault("username", "");
        if (name.isEmpty() || account("user_name", name) != null) return fail(9203, "user name used");
        JsonObject a = newAccount(name, p.getOrDefault("nickname", name), p.getOrDefault("pwd", ""), me.get("home_id").getAsLong());
        JsonObject o = ok();
        o.addProperty("user_id", a.get("user_id").getAsLong());
        return o;
    }

    /** A new account: a free user name, its password (hashed) and a phone with the code that get_verify_code sent to it. */
    private JsonObject register(Map<String, String> p) {
        String name = p.getOrDefault("username", ""), tel = p.getOrDefault("account", "");
        if (name.isEmpty() || account("user_name", name) != null) return fail(9203, "user name used");
        if (p.getOrDefault("pwd", "").isEmpty()) return fail(ERR_EMPTY_PASSWORD, "password empty");
        if (tel.isEmpty() || !p.getOrDefault("verifycode", "").equals(verifyCodes.get("tel:" + tel))) return fail(9219, "wrong verify code");
        if (account("telephone", tel) != null) return fail(ERR_PARAM, "phone bound to another account");
        verifyCodes.remove("tel:" + tel);
        JsonObject a = newAccount(name, name, p.get("pwd"), 0);
        a.addProperty("telephone", tel);
        JsonObject o = ok();
        o.addProperty("user_id", a.get("user_id").getAsLong());
        return o;
    }

    /** Sends (here: prints) a six-digit code to the user's phone; cancel_bind checks it. */
    private JsonObject verifyCode(Map<String, String> p, String user) {
        if ("2".equals(p.get("verifytype"))) {   // binding a phone: the code goes to the number to bind
            String tel = p.getOrDefault("account", "");
            if (!tel.matches("1\\d{10}")) return fail(ERR_PARAM, "not a phone number");
            if (account("telephone", tel) != null) return fail(ERR_PARAM, "phone bound to another account");
            String code = String.format("%06d", random.nextInt(1000000));
            verifyCodes.put("tel:" + tel, code);
            System.out.println("verify code for " + tel + ": " + code);
            return ok();
        }
        boolean newDevice = "5".equals(p.get("verifytype"));   // a login on a new device: the code goes to the phone of the account it names
        JsonObject a = newDevice ? loginAccount(p.get("account"))
                : user == null || guests.containsValue(user) ? account("telephone", p.get("account")) : account("user_id", user);
        if (a == null || p.getOrDefault("account", "").isEmpty()) return fail(ERR_NO_USER, "no account with this phone");
        if (!newDevice && !str(a, "telephone").equals(p.get("account"))) return fail(ERR_PARAM, "not the phone of this account");
        user = str(a, "user_id");
        if (p.containsKey("cacard") && !(str(a, "cacard").equals(p.get("cacard")) && str(a, "real_name").equals(p.getOrDefault("name", ""))))
            return fail(9106, "name and card do not match");
        String code = String.format("%06d", random.nextInt(1000000));
        verifyCodes.put(user, code);
        System.out.println("verify code for " + p.get("account") + ": " + code);
        return ok();
    }

    /** Marks a channel item hidden (is_hide 1) when the user has hidden it with set_channel_limit. */
    private JsonObject hide(JsonObject o, String user) {
        if (o.get("type").getAsInt() == 1)
            o.addProperty("is_hide", user != null && hiddenChannels.getOrDefault(user, new LinkedHashSet<>()).contains(str(o, "id")) ? 1 : 0);
        return o;
    }

    /** Binds a phone (accounttype 1) with the code sent to it, for the signed-in user or the one named by username and pwd. */
    private JsonObject bindAccount(Map<String, String> p, String user) {
        JsonObject a = account("user_id", user);
        if (p.getOrDefault("accesstoken", "").isEmpty()) {
            a = account("user_name", p.get("username"));
            if (a == null) return fail(ERR_NO_USER, "no such user");
            String pwd = p.getOrDefault("pwd", "");
            if (!pwd.equals(md5(str(a, "password"))) && !pwd.equals(str(a, "password"))) return fail(ERR_PASSWORD, "wrong password");
        }
        if (a == null) return fail(ERR_TOKEN, "login first");
        if (!"1".equals(p.get("accounttype"))) return fail(ERR_PARAM, "only a phone can be bound");
        String tel = p.getOrDefault("account", "");
        if (tel.isEmpty() || !p.getOrDefault("verifycode", "").equals(verifyCodes.get("tel:" + tel))) return fail(9219, "wrong verify code");
        JsonObject other = account("telephone", tel);
        if (other != null && other != a) return fail(ERR_PARAM, "phone bound to another account");
        verifyCodes.remove("tel:" + tel);
        a.addProperty("telephone", tel);
        return ok();
    }

    public String lastVerifyCode(String user) {
        return verifyCodes.get(user);
    }

    private JsonObject cancelBind(Map<String, String> p, String user) {
        JsonObject a = account("user_id", user);
        if (a == null) return fail(ERR_TOKEN, "login first");
        if (p.containsKey("verifycode") && !p.get("verifycode").equals(verifyCodes.get(user))) return fail(9219, "wrong verify code");
        if (str(a, "cacard").isEmpty()) return fail(ERR_NOT_FOUND, "no card bound");
        verifyCodes.remove(user);
        a.addProperty("cacard", "");
        return ok();
    }

    /** Binds a device (bind_device), a CA card (bind_cacard) or logs a set-top box in (login_stb). */
    private JsonObject bind(String path, Map<String, String> p, String user) {
        JsonObject a = account("user_id", user);
        if (user == null) return fail(ERR_TOKEN, "token invalid");
        String no = p.get("deviceno");
        if (no == null || no.isEmpty()) return fail(ERR_PARAM, "no device number");
        if (path.endsWith("bind_cacard")) {
            if (a == null) return fail(ERR_TOKEN, "login first");
            JsonObject other = account("cacard", no);
            if (other != null && other != a) return fail(9106, "card bound to another account");
            a.addProperty("cacard", no);
        } else if (path.endsWith("login_stb")) {
            JsonObject home = homeOfDevice(no, p.get("devicetype"));
            if (home != null && (a == null || !str(a, "home_id").equals(str(home, "home_id")))) return fail(9224, "box and phone are not in one home");
            stbLogins.put(no, user);
        } else {
            boundDevices.computeIfAbsent(no, k -> new LinkedHashSet<>()).add(user);
        }
        return ok();
    }

    /** The code a set-top box shows for the phone to scan (the box side of QR login). */
    private JsonObject stbQrcode(Map<String, String> p) {
        String no = p.get("deviceno");
        JsonObject home = homeOfDevice(no, p.get("devicetype"));
        if (home == null) return fail(ERR_NOT_FOUND, "device belongs to no home");
        String code = String.format("%06d", random.nextInt(1000000));
        stbCodes.put(code, no);
        JsonObject o = ok();
        o.addProperty("verifycode", code);
        o.addProperty("deviceno", no);
        o.addProperty("deviceid", deviceIdOf(home, no));
        o.add("homeid", home.get("home_id"));
        o.addProperty("userid", stbLogins.getOrDefault(no, ""));
        return o;
    }

    /**
     * A phone scanned a box's code (or its device id) and picked a user of the box's home: it is
     * logged in as that user. A code that no box showed is refused.
     */
    private JsonObject qrcodeLogin(Map<String, String> p) {
        String code = p.getOrDefault("code", ""), who = p.getOrDefault("userid", "");
        String no = stbCodes.get(code);
        JsonObject home = no != null ? homeOfDevice(no, null) : homeOfDevice(code, null);
        if (home != null) {
            JsonObject a = account("user_id", who);
            if (a == null || !str(a, "home_id").equals(str(home, "home_id"))) return fail(9225, "user is not of the box's home");
            stbCodes.remove(code);
            return session(who, a);
        }
        return fail(ERR_NOT_FOUND, "no TV shows this code");
    }

    private JsonObject relevance(boolean apply, Map<String, String> p, String user) {
        JsonObject a = account("user_id", user);
        if (a == null) return fail(ERR_TOKEN, "login first");
        String home = p.getOrDefault("homeid", "");
        if (find("homes", "home_id", home) == null) return fail(ERR_NOT_FOUND, "no such home");
        if (apply) {
            if (str(a, "home_id").equals(home)) return fail(ERR_PARAM, "already of this home");
            List<String> users = relevanceApplications.computeIfAbsent(home, k -> new ArrayList<>());
            if (!users.contains(user)) users.add(user);
        } else {
            if (!str(a, "home_id").equals(home)) return fail(ERR_PARAM, "not of this home");
            a.addProperty("home_id", 0);
        }
        return ok();
    }

    // ---- limits, shares, summary ----

    /** A channel's limits laid over yesterday, today and tomorrow. */
    private JsonObject limits(String id) {
        JsonObject ch = find("channels", "chnl_id", id);
        if (ch == null) return fail(ERR_NOT_FOUND, "no such channel");
        JsonArray list = new JsonArray();
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        for (int d = 0; d < 3; d++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            for (JsonElement e : arr(ch, "limits")) {
                JsonObject l = e.getAsJsonObject();
                String[] hm = str(l, "from").split(":");
                long start = day.getTimeInMillis() / 1000 + Integer.parseInt(hm[0]) * 3600 + Integer.parseInt(hm[1]) * 60;
                JsonObject o = new JsonObject();
                o.addProperty("start_time", "" + start);
                o.addProperty("end_time", "" + (start + l.get("minutes").getAsLong() * 60));
                JsonObject f = new JsonObject();
                f.addProperty("device_type", str(l, "device_type"));
                f.addProperty("service", str(l, "service"));
                f.addProperty("playback_delay", str(l, "playback_delay"));
                JsonArray fs = new JsonArray();
                fs.add(f);
                o.add("forbit_info", fs);
                list.add(o);
            }
        }
        JsonObject o = ok();
        o.add("limit_list", list);
        return o;
    }

    /** The page a shared link opens: the share (videoid or roomid/eventid, userid, type) is kept. */
    private String sharePage(Map<String, String> p) {
        String id = p.getOrDefault("videoid", p.getOrDefault("eventid", p.getOrDefault("roomid", "")));
        JsonObject item = item(id, hostOf);
        JsonObject a = account("user_id", p.get("userid"));
        if (item == null || a == null) return "<html><body><p>Nothing shared here.</p></body></html>";
        boolean known = false;
        for (JsonObject sh : shares) known |= str(sh, "id").equals(id) && str(sh, "user_id").equals(str(a, "user_id"));
        if (!known) addShare(id, str(a, "user_id"), p.getOrDefault("type", ""), "");
        return "<html><head><meta charset=\"utf-8\"><title>" + str(item, "name") + "</title></head><body><h1>"
                + str(item, "name") + "</h1><p>" + str(a, "nick_name") + "</p></body></html>";
    }

    private void addShare(String id, String user, String type, String reason) {
        JsonObject sh = new JsonObject();
        sh.addProperty("share_id", "" + (nextId++));
        sh.addProperty("id", id);
        sh.addProperty("user_id", user);
        sh.addProperty("type", type);
        sh.addProperty("reason", reason);
        sh.addProperty("share_time", System.currentTimeMillis() / 1000);
        shares.add(sh);
    }

    /** What the members of the user's home shared, latest first. */
    private JsonObject shareList(Map<String, String> p, String user, String host) {
        JsonObject me = account("user_id", user);
        if (user == null) return fail(ERR_TOKEN, "token invalid");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject sh : shares) {
            JsonObject a = account("user_id", str(sh, "user_id"));
            boolean mine = str(sh, "user_id").equals(user)
                    || me != null && a != null && me.get("home_id").getAsLong() != 0 && str(a, "home_id").equals(str(me, "home_id"));
            JsonObject item = mine ? item(str(sh, "id"), host) : null;
            if (item == null || !"0".equals(p.getOrDefault("type", "0")) && !str(sh, "type").equals(p.get("type"))) continue;
            item.addProperty("share_id", str(sh, "share_id"));
            item.addProperty("sharer_name", a == null ? "" : str(a, "nick_name"));
            item.add("share_time", sh.get("share_time"));
            item.addProperty("reason", !str(sh, "reason").isEmpty() ? str(sh, "reason") : (a == null ? "" : str(a, "nick_name")) + " shared " + str(item, "name"));
            list.add(0, item);
        }
        return page(list, p, "list");
    }

    /** The yearly viewing summary: logins, plays, favourites, shares, comments and tastes of the user, ranked among all users. */
    private JsonObject summary(String user) {
        Calendar c = Calendar.getInstance();
        String[] periods = {"00:00-06:00", "06:00-09:00", "09:00-12:00", "12:00-14:00", "14:00-18:00", "18:00-22:00", "22:00-24:00"};
        int[] bounds = {0, 6, 9, 12, 14, 18, 22, 24};
        int[] loginTimes = new int[periods.length];
        List<String> days = new ArrayList<>(), nightDays = new ArrayList<>();
        for (JsonObject l : loginLog) {
            if (!str(l, "user").equals(user)) continue;
            c.setTimeInMillis(l.get("time").getAsLong() * 1000);
            int h = c.get(Calendar.HOUR_OF_DAY);
            for (int i = 0; i < periods.length; i++) if (h >= bounds[i] && h < bounds[i + 1]) loginTimes[i]++;
            String day = c.get(Calendar.YEAR) + "-" + c.get(Calendar.DAY_OF_YEAR);
            if (!days.contains(day)) days.add(day);
            if ((h < 6 || h >= 22) && !nightDays.contains(day)) nightDays.add(day);
        }
        JsonArray periodList = new JsonArray();
        for (int i = 0; i < periods.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("period", periods[i]);
            o.addProperty("times", loginTimes[i]);
            periodList.add(o);
        }
        // seconds watched per user, and per (user, program)
        Map<String, Long> perUser = new HashMap<>();
        Map<String, Long> mine = new LinkedHashMap<>();
        for (JsonObject w : watchLog) {
            long secs = w.get("offtime").getAsLong();
            perUser.merge(str(w, "user"), secs, Long::sum);
            if (str(w, "user").equals(user)) mine.merge(str(w, "id"), secs, Long::sum);
        }
        JsonObject online = new JsonObject();
        online.addProperty("duration", perUser.getOrDefault(user, 0L));
        online.addProperty("times", days.size());
        online.addProperty("unhealth_days", nightDays.size());
        JsonObject login = new JsonObject();
        login.add("login_period_list", periodList);
        login.add("online_info", online);

        Map<String, Integer> videosPerUser = new HashMap<>();
        for (Map.Entry<String, LinkedHashMap<String, Long>> h : history.entrySet()) videosPerUser.put(h.getKey(), h.getValue().size());
        int myVideos = videosPerUser.getOrDefault(user, 0);
        JsonObject video = new JsonObject();
        video.addProperty("num", myVideos);
        rank(video, myVideos, videosPerUser.values());
        JsonObject watch = new JsonObject();
        watch.add("video_info", video);

        JsonArray programInfos = new JsonArray();
        JsonObject liveChannel = null;
        Map<String, long[]> byType = new LinkedHashMap<>();          // content type -> num, duration
        Map<String, Map<String, Integer>> actors = new HashMap<>(), directors = new HashMap<>(), subtypes = new HashMap<>();
        Map<String, Long> channels = new LinkedHashMap<>();
        for (Map.Entry<String, Long> e : mine.entrySet()) {
            JsonObject v = find("videos", "video_id", e.getKey());
            JsonObject ev = v == null ? event(e.getKey()) : null;
            if (ev != null || find("channels", "chnl_id", e.getKey()) != null) {
                channels.merge(ev != null ? str(ev, "chnl_id") : e.getKey(), e.getValue(), Long::sum);
                continue;
            }
            if (v == null) continue;
            String ct = str(v, "content_type");
            long[] t = byType.computeIfAbsent(ct, k -> new long[2]);
            t[0]++;
            t[1] += e.getValue();
            JsonObject series = find("series", "series_id", str(v, "series_id"));
            for (JsonElement s : arr(v, "stars")) {
                JsonObject star = find("stars", "subLemmaId", s.getAsString());
                if (star != null) actors.computeIfAbsent(ct, k -> new HashMap<>()).merge(str(star, "name"), 1, Integer::sum);
            }
            if (series != null) directors.computeIfAbsent(ct, k -> new HashMap<>()).merge(str(series, "director"), 1, Integer::sum);
            if (!str(v, "genre").isEmpty()) subtypes.computeIfAbsent(ct, k -> new HashMap<>()).merge(str(v, "genre"), 1, Integer::sum);
        }
        for (Map.Entry<String, long[]> e : byType.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("contenttype", e.getKey());
            o.addProperty("num", e.getValue()[0]);
            o.addProperty("duration", e.getValue()[1]);
            o.addProperty("actor", most(actors.get(e.getKey())));
            o.addProperty("director", most(directors.get(e.getKey())));
            o.addProperty("subtype", most(subtypes.get(e.getKey())));
            List<Integer> others = new ArrayList<>();
            for (String u : history.keySet()) {
                int n = 0;
                for (String id : history.get(u).keySet()) {
                    JsonObject v = find("videos", "video_id", id);
                    if (v != null && str(v, "content_type").equals(e.getKey())) n++;
                }
                others.add(n);
            }
            rank(o, (int) e.getValue()[0], others);
            programInfos.add(o);
        }
        if (!channels.isEmpty()) {
            String best = Collections.max(channels.entrySet(), Map.Entry.comparingByValue()).getKey();
            JsonObject ch = find("channels", "chnl_id", best);
            liveChannel = new JsonObject();
            liveChannel.addProperty("chnl_id", best);
            liveChannel.addProperty("chnl_name", ch == null ? "" : str(ch, "chnl_name"));
            liveChannel.addProperty("duration", channels.get(best));
            liveChannel.addProperty("num", channels.size());
            liveChannel.addProperty("contenttype", "0");
            List<Integer> others = new ArrayList<>();
            for (Map.Entry<String, Long> u : perUser.entrySet()) others.add(u.getValue().intValue());
            rank(liveChannel, perUser.getOrDefault(user, 0L).intValue(), others);
        }
        JsonObject preference = new JsonObject();
        preference.add("program_infos", programInfos);
        if (liveChannel != null) preference.add("live_channel", liveChannel);

        int comments = 0;
        for (JsonObject cm : this.comments) if (str(cm, "user_id").equals(user)) comments++;
        int shared = 0;
        for (JsonObject sh : shares) if (str(sh, "user_id").equals(user)) shared++;
        int amount = 0, paid = 0;
        for (JsonObject o : feeOrders) if (str(o, "user_id").equals(user) && o.get("status").getAsInt() == 1) { amount += o.get("sum").getAsInt(); paid++; }
        JsonObject info = new JsonObject();
        info.add("login_info", login);
        JsonObject download = new JsonObject();
        download.addProperty("size", 0);
        download.addProperty("num", 0);
        info.add("download_info", download);
        JsonObject recharge = new JsonObject();
        recharge.addProperty("amount", amount);
        recharge.addProperty("times", paid);
        JsonObject expense = new JsonObject();
        expense.add("recharge_info", recharge);
        info.add("expense_info", expense);
        info.add("watch_info", watch);
        info.add("favorite_info", count(favorites.getOrDefault(user, new LinkedHashMap<>()).size()));
        info.add("share_info", count(shared));
        info.add("comment_info", count(comments));
        info.add("preference_info", preference);
        JsonObject o = ok();
        o.add("summary_info", info);
        return o;
    }

    private static JsonObject count(int n) {
        JsonObject o = new JsonObject();
        o.addProperty("num", n);
        return o;
    }

    /** rank (1 = most) and rank_percent (the fraction of the users that did more: lower is better) of value among values. */
    private static void rank(JsonObject o, int value, java.util.Collection<Integer> values) {
        int above = 0;
        for (int v : values) if (v > value) above++;
        o.addProperty("rank", above + 1);
        o.addProperty("rank_percent", (float) above / Math.max(1, values.size()));
    }

    private static String most(Map<String, Integer> counts) {
        if (counts == null || counts.isEmpty()) return "";
        return Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
    }

    // ---- the push side: phones on the websocket, and a plain set-top box per home device ----

    /** The devices of the user's home: its boxes (type "1"), and its phones (type "3") while their push connection is open. */
    private JsonObject deviceList(String user) {
        if (user == null) return fail(ERR_TOKEN, "token invalid");
        JsonObject me = account("user_id", user);
        String home = me == null || me.get("home_id").getAsLong() == 0 ? null : str(me, "home_id");
        JsonArray list = new JsonArray();
        for (Box b : boxes.values())
            if (str(b.home, "home_id").equals(home)) list.add(device(str(b.device, "device_id"), str(b.device, "device_type"), b.user()));
        for (String[] phone : phones.values()) {
            JsonObject a = account("user_id", phone[0]);
            if (a != null && str(a, "home_id").equals(home)) list.add(device(phone[1], "3", a));
        }
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    private static JsonObject device(String id, String type, JsonObject a) {
        JsonObject o = new JsonObject();
        o.addProperty("device_id", id);
        o.addProperty("device_type", type);
        o.addProperty("user_id", a == null ? 0 : a.get("user_id").getAsLong());
        o.addProperty("user_name", a == null ? "" : str(a, "user_name"));
        return o;
    }

    private static JsonObject message(int action) {
        JsonObject o = new JsonObject();
        o.addProperty("actiontype", action);
        o.addProperty("ret", 0);
        return o;
    }

    private static JsonObject message(int action, String retMsg) {
        JsonObject o = message(action);
        o.addProperty("ret_msg", retMsg);
        return o;
    }

    /** A login from a device (devicetype, deviceno) ends the account's sessions on its other devices of that type (99903). */
    private JsonObject endOtherSessions(JsonObject login, Map<String, String> p) {
        if (login.get("ret").getAsInt() != 0 || p.get("devicetype") == null || p.get("deviceno") == null) return login;
        String[] device = {p.get("devicetype"), p.get("deviceno")};
        loginDevices.put(str(login, "access_token"), device);
        endSessions(str(login, "user_id"), str(login, "access_token"), device, 99903);
        return login;
    }

    /**
     * The user's sessions but keep end (only those logged in from another device of the type of sameType, when given):
     * their tokens no longer count, and their open push connections are sent the message (action, userid).
     */
    private void endSessions(String user, String keep, String[] sameType, int action) {
        for (String token : new ArrayList<>(tokens.keySet())) {
            String[] d = loginDevices.getOrDefault(token, new String[2]);
            if (!tokens.get(token).equals(user) || token.equals(keep)
                    || sameType != null && (!sameType[0].equals(d[0]) || sameType[1].equals(d[1]))) continue;
            tokens.remove(token);
            loginDevices.remove(token);
            for (Map.Entry<WebSocket, String[]> e : phones.entrySet()) {
                if (!token.equals(e.getValue()[2])) continue;
                JsonObject o = message(action);
                o.addProperty("userid", Long.parseLong(user));
                e.getKey().send(o.toString());
            }
        }
    }

    /** A phone connected: on the first address it is sent where the push server is; on /chat its token is checked and it is in. */
    private void opened(WebSocket conn, String resource, String host) {
        Map<String, String> q = new HashMap<>();
        try {
            parseForm(resource.contains("?") ? resource.substring(resource.indexOf('?') + 1) : "", q);
        } catch (IOException ignored) {
        }
        if (!resource.startsWith("/chat")) {
            JsonObject o = message(1001);
            o.addProperty("ret", 12501);
            o.addProperty("ip", host == null || host.isEmpty() ? "127.0.0.1" : host.replaceAll(":\\d+$", ""));
            o.addProperty("port", "" + push.getPort());
            conn.send(o.toString());
            return;
        }
        String user = tokens.get(q.get("accesstoken"));
        if (user == null) {
            JsonObject o = message(99901, "token invalid");
            o.addProperty("userid", parse(q.get("userid"), 0));
            conn.send(o.toString());
            conn.close();
            return;
        }
        phones.put(conn, new String[]{user, q.getOrDefault("deviceid", ""), q.get("accesstoken")});
        conn.send(message(1002).toString());
    }

    /** An action ("f02|" + JSON) from a phone: to the box (or phone) of its home that it names. */
    private void received(WebSocket conn, String text) {
        String[] phone = phones.get(conn);
        if (phone == null || !text.startsWith("f02|")) return;
        JsonObject m = JsonParser.parseString(text.substring(4)).getAsJsonObject();
        JsonObject me = account("user_id", phone[0]);
        String home = me == null ? "" : str(me, "home_id"), dst = str(m, "dstdeviceid");
        Box box = boxes.get(dst);
        if (box != null && str(box.home, "home_id").equals(home)) {
            box.apply(m, conn);
            return;
        }
        for (Map.Entry<WebSocket, String[]> e : phones.entrySet()) {
            JsonObject a = account("user_id", e.getValue()[0]);
            if (e.getKey() != conn && e.getValue()[1].equals(dst) && a != null && str(a, "home_id").equals(home)) {
                e.getKey().send(m.toString());
                return;
            }
        }
        conn.send(message(11002, "device offline").toString());
    }

    private class PushServer extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        PushServer() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            synchronized (ServerStandIn.this) { opened(conn, handshake.getResourceDescriptor(), handshake.getFieldValue("Host")); }
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            try {
                synchronized (ServerStandIn.this) { received(conn, text); }
            } catch (RuntimeException e) {
                conn.send(message(11002, String.valueOf(e)).toString());
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (ServerStandIn.this) {
                phones.remove(conn);
                for (Box b : boxes.values()) b.synced.remove(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
        }
    }

    /**
     * A plain set-top box: what it plays (1 live channel, 2 video, 3 timeshift, 4 lookback event),
     * its position and volume. Phones cast to it (10102), pull from it (10101), seek (10106),
     * pause (10107), play (10108), set the volume (10109), end the sync (10110) and press keys (10103).
     */
    private class Box {
        final JsonObject home, device;
        final Set<WebSocket> synced = new LinkedHashSet<>();   // phones whose cast it plays
        boolean on = true, paused, muted;
        int status = 1, volume = 30;
        JsonObject playing = new JsonObject();                 // channelid / videoid / eventid / starttime / endtime
        long offtime, since = System.currentTimeMillis();      // position in seconds at the time since
        String digits = "";

        Box(JsonObject home, JsonObject device) {
            this.home = home;
            this.device = device;
            List<JsonObject> channels = channels();
            if (!channels.isEmpty()) playing.addProperty("channelid", Long.parseLong(str(channels.get(0), "chnl_id")));
            else on = false;
        }

        /** Who uses it: the user logged in on it, else the home's super user, else its first member. */
        JsonObject user() {
            JsonObject first = null;
            if (stbLogins.containsKey(str(device, "device_no"))) return account("user_id", stbLogins.get(str(device, "device_no")));
            for (JsonElement e : arr(data, "accounts")) {
                JsonObject a = e.getAsJsonObject();
                if (!str(a, "home_id").equals(str(home, "home_id"))) continue;
                if (a.has("super_user") && a.get("super_user").getAsInt() == 1) return a;
                if (first == null) first = a;
            }
            return first;
        }

        List<JsonObject> channels() {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : arr(data, "channels")) list.add(e.getAsJsonObject());
            list.sort(Comparator.comparingInt(c -> c.get("chnl_num").getAsInt()));
            return list;
        }

        long position() {
            return status == 1 ? 0 : offtime + (paused || !on ? 0 : (System.currentTimeMillis() - since) / 1000);
        }

        void seek(long t) {
            offtime = Math.max(0, t);
            since = System.currentTimeMillis();
        }

        void apply(JsonObject m, WebSocket from) {
            int action = m.get("actiontype").getAsInt();
            if (!on && action != 10101 && action != 10103) {
                from.send(message(11002, "the box is off").toString());
                return;
            }
            switch (action) {
                case 10101: from.send(nowPlaying().toString()); break;
                case 10102: cast(m, from); break;
                case 10103: key(m.has("keyvalue") ? m.get("keyvalue").getAsInt() : 0); break;
                case 10106: if (m.has("offtime") && status != 1) seek(m.get("offtime").getAsLong()); break;
                case 10107: seek(position()); paused = true; break;
                case 10108: seek(position()); paused = false; break;
                case 10109:   // a step of one up or down, else the level itself
                    if (m.has("volume")) {
                        int v = m.get("volume").getAsInt();
                        volume = Math.max(0, Math.min(100, Math.abs(v) == 1 ? volume + v : v));
                    }
                    break;
                case 10110: synced.remove(from); break;
                default: break;
            }
        }

        /** What it plays, as the phone's play messages (actiontype 1..4) carry it; 0 when it plays nothing. */
        JsonObject nowPlaying() {
            if (!on) return message(0, "the box is off");
            JsonObject o = message(status);
            for (Map.Entry<String, JsonElement> e : playing.entrySet()) o.add(e.getKey(), e.getValue());
            if (status == 3) for (String k : new String[]{"starttime", "endtime"}) if (!o.has(k)) o.addProperty(k, 0);
            if (status != 1) o.addProperty("offtime", position());
            o.addProperty("deviceid", str(device, "device_id"));
            o.addProperty("volume", muted ? 0 : volume);
            o.addProperty("paused", paused ? 1 : 0);
            return o;
        }

        /** Plays what a phone sent (playstatus, parameter[0]) if the program is known, and keeps in sync with that phone. */
        void cast(JsonObject m, WebSocket from) {
            int st = m.has("playstatus") ? m.get("playstatus").getAsInt() : 0;
            JsonArray par = arr(m, "parameter");
            JsonObject prog = par.size() > 0 ? par.get(0).getAsJsonObject() : new JsonObject();
            boolean known = st == 1 ? find("channels", "chnl_id", str(prog, "channelid")) != null
                    : st == 2 ? find("videos", "video_id", str(prog, "videoid")) != null
                    : (st == 3 || st == 4) && event(str(prog, "eventid")) != null;
            if (!known) {
                from.send(message(11002, "nothing to play").toString());
                return;
            }
            status = st;
            playing = new JsonObject();
            for (String k : new String[]{"channelid", "videoid", "eventid", "starttime", "endtime"}) if (prog.has(k)) playing.add(k, prog.get(k));
            paused = false;
            seek(prog.has("offtime") ? prog.get("offtime").getAsLong() : 0);
            synced.add(from);
            JsonObject o = message(10152);
            o.addProperty("deviceid", str(device, "device_id"));
            from.send(o.toString());
        }

        /** Keys: 256 power, 1/593 channel up, 2/594 down, 3/4 back/forward 30 s, 48-57 digits, 13 OK, 595/596 volume, 597 mute. */
        void key(int k) {
            if (k == 256) {
                seek(position());
                on = !on;
                if (!on) endSync();
                return;
            }
            if (!on) return;
            if (k >= 48 && k <= 57) {
                digits += (char) k;
                return;
            }
            switch (k) {
                case 595: volume = Math.min(100, volume + 1); muted = false; break;
                case 596: volume = Math.max(0, volume - 1); muted = false; break;
                case 597: muted = !muted; break;
                case 1: case 593: zap(1); break;
                case 2: case 594: zap(-1); break;
                case 3: case 4:
                    if (status == 1) break;
                    seek(position() + (k == 4 ? 30 : -30));
                    for (WebSocket c : synced) {
                        JsonObject o = message(10106);
                        o.addProperty("offtime", offtime);
                        c.send(o.toString());
                    }
                    break;
                case 13:
                    if (!digits.isEmpty()) {
                        for (JsonObject c : channels()) if (str(c, "chnl_num").equals(digits.replaceFirst("^0+(?=.)", ""))) tune(c);
                        digits = "";
                    } else if (status != 1) {
                        seek(position());
                        paused = !paused;
                    }
                    break;
                default: break;
            }
        }

        /** The next (step 1) or previous channel by number; from a video, the channel it last showed. */
        void zap(int step) {
            List<JsonObject> list = channels();
            int i = 0;
            for (int j = 0; j < list.size(); j++) if (str(list.get(j), "chnl_id").equals(str(playing, "channelid"))) i = j;
            tune(list.get(status == 1 || !playing.has("channelid") ? Math.floorMod(i + step, list.size()) : i));
        }

        void tune(JsonObject channel) {
            status = 1;
            playing = new JsonObject();
            playing.addProperty("channelid", Long.parseLong(str(channel, "chnl_id")));
            paused = false;
            seek(0);
            endSync();
        }

        /** It plays something else now: the phones casting to it stop their sync. */
        void endSync() {
            for (WebSocket c : synced) c.send(message(10110).toString());
            synced.clear();
        }
    }
}
