/*
 * Sends stored statistics to the server and tracks when a round of uploads is finished. report
 * uses the requesting flag to prevent overlapping rounds. On an AppEnv worker it builds up to one
 * encrypted stat request and one video request per payload and sends them together as a single
 * MultiWUPRequest. Each request carries its payload's slot, so a success callback can drop that
 * slot from StatDataStore and count pendingCount down; listeners get onSuccess when the count
 * reaches zero. Building nothing, or a failed request, clears the flag and gives listeners onFail.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.PerformanceInfo;
import MTT.STCommonAppInfo;
import MTT.STStat;
import MTT.STTime;
import MTT.UserBehaviorPV;
import MTT.VideoStatNew;
import MTT.VideoStatPlayInfo;

import android.os.IBinder;

import com.tencent.common.utils.DesUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.utils.ClientInfoUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.ClientInfoUtils;
import com.tencent.mtt.base.wup.MultiWUPRequest;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.util.ArrayList;
import java.util.Map;

public class StatReporter implements IWUPRequestCallBack {

	private static StatReporter instance = null;

	public static StatReporter getInstance() {
		if (instance == null)
			instance = new StatReporter();

		return instance;
	}

	/**
	 * Receives the outcome of a report round; force is the bForce value of the latest report call.
	 */
	public interface ReportListener{
		void onSuccess(boolean force);
		void onFail(boolean force);
	}

	/**
	 * Set by every report call, even one that returns early because a round is running, and handed
	 * to listeners.
	 */
	boolean forceReport = false;
	/**
	 * Slot of the current StatDataStore payload, captured in buildRequests and used by buildStat
	 * to compute slotOffset.
	 */
	private int currentSlot;
	/**
	 * Number of requests still waiting for a success callback; the round counts as done when it
	 * drops to zero.
	 */
	private int pendingCount = 0;

	/**
	 * True while a round is being built or sent; cleared by either callback, or when there is
	 * nothing to send.
	 */
	private boolean requesting = false;

	public void report(final boolean bForce) {
		report(bForce, false);
	}

	public void report(final boolean bForce, final boolean isFore) {
		forceReport = bForce;

		// A second call while a round is in flight only updates forceReport and sends nothing.
		if(true == requesting)
			return;
		requesting = true;

		AppEnv.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				MultiWUPRequest task = new MultiWUPRequest();

				// When WupConfig refuses reporting, the multi-request stays empty and the round
				// ends with onFail.
				if (WupConfig.getInstance().canReport()) {
					// 添加一个stat接口的请求
					ArrayList<WUPRequest> reportRequests = buildRequests(true, isFore);
					if (reportRequests != null) {
						for (WUPRequest r : reportRequests) {
							if (r != null) {
								task.addRequest(r);
							}
						}
					}
				}

				ArrayList<WUPRequest> reqs = task.getRequests();
				if (reqs != null && reqs.size() > 0) {
					task.setRequestName("multi_task_stat");
					requesting = true;
					WUPTaskProxy.send(task);
				} else {
					// Nothing to send counts as a failure for listeners, and the flag is cleared
					// so the next report call can start a round.
					requesting = false;
					if(listeners != null) {
						for (ReportListener l : listeners) {
							l.onFail(forceReport);
						}
					}
				}
			}
		});
	}

    /**
     * Returns null when the payload has no video plays, so such payloads produce only a stat
     * request; type 4 marks video requests and type 0 marks stat requests.
     */
    private WUPRequest createVideoRequest(StatPayload result) {
        WUPRequest rquest = null;
        VideoStatNew stStat = buildVideoStat(result);
        if (stStat.playInfos != null && ! stStat.playInfos.isEmpty()) {
            rquest = new WUPRequest(
                    "videostat",
                    "ReportVideoQualtyNew");

            rquest.put("stVideoQaReq", stStat);
            rquest.setRequestCallBack(this);
            rquest.setType((byte) 4);
        }

        return rquest;
    }


    @SuppressWarnings("unchecked")
	private VideoStatNew buildVideoStat(StatPayload result) {
        // Copies videoPlays into a new list, so the request does not hold the payload's own
        // collection.
        ArrayList<VideoStatPlayInfo> infos  = new
                ArrayList<VideoStatPlayInfo>(result.videoPlays);
        VideoStatNew stStat = new VideoStatNew();
        stStat.userInfo = WupConfig.getInstance().getUserInfo();
        stStat.playInfos = infos;
        return stStat;
    }

	/**
	 * Returns null when reporting is refused, when buildStat fails, or when encryption fails. The
	 * whole STStat is serialized as UTF-8, DES-encrypted and put under the name crypt.
	 */
	private WUPRequest createStatRequest(StatPayload result) {
		WUPRequest rquest = null;
		if (WupConfig.getInstance().canReport()) {
			WUPRequest statRequest = new WUPRequest("stat", "stat");
			STStat stStat = buildStat(result);
			if (stStat != null) {
				try {
					byte[] temp = DesUtils.DesEncrypt(DesUtils.REPORT_KEY_TEA,
							stStat.toByteArray("UTF-8"), 1);
					statRequest.put("crypt", temp);
				}catch (Exception e) {
					return rquest;
				} catch(OutOfMemoryError e) {
					CrashReporter.getInstance().reportError(e);
					return rquest;
				}

				statRequest.setRequestCallBack(this);
				statRequest.setType((byte) 0);
				rquest = statRequest;
			}
		}

		return rquest;
	}

	@SuppressWarnings({ "unchecked", "unchecked" })
	public STStat buildStat(StatPayload result) {
		STStat statRequest = null;
		if (result == null)
			return statRequest;

		try {
			statRequest = new STStat();
			statRequest.header = ClientInfoUtils.getClientInfo(23);

			statRequest.time = new STTime();

			int ct = 0;
			ArrayList<Integer> codes = result.codes;
			if (statRequest.codes == null) {
				statRequest.codes = new ArrayList<Integer>();
			}

			statRequest.codes.addAll(codes);

			// average of the collected codes
			if (codes != null && codes.size() > 0) {
				int size = codes.size();
				int sum = 0;
				for (int index = 0; index < size; index++) {
					sum += codes.get(index).intValue();
				}
				// Integer division truncates: codes 3, 4 and 6 sum to 13, which gives an average
				// of 4; an empty list leaves the average at 0.
				ct = sum / size;
			}
			statRequest.averageCode = ct;

			// st基础数据
			statRequest.totals = new ArrayList<>(result.totals.values());

			// 以下两类pv可选
			if (isPvEnabled()) {
				statRequest.events = new ArrayList<>();

				// PVS
				statRequest.pvs = new ArrayList<>(result.pvs.values());
			}
			if (isEtPvEnabled()) {
				// ETPVS
				statRequest.etPvs = new ArrayList<>(result.etPvs.values());
			}
			// 用户行为/点击pv
			if (isBehaviorEnabled()) {
				statRequest.behaviors = buildBehaviorString(new ArrayList<UserBehaviorPV>(
						result.behaviorPvs.values()), result);
			}

			if (isExtraEnabled()) {
				statRequest.extraInfos = new ArrayList<>();
			}
			if (isPerformanceEnabled()) {
				ArrayList<PerformanceInfo> infos = new ArrayList<PerformanceInfo>();
				int size = infos.size();
				for (int index = 0; index < size; index++) {
					infos.get(index).prepare();
				}

				statRequest.performanceInfos = infos;

				// perfStats is copied only after updatePerfStats has run on the payload.
				result.updatePerfStats();

				statRequest.perfStats = new ArrayList<>(
						result.perfStats.values());
			}

			statRequest.slot = result.slot;
			// ruleId设为时间戳的字符描述
			statRequest.ruleId = Long.toString(result.time);

			statRequest.deviceInfo = DeviceUtils.getDeviceInfo();
			statRequest.clientInfo = ClientInfoUtils.getClientInfo();

			// This is the distance, modulo 5, from the payload's slot forward to the current slot.
			// For example, current 7 and payload 9 give (2 + 5 - 4) % 5 = 3. Adding 5 keeps the
			// sum non-negative for non-negative slots.
			statRequest.slotOffset = (byte) ((currentSlot % 5 + 5 - result.slot % 5) % 5);

			// Starts from a copy of the payload's app infos, then appends the converted content
			// PVs and common stat records. Null entries and null conversions are skipped.
			statRequest.commonAppInfos = new ArrayList<STCommonAppInfo>(
					result.commonAppInfos);

			for (Map.Entry<String, CommContentPV> content : result.contentPvs
					.entrySet()) {
				CommContentPV contentPv = content.getValue();
				if (contentPv == null)
					continue;
				STCommonAppInfo ca = contentPv.toAppInfo();
				if (ca != null) {
					statRequest.commonAppInfos.add(ca);
				}
			}

			for (Map.Entry<String, CommStatData> stat : result.commStats.entrySet()) {
				CommStatData statData = stat.getValue();
				if (statData == null)
					continue;
				STCommonAppInfo ca = statData.toAppInfo();
				if (ca != null) {
					statRequest.commonAppInfos.add(ca);
				}
			}

			for (STCommonAppInfo info : statRequest.commonAppInfos) {
			}

		} catch (Exception e) {
			statRequest = null;
		}

		return statRequest;
	}

	/**
	 * Checks bit 4 of key_userinfo_stat_state. The same setting holds bit 1 for ET PVs, bit 16 for
	 * behaviors and bit 0x100 for performance data. The default of -1 has every bit set, so all
	 * these sections are included when the setting is missing.
	 */
	boolean isPvEnabled() {
		int flag = AppSettings.getInstance().getInt2("key_userinfo_stat_state", -1);
		return (flag & 4) == 4;
	}

	boolean isEtPvEnabled() {
		int flag = AppSettings.getInstance().getInt2("key_userinfo_stat_state", -1);
		return (flag & 1) == 1;
	}

	boolean isBehaviorEnabled() {
		int flag = AppSettings.getInstance().getInt2("key_userinfo_stat_state", -1);
		return (flag & 16) == 16;
	}

	/**
	 * Extra infos are always attached, as an empty list.
	 */
	boolean isExtraEnabled() {
		return true;
	}

	public boolean isPerformanceEnabled() {
		int flag = AppSettings.getInstance().getInt2("key_userinfo_stat_state", -1);
		return (flag & 0x100) == 0x100;
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase task) {
		requesting = false;
		if(listeners != null) {
			for (ReportListener l : listeners) {
				l.onFail(forceReport);
			}
		}
	}

	/**
	 * Joins the PVs as key=value pairs separated by &, for example a=1&b=2, and passes the text to
	 * UserBehaviorPV.encode; an empty list encodes the empty string.
	 */
	public String buildBehaviorString(ArrayList<UserBehaviorPV> pvs, StatPayload result) {
		String value = "";
		int pvsCount = pvs.size();
		if (pvsCount > 0) {
			for (int idx = 0; idx < pvsCount - 1; idx++) {
				value = value + pvs.get(idx).getKey() + "="
						+ pvs.get(idx).getValue() + "&";
			}

			value = value + pvs.get(pvsCount - 1).getKey() + "="
					+ pvs.get(pvsCount - 1).getValue();
		}

		return UserBehaviorPV.encode(value);
	}

	/**
	 * Gathers the stored payloads, plus a copy of the current payload when includeUnfilled is set
	 * and that payload has data. Returns null when there is nothing to send. Otherwise it returns
	 * the stat and video requests built for each payload, each bound to its slot.
	 */
	public ArrayList<WUPRequest> buildRequests(boolean includeUnfilled, boolean isFore) {
		ArrayList<WUPRequest> result = new ArrayList<WUPRequest>();

		ArrayList<StatPayload> results = new ArrayList<StatPayload>(StatDataStore.getInstance().getPendingPayloads());

		try {
			// Errors from checkCurrent are ignored, so a failure there does not stop the upload of
			// payloads that are already pending.
			StatDataStore.getInstance().checkCurrent();
		}catch(Throwable t){}

		// Read before any request is built, because buildStat uses it for slotOffset.
		currentSlot = StatDataStore.getInstance().getCurrent().slot;
		if (includeUnfilled && !StatDataStore.getInstance().isCurrentEmpty()) {
			results.add(StatDataStore.getInstance().getCurrent().copy());

			// With isFore set, the store starts a new slot after the current payload has been
			// copied.
			if(isFore) {
				StatDataStore.getInstance().startNewSlot();
			}
		}

		if(results == null || results.size() == 0) {
			return null;
		}

		// pendingCount counts individual requests, one per stat or video request built.
		pendingCount = 0;
		for (StatPayload r : results) {
			if (r != null) {
				boolean needReport = false;
				WUPRequest request = createStatRequest(r);
				if (request != null) {
					needReport = true;
					// The slot is kept on the request so onWUPTaskSuccess knows which stored slot
					// to remove; the stat and video requests of one payload share it.
					request.setBindObject(r.slot);
					result.add(request);
				}

				request = createVideoRequest(r);
                if (request != null) {
                    needReport = true;
                    request.setBindObject(r.slot);
                    result.add(request);
                }

				if (needReport) {
					pendingCount++;
				}
			}
		}
		// pendingCount ends as the number of requests built, which matches one success callback
		// per request.
		pendingCount = result.size();

		return result;
	}

	ArrayList<ReportListener> listeners = null;
	/**
	 * Creates the list on first use and ignores null listeners and listeners that are already
	 * registered.
	 */
	public void addListener(ReportListener l) {
		if(l != null) {
			if(listeners == null) {
				listeners = new ArrayList<ReportListener>();
			}

			if(!listeners.contains(l))
				listeners.add(l);
		}
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request,
			WUPResponseBase responseBase) {
		// Cleared on every success callback, before the null checks.
		requesting = false;

		if (request == null || responseBase == null)
			return;

		// The slot bound in buildRequests; a request without one neither removes a slot nor counts
		// down pendingCount.
		Integer slot = (Integer) request.getBindObject();
		if (slot != null) {
			// Both requests of a payload name the same slot, so the slot is removed when the first
			// of them succeeds.
			StatDataStore.getInstance().removeSlot(slot.intValue());

			switch (request.getType()) {
			case 0:
				break;
			}

			--pendingCount;
			// Listeners get onSuccess once, when the last request of the round has succeeded.
			if (pendingCount == 0) {
                if(listeners != null) {
                    for (ReportListener l : listeners) {
                        l.onSuccess(forceReport);
                    }
                }
			}
		}
	}

}
