/*
 * A full-screen novel page that loads a link from its launch arguments into a web view below a
 * title bar. It also reports statistics about opening, loading and closing that link. The
 * constructor reads the arguments before it builds the UI, because the web view is created with
 * the link. onEnter resets and loads the web view, and onPageFinished reports success or failure.
 * Every statistics record is keyed by "bookId-serialId" and is written only when bookId is
 * non-empty and serialId is positive.
 */
package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.titlebar.ConfigurableTitleBar;
import com.tencent.mtt.base.page.ContainerPage;
import com.tencent.mtt.base.titlebar.TitleBarView;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.external.novel.base.stat.NovelStatRecord;
import com.tencent.mtt.external.res.ResIds;
import com.tencent.mtt.external.res.StringRes;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public class NovelContentPage extends NovelPageBase {
	/**
	 * Serves both as the URL loaded into the web view and as the "serial_name" info on every
	 * statistics record; it stays empty if the bundle lacks the key.
	 */
	private String adLink = "";
	/**
	 * Together with serialId this gates all reporting; the defaults of null and 0 turn every
	 * record off.
	 */
	String bookId = null;
	int serialId = 0;

	public NovelContentPage(Context context, FrameLayout.LayoutParams params,
			ContainerPage container, Bundle bundle) {
		super(context, params, container, bundle);

		// Must run before initUI, which passes adLink to the NovelWebView constructor.
		readArguments(bundle);
		initUI();
	}

	@Override
	public void readArguments(Bundle bundle) {
		// Counted on every call, whatever keys the bundle holds; the bundle must be non-null
		// because containsKey is called on it.
		StatManager.getInstance().count(842);

		if (bundle.containsKey("book_content_ad_link")) {
			adLink = bundle.getString("book_content_ad_link");
		}
		if (bundle.containsKey("book_id")) {
			bookId = bundle.getString("book_id");
		}
		if (bundle.containsKey("book_serial_id")) {
			serialId = bundle.getInt("book_serial_id");
		}
	}

	@Override
	public void onEnter(Bundle bundle, Object data) {
		// The cpid is read from the first record before super.onEnter runs and is carried into the
		// second record built afterwards.
		String cpid = null;
		if(!TextUtils.isEmpty(bookId)&&serialId>0){
			// The record key joins the two ids with a dash, e.g. bookId "123" and serialId 5 give
			// "123-5".
			NovelStatRecord rStatics = new NovelStatRecord(getNovelContext().appContext, 8, bookId + "-" + serialId).setErrorCode("15");
			cpid = rStatics.getInfo("cpid");
			rStatics.putInfo("serial_name",adLink).report("0");
		}
		super.onEnter(bundle, data);

		if(!TextUtils.isEmpty(bookId)&&serialId>0){
			NovelStatRecord rStatics = new NovelStatRecord(getNovelContext().appContext, 8, bookId + "-" + serialId);
			rStatics.setBook(bookId, serialId).putInfo("cpid", cpid).putError("error_detail", "15", "open2").putInfo("serial_name",adLink);
		}

		if (webView != null) {
			// Reset comes before loading, so each entry reloads adLink rather than keeping the
			// previous page.
			webView.reset();
			webView.loadUrl(adLink);
		}
	}

	@Override
	public void onPageFinished(QBWebView view, String url) {
		if(!TextUtils.isEmpty(bookId)&&serialId>0){
			NovelStatRecord rStatics = new NovelStatRecord(getNovelContext().appContext, 8, bookId + "-" + serialId).putInfo("serial_name",adLink);
			// The loadSucceeded flag picks the outcome: report "1" on success, otherwise error
			// code "16" with the joined error arguments.
			if(webView != null && webView.loadSucceeded){
				rStatics.report("1");
			}else{
				// join the error arguments with "_"
				StringBuilder sb = new StringBuilder();
				Object[] args = webView.errorArgs;
				if(args != null){
					for (int i = 0; i < args.length; i++) {
						// An underscore goes before every element except the first, e.g. args
						// {"a", 3, "b"} give "a_3_b"; null args leave the message empty.
						sb.append(i==0?"":"_").append(args[i]);
					}
				}
				rStatics.setErrorCode("16").setErrorMessage(sb.toString()).report("0");
			}
		}

	}


	@Override
	public void destroy() {
		// The closing record is written before super.destroy runs.
		if(!TextUtils.isEmpty(bookId)&&serialId>0)
			new NovelStatRecord(getNovelContext().appContext, 8, bookId + "-" + serialId).setErrorCode("15").putInfo("serial_name",adLink).report("0");
		super.destroy();
	}

	@Override
	protected boolean isReady() {
		// Only a NovelContainer can make the page ready; any other container type yields false.
		return (container instanceof NovelContainer) && ((NovelContainer)container).isContentReady();
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public void onClick(View view) {
		// Only id 1 is handled, which initUI assigns to the title bar's right button; all other
		// ids are ignored.
		switch (view.getId()) {
		case 1:
			// The stat is recorded only when leaving before the web view has finished; the page
			// goes back either way.
			if (webView != null && !webView.isFinished())
				StatManager.getInstance().record("AKH4");
			getController().back(false);
			break;
		}
	}
	
	/**
	 * Builds a vertical layout with a fixed-height title bar above a web view that fills the rest.
	 * The whole layout is inserted with a top margin that depends on immersive mode.
	 */
	public void initUI() {
		rootLayout = new QBLinearLayout(getContext());
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// init TitleBar
		ConfigurableTitleBar.Config params = new ConfigurableTitleBar.Config();
		params.rightButtonId = 1;
		params.leftButtonId = 2;
		params.leftIconRes = ResIds.arrow_back;
		params.leftText = ResourceUtils.getString(StringRes.novel_page_title);

		// When present, the page argument replaces the default left text set just above.
		if (pageArgs.containsKey("key_novel_webview_page_bar_right")){
			params.leftText =  pageArgs.getString("key_novel_webview_page_bar_right");
		}
		titleBar = new NovelTitleBar(this, params, 3, getNovelContext());

		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, TitleBarView.TITLE_BAR_HEIGHT);
		rootLayout.addView(titleBar, params2);

		webView = new NovelWebView(getContext(), adLink, this, getNovelContext());
		webView.setListener(this);
		webView.setActive(true);
		
		params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params2);
		rootLayout.addView(webView);

		// Binding needs webView.contentView, so the web view must be created before this line.
		titleBar.bindView(webView.contentView);

		FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params3.topMargin = isImmersive() ? getNovelContext().uiConfig.getImmersiveTopMargin() : getNovelContext().uiConfig.getTopMargin();

		this.addView(rootLayout, params3);
	}
}
