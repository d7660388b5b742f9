/*
 * Stand-in for the operator's back end (account, media, EPG, favourite, history, comment, ad,
 * recommend and fee services), which can't be had. A plain JDK HttpServer on 127.0.0.1 that
 * answers the app's JSON requests by working on server-data.json (beside this file) and on what
 * was sent before. Orders are created but never paid: payment is a billing service, which
 * answers unpaid. Run: java stubs.server.ServerStandIn <port>
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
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
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ServerStandIn {
    static final int ERR_TOKEN = 9022, ERR_NO_USER = 9201, ERR_PASSWORD = 9041, ERR_EMPTY_PASSWORD = 9021,
            ERR_NOT_FOUND = 9404, ERR_PARAM = 9001, ERR_HAVE_PRAISED = 9302;

    private final JsonObject data;
    private HttpServer server;
    private final Map<String, String> tokens = new HashMap<>();                 // token -> user id
    private final Map<String, String> guests = new HashMap<>();                 // device number -> guest user id
    private final Map<String, LinkedHashMap<String, Integer>> favorites = new HashMap<>(); // user -> id -> type
    private final Map<String, LinkedHashMap<String, Long>> history = new HashMap<>();      // user -> id -> offtime
    private final Map<String, List<JsonObject>> reservations = new HashMap<>();
    private final Map<String, Integer> praised = new HashMap<>();               // user|id -> operation
    private final Map<String, Integer> times = new HashMap<>();                 // id -> plays counted here
    private final List<JsonObject> comments = new ArrayList<>();
    private final List<JsonObject> feeOrders = new ArrayList<>();
    private final Map<String, String> qrLogins = new HashMap<>();                // code -> user id
    private final Map<String, String> boundDevices = new HashMap<>();            // device no -> user id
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
    }

    /** Starts listening (port 0: a free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        } else {
            parseForm(text, p);
        }
        String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
        String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        JsonObject answer;
        synchronized (this) {
            try {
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
        return o;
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

    private static boolean hasLabel(JsonObject o, String label) {
        if (label == null || label.isEmpty() || label.equals("0")) return true;
        for (JsonElement l : arr(o, "labels")) if (l.getAsString().equals(label)) return true;
        return false;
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
                ev.addProperty("chnl_id", str(ch, "chnl_id"));
                ev.addProperty("chnl_name", str(ch, "chnl_name"));
                ev.addProperty("event_name", slot.get(2).getAsString());
                ev.addProperty("event_idx", date);
                ev.addProperty("start_time", start);
                ev.addProperty("end_time", end);
                ev.addProperty("status", start > now ? "-1" : end > now ? "1" : "0");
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
        switch (path) {
            case "account/login": return login(p);
            case "account/guest_login": return session(guests.computeIfAbsent(p.getOrDefault("deviceno", "0"), k -> "" + (90001 + guests.size())), null);
            case "account/logout": tokens.remove(p.get("accesstoken")); return ok();
            case "account/user/get_info": return user == null ? fail(ERR_TOKEN, "token invalid") : userInfo(user, host);
            case "account/qrcode_login": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                qrLogins.put(p.get("code"), user);
                return ok();
            }
            case "account/qrcode_check": {   // the TV side asks whether its code was confirmed
                String who = qrLogins.remove(p.get("code"));
                return who == null ? fail(ERR_NOT_FOUND, "not confirmed") : session(who, account("user_id", who));
            }
            case "account/user/bind_device": case "account/user/bind_cacard": case "account/login_stb": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                String no = p.get("deviceno");
                if (no == null || no.isEmpty()) return fail(ERR_PARAM, "no device number");
                boundDevices.put(no, user);
                return ok();
            }
            case "account/user/cancel_bind": case "account/device/unbind_user": {
                boundDevices.values().removeIf(u -> u.equals(p.getOrDefault("userid", user)));
                return ok();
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
            case "history/add": case "statistics/exit": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                LinkedHashMap<String, Long> h = history.computeIfAbsent(user, k -> new LinkedHashMap<>());
                h.remove(p.get("id"));
                h.put(p.get("id"), Long.parseLong(p.getOrDefault("offtime", "0")));
                return ok();
            }
            case "statistics/enter": times.merge(p.get("id"), 1, Integer::sum); return ok();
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
                if (a == null) return fail(ERR_TOKEN, "token invalid");
                JsonObject o = ok();
                o.addProperty("balance", str(a, "balance"));
                return o;
            }
            case "feemanager/ordermanager/create_order": return createOrder(p, user);
            case "feemanager/ordermanager/get_order_list": {
                if (user == null) return fail(ERR_TOKEN, "token invalid");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : feeOrders) if (str(o, "user_id").equals(user)) list.add(o);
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
            case "share/get_list": { JsonObject o = ok(); o.addProperty("total", 0); o.add("list", new JsonArray()); return o; }
            default: return null;
        }
    }

    static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private JsonObject login(Map<String, String> p) {
        String name = p.get("account");
        JsonObject a = account("user_name", name);
        if (a == null) a = account("telephone", name);
        if (a == null) return fail(ERR_NO_USER, "no such user");
        String pwd = p.get("pwd");
        if (pwd == null || pwd.isEmpty()) return fail(ERR_EMPTY_PASSWORD, "password empty");
        if (!pwd.equals(md5(str(a, "password"))) && !pwd.equals(str(a, "password"))) return fail(ERR_PASSWORD, "wrong password");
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
        o.addProperty("icon", "");
        o.addProperty("last_logged_time", "" + System.currentTimeMillis() / 1000);
        return o;
    }

    private JsonObject userInfo(String user, String host) {
        JsonObject a = account("user_id", user);
        JsonObject o = ok();
        o.addProperty("user_id", user);
        if (a == null) { o.addProperty("user_name", user); return o; }
        for (String k : new String[]{"user_name", "nick_name", "telephone", "cacard", "rank_name"}) o.addProperty(k, str(a, k));
        JsonObject icon = new JsonObject();
        icon.addProperty("140x140", host + "icons/" + user + "_140x140.jpg");
        o.add("icon_url", icon);
        JsonArray homes = new JsonArray();
        JsonObject home = find("homes", "home_id", str(a, "home_id"));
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

    /** A program of any kind (channel, video, series, news, event) as a list item, or null. */
    private JsonObject item(String id, String host) {
        JsonObject o = new JsonObject();
        JsonObject v;
        if ((v = find("channels", "chnl_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "chnl_name")); o.addProperty("type", 1);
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
        } else if ((v = find("series", "series_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "series_name")); o.addProperty("type", 3);
            o.add("content_type", v.get("content_type")); o.addProperty("series_id", id);
            o.add("series_total", v.get("series_total")); o.addProperty("current_idx", str(v, "series_total"));
            o.addProperty("times", plays(id, 0)); o.addProperty("is_purchased", 1); o.addProperty("score", 80);
        } else if ((v = find("news", "news_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "title")); o.addProperty("type", 9);
            o.addProperty("source", str(v, "source")); o.addProperty("times", plays(id, v.get("times").getAsInt()));
        } else if ((v = find("subjects", "subject_id", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "name")); o.addProperty("type", 8); o.addProperty("times", plays(id, 0));
        } else if ((v = find("stars", "subLemmaId", id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "name")); o.addProperty("type", 13);
        } else if ((v = event(id)) != null) {
            o.addProperty("id", id); o.addProperty("name", str(v, "event_name")); o.addProperty("type", 4); o.addProperty("times", plays(id, 0));
        } else {
            return null;
        }
        o.add("poster_list", posters(host, id));
        return o;
    }

    /** The programs filed under a label: channels, series (not their episodes), videos, news. */
    private List<JsonObject> programs(String label, String host) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr(data, "channels")) if (hasLabel(e.getAsJsonObject(), label)) list.add(item(str(e.getAsJsonObject(), "chnl_id"), host));
        for (JsonElement e : arr(data, "series")) if (hasLabel(e.getAsJsonObject(), label)) list.add(item(str(e.getAsJsonObject(), "series_id"), host));
        for (JsonElement e : arr(data, "videos")) {
            JsonObject v = e.getAsJsonObject();
            if (str(v, "series_id").isEmpty() && hasLabel(v, label)) list.add(item(str(v, "video_id"), host));
        }
        for (JsonElement e : arr(data, "news")) if (hasLabel(e.getAsJsonObject(), label)) list.add(item(str(e.getAsJsonObject(), "news_id"), host));
        return list;
    }

    private JsonObject programList(Map<String, String> p, String host) {
        String label = p.get("label");
        if (findType(arr(data, "types"), label == null ? "0" : label) == null && find("channels", "chnl_id", label) == null)
            return fail(ERR_NOT_FOUND, "no such type");
        List<JsonObject> list = programs(label, host);
        if ("1".equals(p.get("sortby")) || "times".equals(p.get("sortby")))
            list.sort(Comparator.comparingInt((JsonObject o) -> o.get("times").getAsInt()).reversed());
        else if ("2".equals(p.get("sortby")))
            list.sort(Comparator.comparingInt((JsonObject o) -> o.has("score") ? o.get("score").getAsInt() : 0).reversed());
        return page(list, p, "list");
    }

    private void userState(JsonObject o, String id, String user) {
        o.addProperty("is_favorite", user != null && favorites.getOrDefault(user, new LinkedHashMap<>()).containsKey(id) ? 1 : 0);
        o.addProperty("is_favourite", o.get("is_favorite").getAsInt());
        Integer op = praised.get(user + "|" + id);
        o.addProperty("my_praise_record", op == null ? 0 : op == 1 ? 1 : -1);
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
        o.addProperty("is_hide", 0);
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
        userState(o, id, user);
        return o;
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
        userState(o, id, user);
        return o;
    }

    private JsonObject seriesInfo(Map<String, String> p, String user, String host) {
        String id = p.get("seriesid");
        JsonObject s = find("series", "series_id", id);
        if (s == null) return fail(ERR_NOT_FOUND, "no such series");
        List<JsonObject> eps = new ArrayList<>();
        String lastViewed = "";
        for (JsonElement e : arr(data, "videos")) {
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
            item.addProperty("times", "" + item.get("times"));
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
            praised.put(key, num(p, "operation", 1) == 0 ? 0 : 1);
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
            String label = labels.size() > 0 ? labels.get(labels.size() - 1).getAsString() : "0";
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
        for (JsonElement e : arr(data, "vip_ranks")) {
            JsonObject pkg = e.getAsJsonObject().getAsJsonObject("package");
            if (str(pkg, "package_id").equals(target)) { name = str(pkg, "name"); amount = pkg.get("amount").getAsLong(); }
        }
        if (name == null) return fail(ERR_NOT_FOUND, "nothing to buy under " + target);
        int count = Math.max(1, num(p, "count", 1));
        JsonObject o = new JsonObject();
        o.addProperty("order_id", "" + (100000 + nextId++));
        o.addProperty("user_id", user);
        o.addProperty("target_id", target);
        o.addProperty("product_name", name);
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
        for (String k : new String[]{"title", "source", "content"}) info.add(k, n.get(k));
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
        o.addProperty("my_praise_record", praised.containsKey(user + "|" + id) ? 1 : 0);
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

    private JsonObject starWorks(Map<String, String> p, String host) {
        String id = p.get("id");
        List<JsonObject> list = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonElement e : arr(data, "videos")) {
            JsonObject v = e.getAsJsonObject();
            if (!arr(v, "stars").toString().contains('"' + id + '"')) continue;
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
}
