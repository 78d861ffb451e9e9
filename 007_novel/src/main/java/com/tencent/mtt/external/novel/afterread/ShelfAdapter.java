package com.tencent.mtt.external.novel.afterread;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.external.novel.base.banner.BannerView;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerAdapter;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableRecyclerView;
import com.tencent.mtt.uifw2.base.ui.editablerecyclerview.EditableViewHolder;

import java.util.ArrayList;

/**
 * The rows of the shelf: an optional banner first, then one row a book (in covers mode its cover,
 * then its title, author or update count) and, last, the row that opens the store. Checked rows in edit mode are the books
 * the edit actions work on.
 */
public class ShelfAdapter extends EditableRecyclerAdapter {
	static final int TYPE_BANNER = 2;
	static final int TYPE_BOOK = 0;
	static final int TYPE_STORE = 1;
	/** What a cover shows while its picture loads, or for a book without one. */
	static final int COVER_PLACEHOLDER = 0xFFB0BEC5;

	/** The row of one book: in covers mode its cover, then its title and info. */
	public static class ShelfItem extends LinearLayout {
		final AsyncImageView coverView;
		final TextView titleView;
		final TextView infoView;
		NovelBookInfo book;
		String newFlag;
		boolean pictureMode;

		public ShelfItem(Context context) {
			super(context);
			setGravity(Gravity.CENTER_VERTICAL);
			float density = getResources().getDisplayMetrics().density;
			int pad = (int) (12 * density);
			setPadding(pad, pad, pad, pad);
			coverView = new AsyncImageView(context);
			coverView.applyDefaultStyle();
			LayoutParams cover = new LayoutParams((int) (48 * density), (int) (64 * density));
			cover.rightMargin = pad;
			addView(coverView, cover);
			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(VERTICAL);
			titleView = new TextView(context);
			infoView = new TextView(context);
			texts.addView(titleView);
			texts.addView(infoView);
			addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}

		public NovelBookInfo getBookInfo() {
			return book;
		}

		/** Marks the book as updated (a text such as the update count) or, with null, not. */
		public void setNewFlag(String flag) {
			newFlag = flag;
			bind(book, pictureMode);
		}

		void bind(NovelBookInfo book, boolean pictureMode) {
			if (book != this.book)
				newFlag = null;
			this.book = book;
			this.pictureMode = pictureMode;
			if (book == null)
				return;
			titleView.setText(book.bookName != null ? book.bookName : book.title);
			String info = newFlag != null ? newFlag : book.getUpdateText();
			infoView.setText(info != null ? info : (book.author != null ? book.author : ""));
			coverView.setVisibility(pictureMode ? VISIBLE : GONE);
			if (pictureMode && !(book.iconUrl != null && book.iconUrl.equals(coverView.getUrl()))) {
				coverView.setImageDrawable(new ColorDrawable(COVER_PLACEHOLDER));
				coverView.setUrl(book.iconUrl != null && book.iconUrl.length() > 0 ? book.iconUrl : null);
			}
		}
	}

	final NovelShelfPage page;
	final ArrayList<NovelBookInfo> books = new ArrayList<NovelBookInfo>();
	/** True while the list starts refreshing, so the refresh does not count as a user's. */
	public boolean refreshing = false;
	boolean pictureMode = false;
	View headerView;

	public ShelfAdapter(NovelShelfPage page, EditableRecyclerView recyclerView, Context context) {
		super(recyclerView);
		this.page = page;
	}

	/** Shows the books (the store row stays last). */
	public void setData(ArrayList<NovelBookInfo> infos) {
		books.clear();
		if (infos != null)
			books.addAll(infos);
		rebuild();
	}

	/** Forgets the books until the next setData. */
	public void resetData() {
		books.clear();
		rebuild();
	}

