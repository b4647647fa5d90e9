/*
 * The two calls the plugin's message service serves: sending it a message, and registering a
 * listener together with a message; either can throw RemoteException across processes.
 */
package cn.egame.terminal.droidplugin.ipc;

import android.os.IInterface;
import android.os.RemoteException;

import cn.egame.terminal.droidplugin.message.MessageListener;
import cn.egame.terminal.droidplugin.message.PluginMessage;

/**
 * 插件消息服务向外暴露的接口
 */
public interface ServiceIPCClient extends IInterface {
    void sendMessage(PluginMessage msg) throws RemoteException;

    void registerMsgListener(PluginMessage msg, MessageListener listener) throws RemoteException;
}
