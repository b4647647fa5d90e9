/*
 * Binds the host to a remote service and relays PluginMessage objects to it. It also bundles
 * static helpers for encrypted USDK files, resource ids, saved preferences, event tracking and
 * reflective access to framework classes. connect stores the context, action and target package,
 * then binds with BIND_AUTO_CREATE. HostServiceConnection fills the shared service field and
 * notifies the ConnectListener, so sendMessage, registerMsgListener and sendPing return false
 * until that callback has run. reconnect reuses the stored context, action and package, so connect
 * must come first. File helpers decrypt AES data into the app's files/user directory and pick the
 * highest-numbered USDK_ or THIRD_PARTY_USDK_ file.
 */
package cn.egame.terminal.droidplugin.host;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;

import cn.egame.terminal.droidplugin.ipc.ServiceIPCClient;
import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;
import cn.egame.terminal.droidplugin.reflect.MethodUtils;
import cn.egame.terminal.log.LogUtil;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.branovex.core.common.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class HostMsgClient {
    /**
     * 连接服务向外暴露的AIDL接口
     */
    ServiceIPCClient service;
    /**
     * Lazily created by getInstance; the public constructor still allows other instances, each
     * with its own connection.
     */
    private static HostMsgClient instance;
    /**
     * 绑定服务事件监听
     */
    ConnectListener connectListener;
    /**
     * Set by connect and reused by bindRemoteService, including on reconnect; null until connect
     * runs.
     */
    private Context context;
    /**
     * Cache for the reflective lookup in getActivityManagerNativeClass, filled on the first call.
     */
    private static Class activityManagerNativeClass;

    public HostMsgClient(){
        // Each instance owns one HostServiceConnection pointing back to it, so the binding
        // callbacks write into this instance's service field.
        connection = new HostServiceConnection(this);
    }
    public static int getStyleId(String name, Context context) {
        return getResourceId(name, "style", context);
    }
    /**
     * getIdentifier returns 0 when no resource of that name and type exists in the app's own
     * package, so every id helper here returns 0 for unknown names.
     */
    private static int getResourceId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private ServiceConnection connection;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static HostMsgClient getInstance(){
        if(instance == null){
            instance = new HostMsgClient();
        }
        return instance;
    }

    public static File decryptToUserFile(Context context, File sourceFile) {
        final File finalFile ,userDir;
        // Output goes to <files>/user, which is created on demand.
        userDir = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "user");

        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        // The target keeps the source file's name, so decrypting the same source twice overwrites
        // the earlier result.
        finalFile = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "user" + File.separator + sourceFile.getName());
        try {
            decryptStream(new FileInputStream(sourceFile), finalFile, "YOUR_AES_KEY_16B");
            return finalFile;
        } catch (Exception e) {
            if (finalFile.exists()) {
                finalFile.delete();
            }
        }
        return null;
    }
    public static File getUserFileFromAssets(Context context,String assetsPath) {
        AssetManager assetManager = context.getAssets();
        File userDir = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "user");
        if (!userDir.exists()) {
            userDir.mkdirs();
        }
        final File finalFile = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "user" + File.separator + assetsPath);
        // An existing decrypted copy is returned as is, so each asset name is decrypted only once
        // until deleteUserDir runs.
        if (!finalFile.exists()) {
            try {
                decryptStream(assetManager.open(assetsPath), finalFile, "YOUR_AES_KEY_16B");
                return finalFile;
            } catch (Exception e) {
                if (finalFile.exists()) {
                    finalFile.delete();
                }
                return null;
            }
        }
        return finalFile;
    }
    /**
     * Returns null when files/user does not exist or holds no matching file.
     */
    public static File findLatestUsdk(Context context, boolean thirdParty) {
        File file = null;
        File userDir = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "user");
        if (userDir.exists()) {
            file = findLatestUsdkFile(userDir, thirdParty);
        }
        return file;
    }
    private static File decryptStream(InputStream inputStream, File destFile, String password)
            throws IOException {

        // Deleting and then creating the file leaves it empty, so the new output never mixes with
        // earlier content.
        if (destFile.exists()) {
            destFile.delete();// 已存在时先删除
        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        // The cipher is in decrypt mode, so bytes written to cipherOutStream reach destFile as
        // plaintext. Closing cipherOutStream processes the final block and strips the PKCS5
        // padding.
        Cipher cipher = createAesCipher(password);
        FileOutputStream outStream = new FileOutputStream(destFile);
        CipherOutputStream cipherOutStream = new CipherOutputStream(outStream,
                cipher);
        byte[] buffer = new byte[1024];
        int r;
        try {
            // read returns -1 at end of stream; a 0-byte read writes nothing.
            while ((r = inputStream.read(buffer)) >= 0) {
                cipherOutStream.write(buffer, 0, r);
            }
        } finally {
            inputStream.close();
            cipherOutStream.close();
            outStream.close();
        }
        return destFile;
    }
    public static synchronized File getExternalLatestUsdk(boolean thirdParty) {
        // Looks only in egame/usdk3x on external storage and returns null when that path is
        // missing or is not a directory.
        File dir = new File(Environment.getExternalStorageDirectory(), "egame/usdk3x");
        if (!dir.exists() || !dir.isDirectory())return null;
        File latestFile = findLatestUsdkFile(dir, thirdParty);
        if ((latestFile != null) && (latestFile.exists()))return latestFile;
        return null;
    }

    /**
     * Strips the prefix and parses the rest. For example, USDK_12 gives 12, and THIRD_PARTY_USDK_7
     * with thirdParty true gives 7. A null or missing file gives 0, and a non-numeric suffix
     * throws NumberFormatException.
     */
    public static Integer parseUsdkVersion(File file, boolean thirdParty) {
        int version = 0;
        if ((file != null) && (file.exists()))
            version = Integer.parseInt(file.getName().replace(thirdParty ? "THIRD_PARTY_USDK_" : "USDK_", ""));
        return version;
    }
    /**
     * 根据PID获取进程的名字
     */
    public static String getProcessName(Context context,int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null; that case and an unmatched pid both give null.
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if (procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }
        }
        return null;
    }
    /**
     * 创建用于解密的AES Cipher
     */
    private static Cipher createAesCipher(String password) {
        Cipher cipher = null;
        try {
            // The key is the password's bytes in the platform default charset, and AES accepts
            // only 16, 24 or 32 of them.
            byte[] keyBytes = password.getBytes();
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            // ECB mode takes no IV, so init needs only the key.
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        // Returns null when any of the caught exceptions occurs.
        return cipher;
    }

    public static void deleteUserDir(Context context) {
        File file = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + "user");
        if (file.exists())
            deleteDir(file);
    }
    /**
     * Deletes each direct entry of dir and then dir itself; the results of File.delete are not
     * checked.
     */
    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.delete();
    }
    /**
     * 统计事件
     */
    public static void trackVersionEvent(Context ctx, String eventId, int version, String info) {
        // Both values go into the map as strings; for example, version 5 becomes "5".
        HashMap map = new HashMap();
        map.put("version", String.valueOf(version));
        map.put("info", info);
        trackEvent(ctx, eventId, map);
    }

    public static void trackEvent(Context ctx, String eventId, HashMap map) {
        // Every event is reported with the fixed category user_sdk plus the SDK id and version
        // from SdkConfig.
        EgameAgent.onEvent(ctx, eventId, map, "user_sdk", SdkConfig.sdkId, SdkConfig.sdkVersion);
    }

    /**
     * Decides whether method may throw throwable. Any RuntimeException counts, even with a null
     * method; otherwise a null argument gives false.
     */
    public static boolean isDeclaredException(Method method, Throwable throwable) {
        if (throwable instanceof RuntimeException) {
            return true;
        }
        if ((method == null) || (throwable == null)) {
            return false;
        }
        Class[] exceptionTypes = method.getExceptionTypes();
        if ((exceptionTypes == null) && (exceptionTypes.length <= 0)) {
            return false;
        }
        try {
            String methodName = method.getName();
            // A SocketException from accept or sendto on a class whose name contains libcore is
            // accepted even when it is not declared.
            boolean socketCall = ("accept".equals(methodName)) || ("sendto".equals(methodName));
            if ((throwable instanceof SocketException)
                    && (socketCall) && (method.getDeclaringClass().getName().indexOf("libcore") >= 0)) {
                return true;
            }
        }
        catch (Throwable ignored) {
        }
        // True when throwable is an instance of a declared type; for example, an IOException
        // thrown by a method declaring IOException.
        for (Class type : exceptionTypes) {
            if ((type.isInstance(throwable)) || (type.isAssignableFrom(throwable.getClass()))) {
                return true;
            }
        }
        return false;
    }
    public static int getLayoutId(String name, Context context) {
        return getResourceId(name, "layout", context);
    }
    private static File findLatestUsdkFile(File dir, boolean thirdParty) {

        File latestFile = null;

        File[] files = dir.listFiles();
        if ((files == null) || (files.length == 0)) {
            return null;
        }
        // USDK_ names do not start with THIRD_PARTY_USDK_, and the reverse also holds, so the two
        // families never mix.
        String prefix = thirdParty ? "THIRD_PARTY_USDK_" : "USDK_";
        for (File file : files) {
            if (file.getName().startsWith(prefix)) {
                // The first match seeds latestFile, and later matches replace it only with a
                // strictly higher number. With USDK_3, USDK_12 and USDK_9 the result is USDK_12
                // (numeric, not name order), and among equal numbers the earliest listed file
                // wins.
                if (latestFile == null)
                    latestFile = file;
                int version = parseUsdkVersion(file, thirdParty);
                int lastVersion = parseUsdkVersion(latestFile, thirdParty);
                if (version > lastVersion)
                    latestFile = file;
            }
        }
        return latestFile;
    }
    public static Float getLastY(Context context, String packageName) {
        // Positions are stored per package under LASTX or LASTY plus the package name; 0.0 is
        // returned when none was saved.
        SharedPreferences sharedPreferences = context.getSharedPreferences("cn_egame_usesdk",	Context.MODE_APPEND);
        return sharedPreferences.getFloat("LASTY" + packageName, 0.0F);
    }

    private String action;

    private String targetPackage;
    /**
     * Binds to the service matching action in targetPackage; the outcome arrives asynchronously
     * through connection.
     */
    private void bindRemoteService(boolean withAuth){
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setPackage(targetPackage);
        if (withAuth) {
            // With withAuth, the saved uid and token are attached as extras, each an empty string
            // when absent.
            SharedPreferences preferences = context.getSharedPreferences("cn_egame_openapi_opt", Context.MODE_APPEND);
            String uid = preferences.getString("uid", "");
            String token = preferences.getString("token", "");
            intent.putExtra("uid",uid);
            intent.putExtra("token" ,token);

        }
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

    }
    public final void connect(Context context, String action, String targetPackage, ConnectListener listener) {

        // A live service means a bind already succeeded, so nothing is re-bound and listener is
        // not called.
        if(this.service !=null ){
            LogUtil.log("HostMsgClient", "has already binded");
            return;
        }

        this.context = context;
        this.action = action;
        this.targetPackage = targetPackage;

        // A missing action or package reports failure at once through listener.onDisconnected. The
        // listener is not stored in that case, but context, action and package already are.
        if(TextUtils.isEmpty(action)||TextUtils.isEmpty(targetPackage)){
            listener.onDisconnected();
            return;
        }

        this.connectListener = listener;

        // The first bind carries no uid or token; reconnect is the path that adds them.
        bindRemoteService(false);
    }
    public static int getDrawableId(String name, Context context) {
        return getResourceId(name, "drawable", context);
    }

    public static Class getActivityManagerNativeClass() throws ClassNotFoundException {
        // Looked up by name once and then served from the cache.
        if (activityManagerNativeClass == null)
            activityManagerNativeClass = Class
                    .forName("android.app.ActivityManagerNative");
        return activityManagerNativeClass;
    }
    public static Float getLastX(Context context, String packageName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("cn_egame_usesdk",	Context.MODE_APPEND);
        return sharedPreferences.getFloat("LASTX" + packageName, 0.0F);
    }

    public static int getIdResourceId(String name, Context context) {
        return getResourceId(name, "id", context);
    }
    public static Object getDefaultActivityManager()
            throws ClassNotFoundException {
        // Calls the static getDefault through MethodUtils with no arguments.
        return MethodUtils.invokeStaticMethod(getActivityManagerNativeClass(), "getDefault",
                new Object[0]);
    }
    public static int getCallingUserId() {
        try {
            // Reads UserHandle.getCallingUserId by reflection; any failure falls back to 0.
            return (Integer) MethodUtils.invokeStaticMethod(UserHandle.class, "getCallingUserId", new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    public static void deleteExternalUsdkDir() {
        // Removes the same egame/usdk3x directory that getExternalLatestUsdk searches.
        File file = new File(Environment.getExternalStorageDirectory(), "egame/usdk3x");
        if (file.exists())
            deleteDir(file);
    }


    /**
     * 重新绑定服务，并附带保存的uid和token
     * @param connectListener 绑定服务的结果监听
     */
    public final void reconnect(ConnectListener connectListener){
        this.connectListener = connectListener;
        // Clearing service first makes the send methods return false until onServiceConnected sets
        // it again.
        service = null;
        bindRemoteService(true);
    }
    /**
     * 向服务发消息
     * @return true if the message was successfully sent, false if the message could not be sent.
     */
    public final boolean sendMessage(PluginMessage msg){
        // Not yet connected, or an earlier send failed and cleared service.
        if(service == null){
            LogUtil.log("HostMsgClient", "mInterface == null");
            return false;
        }
        try {
            LogUtil.log("HostMsgClient","send from host msg == " + msg.what);
            service.sendMessage(msg);
            return true;
        }catch (Exception e){
            LogUtil.log("HostMsgClient", "send msg falied , " + msg.what);
            service = null;
            return false;
        }
    }
    public final boolean registerMsgListener(PluginMessage msg,MessageListener listener){
        if(service == null){
            LogUtil.log("HostMsgClient", "mInterface == null");
            return false;
        }
        try {
            LogUtil.log("HostMsgClient","registerMsgListener msg == " + msg.what);

            service.registerMsgListener(msg, listener);
            return true;
        }catch (RemoteException e){
            LogUtil.log("HostMsgClient", "send msg falied , " + msg.what);
            return false;
        }
    }
    public final boolean sendPing() {
        if (service != null) {
            try {
                // A ping is a PluginMessage built from 0 and null; true only means the call
                // returned without a RemoteException.
                PluginMessage msg = new PluginMessage(0, null);
                service.sendMessage(msg);
                return true;
            }catch (RemoteException e){
                return false;
            }
        }
        return false;
    }

}
