package com.branovex.usersdk.floatview;

/**
 * 浮标状态
 */
public final class FloatViewState {
	/**
	 * 登录获取token后才可显示浮标
	 */
	public static boolean enabled = false;
	
	/**
	 * 松手时浮标继续显示; false while it is dragged over the hide area
	 */
	public static boolean keepShowing = true;
	
	/**
	 * 浮标可到达的最高位置
	 */
	public static int topLimit = 0;
}
