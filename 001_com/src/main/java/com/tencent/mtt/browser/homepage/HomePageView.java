/*
 * A browser home page that plugs into the tab and page framework as page content and forwards
 * lifecycle, key, refresh and URL calls to two child components, `homeView` and `topOpLayout`,
 * each skipped when null. The orientation and gesture flags it keeps decide the address-bar mode
 * it sets on `addressBarDataSource`. Snapshots flow through `drawSnapshot`, which both the
 * `Picture` and `Bitmap` snapshot methods call after working out their scale. On shutdown it may
 * render a full-screen image into a file in the data directory and mark it valid in `BootFlags`.
 */
package com.tencent.mtt.browser.homepage;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.SystemBarColorManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ConfigUtils2;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.boot.browser.BrowserBootManager;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.navbar.BrowserTabInfo;
import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.browser.crash.CrashReporter;
import com.tencent.mtt.browser.homepage.data.HomepageData;
import com.tencent.mtt.browser.homepage.view.HomepageContainerView;
import com.tencent.mtt.browser.homepage.view.HomepagePage;
import com.tencent.mtt.browser.homepage.view.HomepageTopOpLayout;
import com.tencent.mtt.browser.homepage.view.feeds.EmojiManager;
import com.tencent.mtt.browser.homepage.view.fastlink.FastLinkWorkspaceBase;
import com.tencent.mtt.browser.layer.PageClient;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.layer.TabContainer;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.menu.MenuListener;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.external.framework.core.PageContent;
import com.tencent.mtt.external.framework.core.Res;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

import java.io.File;

/**
 * 首页逻辑类
 */
