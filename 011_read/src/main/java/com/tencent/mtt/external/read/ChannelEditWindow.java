/*
 * Builds the window for editing one business id's channels. The main page shows the added channels
 * in a grid and each unadded channel as a row with an add icon; a drag-sortable overlay can be
 * laid over it. The constructor reads the biz id and tab host from the controller arguments, loads
 * both lists from ChannelManager, builds both view trees and installs the main tree as the window
 * content. Both adapters get the same two list objects that this class also changes. The edit
 * button attaches the overlay, and the done button or a back press saves both lists, resizes and
 * rebuilds the main page, notifies ChannelManager and detaches the overlay.
 */
package com.tencent.mtt.external.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.functionwindow.BaseFunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.FunctionWindowListener;
import com.tencent.mtt.base.functionwindow.WindowConfig;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.db.pub.ChannelBean;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.external.res.ResColors;
import com.tencent.mtt.external.res.ResDimens;
import com.tencent.mtt.external.res.ResIds;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabHostInfo;
import com.tencent.mtt.uifw2.base.ui.widget.DividerLayout;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

import java.util.ArrayList;

/**
 * Serves as the click listener for the back area, edit and done buttons, and as the
 * FunctionWindowListener whose back handling closes the sort overlay first.
 */
public class ChannelEditWindow extends BaseFunctionWindow implements View.OnClickListener, FunctionWindowListener {
    /**
     * Read once when the class loads, and used both as the title bar height and as the top margin
     * of both scroll bodies, so content starts just below the title bar.
     */
    private static final int rowHeight = ResourceUtils
            .getDimensionPixelSize(ResDimens.barHeight);// 标题栏高度
    private QBFrameLayout rootLayout;
    private QBFrameLayout backArea;
    private HeadTextView editButton;
    private QBLinearLayout channelListContainer;
    private ChannelAdapter channelAdapter;
    private EditableRecyclerView channelRecyclerView;
    private ChannelAdapter sortAdapter;
    private EditableRecyclerView sortRecyclerView;
    private QBFrameLayout sortOverlay;
    private HeadTextView doneButton;

    byte state = 0;
    /**
     * firstRun turns false on the first onStart, and stopped follows the latest onStart or onStop
     * call.
     */
    boolean firstRun = true;
    boolean stopped = false;

    Context context;
    private FunctionWindowController functionWindow;
    private int bizId;
    protected TabHostInfo tabHostId;
    /**
     * These same list instances are passed to both adapters, saved through ChannelManager, and
     * changed in place by the add button.
     */
    private ArrayList<ChannelBean> addedChannels;
    private ArrayList<ChannelBean> unaddedChannels;

    private ChannelManager channelManager;

    /**
     * Order matters: both lists must be loaded before buildMainView, because its adapter and
     * refreshAddedList read them. buildMainView must run before buildSortView, which sizes the
     * sort grid from channelAdapter.getListHeight().
     */
    public ChannelEditWindow(Context ctx, FunctionWindowController controller) {
        context = ctx;
        functionWindow = controller;
        // Bundle.getInt gives 0 when the key is absent, and a biz id of 0 takes the non-1 title
        // color and the non-2 stat key.
        this.bizId = controller.getArguments().getInt("wxedit_key_biz_id");
        this.tabHostId = (TabHostInfo) controller.getArguments()
                .getSerializable("wxedit_key_tabhost_id");
        ChannelManager manager;
        // The singleton is fetched while holding the BrowserEngine2 instance's monitor. The stored
        // reference is used only for notifyChanged; list loads and saves call getInstance again.
        synchronized (BrowserEngine2.getInstance()) {
            manager = ChannelManager.getInstance();
        }
        this.channelManager = manager;
        addedChannels = ChannelManager.getInstance().getAddedChannels(
                bizId);
        unaddedChannels = ChannelManager.getInstance().getUnaddedChannels(
                bizId);
        initState();
        buildMainView(bizId); // 界面
        buildSortView(bizId);
        // Counts stat 944 and reports the open event once per window construction.
        StatManager.getInstance().count(944);
        ChannelStatistics.report("INFO_OPEN_TAB_EDIT_PAGE");
    }

