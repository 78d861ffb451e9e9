/*
 * Coordinates weather data for the card. loadWeather shows cached data at once or fetches on a
 * background thread through WeatherManager. Fetched data is posted to the main thread and handed
 * to the WeatherCallback as an overlay reset plus data, while failures turn into a state code. The
 * stored state and page address decide what a click does: open the page, or ask for a refresh when
 * there is no network. retryCount allows at most three automatic refresh requests after failures.
 * A successful fetch, a no-network click or returning connectivity resets the count to zero.
 */
package com.tencent.mtt.browser.homepage.view.weather;

import MTT.PM25Data;
import MTT.WeatherHomeMsgInfo;
import MTT.WeatherInfo2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.engine.BroadcastListener;
import com.tencent.mtt.browser.homepage.WeatherManager;
import com.tencent.mtt.browser.layer.OpenRequest;

/**
 * 天气数据请求与分发中转站
 *
 */
public final class WeatherPresenter implements BroadcastListener
{	

	public interface WeatherCallback {
		void onOverlayChanged(boolean overlayShown, String msg, int notifyIconType);
		void onWeatherData(String temperature, String description, int weatherType, int notifyIconType);
		void onStateChanged(int state);
	}
	
	// 天气状态
	static final int STATE_READY = 0;
	static final int STATE_ERROR = 1;
	static final int STATE_LOADING = 2;
	static final int STATE_NO_DATA = 3;
	static final int STATE_NO_NET = 4;
	
	final Handler mainHandler;  
	final WeatherManager weatherManager;
	final WeatherCallback view;
	
	// 记录弹出天气网页的地址
	private String weatherUrl = "http://weather.example/index?ch=000703";
	
	/**
	 * This is written from the background fetch task through setWeatherState and onWeatherFetched,
	 * and read by openWeatherPage.
	 */
	int weatherState = STATE_READY;
	private int retryCount = 0;
	
	public WeatherPresenter(WeatherCallback view) {
		mainHandler = new Handler(Looper.getMainLooper());
		weatherManager = WeatherManager.getInstance();
		this.view = view;
	}

	public void loadWeather() {
		System.currentTimeMillis();
		WeatherManager.CachedWeather cached = weatherManager.getCachedWeather();
		if (cached != null) {
			showCachedWeather(cached);
		} else {
			fetchWeather();
		}
	}
	
