/*
 * Maps the names its callers use to string ids of com.tencent.mttkankan.R; each field holds an id,
 * not text, so callers resolve it through Resources.getString or a similar lookup.
 */
package com.tencent.mtt.external.resources;

/**
 * Resource ids of the app's R, under the names its callers use.
 */
public final class Strings {
	public static final int episodeSelectedTag = com.tencent.mttkankan.R.string.episodeSelectedTag;
	public static final int shareUnavailable = com.tencent.mttkankan.R.string.shareUnavailable;
	public static final int storeTitle = com.tencent.mttkankan.R.string.storeTitle;
	public static final int storeTitleDefault = com.tencent.mttkankan.R.string.storeTitleDefault;
	public static final int storeTitleFromEntry = com.tencent.mttkankan.R.string.storeTitleFromEntry;
	public static final int storeTitleInTabMode = com.tencent.mttkankan.R.string.storeTitleInTabMode;
}
