package com.branovex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.portal.ChannelCheckServer;
import com.branovex.usersdk.CallBackListener;
import com.branovex.usersdk.EgameUser;
import com.branovex.usersdk.UserAuthStatusListener;
import com.branovex.usersdk.floatview.FloatViewState;
import com.branovex.usersdk.plugin.PluginMsgService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The game's calls to EgameUser, answered by the stand-in plugin. */
@RunWith(RobolectricTestRunner.class)
public class UserSdkJobsTest {
    /**
     * Each callback appends a tagged string, such as "success:<code>", "failed:-1" or "cancel", so
     * an assertion checks both which callback fired and how many times.
     */
    private final List<String> results = new ArrayList<String>();
    private final CallBackListener listener = new CallBackListener() {
        public void onSuccess(String authCode) { results.add("success:" + authCode); }
        public void onFailed(int code) { results.add("failed:" + code); }
        public void onCancel() { results.add("cancel"); }
    };
    /**
     * Built anew in setUp; loginGivesUpWhenServiceNeverBinds finishes it to check that the next
     * login uses the next activity.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // This must run before the activity is built and before any EgameUser call; otherwise
        // UserManager, HostMsgClient and the other singletons would keep the previous test's bind
        // and login.
        TestHost.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by that many seconds and runs every task that falls due;
     * idleFor(0) runs only what is already due.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void startBindsStandardPluginSendsHostInfoAndRegistersListeners() {
        PluginMsgService plugin = TestHost.plugin("com.branovex.usersdk");
        TestHost.start();
        assertEquals("com.branovex.usersdk", SdkTags.packageName);
        // The host's first three messages after the bind, in this order.
        assertEquals(Arrays.asList(401, 400, 402), TestHost.whats(plugin));
        // The plugin's private listener map, read by reflection; its keys are the message codes
        // the host registered listeners for.
        Map<Integer, ?> listeners = ReflectionHelpers.getField(plugin, "listeners");
        assertEquals(new HashSet<Integer>(Arrays.asList(300, 301, 302, 201, 202, 203, 205, 206, 207)),
                listeners.keySet());
    }

    @Test
    public void thirdPartyChannelBindsThirdPartyPlugin() throws Exception {
        // Setting EGAME_CHANNEL in the package's meta-data, with the check server reporting that
        // channel as true, is what sends the SDK to the third-party package instead of the
        // standard one.
        Bundle metaData = new Bundle();
        metaData.putInt("EGAME_CHANNEL", 80010001);
        shadowOf(TestHost.app().getPackageManager())
                .getInternalMutablePackageInfo(TestHost.app().getPackageName()).applicationInfo.metaData = metaData;
        ChannelCheckServer server = new ChannelCheckServer();
        server.addChannel("80010001", true);
        server.start();
        try {
            PluginMsgService plugin = TestHost.plugin("com.branovex.usersdkthirdparty");
            TestHost.start();
            assertEquals("com.branovex.usersdkthirdparty", SdkTags.packageName);
            assertEquals(Arrays.asList(401, 400, 402), TestHost.whats(plugin));
        } finally {
            // Stopped in finally, so the server does not outlive a failed assertion.
            server.stop();
        }
    }

    @Test
    public void secondaryProcessesNeitherBindNorLogIn() {
        for (String suffix : new String[] {":USDKP", ":remote"}) {
            TestHost.reset();
            // The running process is named package plus suffix and carries this pid, so the SDK
            // sees itself running in that secondary process.
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                    TestHost.app().getPackageName() + suffix, android.os.Process.myPid(), null);
            shadowOf((ActivityManager) TestHost.app().getSystemService(Context.ACTIVITY_SERVICE))
                    .setProcesses(Arrays.asList(process));
            EgameUser.applicationAttachContext(TestHost.app());
            EgameUser.applicationOnCreate(TestHost.app());
            idleFor(0);
            // No service connection was made for this suffix.
            assertTrue(suffix, shadowOf(TestHost.app()).getBoundServiceConnections().isEmpty());
            try {
                // In a secondary process, login must throw IllegalStateException; fail marks a
                // call that returned normally.
                EgameUser.startLogin(activity, "client-1", listener);
                fail(suffix);
            } catch (IllegalStateException expected) {
            }
        }
    }

    @Test
    public void loginReturnsAuthCodeAndStoresCredentials() {
        PluginMsgService plugin = TestHost.plugin("com.branovex.usersdk");
        TestHost.start();
        // With the bind done, the login is answered within this call: one result is present
        // without any idling.
        EgameUser.startLogin(activity, "client-1", listener);
        assertEquals(1, results.size());
        assertTrue(results.get(0).startsWith("success:client-1-"));
        // Login writes uid, token and the client id into this preferences file.
        SharedPreferences prefs = activity.getSharedPreferences("cn_egame_openapi_opt", Context.MODE_PRIVATE);
        assertEquals(plugin.uid, prefs.getString("uid", null));
        assertEquals(plugin.token, prefs.getString("token", null));
        assertEquals("client-1", prefs.getString("cp_clientid", null));
        assertTrue(FloatViewState.enabled);
    }

    @Test
    public void loginBeforeBindShowsSpinnerAndLogsInOnceBound() {
        // Only the bind target is registered, and TestHost.start is not used, so startLogin runs
        // before the service is bound.
        TestHost.plugin("com.branovex.usersdk");
        EgameUser.applicationAttachContext(TestHost.app());
        EgameUser.applicationOnCreate(TestHost.app());
        EgameUser.startLogin(activity, "client-1", listener);
        // The spinner shows at once, while the login waits for the bind.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return UserManager.getInstance().serviceBound; }
        });
        // Binding alone does not deliver a result; the waiting login picks up the bind on its next
        // poll, one second of looper time later.
        assertTrue(results.isEmpty());
        idleFor(1);
        assertTrue(results.get(0).startsWith("success:"));
        assertFalse(spinner.isShowing());
    }

    @Test
    public void loginGivesUpWhenServiceNeverBinds() {
        // Every bind of the plugin's action fails here, so serviceBound never becomes true.
        shadowOf(TestHost.app()).declareActionUnbindable(TestHost.ACTION);
        EgameUser.applicationAttachContext(TestHost.app());
        EgameUser.applicationOnCreate(TestHost.app());
        // Wait for the bind attempt, which resets retryDelay to 1.
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ReflectionHelpers.getField(HostMsgClient.getInstance(), "targetPackage") != null;
            }
        });
        // Near the limit (15) to keep the test short: two polls, one second apart.
        UserManager.getInstance().retryDelay = 13;
        // The first one-second poll leaves the login waiting with its spinner up; the second
        // reaches the limit of 15 and fails with -1.
        EgameUser.startLogin(activity, "client-1", listener);
        Dialog spinner = ShadowDialog.getLatestDialog();
        idleFor(1);
        assertTrue(results.isEmpty());
        assertTrue(spinner.isShowing());
        idleFor(1);
        assertEquals(Arrays.asList("failed:-1"), results);
        // The failure also shows this toast and dismisses the spinner.
        assertEquals("初始化失败，请退出后重试。", ShadowToast.getTextOfLatestToast());
        assertFalse(spinner.isShowing());
        // The first activity is gone: a login from the next one shows a spinner of its own
        activity.finish();
        EgameUser.startLogin(Robolectric.buildActivity(Activity.class).setup().get(), "client-1", listener);
        // The new login does not reuse the finished activity's spinner.
        assertNotSame(spinner, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loginRejectsBadArgumentsAndMissingInit() {
        // A null activity and an empty client id both throw IllegalArgumentException although no
        // init has run, so the argument checks come before the init check.
        for (Object[] args : new Object[][] {{null, "client-1"}, {activity, ""}}) {
            try {
                EgameUser.startLogin((Activity) args[0], (String) args[1], listener);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // Valid arguments without attach and create give IllegalStateException.
            EgameUser.startLogin(activity, "client-1", listener);
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void authCheckShowsProgressThenReportsTheResult() {
        PluginMsgService plugin = TestHost.plugin("com.branovex.usersdk");
        TestHost.start();
        final List<String> auth = new ArrayList<String>();
        UserAuthStatusListener authListener = new UserAuthStatusListener() {
            public void onAuthed(String token) { auth.add("authed:" + token); }
            public void onUnAuthed(int errorCode) { auth.add("unauthed:" + errorCode); }
        };
        // What EgameUser.checkAuthState runs.
        UserManager.getInstance().authenticate(authListener);
        // Before login, the listener gets NOT_LOGGED_IN; the dialog shown for the check is
        // UserManager's alertDialog, and it is dismissed by the time the looper is idle.
        idleFor(0);
        assertEquals(Arrays.asList("unauthed:" + PluginMsgService.NOT_LOGGED_IN), auth);
        assertSame(UserManager.getInstance().alertDialog, ShadowDialog.getLatestDialog());
        assertFalse(UserManager.getInstance().alertDialog.isShowing());

        // After a login, the same check reports the plugin's token.
        EgameUser.startLogin(activity, "client-1", listener);
        auth.clear();
        UserManager.getInstance().authenticate(authListener);
        idleFor(0);
        assertEquals(Arrays.asList("authed:" + plugin.token), auth);
    }

    @Test
    public void credentialsComeFromLoginElseToast() {
        PluginMsgService plugin = TestHost.plugin("com.branovex.usersdk");
        TestHost.start();
        // Without a login, each getter returns null and shows the same toast; ShadowToast.reset
        // between them makes the second assertion see a toast of its own.
        assertNull(UserManager.getInstance().getToken());
        assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertNull(UserManager.getInstance().getUid());
        assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());

        EgameUser.startLogin(activity, "client-1", listener);
        ShadowToast.reset();
        assertEquals(plugin.token, UserManager.getInstance().getToken());
        assertEquals(plugin.uid, UserManager.getInstance().getUid());
        // After a login, both values come from the plugin and no toast appears.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void activityCallsSendTheirMessages() throws Exception {
        PluginMsgService plugin = TestHost.plugin("com.branovex.usersdk");
        TestHost.start();
        EgameUser.startLogin(activity, "client-1", listener);
        // The plugin answers 102 with 201 and 104 with 202.
        final List<Integer> answers = new ArrayList<Integer>();
        MessageListener recorder = new MessageListener() {
            public void onMessage(PluginMessage msg) { answers.add(msg.what); }
        };
        // The recorder is registered with the plugin for 201 and 202, so each answer the plugin
        // sends is also appended to answers.
        plugin.registerMsgListener(new PluginMessage(201, null), recorder);
        plugin.registerMsgListener(new PluginMessage(202, null), recorder);
        // Cleared so that whats lists only the messages sent by the calls below.
        plugin.received.clear();

        EgameUser.onCreate(activity);
        EgameUser.onResume(activity);
        EgameUser.onPause(activity);
        EgameUser.onDestroy(activity);
        // What EgameUser.startActivityWithMode runs.
        UserManager.sendModeMessage(3);
        // received is expected to hold 0, 101, 103 and then 404, the mode message.
        idleFor(0);
        assertEquals(Arrays.asList(0, 101, 103, 404), TestHost.whats(plugin));
        // Index 3 is the mode message; its Bundle carries the mode passed in.
        assertEquals(3, ((Bundle) plugin.received.get(3).data).getInt("mode"));
        assertEquals(Arrays.asList(201, 202), answers);
        // exit clears the plugin's token.
        EgameUser.exit();
        assertNull(plugin.token);

        // Bound before but the service is gone: onCreate binds again.
        ReflectionHelpers.setField(HostMsgClient.getInstance(), "service", null);
        plugin.received.clear();
        EgameUser.onCreate(activity);
        // The rebind is complete once HostMsgClient holds a service again.
        TestHost.idleUntil(new Callable<Boolean>() {
            public Boolean call() { return ReflectionHelpers.getField(HostMsgClient.getInstance(), "service") != null; }
        });
        // A rebind sends the same three opening messages as the first bind.
        assertEquals(Arrays.asList(401, 400, 402), TestHost.whats(plugin));

        // One call per iteration, so a throw from one call cannot skip the others; each must throw
        // IllegalArgumentException on a null activity.
        for (int i = 0; i < 4; i++) {
            try {
                if (i == 0) EgameUser.onCreate(null);
                if (i == 1) EgameUser.onResume(null);
                if (i == 2) EgameUser.onPause(null);
                if (i == 3) EgameUser.onDestroy(null);
                fail("call " + i);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
