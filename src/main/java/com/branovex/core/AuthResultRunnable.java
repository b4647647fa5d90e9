/*
 * Runs on the main thread after AuthStatusHandler posts it, and reads the result Bundle of a
 * message 403 reply. A true "status" records the success event and passes "token" to the
 * listener's onAuthed. Otherwise it records the failure event and passes "errorCode" to
 * onUnAuthed.
 */
package com.branovex.core;

import android.os.Bundle;

import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.common.EventCodes;

final class AuthResultRunnable implements Runnable {
    private AuthStatusHandler authHandler;
    private PluginMessage message;

    AuthResultRunnable(AuthStatusHandler handler, PluginMessage msg) {
        this.authHandler = handler;
        this.message = msg;
    }

    @Override
    public final void run() {
        Bundle bundle = (Bundle) message.data;
        // A missing "status" key reads as false, so the failure branch runs.
        boolean status = bundle.getBoolean("status");

        if (status) {
            HostMsgClient.trackEvent(authHandler.userManager.context, EventCodes.authSuccess, null);
            String token = bundle.getString("token");
            authHandler.listener.onAuthed(token);
            return;
        }
        HostMsgClient.trackEvent(authHandler.userManager.context, EventCodes.authFailed, null);
        int errorCode = bundle.getInt("errorCode");
        authHandler.listener.onUnAuthed(errorCode);
    }
}