	/**
	 * A failure reported as READY or LOADING is rewritten to ERROR or NO_NET depending on the
	 * network, and in that branch the view is not notified. Other states are stored and posted to
	 * the view on the main thread. With updateState true, a refresh is requested while retryCount
	 * is below 3; at 3, nothing more is requested until something resets the count.
	 */
	public void setWeatherState(final int state, String url, boolean updateState) {
		weatherUrl = url;
		if ((state == STATE_READY || state == STATE_LOADING)) {
			weatherState = Apn.isNetworkConnected() ? STATE_ERROR : STATE_NO_NET;
		} else {
			weatherState = state;
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					view.onStateChanged(weatherState);
				}
			});
			
		}
		if (updateState && retryCount < 3) {
			retryCount ++;
			weatherManager.requestRefresh();
		}
	}
	
	
	/**
	 * 天气主数据
	 * @param weatherInfo
	 */
	public void showWeatherInfo(WeatherInfo2 weatherInfo, PM25Data pm25Data) {
		// Both objects are required. The overlay is cleared before the data is pushed, so the card
		// shows the temperature and text instead of an alert.
		if (weatherInfo == null || pm25Data == null)
			return;
		// 主信息处理
		view.onOverlayChanged(false, null, 0);
		
		String temperature = weatherInfo.temperature + "";
		String description = pm25Data.desc;
		int weatherCode = weatherInfo.weatherType;
		int iconType = weatherInfo.iconIndex;
		view.onWeatherData(temperature, description, weatherCode, iconType);
		
	}

	/**
	 * 已获取天气信息
	 * @param weatherInfo 天气主信息
	 * @param pm25Data pm25描述
	 * @param weatherFrontPage 天气页面地址
	 */
	public void onWeatherFetched(final WeatherInfo2 weatherInfo, final PM25Data pm25Data, String weatherFrontPage) {
		// 重置retry数
		retryCount = 0;
		weatherUrl = weatherFrontPage;
		// State, address and retry count are updated on the calling background thread; only the
		// view update is posted to the main thread.
		weatherState = STATE_READY;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				showWeatherInfo(weatherInfo, pm25Data);
			}
		});
	}

	/**
	 * Unlike the fetched path, this calls the view directly on the caller's thread, with the
	 * cached strings as they are.
	 */
	public void showCachedWeather(WeatherManager.CachedWeather cached) {
		if (cached == null) {
			return;
		}
		
		view.onOverlayChanged(false, null, 0);
		String temperature = cached.temperature;
		String description = cached.description;
		int weatherCode = cached.weatherType;
		int iconType = cached.iconIndex;
		view.onWeatherData(temperature, description, weatherCode, iconType);
	}

	void fetchWeather() {
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				System.currentTimeMillis();
				final int result = weatherManager.syncWeather(false);
				// Result 0 means the sync succeeded. A no-data state exits with the default page
				// address if none was given, and complete data exits through onWeatherFetched.
				// Every other outcome falls through with the sync result used directly as the
				// state.
				if (result == 0) {
					// 获取天气信息
					WeatherHomeMsgInfo homeMsgInfo = weatherManager.getHomeMsgInfo();
					if (homeMsgInfo != null) {
						WeatherInfo2 weatherInfo = WeatherManager.getWeatherInfo(homeMsgInfo);
						PM25Data pm25Data = homeMsgInfo.pm25;
						String weatherFrontPage = homeMsgInfo.url;
						if (WeatherManager.isNoData(homeMsgInfo.state)) {
							// no data
							if (TextUtils.isEmpty(weatherFrontPage)) {
								weatherFrontPage = "http://weather.example/index?ch=000703";
							}
							setWeatherState(STATE_NO_DATA, weatherFrontPage, true);
							return;
						}
						if (weatherInfo != null && pm25Data != null) {
							onWeatherFetched(weatherInfo, pm25Data, weatherFrontPage);
							return;
						}
					}
				}				
				setWeatherState(result, "http://weather.example/index?ch=000703", true);
			}
		});
	}
	
	/**
	 * 点击事件
	 */
	public void openWeatherPage() {
		// Every state except NO_NET opens the stored address when it is non-empty. NO_NET resets
		// the retries and asks for a refresh instead.
		switch (weatherState) {
		case STATE_LOADING:
		case STATE_READY:
		case STATE_ERROR:
		case STATE_NO_DATA:
			if (!TextUtils.isEmpty(weatherUrl)) {
				StatManager.getInstance().recordAction("AMHZ1");
				new OpenRequest(weatherUrl).setOpenType(1).setSource((byte)51).open();
			}
			break;
		case STATE_NO_NET:
			retryCount = 0;
			weatherManager.requestRefresh();
			break;
		default:
			break;
		}
	}
	
	
	//
	// 广播监听
	//
	
	@Override
	public void onBroadcastReceiver(Intent intent) {
		if (intent == null) {
			return;
		}
		// The refresh action refetches. The failure action sets ERROR without requesting a retry,
		// and a connectivity change only acts when the state is NO_NET and the network is back.
		if ("com.tencent.QQBrowser.action.weather.REFRESH".equals(intent.getAction())) {
			// 主动刷新天气
			fetchWeather();
		}else if ("com.tencent.QQBrowser.action.weather.REFRESH.FAIL".equals(intent.getAction())) {
			// 获取天气失败
			setWeatherState(STATE_ERROR, "http://weather.example/index?ch=000703", false);
		}
		// 断网监听
		else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
			if (weatherState == STATE_NO_NET && Apn.isNetworkConnected()) {
				// 网络恢复
				retryCount = 0;
				weatherManager.requestRefresh();
			}
		}
	}

}
