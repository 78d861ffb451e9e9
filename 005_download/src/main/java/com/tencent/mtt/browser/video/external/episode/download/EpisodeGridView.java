/*
 * Shows one page of episodes as a fixed grid of checkable cells under a range title such as
 * "1-15". The grid is built once at class-wide sizes: always five rows of columnCount cells, with
 * itemsPerPage kept at columnCount × 5. bindEpisodes fills the cells from an episode list and
 * marks the current and already-chosen episodes through the base view's helpers. It rebuilds the
 * grid first whenever night mode or the static page size has changed since the last build. It then
 * hides unused rows and cells and sets the container height from computeHeight, so both sides must
 * keep the same row arithmetic.
 */
package com.tencent.mtt.browser.video.external.episode.download;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.AppUtils;
import com.tencent.mtt.external.resources.Colors;
import com.tencent.mtt.external.resources.Dimens;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBThemedTextView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

import java.util.ArrayList;

public class EpisodeGridView
        extends EpisodeBaseView
{
    /**
     * These pixel sizes are read once when the class loads; computeHeight and rebuildGrid both use
     * them, so the height reported for a page matches the rows actually laid out.
     */
    public static final int headerHeight = ResourceUtils.getDimensionPixelSize(Dimens.episodeGridHeaderHeight);
    public static final int rowHeight = AppContext.getContext().getResources().getDimensionPixelSize(Dimens.episodeGridRowHeight);
    public static final int bottomMargin = ResourceUtils.getDimensionPixelSize(Dimens.episodeGridTitleBottomMargin);
    public static final int topMargin = ResourceUtils.getDimensionPixelSize(Dimens.episodeGridTitleTopMargin);

    private Context context;
    private QBLinearLayout container;
    private QBThemedTextView titleView;
    private ArrayList<EpisodeGridCell> items = new ArrayList();
    private ArrayList<QBLinearLayout> rows = new ArrayList();
    /**
     * Static, so a change through setColumnCount reaches every grid instance; each instance
     * notices it on its next bindEpisodes by comparing with cachedItemsPerPage.
     */
    public static int columnCount = 3;
    public static int itemsPerPage;
    public boolean nightMode = false;
    /**
     * Page size this instance's cells were built for; bindEpisodes rebuilds when it no longer
     * equals the static itemsPerPage.
     */
    int cachedItemsPerPage;

    static {
        itemsPerPage = columnCount * 5;
    }

    public EpisodeGridView(Context context)
    {
        super(context);
        this.context = context;
        this.container = new QBLinearLayout(context);
        this.titleView = new QBThemedTextView(context);
        // Record the page size before initViews so the first bindEpisodes does not rebuild again
        // needlessly.
        this.cachedItemsPerPage = itemsPerPage;
        initViews();
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    // Height of the title row plus the rows needed to show the given number of episodes.
    public static int computeHeight(int count)
    {
        // Rows are the ceiling of count / columnCount, e.g. 7 episodes in 3 columns give 2 full
        // rows plus 1 partial, so 3 rows; height is then header + top + bottom margins + 3 ×
        // rowHeight, and zero or negative counts give 0.
        int height = 0;
        if (count > 0) {
            int rowCount = count / columnCount;
            if (count % columnCount > 0) {
                rowCount++;
            }
            height = headerHeight + bottomMargin + topMargin + rowHeight * rowCount;
            rowCount--;
            height = rowCount * 0 + height + 0;
        }

        return height;
    }

    private void initViews() {
        // Night mode is cached here so bindEpisodes can tell when the theme changed and the cells
        // need rebuilding.
        this.nightMode = AppUtils.isNightMode();
        this.container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        containerParams.leftMargin = 0;
        containerParams.rightMargin = 0;
        this.container.setLayoutParams(containerParams);
        rebuildGrid();
        addView(this.container);
    }

    public static void setColumnCount(int count)
    {
        // On a pad the requested count is ignored and 3 columns are forced; e.g. count 4 on a
        // phone gives itemsPerPage 20, while on a pad it stays 15.
        columnCount = count;
        if (AppUtils.isPad()) {
            columnCount = 3;
        }
        itemsPerPage = columnCount * 5;
    }

    private void rebuildGrid() {

        // Clearing the lists and the container first lets this run again on theme or page-size
        // changes without leaving old cells behind.
        this.items.clear();
        this.rows.clear();
        this.container.removeAllViews();
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
        this.titleView.setTextColorNormalIds(Colors.episodeTextColor);
        this.titleView.setTextSize(this.context.getResources().getDimensionPixelSize(Dimens.episodeGridTitleTextSize));
        titleParams.setMargins(ResourceUtils.getDimensionPixelSize(Dimens.episodeGridTitleLeftMargin), topMargin, 0, bottomMargin);
        this.container.addView(this.titleView, titleParams);
        WindowManager windowManager = (WindowManager) getContext().getSystemService("window");

        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        // On a pad the grid takes 35% of the longer screen side, whichever way the device is held:
        // 2000×1200 and 1200×2000 both give 700.
        if (AppUtils.isPad()) {
            if (width > height) {
                width = (int)(width * 0.35F);
            }
            else {
                width = (int)(height * 0.35F);
            }
        }

        AppContext.getContext().getResources().getDimensionPixelSize(Dimens.episodeGridSpacing);
        // Cell width is an equal share of the available width, e.g. 1080 / 3 = 360 pixels per
        // cell.
        width = (width - 0 * (columnCount - 1) + 0) / columnCount;
        // itemsPerPage is columnCount × 5, so this always builds five rows; cells below are added
        // into them by index / columnCount.
        for (int j = 0; j < itemsPerPage / columnCount; j++) {
            QBLinearLayout row = new QBLinearLayout(this.context);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight, 1.0F);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (j == 4)
                rowParams.bottomMargin = 0;
            else {
                rowParams.bottomMargin = 0;
            }
            this.rows.add(row);
            this.container.addView(row, rowParams);
        }
        for (int index = 0; index < itemsPerPage; index++) {
            EpisodeGridCell cell = new EpisodeGridCell(index, width, columnCount);
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
            // First-column cells hide their left divider so the grid has no line on its outer left
            // edge.
            if (index % columnCount == 0) {
                cellParams.leftMargin = 0;
                cellParams.rightMargin = 0;
                cell.showLeftDivider = false;
            }
            else if (index % columnCount == columnCount - 1) {
                cellParams.leftMargin = 0;
                cellParams.rightMargin = 0;
            } else {
                cellParams.leftMargin = 0;
                cellParams.rightMargin = 0;
            }
            // Cells in the last row (the final columnCount indices) hide their bottom divider.
            if ((index >= itemsPerPage - columnCount) && (index < itemsPerPage)) {
                cell.showBottomDivider = false;
            }
            this.rows.get(index / columnCount).addView(cell, cellParams);
            this.items.add(cell);
            cell.setOnClickListener(this);
        }
    }

    public void resetSelection() {
        // Bounded by both the list size and itemsPerPage so a stale or smaller cell list is not
        // overrun.
        for (int i = 0; (i < this.items.size()) && (i < itemsPerPage); i++) {
            this.items.get(i).setChecked(false);
            this.items.get(i).refresh();
            this.items.get(i).setActive(false);
        }
    }

    public void bindEpisodes(ArrayList<H5VideoEpisodeInfo> episodes, H5VideoEpisodeInfo currentEpisode) {
        // Rebuild only when the theme or the static page size changed since the last build;
        // otherwise the existing cells are reused.
        if ((this.nightMode != AppUtils.isNightMode()) || (this.cachedItemsPerPage != itemsPerPage)) {
            this.nightMode = AppUtils.isNightMode();
            this.cachedItemsPerPage = itemsPerPage;
            rebuildGrid();
        }
        resetSelection();
        // When currentEpisode is null this stays 0, so only an episode whose mSubId is 0 is
        // treated as current.
        int currentSubId = 0;
        int i;
        // At most itemsPerPage episodes are shown; extra entries in the list are ignored for cells
        // but still count in the title range.
        for (i = 0; (i < episodes.size()) && (i < itemsPerPage); i++) {
            H5VideoEpisodeInfo episode = episodes.get(i);
            EpisodeGridCell cell = this.items.get(i);
            cell.setTag(episode);
            if (currentEpisode != null) {
                currentSubId = currentEpisode.mSubId;
                cell.refresh();
            }
            if (currentSubId == episode.mSubId) {
                cell.setChecked(true);
                cell.refresh();
                if (!isEpisodeCached(episode)) {
                    applyTaskState(cell, episode);
                }
            }

            String label = "" + episode.mSubId;
            // Episodes not yet cached by the base view are enabled for picking and start
            // unchecked, which overrides the check set just above.
            if (!isEpisodeCached(episode)) {
                cell.setActive(true);
                cell.setChecked(false);
            }
            cell.setLabel(label);
            // The current episode that is still checked shows its download task state; any other
            // episode already in the chosen set is checked instead.
            if ((episode.mIsCurrentEpisode) && (cell.isChecked()))
                applyTaskState(cell, episode);
            else if (findEpisodeIndex(episode) != -1) {
                cell.setChecked(true);
                cell.refresh();
            }
        }

        // Title is the first and last sub-id, e.g. "1-15", or a single number for one episode; an
        // empty list leaves the previous title.
        if (episodes.size() > 1)
            this.titleView.setText(episodes.get(0).mSubId + "-" + episodes.get(episodes.size() - 1).mSubId);
        else if (episodes.size() >= 1) {
            this.titleView.setText("" + episodes.get(0).mSubId);
        }
        // Visible rows are the ceiling of size / columnCount, e.g. 7 episodes in 3 columns need 3
        // rows.
        i = episodes.size() / columnCount;
        int j = episodes.size() % columnCount;
        if (j > 0) i++;
        // Everything is made visible first so a previous, longer page does not leave rows or cells
        // hidden.
        for (j = 0; j < this.rows.size(); j++) {
            this.rows.get(j).setVisibility(View.VISIBLE);
        }
        for (j = 0; j < this.items.size(); j++) {
            this.items.get(j).setVisibility(View.VISIBLE);
        }
        // Unused rows are removed from layout (GONE), e.g. rows 3 and 4 for 7 episodes.
        for (j = i; j < 5; j++) {
            this.rows.get(j).setVisibility(View.GONE);
        }
        // Unused cells in the last visible row become INVISIBLE rather than GONE, so the filled
        // cells keep their column width.
        for (j = episodes.size(); j < itemsPerPage; j++) {
            this.items.get(j).setVisibility(View.INVISIBLE);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.container.getLayoutParams();
        // Height is computed from the shown count only, using the same row arithmetic as the
        // visibility steps above.
        layoutParams.height = computeHeight(Math.min(episodes.size(), itemsPerPage));
        this.container.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Disabled cells ignore taps; the cast relies on only EpisodeGridCell instances
        // registering this view as their click listener.
        if (view.isEnabled()) {
            super.onClick(view);
            ((EpisodeGridCell)view).refresh();
        }
    }
}
