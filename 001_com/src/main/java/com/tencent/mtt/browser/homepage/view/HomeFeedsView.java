/*
 * Shows the home page feeds as a swipeable pager under a fixed title bar, with a tab bar that
 * appears only once the adapter holds more than one item. HomeTabAdapter, built on
 * FeedCardAdapter, gets feed lists from FeedDataManager, the feeds data source and FeedsDataStore,
 * and hands each list to setItems through uiHandler on the main looper. setItems notifies a
 * DataSetObserver, which posts message 1 so updateBottomBar can show or hide the tab bar. Pages
 * are built lazily: FeedCardView for most positions and embedded web pages for positions 2 and 3.
 * Page and tab changes call reportCurrentCard, which activates the current card, deactivates the
 * others and opens StatManager sessions while mode is 3.
 */
package com.tencent.mtt.browser.homepage.view;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.page.PageFactory;
import com.tencent.mtt.base.page.WebCreatorListener;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.browser.homepage.HomePageController;
import com.tencent.mtt.browser.homepage.data.FeedDataListener;
import com.tencent.mtt.browser.homepage.data.FeedDataManager;
import com.tencent.mtt.browser.homepage.data.FeedItem;
import com.tencent.mtt.browser.homepage.feeds.data.FeedsDataStore;
import com.tencent.mtt.browser.homepage.data.HomePageDataManager;
import com.tencent.mtt.browser.homepage.view.feed.FeedCardManager;
import com.tencent.mtt.browser.homepage.view.feed.FeedCardView;
import com.tencent.mtt.browser.homepage.view.feed.FeedStats;
import com.tencent.mtt.browser.page.NavState;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.page.WebPageHost;
import com.tencent.mtt.browser.page.WebPageListener;
import com.tencent.mtt.browser.novelbar.NovelTitleBar;
import com.tencent.mtt.external.Resources;
import com.tencent.mtt.external.novel.inhost.INovelAccessPoint;
import com.tencent.mtt.external.novel.inhost.INovelInterface;
import com.tencent.mtt.external.novel.inhost.NovelAccessManager;
import com.tencent.mtt.external.novel.inhost.base.NovelUrlUtils;
import com.tencent.mtt.external.plugin.core.ExtensionView;
import com.tencent.mtt.external.resources.ResourceIds;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBPagerAdapter;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.mtt.uifw2.base.ui.viewpager.TabbedViewPager;
import com.tencent.mtt.uifw2.base.ui.widget.IconTextView;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;
import com.tencent.mttkankan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 首页feeds列表
 */
