/*
 * Runs ServerStandIn on a free port and talks to it through plain HTTP GETs and a websocket. The
 * tests cover login and tokens, favourites, paging, search, verify codes for unbinding a card and
 * binding a phone, device binding with box QR login, and cast messages relayed to a box. Every
 * reply is parsed as one JSON object whose ret field carries the error code, 0 on success. Most
 * tests log in as demo first and add the token to each query, and each test gets a new server so
 * changes do not leak.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The stand-in's rules that the app's jobs rest on. */
public class ServerStandInTest {
    private ServerStandIn server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn();
        // Port 0 lets the system pick a free port. start returns the chosen one, which the HTTP
        // base and the websocket URLs both use.
        port = server.start(0);
        base = "http://127.0.0.1:" + port + "/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int port;

    private JsonObject get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        // The \A delimiter makes next() return the whole body as one token. try-with-resources
        // closes both the stream and the scanner.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    private String login() throws Exception {
        // Passwords are sent as their MD5 hash, computed with the server class's own helper.
        return get("account/login?account=demo&pwd=" + ServerStandIn.md5("123456")).get("access_token").getAsString();
    }

    @Test
    public void wrongPasswordIsRefusedRightOneGivesAToken() throws Exception {
        assertEquals(ServerStandIn.ERR_PASSWORD, get("account/login?account=demo&pwd=" + ServerStandIn.md5("654321")).get("ret").getAsInt());
        String token = login();
        assertEquals("demo", get("account/user/get_info?accesstoken=" + token).get("user_name").getAsString());
        // An unknown token is refused with ERR_TOKEN rather than answered with an empty profile.
        assertEquals(ServerStandIn.ERR_TOKEN, get("account/user/get_info?accesstoken=nope").get("ret").getAsInt());
    }

    @Test
    public void favouriteAddedShowsAndRemovedGoes() throws Exception {
        String t = "accesstoken=" + login();
        assertEquals(0, get("favorite/get_list?" + t).get("total").getAsInt());
        assertEquals(0, get("favorite/add?id=100003&" + t).get("ret").getAsInt());
        JsonObject list = get("favorite/get_list?" + t);
        assertEquals("100003", list.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
        // The video's is_favourite flag follows the favourite list, and cancelling returns the
        // total to 0.
        assertEquals(1, get("media/video/get_info?videoid=100003&" + t).get("is_favourite").getAsInt());
        assertEquals(0, get("favorite/cancel?id=100003&" + t).get("ret").getAsInt());
        assertEquals(0, get("favorite/get_list?" + t).get("total").getAsInt());
    }

    @Test
    public void pagesSplitTheListAndTheTotalStays() throws Exception {
        String t = "accesstoken=" + login();
        // A page size of 100 fetches the whole label as a reference. pageidx starts at 1, so page
        // 2 of size 2 begins at overall index 2: its first item equals the full list's third, and
        // its size is min(2, total-2), for example 1 when total is 3.
        JsonObject all = get("homed/program/get_list?label=1100&pageidx=1&pagenum=100&" + t);
        int total = all.get("total").getAsInt();
        assertTrue(total >= 3);
        JsonObject second = get("homed/program/get_list?label=1100&pageidx=2&pagenum=2&" + t);
        assertEquals(total, second.get("total").getAsInt());
        assertEquals(Math.min(2, total - 2), second.getAsJsonArray("list").size());
        assertEquals(all.getAsJsonArray("list").get(2), second.getAsJsonArray("list").get(0));
    }

    @Test
    public void cardUnbindsOnlyWithTheVerifyCodeSent() throws Exception {
        String t = "accesstoken=" + login();
        // A holder name that does not match the card gets 9106, while the same request with the
        // other name on the next line succeeds.
        assertEquals(9106, get("account/user/get_verify_code?verifytype=4&account=13800000001&accounttype=1&cacard=8000123456789012&name=nobody&" + t).get("ret").getAsInt());
        assertEquals(0, get("account/user/get_verify_code?verifytype=4&account=13800000001&accounttype=1&cacard=8000123456789012&name=%E5%BC%A0%E6%98%8E&" + t).get("ret").getAsInt());
        // The server keeps the last code it issued under a key, here user id 10001, so the test
        // reads it without any SMS.
        String code = server.lastVerifyCode("10001");
        // Chooses a code that always differs from the real one, even when the real code happens to
        // be 000000.
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(9219, get("account/user/cancel_bind?accounttype=3&verifycode=" + wrong + "&" + t).get("ret").getAsInt());
        // The wrong code (9219) leaves the card bound. Only the right code clears cacard, to an
        // empty string.
        assertEquals("8000123456789012", get("account/user/get_info?" + t).get("cacard").getAsString());
        assertEquals(0, get("account/user/cancel_bind?accounttype=3&verifycode=" + code + "&" + t).get("ret").getAsInt());
        assertEquals("", get("account/user/get_info?" + t).get("cacard").getAsString());
    }

    @Test
    public void aBoundDeviceListsItsUsersAndItsCodeLogsAHomeUserIn() throws Exception {
        String t = "accesstoken=" + login();
        assertEquals(0, get("account/user/bind_device?devicetype=3&deviceno=STB0001&" + t).get("ret").getAsInt());
        // After binding, the box lists user 10001 first. Its user-list query, made without a
        // token, reports home 501 and device id 900001.
        JsonObject bound = get("account/device/get_bind_users?deviceno=STB0001&" + t);
        assertEquals(10001, bound.getAsJsonArray("userList").get(0).getAsJsonObject().get("userId").getAsLong());
        JsonObject users = get("account/user/get_list?deviceno=STB0001&devicetype=1&pageidx=1&pagenum=20");
        assertEquals(501, users.get("home_id").getAsLong());
        assertEquals("900001", users.get("device_id").getAsString());
        // With the box's login code, user 10003 is refused with 9225. User 10002 gets a session of
        // its own, whose token reads back as alice.
        String code = get("account/stb/get_qrcode?deviceno=STB0001").get("verifycode").getAsString();
        assertEquals(9225, get("account/qrcode_login?code=" + code + "&userid=10003&confirm=1").get("ret").getAsInt());
        JsonObject session = get("account/qrcode_login?code=" + code + "&userid=10002&confirm=1");
        assertEquals("10002", session.get("user_id").getAsString());
        assertEquals("alice", get("account/user/get_info?accesstoken=" + session.get("access_token").getAsString()).get("user_name").getAsString());
    }

    @Test
    public void searchFindsProgramsByName() throws Exception {
        String t = "accesstoken=" + login();
        // The keyword is URL-encoded as UTF-8 because it is not ASCII. It matches only program
        // 100003, while an unmatched keyword gives total 0.
        JsonObject found = get("search/search_by_keyword?keyword=" + URLEncoder.encode("夜行", "UTF-8") + "&pageidx=1&pagenum=50&" + t);
        assertEquals(1, found.get("total").getAsInt());
        assertEquals("100003", found.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(0, get("search/search_by_keyword?keyword=nothing-like-it&pageidx=1&pagenum=50&" + t).get("total").getAsInt());
    }

    @Test
    public void accountWithoutPhoneLogsInOnlyOnceBound() throws Exception {
        String login = "account/login?account=xiaoming&pwd=" + ServerStandIn.md5("kid123");
        // xiaoming's login fails with 9102 until a phone is bound. The verify code is requested
        // without a token, and the server files it under tel: plus the number.
        assertEquals(9102, get(login).get("ret").getAsInt());
        assertEquals(0, get("account/user/get_verify_code?verifytype=2&accounttype=1&account=13800000009&accesstoken=").get("ret").getAsInt());
        // Names the account by user name and hashed password instead of a token, since this user
        // cannot log in yet.
        String who = "&accesstoken=&username=xiaoming&pwd=" + ServerStandIn.md5("kid123");
        String code = server.lastVerifyCode("tel:13800000009");
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(9219, get("account/user/bind_account?accounttype=1&account=13800000009&verifycode=" + wrong + who).get("ret").getAsInt());
        assertEquals(0, get("account/user/bind_account?accounttype=1&account=13800000009&verifycode=" + code + who).get("ret").getAsInt());
        assertEquals(0, get(login).get("ret").getAsInt());
    }

    /** A websocket client as the app's ConnectionManager: each frame the server sends is queued. */
    public static class Phone extends WebSocketClient {
        /**
         * Filled on the client's reader thread and drained by next on the test thread. The
         * blocking queue carries frames between the two threads.
         */
        public final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();

        public Phone(String url) {
            super(URI.create(url));
        }

        @Override public void onOpen(ServerHandshake h) { }
        /**
         * Parses each text frame as one JSON object before queuing it.
         */
        @Override public void onMessage(String text) { frames.add(JsonParser.parseString(text).getAsJsonObject()); }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }

        /**
         * Drops frames of other action types while searching, so a wanted frame after unrelated
         * ones is still found, but the dropped frames are lost to later calls. It fails once five
         * seconds pass with no frame at all.
         */
        public JsonObject next(int actiontype) throws InterruptedException {
            for (JsonObject f; (f = frames.poll(5, TimeUnit.SECONDS)) != null; )
                if (f.get("actiontype").getAsInt() == actiontype) return f;
            throw new AssertionError("no message " + actiontype);
        }
    }

    @Test
    public void aCastReachesTheBoxAndAPullReadsItBack() throws Exception {
        // The query carries the user, token, device P1 and device type, and the same query is sent
        // on both connections.
        String token = login(), query = "?userid=10001&accesstoken=" + token + "&deviceid=P1&devicetype=3";
        Phone first = new Phone("ws://127.0.0.1:" + port + "/" + query);
        assertTrue(first.connectBlocking(5, TimeUnit.SECONDS));
        // The first socket only gets a 1001 frame with ret 12501 that names an ip and port. The
        // /chat connection to that address then gets 1002 with ret 0.
        JsonObject redirect = first.next(1001);
        assertEquals(12501, redirect.get("ret").getAsInt());
        first.close();
        Phone phone = new Phone("ws://" + redirect.get("ip").getAsString() + ":" + redirect.get("port").getAsString() + "/chat" + query);
        assertTrue(phone.connectBlocking(5, TimeUnit.SECONDS));
        assertEquals(0, phone.next(1002).get("ret").getAsInt());

        // Once connected, P1 appears in the device list under user 10001, next to a device_type 1
        // box whose id becomes the destination.
        JsonObject devices = get("account/device/get_list?accesstoken=" + token);
        String box = null;
        boolean phoneListed = false;
        for (com.google.gson.JsonElement e : devices.getAsJsonArray("list")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("device_type").getAsString().equals("1")) box = d.get("device_id").getAsString();
            phoneListed |= d.get("device_id").getAsString().equals("P1") && d.get("user_id").getAsLong() == 10001;
        }
        assertNotNull(box);
        assertTrue(phoneListed);

        // Each frame is the prefix f02| followed by JSON naming source and destination user and
        // device. head is left open so each send adds its own actiontype.
        String head = "{\"srcuserid\":\"10001\",\"srcdeviceid\":\"P1\",\"dstuserid\":\"10001\",\"dstdeviceid\":\"" + box + "\",\"sessionid\":\"s\",";
        // 10102 casts video 100003 at offtime 120 and is answered with 10152. 10103 with keyvalue
        // 4 then brings a 10106 with offtime at least 150, and 10101 pulls back the box's current
        // video and offset as actiontype 2.
        phone.send("f02|" + head + "\"actiontype\":10102,\"playstatus\":2,\"parameter\":[{\"videoid\":100003,\"offtime\":120}]}");
        phone.next(10152);
        phone.send("f02|" + head + "\"actiontype\":10103,\"keyvalue\":4}");
        assertTrue(phone.next(10106).get("offtime").getAsLong() >= 150);
        phone.send("f02|" + head + "\"actiontype\":10101}");
        JsonObject pulled = phone.next(2);
        assertEquals(100003, pulled.get("videoid").getAsLong());
        assertTrue(pulled.get("offtime").getAsLong() >= 150);
        phone.closeBlocking();
    }
}
