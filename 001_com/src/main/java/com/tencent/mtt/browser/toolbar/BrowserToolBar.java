/*
 * Builds and drives the browser's bottom toolbar. It is a single shared frame holding one
 * horizontal container with five equally weighted buttons: back, forward, menu, home and a
 * window-count button. createItem gives each button a numeric id, and onClick and onLongClick
 * switch on that id. The constructor builds the views first, then registers the toolbar with the
 * tab window manager, the browser menu and the incognito manager, so window, menu and incognito
 * events arrive through the listener callbacks below. setPageController supplies the current tab.
 * refreshStates keeps cached back and forward state codes so the two buttons are redrawn only when
 * their availability changes.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.tencent.mtt.MainActivity;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.drawable.RippleBackground;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.navbar.BrowserTabInfo;
import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.BrowserPage;
import com.tencent.mtt.browser.layer.FileListManager;
import com.tencent.mtt.browser.layer.IncognitoListener;
import com.tencent.mtt.browser.layer.MainFrame;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.WindowListener;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.MenuCallback;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.IncognitoManager;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mtt.uifw2.base.ui.widget.ViewSize;
import com.tencent.mttkankan.R;

/**
 * 浏览器底栏<br>
 * <b>注:仅在主线程调用</b>
 */
public class BrowserToolBar extends QBFrameLayout implements View.OnClickListener,
		View.OnLongClickListener, MenuCallback, WindowListener, IncognitoListener
{

	/**
	 * Created lazily by getInstance and never cleared by this class; hasInstance reads it without
	 * creating one.
	 */
	private static BrowserToolBar instance;

	/**
	 * Row holding every toolbar button. Its overridden dispatchDraw paints the image-skin
	 * background beneath the buttons and the incognito badge above them.
	 */
	public QBLinearLayout itemContainer;
	private ToolBarItem backButton, forwardButton, menuButton, homeButton;
	private MultiWindowToolBarItem windowsButton;

	/**
	 * A value of 0 (the initial value, and the value set by resetToolbar) matches neither cached
	 * case in updateBackState, so the next update always applies.
	 */
	private int backState = 0;// 1是可用，2是不可用
	/**
	 * Codes 1 and 2 are used when forward leads to an ordinary page, and 3 and 4 when forward
	 * leads home. A value of 0 forces the next updateForwardState to apply.
	 */
	private int forwardState = 0;// 3是下一页可用，4是下一页不可用

	private BrowserTabInfo pageController;
	private TabWindowManager windowManager;

	public static final int toolbarHeight = ResourceUtils.getDimensionPixelSize(R.dimen.toolbar_height);

	/**
	 * Drawn over the skin image, only when the image skin is active; it is reloaded on every skin
	 * switch.
	 */
	Drawable backgroundDrawable;
	/**
	 * Badge drawn at the top right of the row; it is non-null only while incognito is on.
	 */
	Bitmap incognitoBitmap;
	/**
	 * When true, the hide animation in animateShowHide ends without setting the toolbar GONE.
	 */
	boolean keepVisible;
	/**
	 * When true, onInterceptTouchEvent takes every touch away from the buttons and onTouchEvent
	 * refuses it, so touches fall through to views behind the toolbar.
	 */
	boolean interceptEvents;
	boolean isIncognito = AppSettings.getInstance().isIncognito();
	int incognitoRightMargin = ResourceUtils.getDimensionPixelOffset(R.dimen.toolbar_incognito_right_margin);
	Rect bitmapSrcRect;
	Rect bitmapDstRect;
	boolean isFullScreen = DeviceUtils.isFullScreen();
	/**
	 * 0 means no mode has been applied yet. Because setMode ignores repeats, the first call with 1
	 * or 3 always takes effect.
	 */
	int currentMode = 0;

	int reserved = 0;

	/**
	 * Reused for every skin bitmap draw, so no Paint is allocated per frame.
	 */
	Paint paint = new Paint();

	private BrowserToolBar(Context context)
	{
		super(context);
		// Views must exist before the listeners below are registered, because callbacks such as
		// onWindowAdded reach windowsButton through updateWindowNumber.
		initViews();

		windowManager = TabWindowManager.getInstance();
		windowManager.addListener((WindowListener) this);

		BrowserMenu.addMenuStatusListener(this);
		IncognitoManager.getInstance().addListener(this);
	}

	/**
	 * 单例模式<br>
	 * <b>NOTE:</b> 只能在UI线程调用，否则会创建多个实例
	 * 
	 * @param context
	 */
	public static BrowserToolBar getInstance(Context context)
	{
		// The context is used only on the first call; later calls return the existing toolbar and
		// ignore it.
		if (instance == null) {
			instance = new BrowserToolBar(context);
		}

		return instance;
	}

	/**
	 * 判断是否已经创建
	 */
	public static boolean hasInstance()
	{
		return instance != null;
	}

	public MultiWindowToolBarItem getWindowsButton()
	{
		return windowsButton;
	}

	/**
	 * Builds one button for an id, gives it weight 1 so the visible buttons share the row width
	 * evenly, and appends it to itemContainer. The order of calls therefore fixes the
	 * left-to-right order.
	 */
	private ToolBarItem createItem(int itemId)
	{
		ToolBarItem item = null;

		switch (itemId) {
		default:
			// The anonymous subclasses attach a fresh ripple after each skin switch, so the ripple
			// picks up the current theme's color resource.
			item = new ToolBarItem(this.getContext()) {
				@Override
				public void switchSkin() {
					super.switchSkin();
					RippleBackground ripple = new RippleBackground(
							ResourceUtils.getColor(R.color.toolbar_item_ripple_bg));
					ripple.attachToView(this, false);
				}
			};
			break;
		case 103:
			item = new MultiWindowToolBarItem(this.getContext()) {
				@Override
				public void switchSkin() {
					super.switchSkin();
					RippleBackground ripple = new RippleBackground(
							ResourceUtils.getColor(R.color.toolbar_item_ripple_bg));
					ripple.attachToView(this, false);
				}
			};
			break;
		}

		System.nanoTime();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1f);

		item.setLayoutParams(lp);

		switch (itemId) {
		case 100: // back
			// Back and forward start disabled until a page controller reports history through
			// refreshStates.
			item.setEnabled(false);
			item.setContentDescription(ResourceUtils.getString(R.string.toolbar_content_description_back));
			item.setImageResources(R.drawable.theme_toolbar_btn_back_fg_normal, 0, R.color.theme_toolbar_item_pressed);
			break;
		case 101: // forward
			item.setEnabled(false);
			item.setContentDescription(ResourceUtils.getString(R.string.toolbar_content_description_forward));
			item.setImageResources(R.drawable.theme_toolbar_btn_for_fg_normal, 0, R.color.theme_toolbar_item_pressed);
			break;
		case 104: // menu
			// Only the menu button accepts long clicks; onLongClick returns false for every other
			// id.
			item.setOnLongClickListener(this);
			item.setContentDescription(ResourceUtils.getString(R.string.toolbar_content_description_menu));
			item.setImageResources(R.drawable.theme_toolbar_btn_menu_fg_normal, 0, R.color.theme_toolbar_item_pressed);
			break;
		case 102: // home
			item.setContentDescription(ResourceUtils.getString(R.string.toolbar_content_description_home));
			item.setImageResources(R.drawable.theme_toolbar_btn_home_fg_normal, 0, R.color.theme_toolbar_item_pressed);
			break;
		case 103: // multi window
			((MultiWindowToolBarItem) item).setWindowCount(1, false);
			item.setContentDescription(ResourceUtils.getString(R.string.toolbar_content_description_mutiwindow));
			item.setImageResources(R.drawable.theme_toolbar_btn_multi_fg_normal, 0, R.color.theme_toolbar_item_pressed);
			break;
		default:
			item.setImageResources(0, 0, R.color.theme_toolbar_item_pressed);
			break;
		}

		// onClick and onLongClick dispatch on this id, so it must stay one of the values 100 to
		// 104 matched there.
		item.setId(itemId);
		item.setOnClickListener(this);
		itemContainer.addView(item);

		RippleBackground ripple = new RippleBackground(
				ResourceUtils.getColor(R.color.toolbar_item_ripple_bg));
		ripple.attachToView(item, false);

		return item;
	}

	private void updateWindowNumber(boolean withAnim)
	{
		// A count of zero or less is ignored, so the badge keeps the last number it showed.
		int windowCount = windowManager.getWindowCount();
		if (windowCount > 0) {
			windowsButton.setWindowCount(windowCount, withAnim);
		}
	}

	/**
	 * Passing true hides the buttons. Every child that is not GONE, except the menu (id 104),
	 * becomes INVISIBLE. INVISIBLE keeps each button's layout slot, so the menu button does not
	 * shift. Passing false shows the same buttons again, and GONE children are never touched.
	 */
	private void setItemsVisible(boolean hide)
	{
		View v = null;
		int count = itemContainer.getChildCount();

		if (hide) {
			for (int i = 0; i < count; i++) {
				v = itemContainer.getChildAt(i);

				if (v.getVisibility() != View.GONE
						&& v.getId() != 104) {
					v.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			for (int i = 0; i < count; i++) {
				v = itemContainer.getChildAt(i);

				if (v.getVisibility() != View.GONE
						&& v.getId() != 104) {
					v.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void slideToolbar(boolean hide)
	{
		// Hiding moves the bar down by its own height over 300 ms. Visibility stays VISIBLE
		// throughout; setVisibility(VISIBLE) later clears any positive offset left behind.
		int slideDis = hide ? getHeight() : 0;

		ViewAnimator.animate(this).translationY((float) slideDis)
				.setDuration(300L).start();

	}

	private void initViews()
	{
		// The badge is loaded at construction only if incognito is already on; onIncognitoChanged
		// and switchSkin reload it later.
		if (isIncognito) {
			incognitoBitmap = ResourceUtils.getBitmap(R.drawable.theme_toolbar_incognito_bkg_normal);
		}

		itemContainer = new QBLinearLayout(
				this.getContext()) {
			@Override
			public void dispatchDraw(Canvas canvas) {
				if (BrowserSettingHelper.getInstance().isImageSkin) {
					// The landscape image replaces the tile image in landscape. If the chosen
					// image is unavailable, the generic function-window image is loaded instead.
					Bitmap tempBitmapNormal = ResourceUtils.getBitmap(R.drawable.theme_browser_content_image_bkg_normal_tile);

					if (DeviceUtils.isLandscape()) {
						tempBitmapNormal = ResourceUtils.getBitmap(R.drawable.theme_browser_content_image_bkg_normal_land);
					}

					if (tempBitmapNormal == null) {
						tempBitmapNormal = ResourceUtils.loadBitmap(R.drawable.theme_func_content_image_bkg_normal, true);
					}

					int statusBarHeight = 0;
					MainActivity ma = FunctionWindowManager.getInstance().getMainActivity();

					// The status bar height is added only when the activity tints the status bar,
					// so the skin image spans the status bar plus the content area.
					if (ma != null && ma.isStatusbarTinted()) {
						statusBarHeight = DeviceUtils.getStatusBarHeight();
					}

					if (tempBitmapNormal != null) {
						// Uses cover scaling: the larger of the width ratio and the height ratio.
						// For example, with a 1080-wide bar, a 540x1200 bitmap and 1920 px of
						// status bar plus content, the ratios are 2.0 and 1.6, so the scale is
						// 2.0.
						float scale2 = Math.max(
								(float) getWidth()
										/ (float) tempBitmapNormal.getWidth(),
								(float) (statusBarHeight + BrowserEngine2
										.getInstance().getEngine().getContentHeight())
										/ (float) tempBitmapNormal.getHeight());

						// Takes the bottom strip of the scaled image so the toolbar continues the
						// page background. With the numbers above and a 150 px bar, the source is
						// x 0 to 540 and y 885 to 960, a 75 px slice drawn at twice its size.
						bitmapSrcRect = new Rect(
								0,
								(int) ((statusBarHeight
										+ BrowserEngine2.getInstance()
												.getEngine().getContentHeight() - getHeight()) / scale2),
								(int) (getWidth() / scale2),
								(int) ((statusBarHeight + BrowserEngine2
										.getInstance().getEngine().getContentHeight()) / scale2));

						bitmapDstRect = new Rect(0, 0, getWidth(), getHeight());

						BitmapMasker.drawBitmap(canvas, paint, bitmapSrcRect,
								bitmapDstRect, tempBitmapNormal, false);
					}

					if (backgroundDrawable != null) {
						backgroundDrawable.setBounds(0, 0, getWidth(),
								getHeight());
						backgroundDrawable.draw(canvas);
					}
				}

				// Buttons are drawn after the background so they sit on top of it. The incognito
				// badge is drawn afterwards, so it covers any button beneath it.
				super.dispatchDraw(canvas);

				if (isIncognito && incognitoBitmap != null
						&& !incognitoBitmap.isRecycled()) {
					// The badge is right-aligned, inset by incognitoRightMargin, and pinned to the
					// top edge.
					int nLeft = this.getWidth() - incognitoBitmap.getWidth()
							- incognitoRightMargin;

					canvas.save();

					canvas.drawBitmap(incognitoBitmap, nLeft, 0, null);

					canvas.restore();
				}
			}
		};

		addView(itemContainer);

		// The background mode is applied before the buttons are created, so the container already
		// has its background when they are added.
		if (BrowserSettingHelper.getInstance().isImageSkin) {
			setMode(3);
		} else {
			setMode(1);
		}

		// These calls fix the left-to-right order: back, forward, menu, home, windows.
		backButton = createItem(100);
		forwardButton = createItem(101);
		menuButton = createItem(104);
		homeButton = createItem(102);
		windowsButton = (MultiWindowToolBarItem) createItem(103);

		// Together with the click listener below, id 1 makes a tap on the bar outside any button
		// take the same path as the menu button in onClick.
		setId(1);

		setPadding(0, 0, 0, 0);
		setFocusable(false);
		setClickable(true);

		setOnClickListener(this);

		backgroundDrawable = ResourceUtils.getDrawable(R.drawable.theme_toolbar_bkg_normal);

	}

	private void updateBackState()
	{
		if (pageController != null) {
			BrowserPage nh = pageController.getCurrentPage();
			// A start page with no back history always disables back, whatever the cached code
			// says.
			if (nh != null && nh.isStartPage() && !pageController.hasBackHistory()) {
				backButton.setEnabled(false);
				backButton.setImageResources(R.drawable.theme_toolbar_btn_back_fg_normal, 0, R.color.theme_toolbar_item_pressed);
				backState = 2;
			} else if ((pageController.canGoBack() && backState == 1)
					|| (!pageController.canGoBack() && backState == 2)) {
				;// do nothing
			} else {
				// Otherwise the button is re-enabled or disabled and the code updated. For
				// example, canGoBack true with backState 2 enables back and sets the code to 1.
				backButton.setEnabled(pageController.canGoBack());
				backButton.setImageResources(R.drawable.theme_toolbar_btn_back_fg_normal, 0, R.color.theme_toolbar_item_pressed);
				backState = pageController.canGoBack() ? 1 : 2;
			}
		}
	}

	private void updateForwardState()
	{
		if (pageController != null) {
			// Forward-to-home shows the fold-home icon and uses codes 3 and 4. Switching between
			// the two kinds always changes the code, so the icon is reset whenever the kind
			// changes.
			if (pageController.isForwardToHome()) {
				if ((pageController.canGoForward() && forwardState == 3)
						|| (!pageController.canGoForward() && forwardState == 4)) {
					// Returning here also skips setEnabled below, so enabling happens only when
					// the code changes.
					return;
				} else {
					forwardState = pageController.canGoForward() ? 3 : 4;
					forwardButton.setImageResources(R.drawable.theme_toolbar_btn_fold_home_fg_normal, 0, R.color.theme_toolbar_item_pressed);
				}
			} else {
				if ((pageController.canGoForward() && forwardState == 1)
						|| (!pageController.canGoForward() && forwardState == 2)) {
					return;
				} else {
					forwardState = pageController.canGoForward() ? 1 : 2;
					forwardButton.setImageResources(R.drawable.theme_toolbar_btn_for_fg_normal, 0, R.color.theme_toolbar_item_pressed);
				}
			}

			forwardButton.setEnabled(pageController.canGoForward());
		}
	}

	private void refreshStates()
	{
		// The old codes are captured so a redraw is posted only when either button actually
		// changed state.
		int oldBackState = backState;
		int oldFwState = forwardState;

		updateBackState();
		updateForwardState();

		if (oldBackState != backState || oldFwState != forwardState) {
			postInvalidate();
		}
	}

	public void restoreHiddenItem(int itemId)
	{
		// Only forward (101) and menu (104) are handled; other ids are ignored. Any extra view
		// standing in for the button is removed from the row.
		switch (itemId) {
		case 101:
			forwardButton.setVisibility(View.VISIBLE);
			if (forwardExtraView != null) {
				itemContainer.removeView(forwardExtraView);
			}

			forwardExtraView = null;
			break;
		case 104:
			menuButton.setVisibility(View.VISIBLE);
			if (menuExtraView != null) {
				itemContainer.removeView(menuExtraView);
			}

			menuExtraView = null;
			break;
		}
	}

	private View forwardExtraView;
	private View menuExtraView;

	/**
	 * A null controller is accepted; both update methods then do nothing.
	 */
	public void setPageController(BrowserTabInfo bpi)
	{
		pageController = bpi;

		refreshStates();
	}

	@Override
	public void onWindowActivated(MainFrame viewController)
	{
		// Activating a window updates the count without animation; adding or removing a window
		// animates it.
		updateWindowNumber(false);
	}

	@Override
	public void onWindowRemoved(MainFrame viewController)
	{
		updateWindowNumber(true);

	}

	@Override
	public void onMenuSelected()
	{
		// In full screen, or in wide-screen landscape, the menu button is only marked selected.
		// Otherwise it is marked selected unless the image skin is on, and the other buttons are
		// hidden until onMenuDismissed shows them again.
		if (DeviceUtils.isFullScreen()
				|| (DeviceUtils.isLandscape() && DeviceUtils.isWideScreen())) {
			menuButton.setSelected(true);
		} else {
			menuButton.setSelected(
					!BrowserSettingHelper.getInstance().isImageSkin);
			setItemsVisible(true);
		}
	}

	/**
	 * Returns the bar to its just-built appearance. Both state codes go back to 0, so the next
	 * refreshStates reapplies back and forward from scratch.
	 */
	public void resetToolbar()
	{
		if (BrowserSettingHelper.getInstance().isImageSkin) {
			setMode(3);
		} else {
			setMode(1);
		}

		this.restoreHiddenItem(101);
		this.restoreHiddenItem(104);

		backButton.setEnabled(false);
		backButton.setImageResources(R.drawable.theme_toolbar_btn_back_fg_normal, 0, R.color.theme_toolbar_item_pressed);

		forwardButton.setEnabled(false);
		forwardButton.setImageResources(R.drawable.theme_toolbar_btn_for_fg_normal, 0, R.color.theme_toolbar_item_pressed);

		backState = 0;
		forwardState = 0;

		menuButton.setImageResources(R.drawable.theme_toolbar_btn_menu_fg_normal, 0, R.color.theme_toolbar_item_pressed);
		homeButton.setImageResources(R.drawable.theme_toolbar_btn_home_fg_normal, 0, R.color.theme_toolbar_item_pressed);

		windowsButton.setWindowCount(1, false);
		windowsButton.setImageResources(R.drawable.theme_toolbar_btn_multi_fg_normal, 0, R.color.theme_toolbar_item_pressed);

		setPadding(0, 0, 0, 0);

	}

	public void setMode(int mode)
	{
		// Repeated calls with the current mode do nothing, which keeps skin switches from
		// resetting the container background needlessly.
		if (currentMode == mode) {
			return;
		}

		currentMode = mode;

		switch (currentMode) {
		case 1: // color background
			// Mode 1 paints the theme drawable as the container background.
			itemContainer.setBackgroundImageIds(R.drawable.theme_toolbar_bkg_normal, 0, QBStyleConstants.NONE);
			break;
		case 0:
		case 3: // image skin, drawn in dispatchDraw
			// Modes 0 and 3 clear the container background so that only dispatchDraw paints it.
			// Any other value only updates currentMode and the padding.
			itemContainer.setBackgroundColorIds(QBStyleConstants.NONE, QBStyleConstants.NONE);
			itemContainer.setBackgroundDrawable(null);
			break;
		}

		setPadding(0, 0, 0, 0);
	}

	@Override
	public void onWindowAdded(MainFrame viewController, boolean withAnim)
	{
		updateWindowNumber(true);
	}

	public void setKeepVisible(boolean visible)
	{
		keepVisible = visible;
	}

	public void animateShowHide(final boolean hide)
	{
		// Unlike slideToolbar, this uses a view animation over 200 ms, which moves only the drawn
		// image and leaves translationY unchanged.
		int fromY = hide ? 0 : getHeight();
		int toY = hide ? getHeight() : 0;

		TranslateAnimation moveAnim = new TranslateAnimation(0, 0, fromY, toY);
		moveAnim.setDuration(200);
		moveAnim.setInterpolator(new AccelerateInterpolator());
		moveAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				// The toolbar becomes GONE only after a hide that was not blocked by
				// setKeepVisible(true). The file list lock is released at the end of both show and
				// hide.
				if (hide && !keepVisible) {
					BrowserToolBar.this.setVisibility(GONE);
				}
				FileListManager.getInstance().setLocked(false);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		startAnimation(moveAnim);
	}

	public boolean isToolbarVisible()
	{
		// A bar slid away with hideToolbar is still VISIBLE, so this still returns true.
		return this.getVisibility() == View.VISIBLE;
	}

	public void setInterceptTouch(boolean intercept)
	{
		interceptEvents = intercept;
	}

	@Override
	public void onMenuDismissed()
	{
		setItemsVisible(false);

		menuButton.setSelected(false);
	}

	public void hideToolbar()
	{
		slideToolbar(true);
	}

	@Override
	public void onIncognitoChanged(boolean isIncognito)
	{
		this.isIncognito = isIncognito;

		if (this.isIncognito) {
			// Turning incognito off drops the badge, and dispatchDraw skips a null bitmap.
			incognitoBitmap = ResourceUtils.getBitmap(R.drawable.theme_toolbar_incognito_bkg_normal);
		} else {
			incognitoBitmap = null;
		}

		invalidate();
	}

	public void showToolbar()
	{
		slideToolbar(false);

	}

	public ViewSize getWindowButtonSize()
	{
		return new ViewSize(windowsButton.getWidth(), windowsButton.getHeight());
	}

	public Point getWindowButtonLocation()
	{
		int[] location = new int[2];
		// The result is the toolbar's screen position plus the button's offset inside the row.
		// Because the row sits at the origin with zero padding, a toolbar at (0, 1770) and a
		// button at left 864, top 0 give (864, 1770).
		BrowserToolBar.this.getLocationOnScreen(location);

		return new Point(location[0] + windowsButton.getLeft(), location[1]
				+ windowsButton.getTop());
	}

	@Override
	public void onClick(View v)
	{
		// Every tap is ignored while the menu is animating.
		if (BrowserMenu.getIsAnimation()) {
			return;
		}
		
		// Each branch records statistics, performs the browser action, then reports the tap to
		// ScreenUtils with a per-button code.
		switch (v.getId()) {
		case 100: // back
			StatManager.getInstance().recordAction(201);

			if (TabWindowManager.getInstance().getCurrentWindow().isHomePage()) {
				StatManager.getInstance().statEvent("N241");
			}

			StatManager.getInstance().statEvent("BBNT1");

			
			BrowserEngine2.getInstance().goBack();
			
			ScreenUtils.getInstance().onToolbarClick(2);
			
			break;
		case 101: // forward
			StatManager.getInstance().recordAction(202);

			StatManager.getInstance().statEvent("BBNT2");

			
			BrowserEngine2.getInstance().goForward();
			
			ScreenUtils.getInstance().onToolbarClick(3);
			
			break;
		case 104: // menu
		// A tap on the bar itself (id 1) opens the menu just like the menu button.
		case 1: // toolbar itself
			StatManager.getInstance().recordAction(203);

			StatManager.getInstance().statEvent("BBNT3");
			
			
			BrowserEngine2.getInstance().setMenuState(true);
			
			ScreenUtils.getInstance().onToolbarClick(4);
			
			break;
		case 102: // home
			StatManager.getInstance().recordAction(204);

			StatManager.getInstance().statEvent("BBNT4");
			
			
			BrowserEngine2.getInstance().postStateChange((byte) 0);
			
			ScreenUtils.getInstance().onToolbarClick(5);
			
			break;
		case 103: // multi window
			StatManager.getInstance().recordAction(205);

			if (BrowserMenu.getIsAnimation()) {
				return;
			}

			StatManager.getInstance().statEvent("AHNG600");
			
			
			BrowserEngine2.getInstance().switchWindow(TabWindowManager.getInstance().getCurrentWindow());
			
			ScreenUtils.getInstance().onToolbarClick(6);
			
			break;
		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return interceptEvents ? true : super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onLongClick(View v)
	{
		// Returning true consumes the long press on the menu button; any other id returns false so
		// normal handling continues.
		boolean ret = true;
		switch (v.getId()) {
		case 104:
			DeviceUtils.vibrate(new long[] { 10, 20 }, true);
			
			ScreenUtils.getInstance().onMenuLongClick();
			
			StatManager.getInstance().statEvent("H14");
			break;
		default:
			ret = false;
			break;

		}

		return ret;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Returning false, rather than calling the base class, lets intercepted touches pass to
		// views behind the toolbar.
		if (interceptEvents) {
			return false;
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);

		// Clears any offset left by hideToolbar, so a toolbar made visible again appears in place.
		if (visibility == View.VISIBLE
				&& ViewAlphaUtils.getTranslationY(this) > 0.0f) {
			ViewAlphaUtils.setTranslationY(this, 0f);
		}
	}

	@Override
	public void switchSkin()
	{
		super.switchSkin();

		// The cached state codes are reused here, so the buttons change only if availability
		// differs from the last update.
		updateBackState();
		updateForwardState();

		windowsButton.setNumberColor(ResourceUtils.getColor(R.color.theme_toolbar_multi_windows_number_text_normal));
		windowsButton.setNumberPressedColor(ResourceUtils.getColor(R.color.theme_toolbar_multi_windows_number_text_pressed));

		if (isIncognito) {
			incognitoBitmap = ResourceUtils.getBitmap(R.drawable.theme_toolbar_incognito_bkg_normal);
		}

		backgroundDrawable = ResourceUtils.getDrawable(R.drawable.theme_toolbar_bkg_normal);

		if (BrowserSettingHelper.getInstance().isImageSkin) {
			setMode(3);
		} else {
			setMode(1);
		}

		setPadding(0, 0, 0, 0);

		// The row is invalidated so its dispatchDraw repaints with the newly loaded skin bitmap,
		// background drawable and badge.
		itemContainer.invalidate();
	}
	
}
