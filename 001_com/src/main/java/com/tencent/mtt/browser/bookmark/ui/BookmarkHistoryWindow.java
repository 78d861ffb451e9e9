/*
 * Builds one of three menu windows on a FunctionWindowController and picks its title, content and
 * single button from windowId. Window 101 swaps the scrolling list for a BookmarkForm. When that
 * form is confirmed, an EditBookmarkPage stores the BookmarkItem the two share. The other ids fill
 * the list in refresh, which startBusiness and the clear button both call, and addRow gives each
 * row its click.
 */
package com.tencent.mtt.browser.bookmark.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;


import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.FunctionWindowParams.ButtonConfig;
import com.tencent.mtt.base.functionwindow.BaseFunctionWindow;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.base.InputBoxView;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;
import com.tencent.mtt.browser.history.HistoryManager;
import com.tencent.mtt.browser.historyview.HistoryItemView;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mttkankan.R;

/**
 * The menu's bookmark windows: add bookmark (window 101, the page's title and address in a form
 * whose button stores it through EditBookmarkPage), bookmarks-and-history (135) and history (136):
 * one row a bookmark (BookmarkItemView) or visited page (HistoryItemView); a row opens its page in
 * the browser and closes the window; the window's button clears the history.
 */
public class BookmarkHistoryWindow extends BaseFunctionWindow {
	public static final int WINDOW_ADD_BOOKMARK = 101;
	public static final int WINDOW_BOOKMARK = 135;
	public static final int WINDOW_HISTORY = 136;

	final Activity activity;
	final FunctionWindowController host;
	final int windowId;
	/**
	 * The vertical row container inside the scroll view; refresh empties and refills it.
	 */
	final LinearLayout list;

	public BookmarkHistoryWindow(Activity activity, FunctionWindowController host, int windowId) {
		this.activity = activity;
		this.host = host;
		this.windowId = windowId;
		list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(list);
		// Id 136 gets the history title and 101 the add-bookmark title; any other id, 135
		// included, falls through to the bookmark-and-history title.
		host.setTitle(ResourceUtils.getString(windowId == WINDOW_HISTORY ? R.string.menu_history
				: windowId == WINDOW_ADD_BOOKMARK ? R.string.menu_add_bookmark : R.string.menu_bookmark_history));
		host.setContentView(scroll);
		ButtonConfig buttons = new ButtonConfig();
		if (windowId == WINDOW_ADD_BOOKMARK) {
			// The arguments may be missing; the title and address then stay null and the form
			// starts with empty fields.
			Bundle args = host.getArguments();
			BookmarkItem bookmark = new BookmarkItem();
			bookmark.title = args == null ? null : args.getString("key_title");
			bookmark.url = args == null ? null : args.getString("key_url");
			final BookmarkForm form = new BookmarkForm(activity, host, bookmark);
			// The form and the page hold the same BookmarkItem, so the values confirm writes into
			// it are the ones the page stores.
			form.parentWindow = new EditBookmarkPage(form.getView(), host, bookmark);
			// Replaces the scroll view set above, so window 101 never shows the list.
			host.setContentView(form.getView());
			buttons.button4Text = ResourceUtils.getString(R.string.ok);
			buttons.button4Listener = new View.OnClickListener() {
				public void onClick(View v) {
					form.confirm();
				}
			};
		} else {
			buttons.button4Text = ResourceUtils.getString(R.string.clear_history_text);
			buttons.button4Listener = new View.OnClickListener() {
				public void onClick(View v) {
					// Only the history is cleared; in window 135 the bookmarks come back when
					// refresh rebuilds the rows.
					HistoryManager.getOrCreateInstance().clearHistory();
					refresh();
				}
			};
		}
		host.setButtons(buttons, null);
	}

	/** Shows the rows as they are stored now: the bookmarks (window 135 only), then the visited pages. */
	void refresh() {
		// Emptied first so that each call rebuilds the rows instead of adding duplicates after the
		// old ones.
		list.removeAllViews();
		// The list is not on screen in window 101, so no rows are built for it.
		if (windowId == WINDOW_ADD_BOOKMARK)
			return;
		if (windowId == WINDOW_BOOKMARK) {
			for (BookmarkItem item : BookmarkManager.getInstance().getAllBookmarks()) {
				BookmarkItemView view = new BookmarkItemView(activity, false);
				view.bindBookmark(item);
				addRow(view, item);
			}
		}
		// History rows are added in both 135 and 136, always after any bookmark rows.
		for (BookmarkItem item : HistoryManager.getOrCreateInstance().queryEntries(0, 1000, 0)) {
			HistoryItemView view = new HistoryItemView(activity, false);
			view.bind(item);
			addRow(view, item);
		}
	}

	void addRow(View row, final BookmarkItem item) {
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A row whose item has no address does nothing on click, and the window stays
				// open.
				if (!TextUtils.isEmpty(item.url)) {
					new OpenRequest(item.url).open();
					host.closeWindow();
				}
			}
		});
		list.addView(row);
	}

	/** The add-bookmark form (window 101): the title and address of the page the menu hands over. */
	static class BookmarkForm extends BookmarkPageBase {
		InputBoxView titleInput;
		InputBoxView urlInput;

		BookmarkForm(Context context, FunctionWindowController host, BookmarkItem bookmark) {
			super(context, null, host, bookmark, null);
		}

		@Override
		protected void initView() {
			super.initView();
			LinearLayout rows = new LinearLayout(context);
			rows.setOrientation(LinearLayout.VERTICAL);
			titleInput = createItemView(true);
			titleInput.setInputText(bookmark.title);
			urlInput = createItemView(false);
			urlInput.setInputText(bookmark.url);
			rows.addView(titleInput);
			rows.addView(urlInput);
			contentView.addView(rows);
		}

		@Override
		protected boolean computeChecked() {
			// Both fields must hold text; for example, a cleared title gives false even when the
			// address is filled.
			return !TextUtils.isEmpty(titleInput.getInputText()) && !TextUtils.isEmpty(urlInput.getInputText());
		}

		/**
		 * Copies the edited texts into the shared bookmark before the result is applied, so a
		 * failed check still leaves those texts in it.
		 */
		void confirm() {
			bookmark.title = titleInput.getInputText();
			bookmark.url = urlInput.getInputText();
			applyResult(computeChecked(), true, false);
		}
	}

	public int getWindowId() {
		return windowId;
	}

	/**
	 * Fills the rows when the window starts; for window 101 this only empties the unseen list.
	 */
	public void startBusiness() {
		refresh();
	}
}
