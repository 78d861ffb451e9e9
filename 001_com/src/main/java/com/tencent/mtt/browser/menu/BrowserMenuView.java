/*
 * Builds the browser's popup menu as a frame layout and routes taps on its items to browser
 * actions. On phones it stacks a four-icon row, a divider line and a grid of icon-and-title items
 * inside a background column, and overlays an account avatar and an optional point text near the
 * top. On pads it fills a list container with a six-item grid followed by rows of two text items.
 * The constructor sets all sizes, then rebuildMenu picks the layout, sets icons in updateItemSkins
 * and sets enabled and selected state in updateItemStates. Account and setting callbacks
 * registered in buildMenu refresh the avatar until the view is detached.
 */
package com.tencent.mtt.browser.menu;

import MTT.PointDocumentItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.base.ui.drawable.ShapeDrawableUtils;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.boot.browser.BootSettings;
import com.tencent.mtt.boot.function.IntentRouter;
import com.tencent.mtt.browser.download.DownloadManager;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.homepage.AccountPointManager;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.plugin.jar.PluginManager;
import com.tencent.mtt.browser.setting.SettingFacadeProvider;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.ImageLoadManager;
import com.tencent.mtt.browser.setting.prefs.IncognitoManager;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.video.manager.VideoManager;
import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.browser.x5.engine.core.X5CoreManager;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mtt.uifw2.QBUIAppEngine;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.LinearTouchHandler;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.mttkankan.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Besides clicks, the view listens for account login and logout and for setting refreshes;
 * buildMenu registers these listeners and onDetachedFromWindow removes them, with isListening
 * preventing a second registration.
 */
