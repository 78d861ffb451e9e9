/*
 * Lays out two single-line texts in a vertical stack, a title above a smaller URL line, each cut
 * off with an ellipsis at the end. Its weighted layout params let it take the free width of a
 * horizontal parent row. Values given to the constructor are shown once when the views are built.
 * setTitle() and setUrl() replace them later, and setUrl() falls back to a host-and-path form if
 * setting the text throws.
 */
package com.tencent.mtt.browser.historyview;

import android.view.Gravity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.utils.UrlUtils2;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

public class TitleUrlView extends QBLinearLayout {
	HeadTextView titleText;
	Context context;
	String title;
	String url;
	HeadTextView urlText;
	public TitleUrlView(Context context) {
		// Both strings are null here, so the two texts start empty until setTitle() or setUrl() is
		// called.
		this(context, null, null);
	}
	public TitleUrlView(Context context,String title,String url) {
		super(context);
		this.context = context;
		this.title=title;
		this.url=url;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Width is WRAP_CONTENT, but weight 1 makes this view take the leftover width in a
		// horizontal LinearLayout, pushing any later sibling to the far edge.
		layoutParams.weight = 1.0F;
		setLayoutParams(layoutParams);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		initViews();
	}
	private void initViews(){
		this.titleText = new HeadTextView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT;
		this.titleText.setLayoutParams(layoutParams);
		this.titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.titleText.setTextColorId(R.color.theme_common_color_a1);
		this.titleText.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T3));
		this.titleText.setLines(1);
		this.titleText.setEllipsize(TextUtils.TruncateAt.END);
		this.titleText.setHorizontallyScrolling(true);
		if (!TextUtils.isEmpty(this.title))
			this.titleText.setText(this.title);
		this.titleText.setClickable(false);
		this.titleText.setLongClickable(false);
		addView(this.titleText);

		this.urlText = new HeadTextView(context);
		LinearLayout.LayoutParams urlLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// This top margin is the only gap between the title and URL lines.
		urlLayoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.addressbar_input_list_item_url_icon_horizon_margin);
		urlLayoutParams.gravity = Gravity.LEFT;
		this.urlText.setLayoutParams(urlLayoutParams);
		this.urlText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		this.urlText.setSubTextColorId(R.color.theme_common_color_a3);
		this.urlText.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T1));
		this.urlText.setLines(1);
		this.urlText.setEllipsize(TextUtils.TruncateAt.END);
		this.urlText.setHorizontallyScrolling(true);
		if (!TextUtils.isEmpty(this.url))
			this.urlText.setText(this.url);
		this.urlText.setClickable(false);
		this.urlText.setLongClickable(false);
		addView(this.urlText);
	}
	public void setTitle(String title){
		this.title = title;
		this.titleText.setText(this.title);
		invalidate();
	}
	/**
	 * Sets the text directly; if that throws and UrlUtils2 treats the value as a web URL, shows
	 * UrlUtils.getHost plus "/" plus UrlUtils.getPath instead, otherwise the old text stays.
	 */
	public void setUrl(String url){
		this.url = url;
		try{
			urlText.setText(this.url);}
		catch (Exception e){
			if (UrlUtils2.isWebUrl(this.url))
				this.urlText.setText(UrlUtils.getHost(this.url) + "/"
					+ UrlUtils.getPath(this.url));
		}
		invalidate();
	}
}
