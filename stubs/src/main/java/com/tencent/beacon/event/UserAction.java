/*
 * Stand-in for the statistics SDK, com.tencent.beacon.event.UserAction: the reporting service and
 * its upload server are not rebuilt. It keeps the identity values it is given and records each
 * event in memory; flushObjectsToDB appends the recorded events to a file in the app's files
 * folder (beacon_events.txt). Nothing goes to the network: doUploadRecords only moves the records
 * to the uploaded count.
 */
package com.tencent.beacon.event;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserAction {

	/** One recorded event. */
	public static class Record {
		public final String code;
		public final boolean success;
		public final long elapse;
		public final long size;
		public final Map<String, String> params;
		public final boolean realTime;

		Record(String code, boolean success, long elapse, long size, Map<String, String> params, boolean realTime) {
			this.code = code;
			this.success = success;
			this.elapse = elapse;
			this.size = size;
			this.params = params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
			this.realTime = realTime;
		}

		@Override
		public String toString() {
			return code + "\t" + success + "\t" + elapse + "\t" + size + "\t" + realTime + "\t" + params;
		}
	}

	private static final List<Record> records = new ArrayList<Record>();
	private static final Map<String, String> additionalInfo = new HashMap<String, String>();
	private static Context context;
	private static boolean initialized;
	/** Whether the SDK's own usage events (start, stay time) are kept; the host turns them off. */
	private static boolean useInfoEvents = true;
	private static String qimei;
	private static String userId;
	private static String channelId;
	private static int heartbeats;
	private static int uploaded;

	public static synchronized void initUserAction(Context ctx, boolean isMainProcess) {
		context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		initialized = true;
	}

	/** Records the event; false before initUserAction or for an empty code. */
	public static boolean onUserAction(String code, boolean success, long elapse, long size, Map<String, String> params,
			boolean realTime) {
		return onUserAction(code, success, elapse, size, params, realTime, false);
	}

	public static synchronized boolean onUserAction(String code, boolean success, long elapse, long size,
			Map<String, String> params, boolean realTime, boolean immediately) {
		if (!initialized || code == null || code.length() == 0) {
			return false;
		}
		records.add(new Record(code, success, elapse, size, params, realTime));
		if (immediately) {
			doUploadRecords();
		}
		return true;
	}

	public static synchronized void heartbeatEvent() {
		heartbeats++;
	}

	/** Appends the recorded events to the events file and clears them from memory. */
	public static synchronized void flushObjectsToDB(boolean async) {
		if (context == null || records.isEmpty()) {
			return;
		}
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(context.getFilesDir(), "beacon_events.txt"), true);
			for (Record r : records) {
				writer.write(r.toString());
				writer.write('\n');
			}
			records.clear();
		} catch (IOException e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static synchronized void doUploadRecords() {
		uploaded += records.size();
		records.clear();
	}

	/** An id made once per process run. */
	public static synchronized String getQIMEI() {
		if (qimei == null) {
			qimei = UUID.randomUUID().toString().replace("-", "");
		}
		return qimei;
	}

	public static String getGatewayIP() {
		return "";
	}

	public static synchronized void setUserID(String id) {
		userId = id;
	}

	public static synchronized void setChannelID(String id) {
		channelId = id;
	}

	public static synchronized void setAdditionalInfo(Map<String, String> info) {
		if (info != null) {
			additionalInfo.putAll(info);
		}
	}

	public static void setLogAble(boolean enable, boolean compress) {
	}

	public static void setNetSpeedMonitorUsable(boolean usable) {
	}

	public static synchronized void closeUseInfoEvent() {
		useInfoEvents = false;
	}

	public static void onAppExited() {
		flushObjectsToDB(false);
	}

	public static synchronized int getHeartbeats() {
		return heartbeats;
	}

	/** The events recorded and not yet flushed or uploaded. */
	public static synchronized List<Record> getRecords() {
		return new ArrayList<Record>(records);
	}
}
