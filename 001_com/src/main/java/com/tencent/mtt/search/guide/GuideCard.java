/*
 * Lays out a horizontal row: the word takes the spare width and a close mark sits at its right.
 * Both clicks go to the SearchGuideListener, when one is given, with the item, this card and its
 * current index. A word click hands over a search URL built from the current engine and the
 * encoded word; a close click only reports the dismissal. The card does not remove itself.
 */
package com.tencent.mtt.search.guide;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.browser.setting.prefs.SearchEngineManager;

/** A card of the guide popup: its word (a click searches for it) and a close button. */
public class GuideCard extends LinearLayout {
	final GuideItem item;
	final TextView wordView;

	public GuideCard(Context context, final GuideItem item, final SearchGuideListener listener) {
		super(context);
		this.item = item;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.rgb(0xf7, 0xf9, 0xfc));
		// Ten dp converted for the screen density, e.g. 20 px at density 2; the left edge gets the
		// full amount, the other edges half.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		setPadding(pad, pad / 2, pad / 2, pad / 2);
		wordView = new TextView(context);
		wordView.setText(item.getWord());
		wordView.setTextColor(Color.rgb(0x22, 0x55, 0xaa));
		wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// Width 0 with weight 1 lets the word fill the row while the close mark keeps its own
		// width.
		addView(wordView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView close = new TextView(context);
		close.setText("\u00d7");
		close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		close.setPadding(pad, 0, pad, 0);
		addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		wordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guide opens what it is handed: the current engine's search for the word.
				SearchEngineManager engines = SearchEngineManager.getInstance();
				// Without a listener the click does nothing.
				if (listener != null)
					listener.onGuideSearch(engines.getSearchUrl(engines.getCurrentEngine())
							+ SearchEngineManager.encodeKeyword(item.getWord()), item, GuideCard.this, index());
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onGuideItemDismissed(item, GuideCard.this, index());
			}
		});
	}

	/** The card's place among the popup's cards. */
	int index() {
		// Read at click time, so the index follows the card after earlier cards are removed; 0
		// when the parent is not a LinearLayout, the same as the first card.
		return getParent() instanceof LinearLayout ? ((LinearLayout) getParent()).indexOfChild(this) : 0;
	}
}
