/*
 * Posts FloatViewHideRunnable to the main handler so the hide runs on the UI thread. It uses the
 * UserManager's context as it is when the runnable runs, not when the message arrived.
 */
package com.branovex.core;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.util.Logger;

/**
 * Handles message 202. It hides without checking the enabled or tokenReceived flags.
 */
final class FloatViewHideHandler extends MessageListener {
    final UserManager userManager;

    FloatViewHideHandler(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onMessage(PluginMessage message) {
        Logger.log("EgameUserManager", "show floatView");
        userManager.mainHandler.post(new FloatViewHideRunnable(this));
    }
}
