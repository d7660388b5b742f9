/*
 * Runs QRZbarActivity end to end against a local ServerStandIn. Each test signs in through
 * AppDriver where needed and shows the scanner one camera preview frame carrying a generated QR
 * code. It then waits, with until, for the toast, tip dialog, list or started intent that the
 * scanned text leads to, and checks the server's state through call. The scan helper opens the
 * camera by reporting the preview surface, draws the code at the centre of a greyscale frame the
 * size of the preview, and hands that frame to the camera's preview callback. AppConfig holds
 * static login state, which the tests set and read directly.
 */
package com.melsadex.join.homed.qrcode.zbar;

import static com.melsadex.join.homed.AppDriver.call;
import static com.melsadex.join.homed.AppDriver.signIn;
import static com.melsadex.join.homed.AppDriver.started;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.liveplayer.LivePlayerActivity;
import com.melsadex.join.homed.mobile.smartcard.BindCaCardActivity;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.ServerStandIn;

/**
 * The scan screen: each kind of code that QRZbarActivity tells apart is held in front of the
 * camera as one preview frame, which the zbar stand-in decodes, and does its job against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class QRZbarActivityTest {
    /**
     * Started fresh for every test and stopped in tearDown, so server-side changes such as
     * bindings, orders and new accounts do not carry over between tests.
     */
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppDriver.startServer();
        // Granted before any scanner starts, since scan expects the camera to be open once the
        // surface has been reported.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the scanner's beep (raw/beep) as Robolectric's media player plays it
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Opens the scanner, lets the system report its preview surface (the scanner then opens the
     * camera) and shows the camera one frame with the code in the middle of the finder.
     */
    private QRZbarActivity scan(Intent intent, String text) throws Exception {
        // setup() takes the activity through create, start and resume. The camera field is only
        // read after the surface callbacks below have run.
        QRZbarActivity scanner = Robolectric.buildActivity(QRZbarActivity.class, intent).setup().get();
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
        // Robolectric's fake holder never creates a surface by itself, so each registered callback
        // is called by hand with the view's holder.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Runs whatever the surface callbacks posted to the main thread before the private camera
        // field is read by reflection.
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code square is two thirds of the preview height and centred both ways. For a 640x480
        // preview this gives side 320, left (640-320)/2 = 160 and top (480-320)/2 = 80.
        int side = size.height * 2 / 3, left = (size.width - side) / 2, top = (size.height - side) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // width*height*3/2 bytes is the size of a YUV 4:2:0 frame. The loop fills only the first
        // width*height bytes, the luminance plane, and the chroma half stays zero.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean dark = x >= left && x < left + side && y >= top && y < top + side && code.get(x - left, y - top);
                // 16 and 235 are the black and white ends of the video-range luminance scale, so
                // code modules read as black and everything else as white.
                frame[y * size.width + x] = (byte) (dark ? 16 : 235);
            }
        }
        // Delivers the frame as if the camera had produced it, which starts decoding.
        shadowOf(camera).invokePreviewCallback(frame);
        return scanner;
    }

    private QRZbarActivity scan(String text) throws Exception {
        return scan(new Intent(app, QRZbarActivity.class), text);
    }

    /**
     * Polls until the fragment tagged tipDialog exists and has built its window, then returns its
     * message text. The one-slot array lets the lambda pass that text out.
     */
    private static String tip(QRZbarActivity scanner) {
        String[] text = new String[1];
        until(() -> {
            MessageDialog dialog = (MessageDialog) scanner.getSupportFragmentManager().findFragmentByTag("tipDialog");
            if (dialog == null || dialog.getDialog() == null) return false;
            text[0] = ((TextView) dialog.getDialog().findViewById(R.id.ui1_message_text)).getText().toString();
            return true;
        });
        return text[0];
    }

    /**
     * String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
     * throwing.
     */
    private static String toast(String startingWith) {
        until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(startingWith));
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tvCodeListsTheUsersOfTheBoxHome() throws Exception {
        // Semicolon-separated key=value fields for box STB0001 of home 501. With nobody signed in,
        // the scan shows a list of that home's three users.
        QRZbarActivity scanner = scan("deviceno=STB0001;devicetype=1;homeid=501");
        // The list view exists only once the server's answer has been shown, so the test polls for
        // both the view and its row count.
        until(() -> scanner.findViewById(R.id.codeuser_list) != null
                && ((ListView) scanner.findViewById(R.id.codeuser_list)).getChildCount() == 3);
        ListView list = (ListView) scanner.findViewById(R.id.codeuser_list);
        assertEquals("demo", ((TextView) list.getChildAt(0).findViewById(R.id.codeuser_username)).getText().toString());
        assertEquals("xiaoming", ((TextView) list.getChildAt(2).findViewById(R.id.codeuser_username)).getText().toString());

        // Clicking row 1 starts LoginActivity with that row's user name, here alice, in the
        // username extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent login = started(scanner);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("alice", login.getStringExtra("username"));
    }

    @Test
    public void boxCodeLogsTheBoxInAsThePhoneUser() throws Exception {
        signIn("demo", "123456");
        // The same fields as the previous test in another order, but with demo signed in. The scan
        // logs the box in, and the server's record for the box then names user 10001.
        QRZbarActivity scanner = scan("homeid=501;deviceno=STB0001;devicetype=1");
        assertEquals("STB登录成功", toast("STB"));
        assertTrue(scanner.isFinishing());
        assertEquals("10001", call("account/stb/get_qrcode?deviceno=STB0001&devicetype=1").get("userid").getAsString());
    }

    /** The application goes out for the scanned box's home, not for home 0. */
    @Test
    public void boxCodeOfAnotherHomeAppliesToJoinTheBoxHome() throws Exception {
        // bob is not in home 501, so the scanner asks before applying. Confirming the alert leads
        // to the tip dialog with the server's reply.
        signIn("bob", "bob123");
        QRZbarActivity scanner = scan("homeid=501;deviceno=STB0001;devicetype=1");
        AlertDialog relate = until(ShadowAlertDialog::getLatestAlertDialog);
        relate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("申请关联成功，请等候管理员审批！", tip(scanner));
    }

    @Test
    public void pcCodeSendsThePhoneLoginToThePc() throws Exception {
        signIn("demo", "123456");
        // A JSON code with an identityid takes the PC login path. The server then reports the
        // signed-in user for that session code.
        QRZbarActivity scanner = scan("{\"deviceno\":\"PC-7\",\"devicetype\":4,\"identityid\":\"PC-SESSION-7\"}");
        assertEquals("PC登录成功", toast("PC"));
        assertTrue(scanner.isFinishing());
        assertEquals("10001", call("account/qrcode_check?code=PC-SESSION-7").get("user_id").getAsString());
    }

    @Test
    public void crossScreenCodePlaysTheChannelAndTheProgramOnThePhone() throws Exception {
        signIn("demo", "123456");
        // type 1 with a channelid opens the live player. type 2 with a videoid and offtime opens
        // the VOD player at that offset. A userid other than the signed-in 10001 gives a tip
        // instead of playback.
        Intent live = started(scan("{\"type\":1,\"userid\":10001,\"channelid\":4200000002}"));
        assertEquals(LivePlayerActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("4200000002", live.getStringExtra(LivePlayerActivity.CHANNEL_ID));

        Intent vod = started(scan("{\"type\":2,\"userid\":10001,\"videoid\":100003,\"offtime\":95}"));
        assertEquals(VodPlayerActivity.class.getName(), vod.getComponent().getClassName());
        assertEquals("100003", vod.getStringExtra("EXTRA_PROGRAM_ID"));
        assertEquals(95L, vod.getLongExtra("EXTRA_OFF_TIME", 0));

        assertEquals("手机端与PC端非同一账户，不能进行跨屏播放！", tip(scan("{\"type\":1,\"userid\":10002,\"channelid\":4200000002}")));
    }

    @Test
    public void payCodeLeavesTheOrderUnpaid() throws Exception {
        String token = signIn("demo", "123456");
        // An order is created first, so the scanned pay code names a real order id. After the scan
        // the order's status is still 0 and the scanner stays open.
        String orderId = call("feemanager/ordermanager/create_order?accesstoken=" + token + "&targetid=100002").get("order_id").getAsString();
        QRZbarActivity scanner = scan("{\"function\":\"pay\",\"accesstoken\":\"" + token + "\",\"orderid\":\"" + orderId
                + "\",\"paymentinfo\":{\"paymode\":3}}");
        // The toast puts the failure reason after the prefix, here unpaid.
        assertTrue(toast("pay购买失败").startsWith("pay购买失败,unpaid"));
        assertFalse(scanner.isFinishing());
        assertEquals(0, call("feemanager/ordermanager/get_order_list?accesstoken=" + token)
                .getAsJsonArray("list").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void idCardCodeBindsTheBoxAfterTheAdminIdCard() throws Exception {
        signIn("alice", "alice123");
        // A code with a model and verifycode leads to an ID card form. After validation, the box's
        // bound user is alice, 10002, and AppConfig.deviceNo holds the box number.
        QRZbarActivity scanner = scan("deviceno=STB0001;userid=10001;model=HD-1;verifycode=551203");
        until(() -> scanner.findViewById(R.id.et_IDCard) != null);
        ((EditText) scanner.findViewById(R.id.et_IDCard)).setText("11010519800512001X");
        scanner.findViewById(R.id.btn_validate).performClick();
        assertEquals("绑定成功", toast("绑定"));
        assertEquals("STB0001", AppConfig.deviceNo);
        assertEquals("10002", call("account/device/get_bind_users?deviceno=STB0001")
                .getAsJsonArray("userList").get(0).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void cardCodeReturnsTheCaNumberToTheCardPage() throws Exception {
        signIn("bob", "bob123");
        // The card page starts the scanner for a result. started returns that request intent,
        // which is reused so the scanner runs exactly as the card page launched it.
        BindCaCardActivity card = Robolectric.buildActivity(BindCaCardActivity.class).setup().get();
        card.findViewById(R.id.image_scan).performClick();
        Intent request = started(card);
        QRZbarActivity scanner = scan(request, "homeid=502;deviceno=8000999988887777;devicetype=2;timestamp=1700000000");
        until(scanner::isFinishing);
        // The scanner finishes with result code 100. Feeding its result intent back to the card
        // page fills the card field with the scanned deviceno.
        assertEquals(100, shadowOf(scanner).getResultCode());
        shadowOf(card).receiveResult(request, 100, shadowOf(scanner).getResultIntent());
        assertEquals("8000999988887777", ((EditText) card.findViewById(R.id.et_card)).getText().toString());
    }

    @Test
    public void homeCodeJoinsTheHome() throws Exception {
        // demo, the home's super user, as his login leaves him (the flag that issue 9 sets from the user info)
        String grant = "{\"homeid\":501,\"accesstoken\":\"TOKEN" + signIn("demo", "123456") + "\",\"devicetype\":3}";
        // With the superUser flag set, the scan stops at a tip. The flag is reset afterwards so
        // bob's scan below is not refused the same way.
        AppConfig.superUser = 1;
        assertEquals("您当前已是超级用户，无法加入其它家庭！", tip(scan(grant)));
        AppConfig.superUser = 0;

        // bob, of another home, leaves it and applies to join this one
        signIn("bob", "bob123");
        QRZbarActivity scanner = scan(grant);
        MessageDialog[] dialog = new MessageDialog[1];
        // The confirmation is the MessageDialog tagged ll, and its right button confirms.
        until(() -> (dialog[0] = (MessageDialog) scanner.getSupportFragmentManager().findFragmentByTag("ll")) != null);
        dialog[0].getDialog().findViewById(R.id.ui1_message_right).performClick();
        assertEquals("申请关联成功，请等候管理员审批！", tip(scanner));
        // After applying, bob's home list is empty: he has left his old home and the new one has
        // not yet approved him.
        assertEquals("0", call("account/user/get_info?accesstoken=" + AppConfig.accessToken).getAsJsonArray("home_list").size() + "");

        // a phone with no one logged in makes a new account in the home with the grant code
        PrefsManager.getInstance(app).clearLogin();
        AppConfig.setLoggedIn(app, false);
        QRZbarActivity joining = scan(grant);
        until(() -> joining.findViewById(R.id.username_input) != null);
        ((EditText) joining.findViewById(R.id.username_input)).setText("grandpa");
        ((EditText) joining.findViewById(R.id.new_pwd)).setText("123456");
        ((EditText) joining.findViewById(R.id.confirm_pwd)).setText("123456");
        joining.findViewById(R.id.submit).performClick();
        assertEquals("已加入家庭，请用 grandpa 登录", toast("已加入"));
        // The new account shows up in the user list of box STB0001, whose home is 501, the home
        // the grant names.
        assertTrue(call("account/user/get_list?deviceno=STB0001&devicetype=1").toString().contains("\"grandpa\""));
    }
}
