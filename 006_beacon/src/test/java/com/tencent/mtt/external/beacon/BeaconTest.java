/*
 * Checks Beacon against UserAction's record list. A report made before initUserAction is refused.
 * A batched report stays in the records until flushDataToDB writes it to beacon_events.txt in the
 * app's files directory. reportRightNow succeeds without leaving a record.
 */
package com.tencent.mtt.external.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.beacon.event.UserAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {

	@Test
	public void batchedEventsWaitForTheFlushWhileUrgentOnesGoAtOnce() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		IBeacon beacon = new Beacon();
		// Reports are refused until initUserAction has run, so init must come first.
		assertFalse(beacon.reportUserAction("BEFORE_INIT", true, 1, 1, null, false));
		beacon.initUserAction(context, true);

		HashMap<String, String> extras = new HashMap<String, String>();
		extras.put("page", "home");
		assertTrue(beacon.reportUserAction("MTT_BATCHED", true, 5, 10, extras, false));
		// The batched event is held as one pending record rather than sent.
		assertEquals(1, UserAction.getRecords().size());
		beacon.flushDataToDB(false);
		assertTrue(UserAction.getRecords().isEmpty());
		// The flushed file keeps both the event name and each extra written as key=value.
		String stored = new String(Files.readAllBytes(new File(context.getFilesDir(), "beacon_events.txt").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(stored.contains("MTT_BATCHED") && stored.contains("page=home"));

		assertTrue(beacon.reportRightNow("MTT_URGENT", true, 0, 0, null));
		// An urgent event never joins the pending records.
		assertTrue(UserAction.getRecords().isEmpty());
	}
}
