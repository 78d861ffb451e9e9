package com.tencent.mtt.external.setting.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The data-saver page shows the saved share in percent and the saved amount in KB, MB or GB. */
public class FlowSaveStatsTest {
	@Test
	public void percentAndUnits() {
		FlowSaveStats none = FlowSaveStats.getStats(null);
		assertEquals(0, none.percent);
		assertEquals("0", none.saveValue);
		assertEquals("KB", none.saveUnit);

		FlowSaveStats s = FlowSaveStats.getStats(new long[] { 3 * 1024 * 1024, 1024 * 1024 });
		assertEquals(25, s.percent);
		assertEquals("1.0", s.saveValue);
		assertEquals("MB", s.saveUnit);

		FlowSaveStats g = FlowSaveStats.getStats(new long[] { 0, 3L * 1024 * 1024 * 1024 / 2 });
		assertEquals(100, g.percent);
		assertEquals("1.5", g.saveValue);
		assertEquals("GB", g.saveUnit);
	}
}
