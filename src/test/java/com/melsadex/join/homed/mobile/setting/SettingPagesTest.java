/*
 * Exercises two settings screens inside a bare FragmentActivity under Robolectric, with a local
 * HTTP server on a free loopback port that answers every path with one fixed JSON body and queues
 * each request URI. Each test hosts a fragment through show, fills its EditText fields through
 * type and clicks submit. It then reads AppConfig or the latest toast, and polls the queue to
 * learn which requests, if any, reached the server. The queue is the only link between the
 * server's handler thread and the test thread, so the checks wait on poll with a timeout.
 */
package com.melsadex.join.homed.mobile.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.ChangePwdFragment;
import com.melsadex.join.homed.util.CryptoUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.melsadex.android.net.cache.JSONApiHelper;

/** The domain-setting page decides where requests go (any address typed); the password page refuses differing new passwords. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    private HttpServer server;
    /**
     * Filled on the server's handler thread and drained by the test thread; poll with a timeout
     * waits for an arrival or returns null.
     */
    private final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back later through
        // server.getAddress().getPort(); a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.add(ex.getRequestURI().toString());
            // Every path gets status 200 and a body whose ret is 0, so any request the app sends
            // is answered as a success.
            byte[] body = "{\"ret\":0}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the listener at once; each test starts its own server on a new port.
        server.stop(0);
    }

    private View show(Fragment fragment) {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow attaches the fragment synchronously, so getView is already inflated when this
        // returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void domainPageSendsLaterRequestsToTheAddressTyped() throws Exception {
        View root = show(new DomainSetFragment());
        // The field starts filled with the current AppConfig.serverAddress.
        assertEquals(AppConfig.serverAddress, ((EditText) root.findViewById(R.id.server_input)).getText().toString());

        // no rule on the form of the address: what is typed is kept
        type(root, R.id.server_input, "ftp:/nowhere");
        root.findViewById(R.id.submit).performClick();
        // The submitted value is stored with a trailing slash appended.
        assertEquals("ftp:/nowhere/", AppConfig.serverAddress);

        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        type(root, R.id.server_input, address);
        root.findViewById(R.id.submit).performClick();
        // serverUrl follows the typed address as well, with the same trailing slash.
        assertEquals(address + "/", AppConfig.serverUrl);

        ApiClient.getInstance().getServerTime(new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
            }
        });
        // poll waits up to 5 s; if nothing arrives it returns null and the startsWith call throws,
        // so a missing request also fails the test.
        assertTrue(requests.poll(5, TimeUnit.SECONDS).startsWith("/system/get_time"));
    }

    @Test
    public void passwordPageRefusesTwoDifferentNewPasswords() throws Exception {
        // Points the app at the local server first, so any request the password page sends lands
        // in the queue.
        AppConfig.setServerAddress(org.robolectric.RuntimeEnvironment.getApplication(),
                "http://127.0.0.1:" + server.getAddress().getPort());
        View root = show(ChangePwdFragment.newInstance(null));
        type(root, R.id.old_pwd, "old123");
        type(root, R.id.new_pwd, "new123");
        type(root, R.id.confirm_pwd, "new124");
        root.findViewById(R.id.submit).performClick();
        assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
        // No request within 300 ms shows the mismatch was refused before anything went out.
        assertEquals(null, requests.poll(300, TimeUnit.MILLISECONDS));

        type(root, R.id.confirm_pwd, "new123");
        root.findViewById(R.id.submit).performClick();
        String request = requests.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("/account/user/modify_pwd?"));
        // Both passwords are matched as CryptoUtils.md5 digests inside the query string.
        assertTrue(request, request.contains("newpwd=" + CryptoUtils.md5("new123")));
        assertTrue(request, request.contains("oldpwd=" + CryptoUtils.md5("old123")));
    }
}