	void rebuild() {
		getDataHolders().clear();
		if (headerView != null) {
			DataHolder h = new DataHolder();
			h.itemType = TYPE_BANNER;
			h.data = headerView;
			addDataHolder(h);
		}
		for (NovelBookInfo book : books) {
			DataHolder h = new DataHolder();
			h.itemType = TYPE_BOOK;
			h.data = book;
			addDataHolder(h);
		}
		DataHolder store = new DataHolder();
		store.itemType = TYPE_STORE;
		addDataHolder(store);
		notifyDataSetChanged();
	}

	public ArrayList<NovelBookInfo> getBooks() {
		return new ArrayList<NovelBookInfo>(books);
	}

	/** The books whose rows are checked. */
	public ArrayList<NovelBookInfo> getCheckedItems() {
		ArrayList<NovelBookInfo> checked = new ArrayList<NovelBookInfo>();
		for (Integer position : getCheckedPositions()) {
			DataHolder h = getDataHolder(position);
			if (h != null && h.data instanceof NovelBookInfo)
				checked.add((NovelBookInfo) h.data);
		}
		return checked;
	}

	/** Shows the book of the id again (its state changed). */
	public void updateBook(String bookId) {
		notifyDataSetChanged();
	}

	/** Web data for the shelf (the store's recommendations) arrived; the rows are drawn again. */
	public void updateWebData(Object data) {
		notifyDataSetChanged();
	}

	public void onRefreshStateChanged() {
		notifyDataSetChanged();
	}

	/** A user's pull syncs the shelf through the page's refresh; a refresh started from code does not. */
	@Override
	public void onRefresh() {
		if (!refreshing)
			page.startRefresh();
	}

	/** 1 shows covers, 0 a plain list. */
	public void setPictureMode(int mode) {
		pictureMode = mode == 1;
		notifyDataSetChanged();
	}

	public void reloadImages() {
		notifyDataSetChanged();
	}

	public void setHeaderView(View view) {
		headerView = view;
		rebuild();
	}

	public void setBanner(BannerView banner) {
		setHeaderView(banner);
	}

	@Override
	public EditableViewHolder createViewHolder(ViewGroup parent, int type) {
		EditableViewHolder holder = new EditableViewHolder();
		if (type == TYPE_BOOK) {
			holder.contentView = new ShelfItem(parent.getContext());
		} else if (type == TYPE_STORE) {
			TextView store = new TextView(parent.getContext());
			store.setText("+");
			store.setTextSize(24);
			store.setGravity(android.view.Gravity.CENTER);
			holder.contentView = store;
			holder.editable = false;
		} else {
			holder.contentView = new LinearLayout(parent.getContext());
			holder.editable = false;
		}
		return holder;
	}

	@Override
	public void onBindContentView(EditableViewHolder holder, int position, int type) {
		DataHolder data = getDataHolder(position);
		if (type == TYPE_BOOK && holder.contentView instanceof ShelfItem) {
			ShelfItem item = (ShelfItem) holder.contentView;
			item.bind((NovelBookInfo) data.data, pictureMode);
			holder.content = item;
		} else if (type == TYPE_BANNER && holder.contentView instanceof LinearLayout) {
			LinearLayout box = (LinearLayout) holder.contentView;
			box.removeAllViews();
			View banner = (View) data.data;
			if (banner.getParent() instanceof ViewGroup)
				((ViewGroup) banner.getParent()).removeView(banner);
			box.addView(banner);
			holder.content = banner;
		} else {
			holder.content = null;
		}
	}

	@Override
	public void onItemClick(View view, int position, EditableViewHolder holder) {
		if (getItemViewType(position) == TYPE_STORE) {
			page.onClick(storeButton(view));
			return;
		}
		super.onItemClick(view, position, holder);
	}

	/** The store row acts as the shelf's store button (id 100). */
	private static View storeButton(View view) {
		view.setId(100);
		return view;
	}

	@Override
	public void onItemCheckChanged(View view, int position, boolean checked) {
		page.onItemCheckChanged(view, position, checked);
		super.onItemCheckChanged(view, position, checked);
	}

	@Override
	public boolean onItemLongClick(View view, int position) {
		return page.onItemLongClick(view, position) || super.onItemLongClick(view, position);
	}
}
