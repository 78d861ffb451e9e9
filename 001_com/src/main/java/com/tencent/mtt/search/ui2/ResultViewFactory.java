/*
 * Creates the content view for a display mode and keeps it, so each mode is built once per factory
 * and later requests return the same instance with its state. Mode 1 gives the hot words view and
 * mode 2 the suggestion list; any other mode returns null. entryId is passed to both views as
 * their entry or suggestion type.
 */
package com.tencent.mtt.search.ui2;

import android.content.Context;

import com.tencent.mtt.search.ui.SearchPanel;
import com.tencent.mtt.search.ui.ViewProvider;
import com.tencent.mtt.search.ui.hotwords.HotWordsView;
import com.tencent.mtt.search.ui.suggest.SuggestListView;

public class ResultViewFactory {

	private SearchPanel controller = null;
		
	private ViewProvider hotWordsView = null;	// 热词区
	private ViewProvider suggestView = null;	// 联想区
		
	public ResultViewFactory(SearchPanel controller) {
		this.controller = controller;
	}
	
	// mode: 1 热词, 2 联想
	public ViewProvider createView(Context context, int mode, int entryId) {
		ViewProvider view = null;
		switch (mode) {
		case 1:{
			if(null == hotWordsView) {
				hotWordsView = new HotWordsView(context, controller, entryId);
			}
			view = hotWordsView;
			break;}
		case 2:{
			if(null == suggestView) {
				suggestView = new SuggestListView(context, controller, entryId);
			}
			view = suggestView;
			break;}
		}
		return view;
	}
}
