package com.melsadex.join.homed.mobile.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import stubs.server.ServerStandIn;

/** Paying an order through the billing service leaves it unpaid: the service never confirms a payment here. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayActivityTest {
    private ServerStandIn server;
    private String base;

    private JsonObject call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(base + pathAndQuery).openStream()) {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void payingLeavesTheOrderUnpaid() throws Exception {
        server = new ServerStandIn();
        base = "http://127.0.0.1:" + server.start(0) + "/";
        AppConfig.serverUrl = AppConfig.feeServerUrl = base;
        AppConfig.accessToken = call("account/login?account=demo&pwd=123456").get("access_token").getAsString();
        String orderId = call("feemanager/ordermanager/create_order?accesstoken=" + AppConfig.accessToken + "&targetid=100002")
                .get("order_id").getAsString();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("order_fee", 500);
        intent.putExtra("package_name", "笑在一起");
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        activity.findViewById(R.id.pay).performClick();
        TextView status = (TextView) activity.findViewById(R.id.pay_status);
        long deadline = System.currentTimeMillis() + 15000;
        while (!status.getText().toString().startsWith("未支付") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(status.getText().toString(), status.getText().toString().startsWith("未支付"));
        JsonObject order = call("feemanager/ordermanager/get_order_list?accesstoken=" + AppConfig.accessToken)
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(orderId, order.get("order_id").getAsString());
        assertEquals(0, order.get("status").getAsInt());
    }
}
