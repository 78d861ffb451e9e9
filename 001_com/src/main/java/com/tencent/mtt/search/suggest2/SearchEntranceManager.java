/*
 * Keeps the search box's vertical entrances and the hot words for each vertical type, starting
 * from three built-in entrances and refreshing them from a disk cache and from two WUP server
 * calls. The singleton constructor posts background loads of the cached JCE-encoded responses.
 * requestEntrance asks the server for entrances, and onWUPTaskSuccess then stores the returned
 * auth and comma-joined type list, applies the items, sends requestHotWords for those types and
 * writes the response to disk; a hot-words response is stored, applied and written the same way.
 * Each apply method accepts a response only when its auth equals the auth now stored for that
 * kind, then swaps in a fresh collection and notifies the callback or every listener. Reads and
 * writes of each cache file are serialized on entranceLock or hotWordsLock.
 */
package com.tencent.mtt.search.suggest2;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceSynchronizedPool;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.ClientIdProvider;
import com.tencent.mtt.base.utils.UserAgentUtils2;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WupConfig;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.storage.SettingStorage;
import com.tencent.mtt.external.search.res.ids.IntIds;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalHotWords;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalHotWordsReq;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalHotWordsRsp;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalItem;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalReq;
import com.tencent.mtt.search.network.MTT.SmartBox_VerticalRsp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the WUP callback for both requests, so onWUPTaskSuccess tells entrance and hot-words
 * responses apart by the runtime type of the "rsp" object.
 */
public class SearchEntranceManager implements IWUPRequestCallBack {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile SearchEntranceManager instance = null;

    /**
     * Keyed by vertical type; stays null until a hot-words response is applied, and is replaced
     * whole rather than edited in place.
     */
    private volatile SparseArray<SmartBox_VerticalHotWords> hotWords;
    /**
     * Replaced whole by applyEntrance, so a reader holding the old list keeps a consistent
     * snapshot.
     */
    private volatile ArrayList<HotWord> entranceItems;
    /**
     * Copy-on-write so applyHotWords can iterate on a background thread while listeners are added
     * or removed elsewhere.
     */
    private CopyOnWriteArrayList<HotWordsListener> listeners;
    /**
     * Only one callback is held; setCallback overwrites any earlier one.
     */
    private EntranceCallback callback;
    
    /**
     * These locks guard only the cache files, one per kind, not the in-memory fields.
     */
    Object entranceLock = new Object();
    Object hotWordsLock = new Object();

    /**
     * Checks once without the lock for speed and again inside it, so only one instance is ever
     * created.
     */
    public static SearchEntranceManager getInstance() {
        if (instance == null) {
            synchronized (SearchEntranceManager.class) {
                if (instance == null) {
                    instance = new SearchEntranceManager();
                }
            }
        }
        return instance;
    }

    /**
     * The defaults are filled in before the loads are posted, so getEntranceItems returns three
     * items until cached or server data replaces them.
     */
    private SearchEntranceManager() {
        hotWords = null;
        entranceItems = null;
        listeners = new CopyOnWriteArrayList<HotWordsListener>();

        entranceItems = new ArrayList<HotWord>();
        // 先加载本地默认的入口，避免无入口的情况
        entranceItems.add(new HotWord(ResourceUtils.getString(IntIds.searchEntranceTitle1), 1, "",
                ResourceUtils.getString(IntIds.searchEntranceIcon1)));
        entranceItems.add(new HotWord(ResourceUtils.getString(IntIds.searchEntranceTitle2), 2, "",
                ResourceUtils.getString(IntIds.searchEntranceIcon2)));
        entranceItems.add(new HotWord(ResourceUtils.getString(IntIds.searchEntranceTitle3), 3, "",
                ResourceUtils.getString(IntIds.searchEntranceIcon3)));
        
        // Both loads run later on an IO thread, so the constructor returns before any cache is
        // applied; if cached entrances are applied before setCallback is called, no callback fires
        // for them.
        loadEntrance();
        loadHotWords();
    }

    /**
     * Returns null both when no hot words were applied yet and when the type has no entry.
     */
    public SmartBox_VerticalHotWords getHotWords(int type) {
        return hotWords != null ? hotWords.get(type) : null;
    }

    /**
     * Returns the current list itself, not a copy.
     */
    public ArrayList<HotWord> getEntranceItems() {
        return entranceItems;
    }

