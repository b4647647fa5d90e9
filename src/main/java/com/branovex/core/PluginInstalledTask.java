/*
 * Main-thread task posted by PluginLoader after a first-time plugin install succeeds; it logs the
 * success and binds the user manager's message service.
 */
package com.branovex.core;

import com.branovex.core.util.Logger;

final class PluginInstalledTask implements Runnable {
	private PluginLoader loader;
	
	PluginInstalledTask(PluginLoader pluginLoader) {
        this.loader = pluginLoader;
    }
	
	@Override
	public final void run() {
		Logger.debug("EgameUserManager", "plugin installed success  ");
		
		UserManager.bindMsgService(this.loader.manager, this.loader.context);
	}
}
