/*
 * Builds one row of a search list as a horizontal layout: a text column that takes all spare
 * width, followed by a fixed-size fill button. setItem reads the item's payload and, from its
 * type, picks the title, the optional subtitle and whether the button may show. Subclasses can
 * forbid the button through showsFillButton. A tap on the button reaches the listener only after
 * both setActionListener and setItem have supplied non-null values.
 */
package com.tencent.mtt.search.ui.item;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.browser.history.HistoryItem;
import com.tencent.mtt.search.network.MTT.SmartBox_DataCommon;
import com.tencent.mtt.search.network.MTT.SmartBox_DataMoreInfo;
import com.tencent.mtt.search.network.MTT.SmartBox_DataSuggestWord;
import com.tencent.mtt.search.suggest.SuggestItem;
import com.tencent.mtt.search.suggest.local.LocalSuggestItem;
import com.tencent.mtt.search.ui.SearchActionListener;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/**
 * One row of the search lists: the item's text and, below it, its address where it has one; rows
 * of words and history end with a fill button that puts the word into the box (the action
 * listener's onItemLongClick). Row clicks are handled by the list's adapter.
 */
public class SearchItemView extends QBLinearLayout {
	protected final TextView titleView;
	protected final TextView subtitleView;
	protected final TextView fillButton;
	/**
	 * Set by setItem and may be null; a null item leaves the texts showing the previous item and
	 * makes the fill button do nothing.
	 */
	protected SuggestItem item;
	protected SearchActionListener listener;

	public SearchItemView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(dp(16), dp(8), dp(8), dp(8));
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(Color.rgb(0x22, 0x22, 0x22));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		subtitleView = new TextView(context);
		subtitleView.setSingleLine(true);
		subtitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		subtitleView.setTextColor(Color.rgb(0x88, 0x88, 0x88));
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		texts.addView(titleView);
		texts.addView(subtitleView);
		// Width 0 with weight 1 gives the text column whatever the 40dp button leaves, so long
		// titles are cut with an ellipsis instead of pushing the button out.
		addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		fillButton = new TextView(context);
		fillButton.setText("\u2196");
		fillButton.setGravity(Gravity.CENTER);
		fillButton.setTextColor(Color.rgb(0x44, 0x77, 0xcc));
		fillButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		addView(fillButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
		fillButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks are needed because the listener and the item are set separately, and
				// either may still be null when the button is tapped.
				if (listener != null && item != null)
					listener.onItemLongClick(item);
			}
		});
	}

	/**
	 * Truncates density times v to an int; e.g. 8dp at density 1.5 gives 12px.
	 */
	int dp(int v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setActionListener(SearchActionListener listener) {
		this.listener = listener;
	}

	public SuggestItem getItem() {
		return item;
	}

	public void setItem(SuggestItem item) {
		this.item = item;
		if (item == null)
			return;
		item.parsePayload();
		String title = null;
		String subtitle = null;
		boolean fill = false;
		Object o = item.data;
		// Only word and history payloads allow the fill button. A common entry shows its url
		// underneath, while a more-info entry shows its url as the title. Any other non-null
		// payload falls back to toString, and a null payload leaves both texts empty.
		if (o instanceof SmartBox_DataSuggestWord) {
			title = ((SmartBox_DataSuggestWord) o).word;
			fill = true;
		} else if (o instanceof SmartBox_DataCommon) {
			title = ((SmartBox_DataCommon) o).title;
			subtitle = ((SmartBox_DataCommon) o).url;
		} else if (o instanceof SmartBox_DataMoreInfo) {
			title = ((SmartBox_DataMoreInfo) o).url;
		} else if (o instanceof HistoryItem) {
			HistoryItem h = (HistoryItem) o;
			title = h.getDisplayName();
			// A history entry shows its url underneath only when it is not a search entry and its
			// display name differs from the url; if the name is the url itself, only the title
			// shows.
			subtitle = h.isSearchEntry() || TextUtils.equals(title, h.url) ? null : h.url;
			fill = true;
		} else if (o instanceof LocalSuggestItem) {
			title = ((LocalSuggestItem) o).title;
		} else if (o != null) {
			title = o.toString();
		}
		titleView.setText(title == null ? "" : title);
		subtitleView.setText(subtitle == null ? "" : subtitle);
		// GONE rather than INVISIBLE, so that without a subtitle the column shrinks to the title
		// alone.
		subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
		// Both conditions must hold; subclasses that return false from showsFillButton never show
		// the button.
		fillButton.setVisibility(fill && showsFillButton() ? View.VISIBLE : View.GONE);
	}

	/** Whether rows of this view may show the fill button. */
	protected boolean showsFillButton() {
		return true;
	}
}
