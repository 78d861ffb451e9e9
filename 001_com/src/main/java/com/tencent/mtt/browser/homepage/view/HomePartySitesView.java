/*
 * Builds a horizontal strip of text links from a JSON array of name/url objects stored in
 * settings, using a built-in list when the setting is empty. Each object becomes a
 * PartySiteItemView that opens its url on click and records a stat action named after its 1-based
 * array position. onLayout spreads the items across the padded width with equal gaps, and
 * dispatchDraw draws a separator line along the bottom edge.
 */
package com.tencent.mtt.browser.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.setting.prefs.AppSettings;
import com.tencent.mtt.external.resources.base.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePartySitesView extends QBLinearLayout {

    public static final int iconSize = ResourceUtils.getDimensionPixelSize(R.dimen.home_bar_height);
    public static final int horizontalPadding = ResourceUtils.getDimensionPixelSize(R.dimen.party_sites_horizontal_padding);
    private Paint separatorPaint;

    /**
     * Sites are loaded in the constructor, so the children exist before the first measure and
     * layout.
     */
    public HomePartySitesView(Context context) {
        super(context);
        setBackgroundNormalIds(0, R.color.party_sites_background);
        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separatorPaint.setColor(ResourceUtils.getColor(R.color.separator_line));
        setPadding(horizontalPadding, 0, horizontalPadding, 0);
        loadSites();
    }

    private void loadSites() {
        // The empty default means a missing setting also falls through to the built-in list.
        String configStr = AppSettings.getInstance().getString3("key_home_party_site_config", "");

        if (TextUtils.isEmpty(configStr))
            configStr = "[{\"name\":\"人民网\", \"url\":\"http://m.people.cn/\"},{\"name\":\"新华网\", \"url\":\"http://m.news.cn/\"},{\"name\":\"央视网\", \"url\":\"http://m.cctv.com/index.shtml?k_f=cbsjysw_1\"},{\"name\":\"网信网\", \"url\":\"http://www.cac.gov.cn/\"},{\"name\":\"中国网\", \"url\":\"http://m.china.com.cn/index.shtml\"},{\"name\":\"光明网\", \"url\":\"http://m.gmw.cn/\"}]";

        // A parse failure is swallowed and the strip is hidden if no items were added.
        try {
            JSONArray sitesArray = new JSONArray(configStr);
            if (sitesArray != null && sitesArray.length() > 0) {
                for (int i = 0; i < sitesArray.length(); i++) {
                    // A non-object entry is skipped and the remaining entries are still added.
                    JSONObject site = sitesArray.optJSONObject(i);
                    if (site == null)
                        continue;
                    String name = site.optString("name");
                    String url = site.optString("url");
                    PartySiteItemView itemView = new PartySiteItemView(getContext());
                    itemView.bind(name, url, i);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    addView(itemView, lp);
                }
            }
            // The strip hides itself when no entry produced a view, for example an array holding
            // only strings.
            if (getChildCount() == 0)
                setVisibility(GONE);
        } catch (Exception e) {
            if (getChildCount() == 0)
                setVisibility(GONE);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (separatorPaint != null) {
            // The line is drawn at y = getHeight(), after the children, so it sits on top along
            // the bottom edge.
            canvas.drawLine(0, getHeight(), getWidth(),
                    getHeight(), separatorPaint);
        }
    }

    /**
     * Skips layout while the view has no size or no children. Children keep their measured sizes
     * and are placed at y 0.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (!((r - l > 0) && (b - t > 0) && count > 0))
            return;

        int startLeft = getPaddingLeft();
        int allWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int childViewWidthTotal = 0;

        for (int i = 0; i < count; i++) {
            childViewWidthTotal += getChildAt(i).getMeasuredWidth();
        }

        // Spread the children evenly across the available width
        int padding;
        if(count > 1) {
            // For example, an inner width of 1000 and six children totaling 700 give a gap of 300
            // / 5 = 60. When the children are wider than the space, the gap is clamped to 0 and
            // they run past the right padding.
            padding = (allWidth - childViewWidthTotal) / (count - 1);
            if(padding < 0) padding = 0;
        } else {
            padding = 0;
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.layout(startLeft, 0, startLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
            startLeft += (child.getMeasuredWidth() + padding);
        }
    }

    @Override
    public void switchSkin() {
        // Recolors the separator before the base class switches its own skin resources.
        separatorPaint.setColor(ResourceUtils.getColor(R.color.separator_line));
        super.switchSkin();
    }

    /**
     * A clickable text label bound to one site name, url and array position.
     */
    private static class PartySiteItemView extends SimpleImageTextView implements OnClickListener {
        private String siteName;
        private String url;
        private int index;

        public PartySiteItemView(Context context) {
            super(context);
            setTextColorNormalPressIds(R.color.party_site_text_normal, R.color.party_site_text_pressed);
            setTextSize(ResourceUtils.getDimensionPixelOffset(R.dimen.party_site_text_size));
            setTextGravity(Gravity.CENTER);
            setOnClickListener(this);
        }

        public void bind(String name, String siteUrl, int index) {
            this.siteName = name;
            this.url = siteUrl;
            this.index = index;
            setText(siteName);
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(url)) {
                OpenRequest request = new OpenRequest(url).setWindowType(1)
                        .setFromWhere((byte) 90);
                request.dispatch();
                // The stat id uses index + 1, and index is the raw array position, so a skipped
                // entry leaves a gap in the numbering.
                StatManager.getInstance().recordAction(String.format("ADHK3_%d", (index + 1)));
            }
        }
    }
}