public class HomeFeedsView extends TabbedViewPager implements QBViewPager.OnPageChangeListener,
        TabbedViewPager.TabSelectListener {
    /**
     * The constructor picks colMarginNormal or colMarginLarge by isLarge as topTabHeight, which
     * updateBottomBar then uses as the tab bar height.
     */
    public static final int colMarginNormal = ResourceUtils
            .getDimension(ResourceIds.Layout.tabBarHeight);

    public static final int colMarginLarge = ResourceUtils
            .getDimension(ResourceIds.Layout.tabBarHeight);

    /**
     * Applied on both sides of the tab bar, and onMeasure subtracts it twice from the width before
     * computing the tab offset.
     */
    private static final int horizontalPadding = ResourceUtils
            .getDimension(ResourceIds.Layout.tabHorizontalPadding);
    private static final int paddingTop = ResourceUtils
            .getDimension(ResourceIds.Layout.tabPaddingTop);
    private static final int paddingTopAlt = ResourceUtils
            .getDimension(ResourceIds.Layout.tabPaddingTop);
    private static final int paddingLeft = ResourceUtils
            .getDimension(ResourceIds.Layout.textSizeSmall);
    private static final int bottomOffset = ResourceUtils
            .getDimension(ResourceIds.Layout.bottomOffset) + 1;
    /**
     * Width of every tab built by FeedCardAdapter.getTabView and the portrait unit width in
     * calcOffset; landscape uses cardWidthLarge.
     */
    protected static final int cardWidthNormal = ResourceUtils
            .getDimension(ResourceIds.Layout.tabWidthNormal);
    protected static final int cardWidthLarge = ResourceUtils
            .getDimension(ResourceIds.Layout.tabWidthLarge);
    private boolean loaded = false;
    private HomeTabAdapter tabAdapter = null;
    /**
     * Tracks whether the tab bar is currently set up; updateBottomBar keeps it in step with
     * hasMultiple, and onMeasure and dispatchDraw only do tab work while it is true.
     */
    private boolean bottomBarShown = false;
    private int bgColor = 0x00000000;
    private int paintColor = 0x00000000;

    private int topTabHeight = 0;
    private Paint paint = new Paint();
    /**
     * Starts at 1 and is changed only by setMode; card activations start StatManager sessions and
     * scenes only while it equals 3.
     */
    private byte mode = 1;
    /**
     * Goes from 0 to 1 on the first dispatchDraw and stays there, so only pages built before the
     * first draw pass true as the last FeedCardView constructor argument.
     */
    protected int drawCount = 0;
    private boolean isLarge = false;

    private final int iconLength = ResourceUtils
            .getDimensionPixelSize(R.dimen.bm_his_list_item_view_icon_length);
    private final int leftPadding = ResourceUtils
            .getDimensionPixelSize(R.dimen.bm_his_list_item_view_left_padding);
    /**
     * Bound to the main looper, so lists posted by the adapter and message 1 from the data set
     * observer run on the UI thread, the only thread where updateBottomBar acts.
     */
    protected Handler uiHandler = new Handler(
            Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 asks for a non-forced update, which changes the tab bar only when the
                // item count has crossed the two-item threshold.
                case 1:
                    updateBottomBar(false);
                    break;
            }
        }
    };

    /**
     * Receives card state changes from reportCurrentCard and is passed into each FeedCardView the
     * adapters create.
     */
    protected HomeFeedsCallback dataCallback;
    /**
     * Holds the four fixed titles for positions 0 to 3; onTabSelected prefers them over the
     * adapter's page titles.
     */
    private List<String> titles = new ArrayList<String>();
    private NovelTitleBar titleBar;
    private int topBarHeight = ResourceUtils
            .getDimension(ResourceIds.Layout.titleBarHeight);

    @Override
    public void onPageChanged(int added, int removed) {
        // Only a change with no removed pages reports the current card; changes that remove pages
        // are passed over.
        if (removed == 0) {
            reportCurrentCard();
        }
    }

    public HomeFeedsView(Context context, HomeFeedsCallback callback,
            boolean isLarge) {
        super(context);
        this.setTabEnabled(false);
        this.dataCallback = callback;
        this.isLarge = isLarge;
        // Taken here once, so updateBottomBar later sets the same height every time the bar is
        // shown.
        this.topTabHeight = this.isLarge ? this.colMarginLarge
                : this.colMarginNormal;

        if (this.isLarge) {
            this.setBackgroundImage(ResourceIds.Drawable2.homeFeedsBackground, 0);
        }

        // Creating the adapter registers it with FeedsDataStore and posts the first list to
        // uiHandler, so right now it still has zero items.
        tabAdapter = new HomeTabAdapter(context, this.isLarge);
        // The adapter receives page selections, which lets a selection of position 2 post the
        // category feeds.
        setPageChangeListener(tabAdapter);
        tabAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Each notifyDataSetChanged from setItems lands here; posting message 1 defers the
                // tab bar update to the main looper instead of running it inside the adapter call.
                uiHandler.sendEmptyMessage(1);
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
            }
        });
        // A drag starts only when deltaX exceeds the touch slop and deltaX times the tangent below
        // exceeds deltaY; e.g. deltaX 20, deltaY 10, slop 8: 20 × 0.577 ≈ 11.5 > 10, so it drags,
        // while deltaY 12 would not.
        this.setPageListener(new QBViewPager.DragChecker() {
            // tan(30°)
            private double tangent = Math.tan(0.5235987755982988);

            @Override
            public boolean shouldStartDrag(float deltaX, float deltaY,
                    float touchSlop) {
                return (deltaX > touchSlop)
                        && (deltaX * tangent > deltaY);
            }
        });
        titleBar = new NovelTitleBar(getContext());
        titleBar.setTitle("趣发现");
        // initTitles fills the field's own list and returns that same list, so the assignment
        // keeps one list of four titles.
        titles = initTitles();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                topBarHeight);
        // The title bar is pinned to the top at topBarHeight over the pager.
        lp.gravity = Gravity.TOP;
        titleBar.setBackgroundDrawable(ResourceUtils
                .getDrawable(R.drawable.insideapp_top_bar_background));
        this.addView(titleBar, lp);
        // This forced run sees an empty adapter, so the tab bar starts hidden; the observer's
        // later message shows it once two or more items arrive.
        updateBottomBar(true);

        // Both colors start from the home background; switchSkin later swaps them for the tab bar
        // line and background colors.
        this.paintColor = ResourceUtils
                .getColor(ResourceIds.Integer.homeBackground);
        this.bgColor = ResourceUtils
                .getColor(ResourceIds.Integer.homeBackground);
    }

    /**
     * Calls updateState on every built FeedCardView except the current page; web pages,
     * placeholders and unbuilt slots give null from getCardView and are skipped.
     */
    private void updateOtherCards(boolean visible) {
        if (getViewPager() != null) {
            for (int i = 0; i < getViewPager().getPageCount(); i++) {
                if (i != getCurrentPageIndex()) {
                    FeedCardView view = getCardView(i);
                    if (view != null) {
                        view.updateState(visible);
                    }
                }
            }
        }
    }

    /**
     * The order matches HomeTabAdapter's positions: discover, hot, read portal and novel shelf.
     */
    private List<String> initTitles() {
        titles.add("趣发现");
        titles.add("看热点");
        titles.add("微信热文");
        titles.add("小说书架");
        return titles;
    }

    /**
     * Activates the current FeedCardView and deactivates every other built card, ending each one's
     * feeds session. When the current page is not a FeedCardView, such as a web page at position 2
     * or 3, dataCallback receives null instead of a card state.
     */
    private void reportCurrentCard() {
        if (getViewPager() != null) {
            FeedCardView current = getCurrentCard();
            if (current != null) {
                current.onActive();
                // Sessions, scene and the ADHF16 report are only sent in mode 3, the same rule
                // resumeCurrentCard and setMode follow.
                if (mode == 3) {
                    StatManager.getInstance().startSession("feeds", null, current.getFeedId() + "");
                    StatManager.getInstance().setScene("home", (byte) 0,
                            current.getFeedId() + "");
                    FeedStats.reportFormatted("ADHF16_%d", current.getFeedId());
                }
                if (dataCallback != null) {
                    dataCallback.onCardChanged(current.getCardState());
                }
            } else {
                if (dataCallback != null) {
                    dataCallback.onCardChanged((HomeFeedsState.CardState) null);
                }
            }
            // Runs after the callback, so every other card is made inactive even when there is no
            // current card.
            for (int i = 0; i < getViewPager().getPageCount(); i++) {
                FeedCardView another = getCardView(i);
                if (another != null && another != current) {
                    another.onInactive();
                    StatManager.getInstance().endSession("feeds", null, another.getFeedId() + "");
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position) {
    }

    /**
     * A page was selected (a tab tapped or a swipe settled): its card becomes the active one.
     */
    @Override
    public void onPageSelected(int i) {
        // The parent class handles the selection first, so the pager tag that getCurrentCard reads
        // can point at the new page.
        super.onPageSelected(i);
        reportCurrentCard();
    }

    /**
     * Narrows the adapter's cached view to FeedCardView; out-of-range positions, unbuilt slots,
     * web pages and placeholder views all give null.
     */
    public FeedCardView getCardView(int position) {
        View view = tabAdapter.getCardView(position);
        FeedCardView fcv = null;
        if (view instanceof FeedCardView) {
            fcv = (FeedCardView) view;
        }
        return fcv;
    }

    public FeedCardView getCurrentCard() {
        // The current page is read from the pager's tag, not from the adapter's cache, so any
        // non-FeedCardView page yields null.
        Object tag = getPagerTag();
        if (tag instanceof FeedCardView) {
            return (FeedCardView) tag;
        } else {
            return null;
        }
    }

    /**
     * Searches the items for the first matching id and animates the pager there; an unknown id
     * gives -1 and the page stays unchanged.
     */
    public void selectTab(int id) {
        int index = ((HomeFeedsView.FeedCardAdapter) tabAdapter)
                .getPositionById(id);
        if (index > -1) {
            this.getViewPager().setCurrentItem(index, true);
        }
    }

    public void setCurrentCardVisible(boolean visible) {
        // Becoming visible first jumps to position 0 without animation; hiding leaves the position
        // as it is.
        if (visible && (this.getViewPager() != null)) {
            this.getViewPager().setCurrentItem(0, false);
        }
        FeedCardView current = getCurrentCard();
        if (current != null) {
            current.setCardVisible(visible);
        }
    }

    /**
     * Does nothing without a pager or when the mode is unchanged. Entering mode 1 calls
     * updateState(true) on the other cards, and leaving 3 for a mode other than 1 calls
     * updateState(false). The current card then opens a session in new mode 3 or ends it in any
     * other. E.g. 1 to 3: no updateOtherCards call, then the ADHF9 report and a session start.
     */
    public void setMode(byte mode) {
        if (getViewPager() != null && this.mode != mode) {
            // The previous mode is kept so the leaving-3 case can be told apart after the field
            // changes.
            byte theMode = this.mode;
            this.mode = mode;
            if (this.mode == 1) {
                updateOtherCards(true);
            } else if (theMode == 3
                    && this.mode != 3) {
                updateOtherCards(false);
                StatManager.getInstance().setScene("home", (byte) 0, "");
            }
            FeedCardView current = getCurrentCard();
            if (this.mode == 3) {
                if (current != null) {
                    HomePageDataManager.getInstance().report(
                            String.format("ADHF9_%d", current.getFeedId()));
                    StatManager.getInstance().startSession("feeds", null, current.getFeedId() + "");
                    StatManager.getInstance().setScene("home", (byte) 0,
                            current.getFeedId() + "");
                    FeedStats.reportFormatted("ADHF16_%d", current.getFeedId());
                }
            } else {
                if (current != null) {
                    StatManager.getInstance().setScene("home", (byte) 0, "");
                    StatManager.getInstance().endSession("feeds", null, current.getFeedId() + "");
                }
            }
            // Redraws so dispatchDraw runs with the new mode.
            invalidate();
        }
    }

    /**
     * Shows the tab bar only when the adapter holds at least two items and hides it otherwise. It
     * acts only on the main thread, and unless forced it acts only when that decision differs from
     * bottomBarShown, so repeated data changes with the same outcome do nothing.
     */
    protected void updateBottomBar(boolean forced) {
        // 在主线程中执行
        if (Looper.myLooper() == Looper.getMainLooper()) {
            boolean showBar = (tabAdapter != null)
                    && tabAdapter.hasMultiple();
            if (showBar != bottomBarShown || forced) {
                if (showBar) {
                    // Each time the bar is shown it is set up in full: fixed height, padding
                    // matching onMeasure's subtraction, this view as tab and page listener, and
                    // tab and pager scrolling turned off.
                    showTab(true);
                    getTab().setFocusable(false);
                    setTabHeight(this.topTabHeight);
                    getTab().setPadding(horizontalPadding, 0,
                            horizontalPadding, 0);
                    getTab().setBackgroundDrawable(
                            ResourceUtils
                                    .getDrawable(R.drawable.insideapp_buttom_bar_background));
                    this.setTabListener(this);
                    this.setTabEnabled(false);
                    getTab().requestLayout();
                    getTab().setTabScrollEnabled(false);
                    getViewPager().setOverScrollEnabled(false);
                    // Page changes then reach this view's onPageSelected, which calls
                    // reportCurrentCard.
                    getViewPager().setOnPageChangeListener(this);
                } else {
                    this.showTab(false);
                    getViewPager().setOverScrollEnabled(false);
                    this.requestLayout();
                }
                // Recorded only after the tab bar work, so a later non-forced call compares
                // against what was actually applied.
                bottomBarShown = showBar;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A position past the four entries in titles takes its page title. The last tab, by adapter
     * count, gets the title bar buttons. Positions above 3 record no behavior code.
     */
    @Override
    public void onTabSelected(boolean acted, int position) {

        // ADHF1_1 is sent for an acted selection and ADHF1_2 otherwise, before the title changes.
        HomePageDataManager.getInstance().report(acted ? "ADHF1_1" : "ADHF1_2");

        CharSequence title = position < titles.size() ? titles.get(position) : tabAdapter.getPageTitle(position);
        titleBar.setTitleAndButtons(title + "",
                position == tabAdapter.getCount() - 1);
        switch (position) {
            case 0:
                StatManager.getInstance().userBehavior("BMSY13");
                break;
            case 1:
                StatManager.getInstance().userBehavior("BMSY11");
                break;
            case 2:
                StatManager.getInstance().userBehavior("BMSY14");
                break;
            case 3:
                StatManager.getInstance().userBehavior("BMSY12");

        }
    }

    /**
     * Refreshes every built FeedCardView; web pages and unbuilt slots are skipped.
     */
    public void refreshCards() {
        if (getViewPager() != null) {
            for (int i = 0; i < getViewPager().getPageCount(); i++) {
                FeedCardView view = getCardView(i);
                if (view != null) {
                    view.refresh();
                }
            }
        }
    }

    /**
     * Reloads only the current FeedCardView, yet the ADHF7 report is sent even when there is none.
     */
    public void refreshCurrentCard() {
        FeedCardView current = getCurrentCard();
        if (current != null) {
            current.reload();
        }
        HomePageDataManager.getInstance().report("ADHF7");
    }

    /**
     * While the tab bar is shown, the offset is recomputed on every measure from the width minus
     * both paddings; e.g. spec 1080 with padding 40 passes 1000 to calcOffset.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bottomBarShown) {
            int width = MeasureSpec
                    .getSize(widthMeasureSpec)
                    - horizontalPadding * 2;
            boolean isLandscape = getContext().getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // calcOffset also builds missing tab views and sets their widths, so this has to run
            // before super.onMeasure measures them.
            this.setTabOffset(((FeedCardAdapter) tabAdapter)
                    .calcOffset(width, isLandscape));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The first draw flips drawCount to 1, which changes the flag given to FeedCardViews built
        // afterwards.
        if (drawCount == 0) {
            drawCount++;
        }
        if (bottomBarShown && mode == 3) {
        }
        super.dispatchDraw(canvas);

        if (bottomBarShown) {
            // The paint takes the current paintColor, which switchSkin changes to the tab bar line
            // color.
            paint.setColor(this.paintColor);

            if (mode == 3) {
            }
        }

    }

    /**
     * Destroys cached FeedCardViews and drops both adapter arrays, then empties the pager; until
     * setItems runs again, getCardView, getTabView and instantiateItem find no arrays and return
     * null.
     */
    public void clearTabs() {
        if (tabAdapter != null) {
            tabAdapter.clearCards();
        }
        this.getViewPager().removeAllViews();
    }

    /**
     * Ends the current card's session whatever the mode, then has FeedCardManager stop all cards.
     */
    public void stopCurrentCard() {
        FeedCardView current = getCurrentCard();
        if (current != null) {
            current.onInactive();
            StatManager.getInstance().endSession("feeds", null, current.getFeedId() + "");
        }
        FeedCardManager.getInstance().stopAll();
    }

    /**
     * Updates both colors, applies the inherited skinHelper's pending work before touching views
     * and resets it after every tab and card has switched, then redraws.
     */
    @Override
    public void switchSkin() {
        this.paintColor = ResourceUtils.getColor(ResourceIds.Integer.tabBarLine);
        this.bgColor = ResourceUtils.getColor(ResourceIds.Integer.tabBarBackground);
        if (skinHelper.isPending()) {
            skinHelper.apply();
        }
        if (this.getTab() != null) {
            this.getTab().switchSkin();
            this.getTab().invalidate();
        }
        if (getViewPager() != null) {
            for (int i = 0; i < getViewPager().getPageCount(); i++) {
                FeedCardView view = getCardView(i);
                if (view != null) {
                    view.switchSkin();
                }
            }
        }
        skinHelper.reset();
        invalidate();
    }

    /**
     * Only pauses the card; no session is ended, unlike stopCurrentCard.
     */
    public void pauseCurrentCard() {
        FeedCardView current = getCurrentCard();
        if (current != null) {
            current.pause();
        }
    }

    /**
     * Repeats the active branch of reportCurrentCard for the current card alone, leaving other
     * cards and dataCallback untouched.
     */
    public void resumeCurrentCard() {
        FeedCardView current = getCurrentCard();
        if (current != null) {
            current.onActive();
            if (mode == 3) {
                StatManager.getInstance().startSession("feeds", null, current.getFeedId() + "");
                StatManager.getInstance().setScene("home", (byte) 0,
                        current.getFeedId() + "");
                FeedStats.reportFormatted("ADHF16_%d", current.getFeedId());
            }
        }
    }

    /**
     * Keeps the feed items and two arrays parallel to them, cardViews for pages and tabViews for
     * tab views, sized by setItems and filled lazily. It registers with FeedsDataStore and routes
     * every incoming list through postFeeds, so lists are replaced on the main looper.
     */
    private class FeedCardAdapter extends
            QBPagerAdapter implements
            FeedDataListener {
        /**
         * Replaced in place by setItems; getItems returns this same list, which HomeTabAdapter
         * updates directly.
         */
        private ArrayList<FeedItem> feedItems = new ArrayList<FeedItem>();
        private Context context;
        private View cardViews[] = null;
        private View tabViews[] = null;
        private boolean isLarge = false;

        public FeedCardAdapter(Context context, boolean isLarge) {
            this.context = context;
            this.isLarge = isLarge;
            // Registering here lets onFeedsLoaded deliver later lists for scene 2.
            FeedsDataStore.getInstance().addListener(this);

            this.loadInitialFeeds();
        }

        /**
         * Defers setItems to uiHandler; a null or empty list is still posted and then ignored by
         * setItems.
         */
        private void postFeeds(final List<FeedItem> feeds) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    setItems(feeds);
                }
            });
        }

        /**
         * Uses FeedDataManager's feeds when hasData for type 4 is true and the list is non-empty,
         * otherwise the data source's default feeds; e.g. hasData true with an empty list falls
         * back to the defaults.
         */
        private void loadInitialFeeds() {
            ArrayList<FeedItem> list = null;
            if (FeedDataManager.getInstance().hasData((byte) 4)) {
                list = FeedDataManager.getInstance().getFeeds();
            }
            postFeeds(list == null || list.size() == 0
                    ? HomePageController.getInstance().getFeedsDataSource().getDefaultFeeds() : list);
            // Sends the same behavior code onTabSelected sends for position 0.
            StatManager.getInstance().userBehavior("BMSY13");
        }

        @Override
        public int getCount() {
            return feedItems == null ? 0 : feedItems.size();
        }

        @Override
        public void onPageSelected(int position) {
            // Selecting position 2 posts the data source's category feeds, which setItems applies
            // like any other list.
            if (position == 2) {
                postFeeds(HomePageController.getInstance().getFeedsDataSource().getCategoryFeeds());
            }
        }

        /**
         * A null or empty list is ignored and the current cards stay. Otherwise old FeedCardViews
         * and web pages are destroyed and taken off the pager. Both arrays are reallocated with
         * every slot null, so cards and tabs are rebuilt lazily for the new items.
         */
        protected void setItems(List<FeedItem> items) {
            if (items != null && items.size() > 0) {
                if (cardViews != null) {
                    for (int i = 0; i < cardViews.length; i++) {
                        View view = cardViews[i];
                        if (view instanceof FeedCardView) {
                            ((FeedCardView) view).destroy();
                        } else if (view instanceof WebPage) {
                            ((WebPage) view).destroy();
                        }
                        if (view != null && view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    }
                }
                // Fresh arrays of the new size, all slots null, so pages and tabs are rebuilt on
                // demand for the new items.
                cardViews = new View[items.size()];
                tabViews = new View[items.size()];
                feedItems.clear();
                feedItems.addAll(items);
                // Triggers the observer, which posts message 1, and makes the pager ask
                // getItemPosition about its current pages.
                notifyDataSetChanged();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == obj;
        }

        /**
         * A page that setItems dropped is no longer in cardViews, so the pager makes the new one.
         */
        @Override
        public int getItemPosition(Object object) {
            return cardViews != null && Arrays.asList(cardViews).contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
        }

        /**
         * True from two items up; updateBottomBar uses it to decide whether the tab bar is shown.
         */
        public boolean hasMultiple() {
            return this.getCount() > 1;
        }

        /**
         * Linear search returning the first matching position, or -1 when nothing matches or there
         * are no items.
         */
        public int getPositionById(int id) {
            if (feedItems != null) {
                for (int i = 0; i < feedItems.size(); i++) {
                    if (feedItems.get(i).id == id) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives an empty title for positions past the list or for null items, so callers can
            // call toString safely.
            String title = "";
            if (feedItems != null && position < feedItems.size()) {
                FeedItem item = feedItems.get(position);
                title = item != null ? item.title : "";
            }
            return title;
        }

        /**
         * Destroys each cached FeedCardView and releases both arrays; clearTabs removes the
         * pager's child views afterwards.
         */
        public void clearCards() {
            if (cardViews != null) {
                for (int i = 0; i < cardViews.length; i++) {
                    View view = cardViews[i];
                    if (view instanceof FeedCardView) {
                        ((FeedCardView) view).destroy();
                    }
                }
            }
            cardViews = null;
            tabViews = null;
        }

        public View getCardView(int position) {
            View view = null;
            // A position counts only if it is below both the item count and the array length,
            // since the two can differ after clearCards.
            if (position < getCount() && cardViews != null
                    && position < cardViews.length) {
                view = cardViews[position];
            }
            return view;
        }

        public View[] getCardViews() {
            return cardViews;
        }

        public View[] getTabViews() {
            return tabViews;
        }

        public ArrayList<FeedItem> getItems() {
            return this.feedItems;
        }

        /**
         * Builds a text tab the first time a position is asked for and caches it in tabViews;
         * returns null when the arrays are absent or the position is past them.
         */
        @Override
        public View getTabView(int position) {
            View view = null;
            if (tabViews != null && position < tabViews.length) {
                view = tabViews[position];
                if (view == null) {
                    SimpleImageTextView tabView = new SimpleImageTextView(
                            context);
                    tabView.setText(getPageTitle(position).toString());
                    int wh = ViewGroup.LayoutParams.MATCH_PARENT;
                    tabView.setPadding(0, 0, 0, 0);
                    tabView.setTextColorIds(ResourceIds.Integer.tabText,
                            ResourceIds.Integer.tabTextSelected);
                    tabView.setTextSize(this.isLarge ? ResourceUtils
                            .getDimensionPixelSize(ResourceIds.Layout.textSizeLarge)
                            : ResourceUtils
                            .getDimensionPixelSize(ResourceIds.Layout.textSizeSmall));
                    tabView.setContentGravity(Gravity.CENTER);
                    tabView.setFocusable(true);
                    // Starts at cardWidthNormal wide; calcOffset later overwrites the width with
                    // the unit width for the orientation.
                    tabView.setLayoutParams(new ViewGroup.LayoutParams(
                            cardWidthNormal, wh));
                    tabViews[position] = tabView;
                    view = tabView;
                }
            }
            return view;
        }

        /**
         * Builds and caches a FeedCardView for a slot on first use, then reuses it. Returns null
         * when the position is out of range or the arrays are absent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = null;
            if (position < getCount() && cardViews != null
                    && position < cardViews.length) {
                pageView = cardViews[position];
                if (pageView == null) {
                    FeedCardView fcv = new FeedCardView(container
                            .getContext(), feedItems.get(position),
                            dataCallback, drawCount == 0);
                    fcv.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    cardViews[position] = fcv;
                    pageView = fcv;
                }
                // A cached view that destroyItem took off the pager has no parent and is added
                // back; one still attached is reused as it is.
                if (pageView.getParent() == null) {
                    container.addView(pageView);
                }
                // onInstantiated runs on every instantiation, including reuse of a cached card.
                if (pageView instanceof FeedCardView) {
                    ((FeedCardView) pageView).onInstantiated();
                }
            }
            return pageView;
        }

        /**
         * Only takes the view off the container it belongs to; the view stays in cardViews so
         * instantiateItem can reuse it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            if (position < getCount() && cardViews != null
                    && position < cardViews.length) {
                View view = cardViews[position];
                if (view != null && view.getParent() == container) {
                    container.removeView(view);
                }
            }
        }

        @Override
        public void onFeedsLoaded(int scene, List<FeedItem> items,
                boolean multiTimeCache) {
            // Lists for other scenes are ignored.
            if (scene == 2) {
                postFeeds(items);
            }
        }

        /**
         * Returns 0 for a width below 1, no items or a single tab. Otherwise the spare width is
         * split over the gaps between tabs and halved; e.g. width 1000, unit 200, four items:
         * total 800, (1000 − 800) / 3 = 66, halved to 33. A width narrower than the total gives a
         * negative offset.
         */
        public int calcOffset(int width, boolean isLandscape) {
            int offset = 0;
            if (width >= 1 && getCount() != 0) {
                int unitWidth = isLandscape ? cardWidthLarge : cardWidthNormal;
                int totalWidth = unitWidth * getCount();
                for (int i = 0; i < getCount(); i++) {
                    // Dispatches to the subclass's getTabView, so this call may create tab views;
                    // null views keep no width.
                    View view = getTabView(i);
                    if (view != null) {
                        ViewGroup.LayoutParams vpl = view
                                .getLayoutParams();
                        if (vpl == null) {
                            view.setLayoutParams(new ViewGroup.LayoutParams(unitWidth,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        } else {
                            vpl.width = unitWidth;
                        }
                    }
                }
                // Divides by the number of gaps between tabs, one fewer than the tab count.
                if (tabViews != null && tabViews.length > 1) {
                    offset = (width - totalWidth)
                            / (tabViews.length - 1);
                }
                offset /= 2;
            }
            return offset;
        }
    }

    /**
     * Puts embedded pages from webCreator at positions 2 and 3 and icon tabs at positions 0 to 3.
     * It is also the WebCreatorListener and WebPageListener for those pages; apart from
     * onPageReplaced, its listener and host methods do nothing or return null, false or 0.
     */
    public class HomeTabAdapter extends FeedCardAdapter implements
            WebCreatorListener, FeedDataListener, WebPageListener {

        private Context context;
        /**
         * Passed this adapter as listener, so page events and replacements for the embedded pages
         * come back here.
         */
        PageFactory webCreator;

        public HomeTabAdapter(Context context, boolean isLarge) {
            super(context, isLarge);
            this.context = context;
            webCreator = new PageFactory(this.context, this) {
                /** The novel tab embeds the novel module's page container; a window opens novel addresses in the novel window. */
                @Override
                public PageHolder obtain(String url, WebCreatorListener requester) {
                    PageHolder holder = super.obtain(url, requester);
                    INovelAccessPoint point = holder.page == null && url.startsWith("qb://ext/novel") ? NovelAccessManager.getInstance().getAccessPoint() : null;
                    INovelInterface novel = point == null ? null : point.accessByAppType(NovelUrlUtils.getAppType(url));
                    holder.page = novel == null ? holder.page : novel.createNovelContainer(null);
                    return holder;
                }
            };
        }

        /**
         * Builds a vertical icon-over-text tab whose view id is its position, with separate icons
         * and colors for the selected state.
         */
        private IconTextView createTabView(int pos, int iconRes,
                int iconResSelected, String title) {
            IconTextView tabView = new IconTextView(context, 3);
            tabView.setOrientation(LinearLayout.VERTICAL);
            tabView.setTextSize(ResourceUtils.getDimensionFloat(Resources.Dimen.tabTextSize));
            tabView.setSpacing(ResourceUtils.getDimension(Resources.Dimen.tabIconSpacing));
            tabView.setTextColors(ResourceIds.Integer.tabTitleText, ResourceIds.Integer.tabTitleTextSelected,
                    0, 127);
            tabView.setText(title);
            tabView.textView.setPadding(0, 0, 0, 0);
            tabView.setId(pos);
            tabView.setGravity(Gravity.CENTER_HORIZONTAL);
            tabView.setFocusable(true);

            tabView.setIcons(iconRes, ResourceIds.Integer.tabIcon,
                    iconResSelected,
                    ResourceIds.Integer.tabIconSelected, 0, 128);
            return tabView;
        }

        /**
         * Gives icon tabs for positions 0 to 3 and caches them in the shared tabViews array. Other
         * positions get no tab and nothing is cached, so they return null each time.
         */
        @Override
        public View getTabView(int position) {
            View tabView = super.getTabViews() == null
                    || position >= super.getTabViews().length ? null
                    : super.getTabViews()[position];
            if (null == tabView && super.getTabViews() != null
                    && position < super.getTabViews().length) {
                IconTextView simpleTab = null;
                String title = getPageTitle(position).toString();
                switch (position) {
                    case 0:
                        simpleTab = createTabView(position,
                                ResourceIds.Drawable2.tabDiscover,
                                ResourceIds.Drawable2.tabDiscoverSelected, title);
                        tabView = simpleTab;
                        break;
                    case 1:
                        simpleTab = createTabView(position,
                                ResourceIds.Drawable2.tabHot,
                                ResourceIds.Drawable2.tabHotSelected, title);
                        tabView = simpleTab;
                        break;
                    case 2:
                        simpleTab = createTabView(position,
                                ResourceIds.Drawable2.tabRead,
                                ResourceIds.Drawable2.tabReadSelected, title);
                        tabView = simpleTab;
                        break;
                    case 3:
                        simpleTab = createTabView(position,
                                ResourceIds.Drawable2.tabNovel,
                                ResourceIds.Drawable2.tabNovelSelected, title);
                        tabView = simpleTab;
                        break;
                }
                if (tabView != null) {
                    // Padding is set only on new tabs; cached ones keep what they had.
                    tabView.setPadding(paddingLeft, paddingTop, 0, 0);
                    super.getTabViews()[position] = tabView;
                    return tabView;
                }
            }
            return tabView;
        }

        /**
         * Position 2 gets the read portal page and position 3 the novel page from webCreator; all
         * other positions get a FeedCardView. Every built page is cached in cardViews like the
         * base class does.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pageView = null;
            if (position < getCount() && super.getCardViews() != null
                    && position < super.getCardViews().length) {
                ArrayList<FeedItem> items = super.getItems();
                // Sets the item's status to 5 on every instantiation, before the cache is checked.
                items.get(position).status = 5;
                pageView = super.getCardViews()[position];
                if (pageView == null) {
                    if (position == 2) {
                        // The adapter is passed as requester, so it is the listener the
                        // PageFactory pages report to.
                        PageFactory.PageHolder cr = webCreator
                                .obtain("qb://ext/read", this);
                        if (cr.page != null) {
                            cr.page.loadUrl("qb://ext/read/portal?b_f=001203&bizid=2&mttChannel=001203");
                            pageView = (View) cr.page;
                        }
                    } else if (position == 3) {
                        PageFactory.PageHolder cr = webCreator
                                .obtain("qb://ext/novel", this);
                        if (cr.page != null) {
                            cr.page.loadUrl("qb://ext/novel");
                            pageView = (View) cr.page;
                        }
                    } else {
                        FeedCardView fcv = new FeedCardView(container
                                .getContext(), items.get(position),
                                dataCallback, drawCount == 0);
                        pageView = fcv;
                    }
                    // When webCreator yields no page, a blank View fills the slot so the slot is
                    // cached and the pager still gets a view.
                    if (pageView == null) {
                        pageView = new View(container.getContext());
                    }
                    pageView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    // Caching here means later instantiations reuse the same page instead of
                    // loading the url again.
                    super.getCardViews()[position] = pageView;
                }
                if (pageView.getParent() == null) {
                    container.addView(pageView);
                }
                if (pageView instanceof FeedCardView) {
                    ((FeedCardView) pageView).onInstantiated();
                }
            }
            return pageView;
        }

        /**
         * The embedded pages' load, title and progress events are received and dropped here.
         */
        @Override
        public void onPageStarted(WebPage page, String url,
                Bitmap favicon) {

        }

        @Override
        public void onPageUpdate(WebPage page) {

        }

        @Override
        public void onTitleReceived(WebPage page, String title) {

        }

        @Override
        public void onHeadersReceived(WebPage page,
                HashMap<String, String> headers) {

        }

        @Override
        public void onPageFinished(WebPage page, String url) {

        }

        @Override
        public boolean shouldOverrideUrl(WebPage page,
                String url) {
            return false;
        }

        @Override
        public void onLoadProgress(WebPage page, int newProgress) {

        }

        @Override
        public void scheduleHistoryUpdate(HistoryItem item,
                boolean isCreate) {

        }

        /**
         * Views offered to the host are not attached; instantiateItem alone places pages into the
         * pager.
         */
        @Override
        public void addView(View v,
                android.view.ViewGroup.LayoutParams params) {

        }

        @Override
        public void updateAddressBar(WebPage page) {

        }

        @Override
        public void onPageLoading(WebPage page, String url) {

        }

        @Override
        public void postInvalidate() {

        }

        @Override
        public PageFactory.PageHolder getPageHolder() {
            // Returns a new empty holder on each call, so nothing is kept between calls.
            return new PageFactory.PageHolder();
        }

        @Override
        public boolean hasExtension() {
            return false;
        }

        @Override
        public void ensureExtension() {

        }

        @Override
        public byte getLastType() {
            return 0;
        }

        @Override
        public void resetType() {

        }

        @Override
        public NavState getNavState() {
            return null;
        }

        @Override
        public void onPreLoad() {

        }

        @Override
        public ExtensionView getExtensionView() {
            return null;
        }

        @Override
        public void addListener(WebPageHost.PageListener listener) {

        }

        @Override
        public void removeListener(WebPageHost.PageListener listener) {

        }

        @Override
        public void onPageRefresh(WebPage page) {

        }

        @Override
        public void onBackAnimationStart() {

        }

        @Override
        public void onBackAnimationFinish() {

        }

        @Override
        public int getTabId() {
            return 0;
        }

        @Override
        public WebPage getActivePage() {
            return null;
        }

        @Override
        public void onTabHostChanged(int window, String incognito,
                String window2) {

        }

        @Override
        public void restoreState(Bundle savedInstanceState) {

        }

        @Override
        public void onSslError(int error, String url, String referer) {

        }

        @Override
        public void onDownloadStart(int id, String streamingUrl,
                String thumb) {

        }

        @Override
        public byte getNavType() {
            return 0;
        }

        @Override
        public View getView() {
            // The host has no view of its own to offer.
            return null;
        }

        @Override
        public void onReceivedError(WebPage page, int errCode,
                String url, String errDesc) {
        }

        @Override
        public void onRemoved() {

        }

        @Override
        public boolean onCreateWindow(WebPage page, boolean dialog,
                boolean userGesture, Message resultMsg) {
            // Requests for new windows are declined.
            return false;
        }

        /**
         * page is cast to ContainerPage, and its scene name picks slot 2 or slot 3. The
         * replacement page loads the same url that instantiateItem used for that slot. It is then
         * added inside the existing ContainerPage, so cardViews must already hold at least four
         * slots.
         */
        @Override
        public void onPageReplaced(WebPage page, WebPage oldPage) {
            View[] pageViews = getCardViews();
            ContainerPage cPage = (ContainerPage) page;
            if (TextUtils.equals(cPage.getContainerSceneName(),
                    "InfoContainer")) {
                // The page is attached only when slot 2 holds a ContainerPage; a FeedCardView or
                // placeholder there leaves it unattached.
                if (pageViews[2] instanceof ContainerPage) {
                    page.loadUrl("qb://ext/read/portal?b_f=001203&bizid=2&mttChannel=001203");
                    ((ContainerPage) pageViews[2])
                            .addView((View) page);
                }
            } else if (TextUtils.equals(cPage.getContainerSceneName(),
                    "NovelContainer")) {
                // Same rule for the novel slot: nothing is attached unless slot 3 holds a
                // ContainerPage.
                if (pageViews[3] instanceof ContainerPage) {
                    page.loadUrl("qb://ext/novel");
                    ((ContainerPage) pageViews[3]).addView((View) page);
                }
            }
        }

        @Override
        public void clearExtraViews() {

        }

        @Override
        public void onRenderStatus(int progress, int max) {

        }

        @Override
        public void onHistoryChanged(WebPage page, String oldUrl,
                int newState) {

        }

        @Override
        public void onPageSwitched(WebPage page) {

        }
    }
}
