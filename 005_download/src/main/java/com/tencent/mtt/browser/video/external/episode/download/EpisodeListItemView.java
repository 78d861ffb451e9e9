/*
 * Draws one row of the episode list: a checkable item holding a check icon, a single-line title
 * placed right of it and a "selected" tag aligned to the right edge. bindEpisode resets the row,
 * then decides whether the tag shows from whether the episode is current, whether a download task
 * exists for EpisodeManager's current URL, whether the episode is cached, its drama type and
 * EpisodeManager's autoSelect flag. It then picks a title and sets the checked state from
 * findEpisodeIndex, which is also what isSelected reports. Taps on the inner item reach onClick,
 * which passes them to the base view and redraws the check icon.
 */
package com.tencent.mtt.browser.video.external.episode.download;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.downloadprovider.DownloadProvider;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.download.DownloadTask2;
import com.tencent.mtt.external.resources.Colors;
import com.tencent.mtt.external.resources.Dimens;
import com.tencent.mtt.external.resources.Drawables;
import com.tencent.mtt.external.resources.Strings;
import com.tencent.mtt.uifw2.base.ui.widget.QBThemedImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBThemedTextView;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;

public class EpisodeListItemView
        extends EpisodeBaseView
{
    /**
     * The inner checkable item receives clicks and holds the checked state; the outer view only
     * hosts it.
     */
    private EpisodeCheckableItem itemView = new EpisodeCheckableItem(getContext());
    private QBThemedTextView titleView = new QBThemedTextView(getContext());
    private QBThemedTextView selectedTag = new QBThemedTextView(getContext());
    private QBThemedImageView checkIcon;
    private static final int checkIconSize = ResourceUtils.getDimensionPixelSize(Dimens.episodeListCheckIconSize);
    private static final int checkIconPadding = ResourceUtils.getDimensionPixelSize(Dimens.episodeListCheckIconPadding);
    /**
     * leftPadding and rightPadding read the same dimension, so the horizontal padding is
     * symmetric.
     */
    public static final int leftPadding = AppContext.getContext().getResources().getDimensionPixelSize(Dimens.episodeListHorizontalPadding);
    public static final int itemHeight = ResourceUtils.getDimensionPixelSize(Dimens.episodeListItemHeight);
    public static final int rightPadding = AppContext.getContext().getResources().getDimensionPixelSize(Dimens.episodeListHorizontalPadding);
    /**
     * Rows are exactly one item high; EpisodeListAdapter uses this for every height it reports.
     */
    public static final int rowHeight = itemHeight;


    public EpisodeListItemView(Context context)
    {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        buildLayout();
    }

    private void updateCheckIcon(View view)
    {
        // Views other than EpisodeCheckableItem are ignored and leave the icon as it is.
        if ((view instanceof EpisodeCheckableItem)) {
            if (((EpisodeCheckableItem)view).isChecked()) {
                this.checkIcon.setImageNormalIntIds(Drawables.episodeCheckboxChecked);
            }
            else
                this.checkIcon.setImageNormalIntIds(Drawables.episodeCheckboxUnchecked);
        }
    }

    private void buildLayout()
    {
        setBackgroundColor(ResourceUtils.getColor(Colors.episodeListBackground));
        this.itemView.setClickable(false);
        this.checkIcon = new QBThemedImageView(getContext());
        // Ids 1, 2 and 3 exist so RelativeLayout rules can refer to siblings; the title's RIGHT_OF
        // rule below points at id 1.
        this.checkIcon.setId(1);
        this.checkIcon.setImageNormalIntIds(Drawables.episodeCheckboxUnchecked);
        this.checkIcon.setUseMaskForNightMode(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtils.getDimensionPixelSize(Dimens.episodeListEdgeMargin);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        this.itemView.addView(this.checkIcon, layoutParams);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.titleView.setId(2);
        this.titleView.setSingleLine();
        this.titleView.setGravity(Gravity.CENTER_VERTICAL);
        this.titleView.setTextSize(ResourceUtils.getDimensionPixelSize(Dimens.episodeListTitleTextSize));
        this.titleView.setClickable(false);
        this.titleView.setBackgroundColor(0);
        layoutParams.leftMargin = checkIconPadding;
        layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(Dimens.episodeListTitleRightMargin);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
        this.titleView.setTextColorNormalIds(Colors.episodeTextColor);
        this.itemView.addView(this.titleView, layoutParams);
        this.selectedTag.setId(3);
        this.selectedTag.setSingleLine();
        this.selectedTag.setGravity(Gravity.CENTER_VERTICAL);
        this.selectedTag.setTextSize(ResourceUtils.getDimensionPixelSize(Dimens.episodeListTagTextSize));
        this.selectedTag.setClickable(false);
        this.selectedTag.setText(ResourceUtils.getString(Strings.episodeSelectedTag));
        this.selectedTag.setBackgroundColor(0);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.rightMargin = ResourceUtils.getDimensionPixelSize(Dimens.episodeListEdgeMargin);
        this.selectedTag.setTextColorNormalIds(Colors.episodeTextColor);
        this.itemView.addView(this.selectedTag, layoutParams);
        this.itemView.setBackgroundIds(0, Colors.episodeItemPressedBackground, 0, Colors.episodeItemCheckedBackground);
        // This view listens to its inner item, so onClick always receives the
        // EpisodeCheckableItem.
        this.itemView.setOnClickListener(this);
        this.itemView.setClickable(true);
        RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
        addView(this.itemView, itemParams);
    }

    public void resetSelection()
    {
        // Clears the checked state, the icon and the tag together so a recycled row shows nothing
        // from its previous episode.
        this.itemView.setChecked(false);
        this.checkIcon.setImageNormalIntIds(Drawables.episodeCheckboxUnchecked);
        setSelectedState(false);
    }

    public void bindEpisode(H5VideoEpisodeInfo episode, int currentSubId) {
        this.itemView.setTag(episode);
        // Clickability is restored on every bind because onClick ignores taps on an unclickable
        // item.
        this.itemView.setClickable(true);
        resetSelection();
        if (episode != null) {
            EpisodeManager episodeManager = EpisodeManager.getInstance();
            // For the current episode: a task for EpisodeManager's current URL, or an uncached
            // episode in a series, or an uncached one when autoSelect is off, shows the tag; every
            // current episode gets its task state applied.
            if (currentSubId == episode.mSubId) {
                DownloadTask2 task = DownloadProvider.getTaskByUrl(episodeManager.currentUrl);
                this.itemView.setChecked(true);
                if (task != null) {
                    applyTaskState(this, episode);
                    setSelectedState(true);
                }
                else if (episode.hasEpisodes()) {
                    if (!isEpisodeCached(episode)) {
                        applyTaskState(this, episode);
                        setSelectedState(true);
                    }
                    else {
                        applyTaskState(this, episode);
                    }
                }
                else if ((!episodeManager.autoSelect) && (!isEpisodeCached(episode))) {
                    applyTaskState(this, episode);
                    setSelectedState(true);
                }
                else
                    applyTaskState(this, episode);
            }
            else {
                // Non-current episodes show the tag only when uncached, and for drama types other
                // than 1 only when autoSelect is also off.
                if (1 == episode.mDramaType) {
                    if (!isEpisodeCached(episode))
                        setSelectedState(true);
                }
                else if ((1 != episode.mDramaType) && (!episodeManager.autoSelect) && (!isEpisodeCached(episode))) {
                    setSelectedState(true);
                }

            }

            Object title = null;
            // Title starts as mTitle, or the sub-id when that is empty (e.g. "7"); drama types
            // other than 1 and show type 0 switch it to the drama name.
            if (TextUtils.isEmpty(episode.mTitle))
                title = "" + episode.mSubId;
            else {
                title = episode.mTitle;
            }
            if (1 != episode.mDramaType) {
                title = episode.mDramaName;
            }

            if (0 == episode.mListItemShowType)
                title = episode.mDramaName;
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
            this.titleView.setText((CharSequence)title);

            // Whatever the branches above did to the checked state, it ends up as whether
            // findEpisodeIndex finds the episode; the tag visibility set above stays.
            if (findEpisodeIndex(episode) != -1) {
                this.itemView.setChecked(true);
            }
            else {
                this.itemView.setChecked(false);
            }

            updateCheckIcon(this.itemView);
            forceLayout();
            invalidate();
        }
    }

    public void setSelectedState(boolean selected) {
        // The inner item's checked state follows the selected flag, animated; the tag appears only
        // when selected.
        this.itemView.setCheckedAnimated(selected);
        if (selected) {
            this.selectedTag.setVisibility(VISIBLE);
            this.itemView.forceLayout();
        }
        else {
            this.selectedTag.setVisibility(GONE);
        }
    }

    @Override
    public boolean isSelected() {
        // Reports the inner item's checked state, not the View's own selected flag.
        return this.itemView.isChecked();
    }

    @Override
    public void onClick(View v) {
        // The cast assumes the only view wired to this listener is the inner EpisodeCheckableItem
        // set up in buildLayout.
        if (((EpisodeCheckableItem) v).isClickable()) {
            super.onClick(v);
            updateCheckIcon(v);
        }
    }
}
