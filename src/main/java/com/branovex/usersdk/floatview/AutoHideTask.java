/*
 * On firing, only posts MSG_AUTO_HIDE to the float view's handler, so the half-hiding itself runs
 * on the main looper.
 */
package com.branovex.usersdk.floatview;

import java.util.TimerTask;

/**
 * 定时隐藏Task
 */
final class AutoHideTask extends TimerTask {
	private FloatView floatView;
	
	AutoHideTask(FloatView floatView) {
		this.floatView = floatView;
	}
	
	@Override
	public final void run() {
		floatView.handler.sendEmptyMessage(FloatViewHandler.MSG_AUTO_HIDE);
	}
}
