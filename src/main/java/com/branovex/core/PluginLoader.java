/*
 * Background thread that picks the newest copy of the SDK plugin APK from three sources: the app
 * data directory, the SD card and the bundled asset. It installs or upgrades that copy through
 * PluginManager, then posts a start task to the user manager's main handler, so service binding
 * runs on the main thread. The thirdParty flag switches the asset name, the version constant used
 * for comparison and which data and SD copies HostMsgClient looks up. Each failure path, including
 * any exception, tracks an event and calls UserManager.onInitFailed.
 */
package com.branovex.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.egame.terminal.droidplugin.host.HostMsgClient;
import cn.egame.terminal.droidplugin.manager.PluginManager;

import com.branovex.core.util.EventIds;
import com.branovex.core.util.Logger;

import java.io.File;
import java.util.List;

final class PluginLoader extends Thread {
	/**
	 * Read by the posted start tasks to reach the user manager.
	 */
	final UserManager manager;
	
	PluginLoader(UserManager userManager, boolean thirdParty, Context context) {
        this.manager = userManager;
        this.thirdParty = thirdParty;
        this.context = context;
    }
	
	/**
	 * Used for package lookups, file copies and event tracking, and also read by the posted tasks.
	 */
	final Context context;
	
	/**
	 * Selects the third-party plugin variant throughout run().
	 */
	private boolean thirdParty;
	
