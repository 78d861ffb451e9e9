package com.tencent.common.wup;

import android.os.RemoteException;

import com.taf.UniPacket;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One call to a WUP servant: servant and function name, the named parameters, and what the
 * sender needs (address, class loader for the reply's structs, encryption and retry flags). The
 * caller tells its replies apart by {@link #getType()} and {@link #getBindObject()}. The sender
 * encodes it with {@link #encode()} and reports through {@link #notifySuccess} or
 * {@link #notifyFail}, which call the callback.
 */
public class WUPRequestBase {

	private String mServerName;
	private String mFuncName;
	private final LinkedHashMap<String, Object> mParams = new LinkedHashMap<String, Object>();
	private String mEncodeName = "UTF-8";
	private String mClassNamePrefs;
	private byte mType;
	private Object mBindObject;
	private IWUPRequestCallBack mRequestCallBack;
	private String mUrl;
	private ClassLoader mClassLoader;
	private boolean mNeedEncrypt;
	private boolean mNeedRetry = true;

	private int mErrorCode;
	private String mFailedReason;
	private long mStartTime = System.currentTimeMillis();
	private long mEndTime;
	/** Sent and received bytes, in foreground and background slots. */
	private final long[] mFlow = new long[4];
	private String mCurrentIP = "";
	private String mWupResolvedAddr;

	public WUPRequestBase() {
	}

	public WUPRequestBase(String serverName, String funcName) {
		mServerName = serverName;
		mFuncName = funcName;
	}

	public WUPRequestBase(String serverName, String funcName, IWUPRequestCallBack callBack) {
		this(serverName, funcName);
		mRequestCallBack = callBack;
	}

	public void setServerName(String name) {
		mServerName = name;
	}

	public String getServerName() {
		return mServerName;
	}

	public void setFuncName(String name) {
		mFuncName = name;
	}

	public String getFuncName() {
		return mFuncName;
	}

	public <T> void put(String name, T value) {
		if (name != null && value != null) {
			mParams.put(name, value);
		}
	}

	public Map<String, Object> getParams() {
		return mParams;
	}

	public void setEncodeName(String name) {
		mEncodeName = name;
	}

	public String getEncodeName() {
		return mEncodeName;
	}

	/** Package prefix under which the reply's struct classes are looked up first. */
	public void setClassNamePrefs(String prefs) {
		mClassNamePrefs = prefs;
	}

	public String getClassNamePrefs() {
		return mClassNamePrefs;
	}

	public void setType(byte type) {
		mType = type;
	}

	public byte getType() {
		return mType;
	}

	public void setBindObject(Object o) {
		mBindObject = o;
	}

	public Object getBindObject() {
		return mBindObject;
	}

	public void setRequestCallBack(IWUPRequestCallBack callBack) {
		mRequestCallBack = callBack;
	}

	public IWUPRequestCallBack getRequestCallBack() {
		return mRequestCallBack;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setClassLoader(ClassLoader loader) {
		mClassLoader = loader;
	}

	public ClassLoader getClassLoader() {
		return mClassLoader;
	}

	public void setNeedEncrypt(boolean need) {
		mNeedEncrypt = need;
	}

	public boolean isNeedEncrypt() {
		return mNeedEncrypt;
	}

	public void setNeedRetry(boolean need) {
		mNeedRetry = need;
	}

	public boolean isNeedRetry() {
		return mNeedRetry;
	}

	public void setErrorCode(int code) {
		mErrorCode = code;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public void setFailedReason(String reason) {
		mFailedReason = reason;
	}

	public String getFailedReason() {
		return mFailedReason;
	}

	public void setStartTime(long time) {
		mStartTime = time;
	}

	public void setEndTime(long time) {
		mEndTime = time;
	}

	public void setFlowInfo(long sent, long received, long sentBackground, long receivedBackground) {
		mFlow[0] = sent;
		mFlow[1] = received;
		mFlow[2] = sentBackground;
		mFlow[3] = receivedBackground;
	}

	/** The host the request went to. */
	public void setCurrentIP(String ip) {
		mCurrentIP = ip == null ? "" : ip;
	}

	public String getCurrentIP() {
		return mCurrentIP;
	}

	public void setWupResolvedAddr(String addr) {
		mWupResolvedAddr = addr;
	}

	/** The request as a WUP packet: servant, function and every parameter. */
	public byte[] encode() {
		UniPacket packet = new UniPacket();
		packet.setEncodeName(mEncodeName);
		packet.setServantName(mServerName == null ? "" : mServerName);
		packet.setFuncName(mFuncName == null ? "" : mFuncName);
		for (Map.Entry<String, Object> e : mParams.entrySet()) {
			packet.put(e.getKey(), e.getValue());
		}
		return packet.encode();
	}

	/** Tells the callback of the reply; false when the callback threw. */
	public boolean notifySuccess(WUPResponseBase response) {
		if (mRequestCallBack == null) {
			return true;
		}
		try {
			mRequestCallBack.onWUPTaskSuccess(this, response);
			return true;
		} catch (RemoteException e) {
			return false;
		}
	}

	public boolean notifyFail(int errorCode, String reason) {
		mErrorCode = errorCode;
		mFailedReason = reason;
		if (mRequestCallBack == null) {
			return true;
		}
		try {
			mRequestCallBack.onWUPTaskFail(this);
			return true;
		} catch (RemoteException e) {
			return false;
		}
	}

	/** The facts of this request for the WUP watch statistic. */
	public HashMap<String, String> toBeaconStatMap(String clientId, String serverName, String funcName) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("guid", String.valueOf(clientId));
		map.put("servant", String.valueOf(serverName));
		map.put("func", String.valueOf(funcName));
		map.put("type", String.valueOf(mType));
		map.put("error_code", String.valueOf(mErrorCode));
		map.put("failed_reason", String.valueOf(mFailedReason));
		map.put("ip", mCurrentIP);
		map.put("resolved_ip", String.valueOf(mWupResolvedAddr));
		map.put("cost", String.valueOf(mEndTime > 0 ? mEndTime - mStartTime : -1));
		map.put("flow", mFlow[0] + "," + mFlow[1] + "," + mFlow[2] + "," + mFlow[3]);
		map.put("encrypt", mNeedEncrypt ? "1" : "0");
		return map;
	}
}
