/*
 * Callback pair reporting when the service binding is established or lost.
 */
package cn.egame.terminal.droidplugin.host;

public interface ConnectListener {
    /** 与服务连接成功，可以发消息了 */
    void onConnected();
    /** 与服务断开连接 */
    void onDisconnected();
}
