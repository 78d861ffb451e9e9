/*
 * Builds the reading page's top bar from a string array of "id|label" entries. Each entry becomes
 * a white text button with that view id, wired to the page's click listener. The title view comes
 * right after the first button and fills the remaining width. updateBookInfo sets only the title
 * text, and setButtonEnabled enables or dims a button looked up by id.
 */
package com.tencent.mtt.external.novel.content;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.external.novel.inhost.base.BookInfo;
import com.tencent.mttkankan.R;

/**
 * The reading page's top bar: back (70), the book's title, bookmark (88), share (97) and more
 * (105); a click goes to the page's onClick with the button's id.
 */
public class NovelTopBar extends LinearLayout {
	final TextView titleView;
	String fromWhere = "";

	public NovelTopBar(Context context, View.OnClickListener page, BookInfo book) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(0xF0222222);
		titleView = new TextView(context);
		titleView.setTextColor(0xFFFFFFFF);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		String[] buttons = ResourceUtils.getStringArray(R.array.novel_top_bar_buttons);
		for (int i = 0; i < buttons.length; i++) {
			// A limit of 2 keeps any later | inside the label; an entry without | fails on b[1],
			// and a non-numeric id fails in parseInt.
			String[] b = buttons[i].split("\\|", 2);
			TextView button = new TextView(context);
			button.setId(Integer.parseInt(b[0]));
			button.setText(b[1]);
			button.setTextColor(0xFFFFFFFF);
			button.setPadding(20, 0, 20, 0);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(page);
			addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			// Adding the title after index 0 puts it between the first button and the rest; width
			// 0 with weight 1 gives it the leftover space, where it ellipsizes at the end.
			if (i == 0)
				addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setFromWhere(String from) {
		// A null source is stored as the empty string.
		fromWhere = from != null ? from : "";
	}

	public void updateBookInfo(int copyrightCpId, String bookId, String title, int serialId) {
		titleView.setText(title);
	}

	public void setButtonEnabled(int id, boolean enabled) {
		View v = findViewById(id);
		// An id that is not in the bar is ignored; a disabled button is also drawn at 40% opacity.
		if (v != null) {
			v.setEnabled(enabled);
			v.setAlpha(enabled ? 1f : 0.4f);
		}
	}
}