    /**
     * Builds one row for an unadded channel: a left title with an optional red dot, a
     * right-aligned add icon, and a one-pixel divider along the bottom inset by the side margins.
     * Clicking add moves the channel from the unadded list into the added grid and saves both
     * lists.
     */
    private View createItemView(final ChannelBean item) {
        final int sideMargin = ResourceUtils.getDimensionPixelSize(ResDimens.sideMargin);
        final int badgePadding = ResourceUtils.getDimensionPixelSize(ResDimens.badgePadding);
        final QBFrameLayout itemLayout = new QBFrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(ResDimens.barHeight));
        itemLayout.setBackgroundColorIds(QBStyleConstants.NONE,
                ResColors.background);
        itemLayout.setLayoutParams(layoutParams);

        final QBIconTextButton titleButton = new QBIconTextButton(context);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = sideMargin;
        titleButton.setLayoutParams(layoutParams);
        titleButton.setTextColorId(ResColors.itemText);
        titleButton.setTextSize(ResourceUtils.getDimension(ResDimens.itemTextSize));
        titleButton.textView.setIncludeFontPadding(false);
        titleButton.setText(item.title);
        titleButton.setPadding(0, 0, badgePadding, 0);
        // The red dot appears only for new channels; adding a channel clears isNew, so rows built
        // for it later show no dot.
        if (item.isNew) {
            titleButton.showRedDot(true, null, 0, badgePadding);
        }
        itemLayout.addView(titleButton);

        QBImageView addButton = new QBImageView(context);
        int size = ResourceUtils.getDimensionPixelOffset(ResDimens.iconSize);
        layoutParams = new FrameLayout.LayoutParams(size, size);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = sideMargin;
        addButton.setLayoutParams(layoutParams);
        addButton.setImageNormalPressDisableDrawables(
                ResourceUtils.getDrawable(ResIds.addIcon), 102, -1);
        addButton.setUseMaskForNightMode(true);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The insert position comes from ChannelManager for this biz id and is taken
                // before any list changes. With five added channels, a position of 3 puts the item
                // fourth and shifts the rest right. Under ArrayList rules, a position larger than
                // the list size makes add throw.
                int insertPos = ChannelManager.getInstance()
                        .getPosition(bizId);
                item.isAdded = true;
                item.isNew = false;
                // Only this one row is removed from the container, not the whole list rebuilt. The
                // shortened unadded list is saved before the item is inserted into the added list.
                unaddedChannels.remove(item);
                channelListContainer.removeView(itemLayout);
                ChannelManager.getInstance().saveChannels(unaddedChannels);

