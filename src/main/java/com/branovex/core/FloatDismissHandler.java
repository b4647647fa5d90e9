package com.branovex.core;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.usersdk.floatview.FloatViewState;

/**
 * Handles message 205. It dismisses on the main thread only when enabled and tokenReceived are both
 * set.
 */
final class FloatDismissHandler extends MessageListener {
    private UserManager userManager;

    FloatDismissHandler(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onMessage(PluginMessage message) {
        if (FloatViewState.enabled && UserManager.tokenReceived) {
            userManager.mainHandler.post(new FloatDismissRunnable());
        }
    }
}
