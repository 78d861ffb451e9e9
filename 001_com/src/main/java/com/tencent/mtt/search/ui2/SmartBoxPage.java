/*
 * Search page for one entrance type that shows hot words while the query is empty and a suggestion
 * list once text is entered. setQuery posts the trimmed text to the page's Handler, and
 * handleMessage stores it, switches the content view through ResultViewFactory and asks the host's
 * search data for suggestions. The input bar is not editable here: its hint and background come
 * from the entrance type, and taps on it are forwarded to the host.
 */
package com.tencent.mtt.search.ui2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.external.search.resource.ids.DrawableIds;
import com.tencent.mtt.search.suggest2.HotWord;
import com.tencent.mtt.search.suggest2.SearchEntranceManager;
import com.tencent.mtt.search.ui.SearchBaseView;
import com.tencent.mtt.search.ui.SearchHost;
import com.tencent.mtt.search.ui.ViewProvider;

public class SmartBoxPage extends SearchBaseView {
	/**
	 * Entrance type: it picks the entrance and the input background, and is passed on as the
	 * views' entry id.
	 */
	private int mode;
	private HotWord entry;
	private String query = null;
	/**
	 * Starts at 0, which neither display mode uses, so the first switchMode always builds a view.
	 */
	private int lastMode = 0;//上一次的渲染模式
	
	private Handler handler;
	private ViewProvider currentView;//当前的视图
	private ResultViewFactory viewFactory;
	private LinearLayout.LayoutParams layoutParams;
	
	public SmartBoxPage(Context context, SearchHost host, int mode) {
		super(context, host);
		this.mode = mode;
		this.entry = SearchEntranceManager.getInstance().findEntranceByType(mode);
		handler = new Handler(this);
		viewFactory = new ResultViewFactory(this);
		
		if(null!=entry && !TextUtils.isEmpty(entry.hint)){
			searchInput.getInputBar().getEditView().setHintText(entry.hint);
		}
		
		searchInput.setInputClickListener(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmartBoxPage.this.host.onSearchBoxClick(SmartBoxPage.this);//触发搜索框点击事件
			}
		});
		searchInput.setBackgroundId(initBackground());
		searchInput.setEditable(false);
		
		initSearchInput();
	}
	
	// 切换显示模式，控制ListView显示
	private void switchMode(int mode) {
		// An unknown mode still updates lastMode and leaves no content view added.
		if(mode != lastMode) {
			lastMode = mode;
			
			if(null != currentView)
				removeView(currentView.getView());
			currentView = viewFactory.createView(context, mode, this.mode);
			if(null != currentView) {
				// Zero height with weight 1 lets the view take the remaining height when laid out
				// linearly; the same params object is reused for every view.
				if(null == layoutParams)
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				addView(currentView.getView(), layoutParams);
			}
		}
	}
	
	// 无输入时显示热词，有输入时显示联想
	private void initSearchInput() {
		// Null and empty queries both select hot words (1); any text selects suggestions (2).
		int mode = TextUtils.isEmpty(query) ? 1 : 2;
		switchMode(mode);
	}
	
	private int initBackground() {
		int bgColor;
		switch (mode) {
		case 1:
			bgColor = DrawableIds.t;
			break;
		case 2:
			bgColor = DrawableIds.r;
			break;
		case 3:
			bgColor = DrawableIds.s;
			break;
		case 4:
			bgColor = DrawableIds.u;
			break;
		default:
			bgColor = DrawableIds.q;
			break;
		}
		return bgColor;
	}
	
	@Override
	public HotWord getSearchStat() {
		return entry;
	}

	@Override
	public String getQuery() {
		return query;
	}

	@Override
	public void onModeChanged(int mode) {
		// 0 asks the host to refresh; 1 and 2 report the input state, true only for 2; other
		// values do nothing.
		if(mode == 0) {
			host.onHostRefresh(false, 0L);
		} else if(mode == 2 || mode == 1) {
			host.getActionListener().onInputStateChanged(searchInput.getEditView(), mode == 2);
		}
	}

	@Override
	public void onShow() {
		if(searchInput != null){
			this.searchInput.requestInputFocus(true, 350);
		}
	}
	
	@Override
	public void onHide() {
	}

	@Override
	public void setQuery(String query) {
		// Null becomes empty so trim never sees null.
		if(TextUtils.isEmpty(query)) query = "";
		Message msg = handler.obtainMessage();
		msg.what = 100;
		msg.obj = query.trim();
		// 连续输入时延迟刷新
		if(handler.hasMessages(100)) {
			// A pending message means input is arriving quickly, so it is replaced by the new
			// text, delayed 300 ms. An idle handler sends at once: the first keystroke shows
			// immediately, and a burst settles 300 ms after its last change.
			handler.removeMessages(100);
			handler.sendMessageDelayed(msg, 300);
		} else {
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			String query = (String) msg.obj;			
			// Stores the query before switching so views reading getQuery see the new text;
			// suggestions are then requested for the page's entrance type.
			this.query = query;
			// 根据当前输入，切换提示模式
			initSearchInput();
			// 请求联想提示
			host.getSearchData().requestSuggestions(query, mode);
			break;
		}
		return false;
	}
}
