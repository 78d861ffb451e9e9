package com.tencent.mtt.external.setting.base;

import java.util.Locale;

/**
 * What the data-saver page shows from the traffic totals: the saved share of all traffic in
 * percent, and the saved amount as a value and a unit (KB, MB or GB).
 */
public class FlowSaveStats {
	public long usedLengthSum;
	public long reducedLengthSum;
	public int percent;
	public String saveValue = "0";
	public String saveUnit = "KB";

	/** data is { used bytes, saved bytes }, as TrafficStatManager gives it; null counts as zero. */
	public static FlowSaveStats getStats(long[] data) {
		FlowSaveStats s = new FlowSaveStats();
		if (data != null && data.length >= 2) {
			s.usedLengthSum = Math.max(0, data[0]);
			s.reducedLengthSum = Math.max(0, data[1]);
		}
		long total = s.usedLengthSum + s.reducedLengthSum;
		s.percent = total > 0 ? (int) (s.reducedLengthSum * 100 / total) : 0;
		double kb = s.reducedLengthSum / 1024.0;
		if (kb >= 1024 * 1024) {
			s.saveValue = String.format(Locale.US, "%.1f", kb / (1024 * 1024));
			s.saveUnit = "GB";
		} else if (kb >= 1024) {
			s.saveValue = String.format(Locale.US, "%.1f", kb / 1024);
			s.saveUnit = "MB";
		} else {
			s.saveValue = String.valueOf((long) kb);
			s.saveUnit = "KB";
		}
		return s;
	}
}
