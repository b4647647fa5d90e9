/*
 * Handles message 203. When the float view is enabled and a token has been received, it posts
 * FloatTipsRunnable with the message to the main thread; otherwise the tip is dropped.
 */
package com.branovex.core;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.usersdk.floatview.FloatViewState;

final class FloatTipsHandler extends MessageListener {
    private UserManager userManager;

    FloatTipsHandler(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onMessage(PluginMessage message) {
        if (FloatViewState.enabled && UserManager.tokenReceived) {
            userManager.mainHandler.post(new FloatTipsRunnable(message));
        }
    }
}
