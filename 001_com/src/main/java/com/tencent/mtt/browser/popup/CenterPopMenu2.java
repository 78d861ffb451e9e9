/*
 * Shows a popup menu dialog whose rows live in a CenterPopMenu content view and places it next to
 * an anchor point on screen. Every row-adding method ends in addLayoutItem, which applies the
 * optional ItemFilter and records each id's position in itemIndexMap. setItemEnabled,
 * setItemChecked and hideItem use that map to find a row again. Screen extents are measured lazily
 * into two cached fields; computePosition reads them to place the window and the animation pivot,
 * and both show() and updatePosition() call it. show() registers the menu with the tab container
 * and dismiss() clears that link, so add rows and set the anchor before calling show().
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mtt.base.ui.image.UrlImageView;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.StatusBarHelper;
import com.tencent.mtt.browser.layer.TabContainer;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.toolbar.BrowserToolBar;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

import java.util.HashMap;

/**
 * Dialog subclass that owns one CenterPopMenu as its whole content and sizes and positions its own
 * window from the menu's measured width and height.
 */
public class CenterPopMenu2 extends BaseDialog implements DialogInterface.OnDismissListener {

    protected int itemTextSize = ResourceUtils.getDimension(R.dimen.textsize_T3);
    protected int itemTextColor = R.color.theme_common_color_a5;
    protected CenterPopMenu contentView;
    protected int backgroundRes = R.drawable.popup_page_bkg;
    /**
     * Position the next accepted row gets in itemIndexMap; it grows only when addLayoutItem
     * actually adds a row.
     */
    private int itemCount = 0;
    private int reservedB = 0;
    private int reservedC = 0;
    private int reservedD = 0;
    private int reservedE = 0;
    private int reservedJ = 0;
    private int reservedK = 0;
    /**
     * Anchor in screen coordinates; while it is null, show() skips placement and the entry
     * animation.
     */
    private Point anchorPoint;
    /**
     * Maps a row id to its position in contentView.getItems(); adding a second row with the same
     * id overwrites the entry, so later lookups reach only the newest row.
     */
    private HashMap<Integer, Integer> itemIndexMap = new HashMap<Integer, Integer>();
    /**
     * Becomes true after the first header view is inserted, and every later addContentView call is
     * then ignored.
     */
    private boolean hasContentView = false;
    private boolean anchorEnabled = true;
    /**
     * Holds the constructor's outToDismiss argument; only show() reads it, passing it to
     * vibrateOnTouch.
     */
    private boolean outsideDismiss = false;
    private boolean showAnchored = true;
    private ItemFilter itemFilter = null;
    /**
     * Cached horizontal screen extent; zero means not measured yet, and getMaxSide/getMinSide call
     * measureScreen on zero.
     */
    private int screenLongSide = 0;
    /**
     * Cached vertical space available to the menu; zero also triggers measurement.
     */
    private int screenShortSide = 0;

    /**
     * Reused buffer for getLocationOnScreen so computePosition does not allocate on each call.
     */
    private int[] anchorOffset = new int[2];

    /**
     * Delegates with no dimming and outside-dismiss on, then turns off the window's enter and exit
     * animations; show() runs its own animation on the content instead.
     */
    public CenterPopMenu2(Context context) {
        this(context, false, true);
        getWindow().setWindowAnimations(0);
    }

    /**
     * Field initializers have already run here, so both cached sides are zero and getMaxSide()
     * measures the screen; setSize then writes the same values back. requestWindowFeature must
     * come before initDefaultContent, because Android rejects feature requests once setContentView
     * has added content.
     */
    public CenterPopMenu2(Context context, boolean needDimBack, boolean outToDismiss) {
        super(context, R.style.MttFuncWindowTheme);
        this.setSize(this.getMaxSide(), this.getMinSide());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (needDimBack) {
            setDimBackground();
        }
        initDefaultContent();
        this.outsideDismiss = outToDismiss;
        setOnDismissListener(this);
    }

    /**
     * Same steps as the three-argument constructor, except the content view is built for the given
     * popup type and may skip the background.
     */
    public CenterPopMenu2(Context context, boolean needDimBack, boolean outToDismiss, int popupType) {
        super(context, R.style.MttFuncWindowTheme);
        this.setSize(this.getMaxSide(), this.getMinSide());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (needDimBack) {
            setDimBackground();
        }
        initContent(popupType);
        this.outsideDismiss = outToDismiss;
        setOnDismissListener(this);
    }

