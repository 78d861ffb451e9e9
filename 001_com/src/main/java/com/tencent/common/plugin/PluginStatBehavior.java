package com.tencent.common.plugin;

/** Statistic event names of the plugin system. */
public class PluginStatBehavior {
	public static final String PLUGIN_STAT_TBS_REQUEST_PLUGINLIST_COUNT = "PLUGIN_REQUEST_PLUGINLIST_COUNT";
}
