/*
 * Takes statistics calls from other processes through the IStatRemoteService binder interface and
 * passes them to the local stores. Most methods wrap their work in a Runnable posted to
 * StatWorker, so it runs later, in posting order, on one background thread rather than on the
 * binder thread. setLoginType, setChannelInfo, reportLogin, sendData and uploadPending act
 * directly on the calling thread instead. Byte-array arguments are parsed by PushMessageParser
 * into MTT records before they are added to one or more of StatDataStore, StatPvRecorder,
 * LoginTimeStat and BeaconMonitor.
 */
package com.tencent.mtt.base.stat;

import MTT.CommContentPV;
import MTT.ETPV;
import MTT.STCommonAppInfo;
import MTT.StatMetrics;
import MTT.UserBehaviorPV;
import MTT.VideoStatPlayInfo;

import android.os.RemoteException;

import com.tencent.mtt.browser.push.PushMessageParser;
import com.tencent.mtt.external.beacon.BeaconMonitor;

public class StatServiceStub extends IStatRemoteService.Stub {

	@Override
	public void flush() throws RemoteException {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// One timestamp is shared, so the data store, the PV recorder and the login timer
				// all start from the same instant.
				long now = System.currentTimeMillis();

				StatDataStore.getInstance().setStartTime(now);

				StatPvRecorder.getInstance().setStartTime(now);

				LoginTimeStat.getInstance().setLoginStartTime(now);
			}
		});

	}

	@Override
	public void setLoginType(int type) throws RemoteException {
		StatDataStore.getInstance().setLoginType(type);
		LoginTimeStat.getInstance().onLoginType(type);
	}

	@Override
	public void setLoginTime(final long time) throws RemoteException {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				StatDataStore.getInstance().setLoginTime(time);
				LoginTimeStat.getInstance().onLoginOutdated(time);
			}
		});

	}

	@Override
	public void setChannelId(String id) throws RemoteException {
		final String channelId = id;
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// set channel id
				BeaconMonitor.getInstance().setChannelId(channelId);
			}
		});
	}

	@Override
	public void setChannelInfo(String channelId, int channelType, String actionUrl)
			throws RemoteException {
        StatDataStore.getInstance().setChannelInfo(channelId, channelType, actionUrl);
        LoginTimeStat.getInstance().setChannelInfo(channelId, channelType, actionUrl);
	}

	@Override
	public void reportEvent(final String module, final int pvType, final boolean isClick, final int modifier) throws RemoteException {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// The same event goes both to the PV recorder and, as a UserBehaviorPV with its
				// own copy of the module string, to the data store.
				StatPvRecorder.getInstance().addEvent(module, pvType, isClick, modifier);

				UserBehaviorPV pv = new UserBehaviorPV();
				pv.module = new String(module);
				pv.pvType = pvType;
				pv.modifier = modifier;
				pv.isClick = isClick;

				StatDataStore.getInstance().add(pv);
			}
		});

	}

	@Override
	public void reportLogin(String module, String page, String actionType, boolean type)
			throws RemoteException {
		// A true type starts the action, and false ends it.
		if(type) {
			StatPvRecorder.getInstance().startAction(module, page, actionType);
		}else {
			StatPvRecorder.getInstance().endAction(module, page, actionType);
		}

	}

	@Override
	public void setEnabled(final boolean enabled) throws RemoteException {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				StatDataStore.getInstance().setEnabled(enabled);
				StatPvRecorder.getInstance().setEnabled(enabled);
				// LoginTimeStat is stopped only when statistics are being disabled.
				if(!enabled)
                    LoginTimeStat.getInstance().stop();
			}
		});
	}

	@Override
	public void uploadStat(byte[] stat) throws RemoteException {
		final byte[] byteStat = stat;

		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// stat video play info
				VideoStatPlayInfo info = PushMessageParser.parseVideoStatPlayInfo(byteStat);
				StatDataStore.getInstance().add(info);
			}
		});
	}

	@Override
	public void clear() throws RemoteException {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// report(false, true) takes the foreground path, so the current payload is
				// included and a new slot is started; then the recorder uploads and the beacon
				// flushes, in that order.
				StatReporter.getInstance().report(false, true);
				StatPvRecorder.getInstance().upload();
				BeaconMonitor.getInstance().flush();
			}
		});

	}

	@Override
	public void removeItem(String page) throws RemoteException {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				BeaconMonitor.getInstance().removeItem(page);
			}
		});

	}

	@Override
	public void saveStat(byte[] stat) throws RemoteException {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// The bytes are parsed twice, so the recorder and the data store each hold their
				// own CommStatData; the second parse runs only when the first one succeeded.
				CommStatData csd = PushMessageParser.parseCommStatData(stat);
				if (csd != null) {
					StatPvRecorder.getInstance().add(csd);
					csd = PushMessageParser.parseCommStatData(stat);
					if (csd != null) {
						StatDataStore.getInstance().add(csd);
					}
				}
			}
		});
	}

	@Override
	public void sendData(byte[] data) throws RemoteException {
		// Parsed and added on the binder thread, without posting to StatWorker.
		ETPV pv = PushMessageParser.parseEtpv(data);
		StatPvRecorder.getInstance().add(pv);
	}

	@Override
	public void cacheStat(byte[] data) throws RemoteException {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// Parsed twice so each store gets a separate object: the data store gets the first
				// one and the recorder the second.
				CommContentPV csd = PushMessageParser.parseCommContentPv(data);
				StatDataStore.getInstance().add(csd);
				csd = PushMessageParser.parseCommContentPv(data);
				StatPvRecorder.getInstance().add(csd);
			}
		});
	}

	@Override
	public void uploadPending(byte[] data) throws RemoteException {
		// A null parse adds nothing; the data store receives all sixteen values and the PV
		// recorder only the first eleven.
		StatMetrics sm = PushMessageParser.parseStatMetrics(data);
		if(sm != null) {
			StatDataStore.getInstance().addMetrics(
											   sm.value1,
											   sm.value2, sm.value3, sm.value4, sm.value5,
											   sm.value6, sm.value7, sm.value8, sm.value9,
											   sm.value10, sm.value11, sm.value12, sm.value13,
											   sm.value14, sm.value15,sm.value16);

			StatPvRecorder.getInstance().addMetrics(
												 sm.value1,
												   sm.value2, sm.value3, sm.value4, sm.value5,
												   sm.value6, sm.value7, sm.value8, sm.value9,
												   sm.value10, sm.value11);
		}
	}

	@Override
	public void reportCrash(final byte[] data) throws RemoteException {
		StatWorker.getInstance().post(new Runnable() {
			@Override
			public void run() {
				// Crash data reaches only the PV recorder, as a common app info record.
				STCommonAppInfo info = PushMessageParser.parseCommonAppInfo(data);
				StatPvRecorder.getInstance().add(info);
			}
		});

	}
}
