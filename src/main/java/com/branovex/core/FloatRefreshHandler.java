package com.branovex.core;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.usersdk.floatview.FloatViewState;

/**
 * Handles message 206. When enabled and tokenReceived are both set, it posts ShowFloatViewTask to
 * the main thread.
 */
final class FloatRefreshHandler extends MessageListener {
    private UserManager userManager;

    FloatRefreshHandler(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onMessage(PluginMessage message) {
        if (FloatViewState.enabled && UserManager.tokenReceived) {
            userManager.mainHandler.post(new ShowFloatViewTask());
        }
    }
}
