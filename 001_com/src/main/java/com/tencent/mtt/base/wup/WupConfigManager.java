/*
 * Builds the WUP requests for the server's domain lists and JS API white list, and is their
 * callback as well: onWUPTaskSuccess saves each domain list under a preferences key made from its
 * type and hands the white list to GuidUtils. The getters read the saved lists back, so they
 * return what the last reply stored, or an empty list before any reply. A failed request leaves
 * the saved lists as they were.
 */
package com.tencent.mtt.base.wup;

import MTT.JSApiWhitelistItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * The domain lists the server sends (hosts allowed to call download APIs, blocked domains, the
 * theme white list, emoji packages) and the JS API white list; kept in the "wup_domain_config"
 * preferences between runs.
 */
public class WupConfigManager implements IWUPRequestCallBack {
	public static final int TYPE_ALLOWED_HOSTS = 1;
	public static final int TYPE_BLOCKED = 2;
	public static final int TYPE_WHITE_LIST = 3;
	public static final int TYPE_EMOJI = 4;
	static final byte REQ_DOMAIN = 60;
	static final byte REQ_JSAPI = 61;
	static final String PREFS = "wup_domain_config";

	private static WupConfigManager sInstance;

	public static synchronized WupConfigManager getInstance() {
		if (sInstance == null) {
			sInstance = new WupConfigManager();
		}
		return sInstance;
	}

	private SharedPreferences prefs() {
		return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Reads the key "type_" plus the type, e.g. "type_2" for blocked domains; the stored set has
	 * no order, so the list comes back in no set order and without duplicates.
	 */
	private ArrayList<String> getList(int type) {
		return new ArrayList<String>(prefs().getStringSet("type_" + type, new HashSet<String>()));
	}

	/** Keeps the list of the type (replacing the old one). */
	public void saveList(int type, ArrayList<String> values) {
		// A null list stores an empty set, which clears that type; duplicate entries collapse into
		// one.
		prefs().edit().putStringSet("type_" + type, new HashSet<String>(values == null ? new ArrayList<String>() : values)).apply();
	}

	public ArrayList<String> getAllowedHosts() {
		return getList(TYPE_ALLOWED_HOSTS);
	}

	public ArrayList<String> getBlockedDomains() {
		return getList(TYPE_BLOCKED);
	}

	public ArrayList<String> getDomainWhiteList() {
		return getList(TYPE_WHITE_LIST);
	}

	public ArrayList<String> getEmojiPackageUrls() {
		return getList(TYPE_EMOJI);
	}

	/** The request for all domain lists. */
	public WUPRequest buildDomainRequest(Object bindObject) {
		// One call asks for all four list types; the request type REQ_DOMAIN is what
		// onWUPTaskSuccess checks later to know how to read the reply.
		WUPRequest request = new WUPRequest("config", "getDomainList", this);
		request.put("types", new ArrayList<Integer>(Arrays.asList(TYPE_ALLOWED_HOSTS, TYPE_BLOCKED, TYPE_WHITE_LIST, TYPE_EMOJI)));
		request.setType(REQ_DOMAIN);
		request.setBindObject(bindObject);
		return request;
	}

	/** The request for the JS API white list (kept by GuidUtils). */
	public WUPRequest buildJsApiListRequest(Object bindObject) {
		WUPRequest request = new WUPRequest("config", "getJsApiWhiteList", this);
		request.setType(REQ_JSAPI);
		request.setBindObject(bindObject);
		return request;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		if (request == null || response == null) {
			return;
		}
		Object rsp = response.get("rsp");
		// The domain reply is a map from type number to list; entries with another key or value
		// type are skipped, and a type number other than the four known ones is still saved under
		// its own key.
		if (request.getType() == REQ_DOMAIN && rsp instanceof Map) {
			for (Map.Entry<Object, Object> e : ((Map<Object, Object>) rsp).entrySet()) {
				if (e.getKey() instanceof Integer && e.getValue() instanceof ArrayList) {
					saveList((Integer) e.getKey(), (ArrayList<String>) e.getValue());
				}
			}
		} else if (request.getType() == REQ_JSAPI && rsp instanceof ArrayList) {
			GuidUtils.getInstance().setJsApiWhitelist((ArrayList<JSApiWhitelistItem>) rsp);
		}
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
	}

	@Override
	public IBinder asBinder() {
		return null;
	}
}
