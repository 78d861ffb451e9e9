/*
 * Keeps the client's channel identity and its routing IP lists, and acts as the callback for the
 * routing requests it builds. The channel is read from a saved preference, a bundled
 * "channel.ini", a file in the native library directory and a system-wide ini. It is memoized in
 * static fields and loaded once per instance by initChannelInfo. Route-URL requests (type 2) are
 * gated by requestPending, so a second one cannot be built until a callback clears the first.
 * IP-list requests (types 53 and 54) end in handleIpListResponse, which hands the lists to other
 * components, records an expiry and rewrites the cache. saveToCache and loadFromCache share one
 * binary layout of the instance fields, so their field order must stay identical.
 */
package com.tencent.mtt.base.wup;

import MTT.JSApiWhitelistItem;
import MTT.JoinIPInfo;
import MTT.RouteIPListReq;
import MTT.RouteIPListRsp;
import MTT.RouteUrlReq;
import MTT.RouteUrlRsp;
import MTT.UserBase;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.net.NetworkUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.push.service.PushManager;
import com.tencent.mtt.browser.setting.prefs.AppSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class GuidUtils
  implements IWUPRequestCallBack
{
  public static byte[] channelBytes = null;
  /**
   * Memo for loadChannelId; "" means not yet resolved, and nothing in this class clears it once
   * set.
   */
  private static String channelCache = "";
  /**
   * Separate memo for loadCachedChannel, independent of channelCache.
   */
  private static String channelName = null;
  private static String emptyChannel = "";
  /**
   * Entries keyed by APN name, filled by loadFromCache and written first in the cache by
   * saveToCache.
   */
  public Hashtable<String, ApnEntry> apnIpMap;
  private final int maxEntries = 10000;
  private String deviceId;
  /**
   * Persisted near the end of the cache; readStringList drops empty entries when it is reloaded.
   */
  private ArrayList<String> ipBlackList;
  public ArrayList<String> ipList;
  public ArrayList<String> backupIpList;
  public int ipTtl;
  public int ipPriority;
  /**
   * loadFromCache rejects the whole cache if this is outside 0 to 2.
   */
  public int ipSource;
  /**
   * Written as the last byte of the cache file.
   */
  private byte protocolType = 0;
  private String channelOverride = "";
  private String sysChannel = "";
  private String savedChannel = "";
  private String channel = "";
  /**
   * Set before any reads in initChannelInfo, so the lazy getters trigger the reads at most once
   * per instance, even if a channel stays empty.
   */
  private boolean channelLoaded = false;
  private ArrayList<JSApiWhitelistItem> jsApiWhitelist = null;
  /**
   * Set inside a synchronized block in createRouteUrlRequest and cleared only by the type-2
   * branches of the two callbacks.
   */
  private volatile boolean requestPending = false;
  /** The route parameter sent with route requests ("" unless set). */
  public String routeParam = "";
  /** The network stack the client uses: 0 the default (Chromium) one, 1 the system one. */
  public int networkMode = 0;
  
  /** The one client, as UserAgentUtils2 keeps it. */
  public static GuidUtils getInstance()
  {
    return UserAgentUtils2.getWupClient();
  }
  
  public static String getChannelId()
  {
    return loadChannelId();
  }
  
  public static String getGuidString()
  {
    return WupConfig.getInstance().getGuid();
  }
  
  public static String getImei()
  {
    return DeviceUtils.getImei();
  }
  
  /** The WUP server in use (for the debug info). */
  public static String getServerInfo()
  {
    return WupServerManager.getServerAddress();
  }
  
  /** The first-generation QUA: the default user agent. */
  public static String getQua1()
  {
    return UserAgentUtils2.getDefaultUserAgent();
  }
  
  public String getClientId()
  {
    return WupConfig.getInstance().getGuid();
  }
  
  public boolean isInitialized()
  {
    return this.channelLoaded;
  }
  
  /** Reads the channel and the cached IP lists. */
  public void initialize()
  {
    initChannelInfo();
    loadFromCacheDefault();
  }
  
  public GuidUtils()
  {
    // Allocates every list and the map, so the cache and response code can call clear() and add()
    // without null checks.
    reset();
  }
  
  private void saveIpList(String key, ArrayList<String> ipList)
  {
    WupServerManager.saveProxyList(key, ipList);
  }
  
  private void saveChannelFile(byte[] data)
  {
    if ((data != null) && (data.length > 0)) {
      FileUtils.save(new File(ConfigUtils2.getDir(".Application", 0), DeviceUtils.getChannelFilePrefix() + ".channel"), data);
    }
  }
  
  private void setChannelOverride(String channelOverride)
  {
    this.channelOverride = channelOverride;
  }
  
  private void reportIpList(ArrayList<String> ips)
  {
    NetworkUtils.reportIpList(ips);
  }
  
  private void clearIpList(ArrayList<String> ips)
  {
    NetworkUtils.clearIpList(ips);
  }
  
  /**
   * Resolves the channel in this order: the static memo, the saved preference, "channel.ini", then
   * libqbchannel.so in the native library directory. Both files are parsed as Properties with the
   * key CHANNEL. Exceptions are swallowed, and if nothing is found the result is "0".
   */
  public static String loadChannelId()
  {
    if (!StringUtils.isEmpty(channelCache)) {
      return channelCache;
    }
    String channelValue = AppSettings.getInstance().getSavedChannel();
    if (!TextUtils.isEmpty(channelValue))
    {
      // The preference value is memoized and returned untrimmed; only the file path below passes
      // through trim().
      channelCache = channelValue;
      return channelCache;
    }
    InputStream stream = null;
    try
    {
      stream = ConfigUtils2.getInputStream("channel.ini");
      if (stream == null)
      {
        // Fall back to the channel file shipped with the native libraries
        File file = new File(ConfigUtils2.getNativeLibraryDir(AppContext.getContext()), "libqbchannel.so");
        if ((file != null) && (file.exists()) && (file.canRead())) {
          stream = FileUtils.openInputStream(file);
        }
      }
      if (stream != null)
      {
        Properties properties = new Properties();
        properties.load(stream);
        channelValue = properties.getProperty("CHANNEL");
      }
    }
    catch (Exception e) {}
    finally
    {
      if (stream != null) {
        try
        {
          stream.close();
        }
        catch (IOException e) {}
      }
    }
    // For example, a file line "CHANNEL=123 " loads as "123 " because Properties keeps trailing
    // spaces, and trim() makes it "123".
    channelCache = (StringUtils.isEmpty(channelValue) ? "0" : channelValue).trim();
    return channelCache;
  }
  
  /**
   * Unlike loadChannelId, this checks no preference and has no native-library fallback, and it
   * opens the file through openInputStream rather than getInputStream. Its result is not trimmed,
   * and an empty result becomes "0".
   */
  public static String loadCachedChannel()
  {
    if (!StringUtils.isEmpty(channelName)) {
      return channelName;
    }
    String result = "";
    InputStream stream = null;
    try
    {
      stream = ConfigUtils2.openInputStream("channel.ini");
      if (stream != null)
      {
        Properties properties = new Properties();
        properties.load(stream);
        result = properties.getProperty("CHANNEL");
      }
    }
    catch (FileNotFoundException e) {}
    catch (Exception e) {}
    finally
    {
      if (stream != null) {
        try
        {
          stream.close();
        }
        catch (IOException e) {}
      }
    }
    if (StringUtils.isEmpty(result)) {
      result = "0";
    }
    channelName = result;
    return result;
  }
  
  private String readSavedChannel()
  {
    File dir = ConfigUtils2.getDir(".Application", 0);
    ByteBuffer buffer = FileUtils.read(new File(dir, DeviceUtils.getChannelFilePrefix() + ".channel"));
    // Only the bytes up to position() are decoded, using the default charset, which matches
    // getBytes() in initChannelInfo. An absent or empty file yields "".
    String value = (buffer != null) && (buffer.position() > 0) ? new String(buffer.array(), 0, buffer.position()) : "";
    // Runs after the String is built, because new String copies the bytes out of the array first.
    FileUtils.getInstance().releaseByteBuffer(buffer);
    return value;
  }
  
  /**
   * Returns "" when the file is missing, unreadable or fails to parse. It returns null when the
   * file has no CHANNEL key, and getSysChannel's TextUtils.isEmpty check covers that case.
   */
  private String readSystemChannel()
  {
    String systemChannel = "";
    InputStream stream = null;
    try
    {
      File file = new File("/system/etc/ChnConf.ini");
      if ((file != null) && (file.exists()) && (file.canRead())) {
        stream = FileUtils.openInputStream(file);
      }
      if (stream != null)
      {
        Properties properties = new Properties();
        properties.load(stream);
        systemChannel = properties.getProperty("CHANNEL");
      }
    }
    catch (Exception e) {}
    finally
    {
      if (stream != null) {
        try
        {
          stream.close();
        }
        catch (IOException e) {}
      }
    }
    return systemChannel;
  }
  
  /**
   * Asks for types 8, 7, 10 and 11, plus 1 unless onlyProxy is set. buildIpListRequest tags the
   * request 53, and this overrides it to 54, so onWUPTaskFail reports it with the flag true.
   * handleIpListResponse acts on types 1, 7, 10 and 11, and type 8 falls to its default branch.
   */
  public WUPRequest createIpListRequest(boolean onlyProxy)
  {
    ArrayList<Integer> typeList = new ArrayList<>();
    typeList.add(Integer.valueOf(8));
    typeList.add(Integer.valueOf(7));
    typeList.add(Integer.valueOf(10));
    typeList.add(Integer.valueOf(11));
    if (!onlyProxy) {
      typeList.add(Integer.valueOf(1));
    }
    WUPRequest request = buildIpListRequest(typeList);
    request.setType((byte)54);
    return request;
  }
  
  /**
   * Leaves the channel fields, requestPending, routeParam and networkMode untouched.
   */
  public void reset()
  {
    this.apnIpMap = new Hashtable<>();
    setProtocolType((byte)0);
    this.channelOverride = "";
    this.ipList = new ArrayList<>();
    this.ipBlackList = new ArrayList<>();
    this.jsApiWhitelist = null;
    this.backupIpList = new ArrayList<>();
    this.ipTtl = 0;
    this.ipPriority = 0;
    this.deviceId = null;
    this.ipSource = 0;
  }
  
  public void setProtocolType(byte protocolType)
  {
    this.protocolType = protocolType;
  }
  
  public void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }
  
  // paramLong is a duration in hours
  public synchronized void saveExpireTime(String paramString, long paramLong)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      String str = ThreadUtils.getCurrentProcessNameIngoreColon(AppContext.getContext());
      paramString = paramString + "_" + str;
      paramLong = System.currentTimeMillis() + paramLong * 60L * 60L * 1000L;
      AppSettings.getInstance().putExpireTime(paramString, paramLong);
    }
  }
  
  public void setJsApiWhitelist(ArrayList<JSApiWhitelistItem> whitelist)
  {
    this.jsApiWhitelist = whitelist;
  }
  
  /**
   * Returns false only while a stored expiry lies in the future; a missing (0) or past expiry
   * allows the request.
   */
  public synchronized boolean isRequestAllowed(int paramInt)
  {
    boolean bool = true;
    String str = ThreadUtils.getCurrentProcessNameIngoreColon(AppContext.getContext());
    str = Apn.getApnNameWithBSSID(paramInt) + "_" + str;
    long l = AppSettings.getInstance().getExpireTime(str);
    if ((l > 0L) && (System.currentTimeMillis() < l)) {
      bool = false;
    }
    return bool;
  }
  
  /**
   * A missing file returns true and changes nothing. Any read error or count over 10000 returns
   * false, and fields already read keep their new values. The order must mirror saveToCache: APN
   * entries, channel string, ipList, backupIpList, ttl, priority, deviceId, ipSource, blacklist,
   * protocol byte.
   */
  public boolean loadFromCache(Context context)
  {
    File cacheFile = WupFileNames.getPflFile(context);
    if ((cacheFile == null) || (!cacheFile.exists())) {
      return true;
    }
    DataInputStream stream = null;
    try
    {
      stream = new DataInputStream(FileUtils.openInputStream(cacheFile));
      try
      {
        int count = stream.readInt();
        // The bound is checked before clear(), so an oversized count leaves the old map in place.
        if (count > 10000) {
          return false;
        }
        this.apnIpMap.clear();
        for (int i = 0; i < count; i++)
        {
          ApnEntry entry = new ApnEntry();
          entry.readFrom(stream);
          this.apnIpMap.put(entry.getApnName(), entry);
          if (BrowserEngine3.getInstance() != null) {
            // Logs each loaded entry only when the engine instance exists.
            BrowserEngine3.getInstance().log("[load-ip-list][apn=" + entry.apnName + "][list=" + entry + "]");
          }
        }
      }
      catch (Throwable e)
      {
        return false;
      }
      // This read sits outside the inner try blocks, so its failure reaches the outer catch and
      // returns false. The slot holds what saveToCache wrote from getCachedChannel.
      setChannelOverride(stream.readUTF());
      try
      {
        int count = stream.readInt();
        if (count > 10000) {
          return false;
        }
        this.ipList.clear();
        for (int i = 0; i < count; i++) {
          this.ipList.add(stream.readUTF());
        }
      }
      catch (Throwable e)
      {
        // On a failed read the partly filled list is emptied rather than kept.
        this.ipList.clear();
        return false;
      }
      try
      {
        int count = stream.readInt();
        if (count > 10000) {
          return false;
        }
        this.backupIpList.clear();
        for (int i = 0; i < count; i++) {
          this.backupIpList.add(stream.readUTF());
        }
      }
      catch (Throwable e)
      {
        this.backupIpList.clear();
        return false;
      }
      try
      {
        this.ipTtl = stream.readInt();
        this.ipPriority = stream.readInt();
      }
      catch (Throwable e)
      {
        return false;
      }
      try
      {
        this.deviceId = stream.readUTF();
      }
      catch (Throwable e)
      {
        return false;
      }
      try
      {
        this.ipSource = stream.readInt();
        if ((this.ipSource < 0) || (this.ipSource > 2)) {
          return false;
        }
      }
      catch (Throwable e)
      {
        return false;
      }
      // readStringList clears the blacklist only after accepting the count, and it skips empty
      // strings.
      if (!readStringList(stream, this.ipBlackList)) {
        return false;
      }
      setProtocolType(stream.readByte());
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
    finally
    {
      if (stream != null) {
        try
        {
          stream.close();
        }
        catch (IOException e) {}
      }
    }
  }
  
  public boolean loadFromCacheDefault()
  {
    return loadFromCache(AppContext.getContext());
  }
  
  /**
   * Writes fields in the order loadFromCache reads them. Null strings are written as "" because
   * writeUTF cannot take null. Errors are swallowed, so a failure can leave a truncated file that
   * a later load rejects.
   */
  public void saveToCache()
  {
    File cacheFile = WupFileNames.getPflFile(AppContext.getContext());
    DataOutputStream stream = null;
    try
    {
      if (!cacheFile.exists()) {
        cacheFile.createNewFile();
      }
      stream = new DataOutputStream(FileUtils.openOutputStream(cacheFile));
      stream.writeInt(this.apnIpMap.size());
      // Hashtable enumeration order is unspecified, which is harmless because loading re-keys each
      // entry by its APN name.
      Enumeration<ApnEntry> entries = this.apnIpMap.elements();
      while (entries.hasMoreElements()) {
        entries.nextElement().writeTo(stream);
      }
      // May run initChannelInfo if the saved channel has not been read yet.
      String cachedChannel = getCachedChannel();
      stream.writeUTF(cachedChannel == null ? "" : cachedChannel);
      stream.writeInt(this.ipList.size());
      for (int i = 0; i < this.ipList.size(); i++)
      {
        String value = this.ipList.get(i);
        if (value == null) {
          value = "";
        }
        stream.writeUTF(value);
      }
      stream.writeInt(this.backupIpList.size());
      for (int i = 0; i < this.backupIpList.size(); i++)
      {
        String value = this.backupIpList.get(i);
        if (value == null) {
          value = "";
        }
        stream.writeUTF(value);
      }
      stream.writeInt(this.ipTtl);
      stream.writeInt(this.ipPriority);
      stream.writeUTF(this.deviceId == null ? "" : this.deviceId);
      stream.writeInt(this.ipSource);
      stream.writeInt(this.ipBlackList.size());
      for (int i = 0; i < this.ipBlackList.size(); i++)
      {
        String value = this.ipBlackList.get(i);
        if (value == null) {
          value = "";
        }
        stream.writeUTF(value);
      }
      stream.writeByte(getProtocolType());
    }
    catch (Throwable e) {}
    finally
    {
      if (stream != null) {
        try
        {
          stream.close();
        }
        catch (Exception e) {}
      }
    }
  }
  
  /**
   * Created lazily, so callers always get a list, the same one on each call until
   * setJsApiWhitelist replaces it.
   */
  public ArrayList<JSApiWhitelistItem> getJsApiWhitelist()
  {
    if (this.jsApiWhitelist == null) {
      this.jsApiWhitelist = new ArrayList<JSApiWhitelistItem>();
    }
    return this.jsApiWhitelist;
  }
  
  public WUPRequest createDefaultRouteUrlRequest()
  {
    return createRouteUrlRequest(null);
  }
  
  /**
   * The check-and-set under the lock makes concurrent callers get null while one route request is
   * outstanding, so callers must handle null. The bind object travels with the request and is
   * handed back to WupRequestManager in either callback.
   */
  public WUPRequest createRouteUrlRequest(Object bindObject)
  {
    synchronized (this)
    {
      if (this.requestPending) {
        return null;
      }
      this.requestPending = true;
    }
    WUPRequest request = new WUPRequest("proxyip", "getUrlsByUser");
    RouteUrlReq req = new RouteUrlReq();
    req.userBase = WupConfig.createUserBase(1);
    // Reads routeParam from the shared instance that UserAgentUtils2 returns, not from this
    // object.
    req.routeParam = GuidUtils.getInstance().routeParam;
    request.put("req", req);
    request.setRequestCallBack(this);
    request.setType((byte)2);
    request.setBindObject(bindObject);
    return request;
  }
  
  /**
   * Ignores a missing or negative return code and a missing "rsp". Status 2 empties both lists and
   * zeroes the ttl and priority. Status 1 takes the response's lists, with null replaced by an
   * empty list, plus its ttl and priority. Any other status changes nothing.
   */
  public void handleRouteUrlResponse(WUPResponseBase response)
  {
    Integer returnCode = response.getReturnCode();
    if ((returnCode == null) || (returnCode.intValue() < 0)) {
      return;
    }
    RouteUrlRsp rsp = (RouteUrlRsp)response.get("rsp");
    if (rsp == null) {
      return;
    }
    switch (rsp.status)
    {
    case 2: 
      this.ipList.clear();
      this.backupIpList.clear();
      this.ipTtl = 0;
      this.ipPriority = 0;
      return;
    case 1: 
      ArrayList<String> urls = rsp.ipList;
      if (urls == null) {
        urls = new ArrayList<>();
      }
      ArrayList<String> backupUrls = rsp.backupIpList;
      if (backupUrls == null) {
        backupUrls = new ArrayList<>();
      }
      this.ipList = urls;
      this.backupIpList = backupUrls;
      this.ipTtl = rsp.ttl;
      this.ipPriority = rsp.priority;
      return;
    default: 
      return;
    }
  }
  
  /**
   * For type 2 the pending flag is cleared even when the response is null, so another route
   * request can then be built. Types 53 and 54 share one handler but never touch requestPending.
   */
  @Override
  public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
  {
    switch (request.getType())
    {
    case 2: 
      if (response != null)
      {
        handleRouteUrlResponse(response);
        AppSettings.getInstance().onRouteUrlUpdated();
        Object bindObject = request.getBindObject();
        WupRequestManager.getInstance().notifySuccess(bindObject, "");
      }
      this.requestPending = false;
      return;
    case 53: 
    case 54: 
      if (response != null)
      {
        handleIpListResponse(response);
        AppSettings.getInstance().onIpListUpdated();
      }
      return;
    default: 
      return;
    }
  }
  
  @Override
  public void onWUPTaskFail(WUPRequestBase request)
  {
    // A null request is ignored, and in that case requestPending is not cleared.
    if (request == null) {
      return;
    }
    switch (request.getType())
    {
    case 2: 
      Object bindObject = request.getBindObject();
      WupRequestManager.getInstance().notifyFailed(bindObject);
      this.requestPending = false;
      return;
    case 53: 
      // Type 53 is reported with false and type 54 with true, the flag separating the two IP-list
      // request kinds.
      StatManager.getInstance().reportFailure(false, request.getFailedReason());
      return;
    case 54: 
      StatManager.getInstance().reportFailure(true, request.getFailedReason());
      return;
    default: 
      return;
    }
  }
  
  /**
   * Describes the current network for the router. Network type 1 is sent with the Wi-Fi name, and
   * any other type with the mobile name. Missing names and carriers become "UNKNOW". The network
   * code joins prefix and suffix, with "NULL" for an empty part; for example, prefix "460" and an
   * empty suffix give "460NULL".
   */
  public WUPRequest buildIpListRequest(ArrayList<Integer> typeList)
  {
    WUPRequest request = new WUPRequest("proxyip", "getIPListByRouter");
    RouteIPListReq req = new RouteIPListReq();
    UserBase userBase = WupConfig.createUserBase(3);
    userBase.apn = Apn.getApnNameWithBSSID(Apn.getApnTypeS());
    req.userBase = userBase;
    req.typeList = typeList;
    req.networkType = NetworkUtils.getNetworkType();
    if (req.networkType == 1)
    {
      String wifiName = NetworkUtils.getWifiName();
      req.networkName = TextUtils.isEmpty(wifiName) ? "UNKNOW" : wifiName;
    }
    else
    {
      String mobileName = NetworkUtils.getMobileName();
      req.networkName = TextUtils.isEmpty(mobileName) ? "UNKNOW" : mobileName;
    }
    StringBuilder builder = new StringBuilder();
    String prefix = NetworkUtils.getCodePrefix();
    if (TextUtils.isEmpty(prefix)) {
      builder.append("NULL");
    } else {
      builder.append(prefix);
    }
    String suffix = NetworkUtils.getCodeSuffix();
    if (TextUtils.isEmpty(suffix)) {
      builder.append("NULL");
    } else {
      builder.append(suffix);
    }
    req.networkCode = builder.toString();
    String carrier = NetworkUtils.getCarrier();
    req.carrier = TextUtils.isEmpty(carrier) ? "UNKNOW" : carrier;
    request.put("req", req);
    request.setRequestCallBack(this);
    request.setType((byte)53);
    request.setUrl("http://router.example:8080");
    return request;
  }
  
  /**
   * Returns false on a read error or a count over 10000, and the list is cleared only after the
   * count is accepted. Empty strings are skipped, so entries saved as "" from null do not come
   * back.
   */
  public boolean readStringList(DataInputStream in, ArrayList<String> list)
  {
    boolean result = false;
    try
    {
      int count = in.readInt();
      if (count <= 10000)
      {
        list.clear();
        for (int i = 0; i < count; i++)
        {
          String value = in.readUTF();
          if ((value != null) && (value.length() > 0)) {
            list.add(value);
          }
        }
        result = true;
      }
    }
    catch (Throwable e) {}
    return result;
  }
  
  /** Applies networkMode: it becomes the protocol type saved with the cache. */
  public void updateSettings()
  {
    // The cast keeps only the low byte of networkMode, which is enough for the values 0 and 1.
    setProtocolType((byte) this.networkMode);
    saveToCache();
  }
  
  public byte getProtocolType()
  {
    return this.protocolType;
  }
  
  /**
   * Ignores a missing or negative return code and a missing "rsp". Type 1 lists are saved under a
   * key joining netKey, carrierKey, areaKey, extraKey and "wup". Types 7, 10 and 11 hand their
   * lists off and lower the expiry to the smallest ttl, starting from 8 hours; for example, ttls
   * of 24 and 4 give 4 hours.
   */
  public void handleIpListResponse(WUPResponseBase response)
  {
    Integer returnCode = response.getReturnCode();
    if ((returnCode == null) || (returnCode.intValue() < 0)) {
      return;
    }
    RouteIPListRsp rsp = (RouteIPListRsp)response.get("rsp");
    if (rsp == null) {
      return;
    }
    ArrayList<JoinIPInfo> infoList = rsp.ipInfoList;
    long expireHours = 8L;
    boolean hasExpiry = false;
    for (JoinIPInfo info : infoList)
    {
      switch (info.type)
      {
      case 1: 
        saveIpList(rsp.netKey + rsp.carrierKey + rsp.areaKey + rsp.extraKey + "wup", info.ipList);
        break;
      case 7: 
        clearIpList(info.ipList);
        expireHours = Math.min(expireHours, info.ttl);
        hasExpiry = true;
        break;
      case 10: 
        PushManager.getInstance().setIpList(info.ipList);
        expireHours = Math.min(expireHours, info.ttl);
        hasExpiry = true;
        break;
      case 11: 
        reportIpList(info.ipList);
        expireHours = Math.min(expireHours, info.ttl);
        hasExpiry = true;
        break;
      default: 
        break;
      }
    }
    // Routing is enabled exactly when the response status is 0, and applyRouteConfig is then
    // called to apply that setting.
    NetworkUtils.setRouteEnabled(rsp.status == 0);
    NetworkUtils.applyRouteConfig();
    AppSettings.getInstance().setIpListReceived(true);
    // An expiry is stored only if a type 7, 10 or 11 entry arrived; otherwise isRequestAllowed
    // keeps whatever expiry was stored before.
    if (hasExpiry) {
      saveExpireTime(rsp.expireKey, expireHours);
    }
    // Persists this object's fields; the per-type lists handed off above are not part of this
    // cache.
    saveToCache();
  }
  
  public String getSysChannel()
  {
    // channelLoaded stops initChannelInfo from rerunning, so a value that was empty after the
    // first load stays empty.
    if (TextUtils.isEmpty(this.sysChannel)) {
      initChannelInfo();
    }
    return this.sysChannel;
  }
  
  public String getChannel()
  {
    if (TextUtils.isEmpty(this.channel)) {
      initChannelInfo();
    }
    return this.channel;
  }
  
  public String getCachedChannel()
  {
    if (TextUtils.isEmpty(this.savedChannel)) {
      initChannelInfo();
    }
    return this.savedChannel;
  }
  
  /**
   * Runs its reads once per instance. When no per-device channel file exists yet, the value from
   * loadChannelId is written to that file, so later runs read it back from there. In that case
   * savedChannel and channel hold the same string.
   */
  public void initChannelInfo()
  {
    if (!this.channelLoaded)
    {
      this.channelLoaded = true;
      this.sysChannel = readSystemChannel();
      this.savedChannel = readSavedChannel();
      if (TextUtils.isEmpty(this.savedChannel))
      {
        this.savedChannel = loadChannelId();
        saveChannelFile(this.savedChannel.getBytes());
      }
      this.channel = loadChannelId();
    }
  }
  
  @Override
  public IBinder asBinder()
  {
    return null;
  }
  
  /**
   * Per-APN IP record stored in the cache. The layout is the name, a count and, only when the
   * count is positive, the IPs, limit and timestamp.
   */
  private class ApnEntry
  {
    public String apnName;
    private ArrayList<String> ipList = null;
    private long timestamp = 0L;
    private int switchMode = 0;
    private int limit = 10;
    
    public String getApnName()
    {
      return this.apnName;
    }
    
    public void readFrom(DataInputStream in)
      throws IOException
    {
      this.apnName = in.readUTF();
      // With a count of 0, ipList stays null and limit keeps its default of 10, matching writeTo's
      // short form for an empty list.
      int count = in.readInt();
      if (count > 0)
      {
        this.ipList = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
          this.ipList.add(in.readUTF());
        }
        this.limit = in.readInt();
        this.timestamp = in.readLong();
      }
    }
    
    public void writeTo(DataOutputStream out)
      throws IOException
    {
      out.writeUTF(this.apnName);
      // A null or empty list writes just the name and 0, so readFrom reads nothing more for this
      // entry.
      if ((this.ipList == null) || (this.ipList.isEmpty()))
      {
        out.writeInt(0);
        return;
      }
      out.writeInt(this.ipList.size());
      for (int i = 0; i < this.ipList.size(); i++)
      {
        String str = this.ipList.get(i);
        if (str == null) {
          str = "";
        }
        out.writeUTF(str);
      }
      out.writeInt(this.limit);
      out.writeLong(this.timestamp);
    }
    
    @Override
    public String toString()
    {
      // switchMode is not persisted and appears only here.
      return "apn=" + this.apnName + "; " + this.ipList + "; switch=" + this.switchMode;
    }
  }
}
