package com.tencent.tbs.common.plugin;

/**
 * Stand-in for the TBS plug-in system's session owner type: the part that asks for zip plug-in
 * sessions (the video player's library loader).
 */
public interface IQBZipPluginSession {
}
