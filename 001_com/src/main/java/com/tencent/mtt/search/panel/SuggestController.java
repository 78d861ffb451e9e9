package com.tencent.mtt.search.panel;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mtt.browser.navbar.ui.input.InputTextInfo;
import com.tencent.mtt.search.suggest.SuggestManager;
import com.tencent.mtt.search.ui.SearchActionHandler;
import com.tencent.mtt.search.ui.SearchActionListener;
import com.tencent.mtt.search.ui.SearchPanel;
import com.tencent.mtt.search.ui.SearchPanelFactory;

/**
 * The controller of one search panel: it owns the suggestion data (SuggestManager, started here),
 * builds the page views (SearchPanelFactory) and turns their actions into the panel's searches,
 * page opens and page changes. Built on the UI thread.
 */
public class SuggestController implements SuggestHost {
	private final Context context;
	private final SearchHost host;
	private final SuggestManager data;
	private final SearchActionHandler actionHandler;
	private final SearchPanelFactory panelFactory;
	private SearchPanel panel;

	public SuggestController(Context context, SearchHost host) {
		this.context = context;
		this.host = host;
		this.data = new SuggestManager(true);
		// starts the network client, the entrance and hot-word requests and the history load
		this.data.release();
		this.actionHandler = new SearchActionHandler(context, this);
		this.panelFactory = new SearchPanelFactory(this);
	}

	@Override
	public SearchPanel createPanel(Context context, int type) {
		return panelFactory.createView(context, type);
	}

	@Override
	public void setPanel(SearchPanel panel) {
		this.panel = panel;
	}

	@Override
	public SearchPanel getPanel() {
		return panel;
	}

	@Override
	public boolean isPanelShown() {
		return panel != null && panel.getView().isShown();
	}

	@Override
	public SuggestManager getSearchData() {
		return data;
	}

	@Override
	public SearchActionListener getActionListener() {
		return actionHandler;
	}

	/** An entrance was picked: its page goes on the stack. */
	@Override
	public void onPanelEnter(int mode) {
		host.togglePage(mode);
	}

	@Override
	public void onHostQuery(String key) {
		if (!TextUtils.isEmpty(key))
			host.search(key);
	}

	/** An address is opened, any other text searched for (from: the open type). */
	@Override
	public void onHostAction(String key, byte type) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key.trim()))
			return;
		if (InputTextInfo.parse(key).type == InputTextInfo.TYPE_URL)
			host.openUrl(key.trim(), type);
		else
			host.doSearch(key, type);
	}

	/** A keyword (of a vertical's hot word) is searched for even when it looks like an address. */
	@Override
	public void onHostActionAlt(String key, byte type) {
		if (!TextUtils.isEmpty(key))
			host.doSearch(key, type);
	}

	/** The input was committed (go key): its text is run. */
	@Override
	public void onHostRefresh(boolean source, long offset) {
		if (panel != null && panel.getSearchInput() != null)
			actionHandler.onQuerySubmit(panel.getSearchInput().getText());
	}

	/** A page whose box is read-only starts editing when the box is clicked. */
	@Override
	public void onSearchBoxClick(SearchPanel clicked) {
		if (clicked != null && clicked.getSearchInput() != null) {
			clicked.getSearchInput().setEditable(true);
			clicked.getSearchInput().requestInputFocus(true, 0);
		}
	}
}
