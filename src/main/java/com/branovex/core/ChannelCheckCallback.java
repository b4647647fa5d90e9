/*
 * Receives the outcome of the channel check and starts PluginLoader for the chosen plugin. First
 * it records the plugin's package name in SdkTags.packageName, which later binding and cleanup
 * read. A true result picks the third-party package, while a false result or any failure falls
 * back to the default package.
 */
package com.branovex.core;

import android.content.Context;

import cn.egame.terminal.droidplugin.reflect.MethodUtils;

public final class ChannelCheckCallback {
    private static Class queuedWorkClass;
    private UserManager owner;
    private Context context;

    ChannelCheckCallback(UserManager userManager, Context context) {
        this.owner = userManager;
        this.context = context;
    }

    /**
     * Looks up android.app.QueuedWork by reflection once, caches the class and calls its static
     * waitToFinish. Any lookup or call error is only printed.
     */
    public static void waitForQueuedWork() {
        try {
            if (queuedWorkClass == null) {
                queuedWorkClass = Class.forName("android.app.QueuedWork");
            }
            MethodUtils.invokeStaticMethod(queuedWorkClass, "waitToFinish", new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void onFailure() {
        SdkTags.packageName = "com.branovex.usersdk";

        new PluginLoader(owner, false, context).start();
    }

    public final void onResult(boolean thirdParty) {
        if (thirdParty) {
            SdkTags.packageName = "com.branovex.usersdkthirdparty";
            new PluginLoader(owner, true, context).start();
        } else {
            SdkTags.packageName = "com.branovex.usersdk";
            new PluginLoader(owner, false, context).start();
        }
    }
}
