package com.branovex.core;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.util.Logger;

/**
 * Handles message 302. It logs the cancel and tells the login listener on the main thread.
 */
final class LoginCancelHandler extends MessageListener {
    final UserManager userManager;

    LoginCancelHandler(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onMessage(PluginMessage msg) {
        Logger.log("EgameUserManager", "login cancel");
        userManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                userManager.callBackListener.onCancel();
            }
        });
    }
}
