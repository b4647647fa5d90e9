/*
 * Receives the plugin framework's start-up result and either hands off to the user manager's
 * channel check or records a framework-init failure event. onInitialized also checks
 * PluginManager's own initialized flag, so a success callback while the manager reports not
 * initialized is handled like a failure. The class also holds a reflective type test for
 * android.util.Singleton that caches its Class lookup.
 */
package com.branovex.core;

import android.content.Context;

import cn.egame.terminal.droidplugin.FrameworkInitListener;
import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.manager.PluginManager;

import com.branovex.core.util.EventIds;
import com.branovex.core.util.Logger;

/**
 * 框架回调类
 * 
 */
public final class FrameworkInitCallback implements FrameworkInitListener {
	/**
	 * 用户管理器
	 */
	private UserManager manager;
	
	/**
	 * 上下文环境
	 */
	private Context context;
	
	FrameworkInitCallback(UserManager userManager, Context context) {
        this.manager = userManager;
        this.context = context;
    }
	
	
	/**
	 * Set only after the first successful Class.forName; while the class cannot be found it stays
	 * null, so each call looks it up again.
	 */
	private static Class singletonClass;

	/**
	 * Returns false for null input, or when the class cannot be found, because
	 * ClassNotFoundException is swallowed.
	 */
	public static boolean isSingleton(Object o) {
		try {
			if (o != null) {
				if (singletonClass == null) {
					singletonClass = Class.forName("android.util.Singleton");
				}
				return singletonClass.isInstance(o);
			}
		} catch (ClassNotFoundException e) {
		}
		return false;
	}
	
	@Override
	public final void onInitialized() {
		if (PluginManager.getInstance().isInitialized()) {
			// 框架初始化完成
			Logger.debug("EgameUserManager", "framework has inited");
			UserManager.checkChannel(manager, this.context);
		} else {
			HostMsgClient.trackEvent(this.context, EventIds.FRAMEWORK_INIT_FAILED, null);
			Logger.debug("EgameUserManager", "framework inited failed");
		}
	}

	
	@Override
	public final void onInitFailed() {
		HostMsgClient.trackEvent(this.context, EventIds.FRAMEWORK_INIT_FAILED, null);
		Logger.debug("EgameUserManager", "framework inited failed");
	}
}
