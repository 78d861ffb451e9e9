/*
 * Drives a novel-reading page built on a pluggable IReader engine. It stacks a background, the
 * reader container, an auto-read panel, a bottom panel and the slide-in bars inside one reader
 * layout. The constructor creates a main-looper handler and registers for multi-window events.
 * onInitPage runs beforeInitData, initData, initUI and initReaderData in that order, and
 * afterReaderLoad then wires the loaded reader to this page as its listener. Reader callbacks,
 * taps, keys and toolbar clicks all end up changing shared state such as mBarShowing,
 * mBarAnimState, mViewAttached/mBarViewType and mBookInfo. Registered ReaderPlugin instances
 * receive every lifecycle and input event, and destroy tears plugins, bars and subclass resources
 * down.
 */
package com.tencent.mtt.external.novel.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.dialog.AlertDialog;
import com.tencent.mtt.base.ui.dialog.DialogBuilder;
import com.tencent.mtt.base.ui.dialog.MenuDialog;
import com.tencent.mtt.base.ui.dialog.MenuDialogBuilder;
import com.tencent.mtt.base.ui.dialog.MenuItemClickListener;
import com.tencent.mtt.base.utils.BrightnessUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BroadcastDispatcher;
import com.tencent.mtt.browser.engine.BroadcastObserver;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.PageEventListener;
import com.tencent.mtt.browser.engine.clipboard.ClipboardHelper;
import com.tencent.mtt.browser.multiwindow.MultiWindowManager;
import com.tencent.mtt.browser.setting.manager.BrowserSettings;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.browser.share.ShareInfo;
import com.tencent.mtt.browser.window.VolumeKeyTipHelper;
import com.tencent.mtt.browser.page.WindowHost;
import com.tencent.mtt.external.R;
import com.tencent.mtt.external.novel.base.MTT.QuanInfo;
import com.tencent.mtt.external.novel.base.content.ShelfConfig;
import com.tencent.mtt.external.novel.base.core.BookIdUtils;
import com.tencent.mtt.external.novel.base.core.NovelPreferences;
import com.tencent.mtt.external.novel.base.core.ReaderFactory;
import com.tencent.mtt.external.novel.base.core.ReaderSettings;
import com.tencent.mtt.external.novel.base.file.NovelPaths;
import com.tencent.mtt.external.novel.base.model.ChapterContent;
import com.tencent.mtt.external.novel.base.model.ChapterInfo;
import com.tencent.mtt.external.novel.base.ui.AutoReadPanel;
import com.tencent.mtt.external.novel.base.ui.BarHost;
import com.tencent.mtt.external.novel.base.ui.LoadingView;
import com.tencent.mtt.external.novel.base.ui.NoticeView;
import com.tencent.mtt.external.novel.base.ui.NovelBasePage;
import com.tencent.mtt.external.novel.base.ui.NovelPageController;
import com.tencent.mtt.external.novel.base.ui.ProgressNoticeView;
import com.tencent.mtt.external.novel.base.ui.SelectMenu;
import com.tencent.mtt.external.novel.base.ui.SystemUiHelper;
import com.tencent.mtt.external.novel.base.ui.TouchCatchView;
import com.tencent.mtt.external.novel.content.helper.ReaderEventHelper;
import com.tencent.mtt.external.novel.engine.AutoReader;
import com.tencent.mtt.external.novel.engine.NovelCategoryStat;
import com.tencent.mtt.external.novel.engine.NovelDataManager;
import com.tencent.mtt.external.novel.engine.NovelWindowCache;
import com.tencent.mtt.external.novel.inhost.NovelBroadcastCache;
import com.tencent.mtt.external.novel.inhost.base.BookInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelProxyActivity;
import com.tencent.mtt.external.novel.outhost.NovelInterfaceImpl;
import com.tencent.mtt.external.novel.plugin.AutoReadPlugin;
import com.tencent.mtt.external.novel.stat.ReaderStatEvent;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;
import com.tencent.mtt.external.reader.ReaderHelper;
import com.tencent.mtt.external.reader.ReaderPluginManager;
import com.tencent.mtt.uifw2.base.resource.SkinSwitchable;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.MaskImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SpaceView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Abstract base: subclasses supply the reader id, library location, data hooks and release logic,
 * while this class owns the view tree, bar animation, loading overlay, auto-read and input
 * routing.
 */
