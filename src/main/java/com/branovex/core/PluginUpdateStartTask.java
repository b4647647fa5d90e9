/*
 * Main-thread task posted after PluginLoader installs a plugin that was missing from a non-empty
 * list of installed plugins. It tracks an install-start event with an empty value map, then binds
 * the user manager's message service.
 */
package com.branovex.core;

import cn.egame.terminal.droidplugin.host.HostMsgClient;

import com.branovex.core.util.EventIds;
import com.branovex.core.util.Logger;

import java.util.HashMap;

final class PluginUpdateStartTask implements Runnable {
	private PluginLoader loader;
	
	PluginUpdateStartTask(PluginLoader pluginLoader) {
        this.loader = pluginLoader;
    }
	
	@Override
	public final void run() {
		Logger.debug("EgameUserManager", "plugin start install ");
		HashMap<String, String> values = new HashMap<>();
		HostMsgClient.trackEvent(this.loader.context, EventIds.PLUGIN_INSTALL_START, values);
		
		UserManager.bindMsgService(this.loader.manager, this.loader.context);
	}
}
