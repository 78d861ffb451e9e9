/*
 * The header card shown while an operation runs. It holds a single text view with the temperature
 * and a degree sign, and a click on it opens the weather page through the base card.
 */
package com.tencent.mtt.browser.homepage.view.weather;

import android.content.Context;
import android.widget.TextView;

/**
 * The header card while an operation runs: the temperature alone, small, beside the operation.
 */
public class WeatherOpCardView extends WeatherCardBase {
	private TextView textView;

	public WeatherOpCardView(Context context) {
		super(context);
	}

	@Override
	protected void initViews(Context context) {
		textView = new TextView(context);
		textView.setOnClickListener(this);
		// The view only exists after initView, so the text view stays null before then.
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void showWeather(String temperature, String description, int weatherType, int iconIndex) {
		// The base class records the type and tells the listener first. The text is then set here,
		// and is skipped before initViews has run.
		super.showWeather(temperature, description, weatherType, iconIndex);
		if (textView != null && temperature != null)
			textView.setText(temperature + "\u00B0");
	}
}
