/*
 * Static entry points a game uses to drive the user SDK. Application hooks attach the plugin
 * framework and start UserManager, Activity lifecycle hooks forward to UserManager, and startLogin
 * begins login. The expected order is applicationAttachContext from attachBaseContext, then
 * applicationOnCreate from onCreate, then the Activity hooks and startLogin. Public methods that
 * take an Activity or Context reject null with IllegalArgumentException before touching
 * UserManager, except applicationOnCreate, which passes its context on unchecked.
 */
package com.branovex.usersdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.egame.terminal.droidplugin.PluginHelper;

import com.branovex.core.UserManager;
import com.branovex.core.util.Logger;

public class EgameUser implements EgameUserKeep {
	/**
	 * 请在Application的attachBaseContext方法中调用
	 * @param context
	 */
	public static void applicationAttachContext(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Params Exception. Wrong params ,please check again");
		}
		PluginHelper.getInstance().attachBaseContext(context);
	}
	
	/**
	 * 请在Application的onCreate方法中调用
	 * @param context
	 */
	public static void applicationOnCreate(Context context) {
		Logger.init();
		UserManager.getInstance().init(context);
	}
	
	/**
	 * 退出游戏
	 */
	public static void exit() {
		UserManager.sendResetMessage();
	}
	
	/**
	 * Protected helpers are reachable only from subclasses and same-package code; each delegates
	 * straight to the UserManager singleton.
	 */
	protected static void checkAuthState(UserAuthStatusListener listener) {
		UserManager manager = UserManager.getInstance();
		manager.authenticate(listener);
	}
	
	protected static String getToken() {
		return UserManager.getInstance().getToken();
	}
	
	protected static String getUid() {
		return UserManager.getInstance().getUid();
	}
	
	/**
	 * 在游戏中请务必在Activity的OnCreate方法中调用
	 * @param activity
	 */
	public static void onCreate(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("Params Exception. Wrong params ,please check again");
		}
		UserManager manager = UserManager.getInstance();
		// The Activity's onCreate is routed to UserManager.onResume, not to a separate create
		// handler.
		manager.onResume(activity);
	}
	
	/**
	 * 在游戏中请务必在Activity的onDestroy方法中的调用
	 */
	public static void onDestroy(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("Params Exception. Wrong params ,please check again");
		}
		// The activity is only null-checked here; the destroy, pause and mode messages are static
		// and carry no Activity.
		UserManager.sendDestroyMessage();
	}
	
	/**
	 * 在游戏中请务必在Activity的OnPasue方法中调用
	 * @param activity
	 */
	public static void onPause(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("Params Exception. Wrong params ,please check again");
		}
		UserManager.sendPauseMessage();
	}
	
	/**
	 * 在游戏中请务必在Activity的onResume方法中调用
	 * @param activity
	 */
	public static void onResume(Activity activity) {
		if (activity == null) {
			throw new IllegalArgumentException("Params Exception. Wrong params ,please check again");
		}
		// Resume shows the float view again for this activity rather than sending a resume
		// message.
		UserManager.getInstance().showFloatView(activity);
	}
	
	protected static void startActivityWithMode(int mode) {
		UserManager.sendModeMessage(mode);
	}
	
	/**
	 * 请务必在游戏中调用
	 * @param activity
	 * @param clientId
	 * @param callBackListener
	 */
	public static void startLogin(Activity activity, String clientId, CallBackListener callBackListener) {
		// Rejects both a null activity and a null or empty clientId, as checked by
		// TextUtils.isEmpty.
		if (activity == null || TextUtils.isEmpty(clientId)) {
			throw new IllegalArgumentException("Params Exception. Wrong params ,please check again");
		}
		UserManager.getInstance().login(activity, clientId, callBackListener);
	}
}
