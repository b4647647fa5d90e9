/*
 * Handles message 207 by posting FloatToggleRunnable to the main thread, without checking the
 * enabled or token flags.
 */
package com.branovex.core;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

final class FloatToggleHandler extends MessageListener {
    final UserManager userManager;

    FloatToggleHandler(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onMessage(PluginMessage message) {
        userManager.mainHandler.post(new FloatToggleRunnable(this));
    }
}
