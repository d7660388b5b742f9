/*
 * Starts a JDK HttpServer on a loopback port before each test and runs JSONApiHelper,
 * ServiceHelper and HttpPoster against it, then checks what reaches their callbacks. The server
 * handlers run on the server's own threads and store the query or body they saw in atomic
 * references, which the tests read afterwards. Requests run on network threads and answers are
 * posted to the main looper, so each test blocks in waitFor until the callback has set a
 * reference. The failure test stops the server partway through, so later requests to the same port
 * are refused.
 */
package cn.melsadex.android.net;

import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.melsadex.join.protocol.a7.ServiceHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.StringEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.HttpPoster;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.http.ResponseCallback;

/**
 * The network layer against a small HTTP server on 127.0.0.1: answers reach the callers' callbacks
 * on the main thread, and a failed request (HTTP error, server down) reaches their failure path.
 * The network layer needs nothing of the app's start-up, so the plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkLayerTest {
    private HttpServer server;
    private String base;
    /**
     * Written on a server thread and read on the test thread, so these are atomic references
     * rather than plain fields.
     */
    private final AtomicReference<String> seenQuery = new AtomicReference<String>();
    private final AtomicReference<String> seenBody = new AtomicReference<String>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and the backlog 0 takes the system default;
        // base at 926 uses the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/get_info", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // The raw query keeps its encoding, so the test can check how a space in a
                // parameter value was sent.
                seenQuery.set(ex.getRequestURI().getRawQuery());
                answer(ex, 200, "{\"ret\":0,\"nick_name\":\"tester\"}");
            }
        });
        server.createContext("/order/create", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                seenBody.set(read(ex.getRequestBody()));
                answer(ex, 200, "{\"ret\":0,\"order_id\":\"42\"}");
            }
        });
        // Answers HTTP 500 to drive the failure path while the server is still up.
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                answer(ex, 500, "{\"ret\":-1}");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // failuresReachFailureCallbacks stops the server itself and sets the field to null, so
        // this guard avoids a second stop.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void jsonAnswerReachesListenerOnMainThread() {
        RequestParams params = new RequestParams();
        params.put("accesstoken", "tok 1");
        params.put("id", "7");
        final AtomicReference<String> got = new AtomicReference<String>();
        final AtomicReference<Boolean> onMain = new AtomicReference<Boolean>();
        JSONApiHelper.callJSONAPI(RuntimeEnvironment.getApplication(), JSONApiHelper.CallbackType.NoCache,
                base + "user/get_info", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        onMain.set(Looper.myLooper() == Looper.getMainLooper());
                        got.set(response);
                    }
                });
        // onMain and got are set in the same callback, which the looper runs to its end, so got is
        // already set when this returns.
        waitFor(onMain);
        assertTrue(onMain.get());
        assertEquals("{\"ret\":0,\"nick_name\":\"tester\"}", got.get());
        // The parameters keep the order they were put in, and the space in "tok 1" arrives as '+'.
        assertEquals("accesstoken=tok+1&id=7", seenQuery.get());
    }

    /**
     * Gson fills these fields by their names, which match the JSON keys; order_id is a String
     * because the server sends "42" in quotes.
     */
    static class OrderAnswer {
        int ret;
        String order_id;
    }

    @Test
    public void servicePostIsReadIntoResultClass() {
        ServiceHelper helper = ServiceHelper.getHelper();
        helper.setRootUrl(base + "order/create");
        helper.setSerializerType(ServiceHelper.SerializerType.JSON);
        // A String request is POSTed unchanged as the body with this content type, which the check
        // at 982 confirms.
        helper.setContentType("text/html");
        final AtomicReference<Boolean> success = new AtomicReference<Boolean>();
        final AtomicReference<OrderAnswer> got = new AtomicReference<OrderAnswer>();
        helper.callServiceAsync(RuntimeEnvironment.getApplication(), "{\"accesstoken\":\"t\"}", OrderAnswer.class,
                new ServiceHelper.ResponseListener<OrderAnswer>() {
                    @Override
                    public void onResponse(boolean ok, OrderAnswer answer) {
                        assertTrue(Looper.myLooper() == Looper.getMainLooper());
                        got.set(answer);
                        // success is set last because waitFor watches it, and got must already be
                        // set when the asserts run.
                        success.set(ok);
                    }
                });
        waitFor(success);
        assertTrue(success.get());
        assertEquals("42", got.get().order_id);
        assertEquals("{\"accesstoken\":\"t\"}", seenBody.get());
    }

    @Test
    public void failuresReachFailureCallbacks() throws Exception {
        // HTTP error: JSONApiHelper hands null to the listener.
        final AtomicReference<Boolean> called = new AtomicReference<Boolean>();
        // The "not called" start value lets assertNull tell a null answer apart from a callback
        // that never ran.
        final AtomicReference<String> got = new AtomicReference<String>("not called");
        JSONApiHelper.callJSONAPI(RuntimeEnvironment.getApplication(), JSONApiHelper.CallbackType.ForceUpdate,
                base + "broken", null, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        got.set(response);
                        called.set(true);
                    }
                });
        waitFor(called);
        assertNull(got.get());

        // Server down: ServiceHelper answers success=false, HttpPoster calls onFailure and then
        // onSuccess(null) for callers that only override that.
        String down = base + "user/get_info";
        // After the stop nothing listens on this port, so every request to down fails to connect.
        server.stop(0);
        server = null;
        final AtomicReference<Boolean> success = new AtomicReference<Boolean>();
        ServiceHelper helper = ServiceHelper.getHelper();
        helper.setRootUrl(down);
        // A null request makes ServiceHelper GET the root URL; the request fails, so answer and
        // result stay null.
        helper.callServiceAsync(RuntimeEnvironment.getApplication(), null, OrderAnswer.class,
                new ServiceHelper.Callback<OrderAnswer>() {
                    @Override
                    public void onResult(boolean ok, OrderAnswer answer) {
                        assertNull(answer);
                        success.set(ok);
                    }
                });
        waitFor(success);
        assertFalse(success.get());

        final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        // Starting at "not called" means assertNull at 1038 passes only if onSuccess really ran
        // with null.
        final AtomicReference<String> content = new AtomicReference<String>("not called");
        new HttpPoster().post(RuntimeEnvironment.getApplication(), down, new StringEntity("{}", "UTF-8"), "text/html",
                new ResponseCallback() {
                    @Override
                    public void onFailure(Throwable error, String c) {
                        failure.set(error);
                        super.onFailure(error, c);
                    }

                    @Override
                    public void onSuccess(String c) {
                        content.set(c);
                        super.onSuccess(c);
                    }
                });
        waitFor(failure);
        // A refused connection surfaces as an IOException, not as an HTTP status.
        assertTrue(failure.get() instanceof IOException);
        assertNull(content.get());
    }

    /** Runs the main looper until ref is set: the request itself runs on the network threads. */
    private static void waitFor(AtomicReference<?> ref) {
        assertTrue("no answer in time", until(() -> ref.get() != null));
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        // The length of the encoded bytes, not of the string, goes into the header, so multibyte
        // text is counted right.
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        // The headers must be sent before the body is written; the exact length becomes
        // Content-Length.
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        // Closing the stream ends the exchange; without it the client waits for the rest of the
        // body.
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        // The bytes are decoded once, after all reads, so a character split across two reads is
        // not broken.
        return out.toString("UTF-8");
    }
}
