/*
 * Exposes the browser's account data and account actions to web pages through a JsHost: some
 * methods carry @JavascriptInterface, others are plain public methods. Most entry points first ask
 * the host for permission through checkApiPermission or checkLoginPermission, both of which key
 * the check on the calling method's name. After that, a method either answers at once with JSON
 * built from AccountManager or AccountAuthManager, or posts a message to uiHandler. Posted work
 * runs on the main looper, and results reach the page by loading a "javascript:" URL that calls
 * the page-supplied callback with the JSON. Cookie helpers write a sid cookie, with an expiry in
 * GMT, through BrowserEngine3.
 */
package com.tencent.mtt.browser.jsapi;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.browser.account.TokenRefresher;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.webapp.JsHost;
import com.tencent.mttkankan.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one page host, and moduleName is the prefix of every permission key it looks
 * up.
 */
public class AccountJsBridge {
	/**
	 * JSON keys shared by accountToJson and by the token-refresh and authorize callbacks, so pages
	 * see the same field names from each path.
	 */
	public final static String KEY_ACCOUNT_QBID = "qbid";
	public final static String KEY_ACCOUNT_UIN = "uin";
	public final static String KEY_ACCOUNT_TOKEN = "token";
	public final static String KEY_ACCOUNT_NICKNAME = "nickname";
	public final static String KEY_ACCOUNT_HEAD = "head";
	public final static String KEY_ACCOUNT_TYPE = "type";
	public final static String KEY_ACCOUNT_SKEY = "skey";
	public final static String KEY_ACCOUNT_STWEB = "stweb";
	public final static String KEY_ACCOUNT_A2 = "A2";
	/**
	 * Page host used for permission queries, for the current URL and for loading callback scripts;
	 * every permission check dereferences it.
	 */
	public JsHost mHelper;
	private String moduleName = "";
	/**
	 * A stored password that starts with this prefix already holds its digest after the prefix, so
	 * getAccountListJson strips the prefix instead of hashing again.
	 */
	private String md5Prefix = "QQBrowserMd5";

	/**
	 * Builds the account JSON that pages receive; it returns null when info is null, when the
	 * chosen uin is empty, or when building the JSON throws.
	 */
	private static String accountToJson(AccountInfo info) {
		String jsonStr = null;

		if (info != null) {
			String qbid = "";
			String uin = "";
			String token = "";
			String nickname = "";
			String head = "";
			String a2 = "";
			String skey = "";
			String stweb = "";
			int type;

			qbid = info.qbId;
			nickname = info.nickName;
			head = info.iconUrl;

			// For an isWXAccount() account, uin is the openid, token is access_token, type is 2,
			// and A2, skey and stweb stay empty strings; for any other account, uin is qq, token
			// is getSid() and type is 1.
			if(info.isWXAccount()){
				uin = info.openid;
				token = info.access_token;
				type = 2;
			}
			else{
				uin = info.qq;
				token = info.getSid();
				type = 1;
				a2 = info.A2;
				skey = info.skey;
				stweb = info.stWxWeb;
			}
			
			// An account with no uin gives null rather than a JSON object holding an empty uin.
			if (!TextUtils.isEmpty(uin)) {
				try {
					JSONObject json = new JSONObject();
					json.put(KEY_ACCOUNT_QBID, qbid);
					json.put(KEY_ACCOUNT_UIN, uin);
					json.put(KEY_ACCOUNT_TOKEN, token);
					json.put(KEY_ACCOUNT_NICKNAME, nickname);
					json.put(KEY_ACCOUNT_HEAD, head);
					json.put(KEY_ACCOUNT_TYPE, type);
					json.put(KEY_ACCOUNT_A2, a2);
					json.put(KEY_ACCOUNT_SKEY, skey);
					json.put(KEY_ACCOUNT_STWEB, stweb);
					jsonStr = json.toString();
				} catch (Throwable e) {
				}
			} else {
				return null;
			}
		}

		return jsonStr;
	}

	private void loginWithQQ(String qq, String pwd) {
		if (StringUtils.isEmpty(qq) || StringUtils.isEmpty(pwd))
			return;

		AccountInfo info = new AccountInfo();
		info.qq = qq;
		info.password = pwd;
		AccountManager.getInstance().saveAccount(info);
	}

