package com.melsadex.join.homed.mobile.pay;

import static com.melsadex.join.homed.AppDriver.call;
import static com.melsadex.join.homed.AppDriver.next;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/**
 * Ordering as demo: a paid program's packages, a VIP package from the player and from the
 * membership page each lead to an order and the pay page. Paying through the billing service
 * leaves the order unpaid: the service never confirms a payment here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class PayActivityTest {
    private ServerStandIn server;
    private Application app;

    /** demo's session as LoginActivity stores it after a password login. */
    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppDriver.startServer();
        AppDriver.signIn("demo", "123456");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Orders on the checkout page, pays on the pay page and returns the pay page's status line. */
    private String checkoutAndPay(Activity from, String fee) throws Exception {
        Activity checkout = next(from);
        assertEquals(OrderDetailActivity.class, checkout.getClass());
        assertEquals(fee, ((TextView) checkout.findViewById(R.id.totle_fee)).getText().toString());
        checkout.findViewById(R.id.pay).performClick();
        Activity pay = next(checkout);
        assertEquals(PayActivity.class, pay.getClass());
        pay.findViewById(R.id.pay).performClick();
        TextView status = (TextView) pay.findViewById(R.id.pay_status);
        until(() -> status.getText().toString().startsWith("未支付"));
        return status.getText().toString();
    }

    private JsonObject lastOrder() throws Exception {
        return call("feemanager/ordermanager/get_order_list?accesstoken=" + AppConfig.accessToken)
                .getAsJsonArray("list").get(0).getAsJsonObject();
    }

    @Test
    public void paidProgramPackageOrderStaysUnpaid() throws Exception {
        // the player opens the package page with the program's price info (VodPlayerActivity.openPackageFeeList)
        Intent intent = new Intent(app, PackageFeeListActivity.class);
        intent.putExtra("pay_response", new Gson().fromJson(call("feemanager/price/get_info?id=100002&type=2"), PriceInfoObject.class));
        intent.putExtra("vodid", "100002");
        intent.putExtra("type", 98);
        PackageFeeListActivity packages = Robolectric.buildActivity(PackageFeeListActivity.class, intent).setup().get();
        ListView list = (ListView) packages.findViewById(R.id.package_listView);
        until(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.package_item).performClick();
        until(() -> list.getChildAt(0).findViewById(R.id.add).isEnabled());
        list.getChildAt(0).findViewById(R.id.add).performClick();
        assertEquals("合计:￥10.0", ((TextView) packages.findViewById(R.id.tv_package_total_piece)).getText().toString());
        packages.findViewById(R.id.btn_buy).performClick();

        assertTrue(checkoutAndPay(packages, "10.0元").startsWith("未支付"));
        JsonObject order = lastOrder();
        assertEquals("100002", order.get("target_id").getAsString());
        assertEquals(1000, order.get("sum").getAsInt());
        assertEquals(0, order.get("status").getAsInt());
    }

    @Test
    public void vipOrderFromThePlayerAndFromTheMembershipPageStaysUnpaid() throws Exception {
        // the player sends a non-VIP user to the VIP page with its program (VodPlayerActivity, error button 6)
        Intent fromPlayer = new Intent(app, OrderVipActivity.class).putExtra("vodid", "100002");
        // the Mine tab's 会员资费 row (HomeFragment_2) opens the membership page
        Intent membership = new Intent(app, ChangeInfoActivity.class).putExtra("type", 23);
        ChangeInfoActivity page = Robolectric.buildActivity(ChangeInfoActivity.class, membership).setup().get();
        ListView rows = (ListView) page.findViewById(R.id.list);
        until(() -> rows.getChildCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent fromMembership = shadowOf(page).getNextStartedActivity();

        for (Intent intent : new Intent[]{fromPlayer, fromMembership}) {
            OrderVipActivity vip = Robolectric.buildActivity(OrderVipActivity.class, intent).setup().get();
            ListView list = (ListView) vip.findViewById(R.id.listview);
            until(() -> list.getChildCount() > 0);
            assertTrue(AppDriver.texts(list), AppDriver.texts(list).contains("19.9元/月"));
            list.getChildAt(0).findViewById(R.id.order).performClick();
            assertTrue(checkoutAndPay(vip, "19.9元").startsWith("未支付"));
            assertEquals("pkg-vip1", lastOrder().get("target_id").getAsString());
            assertEquals(0, lastOrder().get("status").getAsInt());
        }
    }
}
