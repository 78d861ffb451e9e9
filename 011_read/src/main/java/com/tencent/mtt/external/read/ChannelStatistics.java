package com.tencent.mtt.external.read;

import com.tencent.mtt.base.stat.StatManager;

/** The channel editor's statistics: its events, and the channel the user added last. */
public class ChannelStatistics {
    public static String lastAddedChannelId;

    public static void report(String key) {
        StatManager.getInstance().statEvent(key);
    }
}