public class BrowserMenuView extends QBFrameLayout
        implements View.OnClickListener, AccountManager.AccountLoginListener, AccountManager.AccountLogoutListener,
        SettingManager.RefreshListener {
    /**
     * Receives the clicked menu as a JSON string. In this class only the share action builds such
     * a string, in notifyShareMenuClick, and the boolean result is not read.
     */
    public static interface MenuClickListener {
        /**
         * 菜单某一项点击回调
         *
         * @param data JSONObject<String> 当前菜单信息
         */
        boolean OnMenuClick(String data);
    }

    /**
     * Phone-layout column that holds both item groups and the divider; setRightAligned changes its
     * width, gravity, padding and background in place without rebuilding it.
     */
    private QBLinearLayout backgroundLayout;
    private MenuGridView firstGroupLayout; // 第一组菜单
    /**
     * The first item added in either layout; focusFirstItem gives it focus.
     */
    private View firstItemView;
    private MenuGridView secondGroupLayout; // 第二组菜单
    /**
     * Item ids in display order. Position decides placement: on phones indices 0-3 form the icon
     * row and 4-11 the second grid; on pads indices 0-5 form the grid and the rest fill rows of
     * two.
     */
    private ArrayList<Integer> itemIds;
    /**
     * Every item view created by the builders, in creation order; updateItemSkins and
     * updateItemStates walk this list rather than the view tree.
     */
    private ArrayList<SimpleImageTextView> itemViews;
    MenuHeadView headView;
    private HeadTextView headTextView;
    /**
     * Point text shown beside the avatar; while null, updateHeadText hides the text view and makes
     * it non-clickable.
     */
    PointDocumentItem pointItem;
    /**
     * Padding read from the pad background drawable; the anchor width and height add it so the
     * popup fits the drawable's frame.
     */
    private Rect backgroundPadding;
    private int itemTextColor;
    /**
     * The shorter screen side, so the menu keeps the same width in portrait and landscape.
     */
    private int menuWidth;
    private int firstGroupHeight;
    private int secondGroupHeight;
    /**
     * The longer screen side; getAnchorHeight uses it as the height cap for pad anchor type 4.
     */
    private int maxContentHeight;
    private int textIconSize;
    private int textIconTopMargin;
    /**
     * True places the phone menu at the top-right, false at the bottom-left.
     */
    private boolean isRightAligned;
    boolean isPadMode;
    private boolean isListening;
    /**
     * A quarter of menuWidth; getAnchorWidth uses three of these for the pad popup width.
     */
    private int itemWidth;
    private int itemHeight;
    private int itemTitleRes;
    private int itemTopMargin;
    private int iconItemSize;
    private int headSize;
    private int headTopMargin;
    private int headMarginRight;
    private int lastItemMargin;
    private int headLeftMargin;
    private int avatarSize;
    private int headIconSize;
    private int headTextWidth;
    private int headIconMargin;
    private int normalTopPadding;
    private int rightTopPadding;
    /**
     * Height of divider lines in pixels, never below one.
     */
    int dividerHeight;
    Paint dividerPaint;
    private int textIconTextRes;
    private int menuPadding;
    private int rowHeight;
    private int textRowHeight;
    private LinearLayout.LayoutParams defaultItemParams;
    /**
     * Time of the last tap seen by onClick, used to drop taps that come within 500 ms of the
     * previous one.
     */
    private long lastClickTime;

    private ArrayList<MenuClickListener> clickListeners;

    /**
     * Passes a null context and sets no fields, so the lists stay null; rebuildMenu and
     * notifyShareMenuClick check for null before use.
     */
    protected BrowserMenuView() {
        super(null);
    }

    /**
     * The menu of a phone: an icon row (add bookmark, bookmarks, share, refresh) under the account
     * head, and two rows of icons with titles (night mode, no images, private browsing, full
     * screen, downloads, rotation lock, settings, exit): of the items it handles, the ones whose
     * icons the skin gives (updateItemSkins), but the tool box, whose plug-in is not in the repo.
     * Pads lay the items out as a list.
     */
    public BrowserMenuView(Context context) {
        super(context);
        // Layout sizes below are dp values multiplied by density and text sizes are sp values
        // multiplied by scaledDensity, then truncated to whole pixels.
        float density = context.getResources().getDisplayMetrics().density;
        float scaled = context.getResources().getDisplayMetrics().scaledDensity;
        clickListeners = new ArrayList<MenuClickListener>();
        itemViews = new ArrayList<SimpleImageTextView>();
        itemIds = new ArrayList<Integer>();
        // This order fixes placement: on a phone 100, 101, 106 and 103 go to the icon row and the
        // other eight to the second grid; on a pad the first six go to the grid and 111/110,
        // 105/117 and 104/107 become three rows of two.
        int[] ids = {100, 101, 106, 103, 108, 109, 111, 110, 105, 117, 104, 107};
        for (int id : ids) {
            itemIds.add(id);
        }
        isPadMode = DeviceUtils.isPad();
        menuWidth = Math.min(GdiMeasureImpl.getScreenWidth(context), GdiMeasureImpl.getScreenHeight(context));
        maxContentHeight = Math.max(GdiMeasureImpl.getScreenWidth(context), GdiMeasureImpl.getScreenHeight(context));
        menuPadding = (int) (8 * density);
        iconItemSize = (int) (48 * density);
        normalTopPadding = (int) (12 * density);
        rightTopPadding = (int) (12 * density);
        // Icon row height is the icon plus top and bottom padding; at density 2 that is 96 + 2 *
        // 24 = 144 px.
        firstGroupHeight = iconItemSize + normalTopPadding * 2;
        textRowHeight = (int) (72 * density);
        // Two rows of icon-and-title items; at density 2 this is 2 * 144 = 288 px.
        secondGroupHeight = textRowHeight * 2;
        textIconSize = (int) (28 * density);
        textIconTopMargin = (int) (4 * density);
        textIconTextRes = (int) (12 * scaled);
        // At density 0.75 the cast would give 0, so the max keeps the line at least one pixel
        // tall.
        dividerHeight = Math.max(1, (int) density);
        dividerPaint = new Paint();
        dividerPaint.setColor(ResourceUtils.getColor(R.color.theme_list_item_bottom_line_color));
        rowHeight = (int) (56 * density);
        itemHeight = (int) (48 * density);
        itemWidth = menuWidth / 4;
        itemTitleRes = (int) (14 * scaled);
        itemTopMargin = (int) (4 * density);
        // A color resource id, not a color value; updateItemSkins passes it as the skin id to
        // setImageIds.
        itemTextColor = R.color.theme_common_color_a1;
        headSize = (int) (40 * density);
        headMarginRight = (int) (8 * density);
        lastItemMargin = (int) (8 * density);
        avatarSize = (int) (36 * density);
        headIconSize = (int) (24 * density);
        // Despite being named a margin, this scaled 12 sp value is used as the text size of type 1
        // items in createItemView.
        headIconMargin = (int) (12 * scaled);
        setClickable(true);
        // Must come last, because the builders read every size set above.
        rebuildMenu();
    }

    /**
     * Builds the JSON by hand for each listener: every key is added only when its value is
     * non-empty, and JSONObject.quote escapes and quotes the value. Example: a url "u" with empty
     * title, text and image gives {"currentMenu":"MENU_ID_SHARE","url":"u"}. A null shareBundle
     * yields just the currentMenu key. img_title repeats the share title.
     */
    private void notifyShareMenuClick(WebPage page, ShareData shareBundle) {
        if (clickListeners != null) {
            int count = clickListeners.size();
            MenuClickListener listener;
            for (int i = 0; i < count; i++) {
                listener = clickListeners.get(i);
                if (listener != null) {
                    // A fresh builder per listener, so each callback gets a complete, independent
                    // string.
                    StringBuilder info = new StringBuilder("{");
                    info.append("\"currentMenu\":\"MENU_ID_SHARE\"");
                    if (shareBundle != null) {
                        String url = shareBundle.getUrl();
                        String title = shareBundle.getTitle();
                        String summary = shareBundle.getText();
                        String imgurl = shareBundle.getImageUrl();
                        String imgtitle = shareBundle.getTitle();
                        info.append(TextUtils.isEmpty(url) ? "" : ",\"url\":" + JSONObject.quote(url));
                        info.append(TextUtils.isEmpty(title) ? "" : ",\"title\":" + JSONObject.quote(title));
                        info.append(TextUtils.isEmpty(summary) ? "" : ",\"description\":" + JSONObject.quote(summary));
                        info.append(TextUtils.isEmpty(imgurl) ? "" : ",\"img_url\":" + JSONObject.quote(imgurl));
                        info.append(TextUtils.isEmpty(imgtitle) ? "" : ",\"img_title\":" + JSONObject.quote(imgtitle));
                    }
                    info.append("}");
                    listener.OnMenuClick(info.toString());
                }
            }
        }
    }

    /**
     * When the resource string is empty the item keeps no text and no content description, rather
     * than getting an empty label.
     */
    private void setItemTitle(SimpleImageTextView item, int resid) {
        String title = ResourceUtils.getString(resid);
        if (!TextUtils.isEmpty(title)) {
            item.setText(title);
            item.setContentDescription(title);
        }
    }

    /**
     * Same as setItemIconTinted with the third image id left as zero; the remaining arguments are
     * passed through unchanged.
     */
    private static void setItemIcon(SimpleImageTextView item, int rootId, int skinId) {
        item.setImageIds(rootId, skinId, 0, 0, 0, 127);
    }

    /**
     * The third image id is where updateItemSkins places the pressed drawables of the toggle
     * items.
     */
    private static void setItemIconTinted(SimpleImageTextView item, int rootId, int skinId, int skinTinted) {
        item.setImageIds(rootId, skinId, skinTinted, 0, 0, 127);
    }

    // type: 1 普通项, 2 列表项, 3 头部图标项, 4 图文项, 5 图标项
    private SimpleImageTextView createItemView(byte type) {
        SimpleImageTextView item = null;
        switch (type) {
            // Width 0 and no weight, so the item's width must come from the containing
            // MenuGridView.
            case 1:
                item = new SimpleImageTextView(getContext());
                item.setLayoutParams(new LinearLayout.LayoutParams(0, rowHeight));
                item.setContentOrientation(2);
                item.setBackgroundIds(0, 0, 0, R.color.theme_common_color_d3);
                item.setContentGravity(Gravity.CENTER);
                item.setImageSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                item.setImageScaleType(SimpleImageTextView.ImageScaleType.CENTER);
                item.setTextLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                item.setTextMargins(0, itemTopMargin, 0, 0);

                item.setTextColorIds(R.color.theme_common_color_a1, 0, 0, 127);
                // Uses headIconMargin, the scaled 12 sp value, as the label size.
                item.setTextSize(headIconMargin);
                item.updateLayout();

                item.setPressedMaskEnabled(true);
                item.setClickable(true);
                item.setFocusable(true);
                item.setOnClickListener(this);
                break;
            case 2:
                item = new SimpleImageTextView(getContext());
                // Width 0 with weight 1, so the two items of a pad row split the row width
                // equally.
                item.setLayoutParams(new LinearLayout.LayoutParams(0, itemHeight, 1.0F));
                item.setContentOrientation(2);
                item.setContentGravity(Gravity.CENTER);
                item.setBackgroundIds(0, 0, 0, R.color.theme_common_color_d3);
                // Text only: the image is hidden, so updateItemSkins gives these list items no
                // icon for ids 101, 104, 105 and 107 on pads.
                item.setImageVisibility(View.GONE);

                item.setTextLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                item.setTextColorIds(R.color.theme_common_color_a1, R.color.theme_menu_item_text_pressed, 0, 127);
                item.setTextSize(itemTitleRes);
                item.updateLayout();
                item.setPressedMaskEnabled(true);
                item.setFocusable(true);
                item.setClickable(true);
                item.setOnClickListener(this);
                break;
            // Icon-only item sized like the head icons.
            case 3:
                item = new SimpleImageTextView(getContext());
                item.setLayoutParams(new LinearLayout.LayoutParams(0, rowHeight));
                item.setContentOrientation(2);
                item.setContentGravity(Gravity.CENTER);
                item.setImageSize(headIconSize, headIconSize);
                item.setImageScaleType(SimpleImageTextView.ImageScaleType.FIT_XY);
                item.setTextVisibility(View.GONE);
                item.updateLayout();
                // Lets the image follow the current skin, as in the other icon types.
                item.getQBViewResourceManager().imageSkinEnabled = true;
                item.setPressedMaskEnabled(true);
                item.setFocusable(true);
                item.setClickable(true);
                item.setOnClickListener(this);
                // updateItemSkins reads a Boolean TRUE tag as the flag that lets ids 108-111 and
                // 117 get their tinted icons.
                item.setTag(Boolean.TRUE);
                break;
            // Icon above a centered label, a fixed textRowHeight tall.
            case 4:
                item = new SimpleImageTextView(getContext());
                item.setLayoutParams(new LinearLayout.LayoutParams(0, textRowHeight));
                item.setContentOrientation(2);
                item.setContentGravity(Gravity.CENTER);
                item.setBackgroundIds(0, 0, 0, R.color.theme_common_color_d3);
                item.setImageSize(textIconSize, textIconSize);
                item.setImageScaleType(SimpleImageTextView.ImageScaleType.FIT_XY);
                item.setTextLayoutSize(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                item.setTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                item.setTextMargins(0, textIconTopMargin, 0, 0);
                item.setTextColorIds(R.color.theme_common_color_a1, 0, 0, 127);

                item.setTextSize(textIconTextRes);
                item.updateLayout();
                item.getQBViewResourceManager().imageSkinEnabled = true;

                item.setPressedMaskEnabled(true);
                item.setFocusable(true);
                item.setClickable(true);
                item.setOnClickListener(this);
                break;
            // Icon-only square of iconItemSize, used for the phone icon row.
            case 5:
                item = new SimpleImageTextView(getContext());
                item.setLayoutParams(new LinearLayout.LayoutParams(0, iconItemSize));
                item.setContentOrientation(2);
                item.setContentGravity(Gravity.CENTER);
                item.setImageSize(iconItemSize, iconItemSize);
                item.setImageScaleType(SimpleImageTextView.ImageScaleType.FIT_XY);

                item.setTextVisibility(View.GONE);
                item.updateLayout();
                item.getQBViewResourceManager().imageSkinEnabled = true;
                item.setPressedMaskEnabled(true);
                item.setFocusable(true);
                item.setClickable(true);
                item.setOnClickListener(this);
                item.setTag(Boolean.TRUE);
                break;
            default:
                break;
        }
        return item;
    }

    /**
     * Creates the phone layout. Order matters: the background column and its groups are added
     * first, then the avatar and head text, so the later views are drawn over the column.
     */
    private void buildMenu(boolean isRightAligned) {
        this.isRightAligned = isRightAligned;
        Context context = this.getContext();
        // 第一部分: Menu容器，包函背景图，两块按钮容器
        backgroundLayout = new QBLinearLayout(context);
        FrameLayout.LayoutParams layoutParams = null;
        LinearLayout.LayoutParams linearParams = null;
        int container_width = menuWidth;
        int left_padding = 0;
        // Right-aligned, the column grows by menuPadding and pads its left by the same amount, so
        // the content width stays menuWidth; at density 2 with menuWidth 720 the column is 736 px
        // wide with 16 px padding.
        if (isRightAligned) {
            container_width += menuPadding;
            left_padding = menuPadding;
            layoutParams = new FrameLayout.LayoutParams(container_width, getMenuHeight());
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        } else {
            layoutParams = new FrameLayout.LayoutParams(container_width, getMenuHeight());
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        }
        backgroundLayout.setLayoutParams(layoutParams);
        backgroundLayout.setPadding(left_padding, 0, 0, 0);
        backgroundLayout.setOrientation(LinearLayout.VERTICAL);
        // A wallpaper skin gets a blurred crop of the content background; a plain skin, or a crop
        // that is missing or recycled, falls back to the solid menu color.
        if (!BrowserSettingHelper.getInstance().isWallpaperSkin()) {
            backgroundLayout.setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.theme_menu_bg)));
        } else {
            Bitmap bmp = getBackgroundBitmap((byte) (isRightAligned ? 2 : 1));
            if (bmp == null || bmp.isRecycled())
                backgroundLayout.setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.theme_menu_bg)));
            else
                backgroundLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bmp));
        }
        addView(backgroundLayout);

        // 第二部分: 第一块按钮面板
        firstGroupLayout = new MenuGridView(context, 0, 0, 0);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                firstGroupHeight);
        firstGroupLayout.setLayoutParams(linearParams);
        if (isRightAligned)
            firstGroupLayout.setPadding(0, rightTopPadding, 0, 0);
        else
            firstGroupLayout.setPadding(0, normalTopPadding, 0, 0);
        // Only the first four ids go to the icon row, even if the list is longer.
        int max_count = itemIds.size();
        if (max_count > 4)
            max_count = 4;
        SimpleImageTextView item;
        for (int i = 0; i < max_count; i++) {
            item = createItemView((byte) 5);
            if (item != null) {
                item.setId(itemIds.get(i).intValue());
                setItemTitle(item, getItemTitleRes(item.getId()));
                firstGroupLayout.addItem(item);
                // Remembers the first created item so focusFirstItem can give it focus.
                if (i == 0)
                    firstItemView = item;
                itemViews.add(item);
            }
        }
        // relayoutItems runs only when items were added, so an empty group is not laid out.
        if (firstGroupLayout.getItemCount() > 0)
            firstGroupLayout.relayoutItems();
        backgroundLayout.addView(firstGroupLayout);

        // Divider drawn as a one-pixel line along its own bottom edge, inset by lineMargin at both
        // ends; switchSkin recolors it.
        DividerLayout dividerLayout = new DividerLayout(context) {
            private int lineMargin = ResourceUtils.getDimensionPixelSize(R.dimen.menu_vline_hor_margin);

            private Paint linePaint = new Paint();
            {
                linePaint.setColor(ResourceUtils.getColor(R.color.theme_list_item_bottom_line_color));
                linePaint.setAntiAlias(true);

            }
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                // Covers rows height-1 to height, so the line stays one pixel tall whatever
                // dividerHeight is.
                canvas.drawRect(lineMargin, getHeight() - 1, getWidth() - lineMargin, getHeight(), linePaint);
            }

            @Override
            public void switchSkin() {
                super.switchSkin();
                if (linePaint != null) {
                    linePaint.setColor(ResourceUtils.getColor(R.color.theme_list_item_bottom_line_color));
                }
                invalidate();
            }

        };
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight);
        dividerLayout.setLayoutParams(linearParams);
        backgroundLayout.addView(dividerLayout);

        // 第二块按钮面板
        secondGroupLayout = new MenuGridView(context, 0, 0, 0);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                secondGroupHeight);
        secondGroupLayout.setLayoutParams(linearParams);
        // Caps at 12 and starts at index 4, so the second group holds at most eight items (indices
        // 4-11).
        max_count = itemIds.size();
        if (max_count >= 12)
            max_count = 12;
        for (int i = 4; i < max_count; i++) {
            item = createItemView((byte) 4);
            if (item != null) {
                item.setId(itemIds.get(i).intValue());
                setItemTitle(item, getItemTitleRes(item.getId()));
                secondGroupLayout.addItem(item);
                itemViews.add(item);
            }
        }
        if (secondGroupLayout.getItemCount() > 0)
            secondGroupLayout.relayoutItems();
        backgroundLayout.addView(secondGroupLayout);

        // Guards against registering twice when the menu is rebuilt while still attached.
        if (!isListening) {
            AccountManager.getInstance().addLogoutListener((AccountManager.AccountLogoutListener) this);
            AccountManager.getInstance().addLoginListener((AccountManager.AccountLoginListener) this);
            SettingManager.getInstance().addListener(this);
            isListening = true;
        }

        // 头像容器
        headView = new MenuHeadView(context, isRightAligned);
        // Shares id 116 with the account case in onClick, so tapping the avatar opens the account
        // window.
        headView.setId(116);
        // 第三部分: 头像
        layoutParams = new FrameLayout.LayoutParams(headSize, headSize);
        // Centers the avatar over the first quarter column; with menuWidth 720 and headSize 80,
        // (180 >> 1) - 40 = 50 px.
        if (!isRightAligned) {
            headLeftMargin = (menuWidth / 4 >> 1) - (headSize >> 1);
            layoutParams.leftMargin = headLeftMargin;
            layoutParams.topMargin = 0;
        } else {
            // Centers the avatar vertically on the icon row; at density 2, (96 >> 1) + 24 - 40 =
            // 32 px.
            headTopMargin = (iconItemSize >> 1) + rightTopPadding - (headSize >> 1);
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = headTopMargin;
        }
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        headView.setLayoutParams(layoutParams);
        headView.setScaleType(ImageView.ScaleType.CENTER);
        headView.setClickable(true);
        headView.setFocusable(true);
        headView.setOnClickListener(this);
        addView(headView);

        // 头像旁的文字
        headTextView = new HeadTextView(context);
        // Id 13 falls through to the same onClick branch as the avatar.
        headTextView.setId(13);
        int headTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T1);
        // Room for about eight characters: a 16 px text size gives 16 << 3 = 128 px.
        headTextWidth = headTextSize << 3;
        layoutParams = new FrameLayout.LayoutParams(headTextWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // In right-aligned mode headLeftMargin is still zero here, so it is computed now to place
        // the text.
        if (headLeftMargin == 0)
            headLeftMargin = (menuWidth / 4 >> 1) - (headSize >> 1);
        // Starts the text just right of the avatar plus the configured image-to-text gap.
        layoutParams.leftMargin = headLeftMargin + headSize
                + ResourceUtils.getDimensionPixelSize(R.dimen.menu_head_view_img_txt_margin);
        layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.menu_head_view_txt_top_margin);
        headTextView.setLayoutParams(layoutParams);
        headTextView.setTextColorId(R.color.theme_common_color_a5);
        headTextView.setTextSize(headTextSize);
        // Keeps the point text on one line and ends it with an ellipsis when it is longer than the
        // width.
        headTextView.setLines(1);
        headTextView.setEllipsize(TextUtils.TruncateAt.END);
        headTextView.setHorizontallyScrolling(true);
        headTextView.setOnClickListener(this);
        addView(headTextView);
        // Head text is shown only in the bottom-left layout; the right-aligned layout hides it.
        updateHeadText(!isRightAligned);
        refreshAvatar();
    }

    /**
     * Maps an item id to its title string; 107 uses a longer exit title on pads, and unknown ids
     * give 0.
     */
    private int getItemTitleRes(int id) {
        switch (id) {
            case 100:
                return R.string.menu_add_bookmark;
            case 101:
                return R.string.menu_bookmark_history;
            case 102:
                return R.string.menu_history;
            case 103:
                return R.string.menu_refresh;
            case 104:
                return R.string.menu_setting;
            case 105:
                return R.string.menu_download;
            case 106:
                return R.string.menu_share;
            case 107:
                return (isPadMode ? R.string.exit_browser : R.string.exit);
            case 108:
                return R.string.close_light_mode;
            case 109:
                return R.string.setting_no_image;
            case 110:
                return R.string.full_Screen;
            case 111:
                return R.string.setting_item_private_browse;
            case 112:
                return R.string.menu_file;
            case 113:
                return R.string.setting_flow_manage;
            case 114:
                return R.string.video_home;
            case 115:
                return R.string.menu_tools_box;
            case 116:
                return R.string.menu_account;
            case 117:
                return R.string.menu_lockscreen;
            default:
                return 0;
        }
    }

    /**
     * Shows the point text only on phones, when the caller allows it and pointItem is set.
     * Otherwise it sets width 0, clears the text and makes the view invisible, non-clickable and
     * non-focusable, so the hidden view takes no taps or focus.
     */
    private void updateHeadText(boolean visible) {
        if (headTextView != null && (!isPadMode) && visible) {
            if (pointItem != null) {
                headTextView.getLayoutParams().width = headTextWidth;
                headTextView.setText(pointItem.text);
                headTextView.setVisibility(VISIBLE);
                headTextView.setClickable(true);
                headTextView.setFocusable(true);
            } else {
                headTextView.getLayoutParams().width = 0;
                headTextView.setText("");
                headTextView.setVisibility(INVISIBLE);
                headTextView.setClickable(false);
                headTextView.setFocusable(false);
            }
        } else if (headTextView != null) {
            headTextView.getLayoutParams().width = 0;
            headTextView.setText("");
            headTextView.setVisibility(INVISIBLE);
            headTextView.setClickable(false);
            headTextView.setFocusable(false);
        }
    }

    /**
     * Placeholder avatar: an oval filled with a color chosen by night mode, default skin or custom
     * skin, with the contour drawable layered on top when it exists. A radius of zero or less
     * returns null, which leaves the head view without an image.
     */
    private Drawable createAvatarDrawable(int radius) {
        if (radius <= 0)
            return null;

        Drawable shapeDrawable;
        BrowserSettingHelper mHelper = BrowserSettingHelper.getInstance();
        if (mHelper.isNightMode()) {
            shapeDrawable = ShapeDrawableUtils.getOvalDrawable(radius, 0xff2d343a);
        } else if (!mHelper.isCustomSkin) {
            shapeDrawable = ShapeDrawableUtils.getOvalDrawable(radius, 0xffd2d2d2);
        } else {
            shapeDrawable = ShapeDrawableUtils.getOvalDrawable(radius, 0x1a000000);
        }
        if (shapeDrawable != null) {
            Drawable contourDrawable = ResourceUtils.getDrawable(R.drawable.account_icon_default_head_contour);
            if (contourDrawable != null) {
                int contourSize = ResourceUtils.getDimensionPixelSize(R.dimen.account_icon_default_head_contour_length);
                // Centers the contour inside the oval, then moves it up by gap: with radius 36,
                // contour 40 and gap 4, the insets are left 16, top 12, right 16, bottom 20.
                int left = radius - (contourSize >> 1);
                Drawable[] layers = new Drawable[] { shapeDrawable, contourDrawable };
                LayerDrawable avatarDrawable = new LayerDrawable(layers);
                int gap = ResourceUtils.dp2px(2);
                avatarDrawable.setLayerInset(1, left, left - gap, left, left + gap);
                return avatarDrawable;
            } else {
                return shapeDrawable;
            }
        } else {
            return shapeDrawable;
        }
    }

    /**
     * Builds the pad layout inside a LinearTouchHandler, with scrollbar and over-scroll turned
     * off. The background drawable is set on this view first, so backgroundPadding is ready before
     * the anchor sizes are read.
     */
    private void buildPadLayout() {
        updateBackground();
        Context context = this.getContext();
        LinearTouchHandler touchHandler = new LinearTouchHandler(context);
        touchHandler.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        touchHandler.setScrollbarEnabled(false);
        touchHandler.setOverScrollEnabled(false);
        addView(touchHandler);

        SimpleImageTextView item;
        // Caps the list at twelve items.
        int totalItemCount = itemIds.size();
        if (totalItemCount >= 12)
            totalItemCount = 12;

        MenuGridView groupLayout = new MenuGridView(context, 0, 0, 0);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                rowHeight * 2);
        groupLayout.setLayoutParams(linearLayoutParams);
        // The top grid holds at most six items, two rows high; fewer ids shrink it.
        int max_item = 6;
        if (totalItemCount < max_item)
            max_item = totalItemCount;
        int filledCount = max_item;
        item = null;
        for (int i = 0; i < max_item; i++) {
            createItemView((byte) 1);

            // The first three are icon-only head-style items; the next three show an image and a
            // title.
            if (i < 3) {
                item = createItemView((byte) 3);
            } else {
                item = createItemView((byte) 1);
            }

            if (item != null) {
                item.setId(itemIds.get(i).intValue());
                setItemTitle(item, getItemTitleRes(item.getId()));
                groupLayout.addItem(item);
                if (i == 0)
                    firstItemView = item;
                itemViews.add(item);
            }
        }
        if (groupLayout.getItemCount() > 0)
            groupLayout.relayoutItems();
        touchHandler.addView(groupLayout);

        // 其余菜单项每行两个
        while (filledCount < totalItemCount) {
            linearLayoutParams = getDefaultItemParams();
            // Each row draws a top divider and, when it has two children, a vertical divider at
            // the horizontal middle, using the sizes saved in onSizeChanged.
            QBLinearLayout subItemLayout = new QBLinearLayout(context) {
                int width;
                int height;

                @Override
                public void dispatchDraw(Canvas canvas) {
                    super.dispatchDraw(canvas);
                    if (width > 0 && height > 0) {
                        canvas.drawRect(0, 0, width, dividerHeight, dividerPaint);
                        if (getChildCount() > 1) {
                            canvas.drawRect(width >> 1, 0, (width >> 1) + dividerHeight, height, dividerPaint);
                        }
                    }
                }

                @Override
                protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                    super.onSizeChanged(w, h, oldw, oldh);
                    if (w > 0 && h > 0) {
                        width = w;
                        height = h;
                    }
                }

                @Override
                public void switchSkin() {
                    super.switchSkin();
                    invalidate();
                }

            };
            subItemLayout.setLayoutParams(linearLayoutParams);
            touchHandler.addView(subItemLayout);
            if (filledCount < totalItemCount) {
                item = createItemView((byte) 2);
                if (item != null) {
                    item.setId(itemIds.get(filledCount).intValue());
                    setItemTitle(item, getItemTitleRes(item.getId()));
                    subItemLayout.addView(item);
                    itemViews.add(item);
                }
            }
            // The second slot is filled only when an id remains for it.
            if (filledCount + 1 < totalItemCount) {
                item = createItemView((byte) 2);
                if (item != null) {
                    item.setId(itemIds.get(filledCount + 1).intValue());
                    setItemTitle(item, getItemTitleRes(item.getId()));
                    subItemLayout.addView(item);
                    itemViews.add(item);
                }
            }
            filledCount += 2;
        }
    }

    /**
     * Creates one LayoutParams object on first call and returns that same instance for every pad
     * row. itemHeight is read from a dimension only if it is still zero.
     */
    private LinearLayout.LayoutParams getDefaultItemParams() {
        if (defaultItemParams == null) {
            if (itemHeight == 0)
                itemHeight = ResourceUtils.getDimensionPixelSize(R.dimen.menu_pad_list_item_height);
            defaultItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    itemHeight);
        }
        return defaultItemParams;
    }

    /**
     * Total phone menu height; at density 2 it is 144 + 288 + 2 = 434 px.
     */
    private int getMenuHeight() {
        return firstGroupHeight + secondGroupHeight + dividerHeight;
    }

    /**
     * Sets icons by id. On pads, ids 101, 104, 105 and 107 get none. Ids 108-111 and 117 get
     * tinted icons only when tagged TRUE. Ids such as 102, 112-114 and 116 get no icon here.
     */
    private void updateItemSkins() {
        if (itemViews != null) {
            int count = itemViews.size();
            SimpleImageTextView item = null;
            boolean state = false;
            Object tag = null;
            for (int index = 0; index < count; index++) {
                item = itemViews.get(index);
                tag = item.getTag();
                // Any tag that is not a Boolean counts as false.
                state = tag instanceof Boolean ? ((Boolean) tag).booleanValue() : false;
                switch (item.getId()) {
                    case 100:
                        setItemIcon(item, R.drawable.theme_menu_addbookmark_icon, itemTextColor);
                        break;
                    case 101:
                        if (!isPadMode)
                            setItemIcon(item, R.drawable.theme_menu_bookmark_icon, itemTextColor);
                        break;
                    case 103:
                        setItemIcon(item, R.drawable.theme_menu_refresh_icon, itemTextColor);
                        break;
                    case 104:
                        if (!isPadMode)
                            setItemIcon(item, R.drawable.theme_menu_setting_icon, itemTextColor);
                        break;
                    case 105:
                        if (!isPadMode)
                            setItemIcon(item, R.drawable.theme_menu_download_icon, itemTextColor);
                        break;
                    case 106:
                        setItemIcon(item, R.drawable.theme_menu_share_icon, itemTextColor);
                        break;
                    case 107:
                        if (!isPadMode)
                            setItemIcon(item, R.drawable.theme_menu_exit_icon, itemTextColor);
                        break;
                    case 108:
                        if (state)
                            setItemIconTinted(item, R.drawable.theme_menu_lightmode_icon, itemTextColor, R.drawable.menu_night_mode_pressed);
                        break;
                    case 109:
                        if (state)
                            setItemIconTinted(item, R.drawable.theme_menu_noimg_icon, itemTextColor, R.drawable.menu_no_pic_pressed);
                        break;
                    case 110:
                        if (state)
                            setItemIconTinted(item, R.drawable.theme_menu_fullscreen_icon, itemTextColor, R.drawable.menu_full_screen_pressed);
                        break;
                    case 111:
                        if (state)
                            setItemIconTinted(item, R.drawable.theme_menu_nohistory_icon, itemTextColor, R.drawable.menu_no_history_pressed);
                        break;
                    case 115:
                        setItemIcon(item, R.drawable.theme_menu_toolbox_icon, itemTextColor);
                        break;
                    case 117:
                        if (state)
                            setItemIconTinted(item, R.drawable.theme_menu_lockscreen_icon, itemTextColor, R.drawable.menu_lock_screen_pressed);
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Pad mode only: sets the themed background on the whole view and copies its padding into
     * backgroundPadding. If the drawable is null, the old background and padding stay.
     */
    private void updateBackground() {
        if (isPadMode) {
            Drawable d = ResourceUtils.getDrawable(R.drawable.theme_browser_menu_bg_drawable);
            if (d != null) {
                if (backgroundPadding == null)
                    backgroundPadding = new Rect();
                d.getPadding(backgroundPadding);
                setBackgroundDrawable(d);
            }
        }
    }

    /**
     * Logged in, it loads the real head now. Otherwise it shows the placeholder at once and
     * re-runs onLoginSuccess after 400 ms, which sets the real head if login has completed by then
     * and the placeholder again if not.
     */
    private void refreshAvatar() {
        if (headView != null) {
            if (AccountManager.isLogined()) {
                onLoginSuccess();
            } else {
                headView.superSetImageDrawable(createAvatarDrawable(avatarSize >> 1));
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onLoginSuccess();
                    }
                }, 400);
            }
        }
    }

    /**
     * Height the popup needs for an anchor type: 1 adds the avatar overhang less headMarginRight,
     * 2 and 3 use the menu height, and 4 and 5 size the pad list. Any other type returns 0.
     */
    public int getAnchorHeight(int type) {
        int menu_height = 0;
        switch (type) {
            case 1:
                menu_height += (getMenuHeight() + headSize) - headMarginRight;
                break;
            case 2:
                menu_height = getMenuHeight();
                break;
            case 3:
                menu_height = getMenuHeight();
                break;
            case 4:
            case 5:
                menu_height = (itemIds.size() - 6);
                // Rounds up to whole rows: 6 items beyond the grid give 3 + 0 = 3 rows, 7 give 3 +
                // 1 = 4.
                menu_height = (menu_height >> 1) + (menu_height % 2);

                // At density 2 with 12 ids: 112 * 2 + 3 * 96 = 512 px before padding.
                menu_height = (rowHeight << 1) + menu_height * itemHeight;
                if (backgroundPadding != null)
                    menu_height += backgroundPadding.top + backgroundPadding.bottom;

                // Type 4 caps at the longer screen side and type 5 at the shorter, each less the
                // status bar.
                int real_menu_max_height = (type == 4 ? maxContentHeight : menuWidth)
                        - ScreenUtils.getStatusBarHeight();
                menu_height = (menu_height > real_menu_max_height ? real_menu_max_height : menu_height);
                break;
        }
        return menu_height;
    }

    /**
     * Returns a blurred crop of the content background image. Type 1 and type 2 use fixed
     * fractions of the image, while types 4 and 8 use the head view's size when it has been
     * measured. Any exception is swallowed and the bitmap reached so far is returned.
     */
    Bitmap getBackgroundBitmap(byte type) {
        Bitmap bitmap = ResourceUtils.getInstance().getBitmap(R.drawable.theme_browser_content_image_bkg_normal, null, true);
        if (bitmap != null && !bitmap.isRecycled()) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if (w > 0 && h > 0) {
                try {
                    switch (type) {
                        case 1:
                            // For a 1600 px tall image this keeps rows 820 to 1480 (0.5125 * 1600
                            // and 0.4125 * 1600 = 660 px tall) at full width.
                            bitmap = Bitmap.createBitmap(bitmap, 0, (int) (h * 0.5125f), w, (int) (h * 0.4125f));
                            break;
                        case 2:
                            // For a 1080 by 1600 image: x from 472, width 607, y from 61, height
                            // 371.
                            bitmap = Bitmap.createBitmap(bitmap, (int) ((1 - 0.5625f) * w), (int) (h * 0.0384f),
                                    (int) (w * 0.5625f), (int) (h * 0.232f));
                            break;
                        case 4:
                            // Falls back to the uncropped bitmap while the head view is
                            // unmeasured.
                            if (headView != null && headView.headWidth > 0 && headView.headHeight > 0) {
                                bitmap = Bitmap.createBitmap(bitmap, 0, (int) (h * 0.5125f), headView.headWidth,
                                        headView.headHeight);
                            }
                            break;
                        case 8:
                            if (headView != null && headView.headWidth > 0 && headView.headHeight > 0) {
                                bitmap = Bitmap.createBitmap(bitmap, (int) (w * (1 - 0.5625f)),
                                        (int) (h * 0.0384f), (int) (headView.headWidth * 0.5625f),
                                        (int) (headView.headHeight * 0.5625f));
                            }
                            break;
                        default:
                            break;
                    }
                    // The returned value is ignored, so this line depends on blur changing the
                    // bitmap it is given.
                    QBUIAppEngine.getInstance().getLibWrapper().getImageProcessor().blur(bitmap, 56);
                    if ((type == 1 || type == 2) && bitmap != null) {
                        try {
                            // Types 1 and 2 get a 26% overlay (alpha 66), white for light
                            // wallpapers and black otherwise; a Canvas on an immutable bitmap
                            // throws, and the catch keeps the blurred bitmap in that case.
                            Canvas centerCanvas = new Canvas(bitmap);
                            if (BrowserSettingHelper.getInstance().isLightWallpaper) {
                                centerCanvas.drawARGB((int) (0.26f * 255), 255, 255, 255);
                            } else {
                                centerCanvas.drawARGB((int) (0.26f * 255), 0, 0, 0);
                            }
                        } catch (Throwable e) {

                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        return bitmap;
    }

    /**
     * Builds the layout for the device, then applies icons before states. The builders append to
     * itemViews and add child views without removing earlier ones.
     */
    public void rebuildMenu() {
        if (itemIds != null) {
            if (isPadMode) {
                buildPadLayout();
            } else {
                // A landscape phone gets the right-aligned layout.
                buildMenu(DeviceUtils.isLandscape());
            }
            updateItemSkins();
            updateItemStates(BrowserEngine2.getInstance().getCurrentPage());
        }
    }

    /**
     * Hides the point text in landscape unless the shorter screen side is 320 or less.
     */
    public void setPointItem(PointDocumentItem newpointItem) {
        pointItem = newpointItem;
        int val = Math.min(GdiMeasureImpl.getScreenHeight(AppContext.getContext()), GdiMeasureImpl
                .getScreenWidth(AppContext.getContext()));
        boolean isLandscape = (DeviceUtils.isLandscape() && val > 320);
        updateHeadText(!isLandscape);
    }

    /**
     * The same listener object is not added twice.
     */
    public void addMenuClickListener(MenuClickListener listener) {
        if (!clickListeners.contains(listener))
            clickListeners.add(listener);
    }

    /**
     * Refreshes each item by id. A null page counts as allowing every action. Actions the page
     * cannot do are disabled, made non-focusable and drawn at half alpha. Ids 114 and 105 read
     * download data on the DB thread and post the badge back to the item.
     */
    public void updateItemStates(WebPage page) {
        AppSettings settings = AppSettings.getInstance();
        int count = itemViews.size();
        int id = 0;

        for (int i = 0; i < count; i++) {
            final SimpleImageTextView item = itemViews.get(i);
            id = item.getId();
            if (id == 117) {
                // 锁屏
                item.setSelected(BootSettings.getInstance().getRotate() != 1);
            } else if (id == 106) {
                // 分享
                if (page == null || page.can(9)) {
                    item.setEnabled(true);
                    item.setFocusable(true);
                    ViewAlphaUtils.setAlpha(item, 1f);
                } else {
                    item.setEnabled(false);
                    item.setFocusable(false);
                    ViewAlphaUtils.setAlpha(item, 0.5f);
                }
            } else if (id == 100) {
                // 添加书签
                if (page == null || page.can(1)) {
                    item.setEnabled(true);
                    item.setFocusable(true);
                    ViewAlphaUtils.setAlpha(item, 1f);
                } else {
                    item.setEnabled(false);
                    item.setFocusable(false);
                    ViewAlphaUtils.setAlpha(item, 0.5f);
                }
            } else if (id == 110) {
                // 全屏
                if (page == null || page.can(4)) {
                    item.setEnabled(true);
                    item.setFocusable(true);
                    ViewAlphaUtils.setAlpha(item, 1f);
                } else {
                    item.setEnabled(false);
                    item.setFocusable(false);
                    ViewAlphaUtils.setAlpha(item, 0.5f);
                }
                item.setSelected(BootSettings.getInstance().isHideBottom());
            } else if (id == 109) {
                // 无图
                if (page == null || page.can(5)) {
                    item.setEnabled(true);
                    item.setFocusable(true);
                    ViewAlphaUtils.setAlpha(item, 1f);
                } else {
                    item.setEnabled(false);
                    item.setFocusable(false);
                    ViewAlphaUtils.setAlpha(item, 0.5f);
                }
                item.setSelected(!settings.isLoadImageEnabled());
            } else if (id == 114) {
                // 视频
                boolean hasNewVersion = VideoManager.hasUpdate();
                if (hasNewVersion) {
                    if (isPadMode)
                        item.showUpdateIconAt(hasNewVersion, null, 0,
                                ResourceUtils.getDimensionPixelSize(R.dimen.menu_updateicon_top_margin_pad), 3);
                    else
                        item.showRedDot(hasNewVersion);
                } else {
                    // No video update, so the red dot reflects whether any download task matches
                    // the state mask.
                    BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                        @Override
                        public void doRun() {
                            DownloadManager mgr = null;
                            // Takes the download manager under the engine's monitor.
                            synchronized (BrowserEngine2.getInstance()) {
                                mgr = DownloadManager.getDefaultInstance();
                            }
                            // Counts tasks matching the mask; any match turns the badge on.
                            final boolean suc = mgr.countTasksByState(false, 262144) > 0;
                            if (isPadMode) {
                                // View changes are posted back to the item, because this code runs
                                // on the DB thread.
                                item.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.showUpdateIconAt(suc, null, 0,
                                                ResourceUtils.getDimensionPixelSize(R.dimen.menu_updateicon_top_margin_pad), 3);
                                    }
                                });
                            } else {
                                item.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        item.showRedDot(suc);
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (id == 103) {
                // 刷新
                if (page == null || page.can(7)) {
                    item.setEnabled(true);
                    item.setFocusable(true);
                    ViewAlphaUtils.setAlpha(item, 1f);
                } else {
                    item.setEnabled(false);
                    item.setFocusable(false);
                    ViewAlphaUtils.setAlpha(item, 0.5f);
                }
            } else if (id == 104) {
                // 设置
                boolean hasnew = settings.getBoolean2("key_main_setting_hotpoint", false)
                        || settings.getBoolean2("key_is_show_bubble_on_setting_menu_v1", false);
                if (isPadMode)
                    item.showUpdateIconAt(hasnew, null, 0,
                            ResourceUtils.getDimensionPixelSize(R.dimen.menu_updateicon_top_margin_pad), 3);
                else
                    item.showRedDot(hasnew);
            } else if (id == 105) {
                // 下载
                BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {

                    @Override
                    public void doRun() {

                        DownloadManager mgr = null;
                        synchronized (BrowserEngine2.getInstance()) {
                            mgr = DownloadManager.getDefaultInstance();
                        }
                        // The finished-task count becomes the badge text, so 3 finished downloads
                        // show "3"; zero clears the dot.
                        final int finished = mgr.getFinishedTasks(false).size();
                        if (finished == 0)
                            item.post(new Runnable() {
                                @Override
                                public void run() {
                                    item.showRedDot(false);
                                }
                            });
                        else if (isPadMode)
                            item.post(new Runnable() {
                                @Override
                                public void run() {
                                    item.showUpdateIconAt(true, String.valueOf(finished), 0, ResourceUtils
                                            .getDimensionPixelOffset(R.dimen.menu_updateicon_top_margin_pad), 3);
                                }
                            });
                        else {
                            item.post(new Runnable() {
                                @Override
                                public void run() {
                                    item.showUpdateIcon(true, String.valueOf(finished));
                                }
                            });
                        }
                    }
                });
            } else if (id == 111) {
                // 无痕浏览
                item.setSelected(settings.getBoolean2("key_incongnito", false));
            } else if (id == 108) {
                // 夜间模式
                item.setSelected(BrowserSettingHelper.getInstance().isNightMode());
            }
        }
    }

    /**
     * Builds the drawable in a posted runnable so the head view is changed on the UI thread; night
     * mode draws the head at alpha 127 of 255.
     */
    @Override
    public void onHeadImageLoaded(String headurl, byte[] hashcode) {
        if (headView != null && !TextUtils.isEmpty(headurl)) {
            final Bitmap headBitmap = AccountManager.getInstance().getHeadBitmap(false, avatarSize, 1);
            if (headBitmap != null && !headBitmap.isRecycled()) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        BitmapDrawable mDrawable = new BitmapDrawable(getResources(), headBitmap);
                        if (BrowserSettingHelper.getInstance().isNightMode()) {
                            mDrawable.setAlpha(127);
                        }
                        headView.superSetImageDrawable(mDrawable);
                    }
                });
            }
        }
    }

    /**
     * Switches phone placement in place. It does nothing on pads or when the value is unchanged,
     * and it repeats buildMenu's margins, paddings and background choice without recreating the
     * views.
     */
    public void setRightAligned(boolean rightAligned) {
        if (!isPadMode && isRightAligned != rightAligned) {
            isRightAligned = rightAligned;
            Bitmap bmp = null;
            if (!isRightAligned) {
                if (backgroundLayout != null) {
                    if (backgroundLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backgroundLayout.getLayoutParams();
                        layoutParams.width = menuWidth;
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    }
                    backgroundLayout.setPadding(0, 0, 0, 0);
                    // With a plain skin the existing solid background is left as it is.
                    if (BrowserSettingHelper.getInstance().isWallpaperSkin()) {
                        bmp = getBackgroundBitmap((byte) 1);
                        if (bmp == null || bmp.isRecycled())
                            backgroundLayout.setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.theme_menu_bg)));
                        else
                            backgroundLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bmp));
                    }
                }
                if (firstGroupLayout != null)
                    firstGroupLayout.setPadding(0, normalTopPadding, 0, 0);
                if (headView != null && headView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headView.getLayoutParams();
                    // When the menu was first built right-aligned the left margin was never
                    // computed, so it is computed here.
                    if (headLeftMargin == 0)
                        headLeftMargin = (menuWidth / 4 >> 1) - (headSize >> 1);
                    layoutParams.leftMargin = headLeftMargin;
                    layoutParams.topMargin = 0;
                }
                updateHeadText(true);
            } else {
                if (backgroundLayout != null) {
                    if (backgroundLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backgroundLayout.getLayoutParams();
                        layoutParams.width = menuWidth + menuPadding;
                        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                    }
                    backgroundLayout.setPadding(menuPadding, 0, 0, 0);
                    if (BrowserSettingHelper.getInstance().isWallpaperSkin()) {
                        bmp = getBackgroundBitmap((byte) 2);
                        if (bmp == null || bmp.isRecycled())
                            backgroundLayout.setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.theme_menu_bg)));
                        else
                            backgroundLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
                    }
                }
                if (firstGroupLayout != null)
                    firstGroupLayout.setPadding(0, rightTopPadding, 0, 0);
                if (headView != null && headView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headView.getLayoutParams();
                    layoutParams.leftMargin = 0;
                    // Likewise, the top margin is computed on first use if the menu started
                    // bottom-left.
                    if (headTopMargin == 0)
                        headTopMargin = (iconItemSize >> 1) + rightTopPadding - (headSize >> 1);
                    layoutParams.topMargin = headTopMargin;
                }
                updateHeadText(false);
            }
            // The head's background crop depends on orientation, so the shader is rebuilt.
            if (headView != null)
                headView.updateHeadShader();
            // The layout params were changed in place, so a new layout pass is requested.
            requestLayout();
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        views.clear();
        super.addFocusables(views, direction, focusableMode);
    }

    /**
     * Popup width for an anchor type: type 3 adds the left padding and the avatar overhang less
     * lastItemMargin; types 4 and 5 use three item widths plus the pad background padding; other
     * types return 0.
     */
    public int getAnchorWidth(int type) {
        switch (type) {
            case 1:
            case 2:
                return menuWidth;
            case 3:
                return menuWidth + menuPadding + headSize - lastItemMargin;
            case 4:
            case 5:
                int width = itemWidth * 3;
                if (backgroundPadding != null)
                    width += backgroundPadding.left + backgroundPadding.right;
                return width;
        }
        return 0;
    }

    public void focusFirstItem() {
        if (firstItemView != null)
            firstItemView.requestFocus();
    }

    public void removeMenuClickListener(MenuClickListener listener) {
        clickListeners.remove(listener);
    }

    /**
     * A settings refresh may change skin or night mode, which affects both the placeholder and the
     * head alpha.
     */
    @Override
    public void onSettingsRefresh() {
        refreshAvatar();
    }

    /**
     * Listeners are notified before the null check, so they also hear of shares with no data (only
     * currentMenu). With data, an info container page with a QBWebView shares through that view;
     * otherwise the current X5 view shares; failing both, the engine posts the data.
     */
    public void shareCurrentPage() {
        StatManager.getInstance().userAction(57);
        StatManager.getInstance().userBehaviorStatistics("N5");
        WebPage page = BrowserEngine2.getInstance().getCurrentPage();
        if (page != null) {
            ShareData shareBundle = page.getShareBundle();
            notifyShareMenuClick(page, shareBundle);
            if (shareBundle == null) {
                TipsToast.showResourceTip(R.string.share_disable, 0);
            } else {
                WebPage tmpPage = BrowserEngine2.getInstance().getCurrentPage();
                boolean hook = false;
                if (tmpPage instanceof ContainerPage) {
                    ContainerPage infoContainer = (ContainerPage) tmpPage;
                    if (infoContainer.isInfoContainer()) {
                        QBWebView qbWebView = infoContainer.getQBWebView();
                        if (qbWebView != null) {
                            qbWebView.share(shareBundle, "a", null);
                            hook = true;
                        }
                    }
                }
                if (hook == false) {
                    X5WebView x5WebVIew = BrowserEngine2.getInstance().getCurrentWebView();
                    if (x5WebVIew != null) {
                        x5WebVIew.share(shareBundle, "a", null);
                    } else {
                        BrowserEngine2.getInstance().postShareData(shareBundle);
                    }
                }
            }

        }
    }

    /**
     * Swallows every key while the menu animates. Back or menu closes a showing menu and consumes
     * the key.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (BrowserMenu.getIsAnimation())
            return true;
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK || event
                .getKeyCode() == KeyEvent.KEYCODE_MENU)
                && BrowserMenu.isShowing()) {
            BrowserMenu.getInstance().hide(true);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Preloads the settings facade when the menu appears.
        SettingFacadeProvider.preloadFacade();
    }

    /**
     * Drops a tap that comes within 500 ms of the previous one. The time is updated even for
     * dropped taps, so taps at 0, 300 and 700 ms run only the first. Each accepted tap hides the
     * menu before its action runs.
     */
    @Override
    public void onClick(View v) {
        long curTime = System.currentTimeMillis();
        if (curTime - lastClickTime <= 500) {
            lastClickTime = curTime;
            return;
        }
        lastClickTime = curTime;
        BrowserMenu.getInstance().setHardMenuKeyState(false);
        BrowserMenu.getInstance().hide(false);
        switch (v.getId()) {
            case 100:
                StatManager.getInstance().userAction(51);
                // Opens the add-bookmark window only when a current page exists, passing its url
                // and title.
                WebPage curPage = BrowserEngine2.getInstance().getCurrentPage();
                if (curPage != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_url", curPage.getUrl());//当前页的地址
                    bundle.putString("key_title", curPage.getTitle());//当前页的标题
                    bundle.putInt("bm_key_from_where", 1);//来源
                    FunctionWindowManager.getInstance().openWindowWithArgs(101, bundle);
                }
                StatManager.getInstance().userBehaviorStatistics("N10");
                break;
            case 101:
                StatManager.getInstance().userAction(52);
                Bundle bundle = new Bundle();
                bundle.putInt("bm_key_from_where", 0);
                FunctionWindowManager.getInstance().openWindowWithArgs(135, bundle);
                StatManager.getInstance().userBehaviorStatistics("N9");
                break;
            case 102:
                StatManager.getInstance().userAction(53);
                Bundle bundle1 = new Bundle();
                bundle1.putInt("his_key_from_where", 0);
                FunctionWindowManager.getInstance().openWindowWithArgs(136, bundle1); // 切换到历史记录子窗口
                StatManager.getInstance().userBehaviorStatistics("N7");
                break;
            case 106:
                shareCurrentPage();
                break;
            case 103:
                StatManager.getInstance().userBehaviorStatistics("H101");// 刷新
                StatManager.getInstance().userAction(54);
                // Reload runs only when the page allows it. The url is still read, so the search
                // statistic can fire even when reload is not allowed.
                String uuurl = "";
                WebPage page = BrowserEngine2.getInstance().getCurrentPage();
                if (page != null) {
                    if (page.can(7)) {
                        BrowserEngine2.getInstance().getEngine().reload();
                    }
                    uuurl = page.getUrl();
                }
                String key = SearchEngineManager.getInstance().getSearchWord(uuurl);
                if (!TextUtils.isEmpty(key))// 是搜索信息
                {
                    StatManager.getInstance().userBehaviorStatistics("H108");
                }
                break;
            case 112:
                StatManager.getInstance().userAction(67);
                FunctionWindowManager.getInstance().openWindow(105);
                StatManager.getInstance().userBehaviorStatistics("N11");
                break;
            case 105:
                StatManager.getInstance().userAction(56);
                FunctionWindowManager.getInstance().openWindow(102);// 下载项
                StatManager.getInstance().userBehaviorStatistics("N12");
                break;

            case 104:
                StatManager.getInstance().userAction(59);
                FunctionWindowManager.getInstance().openWindow(104);
                AppSettings settings = AppSettings.getInstance();
                // Clears the settings hot-point flag so the next updateItemStates drops its badge.
                settings.putBoolean2("key_main_setting_hotpoint", false);
                boolean menuTipRemoved = settings.getBoolean2("key_is_show_bubble_on_setting_menu_v1", false);
                if (menuTipRemoved)
                    settings.setShowBubbleOnSettingMenu(false);
                if (isPadMode)
                    StatManager.getInstance().userBehaviorStatistics("ARACD");
                StatManager.getInstance().userBehaviorStatistics("N8");
                break;

            case 115:
                StatManager.getInstance().userAction(69);
                PluginManager.getInstance().getToolBox().show();
                StatManager.getInstance().userBehaviorStatistics("N146");

                break;
            case 113:
                StatManager.getInstance().userAction(68);
                Bundle args = new Bundle();
                args.putInt("ViewID", 7);
                FunctionWindowManager.getInstance().openWindowWithArgs(104, args);
                StatManager.getInstance().userBehaviorStatistics("N145");
                break;
            case 114:
                if (VideoManager.getInstance().getVideoPlugin() != null) {
                    FunctionWindowManager.getInstance().openWindow(112);
                    StatManager.getInstance().userBehaviorStatistics("N309");
                    break;
                }
                TipsToast.showResourceTip(R.string.video_loadingdex_failed, 0);
                break;
            case 110:
                // Flips the full-screen flag from its current state.
                boolean hidden = !BootSettings.getInstance().isHideBottom();
                if (hidden) {
                    ScreenMetrics.getInstance().addWindowFlags(null, ScreenMetrics.FLAG_FULLSCREEN);
                    StatManager.getInstance().userAction(64);
                } else {
                    ScreenMetrics.getInstance().clearWindowFlags(null, ScreenMetrics.FLAG_FULLSCREEN);
                    StatManager.getInstance().userAction(65);
                }
                // 用户手动切换后，置为未设置
                IntentRouter.getInstance().fullscreenMode = IntentRouter.ToggleState.UNSET;
                StatManager.getInstance().userBehaviorStatistics("N131");
                break;
            case 108:
                QbActivityBase topActivity = FunctionWindowManager.getInstance().getTopActivity();
                if (topActivity != null) {
                    // Night mode is read before the dialog opens, so the callback switches away
                    // from that captured state even if it changed in between.
                    final boolean oldNightMode = BrowserSettingHelper.getInstance().isNightMode();
                    boolean isFullScreen = !ScreenMetrics.isStatusBarVisible((Window) null);
                    int themeStyle = isFullScreen ? R.style.SkinSwitchFullscreen : R.style.SkinSwitch;
                    SkinSwitchDialog skinSwitchDialog = new SkinSwitchDialog(topActivity, oldNightMode,
                            new SkinSwitchDialog.SwitchCallback() {

                        @Override
                        public void onSwitch(final SkinSwitchDialog dialog) {
                            WebPage page = BrowserEngine2.getInstance().getCurrentPage();
                            if (page == null) {
                                return;
                            }
                            IntentRouter.getInstance().nightMode = IntentRouter.ToggleState.UNSET;
                            // When the page switches its own skin, the dialog is registered to
                            // hear when it finishes, and finishSwitch receives the same flag.
                            boolean isWaiting = page.isSwitchSkinByMyself();
                            if (isWaiting)
                                page.setSkinChangeListener(dialog);
                            String newskin = "";
                            // Leaving night mode restores the stored last skin name, with the
                            // given default when none is stored.
                            if (oldNightMode) {
                                newskin = AppSettings.getInstance().getString3(
                                        "key_last_skin_name_600_1500", "lsjd");
                            } else
                                newskin = "night_mode";

                            BrowserSettingHelper.getInstance().switchSkin(newskin, null, true, true);
                            StatManager.getInstance().userAction(oldNightMode ? 60 : 61);
                            WindowController.getInstance().onSkinChanged();
                            StatManager.getInstance().userBehaviorStatistics("N142");
                            dialog.finishSwitch(isWaiting);
                        }
                    }, themeStyle);
                    skinSwitchDialog.show(oldNightMode);
                }
                break;
            case 109:
                boolean hasImage = AppSettings.getInstance().isLoadImageEnabled();
                // Counts the action under the state before the toggle, then flips image loading.
                if (hasImage)
                    StatManager.getInstance().userAction(62);
                else
                    StatManager.getInstance().userAction(63);
                ImageLoadManager.getInstance().updateLoadImageSetting(!hasImage, true);
                StatManager.getInstance().userBehaviorStatistics("N206");
                break;
            case 111:
                // Computes the new incognito state, shows the matching tip, then applies it.
                boolean incogintTmp = !AppSettings.getInstance().getBoolean2("key_incongnito", false);
                String tip;
                if (incogintTmp) {
                    tip = ResourceUtils.getString(R.string.multi_enable_info);
                    StatManager.getInstance().userAction(350);
                } else {
                    tip = ResourceUtils.getString(R.string.multi_disable_info);
                    StatManager.getInstance().userAction(351);
                }
                TipsToast.showTextTip(tip, 1);
                IncognitoManager.getInstance().setIncognito(incogintTmp);
                StatManager.getInstance().userBehaviorStatistics("H122");
                break;
            case 107:
                StatManager.getInstance().userAction(58);
                X5CoreManager.getInstance().beforeExit();
                StatManager.getInstance().userBehaviorStatistics("N141");
                BrowserEngine2.getInstance().exitApp();
                break;
            case 117:
                // Setting 1 clears the lock. Otherwise the lock is stored as 3 in landscape and 2
                // in portrait, and every orientation is then reset.
                if (BootSettings.getInstance().getRotate() != 1) {
                    tip = ResourceUtils.getString(R.string.toast_close_lockscreen);
                    BootSettings.getInstance().setRotate(1);
                } else {
                    tip = ResourceUtils.getString(R.string.toast_open_lockscreen);
                    int mode = DeviceUtils.isLandscape() ? 3 : 2;
                    BootSettings.getInstance().setRotate(mode);
                }
                TipsToast.showTextTip(tip, 1);
                RotateScreenManager.getInstance().resetAllOrientations();
                break;
            case 116:
            // The avatar and the head text both open the account window; a point item in state 1
            // is first replaced through AccountPointManager and the text hidden.
            case 13:
                StatManager.getInstance().userAction(55);
                if (pointItem != null && pointItem.state == 1) {
                    pointItem = AccountPointManager.getInstance().getPointItem(pointItem, 3);
                    updateHeadText(false);
                }
                Bundle accountbundle = new Bundle();
                accountbundle.putInt(ResourceUtils.getString(R.string.KEY_FROM_WHERE),
                        ResourceUtils.getInteger(R.integer.ACCOUNT_FROME_MENU));
                FunctionWindowManager.getInstance().openWindowWithArgs(134, accountbundle);
                StatManager.getInstance().userBehaviorStatistics("N6");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag lets buildMenu register again if the view is rebuilt and reattached.
        if (isListening) {
            isListening = false;
            AccountManager.getInstance().removeLogoutListener(this);
            AccountManager.getInstance().removeLoginListener((AccountManager.AccountLoginListener) this);
            SettingManager.getInstance().removeListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLoginFailed(int errCode, String errMessage) {

    }

    /**
     * Also serves as the general avatar refresh. A logged-in account gets its head bitmap, or a
     * null drawable if none loads. A logged-out account gets the placeholder.
     */
    @Override
    public void onLoginSuccess() {
        if (headView != null) {
            Drawable headDrawable = null;
            AccountInfo info = AccountManager.getInstance().getAccountInfo();
            if (info != null && info.isLogined()) {
                Bitmap headBitmap = AccountManager.getInstance().getHeadBitmap(false, avatarSize, 1);
                if (headBitmap != null) {
                    headDrawable = new BitmapDrawable(getResources(), headBitmap);
                    if (BrowserSettingHelper.getInstance().isNightMode()) {
                        headDrawable.setAlpha(127);
                    }
                }
            } else {
                headDrawable = createAvatarDrawable(avatarSize >> 1);
            }
            headView.superSetImageDrawable(headDrawable);
        }
    }

    /**
     * Pads recolor the divider paint and reload the background. Phones redo the background choice,
     * the icon-row padding, the head shader and the avatar.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        if (isPadMode) {
            if (dividerPaint != null) {
                dividerPaint.setColor(ResourceUtils.getColor(R.color.theme_list_item_bottom_line_color));
            }
            updateBackground();
        } else {
            Bitmap bmp;
            if (backgroundLayout != null) {
                if (!BrowserSettingHelper.getInstance().isWallpaperSkin()) {
                    backgroundLayout.setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.theme_menu_bg)));
                } else {
                    bmp = getBackgroundBitmap((byte) (isRightAligned ? 2 : 1));
                    if (bmp == null || bmp.isRecycled())
                        backgroundLayout.setBackgroundDrawable(new ColorDrawable(ResourceUtils.getColor(R.color.theme_menu_bg)));
                    else
                        backgroundLayout.setBackgroundDrawable(new BitmapDrawable(this.getResources(), bmp));
                }
            }
            if (firstGroupLayout != null)
                firstGroupLayout.setPadding(0, (isRightAligned ? rightTopPadding : normalTopPadding), 0, 0);
            if (headView != null) {
                headView.updateHeadShader();
                refreshAvatar();
            }
        }
    }

    /**
     * Avatar view that draws a filled circle behind its image, colored with a solid color or a
     * wallpaper crop.
     */
    private class MenuHeadView extends QBImageView {
        private Paint headPaint;
        private RectF headRect;
        int headWidth;
        int headHeight;

        public MenuHeadView(Context context, boolean isRightAligned) {
            super(context);
            headPaint = new Paint();
            headPaint.setAntiAlias(true);
        }

        /**
         * With a wallpaper skin and a measured view, it crops the head area (type 8 in landscape,
         * 4 in portrait), scales it to the view and uses it as a shader. Otherwise it clears the
         * shader and uses the solid head color.
         */
        public void updateHeadShader() {
            if (BrowserSettingHelper.getInstance().isWallpaperSkin() && headWidth > 0 && headHeight > 0) {
                Bitmap bitmap = getBackgroundBitmap(DeviceUtils.isLandscape() ? (byte) 8 : (byte) 4);

                if (bitmap != null) {
                    Bitmap tmpbitmap = Bitmap.createScaledBitmap(bitmap, headWidth, headHeight, false);
                    BitmapShader btshader = new BitmapShader(tmpbitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
                    headPaint.setShader(btshader);
                    return;
                }
            }
            headPaint.setShader(null);
            headPaint.setColor(ResourceUtils.getColor(R.color.menu_head_view_bg_color));

        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (headWidth > 0 && headHeight > 0 && headRect != null) {
                int mWidth = Math.min(headWidth, headHeight) >> 1;
                mWidth = mWidth - 1;
                if (mWidth > 0) {
                    canvas.drawCircle(headWidth >> 1, headHeight >> 1, mWidth, headPaint);
                }
            }
            super.onDraw(canvas);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w > 0 && h > 0) {
                headWidth = w;
                headHeight = h;
                w -= 1;
                h -= 1;
                if (w >= 1 && h >= 1) {
                    if (headRect == null) {
                        headRect = new RectF(1, 1, w, h);
                    } else {
                        headRect.right = w;
                        headRect.bottom = h;
                    }
                }
                updateHeadShader();
            }
        }

    }
}
