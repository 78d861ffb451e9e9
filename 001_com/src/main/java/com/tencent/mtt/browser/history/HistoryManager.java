package com.tencent.mtt.browser.history;

import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.AppEnv;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.boot.browser.BrowserLifecycle;
import com.tencent.mtt.browser.layer.TabContainer;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.common.dao.operation.DaoOperation;
import com.tencent.mtt.external.novel.inhost.base.NovelUrlUtils;
import com.tencent.mtt.external.read.inhost.ReadUtils;
import com.tencent.mttkankan.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HistoryManager implements BrowserLifecycle {
    /**
     * Size of the dbStore seed taken from memoryStore, and the item count above which trimOverflow
     * removes the oldest item.
     */
    private static final int MAX_ITEMS = 30;
    public static final int TYPE_VISIT = 4;
    /**
     * Resolved once at class load from the app context; addItem substitutes it when the title
     * equals the url, and getDisplayName then shows the url.
     */
    public static final String noTitle = AppContext.getAppContext().getResources().getString(R.string.no_title);
    private static HistoryManager instance = null;
    private ArrayList<HistoryListener> listeners;
    /**
     * Selects which store serves each call; only loadInBackground and reloadAll change it.
     */
    private boolean loaded;
    private Object loadLock;
    private DbHistoryStore dbStore;
    private MemoryHistoryStore memoryStore;
    private HashMap<String, String> originalUrls;
    /**
     * Counts dbStore adds since the last flush; flushIfNeeded copies them into memoryStore and
     * resets it at 20.
     */
    private int pendingWrites;
    public static final String searchNetworkName = AppContext.getAppContext().getResources().getString(R.string.search_network);
    private boolean syncPending;
    /**
     * Created lazily by putUrlId; while null, getIdForUrl returns -1 for any url.
     */
    private HashMap<String, Integer> urlIds;

    private HistoryManager() {
        this.loaded = false;
        this.loadLock = new Object();
        this.syncPending = false;
        this.pendingWrites = 0;
        this.dbStore = new DbHistoryStore();
        this.memoryStore = new MemoryHistoryStore();
        this.urlIds = null;
        this.originalUrls = null;
        this.listeners = null;
        // Loading runs on the database task thread, so the constructor returns at once and early
        // calls fall back to memoryStore.
        BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            public void doRun() {
                HistoryManager.this.loadInBackground();
            }
        });
    }

    /**
     * Empty urls and the two start-page urls are never recorded; findEntry returns null for them.
     */
    public static boolean isRecordableUrl(String url) {
        return (TextUtils.isEmpty(url) || url.startsWith("http://app.html5.qq.com/x5/index") || url
                .startsWith("http://appdev.html5.qq.com/x5/index")) ? false : true;
    }

    /**
     * True only when incognito is off, the url is not empty or the app-center url, and openType is
     * one of the listed codes or a type TabContainer.isTabOpenType accepts; any other open type
     * gives false.
     */
    public static boolean shouldRecord(String url, byte openType) {
        return (AppSettings.getInstance().getBoolean2("key_incongnito", false) || !(openType == (byte) 3 || openType == (byte) 4 || openType == (byte) 5 || TabContainer.isTabOpenType(openType) || openType == (byte) 2 || openType == (byte) 7 || openType == (byte) 6 || openType == (byte) 16 || openType == (byte) 21 || openType == (byte) 23 || openType == (byte) 9 || openType == (byte) 35 || openType == (byte) 45)
                || isAppCenter(url)) ? false : true;
    }

    /**
     * An empty url counts as the app center, so shouldRecord also rejects empty urls.
     */
    private static boolean isAppCenter(String url) {
        return StringUtils.isEmpty(url) || url.equalsIgnoreCase(ResourceUtils.getString(R.string.app_center));
    }

    /**
     * Creates the singleton on first call, which also queues the background load; later calls
     * return the same instance.
     */
    public static HistoryManager getOrCreateInstance() {
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Never creates the instance, so it returns null until getOrCreateInstance has run once.
     */
    public static HistoryManager getInstance() {
        HistoryManager historyManager;
        synchronized (HistoryManager.class) {
            historyManager = instance;
        }
        return historyManager;
    }

    public static final String infoReadTitle = ResourceUtils.getString(R.string.info_read_title);
    public static final String frequentWxArticle = ResourceUtils.getString(R.string.frequent_wx_article);

    /**
     * Rewrites the item in place and returns it, so many article urls collapse into one portal
     * entry. Video-site entries whose title begins with frequentVideo but differs from it become
     * the single frequent-video entry. A null item or empty url is returned untouched.
     */
    public static BookmarkItem normalizeEntry(BookmarkItem item) {
        if (!(item == null || TextUtils.isEmpty(item.url))) {
            if (ReadUtils.isInfoReadUrl(item.url)) {
                item.title = infoReadTitle;
                item.url = "qb://ext/read/portal?b_f=000500";
            } else if (ReadUtils.isWxArticleUrl(item.url)) {
                item.title = frequentWxArticle;
                item.url = "qb://ext/read/portal?b_f=000500&bizid=2";
            } else if ("v.html5.qq.com".equalsIgnoreCase(UrlUtils.getHost(item.url))
                    && !TextUtils.isEmpty(item.title) && !item.title.equalsIgnoreCase(frequentVideo) &&
                    item.title.startsWith(frequentVideo))
            {
                item.title = frequentVideo;
                item.url = "http://v.html5.qq.com/#p=index&g=1&ch=000500";
            }
        }
        return item;
    }

    public static final String frequentVideo = ResourceUtils.getString(R.string.frequent_video);

    /**
     * False for a null item or empty url, and for video-site urls whose p parameter is "splayer"
     * in any case; addEntryWithFlush skips those.
     */
    public static boolean isNotSplayer(BookmarkItem item) {
        return item != null && !TextUtils.isEmpty(item.url)
                && (!"v.html5.qq.com".equalsIgnoreCase(UrlUtils.getHost(item.url)) ||
                !"splayer".equalsIgnoreCase(UrlUtils.getUrlParamValue(item.url, "p")));
    }

    /**
     * Clears first, so the reseeded dbStore holds only what memoryStore now returns.
     */
    private void reloadLatest() {
        this.dbStore.clear();
        this.dbStore.load(this.memoryStore.queryLatest(MAX_ITEMS));
    }

    /**
     * persistPending(true) is passed as useWait to memoryStore.addAll.
     */
    private void flushIfNeeded() {
        if (this.pendingWrites >= 20) {
            persistPending(true);
            this.pendingWrites = 0;
        }
    }

    public int getIdForUrl(String urlQuery) {
        if (TextUtils.isEmpty(urlQuery) || this.urlIds == null || !this.urlIds.containsKey(urlQuery)) {
            return -1;
        }
        return this.urlIds.get(urlQuery).intValue();
    }

    public DaoOperation queryItem(HistoryItem item) {
        return this.memoryStore.queryItem(item);
    }

    public ArrayList<HistoryItemHolder> queryHolders(int itemCount, boolean grouping) {
        return this.memoryStore.queryHolders(itemCount, grouping);
    }

    /**
     * type is ignored; after the load, offsets index into dbStore's seeded window, and before it
     * into memoryStore.
     */
    public List<BookmarkItem> queryEntries(int offset, int count, int type) {
        return this.loaded ? this.dbStore.query(offset, count) : this.memoryStore.query(offset, count);
    }

    /**
     * Only the first maxCount items are examined and only those with data are kept, so maxCount 3
     * over items where the second lacks data yields 2.
     */
    private List<HistoryItem> filterNamed(List<HistoryItem> source, int maxCount) {
        if (source == null) {
            return null;
        }
        List<HistoryItem> result = new ArrayList();
        for (int i = 0; i < Math.min(maxCount, source.size()); i++) {
            HistoryItem historyItem = source.get(i);
            if (historyItem.hasValue()) {
                result.add(historyItem);
            }
        }
        return result;
    }

    /**
     * Expects both lists newest first and empties them as it goes; ties take listA. A at times
     * [5,2] and B at [4,3] give 5,4,3,2. Null elements are dropped only while both lists still
     * have items.
     */
    public List<HistoryItem> mergeByTime(List<HistoryItem> listA, List<HistoryItem> listB) {
        if (listA == null && listB == null) {
            return null;
        }
        List<HistoryItem> merged = new ArrayList();
        if (listA == null) {
            merged.addAll(listB);
        } else if (listB == null) {
            merged.addAll(listA);
        } else {
            while (listB.size() > 0 && listA.size() > 0) {
                HistoryItem itemB = listB.get(0);
                HistoryItem itemA = listA.get(0);
                if (itemB == null) {
                    listB.remove(0);
                } else if (itemA == null) {
                    listA.remove(0);
                } else if (itemB.time > itemA.time) {
                    merged.add(itemB);
                    listB.remove(0);
                } else {
                    merged.add(itemA);
                    listA.remove(0);
                }
            }
            merged.addAll(listB);
            merged.addAll(listA);
        }
        return merged;
    }

    public void addEntry(BookmarkItem entry, boolean moveToFront) {
        addEntryWithFlush(entry, moveToFront, 1);
    }

    /**
     * The item's time is overwritten with the current time. Before the load, the item goes to
     * memoryStore and no write is counted. flushMode 0 skips the threshold check, so pendingWrites
     * can pass 20 until a later add with flushing runs.
     */
    public void addEntryWithFlush(BookmarkItem item, boolean moveToFront, int flushMode) {
        long timestamp = System.currentTimeMillis();
        if (item != null && isNotSplayer(item)) {
            item = normalizeEntry(item);
            item.time = timestamp;
            if (this.loaded) {
                if (moveToFront) {
                    item.orderIndex = 0;
                }
                this.dbStore.add(item);
                this.pendingWrites++;
                if (flushMode != 0) {
                    flushIfNeeded();
                }
            } else {
                this.memoryStore.add(item, moveToFront);
            }
            notifyChanged();
        }
    }

    /**
     * Novel urls are keyed by their decoded inner url with a default channel, and originalUrls
     * maps that key back for getOriginalUrl. A decode failure or empty result records nothing.
     */
    public void putUrlId(String url, int id) {
        if (!TextUtils.isEmpty(url)) {
            String finalUrl = url;
            if (url.startsWith("qb://ext/novel")) {
                String realUrl;
                try {
                    realUrl = URLDecoder.decode(UrlUtils.getDataFromQbUrl(url, "url"));
                } catch (Exception e) {
                    return;
                }
                String novelUrl = NovelUrlUtils.addDefaultChannel(realUrl);
                if (TextUtils.isEmpty(novelUrl)) {
                    return;
                }
                if (this.originalUrls == null) {
                    this.originalUrls = new HashMap();
                }
                this.originalUrls.put(novelUrl, url);
                finalUrl = novelUrl;
            }
            if (this.urlIds == null) {
                this.urlIds = new HashMap();
            }
            this.urlIds.put(finalUrl, Integer.valueOf(id));
        }
    }

    /**
     * The fallback title comes from the url before its custom prefix is removed.
     */
    public void addUrl(String title, String url, int iconRes) {
        if (!TextUtils.isEmpty(url)) {
            String cleanUrl = UrlUtils.deleteCustomPrefix(url);
            if (TextUtils.isEmpty(title)) {
                title = UrlUtils2.getTitleFromUrl(url);
            }
            BookmarkItem item = new BookmarkItem(title, cleanUrl, null);
            item.isBookmark = false;
            item.iconRes = iconRes;
            addEntry(item, false);
        }
    }

    public void addItem(String title, String url, int sourceType, int subType, String tag, String extra,
            String group) {
        if (!TextUtils.isEmpty(url)) {
            boolean useUrlAsTitle;
            String finalTitle;
            if (url.equals(title)) {
                useUrlAsTitle = true;
            } else {
                useUrlAsTitle = false;
            }
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            url = UrlUtils.deleteCustomPrefix(url);
            if (!searchNetworkName.equals(title)) {
                if (url.startsWith("http://")) {
                    url = url.substring("http://".length());
                }
                finalTitle = useUrlAsTitle ? noTitle : title;
            } else {
                finalTitle = title;
            }
            HistoryItem item = new HistoryItem(finalTitle, url, sourceType, subType, tag, extra, group);
            insertItem(item);
        }
    }

    public void addEntryWithTitle(String title, String url, String favicon, boolean isBookmark) {
        if (!TextUtils.isEmpty(url)) {
            String cleanUrl = UrlUtils.deleteCustomPrefix(url);
            if (TextUtils.isEmpty(title)) {
                title = UrlUtils2.getTitleFromUrl(url);
            }
            BookmarkItem item = new BookmarkItem(title, cleanUrl, favicon);
            item.isBookmark = isBookmark;
            addEntry(item, false);
        }
    }

    /**
     * Listeners run on the caller's thread, in registration order.
     */
    void notifyListeners(boolean isBookmark) {
        if (this.listeners != null) {
            Iterator<HistoryListener> it = this.listeners.iterator();
            while (it.hasNext()) {
                it.next().onHistoryChanged(isBookmark);
            }
        }
    }

    /**
     * After the load this reports true whatever dbStore does; before it, memoryStore's result is
     * returned.
     */
    public boolean updateEntry(BookmarkItem item) {
        boolean result;
        if (this.loaded) {
            this.dbStore.update(item);
            result = true;
        } else {
            result = this.memoryStore.update(item);
        }
        notifyChanged();
        return result;
    }

    /**
     * Normalizes title and url as addUrl does, then hands the item to removeEntry and returns its
     * result.
     */
    public boolean addIfAbsent(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String cleanUrl = UrlUtils.deleteCustomPrefix(url);
        if (TextUtils.isEmpty(title)) {
            title = UrlUtils2.getTitleFromUrl(url);
        }
        BookmarkItem item = new BookmarkItem(title, cleanUrl, null);
        item.isBookmark = false;
        return removeEntry(item);
    }

    public boolean removeEntries(List<BookmarkItem> entries) {
        return this.memoryStore.removeAll(entries);
    }

    public DaoOperation<Long> insertItem(HistoryItem item) {
        if (item == null || TextUtils.isEmpty(item.url)) {
            return null;
        }
        return this.memoryStore.insertItem(item);
    }

    public String getOriginalUrl(String url) {
        return (this.originalUrls == null || !this.originalUrls.containsKey(url)) ? null : this.originalUrls.get(url);
    }

    public void addUrlWithTitle(String title, String url) {
        addItem(title, url, 0, 0, null, null, null);
    }

    /**
     * loaded is false during the flush, so adds made meanwhile go to memoryStore; before the first
     * load this does nothing.
     */
    public synchronized void reloadAll(boolean waitForWrite) {
        if (this.loaded) {
            this.loaded = false;
            persistPending(waitForWrite);
            this.dbStore.load(this.memoryStore.queryLatest(MAX_ITEMS));
            this.loaded = true;
        }
    }

    /**
     * The result reflects memoryStore only; dbStore is touched only after the load.
     */
    public boolean removeEntry(BookmarkItem item) {
        if (this.loaded) {
            this.dbStore.remove(item);
        }
        boolean result = this.memoryStore.remove(item);
        notifyChanged();
        return result;
    }

    /**
     * Returns null in incognito or for unrecordable urls; otherwise the lookup always uses
     * memoryStore.
     */
    public BookmarkItem findEntry(String title, String url) {
        System.currentTimeMillis();
        if (!isRecordableUrl(url) || AppSettings.getInstance().getBoolean2("key_incongnito", false)) {
            return null;
        }
        return getEntry(new BookmarkItem(title, UrlUtils.deleteCustomPrefix(url)));
    }

    /**
     * Returns what memoryStore.saveItem returns, then trims memoryStore back toward MAX_ITEMS.
     */
    public HistoryItem removeItem(HistoryItem item) {
        HistoryItem removed = this.memoryStore.saveItem(item);
        trimOverflow();
        return removed;
    }

    /**
     * Checked again under loadLock so only one caller loads; an exception leaves loaded false, so
     * calls stay on memoryStore and a later call may retry.
     */
    public void loadInBackground() {
        if (!this.loaded) {
            synchronized (this.loadLock) {
                if (!this.loaded) {
                    try {
                        this.memoryStore.init();
                        this.dbStore.load(this.memoryStore.queryLatest(MAX_ITEMS));
                        this.loaded = true;
                    } catch (Exception e) {
                        this.loaded = false;
                    }
                }
            }
        }
    }

    public void removeUrl(String url) {
        if (this.loaded) {
            this.dbStore.removeUrl(new BookmarkItem("", url));
        } else {
            this.memoryStore.removeUrl(url);
        }
    }

    /**
     * dbStore is reseeded from the cleared memoryStore; listeners are notified whatever notify
     * says, since it only reaches memoryStore.clear.
     */
    public void clearAll(boolean notify) {
        this.memoryStore.clear(notify);
        reloadLatest();
        notifyChanged();
    }

    public boolean hasEntry(BookmarkItem item) {
        if (item == null) {
            return false;
        }
        return this.loaded ? this.dbStore.contains(item) : this.memoryStore.contains(item);
    }

    public BookmarkItem getEntry(BookmarkItem item) {
        return this.memoryStore.find(item);
    }

    void notifyChanged() {
        notifyListeners(false);
    }

    /**
     * Copies dbStore's pending entries into memoryStore; nothing is written when the list is null
     * or empty.
     */
    public void persistPending(boolean useWait) {
        System.currentTimeMillis();
        List<BookmarkItem> pending = this.dbStore.getPending();
        if (pending != null && pending.size() > 0) {
            this.memoryStore.addAll(pending, useWait);
        }
    }

    /**
     * With filterNamed, only items carrying data take part; the result is merged newest first with
     * the extra items.
     */
    public List<HistoryItem> getMergedItems(boolean filterNamed) {
        List<HistoryItem> items = this.memoryStore.getItems();
        List<HistoryItem> items_2 = this.memoryStore.getExtraItems();
        List<HistoryItem> itemsA;
        if (filterNamed) {
            itemsA = filterNamed(items, Integer.MAX_VALUE);
        } else {
            itemsA = items;
        }
        return mergeByTime(itemsA, items_2);
    }

    /**
     * Runs later on the app's posted thread; the searchNetworkName title makes the stored item a
     * search entry.
     */
    public void addItemAsync(final String url) {
        if (!TextUtils.isEmpty(url)) {
            AppEnv.getInstance().post(new Runnable() {
                public void run() {
                    HistoryManager.this.removeItem(new HistoryItem(HistoryManager.searchNetworkName, url));
                }
            });
        }
    }

    public boolean hasInputHistory() {
        return this.memoryStore.hasTable("inputhistory");
    }

    public int getCount() {
        return this.memoryStore.getCount();
    }

    public List<BookmarkItem> getRecent() {
        return this.memoryStore.queryRecent(1000);
    }

    public boolean hasHistory() {
        return this.memoryStore.hasTable("history");
    }

    /**
     * Removes at most one item per call. An oldest item with an empty or "0" syncId is deleted; a
     * synced one goes to queryDetails instead.
     */
    public void trimOverflow() {
        if (this.memoryStore.getItemCount() > MAX_ITEMS) {
            HistoryItem tail = this.memoryStore.getOldestItem();
            if (tail == null) {
                return;
            }
            String syncId = tail.syncId;
            if (TextUtils.isEmpty(syncId) || "0".equalsIgnoreCase(syncId)) {
                this.memoryStore.deleteItem(tail);
            } else {
                queryDetails(tail);
            }
        }
    }

    /**
     * True when memoryStore has either items or extra items.
     */
    public boolean hasPendingChanges() {
        boolean extraResult = true;
        boolean itemsResult = false | this.memoryStore.hasItems();
        if (!this.memoryStore.hasExtraItems()) {
            extraResult = false;
        }
        return itemsResult | extraResult;
    }

    public boolean hasAnyChanges() {
        return hasInputHistory() | hasPendingChanges();
    }

    public DaoOperation queryDetails(HistoryItem item) {
        return this.memoryStore.markItemDeleted(item);
    }

    // the names the page view and the settings call these by
    public void addVisit(String title, String url, String favicon, boolean isBookmark) {
        addEntryWithTitle(title, url, favicon, isBookmark);
    }

    /**
     * Unlike removeUrl, this also notifies listeners.
     */
    public void removeVisit(String url) {
        removeUrl(url);
        notifyChanged();
    }

    /** A url that could not be resolved is recorded as it is, titled from the url. */
    public void recordRawUrl(String url) {
        addEntryWithTitle(null, url, null, false);
    }

    public void updateTitle(String title, String url) {
        BookmarkItem item = new BookmarkItem(title, UrlUtils.deleteCustomPrefix(url));
        updateEntry(item);
    }

    /** Records the visit that the page view collected (its full url when it has one). */
    public void saveItem(HistoryItem history, boolean cancellable) {
        if (history != null && !TextUtils.isEmpty(history.url)) {
            String url = TextUtils.isEmpty(history.fullUrl) ? history.url : history.fullUrl;
            addEntryWithTitle(history.title, url, null, false);
        }
    }

    /**
     * Pending dbStore entries are flushed and waited on first, so clearing memoryStore covers them
     * too.
     */
    public void clearHistory() {
        persistPending(true);
        clearAll(true);
    }

    public void clearInputHistory() {
        this.memoryStore.clearInput();
        notifyChanged();
    }

    /** Empties the often-visited (recent) records. */
    public void clearOftenVisited(boolean notify) {
        this.memoryStore.clearRecent();
        if (notify) {
            notifyChanged();
        }
    }

    /**
     * Flushes pending entries without waiting on the write.
     */
    @Override
    public void shutdown() {
        persistPending(false);
    }
}
