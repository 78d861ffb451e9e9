/*
 * Turns one feed tab's cards into rows of an editable recycler list and drives that tab's loading,
 * refreshing and paging. Results reach onDataLoaded and onTabStateChanged, which convert cards
 * with toItems, set row spacing with layoutItems and insertItems, and post a message code to
 * FeedHandler; the handler then updates the footer, the refresh header and any follow-up loads on
 * the main looper. loadState is the shared guard: most request paths run only when it is 1, each
 * sets its own busy value, and both callbacks reset it to 1. Load-more results are held in
 * pendingItems and reach the list only through flushPending. Refreshes go from tryRefresh or
 * requestRefresh to handler case 4 or 7, then to onRefresh, which fetches type 1 (shallow) or 255
 * (deep).
 */
package com.tencent.mtt.browser.homepage.view.feed;

import MTT.FeedRedPointEchoMsg;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.http.Apn;
import com.tencent.common.imagecache.ImageCacheManager;
import com.tencent.common.imagecache.core.datasource.DataSource;
import com.tencent.common.imagecache.imagepipeline.datasource.ImageDataSource;
import com.tencent.common.imagecache.imagepipeline.listener.RequestListener;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.homepage.HomePageController;
import com.tencent.mtt.browser.homepage.data.CardUtils;
import com.tencent.mtt.browser.homepage.data.FeedDataManager;
import com.tencent.mtt.browser.homepage.data.FeedTabInfo;
import com.tencent.mtt.browser.homepage.data.HomeCard;
import com.tencent.mtt.browser.homepage.data.HomeConfig;
import com.tencent.mtt.browser.homepage.data.HomeDataListener;
import com.tencent.mtt.browser.homepage.data.HomePageDataManager;
import com.tencent.mtt.browser.homepage.data.TabCacheStore;
import com.tencent.mtt.browser.push.redpoint.FeedRedPointManager;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.external.resources.ResourceIds;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableItemView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as adapter and as listener. The constructor registers it for broadcasts and for item
 * events, every fetchFeeds call passes it as the listener, and card views that accept one get it
 * as their TabDataListener.
 */
