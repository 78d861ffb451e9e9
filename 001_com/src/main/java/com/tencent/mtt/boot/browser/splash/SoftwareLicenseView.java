/*
 * Builds a full-screen white panel that shows a web page under a title bar with a close button,
 * for use as an overlay. Only the title-and-url constructor builds any child views. The owner
 * attaches its own click listener through setCloseListener and removes the panel when the close
 * button is pressed. The button's fixed id lets a listener shared with other views tell its clicks
 * apart.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mttkankan.R;

public class SoftwareLicenseView extends QBFrameLayout {
	/**
	 * Kept as a field so that setCloseListener can attach the owner's listener after construction.
	 */
	private HeadTextView closeButton;
	private String title = null;
	private String url = null;

	/**
	 * These layout-inflation constructors build no child views, so closeButton stays null and
	 * setCloseListener is ignored.
	 */
	public SoftwareLicenseView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public SoftwareLicenseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SoftwareLicenseView(Context context, String title, String url) {
		super(context);
		// buildLayout runs before the fields are assigned and works only from its arguments, so
		// the title and url fields are still null while it runs.
		buildLayout(context, title, url);
		this.title = title;
		this.url = url;
	}

	/**
	 * Adds children top to bottom into one vertical column: the title bar, then a divider line,
	 * then the web view.
	 */
	private void buildLayout(Context context, String title, String url) {
		QBLinearLayout mainLayout = new QBLinearLayout(context);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mainLayout.setOrientation(QBLinearLayout.VERTICAL);
		mainLayout.setLayoutParams(fl);
		mainLayout.setBackgroundColor(0xffffffff);
		super.addView(mainLayout);
		QBFrameLayout titleBar =new QBFrameLayout(context);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.splash_compact_title_bar_height)));
		titleBar.setBackgroundColor(0xffffffff);
		mainLayout.addView(titleBar);
		HeadTextView header = new HeadTextView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		header.setText(title);
		// Centres the title in the title bar, which is a FrameLayout.
		params.gravity = Gravity.CENTER;
		header.setTextColorNormalId(R.color.theme_common_color_a1);
		header.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_20));
		header.setLayoutParams(params);
		titleBar.addView(header);
		closeButton = new HeadTextView(context);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.setMargins(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.splash_compact_margin_right), 0);
		closeButton.setLayoutParams(params2);
		// SplashWelcomePage.onClick checks for this fixed id to recognise a close click, because
		// one listener serves all its views. Changing the id here means changing it there too.
		closeButton.setId(1640);
		closeButton.setText("关闭");
		closeButton.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_14));
		closeButton.setTextColorNormalPressedIds(R.color.theme_common_color_b1, R.color.theme_common_color_b1);
		// Gravity is set after setLayoutParams but on the same params object, so it still applies
		// at the next layout: right edge, vertically centred, inset by the right margin.
		params2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		titleBar.addView(closeButton);
		QBLinearLayout lineView = new QBLinearLayout(context);
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.splash_compact_line_height));
		lineView.setBackgroundNormalIds(0, R.color.theme_common_color_item_line);
		lineView.setLayoutParams(lineParams);
		mainLayout.addView(lineView);
		QBWebView webView = new QBWebView(getContext());
		// Added last to the column, so its MATCH_PARENT height is the space left below the title
		// bar and divider, less the bottom margin.
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webViewParams.setMargins(0, 0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.splash_compact_margin_bottom));
		webView.setLayoutParams(webViewParams);
		webView.setWebViewClient(new QBWebViewClient());
		webView.loadUrl(url);
		mainLayout.addView(webView);
	}

	/**
	 * Attaches the owner's listener to the close button. The panel has no other close handling, so
	 * the owner must remove it.
	 */
	public void setCloseListener(View.OnClickListener l) {
		if(closeButton != null) {
			closeButton.setOnClickListener(l);
		}
	}
}
