/*
 * Connection listener for the message service bind started by UserManager.bindMsgService and
 * RetryRegisterRunnable. On connect it restores the float view if a token is already held, marks
 * the service bound and resets the backoff. It then sends the configuration, meta-data and package
 * messages and registers one listener per incoming message code. On disconnect it hides the float
 * view, clears the bound flag and schedules a reconnect with a doubled delay.
 */
package com.branovex.core;

import cn.egame.terminal.droidplugin.host.ConnectListener;
import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.util.Logger;
import com.branovex.usersdk.floatview.FloatViewHelper;

final class PluginRegisterCallback implements ConnectListener {
    final UserManager userManager;

    PluginRegisterCallback(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onConnected() {
        if (UserManager.tokenReceived) {
            FloatViewHelper.restore(userManager.context);
        }
        userManager.serviceBound = true;
        // Resetting the delay to 1 means the next disconnect waits 2 seconds.
        userManager.retryDelay = 1;

        //发送设置信息
        PluginMessage msg = PluginMessages.createConfigurationMessage(userManager.context);
        HostMsgClient.getInstance().sendMessage(msg);
        //发送Meta信息
        PluginMessage metaInfoMsg = PluginMessages.createMetaInfoMessage(userManager.context);
        if (metaInfoMsg != null)
            HostMsgClient.getInstance().sendMessage(metaInfoMsg);
        //发送包信息
        PluginMessage packageMsg = PluginMessages.createPackageInfoMessage(userManager.context);
        if (packageMsg != null)
            HostMsgClient.getInstance().sendMessage(packageMsg);

        Logger.log("EgameUserManager", "send register call back info !!");
        // 注册插件消息监听
        HostMsgClient.getInstance().registerMsgListener(new PluginMessage(300, null), new TokenListener(userManager));
        HostMsgClient.getInstance().registerMsgListener(new PluginMessage(301, null), new LoginFailedHandler(userManager));
        HostMsgClient.getInstance().registerMsgListener(new PluginMessage(302, null), new LoginCancelHandler(userManager));
        HostMsgClient.getInstance().registerMsgListener(new PluginMessage(201, null), new FloatViewShowHandler(userManager));
        HostMsgClient.getInstance().registerMsgListener(new PluginMessage(202, null), new FloatViewHideHandler(userManager));
        HostMsgClient.getInstance().registerMsgListener(new PluginMessage(203, null), new FloatTipsHandler(userManager));
        HostMsgClient.getInstance().registerMsgListener(new PluginMessage(207, null), new FloatToggleHandler(userManager));
        HostMsgClient.getInstance().registerMsgListener(new PluginMessage(205, null), new FloatDismissHandler(userManager));
        HostMsgClient.getInstance().registerMsgListener(new PluginMessage(206, null), new FloatRefreshHandler(userManager));
    }

    @Override
    public final void onDisconnected() {
        // The float view stays hidden while unbound, and onConnected restores it only when
        // tokenReceived is set.
        FloatViewHelper.hide(userManager.context);
        userManager.serviceBound = false;
        userManager.retryDelay = userManager.retryDelay << 1;
        // Example: after a connect retryDelay is 1, so this doubles it to 2 and the retry comes in
        // 2000 ms. If that retry also disconnects, the delay becomes 4, giving 4000 ms.
        userManager.handler.postDelayed(new RetryRegisterRunnable(this), userManager.retryDelay * 1000);
    }
}
