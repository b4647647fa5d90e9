/*
 * Holds tags built from the SdkVersion codes and the changeable package name of the active plugin.
 * ChannelCheckCallback sets that name, and binding and cleanup read it.
 */
package com.branovex.core;

public final class SdkTags {
    /**
     * USDK_VersionCode
     */
    public static final String usdkTag = "USDK_" + SdkVersion.sdkVersionCode;
    /**
     * THIRD_PARTY_USDK_BuildCode
     */
    public static final String thirdPartyUsdkTag = "THIRD_PARTY_USDK_" + SdkVersion.sdkBuildCode;

    /**
     * 当前使用的插件包名
     */
    public static String packageName = "com.branovex.usersdk";
}
