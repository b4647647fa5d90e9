package com.branovex.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.egame.terminal.droidplugin.PluginFramework;
import cn.egame.terminal.droidplugin.PluginHelper;
import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.manager.PluginController;
import cn.egame.terminal.droidplugin.manager.PluginManager;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.common.SdkConfig;
import com.branovex.usersdk.EgameUser;
import com.branovex.usersdk.floatview.FloatViewManager;
import com.branovex.usersdk.floatview.FloatViewState;
import com.branovex.usersdk.plugin.PluginMsgService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's part for the tests: a fresh process state, the plugin's service behind its bind, and
 * the game's start.
 */
public final class TestHost {
    public static final String ACTION = "com.branovex.usersdk.msgservice";

    /** Forgets what an earlier test left in the SDK's singletons: a new process. */
    public static void reset() {
        for (Class<?> type : new Class<?>[] {UserManager.class, HostMsgClient.class, PluginHelper.class,
                PluginFramework.class, PluginManager.class, PluginController.class, FloatViewManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(UserManager.class, "initialized", false);
        UserManager.tokenReceived = false;
        FloatViewState.enabled = false;
        FloatViewState.keepShowing = true;
        SdkTags.packageName = "com.branovex.usersdk";
        SdkConfig.channel = null;
        SdkConfig.clientId = null;
    }

    /** Binds of the plugin's action in that package reach a new stand-in plugin service. */
    public static PluginMsgService plugin(String packageName) {
        return plugin(packageName, new PluginMsgService());
    }

    public static PluginMsgService plugin(String packageName, PluginMsgService plugin) {
        Intent intent = new Intent(ACTION).setPackage(packageName);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(packageName, PluginMsgService.class.getName()), plugin);
        return plugin;
    }

    /** The codes of the messages the plugin holds from the host, oldest first. */
    public static List<Integer> whats(PluginMsgService plugin) {
        List<Integer> whats = new ArrayList<Integer>();
        for (PluginMessage msg : plugin.received) {
            whats.add(msg.what);
        }
        return whats;
    }

    /** The game's Application: attach and create, then wait for the plugin service to be bound. */
    public static void start() {
        EgameUser.applicationAttachContext(app());
        EgameUser.applicationOnCreate(app());
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().serviceBound;
            }
        });
    }

    /** Runs the main looper while the SDK's threads work, until the condition holds (5 s at most). */
    public static boolean idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
