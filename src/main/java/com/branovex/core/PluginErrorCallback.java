/*
 * Reconnect listener used when a login message could not be sent. On connect it hands over to
 * UserManager.checkInitStatus. On disconnect it shows a toast, wipes the user and external SDK
 * directories, stops, uninstalls and resets the current plugin package, then schedules ReInitTask
 * after a growing delay.
 */
package com.branovex.core;

import android.content.Context;
import android.widget.Toast;

import cn.egame.terminal.droidplugin.host.ConnectListener;
import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.manager.PluginController;

final class PluginErrorCallback implements ConnectListener {

    private UserManager userManager;

    PluginErrorCallback(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onConnected() {
        userManager.checkInitStatus();
    }

    @Override
    public final void onDisconnected() {
        String msg = "出现异常，请退出后重试。";
        Context context = userManager.context;
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();


        HostMsgClient.deleteUserDir(context);
        HostMsgClient.deleteExternalUsdkDir();

        try {
            PluginController.getInstance().stopPlugin(SdkTags.packageName);
            PluginController.getInstance().uninstallPlugin(SdkTags.packageName, null);
            PluginController.getInstance().resetPlugin(SdkTags.packageName, (Object) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        HostMsgClient.deleteUserDir(context);
        HostMsgClient.deleteExternalUsdkDir();


        // Shares the manager's backoff and doubles it before the re-init. The service is gone, so
        // the re-init starts the framework again.
        userManager.retryDelay <<= 1;
        userManager.serviceBound = false;

        // 重试由管理器的Handler在主线程上执行
        userManager.handler.postDelayed(new ReInitTask(userManager, context), userManager.retryDelay * 1000);
    }
}
