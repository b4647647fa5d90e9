/*
 * Listens for message 403, which UserManager.authenticate registers, and drives the auth progress
 * dialog from the plugin's replies. A reply with no data shows the UserManager's alertDialog as a
 * centred, transparent progress box. A reply with data closes that dialog and posts
 * AuthResultRunnable to the main handler, which reports the result. When no listener was given,
 * nothing happens at all.
 */
package com.branovex.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager.LayoutParams;

import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

import com.branovex.usersdk.UserAuthStatusListener;

final class AuthStatusHandler extends MessageListener {
    final UserAuthStatusListener listener;
    final UserManager userManager;

    AuthStatusHandler(UserManager userManager, UserAuthStatusListener userAuthStatusListener) {
        this.userManager = userManager;
        this.listener = userAuthStatusListener;
    }

    @Override
    public final void onMessage(PluginMessage msg) {
        // The listener is final, so a null passed to authenticate mutes every reply, including the
        // progress box.
        if (listener != null) {
            if (msg.data == null) {
                if (userManager.alertDialog != null) {
                    //显示用户认证加载框
                    userManager.alertDialog.show();
                    //需在alertDialog.show()后才可加载
                    userManager.alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    userManager.alertDialog.getWindow().setContentView(LayoutInflater.from(userManager.context).inflate(HostMsgClient.getLayoutId("egame_layout_progress", userManager.context), null));
                    // Sizes the window to the progress layout instead of the dialog default and
                    // centres it. The changes only take effect once setAttributes is called below.
                    LayoutParams lp = userManager.alertDialog.getWindow().getAttributes();
                    lp.width = LayoutParams.WRAP_CONTENT;
                    lp.height = LayoutParams.WRAP_CONTENT;
                    lp.gravity = Gravity.CENTER;
                    userManager.alertDialog.getWindow().setAttributes(lp);
                }
            } else {
                // A result can arrive without an empty message before it, in which case the dialog
                // was never shown and is left alone.
                if (userManager.alertDialog != null && userManager.alertDialog.isShowing()) {
                    userManager.alertDialog.dismiss();
                }

                userManager.mainHandler.post(new AuthResultRunnable(this, msg));
            }
        }
    }
}
