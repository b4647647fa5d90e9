/*
 * Bridges an Egret game running in EgretGameEngine to native Android channel code, and acts as the
 * base class that channel subclasses override. connectEgret stores the engine and registers named
 * runtime interfaces, including the "__hs" handshake and the events that initSdkEvents routes to
 * the loginSuccess, share and related hooks. Native code answers through callEgretInterface, using
 * the send* methods or callEgretEvent, so every engine call needs gameEngine set first by
 * connectEgret or setGameEngine. SDK init completion is latched by finishInit, and callbacks
 * registered through callbackAfterSDKInit before that point are queued and replayed. Player data
 * reported by the on* hooks is merged into one UserInfo, and a static list tracks open error
 * dialogs so hideAllError can close them all.
 */
package com.taldario.androidegret;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.egret.egretframeworknative.engine.IRuntimeInterface;
import org.json.JSONException;
import org.json.JSONObject;

public class Platform {
    /**
     * Templates whose {game} and {channel} placeholders getPayURL fills from appId and zocId; the
     * _TEST variants are chosen when isDebug is true.
     */
    private static String ZOO_URL = "http://zoo.studio.example/game/{game}/{channel}";
    private static String ZOO_URL_TEST = "http://test.zoo.studio.example/game/{game}/{channel}";
    private static String ZOO_PAY_URL = "http://zoo.studio.example/sdk/payresult/{game}/{channel}";
    private static String ZOO_PAY_URL_TEST = "http://test.zoo.studio.example/sdk/payresult/{game}/{channel}";

    public static String loadUrl = "http://boss.studio.example/game/zipurl-native.json";

    public String TAG = "Platform";
    protected FragmentActivity activity;
    protected EgretGameEngine gameEngine;
    protected UserInfo userInfo;

    protected boolean isSDKInit = false;
    public boolean isDebug = false;
    public int zocId = 0;
    public int appId = 0;

    /**
     * Static, so it is shared by every instance. It is copy-on-write so hideAllError can remove
     * entries while iterating over a snapshot.
     */
    private static CopyOnWriteArrayList<SweetAlertDialog> dialogs = new CopyOnWriteArrayList<SweetAlertDialog>();

    /**
     * 游戏渠道名称
     */
    public String sdkName;

    /**
     * 初始化消息提示
     */
    public String initMessages;

    /**
     * 退出回调
     */
    public SDKCallback doExitCallback;

    /**
     * Both constructors create _initCallbacks because callbackAfterSDKInit adds to it without a
     * null check.
     */
    public Platform() {
	_initCallbacks = new ArrayList<SDKCallback> (1);
    }
    
    public Platform(FragmentActivity activity)
    {
	this.activity = activity;
	_initCallbacks = new ArrayList<SDKCallback> (1);
    }

    public void setGameEngine (EgretGameEngine gameEngine) {
	this.gameEngine = gameEngine;
    }
    
    public String getPayURL () {
	// With appId 7 and zocId 214, both placeholders are replaced and the path ends in "/7/214".
	return (this.isDebug ? ZOO_PAY_URL_TEST : ZOO_PAY_URL).replace("{game}",
		"" + appId).replace("{channel}", "" + zocId);
    }

    // events from egret game
    private void initSdkEvents () {
	// Each registration binds an event name fired by the game to a hook that does nothing here
	// until a subclass overrides it. This method runs only from connectEgret, after gameEngine has
	// been stored.
	gameEngine.setRuntimeInterface("__login_success", new IRuntimeInterface() {
	    @Override
	    public void callback(String message) {
		loginSuccess(message);
	    }
	});

	gameEngine.setRuntimeInterface("__login_failure", new IRuntimeInterface() {

	    @Override
	    public void callback(String message) {
		loginFailure(message);
	    }
	});
	
	gameEngine.setRuntimeInterface("__share", new IRuntimeInterface() {
	    @Override
	    public void callback(String message) {
		share(message);
	    }
	});
	
	gameEngine.setRuntimeInterface("__set_share_info", new IRuntimeInterface() {
	    @Override
	    public void callback(String message) {
		set_share_info(message);
	    }
	});
	
	gameEngine.setRuntimeInterface("__follow", new IRuntimeInterface() {
	    @Override
	    public void callback(String message) {
		follow(message);
	    }
	});
    }
    
