package cn.egame.terminal.sdk.log;

/**
 * Stand-in for the analytics settings (outside code, not served): keeps the host events go to.
 */
public final class BaseLog {
    static String hostUrl;

    public static void setHostUrl(String host) {
        hostUrl = host;
    }
}
