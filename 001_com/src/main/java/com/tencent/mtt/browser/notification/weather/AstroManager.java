/*
 * Keeps a single shared instance holding the last fortune, its status and whether a request is
 * out. getInstance reads the cache file once, so a start with a readable file begins at status 0
 * with no request. getStatus starts a request only while status is 1 and none is running; the
 * reply either saves the fortune to the file and sends REFRESH, or sends REFRESH.FAIL. Once status
 * is 2, getStatus starts no new request, but request can still be called directly.
 */
package com.tencent.mtt.browser.notification.weather;

import MTT.AstroMsgInfo;

import android.content.Intent;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.browser.push.PushMessageParser;
import com.tencent.mtt.browser.setting.prefs.GeneralPrefs;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Today's fortune of the constellation the user picked, for the constellation notification:
 * fetched from the "astro" servant (getAstroInfo, "astroId" 1..12, answer "rsp"), kept in a cache
 * file, and announced with the constellation REFRESH (or REFRESH.FAIL) broadcast.
 * Status 0: info at hand; 1: none yet (a request starts); 2: the last request failed.
 */
public class AstroManager implements IWUPRequestCallBack {
	public static final int STATUS_OK = 0;
	public static final int STATUS_NONE = 1;
	public static final int STATUS_FAILED = 2;
	static final String ACTION_REFRESH = "com.tencent.QQBrowser.action.constellation.REFRESH";
	static final String ACTION_REFRESH_FAIL = "com.tencent.QQBrowser.action.constellation.REFRESH.FAIL";
	static final String CACHE_FILE = "notification_astro.dat";

	private static AstroManager sInstance;
	private AstroMsgInfo info;
	/**
	 * Starts at 1 so that, with no cache, the first getStatus call starts a request.
	 */
	private int status = STATUS_NONE;
	private boolean requesting;

	public static synchronized AstroManager getInstance() {
		if (sInstance == null) {
			sInstance = new AstroManager();
			sInstance.info = load();
			// A cached fortune counts as info at hand, so getStatus won't send a request at
			// start-up.
			if (sInstance.info != null) {
				sInstance.status = STATUS_OK;
			}
		}
		return sInstance;
	}

	static File cacheFile() {
		return new File(AppContext.getContext().getFilesDir(), CACHE_FILE);
	}

	private static AstroMsgInfo load() {
		File f = cacheFile();
		if (!f.isFile()) {
			return null;
		}
		ByteBuffer b = FileUtils.read(f);
		if (b == null) {
			return null;
		}
		// Copies the bytes between the buffer's position and its limit, which is all that is
		// passed to the parser.
		byte[] data = new byte[b.remaining()];
		b.get(data);
		return PushMessageParser.parse(AstroMsgInfo.class, data);
	}

	/** The status; with no info yet a request is started. */
	public int getStatus() {
		boolean start;
		// Checking and setting the flag under one lock stops two callers from both starting a
		// request; the request itself is sent outside the lock.
		synchronized (this) {
			start = status == STATUS_NONE && !requesting;
			if (start) {
				requesting = true;
			}
		}
		if (start) {
			// The stored constellation type is shifted up by one to the 1-based astroId, so type 0
			// sends 1 and type 11 sends 12.
			request(GeneralPrefs.getInstance().getNotificationConstellationType() + 1);
		}
		synchronized (this) {
			return status;
		}
	}

	public synchronized AstroMsgInfo getInfo() {
		return info;
	}

	/** Fetches the fortune of a constellation (1 aries .. 12 pisces). */
	public void request(int astroId) {
		WUPRequest r = new WUPRequest("astro", "getAstroInfo", this);
		r.put("astroId", Integer.valueOf(astroId));
		synchronized (this) {
			requesting = true;
		}
		// When the send is refused, the failure path runs at once on this thread, clearing
		// requesting and sending the fail broadcast.
		if (!WUPTaskProxy.send(r)) {
			onWUPTaskFail(r);
		}
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		Object rsp = response == null ? null : response.get("rsp");
		Integer code = response == null ? null : response.getReturnCode();
		// Only an AstroMsgInfo under "rsp" with return code 0 is taken; a null response, another
		// type or a non-zero code all go to the failure path.
		if (!(rsp instanceof AstroMsgInfo) || code == null || code.intValue() != 0) {
			onWUPTaskFail(request);
			return;
		}
		AstroMsgInfo got = (AstroMsgInfo) rsp;
		// The file is written before the fields change, so it holds what the next getInstance
		// loads.
		FileUtils.save(cacheFile(), PushMessageParser.toBytes(got));
		synchronized (this) {
			info = got;
			status = STATUS_OK;
			requesting = false;
		}
		// setPackage keeps the broadcast inside this app.
		AppContext.getContext().sendBroadcast(new Intent(ACTION_REFRESH).setPackage(AppContext.getContext().getPackageName()));
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		synchronized (this) {
			requesting = false;
			// A failure keeps status 0 when a fortune was already at hand, so status 2 appears
			// only while there is no info at all.
			if (info == null) {
				status = STATUS_FAILED;
			}
		}
		AppContext.getContext().sendBroadcast(new Intent(ACTION_REFRESH_FAIL).setPackage(AppContext.getContext().getPackageName()));
	}

	@Override
	public android.os.IBinder asBinder() {
		return null;
	}
}
