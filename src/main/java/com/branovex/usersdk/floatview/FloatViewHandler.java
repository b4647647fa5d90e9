/*
 * Main-looper handler through which the timer tasks reach the float view. MSG_PLACE updates the
 * position and then restarts the hide timer, so each countdown starts from the new place;
 * MSG_AUTO_HIDE calls expand.
 */
package com.branovex.usersdk.floatview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the float view's timer tasks on the main thread.
 */
final class FloatViewHandler extends Handler {
	/** 放置浮标并开始计时隐藏 */
	static final int MSG_PLACE = 0;
	/** 浮标半隐藏到屏幕边缘 */
	static final int MSG_AUTO_HIDE = 1;
	
	private FloatView floatView;
	
	FloatViewHandler(FloatView floatView) {
		super(Looper.getMainLooper());
		this.floatView = floatView;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MSG_PLACE) {
			floatView.updateLayoutPosition();
			floatView.restartHideTimer();
		} else if (msg.what == MSG_AUTO_HIDE) {
			floatView.expand();
		}
	}
}
