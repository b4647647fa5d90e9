/*
 * Handles message 201. It logs and posts FloatViewShowRunnable to the main thread only once the
 * float view is enabled and a token has been received, both of which TokenListener sets. Messages
 * that arrive earlier are dropped.
 */
package com.branovex.core;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.util.Logger;
import com.branovex.usersdk.floatview.FloatViewState;

/**
 * 显示悬浮窗的消息处理器
 */
final class FloatViewShowHandler extends MessageListener {
    final UserManager userManager;

    FloatViewShowHandler(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onMessage(PluginMessage message) {
        if (FloatViewState.enabled && UserManager.tokenReceived) {
            Logger.log("EgameUserManager", "show floatView");
            userManager.mainHandler.post(new FloatViewShowRunnable(this));
        }
    }
}