public class HomePageView extends QBFrameLayout implements HomepagePage.PageListener,
		FastLinkWorkspaceBase.Listener, PageContent {
	/**
	 * Address-bar state for this page; its bar mode is set here and `notifyChanged` pushes updates
	 * out.
	 */
	protected BrowserTabInfo addressBarDataSource;
	private HomepagePage homeView;
	private HomepageTopOpLayout topOpLayout;
	/**
	 * Last orientation seen from `Configuration.orientation`, so a value of 2 in the checks below
	 * means landscape.
	 */
	private int displayMode;
	private boolean isFloating;
	/**
	 * Guards `active`/`deactive` so their window flag, child calls and page statistics run only
	 * once per transition.
	 */
	private boolean isActive;
	private boolean isGestureBackForwardDisabled;
	/**
	 * Last state given to `onStateChanged`; repeats of the same state are ignored.
	 */
	private byte currentState;

	/**
	 * Bar mode changes only when the orientation differs from the stored one. When not floating,
	 * mode 3 needs portrait plus gestures enabled and anything else gives 4; when floating it is
	 * always 3. Both children are told of the orientation on every call, even an unchanged one,
	 * and `onMeasure` calls this on every measure pass.
	 */
	private void updateDisplayMode(int mode) {
		if (mode != displayMode) {
			displayMode = mode;
			if (!isFloating) {
				if (DeviceUtils.isPortrait(FunctionWindowManager.getInstance().getMainActivity()) && !isGestureBackForwardDisabled)
					addressBarDataSource.setBarMode(3);
				else
					addressBarDataSource.setBarMode(4);
			} else
				addressBarDataSource.setBarMode(3);
			addressBarDataSource.notifyChanged();
		}

		if (homeView != null)
			homeView.onOrientationChanged(mode);
		if (topOpLayout != null)
			topOpLayout.onOrientationChanged(mode);
	}

	private void saveSnapshot() {
		// No snapshot is made on large-screen or low-memory devices; the method returns before the
		// old file is touched.
		if (DeviceUtils.isLargeScreen() || DeviceUtils.isLowMemoryDevice())
			return;

		File snapshotFile = new File(ConfigUtils2.getDataDir(), "snapshot");
		// The old file is deleted before any further check, so an early return leaves no stale
		// snapshot behind.
		snapshotFile.delete();

		if (FunctionWindowManager.getInstance().getMainActivity() == null)
			return;

		View contentVew = FunctionWindowManager.getInstance().getMainActivity().getContentView();
		if (contentVew == null)
			return;

		int contentWidth = contentVew.getWidth();
		int contentHeight = contentVew.getHeight();
		// Only a laid-out portrait content view is captured; landscape or zero-sized content
		// aborts.
		if (contentWidth > contentHeight || contentWidth < 1 || contentHeight < 1)
			return;

		boolean isFullscreen = (ScreenMetrics.getInstance().getWindowFlags() & 0x10) != 0;
		int statusBarHeight = DeviceUtils.getStatusBarHeight();
		// When this window flag is set, the status bar area is added to the height. For example,
		// 1080x1920 content with a 72 px bar gives a 1080x1992 bitmap.
		if (isFullscreen)
			contentHeight += statusBarHeight;

		Bitmap snapshotBitmap = null;
		try {
			// A failed allocation is reported and ends the method with no file written.
			snapshotBitmap = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			OutOfMemoryError tmpOOM = e;
			CrashReporter.getInstance().report(tmpOOM);
			return;
		}

		BrowserToolBar toolBar = BrowserToolBar.getInstance(getContext());
		if (toolBar == null)
			return;

		final QbActivityBase mainActivity = FunctionWindowManager.getInstance().getCurrentActivity();
		SystemBarColorManager systemBarColorManager = null;
		if (mainActivity != null) {
			systemBarColorManager = mainActivity.getSystemBarColorManager();
		}
		try {
			Canvas c = new Canvas(snapshotBitmap);
			// This save is paired with the restore below, which undoes the status-bar translate
			// and clip before the toolbar is drawn.
			c.save();

			if (systemBarColorManager != null) {
				Drawable statusBarBg = systemBarColorManager
						.createStatusBarDrawable(new SystemBarColorManager.ColorProvider() {
							@Override
							public int getColor() {
								return HomepageContainerView.from(HomePageView.this.getContext()).getStatusBarColor();
							}

							@Override
							public Drawable getDrawable() {
								return HomepageContainerView.from(HomePageView.this.getContext()).getStatusBarDrawable();
							}
						});
				if (statusBarBg != null) {
					statusBarBg.setBounds(0, 0, getWidth(), statusBarHeight);
					statusBarBg.draw(c);
					// The page is drawn below the painted status bar and clipped to the remaining
					// height.
					c.translate(0, statusBarHeight);
					c.clipRect(0, 0, contentWidth, contentHeight - statusBarHeight);
				}
			}

			TabWindowManager.getInstance().getTabContainer().drawBackground(c);
			beforeSnapshot();
			this.draw(c);
			afterSnapshot();

			c.restore();
			toolBar.updateState();
			// The toolbar is drawn along the bottom edge: with a 1992 px bitmap and a 150 px
			// toolbar it starts at y = 1842.
			float snapshotY = contentHeight - toolBar.getHeight();
			c.translate(0, snapshotY);
			toolBar.draw(c);
			if (snapshotBitmap == null)
				return;
		} catch (Exception e) {
			// Any drawing error abandons the snapshot without saving.
			return;
		}

		boolean result = false;
		try {
			result = BitmapMasker.saveBitmap(snapshotFile, snapshotBitmap);
		} catch (OutOfMemoryError e) {
			CrashReporter.getInstance().report(e);
		}
		
		// Only a successful save marks the boot snapshot valid and clears the status-bar update
		// request.
		if (result) {
			BootFlags.setSnapshotValid(true);
			if (systemBarColorManager != null) {
				systemBarColorManager.setNeedUpdate(false);
			}
		}
	}

	@Override
	public void refreshContent() {
		if (homeView != null)
			homeView.refreshContent();
		if (topOpLayout != null)
			topOpLayout.refreshContent();
	}

	@Override
	public void onModeChanged(byte mode) {
		if (homeView != null)
			homeView.onModeChanged(mode);
	}

	@Override
	public void onStateChanged(byte state, byte oldState) {
		if (state != currentState) {
			currentState = state;
			// In landscape or floating mode, entering or leaving state 3 refreshes the address
			// bar. The refresh is posted to this view's message queue rather than run inline.
			if ((displayMode == 2 || isFloating)
					&& (currentState == 3 || oldState == 3))
				post(new Runnable() {
					@Override
					public void run() {
						addressBarDataSource.notifyChanged();
					}
				});
		}
	}

	@Override
	public void drawSnapshot(Canvas canvas, int height, int param) {
		int offsetY = 0;
		beforeSnapshot();
		// When bit 1 of `param` is set in landscape or floating mode, drawing shifts up by the
		// address-bar height, so that band is cut from the top of the image.
		if ((param & 1) != 0 && (displayMode == 2 || isFloating)) {
			ScreenUtils.getInstance();
			offsetY = ScreenUtils.getAddressBarHeight();
		}
		canvas.save();
		canvas.translate(0, -offsetY);
		TabWindowManager.getInstance().getTabContainer().drawBackground(canvas);
		this.draw(canvas);
		canvas.restore();
		afterSnapshot();
	}

	@Override
	public void setScrollEnabled(boolean enable) {
		if (homeView != null)
			homeView.setScrollEnabled(enable);
	}

	@Override
	public void scrollToPosition(boolean needScroll, int targetX) {
		if (homeView != null)
			homeView.scrollToPosition(needScroll, targetX);
	}

	@Override
	public void active() {
		if (!isActive) {
			// Before boot finishes, the activation is only recorded as pending and `isActive`
			// stays false, so a later call can still activate.
			if (!BrowserBootManager.getInstance().isBootFinished()) {
				BrowserBootManager.getInstance().setActivePending(true);
				return;
			}
			EmojiManager.getInstance().initialize();
			isActive = true;
			Activity activity = FunctionWindowManager.getInstance().getMainActivity();
			// This window flag is added here and cleared by `deactive`.
			ScreenMetrics.getInstance().addWindowFlags(activity.getWindow(), 2048);
			if (homeView != null)
				homeView.active();
			if (topOpLayout != null)
				topOpLayout.active();
			// Page statistics start here and stop in `deactive`, both under the page name "home".
			StatManager.getInstance().startPage("home", null, null);
		}
	}

	@Override
	public void onPageIdle() {
	}

	@Override
	public void onModeExited(byte mode) {
		if (homeView != null)
			homeView.onModeExited();
	}

	@Override
	public void setGestureBackForwardDisabled(boolean disabled) {
		if (displayMode == 2 || isFloating)
			addressBarDataSource.setBarMode(disabled ? 4 : 3);
		
		this.isGestureBackForwardDisabled = disabled;
	}

	@Override
	public void back(boolean changeFlag) {
	}

	@Override
	public boolean isPageActive() {
		return isActive;
	}

	@Override
	public boolean can(int what) {
		boolean rst = false;
		// Capabilities 4, 5 and 9 are always granted, and 7 is left to `homeView`. Any value not
		// listed gives false.
		switch (what) {
		case 4:
			rst = true;
			break;
		case 5:
			rst = true;
			break;
		case 7:
			if (homeView != null)
				rst = homeView.canHandleAction();
			break;
		case 9:
			rst = true;
			break;
		case 11:
			// Case 11 first refreshes the tab layout, then is true only when this view has a
			// nonzero size.
			TabWindowManager.getInstance().updateLayout();
			if (getWidth() > 0 && getHeight() > 0)
				rst = true;
			else
				rst = false;
			break;
		}
		return rst;
	}

	@Override
	public boolean canGoBack() {
		return false;
	}

	@Override
	public boolean canGoForward() {
		return false;
	}

	@Override
	public boolean canHandleUrl(String url) {
		// Null or empty URLs are rejected by `isEmpty` before the prefix check.
		return !TextUtils.isEmpty(url) && url.startsWith("qb://home");
	}

	/**
	 * Called just before every snapshot draw and paired with `afterSnapshot`.
	 */
	public void beforeSnapshot() {
		prepareSnapshotDraw();
		setDrawingCacheEnabled(false);
		setChildrenDrawingCacheEnabled(false);
	}

	@Override
	public void deactive() {
		if (isActive) {
			isActive = false;
			Activity activity = FunctionWindowManager.getInstance().getMainActivity();
			// Clears the window flag that `active` added.
			ScreenMetrics.getInstance().clearWindowFlags(activity.getWindow(), 2048);
			if (homeView != null)
				homeView.deactive();
			if (topOpLayout != null)
				topOpLayout.deactive();
			StatManager.getInstance().stopPage("home", null, null);
		}
	}

	@Override
	public void destroy() {
	}

	public void afterSnapshot() {
		finishSnapshotDraw();
	}

	@Override
	public void onWorkspaceChanged() {
		if (homeView != null)
			homeView.onWorkspaceChanged();
	}

	@Override
	public void forward() {
	}

	@Override
	public View getPageView() {
		return this;
	}

	@Override
	public BrowserTabInfo getAddressBarDataSource() {
		return addressBarDataSource;
	}

	@Override
	public String getRestoreUrl() {
		return "qb://home";
	}

	@Override
	public ShareData getShareBundle() {
		String text = ResourceUtils.getString(Res.strings.homeShareText);
		String title = ResourceUtils.getString(Res.strings.homeShareTitle);
		String description = ResourceUtils.getString(Res.strings.homeShareDescription);
		ShareData bundle = new ShareData(0);
		bundle.setText(text).setTitle(title).setDescription(description).setFromType(10);
		bundle.setIcon(ResourceUtils.getBitmap(Res.drawables.homeShareIcon));
		return bundle;
	}

	@Override
	public String getTitle() {
		return ResourceUtils.getString(Res.strings.homePageTitle);
	}

	@Override
	public String getUrl() {
		return "qb://home";
	}

	@Override
	public boolean isHomePage() {
		return true;
	}

	@Override
	public boolean isSelectMode() {
		return false;
	}

	@Override
	public boolean isSwitchSkinByMyself() {
		return false;
	}

	@Override
	public void loadUrl(String url) {
		// Only home-page URLs reach `homeView`; any other URL is ignored.
		if (!TextUtils.isEmpty(url) && url.startsWith("qb://home")
				&& homeView != null)
			homeView.loadUrl(url);
	}

	@Override
	public boolean needsGetureBackForwardAnimation(int direction, boolean byGesture) {
		// The animation plays only for gesture-driven navigation, and only while gestures are
		// enabled.
		return !isGestureBackForwardDisabled && byGesture;
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			// Exceptions thrown by the superclass attach are caught and dropped, so they never
			// reach the caller.
			super.onAttachedToWindow();
		} catch (Exception e1) {
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		updateDisplayMode(config.orientation);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onImageLoadConfigChanged() {
		if (homeView != null)
			homeView.onImageLoadConfigChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean rst = false;

		// The key goes first to `topOpLayout`, then to `homeView`, then to the superclass; the
		// first handler that returns true stops the chain.
		if (topOpLayout != null) {
			rst = topOpLayout.onKeyDown(keyCode, event);
		}

		if (!rst && homeView != null) {
			rst = homeView.onKeyDown(keyCode, event);
		}

		if (!rst) {
			rst = super.onKeyDown(keyCode, event);
		}

		return rst;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Refreshes orientation state before measuring, so the bar mode matches the current
		// configuration.
		updateDisplayMode(getContext().getResources().getConfiguration().orientation);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onSkinChanged() {
		switchSkin();
	}

	@Override
	public void onStart() {
		// `onStart` and `onStop` map to `active` and `deactive`, which ignore repeated calls.
		active();
	}

	@Override
	public void onStop() {
		deactive();
	}

	@Override
	public void onWebColorChanged() {
	}

	@Override
	public boolean pageDown(boolean changeFlag) {
		return false;
	}

	@Override
	public boolean pageUp(boolean changeFlag) {
		return false;
	}

	@Override
	public void pauseAudio() {
	}

	@Override
	public void playAudio() {
	}

	@Override
	public void refreshSkin() {
	}

	@Override
	public void reload() {
		if (homeView != null)
			homeView.reload();
	}

	@Override
	public void removeSelectionView() {
	}

	@Override
	public void setSkinChangeListener(MenuListener menulistener) {
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	@Override
	public void setWebViewClient(PageClient pageclient) {
	}

	@Override
	public void shutdown() {
		System.currentTimeMillis();
		// Home data state is saved before either shutdown path runs.
		HomepageData.getInstance().saveState();

		// A snapshot is saved only when the boot state allows it, the screen is not large, and the
		// launch state is `UNSET`. Otherwise only `homeView` hears of the shutdown, and with
		// false.
		if (BrowserBootManager.getInstance().bootState.snapshotEnabled && !DeviceUtils.isLargeScreen()
				&& IntentRouter.getInstance().launchState == IntentRouter.ToggleState.UNSET) { // 大屏设备不保存截图快速启动
			FeedsPluginManager.getInstance().setSnapshotMode(true);
			// Children are told of the snapshot shutdown before `saveSnapshot` draws them.
			if (topOpLayout != null)
				topOpLayout.onShutdown(true);
			if (homeView != null)
				homeView.onShutdown(true);
			saveSnapshot();
		} else {
			FeedsPluginManager.getInstance().setSnapshotMode(false);
			if (homeView != null)
				homeView.onShutdown(false);
		}

		// Home data is released only after the snapshot draw has used the view.
		HomepageData.getInstance().release();
		FeedsPluginManager.getInstance().onShutdown();
	}

	@Override
	public Picture snapshotVisible(int scale, int maxHeight, WebPage.SnapshotMode snapshotmode, int flags) {
		int height;
		// A `maxHeight` of 0 means the view's own height is used.
		if (maxHeight == 0)
			height = getHeight();
		else
			height = maxHeight;

		Picture picture = new Picture();
		Canvas canvas = picture.beginRecording(getWidth(), height);
		drawSnapshot(canvas, height, flags);
		picture.endRecording();

		return picture;
	}

	@Override
	public Bitmap snapshotVisibleUsingBitmap(int maxWidth, int maxHeight, WebPage.SnapshotMode snapshotmode, int flags) {
		int srcWidth = getWidth();
		int srcHeight = getHeight();
		int i = maxHeight;
		float scaleX, scaleY;

		// Scales map view size to the requested size. `RESPECT_BOTH` scales each axis on its own;
		// the other two modes use one factor. For a 1080x1920 view with `RESPECT_WIDTH` and
		// 270x480 requested, the scale is 0.25 and `i` becomes 1920.
		switch (snapshotmode) {
		case RESPECT_BOTH: {
			scaleX = (float) maxWidth / srcWidth;
			scaleY = (float) maxHeight / srcHeight;
			i = maxHeight;
			break;
		}
		case RESPECT_HEIGHT: {
			scaleY = scaleX = (float) maxHeight / srcHeight;
			i = maxHeight;
			break;
		}
		case RESPECT_WIDTH:
			scaleX = scaleY = (float) maxWidth / srcWidth;
			// A zero scale, which happens when `maxWidth` is 0, keeps `i` at `maxHeight` instead
			// of dividing by zero.
			if (scaleY != 0.0F)
				i = (int) ((float) maxHeight / scaleY);
			else
				i = maxHeight;
			break;
		default:
			scaleX = scaleY = 1.0F;
		}

		Bitmap bitmap = null;
		try {
			// A zero max dimension falls back to the view's size in that axis.
			bitmap = Bitmap.createBitmap(maxWidth != 0 ? maxWidth : srcWidth,
					maxHeight != 0 ? maxHeight : srcHeight, Bitmap.Config.ARGB_8888);
			if (bitmap != null) {
				Canvas canvas = new Canvas(bitmap);
				canvas.scale(scaleX, scaleY);
				drawSnapshot(canvas, i, flags);
				return bitmap;
			}
		} catch (Throwable e) {
		}

		// Any `Throwable`, including out-of-memory while allocating, gives null.
		return null;
	}

	@Override
	public void snapshotVisibleUsingBitmap(Bitmap bitmap, WebPage.SnapshotMode snapshotmode, int flags) {
		int dstWidth, dstHeight, srcWidth, srcHeight;

		if (bitmap != null && !bitmap.isRecycled()) {
			// not laid out yet: lay out at the tab container size, minus the toolbar when shown
			if (getWidth() * getHeight() == 0) {
				// The page is laid out at the tab container size, minus the toolbar height unless
				// the toolbar is hidden.
				TabContainer container = TabWindowManager.getInstance().getTabContainer();
				measure(View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(container.getHeight()
								- (DeviceUtils.isToolBarHidden() ? 0 : BrowserToolBar.toolbarHeight), View.MeasureSpec.EXACTLY));
				layout(0, 0, container.getWidth(),
						container.getHeight() - (DeviceUtils.isToolBarHidden() ? 0 : BrowserToolBar.toolbarHeight));
			}
			dstWidth = getWidth();
			dstHeight = getHeight();
			srcWidth = bitmap.getWidth();
			srcHeight = bitmap.getHeight();
			int i = srcHeight;
			float scaleX, scaleY;

			// Scales here run from the view to the bitmap: a 540x960 bitmap over a 1080x1920 view
			// gives 0.5 on both axes.
			switch (snapshotmode) {
			case RESPECT_BOTH: {
				scaleX = (float) srcWidth / dstWidth;
				scaleY = (float) srcHeight / dstHeight;
				break;
			}
			case RESPECT_HEIGHT: {
				scaleY = scaleX = (float) srcHeight / dstHeight;
				break;
			}
			case RESPECT_WIDTH:
				scaleX = scaleY = (float) srcWidth / dstWidth;
				if (scaleY != 0.0F)
					i = (int) ((float) srcHeight / scaleY);
				break;
			default:
				scaleX = scaleY = 1.0F;
			}

			if (bitmap != null) {
				try {
					Canvas canvas = new Canvas(bitmap);
					canvas.scale(scaleX, scaleY);
					// Drawing errors are swallowed, so the bitmap may be left partly drawn.
					drawSnapshot(canvas, i, flags);
				} catch (Throwable e) {
				}
			}
		}
	}

	@Override
	public Picture snapshotWholePage(int maxWidth, int maxHeight, WebPage.SnapshotMode snapshotmode, int flags) {
		return null;
	}

	@Override
	public Bitmap snapshotWholePageUsingBitmap(int maxWidth, int maxHeight, WebPage.SnapshotMode snapshotmode, int flags) {
		// The whole page is treated as its visible area, so this just reuses the visible-area
		// bitmap snapshot.
		return snapshotVisibleUsingBitmap(maxWidth, maxHeight, snapshotmode, flags);
	}

	@Override
	public void stopLoading() {
	}

	protected HomePageView() {
		super(null);
	}
}