	/**
	 * Produces the older login shape: keys uin, nickname, sid, head, skey and loginkey, with no
	 * type or token; restoreAccountFromJson reads the same shape back.
	 */
	private String loginInfoToJson(AccountInfo info) {
		String jsonStr = null;
		
		if (info != null) {
			String qq = info.qq;
			String nickName = info.nickName;
			String sid = info.getSid();
			String headUrl = info.iconUrl;
			String skey = info.skey;
			String loginkey = info.stWxWeb;

			if (!StringUtils.isEmpty(qq)) {
				try {
					JSONObject json = new JSONObject();
					json.put(KEY_ACCOUNT_UIN, qq);
					// The nickname is escaped here, and restoreAccountFromJson decodes it, so a
					// round trip keeps the nickname unchanged.
					json.put(KEY_ACCOUNT_NICKNAME, UrlUtils.escape(nickName));
					json.put("sid", sid);
					json.put(KEY_ACCOUNT_HEAD, headUrl);
					json.put(KEY_ACCOUNT_SKEY, skey);
					json.put("loginkey", loginkey);
					jsonStr = json.toString();
				} catch (Throwable e) {
				}
			}
		}
		
		return jsonStr;
	}

	private String currentLoginInfoJson() {
		AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();

		return loginInfoToJson(info);
	}
	
	/**
	 * True only when url parses and its host equals one of two fixed hosts, ignoring case; an
	 * empty or malformed url yields false.
	 */
	private boolean isKankanHost(String url) {
		if (TextUtils.isEmpty(url))
			return false;
		
		try {
			URL u = new URL(url);
			String host = u.getHost();
			if (host == null)
				return false;
			
			return host.equalsIgnoreCase("dev1.3g.book.qq.com") || host.equalsIgnoreCase("ikan.qq.com");
		} catch (Exception e) {
			
		}
		
		return false;
	}

	private String currentAccountJson() {
		AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();

		return accountToJson(info);
	}

	/**
	 * Sets the current account from JSON in the shape loginInfoToJson writes; the password is
	 * always cleared.
	 */
	private void restoreAccountFromJson(String jsonStr) {
		if (!checkLoginPermission())
			return;
		
		if (!StringUtils.isEmpty(jsonStr)) {
			AccountInfo info = new AccountInfo();
			try {
				JSONObject json = new JSONObject(jsonStr);
				// A missing or non-string uin, sid, nickname, head, loginkey or skey throws and
				// returns without touching the account; only A2 is optional, through optString.
				info.qq = (String) json.get(KEY_ACCOUNT_UIN);
				info.sid = (String) json.get("sid");
				info.nickName = UrlUtils.decode((String) json.get(KEY_ACCOUNT_NICKNAME));
				info.iconUrl = (String) json.get(KEY_ACCOUNT_HEAD);
				info.password = "";
				info.stWxWeb = json.getString("loginkey");
				info.skey = json.getString("skey");
				info.A2 = json.optString("A2");
			} catch (Exception e) {
				return;
			}

			// With no nickname, the uin stands in, so the stored account always has a non-empty
			// display name.
			if (StringUtils.isEmpty(info.nickName)) {
				info.nickName = info.qq;
			}

			AccountManager.getInstance().setCurrentAccount(info);
		}
	}

	private String getSpLoginInfoJson() {
		AccountInfo info = AccountManager.getSpAccountInfo();
		return loginInfoToJson(info);
	}

