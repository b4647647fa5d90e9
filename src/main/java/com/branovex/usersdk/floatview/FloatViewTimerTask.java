/*
 * On firing, only posts MSG_PLACE to the float view's handler, so placing and the hide-timer
 * restart run on the main looper.
 */
package com.branovex.usersdk.floatview;

import java.util.TimerTask;

/**
 * 重置位置后放置浮标
 */
final class FloatViewTimerTask extends TimerTask {
	private FloatView floatView;
	
	FloatViewTimerTask(FloatView floatView) {
		this.floatView = floatView;
	}
	
	@Override
	public final void run() {
		floatView.handler.sendEmptyMessage(FloatViewHandler.MSG_PLACE);
	}
}