                addedChannels.add(insertPos, item);
                ChannelStatistics.lastAddedChannelId = item.id;
                // The grid has a fixed height taken from the adapter rather than wrap content.
                // After the refresh, its layout params must be set to the new height, or the grid
                // keeps its old size.
                channelAdapter.refresh();
                ChannelManager.getInstance().saveChannels(addedChannels);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) channelRecyclerView
                        .getLayoutParams();
                lp.height = channelAdapter.getListHeight();
                ((QBLinearLayout) channelRecyclerView.getParent())
                        .updateViewLayout(channelRecyclerView, lp);

                // Biz id 2 reports one stat key; every other id reports the other.
                if (bizId == 2) {
                    StatManager.getInstance().report(
                            "BLHR004");
                } else {
                    StatManager.getInstance().report(
                            "BLHT006");
                }

                // Listeners are notified only after both lists have been saved.
                channelManager.notifyChanged();
            }
        });
        itemLayout.addView(addButton);

        DividerLayout divider = new DividerLayout(context);
        divider.setBackgroundColorIds(QBStyleConstants.NONE,
                ResColors.divider);
        // Height is a single pixel; the divider spans the row between the side margins and sits on
        // the bottom edge.
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                1);
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = sideMargin;
        layoutParams.gravity = Gravity.BOTTOM;
        divider.setLayoutParams(layoutParams);
        itemLayout.addView(divider);
        return itemLayout;
    }

    /**
     * 主界面
     *
     */
    private void buildMainView(int newsType) {
        // The root frame holds the title bar at the top and the scroll body under it.
        // showSortOverlay later adds the overlay as the root's last child, above both.
        rootLayout = new QBFrameLayout(context);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColorIds(QBStyleConstants.NONE,
                ResColors.background);

        // 标题
        QBFrameLayout titleView = new QBFrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, rowHeight);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Biz id 1 gets one title bar color and every other id the alternate one; buildSortView
        // applies the same rule.
        if (bizId == 1) {
            titleView.setBackgroundColorIds(QBStyleConstants.NONE,
                    ResColors.titleBarBackground);
        } else {
            titleView.setBackgroundColorIds(QBStyleConstants.NONE,
                    ResColors.titleBarBackgroundAlt);
        }
        titleView.setLayoutParams(layoutParams);
        rootLayout.addView(titleView);
        // 返回按钮
        backArea = new QBFrameLayout(context);
        // The back target is a square as wide as the bar height and the full title height. The
        // whole area takes clicks, which onClick matches by identity to close the window.
        int visibleLen = ResourceUtils.getDimensionPixelOffset(ResDimens.barHeight);
        layoutParams = new FrameLayout.LayoutParams(visibleLen,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        backArea.setOnClickListener(this);
        titleView.addView(backArea, layoutParams);

        QBImageView back = new QBImageView(context);
        int backlen = ResourceUtils.getDimensionPixelOffset(ResDimens.sideMargin);
        int rightLen = ResourceUtils.getDimensionPixelOffset(ResDimens.iconSize);
        layoutParams = new FrameLayout.LayoutParams(backlen, rightLen);
        layoutParams.gravity = Gravity.CENTER;
        back.setLayoutParams(layoutParams);
        back.setBackgroundNormalIds(ResIds.backIcon,
                QBStyleConstants.NONE);
        back.setUseMaskForNightMode(true);
        backArea.addView(back);

        // 中间标题
        HeadTextView titleBar = new HeadTextView(context);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        titleBar.setLayoutParams(layoutParams);
        titleBar.setTextColorId(ResColors.titleText);
        titleBar.setTextSize(ResourceUtils
                .getDimension(ResDimens.titleTextSize));
        titleBar.setIncludeFontPadding(false);
        titleBar.setText("频道");
        titleView.addView(titleBar);

        // 内容
        QBScrollView bodyBgView = new QBScrollView(context);
        // Pushed down by rowHeight so the scrolling content starts below the title bar instead of
        // under it.
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = rowHeight;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        bodyBgView.setOverScrollEnabled(false);
        bodyBgView.setScrollBarEnabled(false);
        bodyBgView.setLayoutParams(layoutParams);
        rootLayout.addView(bodyBgView);

        // 内容层
        QBLinearLayout linearLayout = new QBLinearLayout(context);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(QBLinearLayout.VERTICAL);
        bodyBgView.addView(linearLayout);

        // 标题
        QBFrameLayout ct = new QBFrameLayout(context);
        int h = ResourceUtils
                .getDimensionPixelSize(ResDimens.sectionHeaderHeight);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, h);
        ct.setBackgroundColorIds(QBStyleConstants.NONE,
                ResColors.background);
        linearLayout.addView(ct, linearParams);

        HeadTextView listTitle = new HeadTextView(context);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.LEFT;
        layoutParams.leftMargin = ResourceUtils.getDimensionPixelSize(ResDimens.sideMargin);
        layoutParams.topMargin = ResourceUtils
                .getDimensionPixelSize(ResDimens.sectionTitleTopMargin);
        listTitle.setLayoutParams(layoutParams);
        listTitle.setTextColorId(ResColors.sectionTitleText);
        listTitle.setTextSize(ResourceUtils
                .getDimension(ResDimens.sectionTitleTextSize));
        listTitle.setIncludeFontPadding(false);
        listTitle.setText("已添加");
        ct.addView(listTitle);

        editButton = new HeadTextView(context);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(ResDimens.sideMargin);
        layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(ResDimens.editButtonTopMargin);
        editButton.setLayoutParams(layoutParams);
        editButton.setTextColorId(ResColors.editButtonText);
        editButton.setTextSize(ResourceUtils
                .getDimension(ResDimens.editButtonTextSize));
        editButton.setIncludeFontPadding(false);
        editButton.setOnClickListener(this);
        editButton.setText("编辑");
        ct.addView(editButton);

        channelRecyclerView = new EditableRecyclerView(context, 4);
        channelAdapter = new ChannelAdapter(channelRecyclerView, addedChannels, unaddedChannels,
                this, false, newsType);
        channelRecyclerView.setAdapter(channelAdapter);
        // The main grid cannot be dragged; reordering happens only in the sort overlay, whose
        // adapter gets true instead of false.
        channelRecyclerView.setDragEnabled(false);
        channelRecyclerView.setScrollBarsEnabled(false, false);
        channelRecyclerView.setOverScrollEnabled(false);
        channelRecyclerView.setBackgroundColorIds(QBStyleConstants.NONE,
                ResColors.background);

        // The explicit height from the adapter must be recomputed after every change to the list,
        // which the add click and the done click both do.
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                channelAdapter.getListHeight());
        linearParams.leftMargin = ResourceUtils.getDimensionPixelSize(ResDimens.listMargin);
        linearParams.rightMargin = ResourceUtils.getDimensionPixelSize(ResDimens.listMargin);
        linearLayout.addView(channelRecyclerView, linearParams);

        HeadTextView unAddedTitle = new HeadTextView(context);
        FrameLayout.LayoutParams linearParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        unAddedTitle.setGravity(Gravity.LEFT);
        unAddedTitle.setLayoutParams(linearParams2);
        unAddedTitle.setTextColorId(ResColors.sectionTitleText);
        unAddedTitle.setBackgroundColorIds(QBStyleConstants.NONE,
                ResColors.background);
        unAddedTitle.setTextSize(ResourceUtils
                .getDimension(ResDimens.sectionTitleTextSize));
        unAddedTitle.setIncludeFontPadding(false);
        unAddedTitle.setText("未添加");
        unAddedTitle.setPadding(ResourceUtils.getDimensionPixelSize(ResDimens.sideMargin),
                ResourceUtils.getDimensionPixelSize(ResDimens.iconSize), 0,
                ResourceUtils.getDimensionPixelSize(ResDimens.listMargin));
        linearLayout.addView(unAddedTitle);

        // Holds one row per unadded channel; refreshAddedList fills it.
        channelListContainer = new QBLinearLayout(context);
        channelListContainer.setOrientation(QBLinearLayout.VERTICAL);

        linearParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(channelListContainer, linearParams2);
        refreshAddedList();

        // The same style object is passed for both arguments, asking for a status bar that is
        // neither dark nor translucent.
        WindowConfig.Style style = new WindowConfig.Style();
        style.statusBarDark = false;
        style.statusBarTranslucent = false;
        functionWindow.applyStyles(style, style);

        // The content view is set only after the whole tree is built. The sort overlay is built
        // afterwards but stays detached until the edit button is clicked.
        functionWindow.setContentView(rootLayout);

    }

    /**
     * 排序界面
     *
     */
    private void buildSortView(int newsType) {
        // The overlay fills the window with an opaque background, so once attached it covers the
        // main page completely.
        sortOverlay = new QBFrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        sortOverlay.setBackgroundColorIds(QBStyleConstants.NONE,
                ResColors.background);
        sortOverlay.setLayoutParams(layoutParams);

        // 标题
        QBFrameLayout titleView = new QBFrameLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Children still receive the event through super, so the done button works, but
                // the return value is ignored.
                super.dispatchTouchEvent(ev);
                // consume every touch so it does not reach the views below the overlay
                return true;
            }
        };
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, rowHeight);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        if (bizId == 1) {
            titleView.setBackgroundColorIds(QBStyleConstants.NONE,
                    ResColors.titleBarBackground);
        } else {
            titleView.setBackgroundColorIds(QBStyleConstants.NONE,
                    ResColors.titleBarBackgroundAlt);
        }
        titleView.setLayoutParams(layoutParams);
        sortOverlay.addView(titleView);
        // 中间标题
        HeadTextView titleBar = new HeadTextView(context);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        titleBar.setLayoutParams(layoutParams);
        titleBar.setTextColorId(ResColors.titleText);
        titleBar.setTextSize(ResourceUtils
                .getDimension(ResDimens.titleTextSize));
        titleBar.setIncludeFontPadding(false);
        titleBar.setText("频道");
        titleView.addView(titleBar);
        doneButton = new HeadTextView(context);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = ResourceUtils.getDimensionPixelOffset(ResDimens.sideMargin);
        doneButton.setLayoutParams(layoutParams);
        doneButton.setTextColorId(ResColors.titleText);
        doneButton.setTextSize(ResourceUtils
                .getDimension(ResDimens.itemTextSize));
        doneButton.setIncludeFontPadding(false);
        doneButton.setText("完成");
        doneButton.setOnClickListener(this);
        titleView.addView(doneButton);
        // 内容
        QBScrollView bodyBgView = new QBScrollView(context);
        // The body fills the overlay below the title bar, offset by rowHeight.
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layoutParams.topMargin = rowHeight;
        bodyBgView.setOverScrollEnabled(false);
        bodyBgView.setScrollBarEnabled(false);
        sortOverlay.addView(bodyBgView, layoutParams);

        QBLinearLayout linearLayout = new QBLinearLayout(context);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(QBLinearLayout.VERTICAL);
        bodyBgView.addView(linearLayout);
        // 标题
        HeadTextView titleText = new HeadTextView(context);
        int h = ResourceUtils
                .getDimensionPixelSize(ResDimens.sectionHeaderHeight);
        FrameLayout.LayoutParams headerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, h);
        titleText.setGravity(Gravity.LEFT);
        titleText.setPadding(ResourceUtils.getDimensionPixelSize(ResDimens.sideMargin),
                ResourceUtils.getDimensionPixelSize(ResDimens.sectionTitleTopMargin), 0, 0);
        titleText.setLayoutParams(headerParams);
        titleText.setTextColorId(ResColors.sectionTitleText);
        titleText.setBackgroundColorIds(QBStyleConstants.NONE,
                ResColors.background);
        titleText.setTextSize(ResourceUtils
                .getDimension(ResDimens.sectionTitleTextSize));
        titleText.setIncludeFontPadding(false);
        titleText.setText("拖拽可以排序");
        linearLayout.addView(titleText);

        // 内容
        sortRecyclerView = new EditableRecyclerView(context, 4);
        sortAdapter = new ChannelAdapter(sortRecyclerView, addedChannels, unaddedChannels, this,
                true, newsType);
        sortRecyclerView.setAdapter(sortAdapter);
        sortRecyclerView.setDragEnabled(true);
        sortRecyclerView.setScrollBarsEnabled(false, false);
        sortRecyclerView.setOverScrollEnabled(false);
        sortRecyclerView.setBackgroundColorIds(QBStyleConstants.NONE,
                ResColors.background);
        // The first height borrows channelAdapter's height, since both adapters share the same
        // lists; showSortOverlay recomputes it from sortAdapter before each showing.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                channelAdapter.getListHeight());
        linearParams.leftMargin = ResourceUtils.getDimensionPixelSize(ResDimens.sortListMargin);
        linearParams.rightMargin = ResourceUtils.getDimensionPixelSize(ResDimens.sortListMargin);
        linearLayout.addView(sortRecyclerView, linearParams);
    }

    private void initState() {
    }

    /**
     * Clears the container and adds one row per entry of unaddedChannels, in list order; an empty
     * list leaves the container empty. It runs at build time and again after done, so the rows
     * match the list after sorting.
     */
    private void refreshAddedList() {
        channelListContainer.removeAllViews();
        for (int i = 0; i < unaddedChannels.size(); i++) {
            channelListContainer.addView(createItemView(unaddedChannels.get(i)));
        }
    }

    public FunctionWindowController getFunctionWindow() {
        return functionWindow;
    }

    /**
     * The guard passes only while the sort grid sits in its layout, which buildSortView
     * guarantees. The selection is cleared and the grid refreshed and resized before the overlay
     * is shown.
     */
    protected void showSortOverlay() {
        if (sortRecyclerView.getParent() != null) {
            sortAdapter.clearSelection();
            sortAdapter.refresh();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) sortRecyclerView
                    .getLayoutParams();
            lp.height = sortAdapter.getListHeight();
            ((QBLinearLayout) sortRecyclerView.getParent()).updateViewLayout(sortRecyclerView, lp);

            // Android forbids adding a view that already has a parent, so any existing attachment
            // is undone first. This also lets a repeated edit click re-add the overlay as the
            // topmost child.
            ViewParent viewParent = sortOverlay.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(sortOverlay);
            }
            rootLayout.addView(sortOverlay);
        }
    }

    public boolean enableMenu() {
        // Always false, so this window offers no menu.
        return false;
    }

    /** The sort overlay is showing. */
    boolean isEditMode() {
        // Only showSortOverlay attaches the overlay and only the done path removes it, so its
        // parent shows whether sorting is active.
        return sortOverlay.getParent() != null;
    }

    /** Leaves the sort overlay as the done button does. */
    void quitEditMode() {
        // Routes through onClick, so a back press runs exactly the same save-and-close steps as
        // tapping done.
        onClick(doneButton);
    }

    public int getWindowId() {
        // Always 0, for every instance.
        return 0;
    }

    /**
     * Returns true when the overlay was open and has just been closed, which consumes the press.
     * Returns false otherwise, leaving back handling to the caller.
     */
    @Override
    public boolean onBackPressed(int nextState) {
        if (isEditMode()) {
            quitEditMode();
            return true;
        }

        return false;
    }

    /**
     * Picks the action by comparing the view's identity with the three stored targets; any other
     * view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v == backArea) {
            functionWindow.close();
        } else if (v == editButton) {
            showSortOverlay();
        } else if (v == doneButton) {
            // The done path ends the adapter's edit state, saves both lists, refreshes the main
            // grid and notifies listeners. It then resizes the grid, rebuilds the unadded rows and
            // finally detaches the overlay, after which isEditMode is false.
            sortAdapter.cancelEdit();
            ChannelManager.getInstance().saveChannels(addedChannels);
            ChannelManager.getInstance().saveChannels(unaddedChannels);
            channelAdapter.refresh();
            channelManager.notifyChanged();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) channelRecyclerView
                    .getLayoutParams();
            lp.height = channelAdapter.getListHeight();
            ((QBLinearLayout) channelRecyclerView.getParent()).updateViewLayout(channelRecyclerView,
                    lp);
            refreshAddedList();
            rootLayout.removeView(sortOverlay);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onReceiveInfo(Bundle data) {
    }

    @Override
    public void onRequestResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart(boolean newWindow) {
        firstRun = false;
        stopped = false;
    }

    @Override
    public void onStop(boolean newWindow) {
        stopped = true;
    }

    @Override
    public void startBusiness() {
    }

}