@SuppressLint("UseSparseArrays")
public abstract class NovelContentBase extends NovelBasePage implements BroadcastObserver,
		PageEventListener, MultiWindowManager.MultiWindowListener, BarHost.Listener,
		SystemUiHelper.Listener, IReaderCallbackListener {

	/**
	 * Extension point held in mPlugins, one instance per class, created by getOrCreatePlugin.
	 * Boolean hooks such as onBackPressed, onMenuKey, onSingleTap and canGoBack are polled in map
	 * order, and the first true stops the loop. onKeyEvent returns 1 to report the key unhandled,
	 * 2 to consume it and 4 to fall through to default dispatch; any other value lets the next
	 * plugin see it. A true from saveState records the plugin's class name so it can be recreated
	 * and restored later.
	 */
	public static interface ReaderPlugin {
		public void attach(NovelContentBase page);

		public void onBarsReady();

		public void onDestroy();

		public boolean saveState(Bundle outState);

		public boolean restoreState(Bundle inState);

		public void onStateChanged(int type);
		public boolean onBackPressed();
		public boolean canGoBack();
		public boolean onMenuKey();
		public void start();
		public void onAction(int op, Object arg1, Object arg2);
		public void onReaderCallback(int op, Object arg1, Object arg2);
		public boolean onSingleTap(int x, int y, int zone);
		public void onStart();
		public void onDeactive();
		public void onActive();
		public void onStop();
		public int onKeyEvent(KeyEvent event);
	}
	
	public static interface BundleCallback {
		public void accept(Bundle b);
	}
	
	/**
	 * Static, so every reader page shares it. initData clears it when the opened book has payAuto
	 * 0, unless userCpId equals ShelfConfig.PARTNER_CP_ID, and destroy always sets it back to
	 * true.
	 */
	protected static boolean sShouldReloadReader = true;
	protected BarSlideAnimation mTopBarAnimation;
	protected BarSlideAnimation mBottomBarAnimation;
	/**
	 * Tap-zone geometry is filled by computeReaderSize and read by getTapZone, so taps are
	 * meaningless before the reader height is known.
	 */
	protected int mTapZoneWidth;
	protected int mMidZoneX;
	protected int mThirdHeight;
	protected int mTapZoneHeight;
	protected View mTouchView;
	public BookInfo mBookInfo = new BookInfo();
	protected boolean mIsLocalBook = false;
	protected int mBookType = 0;
	/**
	 * Page-turn mode, re-read from reader settings in initData, configFeatures and at every tap,
	 * so a setting change applies without reopening.
	 */
	protected int mSwitchPageOption = 5;
	protected boolean mFullScreenSwitchPage = false;
	protected int mCacheChapterNum = 10;
	protected int mCurrentSkin = 1;
	/**
	 * Line-spacing id as used by toolbar buttons 8 to 12; a click only changes it when the id
	 * differs.
	 */
	protected int mCurrentLineSpace = 10;
	/**
	 * Font size index, clamped to 1..21 by changeFontSize; the reader receives
	 * ResourceUtils.getTextSizePx(index * 2 + 13), so the default 11 becomes getTextSizePx(35).
	 */
	protected int mCurrentFontSize = 11;
	protected boolean mLstUserDiscussShow = false;
	protected String mFromWhere = ResourceUtils.getString(R.string.novel_from_default);
	protected String mOrignPicUrl = "";
	protected String mContentFromChannel = "";
	protected int mSerialWordsNum = 0;
	protected String mThumbnailUrl = "";
	protected int mUseWords = 0;
	protected boolean mContentFromMulti = false;
	protected boolean mBarShowing = false;
	boolean mDelayBarShow = false;
	boolean mDestroying = false;
	/**
	 * Stays -1 until computeReaderSize runs; takeReaderSnapshot and getTapZone both depend on it.
	 */
	protected int mReaderHeight = -1;
	public IReader mReader = null;
	protected NovelTopBar mTopBar = null;
	FrameLayout mTopBarContainer = null;
	protected NovelBottomBar mBottomBar = null;
	protected QBRelativeLayout mRootLayout = null;
	protected QBRelativeLayout mReaderLayout = null;
	protected MaskImageView mBackgroundView = null;
	protected QBFrameLayout mBottomPanelFrame = null;
	protected QBLinearLayout mMenuLayout = null;
	protected QBFrameLayout mReaderContainer = null;
	protected LoadingView mLoadingView = null;
	protected SelectMenu mSelectMenu = null;
	protected NoticeView mNoticeView = null;
	protected ProgressNoticeView mProgressNoticeView = null;
	public NovelEventListener mEventListener = null;
	/**
	 * Time the type-1 loading view appeared, or -1 when none is timed. removeLoadingViewDelayed
	 * uses it to keep that view up for at least 500 ms and then resets it.
	 */
	protected long mLoadingShowTime = -1;
	protected float mBatteryLevel = 1.0f;
	protected long mLastPageTime = 0;
	protected boolean mAllowRelayout = true;
	protected int mLoadingType = 0;
	protected int mTopBarHeight = ResourceUtils.getDimensionPixelSize(R.dimen.novel_top_bar_height);
	protected int mBottomBarHeight = ResourceUtils.getDimensionPixelSize(R.dimen.novel_bottom_bar_height);
	/**
	 * Bar animation state: 0 idle, 1 or -1 when a show or hide was just requested, 2 or -2 once
	 * BarSlideAnimation.onAnimationStart has run. The sign gives the direction that switchBars
	 * compares against new requests.
	 */
	protected int mBarAnimState = 0;
	/**
	 * Type byte of the overlay last passed to showOverlayView; together with mViewAttached it
	 * decides what back, menu and volume keys do.
	 */
	protected byte mBarViewType = 0;
	protected boolean mViewAttached = false;
	protected Handler mHandler = null;
	protected ReaderEventHelper mReaderEventHelper = new ReaderEventHelper();
	protected HashMap<Class<?>, NovelContentBase.ReaderPlugin> mPlugins = new HashMap<Class<?>, NovelContentBase.ReaderPlugin>();
	protected ReaderHelper mReaderHelper = null;
	/**
	 * Restore bundles keyed by read serial id; saveReadSnapshotState fills the cached bundle for
	 * the current serial instead of a fresh one when present.
	 */
	protected Map<Integer, Bundle> mBundleCache = new HashMap<Integer, Bundle>();
	boolean mIsShowErrorPage = true;
	/**
	 * Set to 1 when the reader reaches the last known chapter and more chapters are requested or
	 * awaited.
	 */
	public int mReloadState = 0;

	/**
	 * While true, the reader container paints the cached multi-window snapshot over its children;
	 * it is set when the open bundle has book_content_from_multi and cleared on the first
	 * displayable callback (12).
	 */
	public boolean mDrawFakeImg = false;
	boolean mInitDone = false;
	/**
	 * Multi-window id the snapshot is read from; it comes only from the open bundle, so it stays
	 * -1 otherwise.
	 */
	public int mMultiWindowId = -1;
	/**
	 * Host window id captured at the end of initData; snapshots and restore bundles are stored
	 * under it.
	 */
	int mReaderWindowId = -1;
	protected String mUrlChannel = "";

	/**
	 * Handshake for the first paint: callback 12 sets mShowPending, removeLoadingView sets
	 * mRemovePending while it is pending, and dispatchDraw fires onContentShow once both are set.
	 */
	protected boolean mShowPending = false;
	protected boolean mRemovePending = false;
	protected boolean mFirstDisplay = true;

	/**
	 * Set once showAutoReadPanel has built the spacer, the panel and mAutoReader, so they are
	 * created a single time per page.
	 */
	boolean mBarPanelInited = false;
	AutoReader mAutoReader = null;
	MenuDialog mMenuDialog = null;
	String[] mMenuItems = null;
	/**
	 * Becomes true on the first dispatchDraw and false again in initData; active only re-applies
	 * reader features after a first draw.
	 */
	boolean mFirstDrawDone = false;

	/**
	 * The handler must exist before anything posts loading or skin messages, and the listener
	 * added here is removed again in destroy.
	 */
	public NovelContentBase(Context context, FrameLayout.LayoutParams params, ContainerPage page, Bundle bundle) {
		super(context, params, page, bundle);
		LogUtils.t("NovelContentBasePage", "NovelContentBasePage.<init> +++++++," + Integer.toHexString(hashCode()));
		initHandler();
		MultiWindowManager.getInstance().addListener(this);
		LogUtils.t("NovelContentBasePage", "NovelContentBasePage.<init> -------");
	}

	/**
	 * Maps the overlay types 7, 8 and 9 to reader actions 33, 52 and 51; any other type sends
	 * nothing. Back, menu and volume keys call it while such an overlay is attached.
	 */
	private void sendReaderAction(byte type) {
		int actionId;
		switch (type) {
		case 7:
			actionId = 33;
			break;
		case 8:
			actionId = 52;
			break;
		case 9:
			actionId = 51;
			break;
		default:
			actionId = -1;
			break;
		}
		if (mReader != null && actionId != -1) {
			mReader.doAction(actionId, null, null);
		}
	}

	/**
	 * Bars are created lazily on the first show request. The top bar sits inside a black container
	 * so the status-bar strip above it can be filled. Both start hidden, and later visibility is
	 * driven by switchBars.
	 */
	private void initTopAndBottomBars(Context context) {
		// The container is black so the strip that refreshBarLayout reserves above the top bar for
		// the status bar is filled.
		mTopBarContainer = new FrameLayout(getContext());
		mTopBarContainer.setBackgroundColor(0xFF000000);
		mTopBarContainer.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		mRootLayout.addView(mTopBarContainer, params);

		mTopBar = new NovelTopBar(getContext(), this, mBookInfo);
		mTopBar.setFromWhere(mFromWhere);
		mTopBar.updateBookInfo(mBookInfo.copyrightCpId, mBookInfo.bookId, mBookInfo.title, mBookInfo.getSerialId());
		// Button 88 is enabled from the bookmark preference; onClick disables it again after a
		// bookmark is added.
		mTopBar.setButtonEnabled(88, NovelInterfaceImpl.getInstance().sContext.preferences.isBookmarkEnabled());
		FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mTopBarHeight);
		mParams.gravity = Gravity.TOP;
		mTopBarContainer.addView(mTopBar, mParams);

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mBottomBarHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomBar = new NovelBottomBar(getContext(), this, mBookInfo);
		mBottomBar.setLayoutParams(params);
		mRootLayout.addView(mBottomBar);
		// initUI creates the root layout GONE, so the bars only become drawable after this first
		// lazy build; onBarsReady is the subclass hook that runs once they exist.
		mRootLayout.setVisibility(View.VISIBLE);
		onBarsReady();
	}

	/**
	 * Reader height comes from the theme helper, and the tap zones scale from it and from the
	 * screen width. For height 1800 and width 1080 this gives a third of 600, a tap-zone height of
	 * 1422 (79%), a tap-zone width of 345 (32%, integer division) and a middle x of 540.
	 */
	private void computeReaderSize(boolean bPort, int statusHeight) {
		mReaderHeight = NovelInterfaceImpl.getInstance().sContext.getThemeHelper().computeReaderHeight(mReader, statusHeight, bPort,
				mBookInfo.bookId);
		mThirdHeight = mReaderHeight / 3;
		mTapZoneHeight = mReaderHeight * 79 / 100;
		mTapZoneWidth = DeviceUtils.getScreenWidth() * 32 / 100;
		mMidZoneX = DeviceUtils.getScreenWidth() * 50 / 100;
	}

	public int getSkinType() {
		return mCurrentSkin;
	}

	public int getLineSpace() {
		return mCurrentLineSpace;
	}

	private void initHandler() {
		// Bound to the main looper, so work posted here from reader or network threads touches
		// views on the UI thread. What 12 switches the skin of msg.obj, 27 refreshes the
		// multi-window manager, 6 shows loading of type arg1, 7 removes loading, 10 adds the touch
		// guide, 18 reports an open failure with text obj, and 30 runs onContentShow.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 12:
					LogUtils.t("NovelContentBasePage", "MSG_SWITCH_SKIN +++++++ " + msg.obj);
					if (msg.obj instanceof SkinSwitchable)
						((SkinSwitchable) msg.obj).switchSkin();
					LogUtils.t("NovelContentBasePage", "MSG_SWITCH_SKIN ------- " + msg.obj);
					break;
				case 27:
					MultiWindowManager.getInstance().refresh();
					break;
				case 6:
					int arg = msg.arg1;
					LogUtils.t("NovelContentBasePage", "MSG_ADD_LOADING_VIEW_DELY arg:" + arg);
					// Only types 0 and 1 are shown; any other arg1 drops the message.
					if (arg == 1)
						showLoading(1);
					else if (arg == 0)
						showLoading(0);
					break;
				case 7:
					removeLoadingView();
					break;
				case 10:
					addNovelTouchView();
					break;
				case 18:
					String errText = (String) msg.obj;
					LogUtils.t("NovelContentBasePage", "openBookFailed:" + errText);
					// Always passes netToast true, so even with the error page disabled the user
					// gets a network or failure toast.
					doOpenBookFail(true, errText, R.drawable.novel_error_image, false, false, null);
					break;
				case 30:
					onContentShow();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The top bar's top margin equals the status bar height, and its container grows to hold both.
	 * A 48 px bar under a 24 px status bar gives a 72 px container. The bottom bar is lifted by
	 * the navigation bar height. The casts rely on the FrameLayout params that
	 * initTopAndBottomBars assigned.
	 */
	private void refreshBarLayout(boolean handleTitle) {
		StatManager.getInstance().count(857);
		if (mTopBar != null && mTopBarContainer != null) {
			ViewGroup.MarginLayoutParams pa = (ViewGroup.MarginLayoutParams) mTopBar.getLayoutParams();
			pa.topMargin = NovelInterfaceImpl.getInstance().sContext.systemUiHelper.getStatusBarHeight();
			mTopBar.setLayoutParams(pa);
			ViewGroup.LayoutParams para = mTopBarContainer.getLayoutParams();
			para.height = pa.height + pa.topMargin;
			mTopBarContainer.setLayoutParams(para);
		}
		if (mBottomBar != null)
			mBottomBar.setBottomOffset(NovelInterfaceImpl.getInstance().sContext.systemUiHelper.getNavigationBarHeight());
		if (handleTitle && mTopBar != null)
			mTopBar.setFromWhere(mFromWhere);
	}

	/**
	 * The listener is detached before the reference is dropped so that late callbacks from the
	 * finishing reader no longer reach this page.
	 */
	protected void destroyReader() {
		LogUtils.t("NovelContentBasePage", "destroyReader +++++++:" + mReader);
		if (mReader != null) {
			mReader.toFinish();
			mReader.setListener(null);
			mReader = null;
		}
		LogUtils.t("NovelContentBasePage", "destroyReader -------:" + mReader);
	}

	/**
	 * Does nothing before initUI has built the reader layout. When the first display is still
	 * pending, it records the removal so dispatchDraw can trigger onContentShow on the next frame.
	 */
	void removeLoadingView() {
		LogUtils.t("NovelContentBasePage", "removeLoadingView removeView");
		if (mReaderLayout == null)
			return;
		if (mLoadingView != null) {
			if (mShowPending) {
				mRemovePending = true;
			}
			mReaderLayout.removeView(mLoadingView);
			StatManager.getInstance().count(849);
			LogUtils.t("NovelContentBasePage", "removeLoadingView invalidate");
		}
	}

	public void updateBackgroundByTheme() {
		StatManager.getInstance().count(850);
		// Skins 4 and 5 get image backgrounds; every other skin passes 0, which clears and hides
		// the background view.
		if (mCurrentSkin == 4)
			setBackgroundImage(R.drawable.novel_bg_eye_protect);
		else if (mCurrentSkin == 5)
			setBackgroundImage(R.drawable.novel_bg_night);
		else
			setBackgroundImage(0);
	}

	void hideSelectMenu() {
		showOverlayView(mSelectMenu, false, (byte) 0);
	}

	/**
	 * Clears the per-book fields but keeps bookId and the cp ids; initData calls it right after
	 * assigning a new bookId and before looking the book up locally.
	 */
	protected void resetBookInfo() {
		mBookInfo.title = "";
		mBookInfo.setSerialId(1);
		mBookInfo.setReadSerialId(1);
		mBookInfo.chapterId = 0;
		mBookInfo.serialNum = 0;
		mBookInfo.lastSerialName = "";
		mBookInfo.finishState = 0;
		mBookInfo.author = "";
		mBookInfo.lastUpdateTime = 0;
		mBookInfo.payAuto = -1;
		mFromWhere = "";
		mOrignPicUrl = "";
		mContentFromMulti = false;
		mSerialWordsNum = 0;
		mUseWords = 0;
	}

	/**
	 * Creates the reader only when none exists. A null result or an exception shows a toast,
	 * records result code 102 or 100 on the stat event and leaves mReader null, so every later use
	 * must null-check.
	 */
	protected void loadReader() {
		LogUtils.t("NovelContentBasePage", "loadDex:, myReader=" + mReader);
		if (mReader == null) {
			ReaderStatEvent statEvent = new ReaderStatEvent(4,
					mBookInfo.bookId + "-" + mBookInfo.getSerialId());
			try {
				mReader = ReaderFactory.getInstance().createReader(getReaderId(), getLibsDir(), useLocalLibs());
				if (mReader == null) {
					TipsToast.show(R.string.novel_reader_load_failed, Toast.LENGTH_SHORT);
					statEvent.setResult("102");
					return;
				}
			} catch (Exception ex) {
				LogUtils.t("NovelContentBasePage", "loadDex e:" + StatManager.getStackTrace(ex));
				TipsToast.show(R.string.novel_reader_load_failed, Toast.LENGTH_SHORT);
				statEvent.setResult("100").setDetail(ex.toString());
				return;
			}
			LogUtils.t("NovelContentBasePage", "loadDex end:");
		}
	}

	public boolean isAutoReadActive() {
		boolean active = false;
		if (mAutoReader != null && mAutoReader.isActive()) {
			active = true;
		}
		return active;
	}

	public boolean isAutoReadPaused() {
		boolean active = false;
		if (mAutoReader != null && mAutoReader.isPaused()) {
			active = true;
		}
		return active;
	}

	protected void onBarsReady() {
	}

	/**
	 * Builds the bundle a page is later reopened from and stores it in NovelWindowCache under the
	 * reader window id, then captures a snapshot bitmap. beShutDown true records
	 * book_unexpected_shutdown as false.
	 */
	public void saveReadSnapshotState(boolean beShutDown) {
		StatManager.getInstance().count(871);

		int winId = mReaderWindowId;
		Bundle bundle = mBundleCache.get(mBookInfo.getReadSerialId());
		if (bundle == null) {
			bundle = new Bundle();
		}
		String value = "";
		// Plugins that save state are recorded by class name, each followed by '|', for example
		// "a.B|c.D|". handleBookFunctionControllers splits on '|' and skips empty pieces.
		for (ReaderPlugin plugin : mPlugins.values()) {
			boolean handled = plugin.saveState(bundle);
			if (handled) {
				value += plugin.getClass().getName() + "|";
			}
		}
		if (!TextUtils.isEmpty(value)) {
			bundle.putString("book_functioncontroller", value);
		}
		bundle.putString("book_id", mBookInfo.bookId);
		bundle.putString("book_title", mBookInfo.title);
		bundle.putInt("book_serial_id", mBookInfo.getSerialId());
		bundle.putInt("book_serial_num", mBookInfo.serialNum);
		bundle.putString("book_author_name", mBookInfo.author);
		bundle.putInt("book_is_finish", mBookInfo.finishState);
		bundle.putString("book_last_serial_name", mBookInfo.lastSerialName);
		bundle.putLong("book_last_update_time", mBookInfo.lastUpdateTime);
		bundle.putInt("book_serial_words_num", getReadPosition());
		bundle.putString("book_from_where", mFromWhere);
		bundle.putString("book_content_from_channel", mContentFromChannel);
		bundle.putBoolean("book_content_from_multi", true);
		bundle.putInt("book_import_src_cp_id", mBookInfo.importSrcCpId);
		bundle.putInt("book_copyright_cp_id", mBookInfo.copyrightCpId);
		bundle.putInt("book_user_cp_id", mBookInfo.userCpId);
		bundle.putInt("book_pay_type", mBookInfo.payType);
		bundle.putString("book_local_file_path", mBookInfo.localFilePath);
		bundle.putBoolean("book_unexpected_shutdown", !beShutDown);
		bundle.putInt("book_use_words", 1);
		// Subclass extras go in after the base keys, so a subclass can overwrite any of them.
		fillBundleExtras(bundle);
		// initData stores the channel as "ch=" plus the value, so substring(3) removes that prefix
		// again: "ch=123" is saved as "123".
		if (!TextUtils.isEmpty(mUrlChannel) && mUrlChannel.length() > 3) {
			bundle.putString("book_url_channel", mUrlChannel.substring(3));
		}
		NovelWindowCache.getInstance().snapshotBundles.put(winId, bundle);

		takeReaderSnapshot();
	}

	/**
	 * Passed to ReaderFactory.createReader to choose the reader implementation.
	 */
	protected abstract int getReaderId();

	/**
	 * A null or empty result makes setupLibsPath fall back to the reader plugin cache directory.
	 */
	protected String getLibsDir() {
		return null;
	}

	protected abstract boolean useLocalLibs();

	/**
	 * First step of onInitPage, run before any bundle data is read.
	 */
	protected abstract void beforeInitData();

	/**
	 * Last step of onInitPage, run after the views exist.
	 */
	protected abstract void initReaderData();

	/**
	 * Called by saveReadSnapshotState after all base keys are written.
	 */
	protected abstract void fillBundleExtras(Bundle b);

	/**
	 * Called by onSingleTap just before a tap turns the page; true means forward.
	 */
	protected abstract void onBeforeTurnPage(boolean forward);

	/**
	 * Final step of destroy, after plugins, the bottom bar and the auto reader are gone.
	 */
	protected abstract void onReleaseResources();

	/**
	 * Its result is passed as the argument of reader action 2 in setupReader.
	 */
	protected abstract boolean isReaderReady();
	
	/**
	 * Runs from onContentShow once the loading view is gone and a frame has been drawn.
	 */
	protected abstract void onShowReader();

	protected abstract void onSpecialAction();

	protected abstract boolean handleCommand(int command);

	/**
	 * Requires mReader to be set. The path always ends with '/', so "/x/libs" becomes "/x/libs/"
	 * before it is passed with the data path.
	 */
	protected void setupLibsPath() {
		String libsPath = getLibsDir();
		if (TextUtils.isEmpty(libsPath)) {
			libsPath = ReaderPluginManager.getInstance().getCacheDirPath();
		}
		if (!libsPath.endsWith("/")) {
			libsPath += "/";
		}
		mReader.setLibsPath(libsPath, NovelPaths.getDataPath());
	}

	/**
	 * The first show builds, only once, a weighted spacer that pushes a fixed-width AutoReadPanel
	 * to the right edge, and binds a new AutoReader to the current reader. Later calls only toggle
	 * visibility, and a hide before any show simply hides the empty layout.
	 */
	void showAutoReadPanel(boolean show) {
		if (!mBarPanelInited && show) {
			SpaceView space = new SpaceView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.LEFT;
			params.weight = 1;
			mMenuLayout.addView(space, params);

			AutoReadPanel panel = new AutoReadPanel(getContext(), NovelInterfaceImpl.getInstance().sContext);
			mAutoReader = new AutoReader(mReader, panel);
			int w = ResourceUtils.getDimensionPixelSize(R.dimen.novel_auto_read_panel_width);
			params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.RIGHT;
			mMenuLayout.addView(panel, params);
			mBarPanelInited = true;
		}
		mMenuLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * changeSpeed's boolean becomes the enabled state of the adjust button in the direction just
	 * pressed, and the opposite one is set enabled. The argument order matches changeFontSize,
	 * which passes the lower bound second and the upper bound third. The new speed is then
	 * displayed on the bottom bar.
	 */
	void setAutoReadSpeed(boolean trueUpFalseDown) {
		LogUtils.t("NovelContentBasePage", "setAutoReadSpeed  up:" + trueUpFalseDown);
		if (mAutoReader != null) {
			if (trueUpFalseDown)
				mBottomBar.updateAdjustButtons(false, true, mAutoReader.changeSpeed(trueUpFalseDown));
			else
				mBottomBar.updateAdjustButtons(false, mAutoReader.changeSpeed(trueUpFalseDown), true);
			mBottomBar.showAutoReadSpeed(mAutoReader.getSpeed());
		}
	}

	/**
	 * Ignored entirely while no reader exists. Action 13 builds and shows the panel and keeps the
	 * screen on, and 14 hides it and clears that flag. 15 to 19 are forwarded only once an
	 * AutoReader exists. Callers send 15 when bars open or the page deactivates, and 16 when bars
	 * close or it reactivates.
	 */
	void handleAutoRead(int actionType, boolean check) {
		LogUtils.t("NovelContentBasePage", "handleAutoRead action:" + actionType);
		if (mReader != null) {
			switch (actionType) {
			case 11:
				setAutoReadSpeed(false);
				break;
			case 12:
				setAutoReadSpeed(true);
				break;
			case 13:
				showAutoReadPanel(true);
				if (mAutoReader != null) {
					mAutoReader.handleAction(13, check);
					Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
					if (activity != null) {
						activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
				break;
			case 14:
				showAutoReadPanel(false);
				if (mAutoReader != null) {
					mAutoReader.handleAction(actionType, check);
					Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
					if (activity != null) {
						activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					}
				}
				break;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				if (mAutoReader != null)
					mAutoReader.handleAction(actionType, check);
				break;
			default:
				break;
			}
		}
	}

	protected void onPageTitle(String title) {
	}

	/**
	 * Requires initUI to have run, since the reader layout's margin is set directly. The system UI
	 * helper is refreshed first so that both the margin and the bar layout read its new values.
	 */
	void updateWindowAttributes() {
		StatManager.getInstance().count(858);
		LogUtils.t("NovelContentBasePage", "updateWindowAttris() +++++++");
		NovelInterfaceImpl.getInstance().sContext.systemUiHelper.refresh();
		((FrameLayout.LayoutParams) mReaderLayout.getLayoutParams()).topMargin = NovelInterfaceImpl
				.getInstance().sContext.systemUiHelper.getTopMargin();
		refreshBarLayout(true);
		LogUtils.t("NovelContentBasePage", "updateWindowAttris() -------");
	}

	protected void showErrorPage(String contentText, int imageId, boolean needRetryTip) {
		showErrorView(true, this, NovelInterfaceImpl.getInstance().sContext.getThemeHelper().getErrorBackgroundColor(mBookInfo.bookId),
				mBottomPanelFrame, mFromWhere, contentText, imageId, needRetryTip);
	}

	/**
	 * Showing goes through message 6 so that removeLoadingViewDelayed can cancel a show that has
	 * not happened yet.
	 */
	protected void addLoadingViewDelayed(int type, int delay) {
		// Do not check visibility or null-ness
		LogUtils.t("NovelContentBasePage", "addLoadingViewDelayed delay:" + delay);
		Message msg = Message.obtain();
		msg.arg1 = type;
		msg.what = 6;
		mHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * In smooth mode with no timed loading, a pending show is cancelled and removal runs at once.
	 * Otherwise removal waits so the view stays at least 500 ms: shown 200 ms ago means a 300 ms
	 * delay, shown 800 ms ago means none. Non-smooth mode hides at once when on the UI thread and
	 * then cancels and removes. The show time is always reset.
	 */
	protected void removeLoadingViewDelayed(boolean smoothly) {
		LogUtils.t("NovelContentBasePage", "removeLoadingViewDelayed delay:" + smoothly);
		LogUtils.t("NovelContentBasePage", "thread:" + Thread.currentThread().getName());
		if (smoothly) {
			if (mLoadingShowTime == -1) {
				mHandler.removeMessages(6);
				mHandler.sendEmptyMessage(7);
			} else {
				long delay;
				long nowTime = System.currentTimeMillis();
				long dif = nowTime - mLoadingShowTime;
				delay = dif < 500 ? 500 - dif : 0;
				mHandler.sendEmptyMessageDelayed(7, delay);
			}
		} else {
			LogUtils.t("NovelContentBasePage", "Thread:" + ThreadUtils.isMainThread());
			if (ThreadUtils.isMainThread()) {
				mLoadingView.setVisibility(View.INVISIBLE);
			}
			mHandler.removeMessages(6);
			mHandler.sendEmptyMessage(7);
		}

		mLoadingShowTime = -1;
	}

	/**
	 * The error page wins when either the page-wide flag or the caller asks for it. Otherwise
	 * netToast picks a toast: no network, a generic failure, or the failure with extra appended in
	 * parentheses. Loading is always removed at once.
	 */
	public void doOpenBookFail(boolean netToast, String contentText, int imageId,
			boolean needRetryTip, boolean showErrorPage, Object extra) {
		LogUtils.t("NovelContentBasePage", "doOpenBookFail netToast:" + netToast
				+ ", contentText:" + contentText + ", imageId:" + imageId + ", needRetryTip:"
				+ needRetryTip + ", showErrorPage:" + showErrorPage + ", Apn.isNetworkConnected():"
				+ Apn.isNetworkConnected() + ", mIsShowErrorPage:" + mIsShowErrorPage);
		if (mIsShowErrorPage || showErrorPage) {
			showErrorPage(contentText, imageId, needRetryTip);
		} else if (netToast) {
			if (!Apn.isNetworkConnected()) {
				TipsToast.show(R.string.novel_no_network, Toast.LENGTH_SHORT);
			}
			else if (extra == null) {
				TipsToast.show(R.string.novel_open_failed, Toast.LENGTH_SHORT);
			}
			else {
				TipsToast.show(ResourceUtils.getString(R.string.novel_open_failed)+"("+extra+")", Toast.LENGTH_SHORT);
			}
		}
		removeLoadingViewDelayed(false);
	}

	/**
	 * Shows or hides both bars, optionally animated. A positive type opens that secondary menu in
	 * the bottom bar and slides the top bar away; 0 shows the normal pair. forceUpdateWindowFlag,
	 * when hiding, also hides system UI and re-lays out.
	 */
	public void switchBars(boolean trueShowFalseHide, boolean withAnimation, int type,
			boolean forceUpdateWindowFlag) {
		StatManager.getInstance().count(855);
		LogUtils.t("NovelContentBasePage", "switchBars(showBar=" + trueShowFalseHide + ", anim=" + withAnimation + ", secondaryBar=" + type + ", updateWindowFlag="
				+ forceUpdateWindowFlag + ")");
		// A hide request before the bars exist does nothing; a show request creates them lazily.
		if (!trueShowFalseHide && (mTopBar == null || mBottomBar == null))
			return;
		if (mTopBar == null || mBottomBar == null) {
			initTopAndBottomBars(ContextHolder.getAppContext());
		}
		if (mTopBar == null || mBottomBar == null)
			return;

		// During an animation a request in the same direction is dropped. An opposite one
		// force-ends both running animations, which applies their end visibility and resets the
		// state before the new animation starts.
		if (mBarAnimState != 0) {
			if (trueShowFalseHide == (mBarAnimState > 0)) {
				LogUtils.t("NovelContentBasePage", "switchBars() 动画中收到的同向指令需要扔掉");
				return;
			}
			if (mTopBarAnimation != null)
				mTopBarAnimation.forceEnd();
			if (mBottomBarAnimation != null)
				mBottomBarAnimation.forceEnd();
		}
		mBarAnimState = trueShowFalseHide ? 1 : -1;

		// The full display height is used as an off-screen distance when the top bar slides away.
		int h = DeviceUtils.getDisplayHeight();

		if (trueShowFalseHide) {
			if (trueShowFalseHide && !mBarShowing)
				StatManager.getInstance().userAction("H23");
			// Layout is refreshed for a plain show or when the bars were hidden; switching
			// secondary menus while already shown skips it.
			if (type <= 0 || !mBarShowing) {
				refreshBarLayout(true);
			}
			mBarShowing = true;
			NovelInterfaceImpl.getInstance().sContext.systemUiHelper.setHideSystemUi(false);
			if (type > 0) {
				mBottomBar.requestFocus();
				mBottomBar.showMenu(type, true, false);
				if (withAnimation) {
					if (mTopBarContainer.getVisibility() == View.VISIBLE) {
						mTopBarAnimation = new BarSlideAnimation(mTopBarContainer, 0, -h, false);
						mTopBarContainer.startAnimation(mTopBarAnimation);
					}
					// Starts at the bar's own height below its position and ends visible.
					mBottomBarAnimation = new BarSlideAnimation(mBottomBar, mBottomBar.getHeight(), 0, true);
					mBottomBar.startAnimation(mBottomBarAnimation);
				} else {
					mTopBarContainer.setVisibility(View.INVISIBLE);
					mBottomBar.setVisibility(View.VISIBLE);
				}
			} else {
				mTopBar.requestFocus();
				mBottomBar.showMenu(1, false, false);
				if (withAnimation) {
					ViewGroup.MarginLayoutParams pa = (ViewGroup.MarginLayoutParams) mTopBar.getLayoutParams();
					int barH = pa.height + pa.topMargin;
					// The top container slides down from exactly its own height (bar plus status
					// margin) and ends visible, while the bottom bar rises by its layout height.
					mTopBarAnimation = new BarSlideAnimation(mTopBarContainer, -barH, 0, true);
					ViewGroup.MarginLayoutParams bottomPa = (ViewGroup.MarginLayoutParams) mBottomBar.getLayoutParams();
					mBottomBarAnimation = new BarSlideAnimation(mBottomBar, bottomPa.height, 0, true);
					mTopBarContainer.startAnimation(mTopBarAnimation);
					mBottomBar.startAnimation(mBottomBarAnimation);
				} else {
					mTopBarContainer.setVisibility(View.VISIBLE);
					mBottomBar.setVisibility(View.VISIBLE);
				}

				mTopBar.updateBookInfo(mBookInfo.copyrightCpId, mBookInfo.bookId, mBookInfo.title, mBookInfo.getSerialId());
				mBottomBar.onShow();
			}
		} else {
			// Only requests that ask for it hide system UI; in full-screen mode the reader is then
			// re-sized with a zero status height.
			if (forceUpdateWindowFlag) {
				NovelInterfaceImpl.getInstance().sContext.systemUiHelper.setHideSystemUi(true);
				refreshBarLayout(true);
				if (DeviceUtils.isFullScreenMode())
					reLayoutReaderView(0);
			}
			mBarShowing = false;
			if (withAnimation) {
				if (mTopBarContainer.getVisibility() == View.VISIBLE) {
					mTopBarAnimation = new BarSlideAnimation(mTopBarContainer, 0, -h, false);
					mTopBarContainer.startAnimation(mTopBarAnimation);
				}
				if (mBottomBar.getVisibility() == View.VISIBLE) {
					mBottomBarAnimation = new BarSlideAnimation(mBottomBar, 0, mBottomBar.getHeight(),
							false);
					mBottomBar.startAnimation(mBottomBarAnimation);
				}
			} else {
				mTopBarContainer.setVisibility(View.INVISIBLE);
				mBottomBar.setVisibility(View.INVISIBLE);
			}
			mBottomBar.onHide();
		}
		// Animated runs leave the state for BarSlideAnimation.onAnimationEnd to clear; without
		// animation it is idle immediately.
		if (!withAnimation)
			mBarAnimState = 0;

		// The system UI listener is registered while bars are shown and removed when they hide.
		SystemUiHelper sysUIHelper = NovelInterfaceImpl.getInstance().sContext.systemUiHelper;
		if (trueShowFalseHide)
			sysUIHelper.setListener(this);
		else
			sysUIHelper.clearListener();
		LogUtils.t("NovelContentBasePage", "switchBars(showBar=" + trueShowFalseHide + ", anim=" + withAnimation + ", secondaryBar=" + type + ", updateWindowFlag="
				+ forceUpdateWindowFlag);
	}

	/**
	 * Base version handles no typed overlay and returns false.
	 */
	public boolean showOverlayView(int type, String arg1, String arg2, boolean trueForShowFalseForHide) {
		return false;
	}

	/**
	 * Forward page changes are blocked when the font size is 1 or less for manual turns, or 21 or
	 * more for automatic ones. Backward changes are left to the auto reader and refused when there
	 * is none.
	 */
	public boolean canChangePage(boolean forward, boolean manual) {
		boolean canChange = true;
		if (forward) {
			if (manual) {
				if (mCurrentFontSize <= 1)
					canChange = false;
			} else if (mCurrentFontSize >= 21) {
				canChange = false;
			}
		} else {
			canChange = mAutoReader != null ? mAutoReader.canChangePage(manual) : false;
		}
		return canChange;
	}

	/**
	 * Element 0 holds the menu labels and element 1 an optional Bitmap[] of icons; subclasses may
	 * override it to change either.
	 */
	protected Object[] buildMenuArgs(String[] items) {
		return new Object[] { items, null };
	}

	/**
	 * The dialog is built once and reused until dismissal clears mMenuDialog. A label set shorter
	 * than the default resource array is replaced by the defaults, and the last label is the
	 * cancel entry.
	 */
	void showMenuDialog() {
		if (mMenuDialog == null) {
			String[] items = ResourceUtils.getStringArray(2131165212);
			Object[] os = buildMenuArgs(items);
			if (os != null && (os[0] != null || !(os[0] instanceof String[])))
				mMenuItems = (String[]) os[0];
			else
				mMenuItems = items;
			if (mMenuItems.length < items.length)
				mMenuItems = items;

			Bitmap[] icons = os.length > 1 && os[1] != null && os[1] instanceof Bitmap[] ? (Bitmap[]) os[1]
					: null;

			MenuDialogBuilder mb = new MenuDialogBuilder();
			mb.setItems(mMenuItems);
			mb.setIcons(icons);
			mb.setCancelIndex(mMenuItems.length - 1);
			mMenuDialog = mb.create();
			if (mMenuDialog == null)
				return;
			MenuDialogListener listener = new MenuDialogListener();
			mMenuDialog.setItemClickListener(listener);
			mMenuDialog.setOnDismissListener(listener);
		}

		if (!mMenuDialog.isShowing()) {
			mMenuDialog.show();
		}
	}

	/**
	 * Returns true only when findBook(mBookInfo, 0, 2) finds nothing and the exit dialog has been
	 * shown fewer than 3 times for this book. showExitDialog raises that count, so after a third
	 * showing the count is 3 and the hint stops.
	 */
	boolean shouldShowPayHint() {
		String key = mBookInfo.bookId;
		BookInfo found = NovelDataManager.getInstance().findBook(mBookInfo, 0, 2);
		if (found == null) {
			Map<String, Integer> map = NovelWindowCache.getInstance().exitDialogCounts;
			if (!map.containsKey(key)) {
				return true;
			}
			if (map.get(key) < 3)
				return true;
		}
		return false;
	}

	/**
	 * Vertical-only translation of 200 ms. At the end the target is VISIBLE when hideOnEnd is true
	 * and INVISIBLE when it is false, and the shared animation state returns to idle.
	 */
	class BarSlideAnimation extends TranslateAnimation implements Animation.AnimationListener {
		View mTarget = null;
		boolean mHideOnEnd = false;

		public BarSlideAnimation(View target, int fromY, int toY, boolean hideOnEnd) {
			super(0.0F, 0.0F, fromY, toY);
			setDuration(200);
			setAnimationListener(this);
			mTarget = target;
			mHideOnEnd = hideOnEnd;
		}

		/**
		 * Runs the end logic right away and then drops the listener so that the real end callback
		 * cannot run it a second time.
		 */
		public void forceEnd() {
			StatManager.getInstance().count(891);
			onAnimationEnd(this);
			setAnimationListener(null);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			StatManager.getInstance().count(890);
			mTarget.setVisibility(mHideOnEnd ? View.VISIBLE : View.INVISIBLE);
			mBarAnimState = 0;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			StatManager.getInstance().count(892);
			if (mBarAnimState == 1) {
				mBarAnimState = 2;
			}
			if (mBarAnimState == -1) {
				mBarAnimState = -2;
			}
		}
	}

	/**
	 * Clicks are mapped back to positions in the default label array by string comparison, so
	 * overridden labels equal to defaults keep their default behavior. A label not found gives -1
	 * and reaches onPageTitle; the loop keeps the last match.
	 */
	class MenuDialogListener implements DialogInterface.OnDismissListener, MenuItemClickListener {
		public void onItemClick(int index) {
			String[] items = ResourceUtils.getStringArray(2131165212);
			String item = mMenuItems[index];
			int position = -1;
			for (int i = 0; i < items.length; i++) {
				if (StringUtils.isStringEqual(items[i], item)) {
					position = i;
				}
			}
			if (mMenuDialog != null) {
				mMenuDialog.dismiss();
			}
			switch (position) {
			// Opens the store page for this book and restores system UI after 300 ms.
			case 0: {
				StatManager.getInstance().userAction("AKH43");
				StatManager.getInstance().userAction("AKH9");
				NovelInterfaceImpl.getInstance().sContext.systemUiHelper.setHideSystemUiDelayed(false, 300L);
				String url = NovelInterfaceImpl.getInstance().sContext.channelInfo.getUrl(6) + mBookInfo.bookId;
				Bundle bundle = new Bundle();
				bundle.putString("book_url", url);
				bundle.putInt("key_storepage_from_where", 2);
				((NovelPageController) getPage()).openPage(NovelInterfaceImpl.PAGE_STORE, bundle, true);
			}
				break;
			case 1: {
				StatManager.getInstance().userAction("AKH44");
				StatManager.getInstance().userAction("AKH26");
				ShareInfo shareInfo = new ShareInfo(0);
				shareInfo.setUrl(NovelInterfaceImpl.getInstance().sContext.channelInfo.getUrl(6) + mBookInfo.bookId);
				shareInfo.setShareUrl(NovelInterfaceImpl.getInstance().sContext.channelInfo.getUrl(6) + mBookInfo.bookId);
				shareInfo.setFromType(100);
				shareInfo.setContentType(10000);
				shareInfo.setSource(11);
				shareInfo.setChannel(1001);
				shareInfo.setTitle(mBookInfo.title);
				shareInfo.setSourcePage(NovelContentBase.this);
				BrowserEngine.getInstance().share(shareInfo);
			}
				break;
			case 2:
				break;
			default:
				onPageTitle(item);
				break;
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// Clearing the field makes the next showMenuDialog build a fresh dialog.
			mMenuDialog = null;
		}
	}

	/**
	 * Children are added in z-order: background, reader container, auto-read menu layout, bottom
	 * panel frame and the bar root on top. The reader layout's top margin comes from the system UI
	 * helper. Pages restored from multi-window show bars at once; all others show type-0 loading
	 * through the handler.
	 */
	protected void initUI() {
		LogUtils.t("NovelContentBasePage", "initUI");

		Context context = getContext();
		mReaderLayout = new QBRelativeLayout(context);
		mReaderLayout.setBackgroundColor(NovelInterfaceImpl.getInstance().sContext.getThemeHelper().getBackgroundColor(mBookInfo.bookId));

		RelativeLayout.LayoutParams fullParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		this.mBackgroundView = new MaskImageView(context);
		this.mBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		updateBackgroundByTheme();
		this.mReaderLayout.addView(this.mBackgroundView, fullParams);
		// Draws the cached snapshot after the children, so while mDrawFakeImg is set the picture
		// covers the reader until its first real content is ready.
		this.mReaderContainer = new QBFrameLayout(context) {
			final Paint paint = new Paint();

			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				if (mDrawFakeImg) {
					LogUtils.t("NovelContentBasePage", "reader container dispatchdraw,drawFakeImg=" + mDrawFakeImg);
					Bitmap bitmap = NovelWindowCache.getInstance().getSnapshot(mMultiWindowId,
							NovelContentBase.this.getDataSource().preferences.getOrientation() == 1, true);
					if (bitmap != null && !bitmap.isRecycled()) {
						LogUtils.t("NovelContentBasePage", "reader container dispatchdraw real");
						// The bitmap is drawn at the status bar height, undoing the upward shift
						// takeReaderSnapshot applies when it renders.
						BitmapMasker.drawBitmap(canvas, paint, 0, NovelInterfaceImpl.getInstance().sContext.systemUiHelper.getStatusBarHeight(), bitmap, false);
					}
				}
			}
		};
		// Only the container's own background drawing is skipped; dispatchDraw still runs for the
		// children and the snapshot.
		mReaderContainer.setWillNotDraw(true);
		this.mReaderLayout.addView(this.mReaderContainer, fullParams);

		this.mMenuLayout = new QBLinearLayout(context);
		this.mMenuLayout.setVisibility(View.GONE);
		mReaderLayout.addView(mMenuLayout, fullParams);

		this.mBottomPanelFrame = new QBFrameLayout(context);
		this.mBottomPanelFrame.setVisibility(View.GONE);
		this.mReaderLayout.addView(this.mBottomPanelFrame, fullParams);

		this.mRootLayout = new QBRelativeLayout(context);
		this.mRootLayout.setVisibility(View.GONE);
		this.mRootLayout.setClickable(false);
		this.mReaderLayout.addView(mRootLayout, fullParams);

		FrameLayout.LayoutParams fullFrameParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fullFrameParams.topMargin = NovelInterfaceImpl.getInstance().sContext.systemUiHelper.getTopMargin();
		addView(this.mReaderLayout, fullFrameParams);
		this.mLoadingView = new LoadingView(context, getDataSource());

		if (this.mContentFromMulti) {
			switchBars(true, false, 0, true);
		} else {
			addLoadingViewDelayed(0, 0);
		}

		updateWindowAttributes();
	}

	/**
	 * Returns early without an activity or a reader. The steps run in order: setupReader, then the
	 * battery level from the cached broadcast intent, then configFeatures. NovelProxyActivity.time
	 * serves as a shared stopwatch between the performance log lines.
	 */
	protected void afterReaderLoad(ChapterContent chapterInfo, int errorCode,
			Boolean isBookOverdue) {
		if (FunctionWindowManager.getInstance().getCurrentActivity() == null || mReader == null) {
			return;
		}
		LogUtils.t("NovelContentBasePage", "afterReaderLoad +++++++");
		LogUtils.t("NovelContentBasePagenovel_performance", "super afterReaderLoad:"
				+ (System.currentTimeMillis() - NovelProxyActivity.time));
		NovelProxyActivity.time = System.currentTimeMillis();
		
		setupReader();

		LogUtils.t("NovelContentBasePagenovel_performance", "configeStabitilyFeature:"
				+ (System.currentTimeMillis() - NovelProxyActivity.time));
		NovelProxyActivity.time = System.currentTimeMillis();
		
		onBatteryChanged(NovelBroadcastCache.batteryIntent);
		
		LogUtils.t("NovelContentBasePagenovel_performance", "showBetteryState:"
				+ (System.currentTimeMillis() - NovelProxyActivity.time));
		NovelProxyActivity.time = System.currentTimeMillis();
		
		configFeatures();
		
		LogUtils.t("NovelContentBasePagenovel_performance", "configUnstabitilyFeature:"
		+ (System.currentTimeMillis() - NovelProxyActivity.time));
		NovelProxyActivity.time = System.currentTimeMillis();
		
		mLastPageTime = System.currentTimeMillis();

		LogUtils.t("NovelContentBasePage", "afterReaderLoad -------");
	}

	/**
	 * Sizes are computed first because the reader needs them. The root view and activity come
	 * before the clock ("HH:mm", e.g. "09:05") and the font size. The listener is attached last,
	 * so callbacks start only once setup is complete.
	 */
	protected void setupReader() {
		if (mReader != null) {
			StatManager.getInstance().count(867);
			computeReaderSize(NovelInterfaceImpl.getInstance().sContext.preferences.getOrientation() == 1 ? true : false, 0);
			mReader.doAction(2, isReaderReady(), null);
			setupLibsPath();
			mReader.setActivity(FunctionWindowManager.getInstance().getCurrentActivity());
			mReader.setRootView(mReaderContainer);
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			String time = format.format(date);
			mReader.doAction(29, time, null);
			int realsize = ResourceUtils.getTextSizePx(mCurrentFontSize * 2 + 13);
			mReader.doAction(9, realsize, null);
			mReader.setListener(this);
		}
	}

	/**
	 * Re-reads skin and page mode from settings each time, and passes the battery fraction as text
	 * such as "0.45" and the tip flag inverted. Theme init runs only while mInitDone is false;
	 * onDataSet sets it and the first displayable callback clears it.
	 */
	protected void configFeatures() {
		if (mReader != null) {
			StatManager.getInstance().count(868);
			LogUtils.t("NovelContentBasePage", "configUnstabitilyFeature() +++++++ mult="
					+ mContentFromMulti);
			mCurrentSkin = getDataSource().readerSettings.getSkin();
			mSwitchPageOption = getDataSource().readerSettings.getSwitchPageOption();
			NovelInterfaceImpl.getInstance().sContext.getThemeHelper().applySwitchPageOption(mSwitchPageOption, mReader);

			mReader.doAction(30, "" + mBatteryLevel, null);
			boolean tipHidden = NovelInterfaceImpl.getInstance().sContext.preferences.isTipHidden();
			mReader.doAction(27, !tipHidden, null);
			if (!mInitDone) {
				NovelInterfaceImpl.getInstance().sContext.getThemeHelper().initReader(mReader);
				NovelInterfaceImpl.getInstance().sContext.getThemeHelper().applyTheme(mReader,
						mBookInfo.bookId);
			}
			LogUtils.t("NovelContentBasePage", "configUnstabitilyFeature() -------");
		}
	}

	/**
	 * The bitmap height is the reader height minus the status and navigation bars: 1920 - 72 - 126
	 * = 1722. A cached bitmap is redrawn only when the preferred orientation matches the current
	 * configuration and its size fits; otherwise a new one is allocated. The canvas shifts up by
	 * the status bar so that strip is left out. Any throwable, including allocation failure,
	 * yields null.
	 */
	public Bitmap takeReaderSnapshot() {
		StatManager.getInstance().count(872);
		try {
			boolean portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true
					: false;
			int id = mReaderWindowId;
			int w = DeviceUtils.getScreenWidth();
			int h = mReaderHeight - NovelInterfaceImpl.getInstance().sContext.systemUiHelper.getStatusBarHeight()
					- NovelInterfaceImpl.getInstance().sContext.systemUiHelper.getNavigationBarHeight();
			Bitmap bitmap;
			if ((NovelInterfaceImpl.getInstance().sContext.preferences.getOrientation() == 1 ? true : false) == portrait) {
				bitmap = NovelWindowCache.getInstance().getSnapshot(id, portrait, false);
				if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != w || bitmap.getHeight() != h) {
					bitmap = Bitmap.createBitmap(w, h, MultiWindowManager.sUseArgb8888 ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
				}
				Canvas canvas = new Canvas(bitmap);
				canvas.translate(0, -NovelInterfaceImpl.getInstance().sContext.systemUiHelper.getStatusBarHeight());
				mReaderContainer.draw(canvas);
			} else {
				bitmap = NovelWindowCache.getInstance().getSnapshot(id, portrait, true);
			}
			NovelWindowCache.getInstance().saveSnapshot(id, bitmap, mBookInfo.bookId, mBookInfo.title, portrait);
			return bitmap;
		} catch (Throwable th) {
			LogUtils.t("NovelContentBasePage", "getReaderSnapshot:" + th.toString());
			return null;
		}
	}

	/**
	 * Each showing raises this book's count in exitDialogCounts, which limits shouldShowPayHint.
	 * The add-to-shelf branch saves the current read position, shows a shelf tip and finishes the
	 * reader activity; the other branch only finishes.
	 */
	void showExitDialog() {
		DialogBuilder builder = new DialogBuilder();
		builder.setPositiveButton(ResourceUtils.getString(R.string.novel_exit_add_shelf), 1);
		builder.setNegativeButton(ResourceUtils.getString(R.string.novel_exit_direct), 3);
		builder.setMessage(ResourceUtils.getString(R.string.novel_exit_dialog_message));
		final String bookId = mBookInfo.bookId;
		final AlertDialog dialog = builder.create();
		dialog.setButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case 100:
				{
					StatManager.getInstance().userAction("AKH57");
					// add to bookshelf
					BookInfo bookInfo = new BookInfo();
					bookInfo.bookId = bookId;
					if (!bookId.equalsIgnoreCase(bookInfo.bookId)) {
						return;
					}
					bookInfo.title = mBookInfo.title;
					bookInfo.author = mBookInfo.author;
					bookInfo.finishState = mBookInfo.finishState;
					bookInfo.readSerialId = mBookInfo.getReadSerialId();
					bookInfo.readSerialName = mBookInfo.readSerialName;
					bookInfo.chapterId = mBookInfo.chapterId;
					bookInfo.picUrl = mOrignPicUrl;
					bookInfo.serialNum = mBookInfo.serialNum;
					bookInfo.lastSerialName = mBookInfo.lastSerialName;
					bookInfo.readPosition = getReadPosition();
					bookInfo.importSrcCpId = mBookInfo.importSrcCpId;
					bookInfo.copyrightCpId = mBookInfo.copyrightCpId;
					NovelDataManager.getInstance().addToBookshelf(bookInfo, 311);
					Bundle bundle = new Bundle();
					bundle.putInt("shelf_cp_id", bookInfo.importSrcCpId);
					NovelWindowCache.getInstance().showShelfTip(null, ResourceUtils.getString(R.string.novel_shelf_added_title),
							ResourceUtils.getString(R.string.novel_shelf_added_message), bundle);
					// exit
					Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
					if (activity instanceof NovelProxyActivity) {
						((NovelProxyActivity) activity).finishWithAnim(true, false);
					}
					dialog.dismiss();
				}
					break;
				case 101:// exit
					StatManager.getInstance().userAction("AKH58");
					Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
					if (activity instanceof NovelProxyActivity) {
						((NovelProxyActivity) activity).finishWithAnim(true, false);
					}
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
		Map<String, Integer> map = NovelWindowCache.getInstance().exitDialogCounts;
		if (!map.containsKey(bookId)) {
			map.put(bookId, 1);
		} else {
			int times = map.get(bookId);
			map.put(bookId, times + 1);
		}
		dialog.show();
	}

	/**
	 * State and snapshot are saved, with beShutDown true, before the page is handed to the
	 * multi-window manager.
	 */
	void doMultiWindow() {
		StatManager.getInstance().userAction("H112");
		saveReadSnapshotState(true);
		StatManager.getInstance().count(205);
		LogUtils.t("NovelContentBasePage", "=====do multi win=====time:" + System.currentTimeMillis());
		BrowserEngine.getInstance().addMultiWindow((NovelPageController) getPage());
	}

	/**
	 * The key is removed as it is read, so restoration runs once per intent bundle. Bars are
	 * hidden first. Each named class is created through getOrCreatePlugin and started only when
	 * its restoreState accepts the bundle; unknown classes and failures are skipped silently.
	 */
	void handleBookFunctionControllers() {
		Bundle bundle = getIntentBundle();
		if (bundle != null && bundle.containsKey("book_functioncontroller")) {
			String value = bundle.getString("book_functioncontroller");
			bundle.remove("book_functioncontroller");
			if (!TextUtils.isEmpty(value)) {
				switchBars(false, true, 0, true);
				String classNames[] = value.split("\\|");
				for (String className : classNames) {
					if (!TextUtils.isEmpty(className)) {
						try {
							Class controller = Class.forName(className);
							if (controller != null) {
								ReaderPlugin plugin = getOrCreatePlugin(controller);
								if (plugin != null && plugin.restoreState(bundle)) {
									plugin.start();
								}
							}
						} catch (Throwable ex) {
						}
					}
				}
			}
		}
	}

	public void onContentShow() {
		LogUtils.t("NovelContentBasePage", "onContentShow");
		onShowReader();
	}

	public void onRefreshBars() {
		if (mBarShowing)
			refreshBarLayout(true);
	}

	/**
	 * Keeps one plugin per class. Creation uses the no-argument constructor; if it fails, nothing
	 * is cached and a later call tries again. A plugin that is also a bottom-bar item with a
	 * positive id is registered on the bottom bar, so the bar must exist by then.
	 */
	ReaderPlugin getOrCreatePlugin(Class<? extends ReaderPlugin> pluginClass) {
		ReaderPlugin plugin = mPlugins.get(pluginClass);
		if (plugin == null) {
			try {
				plugin = pluginClass.newInstance();
			} catch (Throwable th) {
			}
			if (plugin != null) {
				plugin.attach(this);
				mPlugins.put(pluginClass, plugin);
				if (plugin instanceof NovelBottomBar.Item) {
					NovelBottomBar.Item item = (NovelBottomBar.Item) plugin;
					if (item.getItemId() > 0)
						mBottomBar.registerItem(item.getItemId(), item);
				}
			}
		}
		return plugin;
	}

	/**
	 * Gives a title only for the auto-read plugin while auto-read is active; every other case
	 * returns null.
	 */
	public String getPluginTitle(ReaderPlugin plugin) {
		String title = null;
		if (plugin != null) {
			if (plugin.getClass() == AutoReadPlugin.class && isAutoReadActive()) {
				title = ResourceUtils.getString(R.string.novel_auto_reading);
			}
		}
		return title;
	}

	public void showBarMessage(int messageId) {
		if (mBarShowing && mBottomBar != null) {
			mBottomBar.showMessage(Integer.valueOf(messageId));
		}
	}

	/**
	 * Opens the bars with menu 6 when bit 2 goes from set in the old value to cleared in the new
	 * one, but only while bars are hidden and the page is active.
	 */
	public void onSystemUiChanged(int oldu, int newu) {
		StatManager.getInstance().count(844);
		SystemUiHelper helper = NovelInterfaceImpl.getInstance().sContext.systemUiHelper;
		SystemUiHelper helper2 = NovelInterfaceImpl.getInstance().sContext.systemUiHelper;
		if ((oldu & 2) != 0 && (newu & 2) == 0 && !mBarShowing && isPageActive()) {
			switchBars(true, true, 6, true);
		}
	}

	/**
	 * The level is divided by the scale, so 45 of 100 gives 0.45, which goes to the reader as the
	 * string "0.45". A null intent or a missing reader is ignored.
	 */
	protected void onBatteryChanged(Intent intent) {
		StatManager.getInstance().count(866);
		if (intent == null || mReader == null)
			return;

		int level2 = intent.getIntExtra("level", -1);
		int scale2 = intent.getIntExtra("scale", -1);
		mBatteryLevel = (float) level2 / scale2;

		mReader.doAction(30, String.valueOf(mBatteryLevel), null);
	}

	/**
	 * Both bars must exist. The bottom edge comes from the bottom bar's menu view, mapped into
	 * this page's coordinates.
	 */
	public void getBarRect(Rect rect) {
		rect.top = mTopBar.getTop();
		
		View b = mBottomBar.getMenuView();
		Rect rc = new Rect();
		b.getDrawingRect(rc);
		offsetDescendantRectToMyCoords(b, rc);
		rect.bottom = rc.bottom;
	}

	/**
	 * Created once with copy id 999 and search id 998, which onClick handles. It is attached as
	 * overlay type 7, so back, menu and volume keys then send reader action 33.
	 */
	void showSelectMenu(Rect rc, String text) {
		StatManager.getInstance().count(852);
		if (mSelectMenu == null) {
			mSelectMenu = new SelectMenu(getContext(), ResourceUtils.getString(R.string.novel_select_copy),
					999, ResourceUtils.getString(R.string.novel_select_search),
					998);
			mSelectMenu.setClickListener(this);
		}
		mSelectMenu.show(this, rc, text, false);
		showOverlayView(mSelectMenu, true, (byte) 7);
	}

	/**
	 * Reloads data from the new bundle and then marks init done, which makes configFeatures skip
	 * theme init until the next displayable callback.
	 */
	@Override
	public void onDataSet(Bundle ext, Object imgCacher) {
		super.onDataSet(ext, imgCacher);
		attachContentView(mBottomPanelFrame);
		initData(ext);

		mInitDone = true;
		if (mBottomBar != null)
			mBottomBar.setBookInfo(mBookInfo);
	}

	/**
	 * Adds or removes the overlay as a direct child. The attached flag and type record only the
	 * last call, so hiding any overlay clears the state even if another is still attached. A null
	 * overlay leaves everything unchanged.
	 */
	public void showOverlayView(View overlay, boolean showOff, byte type) {
		StatManager.getInstance().count(862);
		if (overlay != null) {
			if (showOff) {
				addView(overlay);
			} else {
				removeView(overlay);
			}
			mViewAttached = showOff;
			mBarViewType = type;
		}
	}

	protected void showErrorPageLater() {
	}

	/**
	 * Template order matters: data first so initUI can read book and skin state, and reader data
	 * last once the views exist.
	 */
	protected void onInitPage(Bundle bundle) {
		LogUtils.t("NovelContentBasePage", "templetMethod beforeInitData");
		beforeInitData();
		LogUtils.t("NovelContentBasePage", "templetMethod initData");
		initData(bundle);
		LogUtils.t("NovelContentBasePage", "templetMethod initUi");
		initUI();
		LogUtils.t("NovelContentBasePage", "templetMethod initChapterData");
		LogUtils.t("NovelContentBasePage", "templetMethod initReaderAndNovelData");
		initReaderData();
		LogUtils.t("NovelContentBasePage", "templetMethod ends");
	}

	/**
	 * On return to a page that has drawn before, reader features are re-applied, bars are hidden
	 * unless the page came from multi-window, and the clock is refreshed. System UI is hidden
	 * after 500 ms, then the window layout is refreshed. Custom brightness is applied on the next
	 * loop, and auto-read gets action 16 after 500 ms. Plugins are notified last.
	 */
	@Override
	public void active() {
		LogUtils.t("NovelContentBasePage", "active() +++++++");
		StatManager.getInstance().count(824);
		
		super.active();

		final NovelPageController controller = (NovelPageController) getPage();
		controller.setViewFlipperNeedGesture(false);

		if (mFirstDrawDone) {
			configFeatures();
			if (mBarShowing && !mContentFromMulti) {
				switchBars(false, false, 0, true);
			}
			if (mReader != null) {
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				String time = format.format(date);
				mReader.doAction(29, time, null);
			}
		}
		if (mDelayBarShow || !mContentFromMulti) {
			NovelInterfaceImpl.getInstance().sContext.systemUiHelper.setHideSystemUiDelayed(true, 500);
			postDelayed(new Runnable() {

				@Override
				public void run() {
					StatManager.getInstance().count(847);
					updateWindowAttributes();
					if (DeviceUtils.isFullScreenMode()) {
						reLayoutReaderView(0);
					}
				}
			}, 500);
		}
		post(new Runnable() {

			@Override
			public void run() {
				boolean customBrightness = getDataSource().readerSettings.isCustomBrightness();
				Activity ctx = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
				if (customBrightness && ctx != null) {
					LogUtils.t("NovelContentBasePage", "被NovelContentPage.active触发设置亮度");
					BrightnessUtils.setWindowBrightness(ctx.getWindow(), getDataSource().readerSettings.getBrightness());
					StatManager.getInstance().count(848);
				}
			}
		});

		mReaderEventHelper.bind(this, mFromWhere);
		if (isAutoReadActive()) {
			LogUtils.t("NovelContentBasePage", "active auto reading");
			postDelayed(new Runnable() {

				@Override
				public void run() {
					LogUtils.t("NovelContentBasePage", "active auto reading real");
					handleAutoRead(16, false);
				}
			}, 500);
		}
		for (ReaderPlugin plugin : mPlugins.values()) {
			plugin.onActive();
		}
		LogUtils.t("NovelContentBasePage", "active() -------");
	}

	public boolean isScrollable() {
		return true;
	}

	public void showBarMessageHide(int messageId) {
		if (mBarShowing && mBottomBar != null) {
			mBottomBar.showMessage(Integer.valueOf(messageId));
		}
	}

	/**
	 * Logs the incoming bundle, with the "Content" value cut to 10 characters, then loads reader
	 * settings. The cache level is multiplied by 5, so level 2 keeps 10 chapters. Skin 2 is tied
	 * to night mode: leaving night mode restores the last day skin, entering it saves the day skin
	 * and switches to 2. Bundle keys then fill mBookInfo.
	 */
	public void initData(Bundle bundle) {

		StatManager.getInstance().count(822);

		if (bundle != null) {
			Set<String> strings = bundle.keySet();
			StringBuilder sb = new StringBuilder();
			for (String key : strings) {
				if (key.equals("Content")) {
					String value = (String) bundle.get(key);
					value = TextUtils.isEmpty(value) ? "null" : value.substring(0, Math.min(10,
							value.length()));
					sb.append(key).append("=").append(value).append(",");
				} else {
					sb.append(key).append("=").append(bundle.get(key)).append(",");
				}
			}
			LogUtils.t("NovelContentBasePage", "initData bundle:" + sb);
		} else {
			LogUtils.t("NovelContentBasePage", "initData bundle is null.");
		}

		ReaderSettings dataSource = getDataSource().readerSettings;
		// The volume-key preference is copied from the browser settings once; the need-sync flag
		// is then cleared.
		if (NovelInterfaceImpl.getInstance().sContext.preferences.needSyncVolumeKey()) {
			NovelInterfaceImpl.getInstance().sContext.preferences.setVolumeKeyPageTurn(BrowserSettings.getInstance().isVolumeKeyPageTurn());
			NovelInterfaceImpl.getInstance().sContext.preferences.setNeedSyncVolumeKey(false);
		}
		mSwitchPageOption = dataSource.getSwitchPageOption();
		mFullScreenSwitchPage = NovelInterfaceImpl.getInstance().sContext.preferences.isFullScreenPageTurn();
		mCacheChapterNum = dataSource.getCacheLevel() * 5;
		mCurrentFontSize = dataSource.getFontSize();
		mCurrentSkin = dataSource.getSkin();
		mCurrentLineSpace = dataSource.getLineSpace();
		mLstUserDiscussShow = NovelInterfaceImpl.getInstance().sContext.preferences.isUserDiscussShown();
		LogUtils.t("NovelContentBasePage", "init data mSwitchPageOption:" + mSwitchPageOption
				+ ", mLstUserDiscussShow:" + mLstUserDiscussShow + ", mCacheChapterNum:"
				+ mCacheChapterNum + ", mCurrentFontSize:" + mCurrentFontSize + ", mCurrentSkin:"
				+ mCurrentSkin + ", mCurrentLineSpace:" + mCurrentLineSpace);
		
		if (mCurrentSkin == 2 && !SkinManager.getInstance().isNightMode()) {
			mCurrentSkin = dataSource.getLastDaySkin();
			dataSource.setSkin(mCurrentSkin);
			dataSource.commit(true);
		}
		if (mCurrentSkin != 2 && SkinManager.getInstance().isNightMode()) {
			dataSource.setLastDaySkin(mCurrentSkin);
			mCurrentSkin = 2;
			dataSource.setSkin(mCurrentSkin);
			dataSource.commit(true);
		}

		if (bundle != null) {
			if (bundle.containsKey("book_import_src_cp_id")) {
				mBookInfo.importSrcCpId = bundle.getInt("book_import_src_cp_id");
			}
			if (bundle.containsKey("book_copyright_cp_id")) {
				mBookInfo.copyrightCpId = bundle.getInt("book_copyright_cp_id");
			}
			if (bundle.containsKey("book_user_cp_id")) {
				mBookInfo.userCpId = bundle.getInt("book_user_cp_id");
			}
			boolean needAddToBookShelf = false;
			// A new book id resets the per-book fields first. A locally stored book is copied in
			// and reading resumes at its read serial, while an unknown book is marked for the read
			// history. Bundle keys processed later override the copied values.
			if (bundle.containsKey("book_id")) {
				String bookId = bundle.getString("book_id");
				NovelDataManager.getInstance().getReadTracker().onPageChanged(bookId, 0, 0, 0);
				LogUtils.t("NovelContentBasePage", "initData info:" + mBookInfo);
				mBookInfo.bookId = bookId;
				StatManager.getInstance().currentBookId = bookId;
				resetBookInfo();
				BookInfo localBook = NovelDataManager.getInstance().findBook(mBookInfo, 2, 0);
				if (localBook != null) {
					mBookInfo.copyFrom(localBook);
					mBookInfo.setSerialId(localBook.getReadSerialId());
				} else
					needAddToBookShelf = true;
			}
			
			if(mBookInfo.payAuto == 0)
				NovelContentBase.sShouldReloadReader = false;
			if (!NovelContentBase.sShouldReloadReader && mBookInfo.userCpId == ShelfConfig.PARTNER_CP_ID)
				NovelContentBase.sShouldReloadReader = true;
			
			if (bundle.containsKey("book_price")) {
				Long temp = bundle.getLong("book_price");
				if (temp != null && temp > 0) {
					mBookInfo.bookPrice = temp;
				}
			}
			if (bundle.containsKey("book_letter_price")) {
				Long temp = bundle.getLong("book_letter_price");
				if (temp != null && temp > 0) {
					mBookInfo.letterPrice = temp;
				}
			}
			// Pay type follows from the prices: a positive book price gives 2, otherwise a
			// positive letter price gives 1, otherwise 0. An explicit book_pay_type key overrides
			// this.
			if (mBookInfo.bookPrice != null && mBookInfo.bookPrice > 0) {
				mBookInfo.payType = 2;
			} else if (mBookInfo.letterPrice != null && mBookInfo.letterPrice > 0) {
				mBookInfo.payType = 1;
			} else
				mBookInfo.payType = 0;
			if (bundle.containsKey("book_pay_type")) {
				mBookInfo.payType = bundle.getInt("book_pay_type");
				LogUtils.t("NovelContentBasePage", "initData payType:"+mBookInfo.payType);
			}
			if (bundle.containsKey("book_title")) {
				mBookInfo.title = bundle.getString("book_title");
			}
			if (bundle.containsKey("book_serial_id")) {
				int col = bundle.getInt("book_serial_id");
				mBookInfo.setSerialId(col);
			}
			if (bundle.containsKey("book_chapter_id")) {
				mBookInfo.chapterId = bundle.getInt("book_chapter_id");
			}
			if (bundle.containsKey("book_serial_num")) {
				mBookInfo.serialNum = bundle.getInt("book_serial_num");
			}
			if (bundle.containsKey("book_last_serial_name")) {
				mBookInfo.lastSerialName = bundle.getString("book_last_serial_name");
			}
			if (bundle.containsKey("book_from_where")) {
				mFromWhere = bundle.getString("book_from_where");
			}
			if (bundle.containsKey("book_author_name")) {
				mBookInfo.author = bundle.getString("book_author_name");
			}
			if (bundle.containsKey("book_is_finish")) {
				mBookInfo.finishState = bundle.getInt("book_is_finish");
			}
			if (bundle.containsKey("book_last_update_time")) {
				mBookInfo.lastUpdateTime = bundle.getLong("book_last_update_time");
			}
			if (bundle.containsKey("book_orign_pic_url")) {
				mOrignPicUrl = bundle.getString("book_orign_pic_url");
			}
			if (bundle.containsKey("book_content_from_channel")) {
				String value = bundle.getString("book_content_from_channel");
				if (!TextUtils.isEmpty(value)) {
					mContentFromChannel = value;
				}
			}
			if (bundle.containsKey("book_thumbnail_url")) {
				mThumbnailUrl = bundle.getString("book_thumbnail_url");
			}
			// The key's presence alone turns on the snapshot overlay, even when its value is
			// false.
			if (bundle.containsKey("book_content_from_multi")) {
				mDrawFakeImg = true;
				mContentFromMulti = bundle.getBoolean("book_content_from_multi");
			}
			if (bundle.containsKey("book_content_from_multi_window_id")) {
				mMultiWindowId = bundle.getInt("book_content_from_multi_window_id");
			}
			if (mContentFromMulti && bundle.containsKey("book_serial_words_num")) {
				mSerialWordsNum = bundle.getInt("book_serial_words_num");
			}
			if (bundle.containsKey("book_use_words")) {
				mUseWords = bundle.getInt("book_use_words");
			}
			if (bundle.containsKey("book_local_file_path")) {
				mBookInfo.localFilePath = bundle.getString("book_local_file_path");
			}
			if (bundle.containsKey("book_support_type")) {
				mBookInfo.supportType = bundle.getInt("book_support_type");
			}
			String ch = null;
			if (bundle.containsKey("book_url_channel")) {
				ch = bundle.getString("book_url_channel");
			}
			// Stored as "ch=" plus the value, which saveReadSnapshotState strips again.
			if (!TextUtils.isEmpty(ch)) {
				mUrlChannel = "ch" + "=" + ch;
			}

			boolean getNovelInfo = false;
			if (bundle.containsKey("book_get_novel_info")) {
				getNovelInfo = bundle.getBoolean("book_get_novel_info");
			}

			LogUtils.t("NovelContentBasePage", "addNovelReadHistory:" + needAddToBookShelf
					+ ", getNovelInfo:" + getNovelInfo);
	
			mIsLocalBook = BookInfo.isLocalBook(mBookInfo.bookId);
			mBookType = BookIdUtils.getBookType(mBookInfo.bookId);

			// A new book enters read history with shelf flag 1, and with support flag 1 when
			// supportType is 2 or 3. Known books only request fresh info when book_get_novel_info
			// is true.
			if (needAddToBookShelf) {
				mBookInfo.shelfFlag = 1;
				if (mBookInfo.supportType.intValue() == 2 || mBookInfo.supportType.intValue() == 3)
					mBookInfo.supportFlag = 1;
				NovelDataManager.getInstance().addReadHistory(mBookInfo, 311);
			} else if (getNovelInfo) {
				getDataSource().getBookshelfManager().requestBookInfo(mBookInfo.bookId, mBookInfo.importSrcCpId, 311);
			}
			
			if (mBookType == 0 && !mBookInfo.isImportedFile()) {
				NovelCategoryStat.getInstance().report(mBookInfo);
			}
			NovelDataManager.getInstance().reportBookOpened(mBookInfo.bookId);
		}
			
		mReaderEventHelper.bind(this, mFromWhere);
		mFirstDrawDone = false;
		// Records the current host window id, under which snapshots and restore bundles are
		// stored.
		mReaderWindowId = WindowHost.getInstance().getCurrentWindow().getWindowId();
		
		LogUtils.t("NovelContentBasePage", "initData() -> mBookInfo = " + mBookInfo + ", 当前的渠道号=" + NovelInterfaceImpl.getInstance().sContext.channelInfo.channelId + ", 正文上报用的渠道号=" + mUrlChannel);
	}

	/**
	 * Creates the plugin if needed and starts it.
	 */
	void finishPlugin(Class<? extends ReaderPlugin> pcls) {
		ReaderPlugin rp = getOrCreatePlugin(pcls);
		if (rp != null) {
			rp.start();
		}
	}

	/**
	 * Moves the size by one within 1..21. On a step that stays in range the adjust buttons reflect
	 * whether the next step is possible: 20 to 21 disables enlarging. A step past a bound is
	 * clamped without a button update. The size is persisted and sent to the reader as pixels.
	 */
	void changeFontSize(boolean enlarge) {
		if (enlarge) {
			mCurrentFontSize++;
			if (mCurrentFontSize > 21) {
				mCurrentFontSize = 21;
			} else {
				mBottomBar.updateAdjustButtons(true, true, mCurrentFontSize < 21 ? true : false);
			}
		} else {
			mCurrentFontSize--;
			if (mCurrentFontSize < 1) {
				mCurrentFontSize = 1;
			} else {
				mBottomBar.updateAdjustButtons(true, mCurrentFontSize > 1 ? true : false, true);
			}
		}
		getDataSource().readerSettings.setFontSize(mCurrentFontSize);
		getDataSource().readerSettings.commit(true);
		int realsize = ResourceUtils.getTextSizePx(mCurrentFontSize * 2 + 13);
		if (mReader != null) {
			mReader.doAction(9, realsize, null);
		}
	}

	public void changePage(boolean isFront, boolean trigger) {
		if (mReader != null) {
			LogUtils.t("NovelContentBasePage", "changePage(" + isFront + ", " + trigger + ")");
			// Forward uses reader action 17 and backward 18, the same ids the volume and D-pad
			// keys send.
			int action = isFront ? 17 : 18;
			mReader.doAction(action, trigger, null);
		}
	}

	/**
	 * Without an overlay, plugins get the first chance. Open bars then either stop auto-read,
	 * pause it and hide, finish in full-screen mode, or simply hide. With hidden bars, active
	 * auto-read is stopped, else the exit dialog may show. With an overlay, the action depends on
	 * its type.
	 */
	@Override
	public void back(boolean animate) {
		if (!mViewAttached) {
			for (ReaderPlugin plugin : mPlugins.values()) {
				if (plugin.onBackPressed()) {
					return;
				}
			}
			if (mBarShowing) {
				if (isAutoReadActive()) {
					if (mBottomBar != null && mBottomBar.mCurrentMenu == 6) {
						handleAutoRead(14, false);
						return;
					}
					handleAutoRead(16, false);
					switchBars(false, true, 0, true);
					return;
				}
				if (DeviceUtils.isFullScreenMode()) {
					if (shouldShowPayHint()) {
						showExitDialog();
						return;
					}
					Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
					if (activity instanceof NovelProxyActivity) {
						((NovelProxyActivity) activity).finishWithAnim(true, false);
					}
					return;
				}
				switchBars(false, true, 0, true);
				return;
			}
			if (isAutoReadActive()) {
				handleAutoRead(14, true);
				return;
			}
			if (shouldShowPayHint()) {
				showExitDialog();
			}
			return;
		}
		// Overlay types 6 and 10 swallow back with no action. Types 7 to 9 send a reader action.
		// Type 4 removes the touch view and finishes the activity. Other types do nothing.
		if (mBarViewType != 6 && mBarViewType != 10) {
			if (mBarViewType != 7 && mBarViewType != 8 && mBarViewType != 9) {
				if (mBarViewType == 4) {
					showOverlayView(mTouchView, false, (byte) 0);
					Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
					if (activity instanceof NovelProxyActivity) {
						((NovelProxyActivity) activity).finishWithAnim(true, false);
					}
				}
			} else {
				sendReaderAction(mBarViewType);
			}
		}
	}

	/**
	 * Returns 1 for a left tap, 2 for the middle and 3 for the right, and every tap on the left
	 * returns 3 when full-screen page turning is on. Vertical mode splits the reader height into
	 * thirds. Portrait uses 32%-wide side strips over the top 79%, and below that splits at the
	 * screen middle. Landscape splits at mTapZoneWidth * 4 / 3: with 345 that is below 460 and
	 * above 920.
	 */
	int getTapZone(int x, int y) {
		boolean zoneLeft = false;
		boolean zoneRight = false;

		boolean portrait = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		mSwitchPageOption = getDataSource().readerSettings.getSwitchPageOption();
		mFullScreenSwitchPage = NovelInterfaceImpl.getInstance().sContext.preferences.isFullScreenPageTurn();

		final int w = DeviceUtils.getScreenWidth();
		final int h = mReaderHeight;

		if (mSwitchPageOption == ReaderSettings.PAGE_MODE_VERTICAL) {
			zoneLeft = y < mThirdHeight;
			zoneRight = y > mThirdHeight * 2;
		} else if (portrait) {
			zoneLeft = x <= mTapZoneWidth && y <= mTapZoneHeight;
			zoneLeft |= x <= mMidZoneX && mTapZoneHeight <= y && y <= h;
			zoneRight = x >= w - mTapZoneWidth && y <= mTapZoneHeight;
			zoneRight |= x > mMidZoneX && mTapZoneHeight <= y && y <= h;
		} else {
			zoneLeft = x < mTapZoneWidth * 4 / 3;
			zoneRight = x > mTapZoneWidth * 4 / 3 * 2;
		}
		int zoneFlag;
		if (zoneLeft) {
			zoneFlag = mFullScreenSwitchPage ? 3 : 1;
		} else {
			zoneFlag = zoneRight ? 3 : 2;
		}
		return zoneFlag;
	}

	/**
	 * Needs both the reader layout and the loading view. Type 1 shows download text and records
	 * the show time for the 500 ms minimum. Type 0 picks its text from whether the book is online
	 * and cached. The view is removed and re-added so it is the topmost child of the reader
	 * layout.
	 */
	void showLoading(int type) {
		LogUtils.t("NovelContentBasePage", "addLoadingView type:" + type);
		if (mReaderLayout != null && mLoadingView != null) {
			int bgColor = NovelInterfaceImpl.getInstance().sContext.getThemeHelper().getBackgroundColor(mBookInfo.bookId);
			int textColor = NovelInterfaceImpl.getInstance().sContext.getThemeHelper().getTextColor(this.mCurrentSkin);
			int skin = this.mCurrentSkin;
			this.mLoadingType = type;
			if (type == 1) {
				mLoadingView.update(type, ResourceUtils.getString(R.string.novel_downloading), bgColor, textColor, skin);
			} else if (type == 0) {
				String text = !BookInfo.isLocalBook(mBookInfo.bookId) && mBookInfo.isCached()
						? ResourceUtils.getString(R.string.novel_loading_online)
						: ResourceUtils.getString(R.string.novel_loading);
				mLoadingView.update(type, text, bgColor, textColor, skin, BookIdUtils.getSourceType(mBookInfo.bookId));
			}
			mReaderLayout.removeView(mLoadingView);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mLoadingView.setVisibility(View.VISIBLE);
			mReaderLayout.addView(mLoadingView, params);
			if (type == 1) {
				mLoadingShowTime = System.currentTimeMillis();
			}
			LogUtils.t("NovelContentBasePage", "addLoadingView mLoadingShowTime:" + mLoadingShowTime);
		}
	}

	/**
	 * Consumes the key whenever a reader exists. With an overlay attached, types 7 to 9 send a
	 * reader action, types 2, 5 and 6 remove the touch view, and others do nothing. Without one,
	 * the page turns back and the bars hide.
	 */
	public boolean onVolumeUpKeyDown() {
		LogUtils.t("NovelContentBasePage", "onVolumeUpKeyDown");
		if (mReader != null) {
			if (mViewAttached) {
				if (mBarViewType == 7 || mBarViewType == 8 || mBarViewType == 9)
					sendReaderAction(mBarViewType);
				else if (mBarViewType == 6 || mBarViewType == 2 || mBarViewType == 5)
					showOverlayView(mTouchView, false, (byte) 0);
			} else {
				mReaderEventHelper.onPageTurn(false);
				mReader.doAction(18, null, null);
				switchBars(false, true, 0, true);
			}
			return true;
		}
		return false;
	}

	/**
	 * Mirror of onVolumeUpKeyDown that turns forward with reader action 17.
	 */
	public boolean onVolumeDownKeyDown() {
		LogUtils.t("NovelContentBasePage", "onVolumeDownKeyDown");
		if (mReader != null) {
			if (mViewAttached) {
				if (mBarViewType == 7 || mBarViewType == 8 || mBarViewType == 9)
					sendReaderAction(mBarViewType);
				else if (mBarViewType == 6 || mBarViewType == 2 || mBarViewType == 5)
					showOverlayView(mTouchView, false, (byte) 0);
			} else {
				mReaderEventHelper.onPageTurn(true);
				mReader.doAction(17, null, null);
				switchBars(false, true, 0, true);
			}
			return true;
		}
		return false;
	}

	/**
	 * Shown at most once: the preference is cleared before the overlay is built. The overlay
	 * swallows every key and touch, and a tap in the middle zone (by raw screen coordinates)
	 * removes it and shows the bars.
	 */
	void addNovelTouchView() {

		StatManager.getInstance().count(859);
		LogUtils.t("NovelContentBasePage", "addNovelTouchView");
		if (NovelInterfaceImpl.getInstance().sContext.preferences.shouldShowTouchGuide()) {

			NovelInterfaceImpl.getInstance().sContext.preferences.setShowTouchGuide(false);
			mTouchView = new TouchCatchView(getContext(), mReaderHeight, R.color.novel_touch_guide_mask) {

				@Override
				public boolean onKeyDown(int keyCode, KeyEvent event) {
					return true;
				}

				@Override
				public boolean onKeyUp(int keyCode, KeyEvent event) {
					return true;
				}

				@Override
				public boolean onTouchEvent(MotionEvent event) {
					if (2 == NovelContentBase.this.getTapZone((int) event.getRawX(), (int) event.getRawY())) {
						NovelContentBase.this.showOverlayView(NovelContentBase.this.mTouchView, false, (byte) 0);
						NovelContentBase.this.switchBars(true, false, 0, true);
					}
					return true;
				}
			};

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mTouchView.setLayoutParams(params);
			showOverlayView(mTouchView, true, (byte) 6);
		}

	}

	/**
	 * The reader fills "Position" in the passed bundle; without a reader, or without that key, the
	 * result is 0.
	 */
	public int getReadPosition() {
		int readPosition = 0;
		Bundle bundle = new Bundle();
		if (mReader != null) {
			mReader.doAction(8, null, bundle);
			readPosition = bundle.getInt("Position");
		}
		return readPosition;
	}

	/**
	 * Plugins see every reader callback before this switch handles it.
	 */
	@Override
	public void callbackAction(int actionType, Object args, Object result) {
		StatManager.getInstance().count(851);
		LogUtils.t("NovelContentBasePage", "actionType:" + actionType + "|args:" + args + "|result:" + result);
	
		for (ReaderPlugin plugin : mPlugins.values()) {
			plugin.onReaderCallback(actionType, args, result);
		}
		switch (actionType) {
		// First displayable content: arms the first-paint handshake, removes loading (smoothly
		// only for type 1), schedules the touch guide after 500 ms, drops the snapshot overlay and
		// updates and saves progress. Restored plugins are started last.
		case 12: {
			LogUtils.t("NovelContentBasePage", "NOTIFY_CANDISPLAY");
			if (mFirstDisplay) {
				mShowPending = true;
				mFirstDisplay = false;
			}
			removeLoadingViewDelayed(mLoadingType == 1);
			attachContentView(mBottomPanelFrame);

			if (NovelInterfaceImpl.getInstance().sContext.preferences.shouldShowTouchGuide())
				mHandler.sendEmptyMessageDelayed(10, 500);
			mDrawFakeImg = false;
			mInitDone = false;
			mContentFromMulti = false;
			mReaderContainer.invalidate();

			updateReadProgress(mBookInfo.getSerialId());
			saveReadInfoToDB(200);
			handleBookFunctionControllers();
		}
			break;
		case 11: {
			LogUtils.t("NovelContentBasePage", "NOTIFY_STARTGESTURE mBarShowing:" + mBarShowing);
			Bundle bundle = (Bundle) result;
			// The reader may start a gesture only while the bars are hidden.
			bundle.putBoolean("gesture", !mBarShowing);
		}
			break;
		case 19: {
			LogUtils.t("NovelContentBasePage", "NOTIFY_ERRORCODE");
			Integer errCode = (Integer) result;
			handleError(errCode);
		}
			break;
		case 13: {
			LogUtils.t("NovelContentBasePage", "NOTIFY_ISATBEGIN");
			if (args != null) {
				Bundle bundle = (Bundle) args;
				int serialId = mBookInfo.getSerialId();
				if (bundle.containsKey("ChapterId")) {
					serialId = bundle.getInt("ChapterId");
				}
				// Only serial 1 counts as the beginning; the reader gets ret true and a
				// first-chapter toast is shown.
				if (serialId == 1) {
					bundle.putBoolean("ret", true);
					TipsToast.show(R.string.novel_first_chapter, Toast.LENGTH_SHORT);
				} else {
					bundle.putBoolean("ret", false);
				}
			}
		}
			break;
		case 14: {
			if (args != null) {
				Bundle bundle = (Bundle) args;
				int serialId = mBookInfo.getSerialId();
				if (bundle.containsKey("ChapterId")) {
					serialId = bundle.getInt("ChapterId");
				}
				LogUtils.t("NovelContentBasePage", "NOTIFY_ISATEND serialId=" + serialId
						+ ", mBookInfo=" + mBookInfo);
				String bookId = mBookInfo.bookId;
				ChapterInfo chapterInfo = NovelDataManager.getInstance().getChapterInfo(bookId,
						serialId);
				LogUtils.t("NovelContentBasePage", "NOTIFY_ISATEND chapterInfo=" + chapterInfo);
				// The end is reached when the chapter's id equals the book's last chapter id. That
				// stops auto-read, and a local book shows a last-chapter toast only if more than 1
				// s has passed since load.
				boolean flag = (mBookInfo.lastChapterId == chapterInfo.chapterId);
				bundle.putBoolean("ret", flag);
				if (flag) {
					if (isAutoReadActive()) {
						handleAutoRead(14, true);
					}
					if (mIsLocalBook) {
						if (mLastPageTime > 0 && System.currentTimeMillis() - mLastPageTime > 1000) {
							TipsToast.show(R.string.novel_last_chapter, Toast.LENGTH_SHORT);
						}
					} else {
						mReaderEventHelper.onBookEnd();
					}
				} else {
					// At or past the known serial count, more chapters are requested unless a
					// request for this book is already in flight, in which case download loading
					// is shown instead.
					if (serialId >= mBookInfo.serialNum) {
						Map<String, Boolean> map = NovelDataManager.getInstance().requestingMap;
						LogUtils.t("NovelContentBasePage", "req map:" + map);
						if (map.containsKey(bookId) && map.get(bookId)) {
							addLoadingViewDelayed(1, 0);
						} else {
							NovelDataManager.getInstance().requestChapters(mBookInfo, 0);
						}
						mReloadState = 1;
					}
				}
			}
		}
			break;
		case 6: {
			LogUtils.t("NovelContentBasePage", "IReaderCallbackListener.NOTIFY_CHANGEPAGE");
			if (args instanceof Bundle) {
				Bundle bundle = (Bundle) args;
				int pageCount = bundle.getInt("PageCount");
				int pageIndex = bundle.getInt("PageId");
				int serialIndex = bundle.getInt("ChapterId");
				NovelDataManager.getInstance().getReadTracker().onPageChanged(mBookInfo.bookId, serialIndex, pageIndex, pageCount);
			}
			if (mAutoReader != null && isAutoReadActive()) {
				mAutoReader.handleAction(17, false);
			}
		}
			break;
		case 16: {
			LogUtils.t("NovelContentBasePage", "SHOW_LOADING");
			// Shown after 500 ms so quick loads never flash it; callback 17 cancels a pending
			// show.
			addLoadingViewDelayed(1, 500);
		}
			break;
		case 17: {
			LogUtils.t("NovelContentBasePage", "HIDE_LOADING");
			removeLoadingViewDelayed(true);
		}
			break;
		case 18: {
			LogUtils.t("NovelContentBasePage", "NOTIFY_CHANGEFONTSIZEEND");
		}
			break;
		case 20: {
			Bundle bundle = (Bundle) args;
			Rect rect = new Rect(bundle.getInt("left"), bundle.getInt("top"), bundle.getInt("right"),
					bundle.getInt("bottom"));
			if (mReader != null) {
				// The selection bounds and text come from the same bundle, which is also handed
				// back to the reader as action 32 before the menu opens.
				mReader.doAction(32, bundle, null);
			}

			String content = bundle.getString("selectContent");
			LogUtils.t("NovelContentBasePage", "select Rect:" + rect + ", content:" + content);
			showSelectMenu(rect, content);
		}
			break;
		case 21: {
			LogUtils.t("NovelContentBasePage", "HIDE_SELECTMENU");
			hideSelectMenu();
		}
			break;
		case 22: {
			// The vibration runs off the UI thread.
			BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
				@Override
				public void doRun() {
					DeviceUtils.vibrate(new long[] { 10L, 20L }, true);
				}
			});
			StatManager.getInstance().userAction("H132");
		}
			break;
		case 30: {
			String tag = (String) args;
			if (!TextUtils.isEmpty(tag) && tag.contains("novel_performance")) {
				String time = (String) result;
				LogUtils.t(tag, time);
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Reports true whenever back has something to do here: open bars, an overlay, a possible exit
	 * hint or active auto-read. Otherwise plugins decide.
	 */
	@Override
	public boolean canGoBack() {
		if (!mBarShowing && !mViewAttached && !shouldShowPayHint() && !isAutoReadActive()) {
			for (ReaderPlugin plugin : mPlugins.values()) {
				if (plugin.canGoBack()) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Auto-read gets action 15. Bars hide without animation after 500 ms unless the page is being
	 * destroyed or came from multi-window. Progress is saved with source 150.
	 */
	@Override
	public void deactive() {
		StatManager.getInstance().count(825);
		super.deactive();

		NovelPageController controller = (NovelPageController) getPage();
		controller.setViewFlipperNeedGesture(true);

		if (isAutoReadActive()) {
			LogUtils.t("NovelContentBasePage", "deactive auto reading");
			handleAutoRead(15, false);
		}
		StatManager.getInstance().count(845);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				LogUtils.t("NovelContentBasePage", "mDestorying:" + mDestroying);
				if (!mDestroying && !mContentFromMulti) {
					switchBars(false, false, 0, false);
				}
			}
		}, 500);

		for (ReaderPlugin plugin : mPlugins.values()) {
			plugin.onDeactive();
		}
		LogUtils.t("NovelContentBasePage", "deactive ....... 10");
		saveReadInfoToDB(150);
		LogUtils.t("NovelContentBasePage", "deactive ....... 20");
	}

	/**
	 * mDestroying is set before plugin teardown so the delayed hide posted by deactive skips. The
	 * static reload flag is reset, plugins are destroyed and forgotten, and the bottom bar is
	 * destroyed and cleared before the subclass releases its resources.
	 */
	public void destroy() {
		StatManager.getInstance().count(846);
		LogUtils.t("NovelContentBasePage", "destroy +++++++," + Integer.toHexString(hashCode()));
		MultiWindowManager.getInstance().removeListener(this);
		if (mBarShowing)
			NovelInterfaceImpl.getInstance().sContext.systemUiHelper.clearListener();
		NovelDataManager.getInstance().getReadTracker().flush(mBookInfo.bookId);
		mDestroying = true;
		NovelContentBase.sShouldReloadReader = true;
		for (ReaderPlugin plugin : mPlugins.values()) {
			plugin.onDestroy();
		}
		mPlugins.clear();
		if (mBottomBar != null) {
			mBottomBar.destroy();
			mBottomBar = null;
		}
		if (mAutoReader != null)
			mAutoReader.destroy();
		onReleaseResources();
		LogUtils.t("NovelContentBasePage", "destroy -------");
	}

	/**
	 * The second half of the first-paint handshake: once callback 12 has set mShowPending and
	 * removeLoadingView has set mRemovePending, the first frame after that posts message 30
	 * exactly once.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		StatManager.getInstance().count(875);
		if (!mFirstDrawDone) {
			mFirstDrawDone = true;
			LogUtils.t("NovelContentBasePage", "first draw");
		}
		if (mShowPending && mRemovePending) {
			mShowPending = false;
			mRemovePending = false;
			LogUtils.t("NovelContentBasePagenovel_performance",
					"dispatchDraw:" + (System.currentTimeMillis() - NovelProxyActivity.time));
			NovelProxyActivity.time = System.currentTimeMillis();
			mHandler.sendEmptyMessage(30);
		}
	}

	/**
	 * Plugins may claim the key first. The D-pad turns pages only while no child has focus, and
	 * center or enter toggles the bars if no child uses the key. Volume keys are left unhandled
	 * during auto-read. When volume page-turn is on, every volume event is consumed but only down
	 * and multiple act. Otherwise the tip helper may take the key, and its button 100 turns the
	 * preference on.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		StatManager.getInstance().count(884);
		LogUtils.t("NovelContentBasePage", "dispatchKeyEvent event:" + event.toString());
		for (ReaderPlugin plugin : mPlugins.values()) {
			int handled = plugin.onKeyEvent(event);
			if (handled == 1) {
				return false;
			}
			if (handled == 2) {
				return true;
			}
			if (handled == 4) {
				return super.dispatchKeyEvent(event);
			}
		}
		int keyCode = event.getKeyCode();
		if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_LEFT:
					if (getFocusedChild() == null) {
						mReaderEventHelper.onPageTurn(false);
						if (mReader != null) {
							mReader.doAction(18, null, null);
						}
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (getFocusedChild() == null) {
						mReaderEventHelper.onPageTurn(true);
						if (mReader != null) {
							mReader.doAction(17, null, null);
						}
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					if (!super.dispatchKeyEvent(event)) {
						switchBars(!mBarShowing, true, 0, true);
					}
					return true;
				default:
					break;
				}
			}
		} else {
			if (isAutoReadActive()) {
				return false;
			}
			if (NovelInterfaceImpl.getInstance().sContext.preferences.isVolumeKeyPageTurn()) {
				if (event.getAction() != KeyEvent.ACTION_DOWN && event.getAction() != KeyEvent.ACTION_MULTIPLE) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
					return onVolumeUpKeyDown();
				}
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
					return onVolumeDownKeyDown();
				}
				return true;
			}
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					NovelInterfaceImpl.getInstance().sContext.preferences.setVolumeKeyPageTurn(view.getId() == 100);
				}
			};
			if (VolumeKeyTipHelper.getInstance().handleKeyEvent(event, true, listener)) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		StatManager.getInstance().count(864);
		if (!mViewAttached) {
			mReaderEventHelper.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * The touch guide (overlay 6) ignores the menu key. Without an overlay, plugins go first and
	 * then the bars toggle, with menu 4 and action 15 during auto-read. Other overlays either send
	 * a reader action (7 to 9) or remove the touch view.
	 */
	public void handleMenu() {
		LogUtils.t("NovelContentBasePage", "handleMenu");
		if (mBarViewType == 6 && mViewAttached) {
		} else if (!mViewAttached) {
			if (!mBarShowing)
				StatManager.getInstance().userAction("H23");
			boolean handled = false;
			for (ReaderPlugin plugin : mPlugins.values()) {
				if (plugin.onMenuKey()) {
					handled = true;
					break;
				}
			}
			if (!handled) {
				if (mBarShowing) {
					if (isAutoReadActive()) {
						handleAutoRead(16, false);
					}
					switchBars(false, true, 0, true);
				} else {
					if (isAutoReadActive()) {
						handleAutoRead(15, false);
						switchBars(!mBarShowing, true, 4, true);
					} else
						switchBars(!mBarShowing, true, 0, true);
				}
			}
		} else {
			if (mBarViewType == 7 || mBarViewType == 8 || mBarViewType == 9)
				sendReaderAction(mBarViewType);
			else
				showOverlayView(mTouchView, false, (byte) 0);
		}
	}

	/**
	 * statusHeight is passed on to the theme helper's height computation; the zone geometry is
	 * then recomputed.
	 */
	void reLayoutReaderView(int statusHeight) {
		StatManager.getInstance().count(861);
		boolean bPort = (NovelInterfaceImpl.getInstance().sContext.preferences.getOrientation() == 1 ? true : false);
		LogUtils.t("NovelContentBasePage", "reLayoutReaderView() h:" + statusHeight + "|portrait:" + bPort);
		computeReaderSize(bPort, statusHeight);
	}

	/**
	 * A negative type means any menu; otherwise the bottom bar's current menu must match, so the
	 * bottom bar must exist.
	 */
	public boolean isBarShowingFor(int type) {
		boolean showing = mBarShowing;
		if (type >= 0)
			showing = showing && (mBottomBar.mCurrentMenu == type);
		return showing;
	}

	/**
	 * The eye-protect image is scaled to the screen with the short side as width in preferred
	 * portrait and the long side in landscape. Other images are tiled and dithered, and id 0
	 * clears and hides the view.
	 */
	public void setBackgroundImage(int id) {
		if (mBackgroundView == null)
			return;
		if (id != 0) {
			if (id == R.drawable.novel_bg_eye_protect) {
				if (NovelInterfaceImpl.getInstance().sContext.preferences.getOrientation() == 1) {
					int w = Math.min(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
					int h = Math.max(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
					Drawable d = ResourceUtils.getDrawable(R.drawable.novel_bg_eye_protect, w, h);
					mBackgroundView.setBackgroundDrawable(d);
					mBackgroundView.setVisibility(View.VISIBLE);
				} else {
					int w = Math.min(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
					int h = Math.max(DeviceUtils.getScreenHeight(), DeviceUtils.getScreenWidth());
					Drawable d = ResourceUtils.getDrawable(R.drawable.novel_bg_eye_protect, h, w);
					mBackgroundView.setBackgroundDrawable(d);
					mBackgroundView.setVisibility(View.VISIBLE);
				}
			} else {
				BitmapDrawable bd = new BitmapDrawable(getContext().getResources(), ResourceUtils.getBitmap(id));
				bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				bd.setDither(true);
				mBackgroundView.setBackgroundDrawable(bd);
				mBackgroundView.setVisibility(View.VISIBLE);
			}
		} else {
			mBackgroundView.setBackgroundDrawable(null);
			mBackgroundView.setVisibility(View.INVISIBLE);
		}
	}

	public void onToolbarClick(int id) {
		StatManager.getInstance().count(869);
		LogUtils.t("NovelContentBasePage", "onToolbarClick buttonId:" + id);
		SkinManager mgr = SkinManager.getInstance();
		ReaderSettings settings = getDataSource().readerSettings;
		NovelPreferences readerpref = NovelInterfaceImpl.getInstance().sContext.preferences;

		// Ids 1 and 3 to 7 pick a day skin, leaving night mode if needed; 2 toggles night mode; 8
		// to 12 set line spacing. The rest open pages, switch bar menus, drive auto-read, change
		// the font or start multi-window.
		switch (id) {
		case 1:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7: {
			boolean currentNightMode = mgr.isNightMode();
			StatManager.getInstance().userAction("H45");
			if (mCurrentSkin != id) {
				mCurrentSkin = id;
				settings.setSkin(mCurrentSkin);
				settings.commit(true);
				// The theme goes to the reader directly only outside night mode; in night mode the
				// skin change switches the app skin back with a stored name.
				if (!currentNightMode) {
					NovelInterfaceImpl.getInstance().sContext.getThemeHelper().applyTheme(mReader,
							mBookInfo.bookId);
				}
			}
			if (currentNightMode)
				mgr.changeSkin(AppSettings.getInstance().getString("key_last_skin_name_600_1500", "lsjd"));
		}
			break;
		case 2: {
			LogUtils.t("NovelContentBasePage", "novel_skin_night 1");
			boolean currentNightMode2 = mgr.isNightMode();
			LogUtils.t("NovelContentBasePage", "novel_skin_night 2 currentNightMode="
					+ currentNightMode2);
			// Entering night remembers the current day skin so that leaving night can restore it.
			// The multi-window refresh is debounced: any pending one is removed and a new one runs
			// after 500 ms.
			if (!currentNightMode2) {
				mgr.changeSkin("night_mode");
				settings.setLastDaySkin(mCurrentSkin);
				mCurrentSkin = id;
			} else {
				mgr.changeSkin(AppSettings.getInstance().getString("key_last_skin_name_600_1500", "lsjd"));
				mCurrentSkin = settings.getLastDaySkin();
			}
			settings.setSkin(mCurrentSkin);
			settings.commit(true);
			mHandler.removeMessages(27);
			mHandler.sendEmptyMessageDelayed(27, 500);
			LogUtils.t("NovelContentBasePage", "novel_skin_night 5");
		}
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			if (mCurrentLineSpace != id) {
				mCurrentLineSpace = id;
				settings.setLineSpace(mCurrentLineSpace);
				NovelInterfaceImpl.getInstance().sContext.getThemeHelper().applyLineSpace(
						mReader, mCurrentLineSpace);
			}
			break;
		case 71: {
			StatManager.getInstance().count(807);
			Bundle bundle = new Bundle();
			bundle.putInt("book_bg_color", NovelInterfaceImpl.getInstance().sContext.getThemeHelper().getSkinBackgroundColor(mCurrentSkin, mBookInfo.bookId));
			bundle.putInt("book_cur_skin", getSkinType());
			bundle.putInt("book_cur_skin", getSkinType());
			bundle.putInt("book_file_type", mBookType != 3 && !mBookInfo.isImportedFile() ? 0 : 3);
			bundle.putString("book_from_where", mFromWhere);
			((NovelPageController) getPage()).openPage(25, bundle, true, mBookInfo);
			StatManager.getInstance().userAction("H25");
			if (mBottomBar != null) {
				mBottomBar.showMenu(1, false, false);
			}
		}
			break;
		case 73:
			switchBars(true, true, 3, true);
			break;
		case 74: {
			LogUtils.t("NovelContentBasePage", "ID_BOOKCONTENT_BOTTEMBAR_SOURCE +++++++");
			switchBars(true, true, 2, true);
			LogUtils.t("NovelContentBasePage", "ID_BOOKCONTENT_BOTTEMBAR_SOURCE -------");
		}
			break;
		case 77: {
			StatManager.getInstance().userAction("AKH2");
			LogUtils.t("NovelContentBasePage", "ID_BOOKCONTENT_AUTO_READ_START");
			handleAutoRead(13, true);
			switchBars(false, true, 0, true);
		}
			break;
		case 78: {
			LogUtils.t("NovelContentBasePage", "ID_BOOKCONTENT_AUTO_READ_SPEED_DOWN");
			handleAutoRead(11, false);
		}
			break;
		case 79:
			LogUtils.t("NovelContentBasePage", "ID_BOOKCONTENT_AUTO_READ_SPEED_UP");
			handleAutoRead(12, false);
			break;
		case 80:
			handleAutoRead(14, true);
			switchBars(false, true, 0, true);
			break;
		case 81:
			handleAutoRead(18, false);
			switchBars(false, true, 0, true);
			break;
		case 82:
			handleAutoRead(19, false);
			switchBars(false, true, 0, true);
			break;
		case 83: {
			StatManager.getInstance().count(819);
			StatManager.getInstance().userAction("H42");
			changeFontSize(true);
		}
			break;
		case 84: {
			StatManager.getInstance().count(820);
			StatManager.getInstance().userAction("H41");
			changeFontSize(false);
		}
			break;
		// Resets loading: current loading is removed at once and download loading comes back after
		// 500 ms.
		case 85:
			removeLoadingViewDelayed(false);
			addLoadingViewDelayed(1, 500);
			break;
		case 86:
			doMultiWindow();
			break;
		case 87: {
			StatManager.getInstance().userAction("H116");
			Bundle bundle1 = new Bundle();
			bundle1.putString("book_title", mBookInfo.title);
			bundle1.putString("book_author_name", mBookInfo.author);
			bundle1.putString("book_serial_name", mBookInfo.readSerialName);
			bundle1.putString("book_id", mBookInfo.bookId);
			((NovelPageController) getPage()).openPage(27, bundle1, true, null);
		}
			break;
		case 92: {
			Bundle bundle2 = new Bundle();
			bundle2.putString("book_id", mBookInfo.bookId);
			bundle2.putInt("book_serial_num", mBookInfo.serialNum);
			bundle2.putInt("book_serial_id", mBookInfo.getSerialId());
			bundle2.putInt("book_import_src_cp_id", mBookInfo.importSrcCpId);
			bundle2.putInt("book_pay_auto", mBookInfo.payAuto);
			if (mIsLocalBook) {
				bundle2.putString("key_prefetch_tip", ResourceUtils.getString(R.string.novel_prefetch_tip));
			}
			bundle2.putBoolean("key_local_novel", mIsLocalBook);
			((NovelPageController) getPage()).openPage(26, bundle2, true, mBookInfo);
		}
			break;
		case 95:
			getDataSource().getSettingsManager().markChanged(true);
			updateWindowAttributes();
			break;
		case 96:
			switchBars(false, true, 0, true);
			break;
		case 103:
			finishPlugin(AutoReadPlugin.class);
			break;
		default:
			break;
		}

	}

	/**
	 * A negative reader position is stored as 0. The source code tells the data manager where the
	 * save came from: 200 on first display, 150 on deactive.
	 */
	protected void saveReadInfoToDB(int source) {
		if (mReader != null) {
			LogUtils.t("NovelContentBasePage", "saveReadInfoToDB get position start");
			int readPosition = getReadPosition();

			LogUtils.t("NovelContentBasePage", "saveReadInfoToDB get position end:" + readPosition);
			if (readPosition < 0) {
				readPosition = 0;
			}
			NovelDataManager.getInstance().saveReadProgress(mBookInfo, source, readPosition);
		}
	}

	/**
	 * Chapter info is used when it matches this book and serial, and then the read serial name
	 * changes only when the serial actually changed. Otherwise chapter content supplies the name
	 * and id. Either way the read serial becomes serialNo and the update count resets.
	 */
	void updateReadProgress(int serialNo) {
		NovelDataManager dataManager = NovelDataManager.getInstance();
		ChapterInfo chapter = dataManager.getChapterInfo(
				mBookInfo.bookId, serialNo);
		if (chapter == null
				|| !mBookInfo.bookId.equals(chapter.bookId)
				|| serialNo != chapter.serialId) {
			ChapterContent chapter1 = dataManager
					.getChapterContent(mBookInfo.bookId, serialNo);
			if (chapter1 != null) {
				if (!TextUtils.isEmpty(chapter1.serialName)) {
					LogUtils.t("NovelContentBasePage", "updateReadProgress ...20 book=" + mBookInfo.bookId + "|"
							+ mBookInfo.title + " readserialname=" + mBookInfo.readSerialName + " -> "
							+ chapter1.serialName);
					mBookInfo.readSerialName = chapter1.serialName;
				}
				if (chapter1.chapterId > 0)
					mBookInfo.chapterId = chapter1.chapterId;
			}
		} else {
			if (!TextUtils.isEmpty(chapter.serialName) && mBookInfo.getReadSerialId() != serialNo) {
				LogUtils.t("NovelContentBasePage", "updateReadProgress ...10 book=" + mBookInfo.bookId + "|"
						+ mBookInfo.title + " readserialname=" + mBookInfo.readSerialName + " -> "
						+ chapter.serialName);
				mBookInfo.readSerialName = chapter.serialName;
			}
			if (chapter.chapterId > 0)
				mBookInfo.chapterId = chapter.chapterId;
		}

		mBookInfo.setReadSerialId(serialNo);
		mBookInfo.updateCount = 0;
	}

	/**
	 * 401, 402 and 400 map to no-network, timeout and server messages, other nonzero codes to an
	 * empty text, and 0 is ignored. The failure reaches doOpenBookFail through handler message 18,
	 * so it runs on the UI thread.
	 */
	public void handleError(int nError) {
		LogUtils.t("NovelContentBasePage", "handleError:" + nError);
		if (nError != 0) {
			String tip = "";
			if (nError == 401) {
				tip = ResourceUtils.getString(R.string.novel_error_no_net);
			} else if (nError == 402) {
				tip = ResourceUtils.getString(R.string.novel_error_timeout);
			} else if (nError == 400) {
				tip = ResourceUtils.getString(R.string.novel_error_server);
			}
			Message msg = mHandler.obtainMessage(18, tip);
			msg.sendToTarget();
		}
	}

	public void notifyScrollThumbRatio(float ratio) {
	}

	/**
	 * True only for the root page of a NovelContentController.
	 */
	protected boolean isNovelContent() {
		return (mContainerPage instanceof NovelContentController)
				&& ((NovelPageController) mContainerPage).isRootPage();
	}

	/**
	 * Time ticks, time changes and time-zone changes push an "HH:mm" clock to the reader, and
	 * battery changes update the level. Any exception, such as a null action, is swallowed.
	 */
	public void onBroadcastReceiver(Intent intent) {
		StatManager.getInstance().count(865);
		if (intent == null)
			return;
		try {
			if (intent.getAction().equals("android.intent.action.TIME_TICK")
					|| intent.getAction().equals("android.intent.action.TIME_SET")
					|| intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED")) {
				Date date = new Date(System.currentTimeMillis());
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				String time = format.format(date);
				if (mReader != null)
					mReader.doAction(29, time, null);
				LogUtils.t("NovelContentBasePage", "Time:" + time);
			} else if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
				onBatteryChanged(intent);
			}
		} catch (Throwable ex) {

		}
	}

	@Override
	public void onClick(View view) {
		LogUtils.t("NovelContentBasePage", "onClick id:" + view.getId());
		switch (view.getId()) {
		case 70:
		case 302:
		{
			StatManager.getInstance().count(808);
			
			NovelPageController controller  = (NovelPageController) getPage();
			if (controller.isRootPage()) {
				if (shouldShowPayHint()) {
					switchBars(false, true, 0, true);
					showExitDialog();
				} else {
					Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
					if (activity instanceof NovelProxyActivity) {
						((NovelProxyActivity) activity).finishWithAnim(true, false);
					}
					ReadingSession.Tracker.getInstance().onExit();
				}
			} else
				controller.back(false);
			StatManager.getInstance().userAction("H24");
		}
			break;
		case 88:
			if (mBottomBar != null) {
				mBottomBar.addBookmark(mBookInfo.bookId, mBookInfo.getSerialId(), NovelInterfaceImpl.getInstance().sContext.preferences.isBookmarkEnabled());
			}
			mTopBar.setButtonEnabled(88, false);
			StatManager.getInstance().userAction("H27");
			StatManager.getInstance().userAction("H113");
			break;
		case 97: {
			StatManager.getInstance().userAction("AKH26");
			ShareInfo shareInfo = new ShareInfo(0);

			shareInfo.setUrl(NovelInterfaceImpl.getInstance().sContext.channelInfo.getUrl(6) + mBookInfo.bookId);
			shareInfo.setShareUrl(NovelInterfaceImpl.getInstance().sContext.channelInfo.getUrl(6) + mBookInfo.bookId);
			shareInfo.setFromType(100);
			shareInfo.setContentType(10000);
			shareInfo.setSource(11);
			shareInfo.setChannel(1001);

			shareInfo.setTitle(mBookInfo.title);
			shareInfo.setSourcePage(this);
			BrowserEngine.getInstance().share(shareInfo);
		}
		break;
		case 999: {
			// The reader gets action 33 before the text is copied, as in the search branch below.
			if (mReader != null)
				mReader.doAction(33, null, null);
			String selectText = mSelectMenu.getSelectedText();
			ClipboardHelper.getInstance().copy(selectText);
			
			TipsToast.show(ResourceUtils.getString(R.string.novel_copied), Toast.LENGTH_SHORT);
			StatManager.getInstance().userAction("H133");
		}
			break;
		case 998: {
			if (mReader != null)
				mReader.doAction(33, null, null);
			String selectText = mSelectMenu.getSelectedText();
			if (!TextUtils.isEmpty(selectText)) {
				Activity activity = FunctionWindowManager.getInstance().getActivity(NovelProxyActivity.WINDOW_ID);
				if (activity != null) {
					// In current-window mode the reader finishes before the text opens as a URL;
					// otherwise the URL opens first and the reader finishes with the other flag.
					if (WindowHost.getInstance().isCurrentWindowMode()) {
						((NovelProxyActivity) activity).finishWithAnim(true, false);
						BrowserEngine.getInstance().openUrl(selectText, (byte) 26, 1);
					} else {
						BrowserEngine.getInstance().openUrl(selectText, (byte) 26, 2);
						((NovelProxyActivity) activity).finishWithAnim(true, true);
					}
					StatManager.getInstance().userAction("H134");
				}
			}
		}
			break;
		case 86:
			doMultiWindow();
			break;
		case 301: {
			onSpecialAction(); 
		}
			break;
		case 104: {
			StatManager.getInstance().userAction("AKH41");
			Bundle bundle = new Bundle();
			QuanInfo info = NovelDataManager.getInstance().getQuanInfo(mBookInfo.bookId);
			if (info != null) {
				bundle.putString("book_quan_info_url", info.url);
			}
			bundle.putBoolean("book_quan_from_titlebar", true);
			((NovelPageController) getPage()).openPage(30, bundle, true, mBookInfo);
		}
			break;
		case 105:
			StatManager.getInstance().userAction("AKH42");
			// Bars are hidden without animation so the menu dialog opens over a clean page.
			if (mBarShowing)
				switchBars(false, false, 0, true);
			showMenuDialog();
			break;
		default:
			break;
		}
	}

	public void onScaleBegin(float originalY) {
	}

	public void onScaleEnd(float originalY) {
	}

	public void onScroll(float ratio) {
	}

	/**
	 * Scrolling closes open bars and resumes auto-read with action 16.
	 */
	public void onScrollBegin(final float originalY) {
		StatManager.getInstance().count(853);
		LogUtils.t("NovelContentBasePage", "onScrollBegin mBarShowing:" + mBarShowing + " ratio:" + originalY);

		if (mBarShowing) {
			switchBars(false, true, 0, true);
			if (isAutoReadActive()) {
				handleAutoRead(16, false);
			}
		}
	}

	public void onScrollEnd(final float currentY) {
	}

	/**
	 * Taps are ignored while the page animates. Plugins then see the tap with its zone. Open bars
	 * are closed, with auto-read resumed. A side tap pauses an active, paused auto-read and opens
	 * menu 4, or turns the page. A middle tap opens the bars, with menu 4 and a pause during
	 * auto-read.
	 */
	public void onSingleTap(int x, int y) {
		StatManager.getInstance().count(854);
		LogUtils.t("NovelContentBasePage", "onSingleTap x:" + x + ", y" + y + ", mBarShowing:" + mBarShowing);
		
		ContainerPage page = getPage();
		
		if (page != null && page.isInAnimation())
			return;
		
		final int inWhichZone = getTapZone(x, y);
		LogUtils.t("NovelContentBasePage", "inWhichZone :" + inWhichZone + ", mFullScreenSwitchPage:"
				+ mFullScreenSwitchPage);
		
		for (ReaderPlugin plugin : mPlugins.values()) {
			if (plugin.onSingleTap(x, y, inWhichZone)) {
				return;
			}
		}
		
		LogUtils.t("NovelContentBasePage", "onSingleTap auto :" + isAutoReadActive() + ", mode:"
				+ isAutoReadPaused());
		if (mBarShowing) {
			if (isAutoReadActive()) {
				handleAutoRead(16, false);
			}
			switchBars(false, true, 0, true);
			return;
		}
		switch (inWhichZone) {
		case 1:
		case 3:
			if (isAutoReadActive() && isAutoReadPaused()) {
				handleAutoRead(15, false);
				switchBars(true, true, 4, true);
				return;
			}
			// Zone 3 turns forward and zone 1 backward; in full-screen page turn mode left taps
			// already arrive as zone 3.
			onBeforeTurnPage(inWhichZone == 3);
			changePage(inWhichZone == 3 ? true : false, false);
			return;
		case 2:
			if (mBarShowing) {
				if (isAutoReadActive()) {
					handleAutoRead(16, false);
				}
				switchBars(false, true, 0, true);
				return;
			}
			if (isAutoReadActive()) {
				handleAutoRead(15, false);
				switchBars(true, true, 4, true);
				return;
			}
			switchBars(true, true, 0, true);
			return;
		default:
			return;
		}
	}

	/**
	 * With the eye-protect skin (4) outside night mode the theme is re-applied on resize. The
	 * reader size is recomputed from the new height minus the top margin.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		StatManager.getInstance().count(860);
		if (mReader != null) {
			if (getDataSource().readerSettings.getSkin() == 4 && !SkinManager.getInstance().isNightMode()) {
				NovelInterfaceImpl.getInstance().sContext.getThemeHelper().applyTheme(mReader, mBookInfo.bookId);
			}
			reLayoutReaderView(h - NovelInterfaceImpl.getInstance().sContext.systemUiHelper.getTopMargin());
			LogUtils.t("NovelContentBasePage", "readercontainer.size = " + mReaderContainer.getWidth() + " x " + mReaderContainer.getHeight());
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Broadcast registration here is paired with unregistering in onStop.
	 */
	@Override
	public void onStart() {
		LogUtils.t("NovelContentBasePage", "onStart() +++++++");
		StatManager.getInstance().count(874);
		super.onStart();
		BroadcastDispatcher.getInstance().register(this, true);

		for (ReaderPlugin plugin : mPlugins.values()) {
			plugin.onStart();
		}
		LogUtils.t("NovelContentBasePage", "onStart() -------");
	}

	/**
	 * Read tracking is flushed whenever the page stops, not only on destroy.
	 */
	@Override
	public void onStop() {
		StatManager.getInstance().count(873);
		LogUtils.t("NovelContentBasePage", "onStop() +++++++");
		super.onStop();
		BroadcastDispatcher.getInstance().unregister(this);

		for (ReaderPlugin plugin : mPlugins.values()) {
			plugin.onStop();
		}
		NovelDataManager.getInstance().getReadTracker().flush(mBookInfo.bookId);
		LogUtils.t("NovelContentBasePage", "onStop() -------");
	}

	@Deprecated
	public void openBookFailed() {
	}

	/**
	 * The four alpha setters show or hide a bar visually without changing its visibility or the
	 * bar state.
	 */
	public void setBottomBarOpaque() {
		ViewAlphaUtils.setAlpha(mBottomBar, 1.0F);
	}

	/**
	 * Views whose root is not this page's root, such as overlays not currently attached, get their
	 * skin switched 700 ms later through message 12. The top bar follows after 100 ms. Pending
	 * messages for the same view are removed first, so repeated switches merge.
	 */
	@Override
	public void switchSkin() {
		super.switchSkin();

		NovelInterfaceImpl.getInstance().sContext.getThemeHelper()
				.applyTheme(mReader, mBookInfo.bookId);
		View[] views = new View[] { mLoadingView, mSelectMenu, mNoticeView,
				mProgressNoticeView };
		for (View view : views) {
			if (view != null && view.getRootView() != getRootView()) {
				mHandler.removeMessages(12, view);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(12, view),
						700);
			}
		}
		if (mTopBar != null) {
			mHandler.removeMessages(12, mTopBar);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(12, mTopBar),
					100);
		}
	}

	public void setBottomBarTransparent() {
		ViewAlphaUtils.setAlpha(mBottomBar, 0.0F);
	}

	public void setTopBarOpaque() {
		ViewAlphaUtils.setAlpha(mTopBarContainer, 1.0F);
	}

	public void setTopBarTransparent() {
		ViewAlphaUtils.setAlpha(mTopBarContainer, 0.0F);
	}
}
