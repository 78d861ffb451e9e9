package com.tencent.mtt.browser.homepage.view.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.homepage.WeatherManager;
import com.tencent.mtt.browser.notification.NotificationUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;

/**
 * A card of the home page header that shows the weather through a WeatherPresenter. The card's
 * listener is told the weather type shown (its "position"), which the header background follows.
 * Content states: 0 normal, 1 compact, 2 operation.
 */
public abstract class WeatherCardBase extends QBRelativeLayout implements View.OnClickListener, BroadcastListener,
		WeatherPresenter.WeatherCallback {
	/**
	 * Told the weather type the card shows.
	 */
	public interface CardListener {
		void onPositionChanged(int position);
	}

	/** Words of the weather types 0..19, read aloud with the card. */
	protected static final String[] weatherDescriptions = {"", "sunny", "cloudy", "overcast", "shower", "thunder shower",
			"sleet", "light rain", "rain", "heavy rain", "storm", "snow", "heavy snow", "fog", "haze", "sand",
			"dust", "freezing rain", "hail", "blizzard"};

	protected WeatherPresenter presenter;
	protected CardListener listener = null;
	protected boolean isActive = true;
	protected int currentWeatherType = -1;
	protected byte contentState = 0;
	protected boolean focused = false;

	/** While shown, the presenter hears the weather manager's refreshes and the network, the card the screen. */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			presenter.onBroadcastReceiver(intent);
			onBroadcastReceiver(intent);
		}
	};

	public WeatherCardBase(Context context) {
		super(context);
		presenter = new WeatherPresenter(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		NotificationUtils.registerReceiver(getContext().getApplicationContext(), receiver, WeatherManager.ACTION_REFRESH,
				WeatherManager.ACTION_REFRESH_FAIL, ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		try {
			getContext().getApplicationContext().unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// registered with an application that is gone
		}
	}

	protected abstract void initViews(Context context);

	/**
	 * Builds the card and shows the weather (cached at once, else once fetched).
	 */
	public void initView() {
		initViews(getContext());
		presenter.loadWeather();
	}

	public static Bitmap getWeatherBitmap(int index) {
		int id = ResourceUtils.getResources().getIdentifier("weather_" + index, "drawable", "com.tencent.mttkankan");
		return id == 0 ? null : ResourceUtils.getBitmap(id);
	}

	public void setListener(CardListener listener) {
		this.listener = listener;
		if (listener != null && currentWeatherType >= 0)
			listener.onPositionChanged(currentWeatherType);
	}

	/**
	 * The weather type shown, -1 before any.
	 */
	public int getCurrentIndex() {
		return currentWeatherType;
	}

	public void setWeatherType(byte weatherType) {
	}

	public void updateWeatherType(byte weatherType, byte iconIndex) {
	}

	/**
	 * Null values leave the type as it was.
	 */
	public void showWeather(String temperature, String description, int weatherType, int iconIndex) {
		if (temperature == null || description == null)
			return;
		if (weatherType != currentWeatherType) {
			currentWeatherType = weatherType;
			if (listener != null)
				listener.onPositionChanged(weatherType);
		}
	}

	public void resetIcon(boolean showStatic) {
	}

	public void setOverlay(boolean show, String msg, int notifyIconType) {
	}

	@Override
	public void onWeatherData(String temperature, String description, int weatherType, int notifyIconType) {
		showWeather(temperature, description, weatherType, notifyIconType);
	}

	@Override
	public void onOverlayChanged(boolean overlayShown, String msg, int notifyIconType) {
		setOverlay(overlayShown, msg, notifyIconType);
	}

	/**
	 * State 0 shows the weather; the presenter's error states show the icon still.
	 */
	@Override
	public void onStateChanged(int state) {
		setWeatherType((byte) state);
		resetIcon(state != WeatherPresenter.STATE_READY);
	}

	/**
	 * Header progress: the card fades as the header collapses.
	 */
	public void onProgress(byte step, byte total) {
		setAlpha(total <= 0 ? 1f : 1f - Math.min(step, total) / (float) total);
	}

	public void setContentState(byte state) {
		contentState = state;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	public void onShown() {
		isActive = true;
	}

	public void onHidden() {
		isActive = false;
	}

	public void pause() {
		onHidden();
	}

	public void resume() {
		onShown();
	}

	@Override
	public void onBroadcastReceiver(Intent intent) {
	}

	@Override
	public void onClick(View v) {
		presenter.openWeatherPage();
	}
}
