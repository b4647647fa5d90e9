/*
 * Main-thread task posted when the installed plugin is already current; it only binds the user
 * manager's message service.
 */
package com.branovex.core;

final class PluginStartTask implements Runnable {
	private PluginLoader loader;
	
	PluginStartTask(PluginLoader pluginLoader) {
        this.loader = pluginLoader;
    }
	
	@Override
	public final void run() {
		UserManager.bindMsgService(this.loader.manager, this.loader.context);
	}
}
