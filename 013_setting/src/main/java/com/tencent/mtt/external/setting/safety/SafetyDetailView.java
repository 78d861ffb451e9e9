/*
 * Shows the safety verdict for one page: a title holding the page address, a subtitle, and a note
 * that can end in a clickable link to a report page for that address. buildLayout creates the
 * three text views inside an indented vertical container. setSafetyLevel picks the icon, status
 * text and status color from the level and passes the texts to setTitle, setSubtitle and setNote
 * through populate. The url, level and linkEnabled fields are shared state: the full constructor
 * fills them before calling setSafetyLevel, because setNote reads all three when it builds the
 * link, and setTitle overwrites url with any non-empty title.
 */
package com.tencent.mtt.external.setting.safety;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.LinearLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

public class SafetyDetailView extends SafetyBaseView 
{
    HeadTextView titleView;
    HeadTextView subtitleView;
    HeadTextView noteView;
    /**
     * Address the report link is built from; set by the full constructor and replaced by each
     * non-empty title.
     */
    String url;
    /**
     * Risk level carried into the link span; setSafetyLevel stores it only for levels 1 to 3,
     * while the full constructor stores any level.
     */
    int level;
    /**
     * True only when the caller asked for a link and url passed UrlUtils2.isValidUrl; setNote uses
     * it to choose between plain and linked note text.
     */
    boolean linkEnabled;
    
    public SafetyDetailView(Context context) {
        super(context);
    }

    /**
     * Applies every part of the view in one pass; requestLayout and invalidate come last because
     * setSubtitle and setNote replace layout params, which take effect only after a new layout
     * pass.
     */
    private void populate(int iconRes, String status, String title, 
            String subtitle, String note, int noteColor)  
    {
        setIcon(iconRes);
        setStatus(status, noteColor);
        setTitle(title);
        setSubtitle(subtitle);
        setNote(note);
        requestLayout();
        invalidate();
    }
    
    public void setSafetyLevel(final int level, final String title, 
            final String subtitle, final String note) 
    {
        // Does nothing until all five views exist, so a call made before the layout is built is
        // dropped, not kept for later.
        if (iconView == null || statusView == null || titleView == null 
                || subtitleView == null || noteView == null) return;
        
        // Levels 1, 2 and 3 share the risk look and level 0 gets the normal look; any other level
        // leaves the view unchanged.
        switch(level) {
        case 3:
        case 2:
        case 1:
            this.level = level;
            populate(SettingRes.DrawableIds.safety_risk_icon, 
                    ResourceUtils.getString(SettingRes.StringIds.safety_status_risk), 
                    title, 
                    subtitle, 
                    note, 
                    SettingRes.ColorIds.safety_text_warning);
            break;
        case 0:
            // Passing a null note makes setNote return early, so the note view is cleared here
            // afterwards.
            populate(QBStyleConstants.NO_IMAGE, 
                    ResourceUtils.getString(SettingRes.StringIds.safety_status_normal), 
                    title, 
                    subtitle, 
                    null, 
                    SettingRes.ColorIds.safety_summary_text);
            noteView.setText("");
            break;
        }
    }
    
    public void setTitle(final String title) {
        // An empty or null title is ignored, so both url and the shown text keep their previous
        // values.
        if (titleView == null || TextUtils.isEmpty(title)) return;
        url = title;
        titleView.setText(title);
    }
    
    public void setSubtitle(final String subtitle) {
        if (subtitleView == null) return;
        LinearLayout.LayoutParams lp = null;
        // Fresh params with a top margin are set on every call; buildLayout gives the subtitle
        // none, so this is where its spacing comes from.
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ResourceUtils.getDimen(SettingRes.DimenIds.safety_subtitle_top_margin);
        subtitleView.setLayoutParams(lp);
        // An empty or null subtitle falls back to the default string, so the subtitle row is never
        // blank after this call.
        final String _subtitle = TextUtils.isEmpty(subtitle) 
                ? ResourceUtils.getString(SettingRes.StringIds.safety_subtitle_default) : subtitle;
        subtitleView.setText(_subtitle);
    }
    
    public SafetyDetailView(Context context, final int level, final String title, 
            final String subtitle, final String note, boolean support) 
    {
        this(context);
        url = title;
        this.level = level;
        // A link is offered only if it was requested and the title is a valid URL; for example,
        // support true with an invalid title leaves linkEnabled false and the note plain.
        support = support ? UrlUtils2.isValidUrl(url) : false;
        linkEnabled = support;
        // Runs last so setNote sees the final url, level and linkEnabled values.
        setSafetyLevel(level, title, subtitle, note);
    }
    
    @Override
    protected void buildLayout() {
        Context context = getContext();
        // Container indented by the detail left margin; the three text views stack vertically
        // inside it in title, subtitle, note order.
        QBLinearLayout container = new QBLinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = ResourceUtils.getDimen(SettingRes.DimenIds.safety_detail_left_margin);
        container.setLayoutParams(lp);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
        
        titleView = new HeadTextView(context);
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(lp);
        titleView.setTextColorNormalId(SettingRes.ColorIds.safety_text_primary);
        titleView.setTextSize(ResourceUtils.getDimen(SettingRes.DimenIds.safety_title_text_size));
        titleView.setIncludeFontPadding(false);
        container.addView(titleView);
        
        // Subtitle and note get no layout params here; setSubtitle and setNote assign them
        // together with their top margins.
        subtitleView = new HeadTextView(context);
        subtitleView.setTextColorNormalId(SettingRes.ColorIds.safety_text_warning);
        subtitleView.setTextSize(ResourceUtils.getDimen(SettingRes.DimenIds.safety_title_text_size));
        subtitleView.setIncludeFontPadding(false);
        container.addView(subtitleView);
        
        noteView = new HeadTextView(context);
        noteView.setTextSize(ResourceUtils.getDimen(SettingRes.DimenIds.safety_note_text_size));
        noteView.setTextColorNormalId(SettingRes.ColorIds.safety_text_highlight);
        noteView.setIncludeFontPadding(false);
        container.addView(noteView);
    }

    public void setNote(final String note) 
    {
        // An empty or null note returns before touching the view, leaving any earlier note text in
        // place.
        if (noteView == null || TextUtils.isEmpty(note)) return;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = ResourceUtils.getDimen(SettingRes.DimenIds.safety_note_top_margin);
        noteView.setLayoutParams(lp);
        if (!linkEnabled) noteView.setText(note);
        else {
            // append a clickable link to the site's report page
            noteView.setHighlightColor(0);
            String text = note + ResourceUtils.getString(SettingRes.StringIds.safety_note_link_suffix);
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            String linkText = ResourceUtils.getString(SettingRes.StringIds.safety_note_link_text);
            // The span covers the first occurrence of the link text in note plus suffix; for
            // example, a 4-character link text found at index 10 spans 10 to 14.
            int left = text.indexOf(linkText);
            int right = left + linkText.length();
            // The report address appends the host and the path parsed from url to the fixed
            // prefix, separated by slashes.
            String linkUrl = "www.anquan.org/s/" + UrlUtils.getHost(url) + "/" + UrlUtils.getPath(url); 
            // The span also carries level, which stays 0 unless a risk level or the constructor
            // set it.
            ssb.setSpan(new SafetyLinkSpan.Link(linkUrl, 
                            level), 
                        left, right, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            noteView.setText(ssb);
            // LinkMovementMethod routes taps on the text to the span; without it the link is drawn
            // but does not respond. The highlight color of 0 set above stops a tap from tinting
            // the link background.
            noteView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
