package com.branovex.core;

import android.os.Bundle;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.util.Logger;

/**
 * Handles message 301. It expects a Bundle in data and hands its error code to the login listener
 * on the main thread.
 */
final class LoginFailedHandler extends MessageListener {
    final UserManager userManager;

    LoginFailedHandler(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onMessage(PluginMessage msg) {
        Logger.log("EgameUserManager", "login failed");
        Bundle bundle = (Bundle) msg.data;
        int errorCode = bundle.getInt("code");
        userManager.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                userManager.callBackListener.onFailed(errorCode);
            }
        });
    }
}