    /**
     * Linear scan that returns the first item with a matching type, or null when none matches.
     */
    public HotWord findEntranceByType(int type) {
        if (entranceItems != null) {
            for (HotWord w : entranceItems) {
                if (w.type == type)
                    return w;
            }
        }
        return null;
    }

    /**
     * The contains check keeps a listener from being registered twice and notified twice per
     * change.
     */
    public void addListener(HotWordsListener listener) {
        if (listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public void removeListener(HotWordsListener listener) {
        listeners.remove(listener);
    }

    public void setCallback(EntranceCallback callback) {
        this.callback = callback;
    }

    public void requestEntrance() {
        WUPRequest request = new WUPRequest("smartboxsearch", "getVerticalInfo");

        SmartBox_VerticalReq req = new SmartBox_VerticalReq();
        // Sends back the auth the server returned last time; the server's reply carries the auth
        // that applyEntrance later compares against.
        req.auth = AppSettings.getInstance().getString3("key_search_entrance_auth", "");
        req.guid = WupConfig.getInstance().getGuid();
        req.userAgent = UserAgentUtils2.getDefaultUserAgent();
        req.clientId = ClientIdProvider.getClientId();

        request.put("req", req);
        request.setRequestCallBack(this);
        WUPTaskProxy.send(request);
    }

    /**
     * Parses the stored type list, for example "1,2,5" into [1, 2, 5], and asks for hot words of
     * those types. An empty setting sends nothing, and a piece that is not an integer throws
     * NumberFormatException, which the catch swallows, so no request goes out.
     */
    public void requestHotWords() {
        try {
            String typeStr = AppSettings.getInstance().getString3("key_search_entrance_type", "");
            if (!TextUtils.isEmpty(typeStr)) {
                String[] types = typeStr.split(",");
                if (types != null && types.length > 0) {
                    ArrayList<Integer> typeIntList = new ArrayList<Integer>();
                    for (String s : types) {
                        typeIntList.add(Integer.parseInt(s));
                    }

                    WUPRequest hotWordsRequest = new WUPRequest("smartboxsearch", "getVerticalHotWords");
                    SmartBox_VerticalHotWordsReq hotWordsReq = new SmartBox_VerticalHotWordsReq();
                    hotWordsReq.auth = AppSettings.getInstance().getString3("key_search_hotword_auth", "");
                    hotWordsReq.guid = WupConfig.getInstance().getGuid();
                    hotWordsReq.userAgent = UserAgentUtils2.getDefaultUserAgent();
                    hotWordsReq.clientId = ClientIdProvider.getClientId();
                    hotWordsReq.types = typeIntList;

                    hotWordsRequest.put("req", hotWordsReq);
                    hotWordsRequest.setRequestCallBack(this);
                    WUPTaskProxy.send(hotWordsRequest);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null, so no binder is exposed for this callback.
     */
    @Override
    public IBinder asBinder() {
        return null;
    }

    /**
     * A failed request changes nothing; the current entrances and hot words stay in place.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase request) throws RemoteException {

    }

    /**
     * Ignores a null or empty response and one whose auth differs from the stored hot-word auth.
     * Null values are dropped, so a map of {1: A, 2: null} yields an array holding only type 1.
     */
    void applyHotWords(SmartBox_VerticalHotWordsRsp rsp) {
        if (rsp != null && rsp.hotWords != null && rsp.hotWords.size() != 0) {
            String auth =  AppSettings.getInstance().getString3("key_search_hotword_auth", "");
            if(TextUtils.equals(auth, rsp.auth) ){
                Map<Integer, SmartBox_VerticalHotWords> newWords = rsp.hotWords;
                SparseArray<SmartBox_VerticalHotWords> newHotWords = new SparseArray<SmartBox_VerticalHotWords>();
                for (Map.Entry<Integer, SmartBox_VerticalHotWords> entry : newWords.entrySet()) {
                    SmartBox_VerticalHotWords words = entry.getValue();

                    if (words != null)
                        newHotWords.append(entry.getKey(), words);
                }
                // Assigned only after the new array is complete, so readers never see it half
                // filled.
                hotWords = newHotWords;

                for (HotWordsListener listener : listeners) {
                    listener.onHotWordsChanged();
                }
            }
        }
    }
    
  /**
   * Copies each non-null server item into a HotWord; the result is used only when the response
   * auth matches the stored entrance auth.
   */
  void applyEntrance(SmartBox_VerticalRsp rsp) {
      if (rsp != null && rsp.items != null && rsp.items.size() != 0) {
          String auth =  AppSettings.getInstance().getString3("key_search_entrance_auth", "");
          if(TextUtils.equals(auth, rsp.auth) ){
              ArrayList<SmartBox_VerticalItem> smartboxItems = rsp.items;
              ArrayList<HotWord> newEntranceItems = new ArrayList<HotWord>();

              for (SmartBox_VerticalItem item : smartboxItems) {
                  if (item == null)
                      continue;
                  HotWord entranceItem = new HotWord();
                  entranceItem.title = item.title;
                  entranceItem.icon = item.icon;
                  entranceItem.type = item.type;
                  entranceItem.url = item.url;
                  newEntranceItems.add(entranceItem);
              }

              // Swapped in only after the list is built, keeping the same snapshot rule as
              // hotWords.
              entranceItems = newEntranceItems;

              if (callback != null) {
                  callback.onEntranceChanged();
              }
          }
      }
  }

    /**
     * The order of steps matters: the auth is stored before applyEntrance so its auth check passes
     * for this response, and the type list is stored before requestHotWords because that method
     * reads it back from settings.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) throws RemoteException {
        if (response != null) {
            Object rsp = response.get("rsp");
            if (rsp != null && rsp instanceof SmartBox_VerticalRsp) {
                SmartBox_VerticalRsp entranceRsp = (SmartBox_VerticalRsp) rsp;
                if (entranceRsp != null && entranceRsp.items != null && entranceRsp.items.size() != 0) {
                    
                    AppSettings.getInstance().putString2("key_search_entrance_auth", entranceRsp.auth);
                    // Builds a comma-joined type list, for example types 1, 2 and 5 give "1,2,5,"
                    // and the substring below trims it to "1,2,5".
                    String types ="";
                    for (SmartBox_VerticalItem item : entranceRsp.items) {
                        types +=  item.type + ",";
                    }
                    if(!TextUtils.isEmpty(types)){
                        types = types.substring(0, types.lastIndexOf(","));
                    }
                    AppSettings.getInstance().putString2("key_search_entrance_type", types);
                    
                    applyEntrance(entranceRsp);
                    requestHotWords();
                    saveEntrance(entranceRsp);
                }
            } else if (rsp != null && rsp instanceof SmartBox_VerticalHotWordsRsp) {
                SmartBox_VerticalHotWordsRsp hotWordsRsp = (SmartBox_VerticalHotWordsRsp) rsp;
                if (hotWordsRsp != null && hotWordsRsp.hotWords != null && hotWordsRsp.hotWords.size() != 0) {
                    
                    // Stored before applyHotWords for the same reason as the entrance auth: the
                    // apply step compares against this value.
                    AppSettings.getInstance().putString2("key_search_hotword_auth", hotWordsRsp.auth);
                    
                    applyHotWords(hotWordsRsp);
                    saveHotWords(hotWordsRsp);
                }
            }
        }
    }

    /**
     * Called on whichever thread ran applyHotWords, which is the IO thread when the cached file is
     * loaded.
     */
    public static interface HotWordsListener {
        public void onHotWordsChanged();
    }

    /**
     * Called on whichever thread ran applyEntrance, including the IO thread during loadEntrance.
     */
    public static interface EntranceCallback {
        public void onEntranceChanged();
    }

    /**
     * Writes the whole hot-words response, auth included, to the cache file on an IO thread. If
     * writing fails, the stored auth is cleared so the file's auth no longer matches it at the
     * next load, and the next request sends the cleared value.
     */
    private void saveHotWords(final SmartBox_VerticalHotWordsRsp rsp) {
        if ((null != rsp) && (null != rsp.hotWords) && (0 != rsp.hotWords.size())) {
            BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    synchronized (hotWordsLock) {
                        File file = new File(SettingStorage.getDataDir(), "search_hotwords");
                        if (null != file) {
                            FileOutputStream fos = null;
                            try {
                                if (false == file.exists()) {
                                    file.createNewFile();
                                }

                                byte[] savedDatas = null;
                                JceOutputStream jbosSave = JceSynchronizedPool.getInstance().acquireout();
                                jbosSave.setServerEncoding("UTF-8");
                                rsp.writeTo(jbosSave);

                                savedDatas = jbosSave.toByteArray();

                                // Opening the stream truncates the file, so it only ever holds the
                                // latest response.
                                fos = new FileOutputStream(file);
                                fos.write(savedDatas, 0, savedDatas.length);
                                fos.flush();
                                JceSynchronizedPool.getInstance().releaseOut(jbosSave);
                            } catch (Exception e) {
                                AppSettings.getInstance().putString2("key_search_hotword_auth", "");
                            } finally {
                                if (null != fos) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {

                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes the whole entrance response to its cache file like saveHotWords. On failure it also
     * clears the type list, so requestHotWords sends nothing until a new entrance response
     * arrives.
     */
    private void saveEntrance(final SmartBox_VerticalRsp rsp) {
        if ((null != rsp) && (null != rsp.items) && (0 != rsp.items.size())) {
            BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    synchronized (entranceLock) {
                        File file = new File(SettingStorage.getDataDir(), "search_entrance_items");
                        if (null != file) {
                            FileOutputStream fos = null;
                            try {
                                if (false == file.exists()) {
                                    file.createNewFile();
                                }

                                byte[] savedDatas = null;
                                JceOutputStream jbosSave = JceSynchronizedPool.getInstance().acquireout();
                                jbosSave.setServerEncoding("UTF-8");
                                rsp.writeTo(jbosSave);

                                savedDatas = jbosSave.toByteArray();

                                fos = new FileOutputStream(file);
                                fos.write(savedDatas, 0, savedDatas.length);
                                fos.flush();
                                JceSynchronizedPool.getInstance().releaseOut(jbosSave);
                            } catch (Exception e) {
                                AppSettings.getInstance().putString2("key_search_entrance_auth", "");
                                AppSettings.getInstance().putString2("key_search_entrance_type", "");
                            } finally {
                                if (null != fos) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {

                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads and decodes the cached entrance response under entranceLock and hands it to
     * applyEntrance, whose auth check rejects a file written under an auth other than the one now
     * stored. A missing file does nothing; a read or decode error clears the stored type list and
     * auth.
     */
    private void loadEntrance() {
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                synchronized (entranceLock) {
                    SmartBox_VerticalRsp rsp = null;
                    File file = new File(SettingStorage.getDataDir(), "search_entrance_items");
                    if ((null != file) && (true == file.exists())) {
                        FileInputStream fins = null;
                        try {
                            fins = new FileInputStream(file);
                            ByteBuffer byteBuf = FileUtils.toByteArray(fins);
                            JceInputStream jbis = new JceInputStream(byteBuf);
                            jbis.setServerEncoding("UTF-8");
                            rsp = new SmartBox_VerticalRsp();
                            rsp.readFrom(jbis);
                            // Returns the buffer to FileUtils once decoding is done; the decoded
                            // object no longer needs it.
                            FileUtils.getInstance().releaseByteBuffer(byteBuf);
                            if (rsp != null && rsp.items != null && rsp.items.size() > 0) {
                                applyEntrance(rsp);
                            }
                        } catch (Exception e) {
                            AppSettings.getInstance().putString2("key_search_entrance_type", "");
                            AppSettings.getInstance().putString2("key_search_entrance_auth", "");
                        } finally {
                            if (null != fins) {
                                try {
                                    fins.close();
                                } catch (IOException e) {

                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Mirrors loadEntrance for the hot-words file under hotWordsLock; a read or decode error
     * clears only the hot-word auth.
     */
    private void loadHotWords() {
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                synchronized (hotWordsLock) {
                    SmartBox_VerticalHotWordsRsp rsp = null;
                    File file = new File(SettingStorage.getDataDir(), "search_hotwords");
                    if ((null != file) && (true == file.exists())) {
                        FileInputStream fis = null;
                        try {
                            fis = new FileInputStream(file);
                            ByteBuffer byteBuf = FileUtils.toByteArray(fis);
                            JceInputStream jbis = new JceInputStream(byteBuf);
                            jbis.setServerEncoding("UTF-8");
                            rsp = new SmartBox_VerticalHotWordsRsp();
                            rsp.readFrom(jbis);
                            FileUtils.getInstance().releaseByteBuffer(byteBuf);
                            // Applies only a non-empty map, so an empty cached response leaves
                            // hotWords unchanged.
                            if (rsp != null && rsp.hotWords != null && rsp.hotWords.size() > 0) {
                                applyHotWords(rsp);
                            }
                        } catch (Exception e) {
                            AppSettings.getInstance().putString2("key_search_hotword_auth", "");
                        } finally {
                            if (null != fis) {
                                try {
                                    fis.close();
                                } catch (IOException e) {

                                }
                            }
                        }
                    }
                }
            }
        });
    }
}
