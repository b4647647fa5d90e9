/*
 * Names the statistics events for hiding the float view, a failed framework start, an invalid
 * plugin file, and plugin install start and failure.
 */
package com.branovex.core.util;

/**
 * 统计事件ID
 */
public final class EventIds {
	public static final String FLOAT_VIEW_HIDE = "float_view_hide";
	public static final String FRAMEWORK_INIT_FAILED = "framework_init_failed";
	public static final String PLUGIN_FILE_INVALID = "plugin_file_invalid";
	public static final String PLUGIN_INSTALL_FAILED = "plugin_install_failed";
	public static final String PLUGIN_INSTALL_START = "plugin_install_start";
}