public class HomeFeedView extends EditableRecyclerAdapter
        implements BroadcastListener, HomeDataListener, TabDataListener,
        EditableRecyclerAdapter.OnItemEventListener {
    /**
     * Resolved once when the class is initialised. getTitle formats the update count into
     * titleFormat. The two hints are picked by connectivity when a forced shallow refresh fails in
     * handler case 6.
     */
    protected static final String titleFormat = ResourceUtils.getString(ResourceIds.Strings.feedsUpdateCount);
    protected static final String defaultTitle = ResourceUtils.getString(ResourceIds.Strings.feedsUpToDate);
    protected static final String connectedHint = ResourceUtils.getString(ResourceIds.Strings.feedsLoadFailed);
    protected static final String disconnectedHint = ResourceUtils.getString(ResourceIds.Strings.feedsNoNetwork);
    /**
     * Set from the noMore argument of tryRefresh and requestRefresh, and forced true by a plain
     * onRefresh. When true, the handler plays the list's refresh animation and shows a result
     * toast instead of just finishing the refresh.
     */
    protected boolean forceRefresh = false;
    /**
     * Set when a load-more yields nothing to show. While it is set and the tab has a tip,
     * requestData(false) refuses to fetch. Non-empty results and refreshes clear it.
     */
    private boolean needsRetry = false;
    protected FeedContainer listView = null;
    private FeedTabInfo tabInfo = null;
    /**
     * Refresh kind waiting for onRefresh: 1 none, 2 shallow (fetch type 1), 4 deep (fetch type
     * 255). onResume also stores computeLoadType's results 1 to 3 here.
     */
    private byte pendingType = 1;
    /**
     * 1 is idle and is the only value for which isLoading returns false. The busy values are 2
     * load-more, 3 deep refresh fetch, 4 shallow refresh fetch, 5 refresh requested and 6
     * next-page fetch.
     */
    private byte loadState = 1;
    /**
     * Older history is merged into a load-more result at most once per adapter, because nothing in
     * this class sets this flag back to false.
     */
    private boolean hasLoadedExtra = false;
    /**
     * Keys of dedup-needing cards already shown, so later batches skip them. Cleared on a reload
     * after a full load, on result flag bit 1, and by loadTabItems.
     */
    private ArrayList<String> excludedKeys = new ArrayList<String>();
    /**
     * Start time of the last fetch made here. It stays 0 until the first one, and until then
     * computeLoadType falls back to the stored refresh time.
     */
    private long lastLoadTime = 0;
    private int orientation = 0;
    /**
     * Set when onTabStateChanged reports option 2. While it is set and less than cacheDuration
     * minutes have passed since lastLoadTime, isCacheExpired returns true and load or refresh
     * requests are ignored.
     */
    private boolean fromCache = false;
    /**
     * Load-more rows waiting for flushPending. pendingHasMore tells flushPending to add the tip
     * row after them.
     */
    private ArrayList<FeedItem> pendingItems = null;
    private boolean pendingHasMore = false;
    protected boolean isForeground = false;
    /**
     * Set by onDataChanged. It lets handler case 2 flush buffered rows even while scrollState is
     * 1.
     */
    protected boolean dataLoaded = false;
    /**
     * Last state or message code received for this tab. It decides whether the next batch clears
     * the list (after 253), and what onResume and connectivity changes do.
     */
    private int currentMessageType = 0;
    /**
     * Bound to the main looper, so the UI part of every load step runs on the main thread
     * whichever thread posts the message.
     */
    private FeedHandler handler = new FeedHandler();
    /**
     * When true, the first page request after a full load (handler cases 14 and 15) waits 300 ms.
     * Those cases clear it afterwards.
     */
    protected boolean showOnResume = false;
    /**
     * Lets handler cases 4 and 7 call onRefresh directly without onRefresh overwriting pendingType
     * and forceRefresh.
     */
    private boolean skipNextRefresh = false;

    public HomeFeedView(FeedContainer listView, FeedTabInfo tab, boolean showOnResume) {
        super(listView);
        BrowserEngine.getInstance().addBroadcastListener(this);
        this.listView = listView;
        this.tabInfo = tab;

        // The header's content offset is set between two footer-state changes, ending at state 0.
        // Neither call re-notifies the list, because reset is false.
        showTabAt(1, false);
        View view = findViewByPosition(getHeaderPosition());

        if (view instanceof EditableItemView) {
            ((EditableItemView) view).setContentOffset(0, ResourceIds.Dimens.headerHeight);
        }
        showTabAt(0, false);
        setOnItemEventListener(this);
        // This is read before initLoad, so heights measured during the synchronous cache load use
        // the width for the current orientation.
        orientation = listView.getResources().getConfiguration().orientation;
        initLoad();
        this.showOnResume = showOnResume;
    }

    /**
     * Sends the factory's cached cards through the normal onDataLoaded path as type 254, with no
     * attributes and no flags. They therefore take the same conversion and insertion steps as
     * fetched data.
     */
    private void requestTabData() {
        onDataLoaded(getTabId(), 254,
                HomePageController.getInstance().getCardFactory().getCachedCards(getTabId()), null,
                (byte) 0);
    }

    private void clearExcluded() {
        excludedKeys.clear();
    }

    /**
     * Counts boot rows, tab tip rows and stick-type-1 cards anywhere in the list. Callers use the
     * count as the insertion point for new feeds and as the number of leading holders to drop, so
     * they rely on these rows being at the head of the list.
     */
    private int countPinnedItems() {
        int count = 0;

        for (int i = 0; i < getDataCount(); i++) {
            FeedItem item = getItemAt(i);

            // 65532: boot item, 65533: tab tip item
            if (item.itemType == 65532 || item.itemType == 65533) {
                count++;
                continue;
            }

            if (item.data instanceof HomeCard && ((HomeCard) item.data).getStickType() == 1) {
                count++;
                continue;
            }
        }

        return count;
    }

    /**
     * Keeps the special rows found in positions 0 and 1 plus extra more rows, and removes
     * everything after them. When extra is above 0, the kept range is stretched over any run of
     * group cards (type 12), pinned children or type 32766 rows. Example: boot row at 0, plain
     * card at 1 and extra 10 give top 11; if rows 11 to 13 are a group card and two pinned
     * children, top becomes 14 and rows from 14 on are removed.
     */
    private void fillTopSlots(int extra) {
        if (getDataCount() == 0) {
            return;
        }

        int top = 0;

        // Only the first two positions are checked, so at most two leading special rows are
        // counted.
        for (int i = 0; i < 2; i++) {
            FeedItem item = getItemAt(i);

            if (item == null) {
                continue;
            }

            if (item.data instanceof HomeCard && ((HomeCard) item.data).getStickType() == 1) {
                top++;
                continue;
            }

            if (item.itemType == 65532 || item.itemType == 65533) {
                top++;
                continue;
            }
        }

        // With extra 0 nothing is stretched, so only the special rows seen in positions 0 and 1
        // survive.
        if (extra > 0) {
            top += extra;

            // keep group cards, their children and guide items together with the top slots
            while (top < getDataCount()) {
                FeedItem item = getItemAt(top);

                if (item == null || item.itemType != 12 && !item.pinned && item.itemType != 32766) {
                    break;
                }

                top++;
            }
        }

        removeDataHolders(top, getDataCount() - top);
    }

    /**
     * Returns null for holders of other classes, and callers treat that as an absent row.
     */
    private FeedItem getItemAt(int position) {
        DataHolder item = getDataHolder(position);

        if (item instanceof FeedItem) {
            return ((FeedItem) item);
        } else {
            return null;
        }
    }

    /**
     * Separator row of type 65534 that carries only the tab id in a Bundle. isSameKind treats it
     * as unlike any other type, and refreshSpecialItems removes it.
     */
    private FeedItem createMoreItem() {
        FeedItem tip = new FeedItem();
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", getTabId());
        tip.data = bundle;
        tip.itemType = 65534;
        tip.updateHeight();
        return tip;
    }

    private void removePinnedItems() {
        removeDataHolders(0, countPinnedItems());
    }

    /**
     * Before the boot (65532) and separator (65534) rows are removed, the row just above each one
     * gets divider on and gap off, since nothing will separate it from what follows any more. A
     * row at index 0 has no predecessor to adjust.
     */
    private void refreshSpecialItems() {
        ArrayList<DataHolder> items = getDataHolders();

        if (items == null || items.size() < 1) {
            return;
        }

        int size = items.size();
        DataHolder item;

        for (int i = 0; i < size; i++) {
            item = items.get(i);

            if ((item.itemType == 65532 || item.itemType == 65534) && i > 0) {
                DataHolder dropItem = items.get(i - 1);

                if (dropItem instanceof FeedItem) {
                    ((FeedItem) dropItem).setSpacing(true, false);
                }
            }
        }

        removeDataHoldersOfType(65532);
        removeDataHoldersOfType(65534);
    }

    /**
     * List row built either from a HomeCard or from a Bundle or tab for special rows. itemType
     * selects the card view, and itemHeight comes from the card factory's measurement.
     */
    public class FeedItem extends EditableRecyclerAdapter.DataHolder {
        public boolean pinned = false;
        public int order = 0;
        public int position;
        public ArrayList<ImageDataSource> imageList = null;

        public FeedItem() {
            hasGap = false;
        }

        public FeedItem(HomeCard card) {
            this(card, false);
        }

        /**
         * pinned marks a child of a group card. order falls back to 0 when the card has no
         * sortOrder.
         */
        public FeedItem(HomeCard card, boolean pinned) {
            this.data = card;
            this.itemType = HomePageController.getInstance().getCardFactory().getCardType(card);
            this.order = card.sortOrder != null ? card.sortOrder.intValue() : 0;
            this.pinned = pinned;
        }

        /**
         * close sets the card's divider flag and is ignored for non-card rows; segmented sets the
         * gap. Every caller passes at most one of the two as true.
         */
        public void setSpacing(boolean close, boolean segmented) {
            if (data instanceof HomeCard) {
                ((HomeCard) data).hasDivider = close;
            }

            hasGap = segmented;
        }

        /**
         * Measures the row at the current orientation's width and stores the result in both
         * position and itemHeight. It returns true only when the height changed, which
         * setOrientation uses to decide whether to notify.
         */
        public boolean updateHeight() {
            boolean changed = false;
            int old = itemHeight;
            position = resolveViewType(itemType, data);
            itemHeight = position;
            changed = old != itemHeight;
            return changed;
        }

        /**
         * Starts a prefetch for each image URL of a card row and replaces any earlier handles.
         * Null results are skipped, so imageList holds only requests that were started.
         */
        public void prefetchImages() {
            if (data == null || !(data instanceof HomeCard)) {
                return;
            }

            ArrayList<String> resources = ((HomeCard) data).getImageUrls();

            if (resources == null || resources.size() <= 0) {
                return;
            }

            if (imageList == null) {
                imageList = new ArrayList<ImageDataSource>();
            } else {
                imageList.clear();
            }

            for (String url : resources) {
                DataSource<Void> ref = ImageCacheManager.getInstance()
                        .prefetchImage(url, (RequestListener) null);

                if (ref == null) {
                    continue;
                }

                imageList.add((ImageDataSource) ref);
            }
        }

        /**
         * Cancels each held request that still has a handle, then empties the list so the same
         * handles are not cancelled twice.
         */
        public void releaseImages() {
            if (imageList == null || imageList.size() <= 0) {
                return;
            }

            for (ImageDataSource ref : imageList) {
                if (ref.getRequestHandle() != null) {
                    ref.getRequestHandle().cancel();
                }
            }

            imageList.clear();
        }
    }

    /**
     * The trailing tip row is allowed only when the tab has both a non-empty tip title and a
     * non-empty tip URL.
     */
    private boolean hasValidTab() {
        return tabInfo != null && !TextUtils.isEmpty(tabInfo.tipTitle) && !TextUtils.isEmpty(tabInfo.tipUrl);
    }

    /**
     * True while fromCache is set and less than cacheDuration minutes have passed since
     * lastLoadTime. Example: cacheDuration 5 allows 300000 ms, so 120000 ms after the last fetch
     * it returns true. A zero duration, or a fetch started here (which clears fromCache), makes it
     * false.
     */
    private boolean isCacheExpired() {
        long now = System.currentTimeMillis();
        int cacheMinutes = tabInfo != null ? tabInfo.cacheDuration : 0;
        return fromCache && (now - lastLoadTime) < cacheMinutes * 60 * 1000;
    }

    private boolean isCollapsed() {
        return false;
    }

    /**
     * Turns cards into rows. Dedup-needing cards whose key is empty or already shown are dropped,
     * and so are cards the factory types as 0. A group card (type 12) becomes its children from
     * loadMoreFeeds, marked pinned, led by the group card itself only when it has a title; a group
     * with no children is dropped. Each key added is recorded so the next batch skips it. Null or
     * empty input gives an empty list.
     */
    private ArrayList<FeedItem> toItems(ArrayList<HomeCard> cards) {
        ArrayList<FeedItem> items = new ArrayList<FeedItem>();

        if (cards == null || cards.size() == 0) {
            return items;
        }

        boolean topStoryMode = isCollapsed();

        for (HomeCard card : cards) {
            // isExcluded treats an empty key as excluded, so a dedup card with no key is never
            // shown.
            if (card.needsDedup() && isExcluded(card.key)) {
                continue;
            }

            if (HomePageController.getInstance().getCardFactory().getCardType(card) == 0) {
                continue;
            }

            card.prepare();

            // type 12 is a group card whose children are loaded separately
            if (card.cardType.intValue() == 12) {
                ArrayList<HomeCard> subList = HomePageController.getInstance()
                        .getDataSource().loadMoreFeeds(card, card.groupId, card.publishTime.longValue());

                if (subList == null || subList.size() <= 0) {
                    continue;
                }

                if (!TextUtils.isEmpty(card.title)) {
                    items.add(new FeedItem(card));

                    if (card.needsDedup()) {
                        excludedKeys.add(card.key);
                    }
                }

                for (HomeCard child : subList) {
                    // Children are checked for duplicates only when both the group and the child
                    // need dedup. Children of type 0 or 12 are skipped, not expanded.
                    if (card.needsDedup() && child.needsDedup() && isExcluded(child.key)) {
                        continue;
                    }

                    int type = HomePageController.getInstance().getCardFactory().getCardType(child);

                    if (type == 0 || type == 12) {
                        continue;
                    }

                    child.prepare();

                    FeedItem item = new FeedItem(child, true);
                    items.add(item);

                    if (topStoryMode) {
                        item.prefetchImages();
                    }

                    if (card.needsDedup() && child.needsDedup()) {
                        excludedKeys.add(child.key);
                    }
                }
            } else {
                FeedItem item = new FeedItem(card);
                items.add(item);

                if (card.needsDedup()) {
                    excludedKeys.add(card.key);
                }

                if (topStoryMode) {
                    item.prefetchImages();
                }
            }
        }

        return items;
    }

    /**
     * Sets each row's spacing against the row after it and returns the rows in order; last is only
     * a predecessor to adjust and is not returned. Pinned next to pinned gets a divider, and
     * pinned next to unpinned gets a gap. A group card (type 12) gets a divider before its first
     * pinned child; any other unpinned row before a pinned one gets a gap. Two unpinned rows get a
     * gap when hasGapBetween says so, otherwise a divider when isSameKind holds. The final row
     * gets a gap only if the factory requires one for its type.
     */
    private ArrayList<DataHolder> layoutItems(ArrayList<FeedItem> items, FeedItem last) {
        FeedItem item = last;
        FeedItem last2;
        ArrayList<DataHolder> layouted = new ArrayList<DataHolder>();

        if (items == null || items.size() == 0) {
            return layouted;
        }

        int count = items.size();

        for (int i = 0; i < count; i++) {
            last2 = item;
            item = items.get(i);

            // A null entry is skipped, and the previous row stays the predecessor of the next one.
            if (item == null) {
                item = last2;
                continue;
            }

            if (last2 != null) {
                if (item.pinned || last2.pinned) {
                    if (last2.pinned == item.pinned) {
                        last2.setSpacing(true, false);
                    } else if (last2.pinned) {
                        last2.setSpacing(false, true);
                    } else if (last2.itemType == 12) {
                        last2.setSpacing(true, false);
                    } else {
                        last2.setSpacing(false, true);
                    }
                } else if (hasGapBetween(last2, item)) {
                    last2.setSpacing(false, true);
                } else {
                    last2.setSpacing(isSameKind(last2, item), false);
                }
            }

            if (i == count - 1) {
                item.setSpacing(false, HomePageController.getInstance().getCardFactory().needsGap(item.itemType));
            }

            layouted.add(item);
        }

        return layouted;
    }

    /**
     * Lays out the new rows on their own, then fixes the two seams: the row above start against
     * the first new row, and the last new row against the row now at start. If their pinned flags
     * differ, the seam gets a gap; otherwise the layoutItems rule for unpinned rows applies.
     * Heights are measured before the rows are inserted, and inserting at the end uses add instead
     * of insert.
     */
    private void insertItems(int start, ArrayList<FeedItem> appended) {
        if (appended == null || appended.size() < 1) {
            return;
        }

        FeedItem before = start > 0 ? getItemAt(start - 1) : null;
        FeedItem after = getItemAt(start);
        ArrayList<DataHolder> newItems = layoutItems(appended, null);
        FeedItem end = appended.get(appended.size() - 1);
        FeedItem begin = appended.get(0);

        if (before != null) {
            if (begin.pinned != before.pinned) {
                before.setSpacing(false, true);
            } else {
                if (hasGapBetween(before, begin)) {
                    before.setSpacing(false, true);
                } else {
                    before.setSpacing(isSameKind(before, begin), false);
                }
            }
        }

        if (after != null) {
            if (end.pinned != after.pinned) {
                end.setSpacing(false, true);
            } else {
                if (hasGapBetween(end, after)) {
                    end.setSpacing(false, true);
                } else {
                    end.setSpacing(isSameKind(end, after), false);
                }
            }
        }

        updateItemStates(newItems);

        if (getDataCount() == start) {
            addDataHolders(newItems);
        } else {
            insertDataHolders(newItems, start, newItems.size());
        }
    }

    /**
     * Tab 3 always puts a gap between rows. Other tabs use a gap when the factory marks either
     * row's type as needing one. A null row never gets a gap.
     */
    private boolean hasGapBetween(FeedItem item1, FeedItem item2) {
        if (item1 == null || item2 == null) {
            return false;
        }

        if (getTabId() == 3 || HomePageController.getInstance().getCardFactory().needsGap(item2.itemType) ||
                HomePageController.getInstance().getCardFactory().needsGap(item1.itemType)) {
            return true;
        }

        return false;
    }

    private boolean isExcluded(String key) {
        return TextUtils.isEmpty(key) || (excludedKeys != null && excludedKeys.contains(key));
    }

    /**
     * Chooses what onResume does: 1 nothing, 2 shallow refresh, 3 boot row. Refresh mode 0 always
     * gives 1, and mode 4 gives 2 once refreshInterval minutes have passed. Other modes give 2
     * after a day (3 when data saving mode is 2), 3 after refreshInterval minutes, else 1.
     * Example: interval 30 minutes, 2 hours since the last load, mode 1: under a day but over 30
     * minutes, so 3.
     */
    private byte computeLoadType() {
        byte type = 1;

        if (HomePageDataManager.getInstance().getRefreshMode() != 0) {
            int networkType = SettingManager.getInstance().getDataSavingMode();
            long now = System.currentTimeMillis();
            long interval = tabInfo.refreshInterval * 60 * 1000;
            long lastLoad = lastLoadTime != 0 ? lastLoadTime :
                    TabCacheStore.getInstance().getLastRefreshTime(getTabId());

            if (HomePageDataManager.getInstance().getRefreshMode() == 4) {
                if (now - lastLoad > interval) {
                    type = 2;
                }
            } else if (now - lastLoad > 86400000) {
                type = networkType == 2 ? (byte) 3 : (byte) 2;
            } else if (now - lastLoad > interval) {
                type = 3;
            } else {
                type = 1;
            }
        }

        return type;
    }

    private void appendItems(ArrayList<FeedItem> items) {
        if (items == null || items.size() < 1) {
            return;
        }

        // The current last row is used as the predecessor only when the list holds more than the
        // leading special rows. New rows placed straight after those rows therefore get no seam
        // adjustment.
        FeedItem before = getDataCount() > countPinnedItems() ?
                getItemAt(getDataCount() - 1) : null;
        ArrayList<DataHolder> newItems = layoutItems(items, before);

        updateItemStates(newItems);
        addDataHolders(newItems);
    }

    /**
     * Only the separator type (65534) breaks kinship: rows of different types still count as the
     * same kind unless one of them is that separator. Example: types 5 and 7 give true, types 5
     * and 65534 give false.
     */
    private boolean isSameKind(FeedItem item1, FeedItem item2) {
        if (item1 == null || item2 == null) {
            return false;
        }

        if (item1.itemType != item2.itemType && (item1.itemType == 65534 || 65534 == item2.itemType)) {
            return false;
        }

        return true;
    }

    /**
     * Starts a load-more (fetch type 2), and only when idle. A non-passive call, from a retry or
     * flushPending, is refused after an empty load-more on a tab with a tip; scroll-end calls are
     * not. After the fetch starts, the time is recorded, the cache mark cleared and loadState set
     * to 2, and handler case 1 removes trailing tips and shows footer state 1.
     */
    private void requestData(boolean passive) {
        if (loadState != 1) {
            return;
        }

        if (!passive) {
            if (needsRetry && hasValidTab()) {
                return;
            }
        }

        if (tabInfo == null || isCacheExpired()) {
            return;
        }

        HomePageController.getInstance().getDataSource().fetchFeeds(getTabId(),
                2, 0, this);

        lastLoadTime = System.currentTimeMillis();
        fromCache = false;
        loadState = 2;
        handler.sendEmptyMessage(1);
    }

    /**
     * Measures every FeedItem, so heights are set before the rows reach the adapter.
     */
    private void updateItemStates(ArrayList<DataHolder> items) {
        if (items == null || items.size() == 0) {
            return;
        }

        for (DataHolder item : items) {
            if (item instanceof FeedItem) {
                ((FeedItem) item).updateHeight();
            }
        }
    }

    /**
     * Local cache mode feeds the factory's cached cards straight into onDataLoaded as type 254.
     * Otherwise a full load of type 253 is requested.
     */
    private void initLoad() {
        if (HomeConfig.useLocalCache) {
            requestTabData();
        } else {
            HomePageController.getInstance().getDataSource().fetchFeeds(
                    getTabId(),
                    253,
                    0, this);
        }
    }

    public void onDestroy() {
        BrowserEngine.getInstance().removeBroadcastListener(this);
    }

    /**
     * If load-more rows are buffered, appends them, adds the tip row when the batch was flagged,
     * empties the buffer and clears dataLoaded. With nothing buffered, it starts the next
     * load-more through requestData(false).
     */
    protected void flushPending() {
        if (pendingItems != null && pendingItems.size() > 0) {
            appendItems(pendingItems);

            if (pendingHasMore) {
                addTipItem();
            }

            pendingItems.clear();
            notifyItemsChanged();
            dataLoaded = false;
            return;
        }

        requestData(false);
    }

    /**
     * The card factory measures the row's type and data at the landscape or portrait width that
     * matches the stored orientation.
     */
    protected int resolveViewType(int type, Object data) {
        int level = orientation == Configuration.ORIENTATION_LANDSCAPE ? FeedUtils.getLandscapeWidth() : FeedUtils.getPortraitWidth();
        return HomePageController.getInstance().getCardFactory()
                .measureHeight(listView.getContext(), level, type, data);
    }

    /**
     * Index of the row that holds this exact card object, compared by reference. Returns -1 when
     * the card is absent or null.
     */
    public int getPosition(HomeCard card) {
        int position = -1;

        if (card != null) {
            ArrayList<DataHolder> list = getDataHolders();

            if (list != null && list.size() != 0) {
                int i = 0;

                for (DataHolder anyItem : list) {
                    if (anyItem instanceof FeedItem && anyItem.data == card) {
                        position = i;
                        break;
                    }

                    i++;
                }
            }
        }

        return position;
    }

    @Override
    public EditableViewHolder createViewHolder(ViewGroup parent, int type) {
        System.currentTimeMillis();
        Context context = parent.getContext();
        FeedHolder holder = new FeedHolder();
        holder.contentView = (View) HomePageController.getInstance().getCardFactory().createCardView(context, type);

        if (holder.contentView instanceof CardCallback) {
            ((CardCallback) holder.contentView).setTabDataListener(this);
        }

        return holder;
    }

    /**
     * Forwards actions 1, 3, 4 and 5 to bindable cards and redraws on action 2. Other actions, and
     * views that are not bindable, are ignored.
     */
    private class FeedHolder extends EditableViewHolder {
        @Override
        public void onStateChanged(int action, int param) {
            if (!(contentView instanceof BindableCard)) {
                return;
            }

            switch (action) {
                case 1:
                case 3:
                case 4:
                case 5:
                    ((BindableCard) contentView).onStateChanged(action);
                    break;

                case 2:
                    contentView.invalidate();
            }
        }
    }

    /**
     * With usePush, a pending echo message for this tab that has text wins, and it is cleared on a
     * background thread. Otherwise tabs 4 and 5, or a count of 0, get the up-to-date text. Any
     * other count is formatted into titleFormat; for example 7 gives the update-count text with 7.
     */
    protected String getTitle(final int total, boolean usePush) {
        if (usePush) {
            FeedRedPointEchoMsg echo = FeedRedPointManager.getInstance().getEchoMsg();
            if (echo != null && echo.tabId == getTabId() &&
                    !TextUtils.isEmpty(echo.text)) {
                final String text = echo.text;
                BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        FeedRedPointManager.getInstance().clearEchoMsg();
                    }
                });
                return text;
            }
        }

        if (getTabId() == 5 || getTabId() == 4 || total == 0) {
            return defaultTitle;
        }

        return String.format(titleFormat, total);
    }

    @Override
    public void onTabStateChanged(int tabId, int state, int option) {
        if (tabId != getTabId()) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = 0;

        switch (state) {
            case 1:
                msg.what = 6;
                break;

            case 2:
                msg.what = 3;
                break;

            case 253:
                msg.what = 15;
                break;

            case 254:
                msg.what = 12;
                break;

            case 255:
                msg.what = 9;
                break;
        }

        loadState = 1;
        currentMessageType = state;
        handler.sendMessage(msg);

        if (option == 2) {
            fromCache = true;
        }
    }

    @Override
    public void onDataLoaded(int tabId, int msgType, ArrayList<HomeCard> cards,
                             Map<String, String> attributes, byte flags) {
        if (tabId != getTabId()) {
            return;
        }

        // When the previous callback for this tab was a full load (253), the list and the dedup
        // keys are emptied before this batch is added.
        if (currentMessageType == 253) {
            clearExcluded();
            removeDataHolders(0, getDataCount());
        }

        // Flag bit 1 resets dedup, so cards shown before can appear again.
        if ((flags & 1) > 0) {
            clearExcluded();
        }

        // Tab 4 hands its city attribute to the list view through handler case 13, on the main
        // looper.
        if (getTabId() == 4 && attributes != null && attributes.containsKey("lifecity")) {
            String city = attributes.get("lifecity");
            Message msg = handler.obtainMessage(13);
            msg.obj = city;
            handler.sendMessage(msg);
        }

        // Flag bit 4 drops the current leading special rows.
        if ((flags & 4) > 0) {
            removePinnedItems();
        }

        if (cards != null && cards.size() > 0) {
            HomeCard head = cards.get(0);

            // A first card with topFlag 1 is taken out of the batch, which changes the caller's
            // list. If it converts to rows, they replace the leading special rows at position 0.
            if (head.topFlag != null && head.topFlag.intValue() == 1) {
                cards.remove(head);

                if (head != null) {
                    ArrayList<HomeCard> subList = new ArrayList<HomeCard>();
                    subList.add(head);

                    ArrayList<FeedItem> adapted = toItems(subList);

                    if (adapted != null && adapted.size() > 0) {
                        removePinnedItems();
                        insertItems(0, adapted);
                    }
                }
            }
        }

        ArrayList<FeedItem> items = toItems(cards);
        Message msg = handler.obtainMessage();
        msg.what = 0;

        switch (msgType) {
            case 1:
                msg.what = 5;
                break;

            case 2:
                msg.what = 2;
                break;

            case 253:
                msg.what = 14;
                break;

            case 254:
                msg.what = 11;
                break;

            case 255:
                msg.what = 8;
                break;
        }

        if (items.size() > 0) {
            // For shallow (1) and deep (255) refreshes, flag bit 1 keeps only the leading special
            // rows. Otherwise pageSize rows beyond them are kept and the rest dropped, before the
            // new rows go on top. A pageSize of 0 trims nothing.
            if (msgType == 1 || msgType == 255) {
                if ((flags & 1) > 0) {
                    fillTopSlots(0);
                } else {
                    int pinnedCount = tabInfo.pageSize;

                    if (pinnedCount > 0) {
                        fillTopSlots(pinnedCount);
                    }
                }
            }

            needsRetry = false;

            int newItemCount = items.size();

            if (msgType == 254) {
                insertItems(countPinnedItems(), items);
                msg.arg1 = newItemCount;
            } else if (msgType == 253) {
                insertItems(countPinnedItems(), items);
                msg.arg1 = newItemCount;
            } else if (msgType == 2) {
                // This local hides the field. It records that no history was found for this batch,
                // and that both sets pendingHasMore and forces arg1 to 0.
                boolean needsRetry = false;

                // On flag bit 2, and once per adapter, stored cards are queried: up to pageSize,
                // with a deadline historyDuration minutes back (1440 when it is 0) and the publish
                // time of the row after the leading special rows. Results are appended behind a
                // separator row. Example: historyDuration 0 gives a deadline 86400000 ms before
                // now.
                if ((flags & 2) > 0 && !hasLoadedExtra) {
                    hasLoadedExtra = true;

                    FeedItem last = getItemAt(countPinnedItems());
                    int maxCount = tabInfo.pageSize;
                    int duration = tabInfo.historyDuration != 0 ? tabInfo.historyDuration : (24 * 60);
                    long deadline = System.currentTimeMillis() - duration * 60 * 1000;
                    long sequence = 0;

                    if (last != null && last.data instanceof HomeCard) {
                        Long seq = ((HomeCard) last.data).publishTime;
                        sequence = seq != null ? seq.longValue() : 0;
                    }

                    ArrayList<HomeCard> list = HomePageController.getInstance()
                            .getDataSource().queryFeeds(getTabId(), maxCount, deadline, sequence, false);

                    if (list != null && list.size() > 0) {
                        items.add(createMoreItem());
                        items.addAll(toItems(list));
                    } else if (hasValidTab()) {
                        needsRetry = true;
                        this.needsRetry = true;
                    }
                }

                // Load-more rows are not inserted here. They wait in pendingItems until handler
                // case 2 or onDataChanged calls flushPending.
                if (pendingItems == null) {
                    pendingItems = items;
                } else if (items != null) {
                    pendingItems.addAll(items);
                }

                pendingHasMore = needsRetry;
                msg.arg1 = newItemCount;

                if (needsRetry) {
                    msg.arg1 = 0;
                }
            } else if (msgType == 255) {
                insertItems(countPinnedItems(), items);
                msg.arg1 = newItemCount;
            } else if (msgType == 1) {
                // On the home tab, when older rows exist, the new batch's last row loses its
                // divider and gap, and a separator row is placed between the new rows and the old
                // ones.
                if (isTabHomepage() && countPinnedItems() != getDataCount()) {
                    FeedItem lastItem = items.get(items.size() - 1);
                    lastItem.setSpacing(false, false);
                    items.add(createMoreItem());
                }

                insertItems(countPinnedItems(), items);
                msg.arg1 = newItemCount;
            }
        } else {
            // An empty load-more sets the retry block. arg1 stays 0, so handler case 2 adds the
            // tip row.
            if (msgType == 2) {
                needsRetry = true;
            }
        }

        loadState = 1;
        currentMessageType = msgType;
        handler.sendMessage(msg);

        // If a cached load arrives while a deep refresh is still waiting for onRefresh, a deep
        // refresh is started with forceRefresh off.
        if (msgType == 254) {
            if (pendingType == 4) {
                tryRefresh(true, false);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position, EditableViewHolder holder) {
        // Only bindable card views handle clicks.
        if (holder == null || !(holder.contentView instanceof BindableCard)) {
            return;
        }

        ((BindableCard) holder.contentView).handleClick();
    }

    @Override
    public void onItemChecked(View view, int position, boolean checked) {
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onBindViewHolder(EditableViewHolder holder, int position) {
        // After the base binding, the card view is reset and any image requests prefetched for the
        // row are cancelled.
        super.onBindViewHolder(holder, position);

        if (holder.contentView instanceof BindableCard) {
            ((BindableCard) holder.contentView).reset();
        }

        FeedItem item = getItemAt(position);

        if (item != null) {
            item.releaseImages();
        }
    }

    @Override
    public void onBindItem(EditableViewHolder holder, int position, int param2) {
        // Binds only when the view's card type matches the row's type, so a view of another type
        // is left unbound.
        DataHolder item = getDataHolder(position);

        if (item == null) {
            return;
        }

        System.currentTimeMillis();

        if (holder.contentView instanceof BindableCard) {
            BindableCard card = ((BindableCard) holder.contentView);

            if (card.getCardType() == item.itemType) {
                try {
                    card.bindData(item.data, isForeground);
                } catch (Throwable t) {
                    FeedUtils.reportException(Thread.currentThread(), t);
                }

                // Exposure is reported only while the page is in the foreground.
                if (isForeground) {
                    FeedUtils.reportExposure(getTabId());
                }
            }
        }
    }

    @Override
    public void onItemRecycled(View view, int position, EditableViewHolder holder) {
    }

    @Override
    public int getLoadThreshold() {
        // Half the list height. With no list view, the threshold is effectively unlimited.
        return listView == null ? Integer.MAX_VALUE : listView.getHeight() / 2;
    }

    /**
     * Runs only when idle, with a tab, with the list not already refreshing, and when
     * isCacheExpired is false. deep selects handler case 7 and a 255 fetch; shallow selects case 4
     * and a type 1 fetch. noMore becomes forceRefresh.
     */
    public void tryRefresh(final boolean deep, final boolean noMore) {
        if (loadState != 1 || tabInfo == null) {
            return;
        }

        if (recyclerView.isRefreshing()) {
            return;
        }

        if (isCacheExpired()) {
            return;
        }

        // loadState 5 blocks other loads until onRefresh starts the fetch and the callback resets
        // it to 1.
        loadState = 5;
        lastLoadTime = System.currentTimeMillis();
        fromCache = false;
        needsRetry = false;
        recyclerView.resetScrollState();

        final int flag = deep ? 7 : 4;
        pendingType = !deep ? (byte) 2 : (byte) 4;
        forceRefresh = noMore;
        // Special rows are removed before the refresh. A shallow refresh shows that at once, while
        // a deep one waits for the result.
        refreshSpecialItems();

        if (!deep) {
            notifyItemsChanged();
        }

        // A list left in a refresh state is reset before the new refresh message is handled.
        if (listView.getRefreshState() != 0) {
            listView.resetRefreshState();
        }

        handler.sendEmptyMessage(flag);
    }

    /**
     * Takes the same steps as tryRefresh but skips the idle, tab and already-refreshing checks, so
     * it also runs while another load is in flight. Only isCacheExpired stops it.
     */
    public void requestRefresh(final boolean deep, final boolean noMore) {
        if (isCacheExpired()) {
            return;
        }

        loadState = 5;
        lastLoadTime = System.currentTimeMillis();
        fromCache = false;
        needsRetry = false;
        recyclerView.resetScrollState();

        final int flag = deep ? 7 : 4;
        pendingType = !deep ? (byte) 2 : (byte) 4;
        forceRefresh = noMore;
        refreshSpecialItems();

        if (!deep) {
            notifyItemsChanged();
        }

        if (listView.getRefreshState() != 0) {
            listView.resetRefreshState();
        }

        handler.sendEmptyMessage(flag);
    }

    /**
     * A deep call waits 300 ms on the main looper before loadNext; otherwise loadNext runs at
     * once.
     */
    protected void refreshDelayed(final boolean deep) {
        if (deep) {
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                public void run() {
                    loadNext();
                }
            }, 300L);
        } else {
            loadNext();
        }
    }

    /**
     * silent is stored as isBoot in the row's Bundle. The row uses the boot type 65532, which
     * refreshSpecialItems and countPinnedItems recognise.
     */
    protected FeedItem createBootItem(boolean silent) {
        FeedItem boot = new FeedItem();
        Bundle bundle = new Bundle();
        bundle.putInt("tabId", getTabId());
        bundle.putBoolean("isBoot", silent);
        boot.data = bundle;
        boot.itemType = 65532;
        boot.updateHeight();
        return boot;
    }

    public HomeCard getFeedAt(int position) {
        FeedItem item = getItemAt(position);
        return item != null && item.data instanceof HomeCard ? (HomeCard) item.data : null;
    }

    protected boolean isTabHomepage() {
        return getTabId() == 1;
    }

    /**
     * Returns 1 when offline, 4 when a refresh is due, and 5 otherwise. On any tab other than 1,
     * an empty list is always due. On Wi-Fi a refresh is due after autoRefreshInterval minutes
     * since the stored refresh time; on other networks after a day, unless data saving mode is 2.
     * Example: on mobile data with mode 2, even a week-old load gives 5.
     */
    protected byte getNetworkState() {
        byte networkState;

        if (!Apn.isNetworkConnected()) {
            networkState = 1;
        } else if (getTabId() != 1 && getDataCount() == 0) {
            networkState = 4;
        } else {
            int networkType = SettingManager.getInstance().getDataSavingMode();
            long lastLoad = TabCacheStore.getInstance().getLastRefreshTime(getTabId());
            long now = System.currentTimeMillis();
            long interval = tabInfo.autoRefreshInterval * 60 * 1000;
            boolean expired = Apn.isWifiMode() ? now - lastLoad > interval :
                    now - lastLoad > 86400000 && networkType != 2;
            networkState = expired ? (byte) 4 : (byte) 5;
        }

        return networkState;
    }

    /**
     * Fetches a type 254 page sized by pageSize, only when idle, and sets loadState 6 so other
     * loads wait for the callback.
     */
    protected void loadNext() {
        if (loadState != 1 || tabInfo == null) {
            return;
        }

        int pinnedCount = tabInfo.pageSize != 0 ? tabInfo.pageSize : 0;
        HomePageController.getInstance().getDataSource().fetchFeeds(getTabId(),
                254,
                pinnedCount, this);

        loadState = 6;
        handler.sendEmptyMessage(10);
    }

    @Override
    public void onRefresh() {
        // Handler cases 4 and 7 set skipNextRefresh before calling this directly, so the pendingType
        // and forceRefresh chosen by tryRefresh survive; a user pull arrives with the flag clear and
        // becomes a shallow forced refresh.
        if (!skipNextRefresh) {
            loadState = 5;
            pendingType = 2;
            forceRefresh = true;
        }

        super.onRefresh();
        refreshSpecialItems();

        // A fetch starts only from idle or a requested refresh, and only when a refresh kind is
        // pending. loadState becomes 3 for deep and 4 for shallow. Setting pendingType back to 1
        // stops a second onRefresh from fetching again.
        if ((loadState == 1 || loadState == 5) && pendingType != 1) {
            loadState = pendingType == 4 ? (byte) 3 : (byte) 4;

            HomePageController.getInstance().getDataSource().fetchFeeds(getTabId(),
                    pendingType == 4 ? 255 : 1, 0, this);

            pendingType = 1;
        }

        // Cleared every time, so the flag affects one call only.
        skipNextRefresh = false;
    }

    @Override
    protected void onScrollEnd() {
        // Scroll-end loads are passive, so an earlier empty result does not block them.
        requestData(true);
    }

    /**
     * Removes trailing tip rows (type 65530) and any non-FeedItem holders at the end, scanning
     * back no further than index 1, so the row at index 0 is never removed. Example: five rows
     * with tips at 3 and 4 stop the scan at 2, and two rows are removed.
     */
    protected void removeExtraItems() {
        if (getDataCount() == 0) {
            return;
        }

        // drop the trailing tip items (type 65530)
        int start;

        for (start = getDataCount() - 1; start > 0; start--) {
            FeedItem item = getItemAt(start);

            if (item != null && item.itemType != 65530) {
                break;
            }
        }

        int num = getDataCount() - (start + 1);
        removeDataHolders(start + 1, num);
    }

    /**
     * Adds a tip row carrying tabInfo, with a gap, at the end when the tab has tip text and URL,
     * unless the last row already is one. The previous last row then gets a gap as well.
     */
    protected void addTipItem() {
        boolean newTip = hasValidTab();

        if (newTip) {
            if (getDataCount() > 0) {
                FeedItem last = getItemAt(getDataCount() - 1);

                if (last != null) {
                    if (last.itemType == 65530) {
                        newTip = false;
                    } else {
                        last.setSpacing(false, true);
                    }
                }
            }

            if (newTip) {
                FeedItem tip = new FeedItem();
                tip.data = tabInfo;
                tip.itemType = 65530;
                tip.setSpacing(false, true);
                tip.updateHeight();
                addDataHolder(tip);
            }
        }
    }

    /**
     * Scroll offset of the header view, or 0 when that view is not an EditableItemView.
     */
    protected int getScrollPosition() {
        int top = 0;
        View child = findViewByPosition(getHeaderPosition());

        if (child instanceof EditableItemView) {
            top = ((EditableItemView) child).scrollOffset;
        }

        return top;
    }

    @Override
    public void onBroadcastReceiver(Intent intent) {
        // After connectivity changes and the network is up, an empty list whose last callback was
        // a refresh or cached load (255, 1 or 254) gets a shallow forced refresh. It goes through
        // requestRefresh, which skips the idle check.
        if (intent == null) {
            return;
        }

        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            if (currentMessageType == 255 ||
                    currentMessageType == 1 ||
                    currentMessageType == 254) {
                if (getDataCount() == 0 && Apn.isNetworkConnected()) {
                    requestRefresh(false, true);
                }
            }
        }
    }

    @Override
    public void onSwipeRefresh() {
        // A swipe refresh is shallow and forced, so the result toast is shown.
        tryRefresh(false, true);
    }

    @Override
    public void notifyItemsChanged() {
        super.notifyItemsChanged();
    }

    /**
     * Sets the footer state. With reset, rows are re-notified only when the header is at offset 0.
     */
    protected void showTabAt(int type, boolean reset) {
        int oldY = getScrollPosition();
        setFooterState(type);

        if (reset && oldY == 0) {
            notifyItemsChanged();
        }
    }

    public boolean isLoading() {
        return loadState != 1;
    }

    /**
     * Marks the page foreground, then does nothing while loading, in local cache mode, or after a
     * full load. After a cached load it runs a deep forced refresh when the network state is 4 or
     * 1. Otherwise computeLoadType chooses between a shallow forced refresh and a boot row at the
     * head.
     */
    public void onResume() {
        isForeground = true;

        if (loadState != 1) {
            return;
        }

        if (HomeConfig.useLocalCache) {
            return;
        }

        if (currentMessageType == 253) {
            return;
        }

        if (currentMessageType == 254) {
            byte networkType = getNetworkState();

            if (networkType == 4) {
                tryRefresh(true, true);
            } else if (networkType == 1) {
                tryRefresh(true, true);
            }

            return;
        }

        pendingType = computeLoadType();

        switch (pendingType) {
            case 2:
                tryRefresh(false, true);
                break;

            case 3:
                refreshSpecialItems();
                FeedItem boot = createBootItem(false);
                insertDataHolder(boot, 0);
                notifyItemsChanged();
                break;
        }
    }

    public void onPause() {
        isForeground = false;
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * Does not scroll: it sets the loading-more flag and shows the footer in the given state,
     * hiding it for 0.
     */
    protected void scrollToPosition(int position, boolean smooth) {
        listView.setLoadingMore(smooth);

        if (position == 0) {
            listView.hideFooter();
        } else {
            listView.showFooter(position);
        }
    }

    @Override
    public void onDataChanged() {
        // dataLoaded stays true only when nothing was buffered, so a later handler case 2 can
        // flush without waiting on scroll state.
        super.onDataChanged();
        dataLoaded = true;
        flushPending();
    }

    @Override
    public void onRetry() {
        requestData(false);
    }

    public int getTabId() {
        return tabInfo == null ? -1 : tabInfo.tabId;
    }

    /**
     * Remeasures every row for the new orientation and notifies only when some height changed.
     * Passing the current orientation does nothing.
     */
    public void setOrientation(int orientation) {
        if (orientation == this.orientation) {
            return;
        }

        this.orientation = orientation;
        ArrayList<DataHolder> list = getDataHolders();
        boolean needUpdate = false;

        if (list != null && list.size() != 0) {
            for (DataHolder item : list) {
                if (item instanceof FeedItem) {
                    needUpdate |= ((FeedItem) item).updateHeight();
                }
            }
        }

        if (needUpdate) {
            notifyItemsChanged();
        }
    }

    /**
     * Clears dedup and queries up to pinnedCount stored cards with zero deadline and sequence.
     * Converted copies go to FeedDataManager, and the cards are returned as rows; toItems may
     * return fewer rows than there were cards.
     */
    public ArrayList<FeedItem> loadTabItems(int pinnedCount) {
        clearExcluded();

        ArrayList<HomeCard> cards = HomePageController.getInstance()
                .getDataSource().queryFeeds(getTabId(), pinnedCount, 0L, 0L, false);
        FeedDataManager.getInstance().updateCards(CardUtils.convert(cards));
        return toItems(cards);
    }

    /**
     * Runs the UI part of each load step on the main looper. Its message codes come from
     * onDataLoaded, onTabStateChanged, requestData, tryRefresh and requestRefresh.
     */
    private class FeedHandler extends Handler {
        public FeedHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Load-more started: trailing tips are removed and footer state 1 is shown.
                    removeExtraItems();
                    showTabAt(1, true);
                    break;

                case 2:
                    // arg1 0 means there is nothing to show, so the tip row and footer state 0
                    // appear. Otherwise buffered rows are flushed now if data has settled or
                    // scrollState is not 1; if not, onDataChanged flushes them later.
                    if (msg.arg1 == 0) {
                        addTipItem();
                        showTabAt(0, false);
                        notifyItemsChanged();
                    } else if (dataLoaded || scrollState != 1) {
                        flushPending();
                    }

                    listView.setLoadingMore(false);
                    break;

                case 3:
                    // Load-more failed: footer state 9 when offline, 10 when online.
                    showTabAt(!Apn.isNetworkConnected() ? 9 : 10, true);
                    listView.setLoadingMore(false);
                    break;

                case 4:
                    // Shallow refresh. A forced refresh on a non-empty list goes through the
                    // list's refresh animation. Otherwise onRefresh runs directly, with
                    // skipNextRefresh keeping the chosen kind. An empty list shows footer state 1
                    // with loading on.
                    listView.scrollToTop(0L);

                    if (forceRefresh && getDataCount() > 0) {
                        listView.startRefresh(false);
                    } else {
                        skipNextRefresh = true;
                        onRefresh();
                    }

                    if (getDataCount() == 0) {
                        scrollToPosition(1, true);
                    }
                    break;

                case 5:
                    // Shallow refresh result; arg1 carries the new row count used in the title.
                    if (forceRefresh) {
                        listView.showRefreshResult(2, getTitle(msg.arg1, false), true, 1200L);
                    } else {
                        listView.finishRefresh(1);
                    }

                    scrollToPosition(0, false);
                    showTabAt(1, true);
                    notifyItemsChanged();
                    break;

                case 6:
                    // Shallow refresh failed; an empty list shows footer 10 when online or 9 when
                    // offline.
                    if (forceRefresh) {
                        String hint = Apn.isNetworkConnected() ? connectedHint : disconnectedHint;
                        listView.showRefreshResult(3, hint, true, 1200L);
                    } else {
                        listView.finishRefresh(1);
                    }

                    if (getDataCount() == 0) {
                        scrollToPosition(Apn.isNetworkConnected() ? 10 : 9, true);
                        break;
                    }

                    scrollToPosition(0, false);
                    break;

                case 7:
                    // Same steps as case 4, for a deep refresh.
                    listView.scrollToTop(0L);

                    if (forceRefresh && getDataCount() > 0) {
                        listView.startRefresh(true);
                    } else {
                        skipNextRefresh = true;
                        onRefresh();
                    }

                    if (getDataCount() == 0) {
                        scrollToPosition(1, true);
                    }
                    break;

                case 8:
                    // Deep refresh result; the title may come from a pending push echo.
                    if (forceRefresh) {
                        listView.showRefreshResult(2, getTitle(msg.arg1, true), true, 1200L);
                    } else {
                        listView.finishRefresh(1);
                    }

                    scrollToPosition(0, false);
                    showTabAt(1, true);
                    notifyItemsChanged();
                    break;

                case 9:
                    // Deep refresh failed; it always finishes without a toast.
                    listView.finishRefresh(1);

                    if (getDataCount() == 0) {
                        scrollToPosition(Apn.isNetworkConnected() ? 10 : 9, true);
                        break;
                    }

                    scrollToPosition(0, false);
                    break;

                case 11: {
                    // Cached rows are in place. On the home tab with no refresh due, a silent boot
                    // row goes on top. When a refresh is due and the page is visible, a deep
                    // forced refresh follows.
                    byte networkState = getNetworkState();

                    if (networkState == 5 && isTabHomepage()) {
                        insertDataHolder(createBootItem(true), 0);
                    }

                    showTabAt(1, true);
                    notifyItemsChanged();

                    if (networkState == 4 && isForeground) {
                        tryRefresh(true, true);
                    }
                    break;
                }

                case 12:
                    // Cached load failed: refresh deeply when a refresh is due and the page is
                    // visible, or when offline. The result toast is forced except on tab 1.
                    scrollToPosition(0, true);

                    if (getNetworkState() == 4 && isForeground) {
                        tryRefresh(true, getTabId() != 1);
                        break;
                    }

                    if (getNetworkState() == 1) {
                        tryRefresh(true, getTabId() != 1);
                    }
                    break;

                case 13:
                    if (msg.obj instanceof String) {
                        String city = (String) msg.obj;
                        listView.setCity(city);
                    }
                    break;

                case 14:
                    // Full load done: notify, then request the first page, delayed 300 ms only
                    // when showOnResume was set.
                    notifyItemsChanged();
                    refreshDelayed(showOnResume);
                    showOnResume = false;
                    break;

                case 15:
                    // Full load failed: a page is still requested, but without notifying.
                    refreshDelayed(showOnResume);
                    showOnResume = false;
                    break;

                default:
                    break;
            }
        }
    }
}
