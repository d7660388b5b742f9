package com.melsadex.join.homed.mobile.account;

import static com.melsadex.join.homed.AppDriver.call;
import static com.melsadex.join.homed.AppDriver.signIn;
import static com.melsadex.join.homed.AppDriver.start;
import static com.melsadex.join.homed.AppDriver.started;
import static com.melsadex.join.homed.AppDriver.swipeTo;
import static com.melsadex.join.homed.AppDriver.tapLogin;
import static com.melsadex.join.homed.AppDriver.texts;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.parent.MemberListActivity;
import com.melsadex.join.homed.mobile.smartcard.BindDeviceMangerActivity;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.util.CryptoUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.ServerStandIn;

/**
 * Sign-in and account jobs as a user runs them from the login screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class LoginJobsTest {
    /**
     * Started before each test and stopped after it, so accounts changed by one test do not reach
     * the next.
     */
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the text of the EditText with this id.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The main screen that a login leads to, opened. */
    private static Activity main(LoginActivity login) throws Exception {
        // Fails unless the login's next started activity is MainActivity.
        Intent main = started(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Activity activity = start(main);
        // A second of main-looper time lets the main screen's requests answer before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static LoginActivity loginScreen() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The data extra is an empty Bundle, so every page opened here starts without data passed in.
     */
    private static Activity page(int type) throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class)
                .putExtra("type", type).putExtra("data", new Bundle()));
    }

    private static void toasted(final String text) {
        // until polls until the latest toast is exactly this text, and the assertion fails if it
        // never is.
        assertTrue(until(() -> text.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void demoAndAliceLandOnTheMineTabWithTheirNameRankAndCard() throws Exception {
        // Seconds since the epoch, taken before and after the first login, bracket the time the
        // server can have recorded for it.
        long first = System.currentTimeMillis() / 1000;
        String mine = texts(main(tapLogin(loginScreen(), "demo", "123456")).findViewById(R.id.fragment_holder));
        long afterFirst = System.currentTimeMillis() / 1000;
        assertTrue(mine, mine.contains("[Demo]") && mine.contains("[普通会员]") && mine.contains("[已绑卡]"));
        mine = texts(main(tapLogin(loginScreen(), "alice", "alice123")).findViewById(R.id.fragment_holder));
        assertTrue(mine, mine.contains("[Alice]") && mine.contains("[VIP会员]") && mine.contains("[未绑定]"));
        // the theme page ticks alice's colour (color_id 3)
        assertEquals(2, ((ListView) page(11).findViewById(R.id.list)).getCheckedItemPosition());
        // demo's next login tells when and from where demo logged in last
        main(tapLogin(loginScreen(), "demo", "123456"));
        boolean tip = false;
        // Every second between the two bounds is tried, because the recorded second is unknown;
        // with first 100 and afterFirst 101, the toasts for 100 and for 101 are both looked for.
        for (long t = first; t <= afterFirst; t++)
            tip |= ShadowToast.showedToast(app.getString(R.string.last_login_info, "127.0.0.1", DateFormatter.formatTime(t)));
        assertTrue(tip);
    }

    @Test
    public void eachLoginCheckAnswersWithItsOwnMessage() throws Exception {
        // The empty-field checks answer in the login_info text, while the wrong password is
        // answered by a toast.
        final LoginActivity login = tapLogin(loginScreen(), "", "");
        TextView info = (TextView) login.findViewById(R.id.login_info);
        assertEquals("用户名不能为空", info.getText().toString());
        tapLogin(login, "demo", "");
        assertEquals("密码不能为空", info.getText().toString());
        tapLogin(login, "demo", "654321");
        // Only the toast comes back for a wrong password; the login screen stays open.
        toasted("用户名或密码错误，请重新输入");
        // no phone: the bind-phone page
        Intent bind = started(tapLogin(login, "erin", "erin123"));
        assertEquals(22, bind.getIntExtra("type", 0));
        // a new device: the verification page
        Intent verify = started(tapLogin(login, "carol", "carol123"));
        assertEquals(RegisterActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals(2, verify.getIntExtra("type", 0));
        // This toast comes with the verification screen.
        toasted("该账户已更换设备登录，请先通过验证");
    }

    @Test
    public void anAccountWithoutPhoneBindsOneThenLogsIn() throws Exception {
        LoginActivity login = tapLogin(loginScreen(), "erin", "erin123");
        // The dialog must be the latest one and still showing, with this exact line among its
        // texts.
        assertTrue("no tip that erin has no bound phone", until(() -> {
            Dialog tip = ShadowDialog.getLatestDialog();
            return tip != null && tip.isShowing()
                    && texts(tip.getWindow().getDecorView()).contains("[您未绑定手机号，请先绑定才可登录]");
        }));
        Intent bind = started(login);
        Activity page = start(bind);
        type(page, R.id.phone_input, "13800000009");
        page.findViewById(R.id.get_code).performClick();
        assertTrue(until(() -> server.lastVerifyCode("tel:13800000009") != null));
        type(page, R.id.code_input, server.lastVerifyCode("tel:13800000009"));
        // On success the bind page finishes, giving its result code to the login screen.
        page.findViewById(R.id.submit).performClick();
        assertTrue(until(page::isFinishing));
        // Robolectric does not deliver results between activities, so the bind page's result code
        // is passed to the login by hand, using the intent that started it.
        shadowOf(login).receiveResult(bind, shadowOf(page).getResultCode(), null);
        main(login);
        // After a phone has been bound, the login ends with loginState 1.
        assertEquals(1, AppConfig.loginState);
    }

    @Test
    public void aNewDeviceLogsInWithTheCodeSentToThePhone() throws Exception {
        LoginActivity login = tapLogin(loginScreen(), "carol", "carol123");
        Activity verify = start(started(login));
        verify.findViewById(R.id.get_code).performClick();
        // For a new device the code is kept under the user's id, 10005, instead of a phone.
        assertTrue(until(() -> server.lastVerifyCode("10005") != null));
        String code = server.lastVerifyCode("10005");
        // The code typed first is one that surely differs from the real one: "111111" if the real
        // code is "000000", otherwise "000000".
        type(verify, R.id.code_input, code.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.submit).performClick();
        toasted("验证码错误，请重新输入");
        type(verify, R.id.code_input, code);
        verify.findViewById(R.id.submit).performClick();
        toasted("验证通过，请重新登录");
        assertTrue(verify.isFinishing());
        // The same login screen is clicked again, with the name and password typed at the start.
        login.findViewById(R.id.login).performClick();
        main(login);
        assertEquals(10005L, AppConfig.userId);
    }

    @Test
    public void aNewAccountRegistersAndLogsIn() throws Exception {
        LoginActivity login = loginScreen();
        // title_right on the login screen opens the registration screen.
        login.findViewById(R.id.title_right).performClick();
        Intent intent = started(login);
        Activity register = start(intent);
        type(register, R.id.username_input, "dave01");
        type(register, R.id.new_pwd, "dave123");
        type(register, R.id.confirm_pwd, "dave123");
        type(register, R.id.phone_input, "13800000077");
        register.findViewById(R.id.get_code).performClick();
        assertTrue(until(() -> server.lastVerifyCode("tel:13800000077") != null));
        type(register, R.id.code_input, server.lastVerifyCode("tel:13800000077"));
        register.findViewById(R.id.submit).performClick();
        assertTrue(until(register::isFinishing));
        // Both the result code and the result intent of the registration are handed back to the
        // login screen.
        shadowOf(login).receiveResult(intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        // Nothing is typed before this click; the test then expects the saved username to be the
        // one just registered.
        login.findViewById(R.id.login).performClick();
        main(login);
        assertEquals("dave01", PrefsManager.getInstance(app).getString("username"));
    }

    @Test
    public void aPasswordChangesOnlyWithTheRightOldOne() throws Exception {
        signIn("demo", "123456");
        Activity page = page(2);
        // A wrong old password is tried first, so the second submit checks that the change still
        // works after a refusal.
        type(page, R.id.old_pwd, "654321");
        type(page, R.id.new_pwd, "newpass1");
        type(page, R.id.confirm_pwd, "newpass1");
        page.findViewById(R.id.submit).performClick();
        toasted("原密码错误，请重新输入");
        type(page, R.id.old_pwd, "123456");
        page.findViewById(R.id.submit).performClick();
        toasted("密码修改成功！");
        assertEquals(0, call("account/login?account=demo&pwd=" + CryptoUtils.md5("newpass1")).get("ret").getAsInt());
    }

    @Test
    public void theSuperUserSeesTheAdminEntryAndParentControlOpensTheMemberList() throws Exception {
        Activity main = main(tapLogin(loginScreen(), "demo", "123456"));
        // until repeats the swipe until 家长控制 can be reached.
        until(() -> swipeTo(main, "家长控制"));
        main.findViewById(5).performClick();   // 家长控制
        assertEquals(MemberListActivity.class.getName(), started(main).getComponent().getClassName());
        main.findViewById(2).performClick();   // 绑定机顶盒智能卡
        final BindDeviceMangerActivity manager = (BindDeviceMangerActivity) start(started(main));
        // The admin option appears only after an answer has come in, so it is awaited.
        assertTrue(until(() -> manager.findViewById(R.id.option_admin).getVisibility() == View.VISIBLE));
        // the admin side: the grant code is drawn; the users bound to the home's box are listed, and one is unbound
        manager.findViewById(R.id.option_admin).performClick();
        manager.findViewById(R.id.option_qrCode).performClick();
        // Idling the main looper runs the posted work that draws the QR code before polling for
        // the drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(until(() -> ((ImageView) manager.findViewById(R.id.img_qr_code)).getDrawable() != null));
        manager.onBackPressed();
        for (String[] user : new String[][]{{"demo", "123456"}, {"alice", "alice123"}}) {
            String token = call("account/login?account=" + user[0] + "&pwd=" + CryptoUtils.md5(user[1])).get("access_token").getAsString();
            call("account/user/bind_device?deviceno=" + AppConfig.deviceNo + "&devicetype=1&accesstoken=" + token);
        }
        manager.findViewById(R.id.option_bind_user).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView users = (ListView) manager.findViewById(R.id.listView);
        // The list must show both names in this order, Demo then Alice.
        assertTrue(until(() -> users.getVisibility() == View.VISIBLE && texts(users).equals("[Demo][Alice]")));
        // Row 1 is Alice; the click brings up a confirm dialog tagged confirmUnbind.
        users.getChildAt(1).performClick();
        MessageDialog confirm = (MessageDialog) manager.getSupportFragmentManager().findFragmentByTag("confirmUnbind");
        // The right-hand button of the confirm dialog confirms the unbind.
        confirm.getDialog().findViewById(R.id.ui1_message_right).performClick();
        assertTrue(until(() -> texts(users).equals("[Demo]")));
        assertEquals(1, call("account/device/get_bind_users?deviceno=" + AppConfig.deviceNo).getAsJsonArray("userList").size());
    }

    @Test
    public void exitLogsOutOnTheServer() throws Exception {
        signIn("demo", "123456");
        // The token is kept before leaving, so it can still be checked on the server after the
        // exit.
        String token = AppConfig.accessToken;
        Activity main = start(new Intent(app, MainActivity.class));
        main.onBackPressed();
        // Two back presses are taken as leaving the app.
        main.onBackPressed();
        // The wait ends when the server answers get_info for the old token with ret 9022 instead
        // of success.
        assertTrue(until(() -> call("account/user/get_info?accesstoken=" + token).get("ret").getAsInt() == 9022));
    }

    @Test
    public void aTvLoginCodeThatNoBoxShowedIsRefused() throws Exception {
        signIn("demo", "123456");
        Activity page = page(15);
        // 123456 was never shown by a box, so the first submit is refused.
        type(page, R.id.code_input, "123456");
        page.findViewById(R.id.submit).performClick();
        toasted("登录失败，请检查登录码");
        type(page, R.id.code_input, call("account/stb/get_qrcode?deviceno=STB0001").get("verifycode").getAsString());
        page.findViewById(R.id.submit).performClick();
        toasted("电视已登录！");
    }
}
