/*
 * Sends ApiClient requests to the local server under a plain Application and reads the answers on
 * the main thread. The test logs in with smartLogin and hands the returned token to AppConfig. It
 * then asks for the program list of type "1100" and parses the JSON into ProgramListObject.
 */
package com.melsadex.join.homed.data;

import android.app.Application;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.protocol.a7.ServiceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import cn.melsadex.android.net.cache.JSONApiHelper;
import stubs.server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** ApiClient requests through the server stand-in, answered on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientRoundTripTest {
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server with no one logged in; tearDown stops it.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginThenTheTypePageHasItsPrograms() throws Exception {
        final AtomicReference<Logininfo> login = new AtomicReference<>();
        ApiClient.getInstance().smartLogin(RuntimeEnvironment.getApplication(), "app", 2, "demo", "123456", "",
                Logininfo.class, new ServiceHelper.Callback<Logininfo>() {
                    @Override
                    public void onResult(boolean success, Logininfo result) {
                        login.set(result);
                    }
                });
        // login::get stays null until onResult fires; after 20 s until returns null and
        // assertNotNull fails.
        Logininfo info = AppDriver.until(login::get);
        assertNotNull(info);
        assertEquals(0, info.getRet());
        assertFalse(info.getAccess_token().isEmpty());
        // Nothing else in this test puts the token into AppConfig, so it is set here before the
        // next request.
        AppConfig.accessToken = info.getAccess_token();

        final AtomicReference<String> page = new AtomicReference<>();
        ApiClient.getInstance().getProgramList("1100", 1, 2, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                page.set(response);
            }
        });
        // until hands back the raw response string once the listener sets it; Gson maps it onto
        // ProgramListObject.
        ProgramListObject programs = new Gson().fromJson(AppDriver.until(page::get), ProgramListObject.class);
        assertEquals(2, programs.getList().size());
        // The first program must carry a poster URL, not only an entry in the list.
        assertNotNull(programs.getList().get(0).getPoster_list().getPostUrl());
    }
}