	@Override
	public final void run() {
		try {
			String assetName;
			if (this.thirdParty) {
				assetName = SdkTags.thirdPartyUsdkTag;
			} else {
				assetName = SdkTags.usdkTag;
			}
			PackageManager packageManager = this.context.getPackageManager();
			// Plugins already installed in the plugin framework; an empty list is treated as a
			// first install.
			List<PackageInfo> list = PluginManager.getInstance().getInstalledPackages(0);
			// data目录中的插件及其版本
			File usdkFile = HostMsgClient.findLatestUsdk(this.context, this.thirdParty);
			// A version of 0 is treated as having no usable data-directory copy, which sends the
			// code to the fallback branch below.
			int usdkFileVersion = HostMsgClient.parseUsdkVersion(usdkFile, this.thirdParty);
			
			// SD卡中的插件及其版本
			File externalUsdkFile = HostMsgClient.getExternalLatestUsdk(this.thirdParty);
			int externalUsdkFileVersion = HostMsgClient.parseUsdkVersion(externalUsdkFile, this.thirdParty);
			
			// asset中插件的版本
			int assetUsdkVersion;
			if (this.thirdParty) {
				// The third-party variant compares against the build code rather than the version
				// code.
				assetUsdkVersion = SdkVersion.sdkBuildCode;
			} else {
				assetUsdkVersion = SdkVersion.sdkVersionCode;
			}
			
			// Example: data 0, SD 12, asset 10 means the SD copy is decrypted into the data
			// directory as version 12. If the SD version were 10 or lower, the asset copy would be
			// used, because a tie goes to the asset.
			if (usdkFileVersion == 0) {
				// 插件数据丢失 从外部获取还是asset里面的数据
				if (externalUsdkFileVersion > assetUsdkVersion) {
					Logger.debug("EgameUserManager", "No data plugin, copy from the SD Card");
					usdkFile = HostMsgClient.decryptToUserFile(this.context, externalUsdkFile);
					usdkFileVersion = externalUsdkFileVersion;
				} else {
					Logger.debug("EgameUserManager", "No data plugin, copy from the Asset");
					usdkFile = HostMsgClient.getUserFileFromAssets(this.context, assetName);
					usdkFileVersion = assetUsdkVersion;
				}
			} else {
				// The SD copy replaces the data copy only when it is strictly newer, and it is
				// checked before the asset. So with data 5, SD 7 and asset 9, the SD copy (7) is
				// chosen even though the asset is newer.
				if(externalUsdkFileVersion > usdkFileVersion) {
					// data目录中的插件过旧，加载SD卡上的插件
					Logger.debug("EgameUserManager", "Data plugin is too old, copy from the SD Card");
					usdkFile = HostMsgClient.decryptToUserFile(this.context, externalUsdkFile);
					usdkFileVersion = externalUsdkFileVersion;
				} else if (assetUsdkVersion > usdkFileVersion){
					// data目录中的插件过旧，加载asset中的插件
					Logger.debug("EgameUserManager", "Data plugin is old to asset, copy from the Asset");
					usdkFile = HostMsgClient.getUserFileFromAssets(this.context, assetName);
					usdkFileVersion = assetUsdkVersion;
				} else {
					Logger.debug("EgameUserManager", "Data plugin is up-to-date ! Ready to load ");
				}
			}
			// A null or missing file after selection ends in the exception further down.
			if ((usdkFile != null) && (usdkFile.exists())) {
				// Parsing the archive checks that the file is valid; a null result means the file
				// is unusable, so it is deleted before failure is reported.
				PackageInfo usdkPackageInfo = packageManager.getPackageArchiveInfo(usdkFile.getPath(), 0);
		        if (usdkPackageInfo == null) {
		        	Logger.error("EgameUserManager", "Ops! Something wrong with the Data plugin ! ");
		        	HostMsgClient.trackVersionEvent(this.context, EventIds.PLUGIN_FILE_INVALID, usdkFileVersion, "");
		        	if (usdkFile.exists()) {
		        		usdkFile.delete();
					}
		        	UserManager.onInitFailed(manager, this.context);
		        	return;
				}
				Logger.debug("EgameUserManager", "Start to Load Plugin Version === " + usdkPackageInfo.versionCode);
				// With a non-empty list, this looks for an installed package whose package name
				// matches the archive's.
				if (list.size() != 0) {
					PackageInfo installedPackageInfo = null;
					for (PackageInfo info : list) {
						if (info.packageName != null && info.packageName.equals(usdkPackageInfo.packageName)) {
							installedPackageInfo = info;
							break;
						}
					}
					if (installedPackageInfo == null) {
						// Other plugins are installed but not this one: install with the replace
						// flag and, on success, post PluginUpdateStartTask.
						int installResult = PluginManager.getInstance().installPackage(usdkFile.getPath(), PluginManager.INSTALL_REPLACE_EXISTING);
						if (installResult == PluginManager.INSTALL_SUCCEEDED) {
							Logger.debug("EgameUserManager", "plugin update success ");
							this.manager.mainHandler.post(new PluginUpdateStartTask(this));
						} else {
							// 插件安装失败
							HostMsgClient.trackVersionEvent(this.context, EventIds.PLUGIN_INSTALL_FAILED, usdkFileVersion, "fail code = " + installResult);
							Logger.debug("EgameUserManager", "installed plugin failed ! " + installResult);
							// 初始化失败回调
							UserManager.onInitFailed(manager, this.context);
						}
					} else {
						Logger.debug("EgameUserManager", "plugin already installed ,start check version ");
						// Only a strictly higher archive versionCode triggers a reinstall; an
						// equal or lower version starts the existing install.
						if (usdkPackageInfo.versionCode > installedPackageInfo.versionCode) {
							// 新版本号大于已经安装的版本号 安装新插件覆盖旧有插件
							Logger.debug("EgameUserManager", "version upgraded , plugin start upgrade ");
							int installResult = PluginManager.getInstance().installPackage(usdkFile.getPath(), PluginManager.INSTALL_REPLACE_EXISTING);
							if (installResult == PluginManager.INSTALL_SUCCEEDED) {
								Logger.debug("EgameUserManager", "plugin update success ");
								this.manager.mainHandler.post(new PluginUpgradeStartTask(this));
							} else {
								// 插件安装失败
								HostMsgClient.trackVersionEvent(this.context, EventIds.PLUGIN_INSTALL_FAILED, usdkFileVersion, "fail code = " + installResult);
								Logger.debug("EgameUserManager", "installed plugin failed ! " + installResult);
								UserManager.onInitFailed(manager, this.context);
							}
						} else {
							Logger.debug("EgameUserManager", "plugin start without update ");
							this.manager.mainHandler.post(new PluginStartTask(this));
						}
					}
				} else {
					// 首次安装插件
					Logger.debug("EgameUserManager", "plugin hasn't installed,start to install !");
					// Empty list: install with flags 0 and post PluginInstalledTask on success;
					// the return skips the failure tracking below.
					int installResult = PluginManager.getInstance().installPackage(usdkFile.getPath(), 0);
					if (installResult == PluginManager.INSTALL_SUCCEEDED) {
						this.manager.mainHandler.post(new PluginInstalledTask(this));
						return;
					}
					Logger.debug("EgameUserManager", "installed plugin failed ! " + installResult);
					
					// 插件安装失败
					HostMsgClient.trackVersionEvent(this.context, EventIds.PLUGIN_INSTALL_FAILED, usdkFileVersion, "fail code = " + installResult);
					
					UserManager.onInitFailed(manager, this.context);
				}
				
			} else {
				Logger.debug("EgameUserManager", "Didn't find plugin ! Have you put the plugin in the asset file ? ");
				// This is caught by the handler below, so a missing plugin ends as a tracked
				// install failure rather than an uncaught crash.
				throw new IllegalStateException("Missing SDK Exception, " + " Have you put the plugin in the asset file ?");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The catch-all reports sdkVersionCode whatever thirdParty is and whatever version was
			// selected.
			HostMsgClient.trackVersionEvent(this.context, EventIds.PLUGIN_INSTALL_FAILED, SdkVersion.sdkVersionCode, "RemoteException");
			// 初始化失败回调
			UserManager.onInitFailed(manager, this.context);
		}
	}
}
