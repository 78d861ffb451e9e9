package com.tencent.mtt.video.internal.player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The facts of one play (states, errors, the server's address) kept for the quality report. */
class PlayerStatistics
{
	final Map<String, Object> stats = new HashMap<String, Object>();
	final List<Map<String, Object>> committed = new ArrayList<Map<String, Object>>();
	boolean ipStatEnabled = true;
	String serverIp;
	/** How the player was switched: the error code times 100, plus 10, plus the previous digit. */
	int playerSwitchCode;

	synchronized void putStat(String key, int value)
	{
		stats.put(key, value);
	}

	synchronized void reportError(VideoPlayerImpl player, int errorCode, int extra, String desc)
	{
		stats.put("ErrorCode", errorCode);
		stats.put("ErrorExtra", extra);
		stats.put("ErrorDesc", desc);
		stats.put("Url", player.getPlayUrl());
	}

	/** Closes this play's record (before the player is switched) and starts a new one. */
	synchronized void commit()
	{
		Map<String, Object> record = new HashMap<String, Object>(stats);
		record.put("SwitchCode", playerSwitchCode);
		if (serverIp != null) {
			record.put("ServerIp", serverIp);
		}
		committed.add(record);
		stats.clear();
	}
}