	/**
	 * Returns a JSON array of {res, uin, password, head, nickname} objects: every account when uin
	 * is empty, otherwise only the first whose qq matches ignoring case. It returns null when
	 * there are no accounts, no match, or any exception.
	 */
	private String getAccountListJson(String uin) {
		ArrayList<AccountInfo> accounts = null;
		String qq = "";
		String password = "";
		String nickName = "";
		String headUrl = "";
		String ret = null;
		JSONArray jsonArray = null;
		// The password digests go only to a page whose host is granted the API, not to one with default permission.
		boolean granted = mHelper.getApiPermission(moduleName + ".getQQInfo") == JsHost.PERMISSION_GRANTED;

		try {
			accounts = AccountManager.getInstance().getAccountList();
			JSONObject json = null;
			if (accounts != null && accounts.size() > 0) {
				AccountInfo info = null;
				if (StringUtils.isEmpty(uin)) {
					// The list is walked from the last index to the first, so the array holds the
					// accounts in reverse list order.
					for (int i = accounts.size() - 1; i >= 0; i--) {
						if (jsonArray == null) {
							jsonArray = new JSONArray();
						}
						info = accounts.get(i);
						password = info.password;
						if (!StringUtils.isEmpty(info.password)) {
							// Example: "QQBrowserMd5abc" yields "abc", while a plain "secret"
							// yields Md5Utils.getMD5("secret"); an empty password stays as it is.
							if (password.startsWith(md5Prefix)) {
								password = password
										.substring(md5Prefix.length());
							} else {
								password = Md5Utils.getMD5(password);
							}
						}
						json = new JSONObject();
						json.put("res", 0);
						qq = info.qq;
						json.put(KEY_ACCOUNT_UIN, qq);
						// Without the granted permission, the password field is present but empty.
						json.put("password", granted ? password : "");
						headUrl = info.iconUrl;
						json.put(KEY_ACCOUNT_HEAD, headUrl);
						nickName = info.nickName;
						json.put(KEY_ACCOUNT_NICKNAME, nickName);
						jsonArray.put(json);
					}
				} else {
					boolean found = false;
					for (AccountInfo tmpInfo : accounts) {
						// An account whose qq is null throws here, and the catch below turns the
						// whole result into null.
						if (tmpInfo.qq.equalsIgnoreCase(uin)) {
							info = tmpInfo;
							found = true;
							break;
						}
					}

					if (found) {
						if (jsonArray == null) {
							jsonArray = new JSONArray();
						}
						password = info.password;
						if (!StringUtils.isEmpty(info.password)) {
							if (password.startsWith(md5Prefix)) {
								password = password
										.substring(md5Prefix.length());
							} else {
								password = Md5Utils.getMD5(password);
							}
						}
						json = new JSONObject();
						json.put("res", 0);
						qq = info.qq;
						json.put(KEY_ACCOUNT_UIN, qq);
						json.put("password", granted ? password : "");
						headUrl = info.iconUrl;
						json.put(KEY_ACCOUNT_HEAD, headUrl);
						nickName = info.nickName;
						json.put(KEY_ACCOUNT_NICKNAME, nickName);
						jsonArray.put(json);
					}
				}
			}
		} catch (Exception e) {
			jsonArray = null;
		}

		if (jsonArray != null) {
			ret = jsonArray.toString();
		}

		return ret;
	}

	private String getAllAccountsJson() {
		return getAccountListJson(null);
	}

