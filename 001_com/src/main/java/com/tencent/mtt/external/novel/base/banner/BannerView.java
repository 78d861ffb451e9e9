/*
 * A text view that listens to its own clicks and passes each one on to every listener added to it.
 * The listener list holds no duplicates, and it is copied before dispatch.
 */
package com.tencent.mtt.external.novel.base.banner;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/** A promotion banner at the top of the shelf; clicks go to its listeners. */
public class BannerView extends TextView implements View.OnClickListener {
	private final ArrayList<View.OnClickListener> clickListeners = new ArrayList<View.OnClickListener>();

	public BannerView(Context context, String text) {
		super(context);
		setText(text);
		setOnClickListener(this);
	}

	public void addClickListener(View.OnClickListener listener) {
		if (!clickListeners.contains(listener))
			clickListeners.add(listener);
	}

	public void removeClickListener(View.OnClickListener listener) {
		clickListeners.remove(listener);
	}

	@Override
	public void onClick(View v) {
		// Looping over a copy lets a listener remove itself or another listener during onClick
		// without a ConcurrentModificationException.
		for (View.OnClickListener l : new ArrayList<View.OnClickListener>(clickListeners))
			l.onClick(v);
	}
}
