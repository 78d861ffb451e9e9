/*
 * Holds one account's ids, tokens and expiry times, and turns them into a JSON object and back
 * under short keys for the account store. isLogined and the token checks decide whether the
 * account counts as signed in, and getQQorWxId and getQQorWxToken pick the id and token by the
 * account's type.
 */
package com.tencent.mtt.base.account;

import org.json.JSONException;
import org.json.JSONObject;

/** One signed-in account (QQ type 1 or WeChat type 2) with its tokens. */
public class AccountInfo {
	public static final byte TYPE_QQ = 1;
	public static final byte TYPE_WX = 2;

	public byte mType = TYPE_QQ;
	public String qq = "";
	public String password = "";
	public String nickName = "";
	public String iconUrl = "";
	public String qbId = "";
	public String sid = "";
	public String skey = "";
	public String A2 = "";
	public String openid = "";
	public String access_token = "";
	public String refresh_token = "";
	public String stWxWeb = "";
	/** When the access and refresh tokens expire (ms since the epoch); 0 = unknown. */
	public long accessTokenExpireTime = 0;
	public long refreshTokenExpireTime = 0;

	public boolean isQQAccount() {
		return mType == TYPE_QQ;
	}

	public boolean isWXAccount() {
		return mType == TYPE_WX;
	}

	/** Signed in: a QQ account with its A2 or skey, a WeChat account with its access token. */
	public boolean isLogined() {
		if (isWXAccount()) {
			return openid.length() > 0 && access_token.length() > 0;
		}
		// A QQ account needs its number plus any one of A2, skey or sid, so sid alone is enough.
		return qq.length() > 0 && (A2.length() > 0 || skey.length() > 0 || sid.length() > 0);
	}

	public String getSid() {
		return sid;
	}

	public String getQQorWxId() {
		return isWXAccount() ? openid : qq;
	}

	public String getQQorWxToken() {
		return isWXAccount() ? access_token : A2;
	}

	public boolean isAccessTokenValidate() {
		// An expiry of 0 counts as still valid, so a token with no known expiry never lapses here.
		return accessTokenExpireTime == 0 || System.currentTimeMillis() < accessTokenExpireTime;
	}

	public boolean isRefreshTokenValidate() {
		return refreshTokenExpireTime == 0 || System.currentTimeMillis() < refreshTokenExpireTime;
	}

	/** Milliseconds until the access token expires (0 when it has). */
	public long getATokenValidateTimeGap() {
		// With an expiry of 10,000 and now 9,400 this gives 600; with now 10,500 the difference is
		// -500, clamped to 0.
		return Math.max(0, accessTokenExpireTime - System.currentTimeMillis());
	}

	JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		// password is not written, so an account read back through fromJson has it as "".
		o.put("type", mType).put("qq", qq).put("nick", nickName).put("icon", iconUrl).put("qbid", qbId).put("sid", sid)
				.put("skey", skey).put("a2", A2).put("openid", openid).put("at", access_token).put("rt", refresh_token)
				.put("wxweb", stWxWeb).put("ate", accessTokenExpireTime).put("rte", refreshTokenExpireTime);
		return o;
	}

	static AccountInfo fromJson(JSONObject o) {
		AccountInfo a = new AccountInfo();
		// Missing keys fall back: the type to QQ, the strings to "" through optString, and the
		// times to 0 through optLong.
		a.mType = (byte) o.optInt("type", TYPE_QQ);
		a.qq = o.optString("qq");
		a.nickName = o.optString("nick");
		a.iconUrl = o.optString("icon");
		a.qbId = o.optString("qbid");
		a.sid = o.optString("sid");
		a.skey = o.optString("skey");
		a.A2 = o.optString("a2");
		a.openid = o.optString("openid");
		a.access_token = o.optString("at");
		a.refresh_token = o.optString("rt");
		a.stWxWeb = o.optString("wxweb");
		a.accessTokenExpireTime = o.optLong("ate");
		a.refreshTokenExpireTime = o.optLong("rte");
		return a;
	}
}
