/*
 * Fixed version constants. debugEnabled parses the literal "true", so it is always true.
 */
package com.branovex.core;

public final class SdkVersion {

    public static final boolean debugEnabled = Boolean.parseBoolean("true");
    /**
     * SDK版本号
     */
    public static final Integer sdkVersionCode = 301;

    public static final Integer sdkBuildCode = 301;

}