    public void loginSuccess (String message) {
    }

    public void loginFailure (String message) {
    }
    
    public void share (String message) {
    }
    
    public void set_share_info (String message) {
    }
    
    public void follow (String message) {
    }
    
    /**
     * The send* methods are the return path for the hooks above: each forwards a result code to
     * the matching "*_callback" event on the game side.
     */
    public void sendLoginFailureCallback(String code) {
        gameEngine.callEgretInterface("__login_failure_callback", code);
    }
    
    public void sendShareCallback(String code) {
        gameEngine.callEgretInterface("__share_callback", code);
    }
    
    public void sendFollowCallback (String code) {
        gameEngine.callEgretInterface("__follow_callback", code);
    }
    
    /**
     * try to build connection between native and egret-side.
     * 
     * @param activity
     * @param gameEngine
     * @param zocId
     * @param isDebug
     * @param callback
     */
    public void connectEgret (final FragmentActivity activity, 
	    final EgretGameEngine gameEngine,
	    final int zocId, 
	    final boolean isDebug,
	    final SDKCallback<JSONObject> callback) {
	// set some data for later use;
	this.gameEngine = gameEngine;
	// Stored on the instance so getPayURL and subclasses can read them later; appId is not set
	// here.
	this.zocId = zocId;
	this.isDebug = isDebug;
	
	// backlink java to egret
	gameEngine.setRuntimeInterface("__hs", new IRuntimeInterface() {
	    @Override
	    public void callback(String message) {
		// Handshake: when the game sends "__hs", the same event is answered with the message plus
		// isDebug and zocId, and then the callback receives that JSON with code 0. If JSON
		// building fails, an error dialog appears and the callback is never called.
		Log.i(TAG, "__hs" + message);
		try {
		    JSONObject json = new JSONObject ();
		    json.put("msg", message);
		    json.put("isDebug", isDebug);
		    json.put("zocId", zocId);
		    gameEngine.callEgretInterface("__hs", json.toString());
		    callback.callback(0, json);
		} catch (JSONException e) {
		    e.printStackTrace();
		    showError(activity, "can not connect egret:" + e.getMessage(), null);
		}
	    }
	});
	
	// Hook registration follows the handshake handler and relies on the gameEngine stored at the
	// top of this method.
	initSdkEvents ();
    }

    public void registerEgretEvent (EgretGameEngine gameEngine, String name, final SDKCallback<String> callback)
    {
	gameEngine.setRuntimeInterface(name, new IRuntimeInterface() {
	    @Override
	    public void callback(String message) {
		// Every event reaches the callback with code 0 and the raw message string.
		callback.callback(0, message);
	    }
	});
    }
    
    public void registerEgretEvent (String name, final SDKCallback<String> callback)
    {
	registerEgretEvent(this.gameEngine, name, callback);
    }
    
    public void callEgretEvent(EgretGameEngine gameEngine, String name,
	    String param) {
	gameEngine.callEgretInterface(name, param);
    }
    
    public void callEgretEvent(String name,
	    String param) {
	callEgretEvent(this.gameEngine, name, param);
    }
    

    public void beforeInit(final FragmentActivity activity, 
	    final SDKCallback sdkCallback) {
	this.activity = activity;
	// The default completes at once with code 0 and null data. Subclasses do their SDK setup and
	// then call this to report success.
	sdkCallback.callback(0, null);
    }

    public void afterInit() {
    }

