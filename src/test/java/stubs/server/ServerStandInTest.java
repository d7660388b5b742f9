package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stand-in's rules that the app's jobs rest on. */
public class ServerStandInTest {
    private ServerStandIn server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn();
        base = "http://127.0.0.1:" + server.start(0) + "/";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject get(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    private String login() throws Exception {
        return get("account/login?account=demo&pwd=" + ServerStandIn.md5("123456")).get("access_token").getAsString();
    }

    @Test
    public void wrongPasswordIsRefusedRightOneGivesAToken() throws Exception {
        assertEquals(ServerStandIn.ERR_PASSWORD, get("account/login?account=demo&pwd=" + ServerStandIn.md5("654321")).get("ret").getAsInt());
        String token = login();
        assertEquals("demo", get("account/user/get_info?accesstoken=" + token).get("user_name").getAsString());
        assertEquals(ServerStandIn.ERR_TOKEN, get("account/user/get_info?accesstoken=nope").get("ret").getAsInt());
    }

    @Test
    public void favouriteAddedShowsAndRemovedGoes() throws Exception {
        String t = "accesstoken=" + login();
        assertEquals(0, get("favorite/get_list?" + t).get("total").getAsInt());
        assertEquals(0, get("favorite/add?id=100003&" + t).get("ret").getAsInt());
        JsonObject list = get("favorite/get_list?" + t);
        assertEquals("100003", list.getAsJsonArray("list").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(1, get("media/video/get_info?videoid=100003&" + t).get("is_favourite").getAsInt());
        assertEquals(0, get("favorite/cancel?id=100003&" + t).get("ret").getAsInt());
        assertEquals(0, get("favorite/get_list?" + t).get("total").getAsInt());
    }

    @Test
    public void pagesSplitTheListAndTheTotalStays() throws Exception {
        String t = "accesstoken=" + login();
        JsonObject all = get("homed/program/get_list?label=1100&pageidx=1&pagenum=100&" + t);
        int total = all.get("total").getAsInt();
        assertTrue(total >= 3);
        JsonObject second = get("homed/program/get_list?label=1100&pageidx=2&pagenum=2&" + t);
        assertEquals(total, second.get("total").getAsInt());
        assertEquals(Math.min(2, total - 2), second.getAsJsonArray("list").size());
        assertEquals(all.getAsJsonArray("list").get(2), second.getAsJsonArray("list").get(0));
    }
}
