package com.branovex.core.common;

import com.branovex.core.SdkVersion;

/**
 * What the SDK learns of the game (client id, channel) and tells about itself in each event.
 */
public final class SdkConfig {
    public static String clientId;
    public static String channel;
    public static String sdkId = "usdk";
    public static String sdkVersion = String.valueOf(SdkVersion.sdkVersionCode);
}
