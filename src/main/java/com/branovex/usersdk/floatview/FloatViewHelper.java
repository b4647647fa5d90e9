/*
 * Static entry points that forward to the FloatViewManager singleton; hide ignores its context,
 * and restore is just show.
 */
package com.branovex.usersdk.floatview;

import android.content.Context;

/**
 * 浮标显示隐藏入口
 */
public final class FloatViewHelper {
	/**
	 * 在该上下文的窗口中显示浮标, at its saved place
	 */
	public static void show(Context context) {
		FloatViewManager.getInstance().show(context);
	}
	
	public static void hide(Context context) {
		FloatViewManager.getInstance().hide();
	}
	
	/**
	 * 重新连接后恢复浮标
	 */
	public static void restore(Context context) {
		show(context);
	}
}
