package com.tencent.mtt.external.novel.base.chapter;

import android.content.Context;

import com.tencent.mtt.external.novel.base.cache.NovelCache;
import com.tencent.mtt.external.novel.base.banner.BannerManager;
import com.tencent.mtt.external.novel.base.content.PluginDialogManager;
import com.tencent.mtt.external.novel.base.core.BookStore;
import com.tencent.mtt.external.novel.base.data.EpubManager;
import com.tencent.mtt.external.novel.base.data.offline.OfflineManager;
import com.tencent.mtt.external.novel.base.store.OfflineStore;
import com.tencent.mtt.external.novel.base.core.NovelDatabase;
import com.tencent.mtt.external.novel.base.core.NovelFontManager;
import com.tencent.mtt.external.novel.base.core.NovelPreferences;
import com.tencent.mtt.external.novel.base.stat.NovelReadStat;
import com.tencent.mtt.external.novel.base.ui.SystemUiHelper;
import com.tencent.mtt.external.novel.base.core.ReaderSettings;
import com.tencent.mtt.external.novel.base.MTT.NovelSysConfig;
import com.tencent.mtt.external.novel.base.data.NovelSettings;

import java.io.File;

/**
 * The state one novel module (app type 0 novel, 1 zone) shares between its pages: where its books
 * are kept, its settings, its shelf store and its chapter cache (both made on first use).
 */
public class NovelContext {
	public final Context appContext;
	public final int appType;
	/** Prefix of the module's statistics and traces. */
	public final String statTag;
	public final NovelStorage storage;
	public final NovelSettings settings;
	public final NovelUiConfig uiConfig;
	public final NovelUrlManager urlManager;
	/** The module's urls and channel, as the reading page names them. */
	public final NovelUrlManager channelInfo;
	public final NovelPreferences preferences;
	public final SystemUiHelper systemUiHelper;
	public final ReaderSettings readerSettings;
	public final NovelFontManager fontManager;
	public final NovelReadStat readStat;
	/** The shelf store as the EPUB page asks it. */
	public final BookDatabase bookDatabase = new BookDatabase();
	public final ReaderController readerController = new ReaderController();
	public final NovelEventCenter eventCenter = new NovelEventCenter();
	private final NovelWindowRecord windowRecord = new NovelWindowRecord();
	private final BannerManager bannerManager = new BannerManager();
	private final PluginDialogManager pluginDialogManager = new PluginDialogManager();
	private OfflineStore offlineStore;
	private OfflineManager offlineManager;
	private EpubManager epubManager;
	private NovelSysConfig sysConfig;
	private BookStore bookStore;
	private NovelCache cache;

	public NovelContext(Context context, int appType) {
		this.appContext = context;
		this.appType = appType;
		this.statTag = appType == 1 ? "novel_zone" : "novel";
		this.storage = new NovelStorage(new File(context.getFilesDir(), appType == 1 ? "novel_zone" : "novel"));
		this.settings = new NovelSettings(context, appType);
		this.uiConfig = new NovelUiConfig(context);
		this.urlManager = new NovelUrlManager(settings, appType);
		this.channelInfo = urlManager;
		this.preferences = new NovelPreferences(context, appType);
		this.systemUiHelper = new SystemUiHelper(context);
		this.readerSettings = new ReaderSettings(context, appType);
		this.fontManager = new NovelFontManager(context, appType);
		this.readStat = new NovelReadStat(statTag);
	}

	public class BookDatabase {
		/** Whether the shelf store holds the book (of any type). */
		public boolean containsBook(String bookId) {
			return getBookStore().queryBook(new com.tencent.mtt.external.novel.inhost.base.NovelBookInfo(bookId, 0), 2, 0) != null;
		}
	}

	/** The EPUB files and their processing. */
	public EpubManager getEpubProcessor() {
		return getEpubManager();
	}

	public ReaderSettings getReadSettings() {
		return readerSettings;
	}

	/** The reading page's colours and layout come from its settings. */
	public ReaderSettings getThemeHelper() {
		return readerSettings;
	}

	/** Shelf books and their server data. */
	public com.tencent.mtt.external.novel.engine.NovelDataManager getBookshelfManager() {
		return com.tencent.mtt.external.novel.engine.NovelDataManager.getInstance();
	}

	public ReaderSettings getSettingsManager() {
		return readerSettings;
	}

	/** The module's configuration from the server, null until it arrived. */
	public NovelSysConfig getSysConfig() {
		return sysConfig;
	}

	public void setSysConfig(NovelSysConfig config) {
		sysConfig = config;
	}

	public NovelWindowRecord getWindowRecord() {
		return windowRecord;
	}

	public BannerManager getBannerManager() {
		return bannerManager;
	}

	public PluginDialogManager getPluginDialogManager() {
		return pluginDialogManager;
	}

	public synchronized OfflineStore getOfflineStore() {
		if (offlineStore == null)
			offlineStore = new OfflineStore(appContext, appType);
		return offlineStore;
	}

	public synchronized OfflineManager getOfflineManager() {
		if (offlineManager == null)
			offlineManager = new OfflineManager(getOfflineStore());
		return offlineManager;
	}

	public synchronized EpubManager getEpubManager() {
		if (epubManager == null)
			epubManager = new EpubManager(storage.getCacheDir());
		return epubManager;
	}

	public synchronized BookStore getBookStore() {
		if (bookStore == null)
			bookStore = new BookStore(NovelDatabase.open(appContext), appType);
		return bookStore;
	}

	public synchronized NovelCache getCache() {
		if (cache == null)
			cache = new NovelCache(this);
		return cache;
	}
}
