package com.tencent.mtt.browser.bookmark.ui;

import android.view.View;

import com.tencent.mtt.base.functionwindow.FunctionPage;
import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.browser.bookmark.engine.BookmarkItem;
import com.tencent.mtt.browser.bookmark.engine.BookmarkManager;

/**
 * The page that adds or edits a bookmark: its form (a BookmarkPageBase) reports the user's answer
 * through onEditFinished, and a confirmed answer is stored: added when the bookmark is new (uuid 0),
 * else updated.
 */
public class EditBookmarkPage extends FunctionPage
{
	final FunctionWindowController controller;
	final BookmarkItem bookmark;
	public boolean saved = false;

	public EditBookmarkPage(View contentView, FunctionWindowController controller, BookmarkItem bookmark) {
		super(contentView, null);
		this.controller = controller;
		this.bookmark = bookmark == null ? new BookmarkItem() : bookmark;
		if (false)
			this.bookmark.folderType = BookmarkItem.FOLDER_TYPE_FOLDER;
	}

	public BookmarkItem getBookmark() {
		return bookmark;
	}

	/** With result the bookmark is stored; with closeWindow this page leaves the window. */
	public void onEditFinished(boolean result, boolean closeWindow) {
		if (result) {
			BookmarkManager manager = BookmarkManager.getInstance();
			saved = bookmark.uuid == 0 ? manager.addBookmark(bookmark) : manager.updateBookmark(bookmark);
		}
		if (closeWindow && controller != null)
			controller.popWindow();
	}
}