	/**
	 * Null or invalid JSON, or a missing uin, is dropped silently and no account is removed.
	 */
	private void removeAccountFromJson(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			String uin = (String) json.get(KEY_ACCOUNT_UIN);
			AccountManager.getInstance().removeAccount(uin);
		} catch (Exception e) {
		}
	}

	/**
	 * Message codes for uiHandler; codes 2 and 3 have no case and fall to the ignored default.
	 */
	private final int MSG_LOGOUT = 1;
	private final int MSG_RESERVED_2 = 2;
	private final int MSG_RESERVED_3 = 3;
	private final int MSG_REFRESH_TOKEN = 4;
	private final int MSG_CALLBACK = 5;
	private final int MSG_AUTHORIZE = 6;
	private final int MSG_GAME_CENTER_AUTH = 7;
	/**
	 * Bound to the main looper, so logout, token refresh, authorization and every callback load
	 * run on the main thread, whatever thread the JavaScript call arrived on.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOGOUT:
				AccountManager.getInstance().logout();
				break;
			case MSG_REFRESH_TOKEN: {
				// The array order is fixed by refershToken: index 0 is the uin, index 1 is the
				// callback.
				String[] args = (String[]) msg.obj;
				String uin = args[0];
				String callback = args[1];
				refreshAccountToken(uin, callback);
				break;
			}
			case MSG_CALLBACK:
			{
                String script = (String) msg.obj;						
				mHelper.loadUrl(script);
				break;
			}
			case MSG_AUTHORIZE:
			{
				// The positions match the array built in authorize: appid, type, name, icon,
				// success callback, failure callback.
				String[] args = (String[]) msg.obj;
				String appid = args[0];
				String authorizeType = args[1];
				String appName = args[2];
				String appIcon = args[3];
				String successCallback = args[4];
				String failureCallback = args[5];
				authorizeAccount(appid, authorizeType, appName, appIcon, successCallback, failureCallback);
				break;
			}
			case MSG_GAME_CENTER_AUTH:
			{
				String callback = (String)msg.obj;
				sendLoginInfoCallback(callback);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Calls callback with {res, time}, where res is 0 on success or -1 on failure and time is the
	 * formatted last sync time.
	 */
	void sendSyncResult(boolean bSucc, String callback) {
		try {
			long time = SettingManager.getInstance().getLastSyncTime();
            String strTime = "";
			// A last sync time of 0 means none is recorded, so time is sent as an empty string.
			if(time != 0)
            {
                strTime = StringUtils.dataFormatTranslator(time,
	                                                       ResourceUtils
	                                                               .getString(R.string.sync_date_format));
            }
	        
			JSONObject json = new JSONObject();
			json.put("res", bSucc ? 0 : -1);
			json.put("time", strTime);

			String script = null;
			// With X5 the JSON goes in as an object literal; otherwise it is wrapped as a string,
			// so the page receives different argument types depending on the engine.
			if (BrowserEngine3.getInstance().isX5Enabled()) {
				script = "javascript:(" + callback + ".call(this," + json.toString() + "))";
			} else {
				// Example: {"res":0,"time":""} becomes the string argument
				// "{\"res\":0,\"time\":\"\"}".
				String str = json.toString().replace("\"", "\\\"");
				script = "javascript:(" + callback + ".call(this,\"" + str + "\"))";
			}
			
			mHelper.loadUrl(script);
			
		} catch (Exception e) {
			
		}
	}

	/**
	 * Sets a new sync listener on the shared AccountManager before starting, so the result of this
	 * sync reaches this callback; only success and failure report back.
	 */
	private void syncAccount(final String callback) {
		AccountManager accMng = AccountManager.getInstance();

		accMng.setSyncListener(new AccountManager.SyncListener() {

			@Override
			public void onSyncStarted() {

			}

			@Override
			public void onSyncSuccess(int type) {
				sendSyncResult(true, callback);
			}

			@Override
			public void onSyncFailed(int errCode) {
				sendSyncResult(false, callback);
			}

			public void onSyncCancel(int type) {

			}

			public void onGetUserLevelSuccess() {

			}
		});

		accMng.startSync();
	}
	
	/**
	 * 刷新Token，参数: '{uin:value}'，value为String类型
	 */
	@JavascriptInterface
	public void refershToken(String json, final String callback) {
		// Flow: check the login permission, read uin and an optional authorizeAppID, apply the
		// matching rule below, then post MSG_REFRESH_TOKEN.
		if (!checkLoginPermission())
			return;
		
		if (!StringUtils.isEmpty(json) && json.length() > 0) {
			String uin = "";
			String authorizeAppID = "";
			JSONObject object = null;
			
			try {
				object = new JSONObject(json);
				uin = object.getString("uin");
			} catch (JSONException e) {

			}
		
			
			// If the JSON failed to parse, object is null and this throws; the catch leaves
			// authorizeAppID empty, and uin is also empty, so nothing is posted.
			try {
				authorizeAppID = object.getString("authorizeAppID");

			} catch (Exception e) {
			}
			
			// Without an app id, a given uin must equal the current user's uin; with an app id,
			// that id must be the one registered for the page's host.
			if(TextUtils.isEmpty(authorizeAppID))
			{
				String cuin = AccountManager.getInstance().getCurrentUin();
				if(!TextUtils.isEmpty(uin) )
				{
					if(!uin.equals(cuin))
					return;
				}
			}
			else if(!isAppIdValid(authorizeAppID))
				return;
				
			
			
			if (!TextUtils.isEmpty(uin) && !TextUtils.isEmpty(callback)) {
				String[] args = { uin, callback };
				Message msg = uiHandler.obtainMessage(MSG_REFRESH_TOKEN, args);
				uiHandler.sendMessage(msg);
			}					
		}
	}
	
	/**
	 * Runs on the main looper; looks up the account with getAccount(uin, 1) and reports through
	 * the callback, passing '' when there is no account or the refresh fails.
	 */
	protected void refreshAccountToken(String uin, final String callback) {
	
		
		AccountInfo accountInfo = com.tencent.mtt.browser.account.AccountAuthManager.getInstance().getAccount(uin, 1);	
		if (accountInfo == null) {
			String script = "javascript:(" + callback + ").call(this,'')";			
            Message msg = uiHandler.obtainMessage(MSG_CALLBACK, script);
            uiHandler.sendMessage(msg);
		  
		}
		else {
			com.tencent.mtt.browser.account.aidl.IRefreshTokenListener refreshCompletedListener = new com.tencent.mtt.browser.account.aidl.IRefreshTokenListener() {

				@Override
				public void onRefreshToken(AccountInfo accountInfo,
				                           int result) {
					String script = null;
					// A result of 0 with an account counts as success; the JSON then also carries
					// the raw result as "ret".
					if (result == 0 && accountInfo != null) {
						String qbid = "";
						String uin = "";
						String token = "";
						String nickname = "";
						String head = "";
						String a2 = "";
						String skey = "";
						String stweb = "";
						int type;
						
						qbid = accountInfo.qbId;
						nickname = accountInfo.nickName;
						head = accountInfo.iconUrl;

						if(accountInfo.isWXAccount()){
							uin = accountInfo.openid;
							token = accountInfo.access_token;
							type = 2;
						}
						else{
							uin = accountInfo.qq;
							token = accountInfo.getSid();
							type = 1;							
							a2 = accountInfo.A2;
							skey = accountInfo.skey;
							stweb = accountInfo.stWxWeb;
						}
						
						JSONObject json = new JSONObject();
						
						try {
							json.put(KEY_ACCOUNT_QBID, qbid);
							json.put(KEY_ACCOUNT_UIN, uin);
							json.put(KEY_ACCOUNT_TOKEN, token);
							json.put(KEY_ACCOUNT_NICKNAME, nickname);
							json.put(KEY_ACCOUNT_HEAD, head);
							json.put(KEY_ACCOUNT_TYPE, type);
							json.put(KEY_ACCOUNT_A2, a2);
							json.put(KEY_ACCOUNT_SKEY, skey);
							json.put(KEY_ACCOUNT_STWEB, stweb);
							json.put("ret", result);
							
							
							// The form here is "javascript:(cb).call(this,{...})", with the
							// callback in parentheses, unlike the form used in sendSyncResult.
							script = "javascript:(" + callback + ").call(this," + json.toString() + ")";
							
						} catch (JSONException e) {
							script = "javascript:(" + callback + ").call(this,'')";
						}	

					}
					else
						script = "javascript:(" + callback + ").call(this,'')";
					
		            // Routed through MSG_CALLBACK, so loadUrl runs on the main looper whichever
		            // thread calls onRefreshToken.
		            Message msg = uiHandler.obtainMessage(MSG_CALLBACK, script);
		            uiHandler.sendMessage(msg);
				}

				@Override
				public IBinder asBinder() {
					return null;
				}
			};

			TokenRefresher.getInstance().refreshToken(accountInfo, refreshCompletedListener);
		}
	

	}
	
	public void saveQQInfo(String qq, String pwd) {
		if (!checkApiPermission())
			return;

		loginWithQQ(qq, pwd);
	}

	/**
	 * Looks up the permission for moduleName plus the method name found at index 3 of the current
	 * stack trace, so the key depends on call depth. If that permission is anything but 1, the
	 * answer falls back to hasDefaultPermission().
	 */
	protected boolean checkApiPermission() {
		String str = moduleName + "."+ Thread.currentThread().getStackTrace()[3].getMethodName();	
		if(mHelper.getApiPermission(str) != 1)
			return mHelper.hasDefaultPermission();
		
		return true;
	}
	
	/**
	 * Same key rule as checkApiPermission, but the fallback is hasPermission("login").
	 */
	protected boolean checkLoginPermission() {
		String str = moduleName + "."+ Thread.currentThread().getStackTrace()[3].getMethodName();	
		if(mHelper.getApiPermission(str) != 1)
			return mHelper.hasPermission("login");
		
		return true;
	}

	public void delQQInfo(String json) {
		if (!checkApiPermission())
			return;

		removeAccountFromJson(json);
	}
	
	/**
	 * True only when the id parses as an int and equals the app id registered for the current
	 * page's host. Example: "12" on a host mapped to 12 passes, while "abc" or an empty string
	 * fails.
	 */
	protected boolean isAppIdValid(String authorizeAppID)
	{
		try
		{
			
			int appId = Integer.valueOf(authorizeAppID);
			String host = UrlUtils.getHost(mHelper.getUrl());		

			if(com.tencent.mtt.browser.account.AccountAuthManager.getInstance().getAppIdByHost(host) == appId)
				return true;
		}
		catch(Throwable e)
		{}
			
		return false;
	}
	
	
	/**
	 * Logs out the authorization for the given app id, but only if that id belongs to the current
	 * page's host.
	 */
	@JavascriptInterface
	public void logoutAuthorizeInfo(String json)
	{
		if (!checkApiPermission())
			return;
		
		if (!StringUtils.isEmpty(json) &&  json.length() > 0) {
			
			
			String authorizeAppID = "";
			try {
				JSONObject object = new JSONObject(json);
				authorizeAppID = object.getString("authorizeAppID");
				

			} catch (Exception e) {
			}
			
			if(!isAppIdValid(authorizeAppID))
				return;
			
			int appModuleId = -1;
			try {
				appModuleId = !TextUtils.isEmpty(authorizeAppID) ? Integer.valueOf(authorizeAppID) : -1;
			} catch (Exception e) {
			}

			
			
			com.tencent.mtt.browser.account.AccountAuthManager.getInstance().logoutAuthorize(appModuleId);
			
		}
	}
		
	
	/**
	 * Returns "" when permission is denied or the app id does not belong to the host; otherwise it
	 * returns accountToJson of the authorized account, which can be null.
	 */
	@JavascriptInterface
	public String getAuthorizeInfo(String json) {
		
		if (!checkApiPermission())
			return "";
		
		String authorizeAppID = "";
		
		try {
			JSONObject object = new JSONObject(json);		
			authorizeAppID = object.getString("authorizeAppID");
			

		} catch (Exception e) {
		}
		
		if(!isAppIdValid(authorizeAppID))
			return "";
		
		int appModuleId = -1;
		try {
			appModuleId = !TextUtils.isEmpty(authorizeAppID) ? Integer.valueOf(authorizeAppID) : -1;
		} catch (Exception e) {
		}

		
		return accountToJson(com.tencent.mtt.browser.account.AccountAuthManager.getInstance().getAuthorizedAccount(appModuleId) );
		
		
	}
	
		
	/**
	 * Validates the request here, then posts MSG_AUTHORIZE so authorizeAccount runs on the main
	 * looper; an invalid app id calls failedCallback at once with {code:-1,
	 * message:"APPID_INVALIDATE"}.
	 */
	@JavascriptInterface
	public void authorize(String successCallback, String failedCallback, String json)
	{
		
		if (!checkApiPermission())
			return;
		
		if (!StringUtils.isEmpty(json) &&  json.length() > 0) {
			
			String authorizeAppID = "";
			String authorizeType ="";
			String appName = "";
			String appIcon = "";
			
			try {
				JSONObject object = new JSONObject(json);
				authorizeAppID = object.getString("authorizeAppID");
				authorizeType =object.getString("authorizeType");

			} catch (Exception e) {
			}
			
			// Parsed in a separate try, so a missing icon or name does not lose the id and type
			// read above.
			try {
				JSONObject object = new JSONObject(json);
				appIcon = object.getString("authorizeAppIconURL");
				appName = object.getString("authorizeAppName");
			} catch (Exception e) {
			}

			if(!isAppIdValid(authorizeAppID))
			{
				String script = null;
				try
				{
					JSONObject object = new JSONObject();	
					object.put("code", -1);
					object.put("message", "APPID_INVALIDATE");
					script = "javascript:(" + failedCallback + ").call(this," + object.toString() + ")";
		            Message msg = uiHandler.obtainMessage(MSG_CALLBACK, script);
		            uiHandler.sendMessage(msg);					
				}
				catch(Throwable e){}
				
				return;
			}
			
			// Nothing is posted unless the app id and both callbacks are non-empty.
			if(!TextUtils.isEmpty(authorizeAppID) && !TextUtils.isEmpty(successCallback) && !TextUtils.isEmpty(failedCallback))
			{				
				
				String[] args = {authorizeAppID, authorizeType, appName, appIcon, successCallback, failedCallback };
				Message msg = uiHandler.obtainMessage(MSG_AUTHORIZE, args);
				uiHandler.sendMessage(msg);	
			}
		}
	}
	
	
	/**
	 * A non-numeric appid becomes -1, and a non-numeric authorizeType falls back to 7.
	 */
	protected void authorizeAccount(String appid, String authorizeType, String appName, String appIcon, final String successCallback, final String failedCallback )
	{
		int appType = -1;
		try {
			appType = Integer.valueOf(appid);
		} catch (Exception e) {
		}
		
		int authroType = 7;
		try {
			authroType = Integer.valueOf(authorizeType);
		} catch (Exception e) {
		}
		
		
		
		com.tencent.mtt.browser.account.AccountAuthManager.getInstance().authorize(appType, appIcon, new com.tencent.mtt.browser.account.AccountAuthorizer.AuthCallback() {
			
			@Override
			public void onAuthSucc(AccountInfo accountInfo) {
				if (accountInfo != null) 
				{
					String qbid = "";
					String uin = "";
					String token = "";
					String nickname = "";
					String head = "";
					String a2 = "";
					String skey = "";
					String stweb = "";
					int type;
					
					qbid = accountInfo.qbId;
					nickname = accountInfo.nickName;
					head = accountInfo.iconUrl;

					if(accountInfo.isWXAccount()){
						uin = accountInfo.openid;
						token = accountInfo.access_token;
						type = 2;
					}
					else{
						uin = accountInfo.qq;
						token = accountInfo.getSid();
						type = 1;
						
						a2 = accountInfo.A2;
						skey = accountInfo.skey;
						stweb = accountInfo.stWxWeb;
					}

					
					JSONObject json = new JSONObject();
					String script;
					try {
						json.put(KEY_ACCOUNT_QBID, qbid);
						json.put(KEY_ACCOUNT_UIN, uin);
						json.put(KEY_ACCOUNT_TOKEN, token);
						json.put(KEY_ACCOUNT_NICKNAME, nickname);
						json.put(KEY_ACCOUNT_HEAD, head);
						json.put(KEY_ACCOUNT_TYPE, type);
						json.put(KEY_ACCOUNT_A2, a2);
						json.put(KEY_ACCOUNT_SKEY, skey);
						json.put(KEY_ACCOUNT_STWEB, stweb);
						
						script = "javascript:(" + successCallback + ").call(this," + json.toString() + ")";
						
					} catch (JSONException e) {
						// A JSON failure on success is reported through failedCallback with ''.
						script = "javascript:(" + failedCallback + ").call(this,'')";
					}	
					
					
		            Message msg = uiHandler.obtainMessage(MSG_CALLBACK, script);
		            uiHandler.sendMessage(msg);

				}
				else
				{
					String script = "javascript:(" + failedCallback + ").call(this,'')";
		            Message msg = uiHandler.obtainMessage(MSG_CALLBACK, script);
		            uiHandler.sendMessage(msg);

				}
			
			}
			
			@Override
			public void onAuthFail(int errCode) {
				String script = "javascript:(" + failedCallback + ").call(this,'')";
	            Message msg = uiHandler.obtainMessage(MSG_CALLBACK, script);
	            uiHandler.sendMessage(msg);

			}
		}, authroType);
		
			
	}
	
	public AccountJsBridge(JsHost w, String moduleName) {
		mHelper = w;
		this.moduleName = moduleName;
	}

	@JavascriptInterface
	public String getAccountInfo(String callback) {
		if(checkLoginPermission())
		{
			return currentAccountJson();
		}
		else 
			return null;
	}

	/**
	 * No permission check here; sendLoginInfoCallback checks on the main looper. An empty callback
	 * posts nothing.
	 */
	@JavascriptInterface
	public void getAuthInfoForGameCenter(String callback) {		
		if(!TextUtils.isEmpty(callback))
		{				
            Message msg = uiHandler.obtainMessage(MSG_GAME_CENTER_AUTH, callback);
            uiHandler.sendMessage(msg);
            	
		}
	}
	
	/**
	 * Tries authorized account 4 first and falls back to 3, only when the login permission holds
	 * and the page host is authorized; otherwise the callback receives 'null'.
	 */
	protected void sendLoginInfoCallback(String callback)
	{

		String loginInfoJsonStr = "";
		String host = UrlUtils.getHost(mHelper.getUrl());		
		if(checkLoginPermission() == true && com.tencent.mtt.browser.account.AccountAuthManager.getInstance().isAuthorizedHost(host) == true)
		{

			AccountInfo info = com.tencent.mtt.browser.account.AccountAuthManager.getInstance().getAuthorizedAccount(4);
			if(info != null)
			{
				loginInfoJsonStr = accountToJson(info);
			}
			if(TextUtils.isEmpty(loginInfoJsonStr))
			{
				info = com.tencent.mtt.browser.account.AccountAuthManager.getInstance().getAuthorizedAccount(3);
				if(info != null)
				{
					loginInfoJsonStr = accountToJson(info);
				}
			}
		}		
				
		// Backslashes are escaped before quotes, so the added escapes are not doubled. Example:
		// it's becomes 'it\'s'.
		String script =  "javascript:(" + callback + ").call(this," + "'" + (TextUtils.isEmpty(loginInfoJsonStr)? "null":loginInfoJsonStr.replace("\\", "\\\\").replace("'", "\\'") ) +  "')";
		
        Message msg = uiHandler.obtainMessage(MSG_CALLBACK, script);
        uiHandler.sendMessage(msg);
}
	
	
	/**
	 * Allowed either by the login permission or by one of the two fixed hosts from isKankanHost.
	 */
	@JavascriptInterface
	public String getLoginInfo() {
		if (checkLoginPermission() ||  isKankanHost(mHelper.getUrl()))
		{
			return currentLoginInfoJson();
		}
		else
			return null;
	}

	@JavascriptInterface
	public String getLoginInfoSp() {
		if(checkLoginPermission())
		{
			return getSpLoginInfoJson();
		}
		else
			return null;		
	}

	/**
	 * Returns the cookies for url from the engine's store, or null without the login permission.
	 */
	public String getQCookies(String url) {
		if (!checkLoginPermission())
			return null;
		
		return BrowserEngine3.getInstance().getCookie(url);
	}

	@JavascriptInterface
	public String getQQInfo() {
		if (!checkApiPermission())
			return null;

		return getAllAccountsJson();
	}
	
	/**
	 * Same as getQQInfo() but limited to the one matching uin.
	 */
	public String getQQInfo(String uin) {
		if (!checkApiPermission())
			return null;

		getAccountListJson(uin);
		return getAccountListJson(uin);
	}
	
	public String getSynchronizeTime() {

		return getSyncTimeText();
	}

	/**
	 * Returns an empty string when no user is logged in; no permission is checked.
	 */
	@JavascriptInterface
	public String getQBID() {
		String qbid = "";		
		if(!AccountManager.getInstance().isUserLogined())
		{
			return qbid;
		}
		else
			qbid = AccountManager.getInstance().getQBId();
		
		return qbid;
	}
	
	
	/**
	 * Logout is posted to uiHandler, so it runs on the main looper after this call returns.
	 */
	public void logout() {
		if (!checkApiPermission())
			return;

		sendLogoutMessage();
	}

	private void sendLogoutMessage() {
		uiHandler.sendEmptyMessage(MSG_LOGOUT);
	}

	public void setLoginInfo(String jsonStr) {
		if (!checkLoginPermission())
			return;

		restoreAccountFromJson(jsonStr);
	}

	public void setLoginInfo(String jsonStr, String activity) {
		if (!checkLoginPermission())
			return;

		restoreAccountFromJson(jsonStr);
	}

	/**
	 * Writes the current sid as a cookie on five fixed domains, valid for 180 days; nothing is
	 * written without a current user.
	 */
	public void setQCookies() {
		if (!checkLoginPermission())
			return;

		AccountInfo info = AccountManager.getInstance().getCurrentUserInfo();
		if (info != null) {
			String sid = info.getSid();

			setQCookies("sid", sid, ".qq.com", "/;", 180);
			setQCookies("sid", sid, ".soso.com", "/;", 180);
			setQCookies("sid", sid, ".myapp.com", "/;", 180);
			setQCookies("sid", sid, ".qzone.com", "/;", 180);
			setQCookies("sid", sid, ".wenwen.com", "/;", 180);
		}
	}

	public void setQCookies(String name, String value, String domain,
			String path, int valid) {
		if (!checkLoginPermission())
			return;

		jsCallsetQCookies(name, value, domain, path, valid);
	}

	@JavascriptInterface
	public void synchronize(String callback) {
		if (!checkApiPermission())
			return;

		syncAccount(callback);

	}

	private String getSyncTimeText() {
		long time = SettingManager.getInstance().getLastSyncTime();
		return (time != 0) ? StringUtils.dataFormatTranslator(time,
				ResourceUtils.getString(R.string.sync_date_format)) : "";
	}

	/**
	 * Date pattern for the cookie expires attribute, always formatted in GMT.
	 */
	public static final String NETSCAPE_COOKIE_DATE_FORMAT = "EEE, dd-MMM-yy HH:mm:ss 'GMT'";

	/**
	 * Writes name=value for domain; an empty value or domain, a malformed URL, or a URL that
	 * UrlUtils2 rejects writes nothing.
	 */
	public static void jsCallsetQCookies(String name, String value, String domain, String path, int valid) {
		if (StringUtils.isEmpty(value) || StringUtils.isEmpty(domain)) {
			return;
		}

		String urlDomain = domain.startsWith(".") ? domain.substring(1) : domain;
		URL url = null;

		try {
			url = new URL("http://www." + urlDomain);
		} catch (MalformedURLException e) {
			return;
		}		
		if (!UrlUtils2.isTrustedUrl(url.toString(), false))
			return;

		// Locale.ENGLISH keeps the day and month names in English whatever the device locale is.
		SimpleDateFormat sdf = new SimpleDateFormat(NETSCAPE_COOKIE_DATE_FORMAT, Locale.ENGLISH);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Calendar cd = Calendar.getInstance();
		// The expiry is valid days from now; for example, 180 puts it about six months ahead.
		cd.add(Calendar.DAY_OF_MONTH, valid);
		String expiredTime = sdf.format(cd.getTime());

		// 设置cookie
		String cookie = name + "=" + value + "; domain=" + domain + "; path=" + path + ";expires=" + expiredTime;
		BrowserEngine3.getInstance().setCookie(url.toString(), cookie);
	}
}
