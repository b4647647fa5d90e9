/*
 * Robolectric tests of losing the plugin service and getting it back. One drops the connection
 * three times and checks that the float view hides, that rebinds come 2, 4 and 8 seconds after the
 * drops, and that the listeners are registered again. Another puts the plugin behind a binder
 * proxy so every call crosses in Parcels, kills it, and checks the wipe, the error toast and the
 * retried init. The rest check small framework helpers.
 */
package com.branovex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Singleton;
import android.view.View;

import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.manager.PluginManager;
import cn.egame.terminal.droidplugin.storage.DataDirPlugin;

import com.branovex.usersdk.CallBackListener;
import com.branovex.usersdk.EgameUser;
import com.branovex.usersdk.floatview.FloatViewEventHandler;
import com.branovex.usersdk.floatview.FloatViewManager;
import com.branovex.usersdk.plugin.PluginMsgService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RecoveryTest {
    private static final String PKG = "com.branovex.usersdk";
    /**
     * The component the shadow reports; drop passes it to onServiceDisconnected.
     */
    private static final ComponentName NAME = new ComponentName(PKG, PluginMsgService.class.getName());
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /**
     * One-element array so the anonymous listener can store the last auth code.
     */
    private final String[] got = new String[1];
    private final CallBackListener listener = new CallBackListener() {
        public void onSuccess(String authCode) {
            got[0] = authCode;
        }

        public void onFailed(int status) {
        }

        public void onCancel() {
        }
    };

    @Before
    public void setUp() {
        TestHost.reset();
    }

    @Test
    public void serviceLostHidesFloatViewAndRebindsWithBackOff() throws Exception {
        PluginMsgService plugin = TestHost.plugin(PKG);
        TestHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EgameUser.startLogin(activity, "cp-7", listener);
        plugin.send(201, null);
        looper.idle();
        assertEquals(View.VISIBLE, floatView().getVisibility());

        // binds counts the connections Robolectric has recorded; each rebind adds one.
        int binds = binds();
        // The plugin process dies, and dies again before any rebind: waits of 2, 4 and 8 s
        for (int i = 0; i < 3; i++) {
            drop();
        }
        assertEquals(View.GONE, floatView().getVisibility());
        assertFalse(UserManager.getInstance().serviceBound);
        // A fresh service for the rebinds to find.
        TestHost.plugin(PKG);
        long dropped = SystemClock.uptimeMillis();
        for (int i = 1; i <= 3; i++) {
            // For i = 2: idle until dropped + 3999 ms and expect one new bind, then 1 ms more to
            // dropped + 4000 and expect the second; all waits count from the same moment.
            looper.idleFor(Duration.ofMillis(dropped + (1000L << i) - 1 - SystemClock.uptimeMillis()));
            assertEquals(binds + i - 1, binds());
            looper.idleFor(Duration.ofMillis(1));
            assertEquals(binds + i, binds());
        }
        assertTrue(UserManager.getInstance().serviceBound);
        assertEquals(View.VISIBLE, floatView().getVisibility());
        // The restarted plugin got the listeners again: its answer to a login arrives
        EgameUser.startLogin(activity, "cp-8", listener);
        // The auth code starts with the id just sent, so the reply came through listeners
        // registered after the restart.
        assertTrue(got[0].startsWith("cp-8-"));
    }

    @Test
    public void deadPluginIsWipedAndInitRunsAgain() throws Exception {
        final PluginMsgService plugin = new PluginMsgService();
        final boolean[] dead = {false};
        // The plugin in its own process: no local interface, every call a transact of Parcels
        IBinder remote = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(),
                new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("transact")) {
                        if (dead[0]) {
                            throw new DeadObjectException();
                        }
                        return plugin.transact((Integer) args[0], (Parcel) args[1], (Parcel) args[2], (Integer) args[3]);
                    }
                    return null;
                });
        // Binds with the plugin action and package get this proxy as their binder.
        shadowOf(TestHost.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(TestHost.ACTION).setPackage(PKG), NAME, remote);
        TestHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 200's Bundle crosses to the plugin, and 300 reaches the listener registered across
        EgameUser.startLogin(activity, "cp-7", listener);
        assertTrue(got[0].startsWith("cp-7-"));

        dead[0] = true;
        got[0] = null;
        int binds = binds();
        EgameUser.startLogin(activity, "cp-7", listener);
        // With the plugin dead, the login waits behind a showing dialog; idling then makes one new
        // bind.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        looper.idle();
        assertEquals(binds + 1, binds());
        // The rebound plugin dies: PluginErrorCallback.onDisconnected on the main thread
        drop();
        // The toast, an empty or missing user directory and no installed package show that the
        // plugin was wiped.
        assertEquals("出现异常，请退出后重试。", ShadowToast.getTextOfLatestToast());
        String[] left = new File(TestHost.app().getFilesDir(), "user").list();
        assertTrue(left == null || left.length == 0);
        assertTrue(PluginManager.getInstance().getInstalledPackages(0).isEmpty());
        // retryDelay was 2 (the rebind's init check), so init runs again after 4 s
        assertEquals(4, UserManager.getInstance().retryDelay);
        // Just before the 4 s delay ends no bind has happened yet; the plugin is then revived, and
        // the last millisecond starts init, whose install runs on another thread, hence idleUntil.
        looper.idleFor(Duration.ofMillis(3999));
        assertEquals(binds + 1, binds());
        dead[0] = false;
        looper.idleFor(Duration.ofMillis(1));
        assertTrue(TestHost.idleUntil(() -> UserManager.getInstance().serviceBound));
        assertEquals(binds + 2, binds());
        // The plugin is installed again after the wipe.
        assertEquals(1, PluginManager.getInstance().getInstalledPackages(0).size());
        // The waiting login goes through on the next init check
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(got[0].startsWith("cp-7-"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void frameworkHelpers() throws Exception {
        Method method = HostMsgClient.class.getMethod("getActivityManagerNativeClass");
        // A null method accepts any exception; for getActivityManagerNativeClass,
        // ClassNotFoundException counts and IOException does not.
        assertTrue(HostMsgClient.isDeclaredException(null, new IllegalStateException()));
        assertTrue(HostMsgClient.isDeclaredException(method, new ClassNotFoundException()));
        assertFalse(HostMsgClient.isDeclaredException(method, new IOException()));

        // True for an android.util.Singleton subclass, false for a plain Object.
        assertTrue(FrameworkInitCallback.isSingleton(new Singleton<Object>() {
            protected Object create() {
                return null;
            }
        }));
        assertFalse(FrameworkInitCallback.isSingleton(new Object()));
        assertTrue(FloatViewEventHandler.isParceledListSlice(new ParceledListSlice<Bundle>(new ArrayList<Bundle>())));
        assertFalse(FloatViewEventHandler.isParceledListSlice(new ArrayList<Object>()));

        assertTrue(HostMsgClient.getDefaultActivityManager() instanceof android.app.IActivityManager);
        // uid 1110001 divided by the per-user range of 100000 gives user 11.
        ShadowBinder.setCallingUid(11 * 100000 + 10001);
        assertEquals(11, HostMsgClient.getCallingUserId());

        final boolean[] ran = {false};
        // The queued work must have run by the time waitForQueuedWork returns.
        QueuedWork.queue(() -> ran[0] = true, true);
        ChannelCheckCallback.waitForQueuedWork();
        assertTrue(ran[0]);
    }

    @Test
    public void dataDirPluginIsAContextOverTheHost() {
        // The plugin context reports the host's package name and files directory.
        DataDirPlugin plugin = new DataDirPlugin(TestHost.app());
        assertEquals(TestHost.app().getPackageName(), plugin.getPackageName());
        assertEquals(TestHost.app().getFilesDir(), plugin.getFilesDir());
    }

    private static void drop() {
        // Tells the first recorded connection its service is gone, as when the plugin process
        // dies.
        shadowOf(TestHost.app()).getBoundServiceConnections().get(0).onServiceDisconnected(NAME);
    }

    private static int binds() {
        return shadowOf(TestHost.app()).getBoundServiceConnections().size();
    }

    private static View floatView() {
        // Read by reflection, as FloatViewManager keeps the float view private.
        return ReflectionHelpers.getField(FloatViewManager.getInstance(), "floatView");
    }
}
