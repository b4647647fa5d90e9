package com.branovex.core.common;

/**
 * Event ids of the auth check and the framework start.
 */
public final class EventCodes {
    public static final String authStart = "auth_start";
    public static final String authSuccess = "auth_success";
    public static final String authFailed = "auth_failed";
    public static final String frameworkInit = "framework_init";
}