    /**
     * Measures on first use; if either cached side is zero, both are measured again.
     */
    private int getMaxSide() {
        if (this.screenLongSide == 0 || this.screenShortSide == 0) {
            measureScreen();
        }
        return this.screenLongSide;
    }

    private void setSize(int maxSide, int minSide) {
        this.screenLongSide = maxSide;
        this.screenShortSide = minSide;
    }

    /**
     * Runs the vibration on the IO thread pool so the caller's thread is not held up; the pattern
     * array and the flag go straight to DeviceUtils.vibrate.
     */
    public static void vibrateOnTouch(final boolean isNight) {
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                DeviceUtils.vibrate(new long[]{10, 20}, isNight);
            }
        });
    }

    /**
     * Writes the window's top-left corner into actualPoint and the scale pivot (0 to 1, relative
     * to the menu) into scalePoint. Horizontally it flips the menu left of the anchor when it
     * overflows and there is more room on the left: W=1080, x=900, w=400 gives 1300>1080 and
     * 180<=900, so x becomes 500 with pivot 1. With no anchor, both arrays are left untouched.
     */
    private void computePosition(float scalePoint[], int actualPoint[]) {
        if (anchorPoint != null) {
            TabContainer rootView = null;
            boolean bRootViewApproved = false;
            // Any exception while fetching the container leaves rootView null, so the anchor stays
            // in screen coordinates.
            try {
                rootView = TabWindowManager.getInstance().getTabContainer();
                bRootViewApproved = true;
            } catch (Exception e) {
            }
            // Menu style 210 always skips the conversion to container coordinates.
            if (this.contentView.getMenuStyle() == 210) {
                bRootViewApproved = false;
            }

            int x = anchorPoint.x;
            int y = anchorPoint.y;
            // Converts the anchor from screen coordinates to coordinates relative to the tab
            // container, leaving the Point given to setAnchor in screen coordinates for the next call.
            if (bRootViewApproved && rootView != null) {
                rootView.getLocationOnScreen(anchorOffset);
                x -= anchorOffset[0];
                y -= anchorOffset[1];
            }
            int W = getMaxSide();
            int H = getMinSide();
            int statusHeight = 0;
            // The status bar height is subtracted only when a toolbar instance exists and the
            // engine reports the status bar as visible; otherwise the whole height is usable.
            if (BrowserToolBar.hasInstance()) {
                statusHeight = BrowserEngine2.getInstance().getEngine().isStatusBarVisible() ?
                        StatusBarHelper.getStatusBarHeight() : 0;
            }
            int w = this.contentView.getMenuWidth();
            int h = this.contentView.getMenuHeight();
            // Flips only if the menu overflows the right edge and the space on the right is no
            // larger than the space on the left.
            if (((x + w) > W) && (W - x) <= x) {
                actualPoint[0] = x - w;
                scalePoint[0] = 1;
            } else {
                actualPoint[0] = x;
                scalePoint[0] = 0;
            }
            // Clamps so that a menu wider than the space left of the anchor starts at the left
            // edge.
            if (actualPoint[0] < 0) {
                actualPoint[0] = 0;
            }
            // Vertically, the menu opens downward from the anchor when it fits above the
            // status-bar-reduced bottom. Otherwise it is pinned to the bottom and the pivot
            // follows the anchor: H=1800, status=60, h=500, y=1500 gives 2000 >= 1740, top 1240,
            // pivot 260/500 = 0.52.
            if ((y + h) < (H - statusHeight)) {
                actualPoint[1] = y;
                scalePoint[1] = 0;
            } else {
                actualPoint[1] = H - statusHeight - h;
                scalePoint[1] = (float) (y - actualPoint[1]) / (float) h;
                if (scalePoint[1] > 1) {
                    scalePoint[1] = 1;
                }
                if (scalePoint[1] < 0) {
                    scalePoint[1] = 0;
                }
            }
            // A menu taller than the available height would get a negative top, so it is pinned to
            // the top edge instead.
            if (actualPoint[1] < 0) {
                actualPoint[1] = 0;
            }

        }
    }

    /**
     * Builds the content for a specific popup type; style 210 keeps its own look and does not get
     * backgroundRes.
     */
    private void initContent(int popupType) {
        contentView = new CenterPopMenu(getContext(), getMinSide(), popupType);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        if (contentView.getMenuStyle() != 210) {
            setContentBg(backgroundRes);
        }
    }

    private int getMinSide() {
        if (this.screenLongSide == 0 || this.screenShortSide == 0) {
            measureScreen();
        }
        return this.screenShortSide;
    }

    /**
     * Clears both caches first, so the fallback below runs whenever the container height comes
     * back as zero. The long side is the horizontal extent: max(width, height) in landscape and
     * min in portrait, so portrait 1080x1920 gives 1080.
     */
    private void measureScreen() {
        this.screenLongSide = 0;
        this.screenShortSide = 0;
        int width = GdiMeasureImpl.getScreenWidth(AppContext.getAppContext());
        int height = GdiMeasureImpl.getScreenHeight(AppContext.getAppContext());
        boolean landspace = DeviceUtils.isLandscape();
        this.screenLongSide = landspace ? Math.max(width, height) : Math.min(width, height);
        TabContainer rootView = TabWindowManager.getInstance().getTabContainer();
        if (rootView != null) {
            // The tab container's height is preferred, because it excludes the browser chrome when
            // it is laid out.
            this.screenShortSide = rootView.getHeight();
        }
        // Fallback when there is no container, or its height is still zero before layout.
        // Landscape uses the shorter screen side; portrait uses the longer side minus the toolbar
        // minimum height, the dp_50 dimension and the status bar height.
        if (this.screenShortSide == 0) {
            this.screenShortSide = landspace ?
                    Math.min(width, height) :
                    (Math.max(width, height) - ResourceUtils.getDimensionPixelSize(R.dimen.thrdcall_toolbar_min_height) - ResourceUtils.getDimensionPixelSize(R.dimen.dp_50) - DeviceUtils.getStatusBarHeight());
        }
    }

    /**
     * Default content always gets the backgroundRes background, unlike initContent.
     */
    private void initDefaultContent() {
        contentView = new CenterPopMenu(getContext(), getMinSide());
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        setContentBg(backgroundRes);
    }

    /**
     * Add item to popup menu
     *
     * @param id        item id
     * @param listener  item touch event listener
     * @param textId    item text res id
     * @param checkable is need check event deal
     */
    public QBLinearLayout addItem(int id, View.OnClickListener listener, int textId, boolean checkable) {
        // A filtered-out id yields null and adds nothing, so callers must null-check the returned
        // view.
        if (itemFilter != null && !itemFilter.accept(id)) {
            return null;
        }

        // The checkable flag decides whether setItemChecked can later toggle this row; only this
        // method creates PopupMenuItemView rows.
        PopupMenuItemView item = new PopupMenuItemView(getContext(), checkable);
        item.textView.setText(ResourceUtils.getString(textId));
        item.setFocusable(true);
        item.setClickable(true);
        item.setId(id);
        item.setOnClickListener(listener);
        addLayoutItem(item, id);
        return item;
    }

    public QBIconTextButton addIconItem(int id, int icon, View.OnClickListener listener) {
        if (itemFilter != null && !itemFilter.accept(id)) {
            return null;
        }

        // Icon rows come from the factory keyed by id, get the fixed row height and left/center
        // gravity, and then the drawable resource.
        QBIconTextButton item = PopupMenuItemFactory.createMenuItem(getContext(), id);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_item_height)));
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        item.setTextSize(this.itemTextSize);
        item.setTextColorIds(R.color.theme_popup_item_text_normal,
                R.color.theme_popup_item_text_normal, QBStyleConstants.ITEM_TEXT_COLOR,
                80);

        item.setFocusable(true);
        item.setClickable(true);
        item.setId(id);
        item.setIcon(ResourceUtils.getDrawable(icon));
        item.setOnClickListener(listener);
        addLayoutItem(item, id);
        return item;
    }

    public QBIconTextButton addTextItem(int id, View.OnClickListener listener) {
        if (itemFilter != null && !itemFilter.accept(id)) {
            return null;
        }

        // Same as addIconItem but without an icon; the factory supplies whatever label it keeps
        // for the id.
        QBIconTextButton item = PopupMenuItemFactory.createMenuItem(getContext(), id);
        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_item_height)));
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        item.setTextSize(this.itemTextSize);
        item.setTextColorIds(R.color.theme_popup_item_text_normal,
                R.color.theme_popup_item_text_normal, QBStyleConstants.ITEM_TEXT_COLOR,
                80);

        item.setFocusable(true);
        item.setClickable(true);
        item.setId(id);
        item.setOnClickListener(listener);
        addLayoutItem(item, id);
        return item;
    }

    /**
     * @param gravity the direction to layout the popup dialog
     */
    public void setGravity(int gravity) {
        // Changes the attributes object in place. When show() anchors the window it replaces this
        // gravity with left-top, so the value only matters for unanchored menus.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = gravity;
    }

    /**
     * @param id      item number or id
     * @param enabled is item enabled or disabled
     */
    public void setItemEnabled(int id, boolean enabled) {
        // Ids that were never added, or were filtered out, are silently ignored because they have
        // no map entry.
        if (itemIndexMap.get(id) != null) {
            int itemNum = itemIndexMap.get(id);
            QBLinearLayout item = contentView.getItems().get(itemNum);
            item.setEnabled(enabled);
        }
    }

    /** Picks the menu's layout (CenterPopMenu's style codes 200 to 210). */
    public void setMenuType(int type) {
        contentView.setMenuStyle(type);
    }

    /**
     * The Point is kept by reference, and computePosition reads it on every show() or
     * updatePosition() call.
     */
    public void setAnchor(Point anchor) {
        this.anchorPoint = anchor;
    }

    public void addContentView(View v) {
        // Only the first header view is accepted, and only once content exists. It bypasses the
        // ItemFilter and itemIndexMap, so it cannot be enabled, checked or hidden by id.
        if (hasContentView || contentView == null) {
            return;
        }
        v.setPadding(0, 0, 0, 0);
        v.setTag(CenterPopMenu.ZERO);
        // Index 0 places the header above every row added so far.
        contentView.addView(v, 0);
        hasContentView = true;
    }

    public void setItemFilter(ItemFilter itemFilter) {
        this.itemFilter = itemFilter;
    }

    public void addLayoutItem(QBLinearLayout item, int itemId) {
        // The filter is checked again here because callers can pass their own rows directly to
        // this public method.
        if (itemFilter != null && !itemFilter.accept(itemId)) {
            return;
        }

        if (contentView == null)
            return;

        /** 1. 增加item左侧内边距，使其适配竖版。*/
        item.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_item_new_padding_left), 0, 0, 0);
        contentView.addItem(item);
        // Stores the position before incrementing: the third accepted row gets index 2, which the
        // lookup methods then read from contentView.getItems().
        itemIndexMap.put(itemId, itemCount);
        itemCount++;
    }

    /**
     * Bold single-line header with the row height; it goes through addContentView, so it is
     * dropped if a header already exists.
     */
    public void addTitle(String title) {
        QBIconTextButton textLayout = new QBIconTextButton(getContext());

        textLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_item_height)));
        textLayout.setTextColorRes(R.color.popup_title_text);
        textLayout.setTextSize(this.itemTextSize);
        textLayout.setText(title);
        textLayout.setTextBold(true);
        addContentView(textLayout);
    }

    public void addTitleAndSubtitle(String title, String subTitle) {
        // Each row's height is derived from its text size through StringUtils.getStringHeight, so
        // the rows fit their text without extra padding.
        int iFirstTextSize = ResourceUtils.getDimension(R.dimen.textsize_18);
        int iSecondTextSize = ResourceUtils.getDimension(R.dimen.textsize_12);
        int iFirstTextHeight = StringUtils.getStringHeight(iFirstTextSize);
        int iSecondTextHeight = StringUtils.getStringHeight(iSecondTextSize);
        int iFirstTextMarginTop = ResourceUtils.getDimension(R.dimen.center_pop_menu_item_first_title_margin_top);
        int iSecondTextMarginTop = ResourceUtils.getDimension(R.dimen.center_pop_menu_item_second_title_margin_top);
        int iSecondTextMarginBottom = ResourceUtils.getDimension(R.dimen.center_pop_menu_item_second_title_margin_bottom);

        QBLinearLayout twoTextLayout = new QBLinearLayout(getContext());
        twoTextLayout.setOrientation(LinearLayout.VERTICAL);
        twoTextLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        HeadTextView textView1 = new HeadTextView(getContext());
        textView1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams layoutTextLayout1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iFirstTextHeight);
        layoutTextLayout1.topMargin = iFirstTextMarginTop;
        textView1.setLayoutParams(layoutTextLayout1);
        textView1.setTextColorRes(R.color.popup_title_text);
        textView1.setTextSize(iFirstTextSize);
        textView1.setText(title);
        /** 1. 增加item左侧内边距，使其适配竖版。*/
        textView1.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_item_new_padding_left), 0, 0, 0);

        HeadTextView textView2 = new HeadTextView(getContext());
        textView2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        LinearLayout.LayoutParams layoutTextLayout2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iSecondTextHeight);
        layoutTextLayout2.topMargin = iSecondTextMarginTop;
        layoutTextLayout2.bottomMargin = iSecondTextMarginBottom;
        textView2.setLayoutParams(layoutTextLayout2);
        textView2.setTextColorRes(R.color.popup_item_text);
        textView2.setTextSize(iSecondTextSize);
        textView2.setText(subTitle);
        /** 1. 增加item左侧内边距，使其适配竖版。*/
        textView2.setPadding(ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_item_new_padding_left), 0, 0, 0);

        // Night mode dims the whole header to 70% opacity; the day branch sets full opacity
        // explicitly.
        if (BrowserSettingHelper.getInstance().isNightMode())
            ViewAlphaUtils.setAlpha(twoTextLayout, 0.7f);
        else
            ViewAlphaUtils.setAlpha(twoTextLayout, 1f);

        twoTextLayout.addView(textView1);
        twoTextLayout.addView(textView2);
        // Like addTitle, this header is dropped if another header was added first.
        addContentView(twoTextLayout);
    }

    /**
     * Every link row uses id 604 for both the filter check and the index map, so with several link
     * rows only the last one can be reached by setItemEnabled, setItemChecked or hideItem.
     */
    public void addBundleItem(String title, String url, String iconUrl, View.OnClickListener listener, Bundle iconDrawable, boolean isExternal) {
        if (itemFilter != null && !itemFilter.accept(604)) {
            return;
        }

        QBIconTextButton item = null;
        // External links load their icon from iconUrl through a UrlImageView and pass its current
        // drawable to the factory; internal links pass no icon.
        if (isExternal) {
            UrlImageView iconImageHolder = new UrlImageView(getContext());
            iconImageHolder.setUrl(iconUrl);
            Drawable iconImg = iconImageHolder.getDrawable();
            item = PopupMenuItemFactory.createLinkMenuItem(getContext(), title, url, iconImg, iconDrawable);
        } else {
            item = PopupMenuItemFactory.createLinkMenuItem(getContext(), title, url, null, iconDrawable);
        }

        // If the factory returns no row, nothing is added and no id is recorded.
        if (null == item)
            return;

        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtils.getDimensionPixelSize(R.dimen.center_pop_menu_item_height)));
        item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        item.setTextSize(this.itemTextSize);
        item.setTextColorIds(R.color.theme_popup_item_text_normal,
                R.color.theme_popup_item_text_normal,
                R.color.theme_popup_item_text_normal, 80);
        // Extra spacing is set only when an icon image was supplied.
        if (isExternal) {
            item.setIconTextSpacing(ResourceUtils.getDimension(R.dimen.menu_image_text_space));
        }
        item.setOnClickListener(listener);
        item.setId(604);
        addLayoutItem(item, 604);

    }

    /**
     * Coordinates are relative to the decor view, so a point counts as outside only if it is
     * negative or past the width or height; x equal to the width still counts as inside.
     */
    public boolean isOutsideTouch(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        View view = getWindow().getDecorView();
        if (x < 0 || y < 0 || x > view.getWidth() || y > view.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Dims what lies behind the window to half brightness; the new dim amount only takes effect
     * because setAttributes is called before the flag is added.
     */
    public void setDimBackground() {
        final Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Sets the content background
     *
     * @param visibility background setting passed to the content view
     */
    public void setContentBackground(int visibility) {
        // Passes the value through as the content view's background style, with 0 as the second
        // argument.
        contentView.setBackgroundStyle(visibility, 0);
    }

    /**
     * Sets the checked state of a checkable item that was already added.
     *
     * @param id      item number or id
     * @param checked is checked
     */
    public void setItemChecked(int id, boolean checked) {
        // Only rows created by addItem are PopupMenuItemView instances; icon, text and link rows
        // are ignored.
        if (itemIndexMap.get(id) == null)
            return;
        Integer itemNum = itemIndexMap.get(id);
        QBLinearLayout item = contentView.getItems().get(itemNum);
        PopupMenuItemView menuItem = null;
        if (item instanceof PopupMenuItemView) {
            menuItem = (PopupMenuItemView) item;
        }
        if (menuItem != null)
            menuItem.setChecked(checked);
    }

    @Override
    public void dismiss() {
        // After the window is gone, the tab container's reference to this menu is cleared; this
        // reverses the setPopupMenu(this) call in show(). cancel() also ends up here.
        super.dismiss();
        if (TabWindowManager.isCreated()
                && TabWindowManager.getInstance().getTabContainer() != null) {
            TabWindowManager.getInstance().getTabContainer().setPopupMenu((CenterPopMenu2) null);
        }
    }

    /**
     * Re-lays out the content and moves the window vertically, keeping its x and width. With no
     * anchor, computePosition leaves actualPoint at {0, 0}, so the window moves to the top.
     */
    public void updatePosition() {
        contentView.refresh();
        float scalePoint[] = {1, 0};
        int actualPoint[] = {0, 0};
        computePosition(scalePoint, actualPoint);
        final Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = actualPoint[1];
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // Height follows the refreshed menu so the window shrinks or grows with the row list.
        lp.height = contentView.menuHeight;
        window.setAttributes(lp);
    }

    /**
     * Set the dialog need anchored to this Point
     * 是否需要锚定到此Point
     *
     * @param anchored
     */
    public void setAnchorEnabled(boolean anchored) {
        // When false, show() neither places the window at the anchor nor animates it, even if an
        // anchor is set.
        this.anchorEnabled = anchored;
    }

    /**
     * @return item number
     */
    public int getItemCount() {
        // Counts the content view's list directly rather than itemCount, and returns 0 when there
        // is no content or list.
        if (contentView != null && contentView.getItems() != null) {
            return contentView.getItems().size();
        }
        return 0;
    }

    /**
     * Sets the content background
     *
     * @param bkgRes
     */
    public void setContentBg(int bkgRes) {
        // Does nothing before content exists; the two zero arguments go to the content view
        // unchanged.
        if (contentView != null)
            contentView.setBackgroundIds(bkgRes, 0, 0);
    }

    /**
     * Registered on itself by the three- and four-argument constructors; it does nothing here, so
     * subclasses can override it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public ItemFilter getItemFilter() {
        return itemFilter;
    }

    /**
     * Hide the item
     *
     * @param id item id
     */
    public void hideItem(int id) {
        // View.GONE removes the row from layout, but its map entry stays, so setItemEnabled can
        // still reach it and it still counts in getItemCount.
        if (itemIndexMap.get(id) != null) {
            int itemNum = itemIndexMap.get(id);
            QBLinearLayout item = contentView.getItems().get(itemNum);
            item.setVisibility(View.GONE);
        }
    }

    /**
     * Return false to reject an id; rejected rows are never created or indexed.
     */
    public interface ItemFilter {
        boolean accept(int menuItemId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a press that starts outside the decor view cancels the menu and is consumed; every
        // other event returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutsideTouch(event)) {
                cancel();
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilt on every anchored show() so each showing gets a pivot computed for its current
     * position.
     */
    private AnimationSet animSet;
    private ScaleAnimation scaleAnim;
    private Animation alphaAnim;

    @Override
    public void show() {
        // Runs before computePosition because the placement reads the menu's measured width and
        // height.
        contentView.ensureLayout();
        if (anchorEnabled && anchorPoint != null) {
            // The defaults are overwritten, because computePosition always writes both arrays when
            // anchorPoint is set.
            float scalePoint[] = {1, 0};
            int actualPoint[] = {0, 0};
            computePosition(scalePoint, actualPoint);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.gravity = Gravity.LEFT | Gravity.TOP;
            lp.x = actualPoint[0];
            lp.y = actualPoint[1];
            lp.height = contentView.menuHeight;
            lp.width = contentView.menuWidth;
            getWindow().setAttributes(lp);

            animSet = new AnimationSet(true);
            // Grows from 90% to full size around the computed pivot, so the menu appears to open
            // out of the anchor corner; the fade runs alongside over the same 80 ms.
            scaleAnim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, scalePoint[0],
                    ScaleAnimation.RELATIVE_TO_SELF, scalePoint[1]);
            alphaAnim = new AlphaAnimation(0.0f, 1.0f);
            animSet.addAnimation(scaleAnim);
            animSet.addAnimation(alphaAnim);
            animSet.setDuration(80);
            contentView.setAnimation(animSet);
        }

        if (showAnchored)
            vibrateOnTouch(outsideDismiss);
        // Registration happens before super.show(), so the tab container already knows about the
        // menu when the window appears; the window attributes above are also set before it shows.
        if (TabWindowManager.isCreated()
                && TabWindowManager.getInstance().getTabContainer() != null) {
            TabWindowManager.getInstance().getTabContainer().onPopupMenuShow();
            TabWindowManager.getInstance().getTabContainer().setPopupMenu(this);
        }
        super.show();
    }
}
