/*
 * Handles message 300, the login success. It copies authCode, token and uid from the Bundle into
 * UserManager and turns on both the float view flag and the static tokenReceived flag that the
 * float handlers check. It then saves the uid, token and client id to shared preferences and
 * reports the auth code to the login listener.
 */
package com.branovex.core;

import android.content.Context;
import android.os.Bundle;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.core.util.Logger;
import com.branovex.usersdk.floatview.FloatViewState;

final class TokenListener extends MessageListener {
    private UserManager userManager;

    TokenListener(UserManager userManager) {
        this.userManager = userManager;
    }

    @Override
    public final void onMessage(PluginMessage msg) {
        Logger.log("EgameUserManager", "listener catch token !");
        Bundle bundle = (Bundle) msg.data;
        userManager.authCode = bundle.getString("authCode");
        userManager.token = bundle.getString("token");
        userManager.uid = bundle.getString("uid");

        //get token success , enable float view
        FloatViewState.enabled = true;

        UserManager.tokenReceived = true;


        Context context = userManager.context;
        // Each put is committed on its own edit, so the three values are written synchronously,
        // one after another.
        context.getSharedPreferences("cn_egame_openapi_opt", Context.MODE_APPEND).edit().putString("uid", userManager.uid).commit();
        context.getSharedPreferences("cn_egame_openapi_opt", Context.MODE_APPEND).edit().putString("token", userManager.token).commit();
        context.getSharedPreferences("cn_egame_openapi_opt", Context.MODE_APPEND).edit().putString("cp_clientid", userManager.clientId).commit();


        userManager.callBackListener.onSuccess(userManager.authCode);
    }
}
