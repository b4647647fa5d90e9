/*
 * Receives the binding result for a HostMsgClient and writes it into that client's service field,
 * which the client's send methods check before calling out. On connect, the binder is wrapped
 * through ServiceIPCClientStub.asInterface and the listener's onConnected runs. On disconnect,
 * service is cleared and onDisconnected runs. A null listener is only logged.
 */
package cn.egame.terminal.droidplugin.host;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.egame.terminal.droidplugin.ipc.ServiceIPCClientStub;
import cn.egame.terminal.log.LogUtil;

final class HostServiceConnection implements ServiceConnection {
    private HostMsgClient host;
    HostServiceConnection(HostMsgClient client){
        this.host = client;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        LogUtil.log("HostMsgClient", "plugin onServiceConnected Success");
        host.service = ServiceIPCClientStub.asInterface(binder);
        if(host.connectListener != null){
            host.connectListener.onConnected();
        }else{
            LogUtil.log("HostMsgClient", "onServiceConnected mConnectListener is null");
        }
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        LogUtil.warn("HostMsgClient", " WARNING !!!====================== Service has unexpectedly disconnected");
        host.service = null;
        LogUtil.log("HostMsgClient", "连接失败" + name.getClassName());
        if(host.connectListener != null){
            host.connectListener.onDisconnected();
        }else{
            LogUtil.log("HostMsgClient", "onServiceDisconnected mConnectListener is null");
        }
    }
}
