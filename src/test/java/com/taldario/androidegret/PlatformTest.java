package com.taldario.androidegret;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.egame.terminal.droidplugin.message.PluginMessage;
import cn.egame.terminal.paysdk.EgamePay;

import com.branovex.core.TestHost;
import com.branovex.usersdk.plugin.PluginMsgService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private FragmentActivity activity;
    private final EgretGameEngine engine = new EgretGameEngine();
    private final List<String> out = new ArrayList<>();

    @Before
    public void setUp() {
        TestHost.reset();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EgamePay.setAnswer("payFailed");
    }

    /**
     * The string form makes code and data comparable in one list; a null data item appears as
     * "null".
     */
    private <T> SDKCallback<T> rec(final String name) {
        return new SDKCallback<T>() {
            public void callback(int code, T data) {
                out.add(name + " " + code + " " + data);
            }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest SweetAlert dialog's texts by id name; "!" also clicks. */
    private static List<String> texts(String... names) {
        List<String> texts = new ArrayList<>();
        for (String name : names) {
            // The "!" is stripped before the id is looked up in SweetAlert's R.id by reflection; a
            // click is followed by an idle, so work the click posts has run before the next read.
            int id = ReflectionHelpers.getStaticField(cn.pedant.SweetAlert.R.id.class, name.replace("!", ""));
            TextView view = (TextView) ShadowDialog.getLatestDialog().findViewById(id);
            texts.add(view.getText().toString());
            if (name.endsWith("!")) {
                view.performClick();
                idle();
            }
        }
        return texts;
    }

    private static List<String> logs(String tag) {
        // The messages logged under the tag, in log order.
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            logs.add(item.msg);
        }
        return logs;
    }

    @Test
    public void bridgeJoinsGameAndNative() {
        // Each override tags its input with a digit from 1 to 5, so the out list shows which
        // handler got each game event.
        Platform platform = new Platform() {
            public void loginSuccess(String m) { out.add(1 + m); }
            public void loginFailure(String m) { out.add(2 + m); }
            public void share(String m) { out.add(3 + m); }
            public void set_share_info(String m) { out.add(4 + m); }
            public void follow(String m) { out.add(5 + m); }
        };
        // The engine comes with connectEgret alone
        platform.connectEgret(activity, engine, 214, true, rec("__hs"));
        platform.registerEgretEvent("evt", rec("evt"));
        for (String name : new String[] {"__hs", "__login_success", "__login_failure", "__share",
                "__set_share_info", "__follow", "evt"}) {
            engine.callFromGame(name, "m");
        }
        // Expected in out: the handshake callback with code 0, the five handlers, then the custom
        // event's callback.
        String json = "{\"msg\":\"m\",\"isDebug\":true,\"zocId\":214}";
        assertEquals(Arrays.asList("__hs 0 " + json, "1m", "2m", "3m", "4m", "5m", "evt 0 m"), out);
        // Each call to the game is recorded in engine.sent as "name:payload"; the first entry is
        // the handshake's reply, and logout sends an empty payload.
        platform.callEgretEvent("x", "y");
        platform.sendLoginFailureCallback("1");
        platform.sendShareCallback("2");
        platform.sendFollowCallback("3");
        platform.callGameLogout();
        assertEquals(Arrays.asList("__hs:" + json, "x:y", "__login_failure_callback:1", "__share_callback:2",
                "__follow_callback:3", "__beLogout:"), engine.sent);
    }

    @Test
    public void initLoginAndLifecycleGoThroughTheUserSdk() {
        TestHost.plugin("com.branovex.usersdk");
        TestHost.start();
        // Cleared after the bind, so the log list below holds only the platform's messages.
        ShadowLog.clear();
        PlatformInstance platform = new PlatformInstance();
        platform.setGameEngine(engine);
        // A callback queued before init runs once init finishes, after beforeInit; one added after
        // init runs at once, so out keeps this order.
        platform.callbackAfterSDKInit(rec("queued"));
        platform.beforeInit(activity, rec("beforeInit"));
        // The game's init response sets hasSms on the platform.
        engine.callFromGame("__init_response", "{\"hasSms\":true}");
        assertTrue(platform.hasSms);
        platform.init(activity, rec("init"));
        platform.callbackAfterSDKInit(rec("late"));
        assertEquals(Arrays.asList("beforeInit 0 null", "queued 0 ", "init 0 ", "late 0 "), out);

        // Logged in already: the SDK gives a fresh code again
        for (int i = 4; i < 6; i++) {
            platform.login(activity, rec("login"));
            idle();
            assertTrue(out.get(i).matches("login 0 \\{\"token\":\\{\"token\":\"YOUR_CLIENT_ID-.+\"},\"code\":0}"));
        }
        platform.onResume(activity);
        platform.onPause(activity);
        platform.onDestroy(activity);
        // Every message code the host sent, in order, including 200 once per login.
        assertEquals(Arrays.asList("host sent 0", "host sent 101", "host sent 200", "host sent 200", "host sent 102", "host sent 104",
                "host sent 103"), logs("PluginMsgService"));
    }

    @Test
    public void pluginFailureAndCancelReachTheGameAndCancelLogsInAgain() throws Exception {
        // The player is still signing in: the test answers the login (200) as the plugin would.
        PluginMsgService plugin = TestHost.plugin("com.branovex.usersdk", new PluginMsgService() {
            // Login requests (200) are stored but not answered, so the login stays pending until
            // the test sends 301 or 302.
            public void sendMessage(PluginMessage msg) throws RemoteException {
                if (msg.what == 200) received.add(msg); else super.sendMessage(msg);
            }
        });
        TestHost.start();
        new PlatformInstance().login(activity, rec("login"));
        Bundle bundle = new Bundle();
        bundle.putInt("code", 7);
        // 301 with code 7 reaches the game as -2, and a failure dialog shows the code.
        plugin.send(301, bundle);
        idle();
        assertEquals(Arrays.asList("login -2 "), out);
        assertEquals(Arrays.asList("登录失败", "错误码：7"), texts("title_text", "content_text"));
        // 302 is a cancel; clicking the dialog's confirm button starts a login again, so 200 is
        // sent twice.
        plugin.send(302, null);
        idle();
        assertEquals(Arrays.asList("请登录再游戏", "登录"), texts("title_text", "confirm_button!"));
        assertEquals(2, Collections.frequency(TestHost.whats(plugin), 200));
    }

    @Test
    public void payAnswersEachResult() {
        PlatformInstance platform = new PlatformInstance();
        // Set directly instead of through init.
        platform.hasSms = true;
        PayInfo info = new PayInfo();
        // 1250 is logged as toolsPrice=12, so the 50 is dropped.
        info.cost = 1250;
        info.id = "item7";
        info.orderInfo = "order";
        // The default answer "payFailed" gives -1; paySuccess gives 0; payCancel gives -3; a null
        // orderInfo gives -1 with "pay info is empty" and an error dialog.
        platform.pay(activity, info, rec("unpaid"));
        EgamePay.setAnswer("paySuccess");
        platform.pay(activity, info, rec("paid"));
        EgamePay.setAnswer("payCancel");
        platform.pay(activity, info, rec("cancel"));
        info.orderInfo = null;
        platform.pay(activity, info, rec("empty"));
        assertEquals(Arrays.asList("unpaid -1 payinfo error:-1", "paid 0 ", "cancel -3 ", "empty -1 pay info is empty"), out);
        assertEquals("payParams:{priority=other, cpParams=item7, useSmsPay=true, toolsPrice=12}",
                logs("Platform:aiyouxiDjj").get(1));
        assertEquals(Arrays.asList("pay info is empty"), texts("title_text"));
    }

    @Test
    public void exitAsksThePlayer() {
        PlatformInstance platform = new PlatformInstance();
        // PlatformInstance asks with a plain AlertDialog: the positive button answers 2, and the
        // negative answers -3.
        for (int button : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            platform.beforeExit(activity, rec("pay"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        }
        idle();
        // The base Platform asks with a SweetAlert dialog instead: confirm answers 2, cancel
        // answers 1, both with null data.
        Platform base = new Platform();
        base.beforeExit(activity, rec("exit"));
        assertEquals(Arrays.asList("确定要退出游戏吗？", "再玩一会", "确定"), texts("content_text", "cancel_button", "confirm_button!"));
        base.beforeExit(activity, rec("keep"));
        texts("cancel_button!");
        assertEquals(Arrays.asList("pay 2 ", "pay -3 ", "exit 2 null", "keep 1 null"), out);
    }

    @Test
    public void errorDialogsShowAndHideAll() {
        // The three showError overloads; hideAllError then dismisses every dialog they opened,
        // once the looper runs.
        Platform.showError(activity, "t", "go", null);
        assertEquals(Arrays.asList("go"), texts("confirm_button!"));
        Platform.showError(activity, "t", "m");
        assertEquals(Arrays.asList("m", activity.getString(R.string.ok)), texts("content_text", "confirm_button"));
        Platform.showError(activity, "only");
        Platform.hideAllError();
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    private static UserInfo user(String uid, int level, int vip, int serverIdNum, int rank) {
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.level = level;
        user.vip = vip;
        user.serverIdNum = serverIdNum;
        user.rank = rank;
        return user;
    }

    @Test
    public void userInfoPayUrlChannelAndParse() {
        Platform platform = new PlatformInstance();
        UserInfo first = user("a", 5, 3, 2, 9);
        // onRegister keeps the very object passed.
        platform.onRegister(activity, first);
        assertSame(first, platform.userInfo);
        platform.onLogin(activity, user(null, 0, 0, 0, 0));
        platform.onUpdate(activity, user("b", 4, 4, 1, 7));
        platform.onPay(activity, new PayInfo(), user(null, 6, 2, 0, -1));
        UserInfo u = platform.userInfo;
        // After the four calls: the login's null and zeros, and the pay's 0 server and -1 rank,
        // leave earlier values in place, while the pay's level 6 replaces 4 and its vip 2 does not
        // replace 4.
        assertEquals(Arrays.asList("b", 6, 4, 1, 7), Arrays.asList(u.uid, u.level, u.vip, u.serverIdNum, u.rank));

        platform.appId = 5;
        platform.zocId = 7;
        // The URL ends with appId then zocId; isDebug switches the host to the test one.
        assertEquals("http://zoo.studio.example/sdk/payresult/5/7", platform.getPayURL());
        platform.isDebug = true;
        assertEquals("http://test.zoo.studio.example/sdk/payresult/5/7", platform.getPayURL());
        assertTrue(PlatformName.testChannel("aiyouxiDjj"));
        assertFalse(PlatformName.testChannel(null));
        // parse returns the JSON object, or null for malformed text.
        assertEquals(1, platform.parse("{\"a\":1}").optInt("a"));
        assertNull(platform.parse("{"));
    }
}
