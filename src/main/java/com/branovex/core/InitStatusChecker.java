/*
 * Polling step that checks whether the user manager's message service is bound. On success it
 * resets retryDelay to 1, sends the pending login with the stored client id and dismisses the
 * progress dialog. Otherwise it reschedules through checkInitStatus until retryDelay reaches 15,
 * then shows the init-failure notice and reports onFailed(-1).
 */
package com.branovex.core;

import com.branovex.core.util.Logger;

final class InitStatusChecker implements Runnable {
	private UserManager manager;
	
	InitStatusChecker(UserManager userManager) {
        this.manager = userManager;
    }
	
	@Override
	public final void run() {
		if (this.manager.serviceBound) {
			// 初始化成功
			this.manager.retryDelay = 1;
			Logger.debug("EgameUserManager", "check Init Status Installed !");
			this.manager.sendLoginMessage(this.manager.context, this.manager.clientId);
			if (this.manager.progressDialog != null)
				this.manager.progressDialog.dismiss();
		} else {
			// 尚未初始化完成
			if (this.manager.retryDelay < 15) {
				Logger.debug("EgameUserManager", "check Init Status Again!");
				this.manager.checkInitStatus();
			} else {
				this.manager.retryDelay = 1;
				Logger.debug("EgameUserManager", "check Init Status Failed!");
				UserManager.showInitFailed(this.manager.context);
				if (this.manager.callBackListener != null) {
					this.manager.callBackListener.onFailed(-1);
				}
				if (this.manager.progressDialog != null)
					this.manager.progressDialog.dismiss();
			}
		}
	}
}