    /**
     * Malformed JSON is logged and null is returned instead of an exception, so callers must
     * accept null.
     */
    public JSONObject parse(String json) {
	JSONObject res = null;
	try {
	    res = new JSONObject(json);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	return res;
    }

    public void init(final FragmentActivity activity, 
	    final SDKCallback sdkCallback) {
    }

    public void login(final FragmentActivity activity,
	    final SDKCallback sdkCallback) {
    }

    public void logout(final FragmentActivity activity,
	    final SDKCallback sdkCallback) {
    }

    public void doLogout(final FragmentActivity activity,
	    final SDKCallback sdkCallback) {
    }

    public void pay(final FragmentActivity activity,
	    final PayInfo paymentInfo, final SDKCallback sdkCallback) {
    }

    public void afterLogin() {
    }

    /**
     * Asks the user whether to exit.
     * 
     * @param activity
     * @param exitCallback
     *            called with 1 to continue playing, 2 to exit the game.
     */
    public void beforeExit(final FragmentActivity activity,
	    final SDKCallback<String> exitCallback) {
	// This dialog is not added to the dialogs list, so hideAllError does not close it.
	final SweetAlertDialog dialog = new SweetAlertDialog(activity,
		SweetAlertDialog.NORMAL_TYPE);
	dialog.setTitleText(activity.getString(R.string.tips))
		.setContentText(activity.getString(R.string.ready_to_exit))
		.setCancelText(activity.getString(R.string.notyet))
		.setConfirmText(activity.getString(R.string.ok))
		.showCancelButton(true)
		.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
		    @Override
		    public void onClick(SweetAlertDialog sweetAlertDialog) {
			dialog.cancel();
			exitCallback.callback(1, null);
		    }
		})
		.setConfirmClickListener(
			new SweetAlertDialog.OnSweetClickListener() {
			    @Override
			    public void onClick(SweetAlertDialog sweetAlertDialog) {
				dialog.cancel();
				exitCallback.callback(2, null);
			    }
			}).show();
    }

    /**
     * _initCode and _initData keep the finishInit result so callers that arrive late get the same
     * values as the queued ones.
     */
    private List<SDKCallback> _initCallbacks;
    private int _initCode;
    private String _initData;
    
    public void callbackAfterSDKInit (final SDKCallback callback) {
	Log.i(TAG, "callbackAfterSDKInit:" + this.isSDKInit);
	// For example, a call before finishInit is queued. finishInit(0, "") then runs it with (0,
	// ""), and any later call is answered immediately with (0, "").
	if (this.isSDKInit) {
	    callback.callback(_initCode, _initData);
	} else {
	    _initCallbacks.add(callback);
	}
    }
    
    protected void finishInit (int code, String data) {
	// The flag is set before draining. A callback that calls callbackAfterSDKInit during the drain
	// is therefore answered directly instead of being added to the ArrayList being iterated, which
	// would throw ConcurrentModificationException.
	isSDKInit = true;
	_initCode = code;
	_initData = data;
	
	callInitCallback();
    }
    
    private void callInitCallback () {
	for (Iterator<SDKCallback> it = _initCallbacks.iterator(); it
		.hasNext();) {
	    SDKCallback callback = it.next();
	    callback.callback(_initCode, _initData);
	    // Each callback is removed after it runs, so a second finishInit does not call it again.
	    it.remove();
	}
    }
    
    public void callGameLogout () {
	// Tells the game it has been logged out; the payload is an empty string.
	gameEngine.callEgretInterface("__beLogout", "");
    }

    public void onCreate(final FragmentActivity activity,
	    Bundle savedInstanceState) {
    }

    public void onPause(final FragmentActivity activity) {
    }

    public void onResume(final FragmentActivity activity) {
    }

    public void onDestroy(final FragmentActivity activity) {
    }

    public void onStart(final FragmentActivity activity) {
    }

    public void onStop(final FragmentActivity activity) {
    }

    public void onRestart(final FragmentActivity activity) {
    }

    public void onBackPressed() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(final FragmentActivity activity,
	    int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void doExit(final FragmentActivity activity,
	    final SDKCallback sdkCallback) {
	// Only stores the callback; subclasses read doExitCallback to report the outcome.
	doExitCallback = sdkCallback;
    }

    private void updateUserInfo(UserInfo userInfo) {
	// The first report keeps the passed object itself. Later reports overwrite only non-null
	// strings and a nonzero createTime or serverIdNum; level and vip only rise, and rank is
	// replaced by any different positive value. For example, stored level 10 with incoming 8 stays
	// 10, while stored rank 5 with incoming 3 becomes 3.
	if (this.userInfo == null) {
	    this.userInfo = userInfo;
	} else {
	    if (userInfo.uid != null) {
		this.userInfo.uid = userInfo.uid;
	    }
	    if (userInfo.userId != null) {
		this.userInfo.userId = userInfo.userId;
	    }
	    if (userInfo.serverId != null) {
		this.userInfo.serverId = userInfo.serverId;
	    }
	    if (userInfo.serverName != null) {
		this.userInfo.serverName = userInfo.serverName;
	    }
	    if (userInfo.createTime != 0) {
		this.userInfo.createTime = userInfo.createTime;
	    }
	    if (userInfo.channelUserId != null) {
		this.userInfo.channelUserId = userInfo.channelUserId;
	    }
	    if (userInfo.sex != null) {
		this.userInfo.sex = userInfo.sex;
	    }
	    if (userInfo.friendParams != null) {
		this.userInfo.friendParams = userInfo.friendParams;
	    }
	    if (userInfo.serverIdNum != 0
		    && userInfo.serverIdNum != this.userInfo.serverIdNum) {
		this.userInfo.serverIdNum = userInfo.serverIdNum;
	    }
	    if (userInfo.level > 0 && userInfo.level > this.userInfo.level) {
		this.userInfo.level = userInfo.level;
	    }
	    if (userInfo.vip > 0 && userInfo.vip > this.userInfo.vip) {
		this.userInfo.vip = userInfo.vip;
	    }
	    if (userInfo.rank > 0 && userInfo.rank != this.userInfo.rank) {
		this.userInfo.rank = userInfo.rank;
	    }
	}
    }

    /**
     * onRegister, onLogin, onUpdate and onPay all feed the same merge; onPay ignores payInfo here.
     */
    public void onRegister(final FragmentActivity activity, UserInfo userInfo) {
	updateUserInfo(userInfo);
    }

    public void onLogin(final FragmentActivity activity, UserInfo userInfo) {
	updateUserInfo(userInfo);
    }

    public void onUpdate(final FragmentActivity activity, UserInfo userInfo) {
	updateUserInfo(userInfo);
    }

    public void onPay(final FragmentActivity activity, PayInfo payInfo,
	    UserInfo userInfo) {
	updateUserInfo(userInfo);
    }
    
    public static void hideAllError () {
	// The iterator walks a snapshot, so removing the current dialog inside the loop is allowed and
	// every tracked dialog gets dismissed.
	for (Iterator<SweetAlertDialog> it = dialogs.iterator(); it
		.hasNext();) {
	    SweetAlertDialog dialog = it.next();
	    dialog.dismissWithAnimation();
	    dialogs.remove(dialog);
	}
    }
    
    public static void showError (final FragmentActivity activity, 
	    String title,
	    String confirmLabel,
	    final SweetAlertDialog.OnSweetClickListener listener) {
	showError(activity, title, null, confirmLabel, listener);
    }
    
    public static void showError (final FragmentActivity activity, 
            String title, String message,
            String confirmLabel,
            final SweetAlertDialog.OnSweetClickListener listener) {
	final SweetAlertDialog dialog = new SweetAlertDialog(activity,
		SweetAlertDialog.NORMAL_TYPE);
	// Not cancelable, so only the confirm button closes the dialog, apart from hideAllError.
	dialog.setCancelable(false);
	dialog.setTitleText(title);
	dialog.setContentText(message);
	
	if (confirmLabel == null) {
	    // A null label falls back to the localized R.string.ok text.
	    confirmLabel = activity.getResources().getString(
		    R.string.ok);
	}
	dialog.setConfirmText(confirmLabel);
	dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
	    @Override
	    public void onClick(SweetAlertDialog sweetAlertDialog) {
		// The caller's listener runs before the dismiss and receives this dialog rather than the
		// click argument.
		if (listener != null) listener.onClick(dialog);
		dialog.dismissWithAnimation();
		dialogs.remove(dialog);
	    }
	});
	
	dialog.show();
	// Tracked after show so hideAllError can reach it; the confirm handler removes it again.
	dialogs.add(dialog);
    }
    
    public static void showError(final FragmentActivity activity, String message) {
	showError(activity, message, null, null, null);
    }
    
    public static void showError(final FragmentActivity activity, String title, String message) {
	showError(activity, title, message, null, null);
    }
}
