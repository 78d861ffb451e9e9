package com.tencent.mtt.external.novel.content;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.TipsToast;
import com.tencent.mtt.external.novel.base.ui.BarHost;
import com.tencent.mtt.external.novel.inhost.base.BookInfo;
import com.tencent.mttkankan.R;

/**
 * The reading page's bottom bar: a message line over one menu of buttons (1 main, 2 source, 3
 * font, skin and line space, 4 and 6 auto-read); a click goes to the page's onToolbarClick with
 * the button's id.
 */
public class NovelBottomBar extends LinearLayout implements View.OnClickListener {
	/** A plugin that adds a button to the bar. */
	public interface Item {
		int getItemId();
	}

	final BarHost.Listener host;
	final TextView message;
	final LinearLayout menuView;
	final SparseArray<Item> items = new SparseArray<Item>();
	BookInfo book;
	public int mCurrentMenu = 0;

	public NovelBottomBar(Context context, BarHost.Listener host, BookInfo book) {
		super(context);
		this.host = host;
		this.book = book;
		setOrientation(VERTICAL);
		setBackgroundColor(0xF0222222);
		setClickable(true);
		message = new TextView(context);
		message.setTextColor(0xFFFFFFFF);
		message.setGravity(Gravity.CENTER);
		message.setVisibility(GONE);
		addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		menuView = new LinearLayout(context);
		menuView.setOrientation(HORIZONTAL);
		addView(menuView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	static int menuArray(int type) {
		switch (type) {
		case 2:
			return R.array.novel_bar_menu_source;
		case 3:
			return R.array.novel_bar_menu_settings;
		case 4:
		case 6:
			return R.array.novel_bar_menu_auto_read;
		default:
			return R.array.novel_bar_menu_main;
		}
	}

	/** Shows menu type (again when rebuild is false and it already shows). */
	public void showMenu(int type, boolean anim, boolean rebuild) {
		if (type == mCurrentMenu && !rebuild && menuView.getChildCount() > 0)
			return;
		mCurrentMenu = type;
		menuView.removeAllViews();
		for (String entry : ResourceUtils.getStringArray(menuArray(type))) {
			String[] b = entry.split("\\|", 2);
			addButton(Integer.parseInt(b[0]), b[1]);
		}
		if (type == 1) {
			for (int i = 0; i < items.size(); i++)
				addButton(items.keyAt(i), String.valueOf(items.valueAt(i)));
		}
	}

	private void addButton(int id, String label) {
		TextView button = new TextView(getContext());
		button.setId(id);
		button.setText(label);
		button.setTextColor(0xFFFFFFFF);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		button.setGravity(Gravity.CENTER);
		button.setOnClickListener(this);
		menuView.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onClick(View v) {
		host.onToolbarClick(v.getId());
	}

	public void registerItem(int id, Item item) {
		items.put(id, item);
	}

	/** Message: a string resource id (Integer) or text. */
	public void showMessage(Object msg) {
		message.setText(msg instanceof Integer ? ResourceUtils.getString((Integer) msg) : String.valueOf(msg));
		message.setVisibility(VISIBLE);
	}

	/**
	 * Enables the smaller (canDown) and larger (canUp) buttons of the font size (font true) or of
	 * the auto-read speed.
	 */
	public void updateAdjustButtons(boolean font, boolean canDown, boolean canUp) {
		setEnabled(font ? 84 : 78, canDown);
		setEnabled(font ? 83 : 79, canUp);
	}

	private void setEnabled(int id, boolean enabled) {
		View v = menuView.findViewById(id);
		if (v != null) {
			v.setEnabled(enabled);
			v.setAlpha(enabled ? 1f : 0.4f);
		}
	}

	public void showAutoReadSpeed(int speed) {
		showMessage(ResourceUtils.getString(R.string.novel_auto_read_speed, speed));
	}

	/** Raises the bar's buttons above a navigation bar of offset px; the bar grows by it. */
	public void setBottomOffset(int offset) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height += offset - getPaddingBottom();
		setPadding(0, 0, 0, offset);
		setLayoutParams(params);
	}

	public void setBookInfo(BookInfo book) {
		this.book = book;
	}

	public void onShow() {
		message.setVisibility(GONE);
	}

	public void onHide() {
		message.setVisibility(GONE);
	}

	public View getMenuView() {
		return menuView;
	}

	/** Bookmarks the chapter shown when bookmarks are on. */
	public void addBookmark(String bookId, int serialId, boolean enabled) {
		if (!enabled || !(host instanceof NovelContentBase))
			return;
		((NovelContentBase) host).getDataSource().preferences.addBookmark(bookId, serialId);
		TipsToast.show(R.string.novel_bookmark_added, 0);
	}

	public void destroy() {
		items.clear();
		menuView.removeAllViews();
	}
}
