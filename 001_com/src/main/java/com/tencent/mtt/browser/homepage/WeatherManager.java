package com.tencent.mtt.browser.homepage;

import MTT.CityWeather2;
import MTT.RspWeatherInfoEx;
import MTT.WeatherHomeMsgInfo;
import MTT.WeatherInfo2;

import android.content.Intent;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.tencent.common.http.Apn;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.wup.WUPRequest;
import com.tencent.mtt.base.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.WupConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The weather of the home page, the notification and the widget: fetched from the weather
 * servant, kept in memory and in the config file file_notification_weather.dat (a JCE
 * RspWeatherInfoEx, good for a day), announced by the broadcasts
 * com.tencent.QQBrowser.action.weather.REFRESH and ...REFRESH.FAIL.
 * States: 0 weather loaded, 1 error, 2 loading, 4 no network, 5 only the cache file holds it.
 */
public class WeatherManager implements IWUPRequestCallBack {
	public static final String ACTION_REFRESH = "com.tencent.QQBrowser.action.weather.REFRESH";
	public static final String ACTION_REFRESH_FAIL = "com.tencent.QQBrowser.action.weather.REFRESH.FAIL";
	public static final String CACHE_FILE = "file_notification_weather.dat";
	public static final int STATE_OK = 0;
	public static final int STATE_ERROR = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_NO_NET = 4;
	public static final int STATE_CACHED = 5;
	static final long CACHE_AGE = 24 * 60 * 60 * 1000L;

	/**
	 * What the home page shows before the weather is fetched.
	 */
	public static class CachedWeather {
		public String temperature;
		public String description;
		public int weatherType;
		public int iconIndex;
	}

	private static WeatherManager sInstance = null;

	private WeatherHomeMsgInfo homeMsgInfo = null;
	private boolean requesting = false;
	private CountDownLatch pending = null;
	private int lastResult = STATE_ERROR;

	public static synchronized WeatherManager getInstance() {
		if (sInstance == null)
			sInstance = new WeatherManager();
		return sInstance;
	}

	/**
	 * Today's weather: the first entry of the first city, null when there is none.
	 */
	public static WeatherInfo2 getWeatherInfo(WeatherHomeMsgInfo info) {
		if (info == null || info.weather == null || info.weather.cityWeathers == null || info.weather.cityWeathers.size() == 0)
			return null;
		CityWeather2 city = info.weather.cityWeathers.get(0);
		if (city == null || city.weatherInfos == null || city.weatherInfos.size() == 0)
			return null;
		return city.weatherInfos.get(0);
	}

	/**
	 * A non-zero server state means the server has no weather for the place.
	 */
	public static boolean isNoData(int state) {
		return state != 0;
	}

	public static WeatherHomeMsgInfo toHomeMsgInfo(RspWeatherInfoEx rsp) {
		if (rsp == null)
			return null;
		WeatherHomeMsgInfo info = new WeatherHomeMsgInfo();
		info.pm25 = rsp.pm25;
		info.weather = rsp.weather;
		info.url = rsp.url;
		return info;
	}

	public synchronized WeatherHomeMsgInfo getWeatherInfo() {
		return homeMsgInfo;
	}

	public WeatherHomeMsgInfo getHomeMsgInfo() {
		return getWeatherInfo();
	}

	public synchronized boolean isWeatherLoaded() {
		return homeMsgInfo != null;
	}

	public synchronized boolean isRequesting() {
		return requesting;
	}

	static File getCacheFile() {
		return HomeFileCache.getConfigFile(CACHE_FILE);
	}

	/**
	 * 0 when the weather is in memory, 2 while it is being fetched, 5 when the cache file is
	 * younger than a day (withCache), 4 without network, 1 otherwise.
	 */
	public int getWeatherState(boolean withCache) {
		synchronized (this) {
			if (homeMsgInfo != null)
				return STATE_OK;
			if (requesting)
				return STATE_LOADING;
		}
		File file = getCacheFile();
		if (withCache && file != null && file.exists() && System.currentTimeMillis() - file.lastModified() < CACHE_AGE)
			return STATE_CACHED;
		return Apn.isNetworkConnected() ? STATE_ERROR : STATE_NO_NET;
	}

	public int checkWeatherState(boolean withCache) {
		return getWeatherState(withCache);
	}

	/**
	 * The weather in memory, else the one of a cache file younger than a day, else null.
	 */
	public CachedWeather getCachedWeather() {
		WeatherHomeMsgInfo info = getWeatherInfo();
		if (info == null)
			info = toHomeMsgInfo(readCache());
		WeatherInfo2 today = getWeatherInfo(info);
		if (today == null)
			return null;
		CachedWeather cached = new CachedWeather();
		cached.temperature = String.valueOf(today.temperature);
		cached.description = info.pm25 != null ? info.pm25.desc : "";
		cached.weatherType = today.weatherType;
		cached.iconIndex = today.weatherCode;
		return cached;
	}

	RspWeatherInfoEx readCache() {
		File file = getCacheFile();
		if (file == null || !file.exists() || System.currentTimeMillis() - file.lastModified() >= CACHE_AGE)
			return null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[(int) file.length()];
			int off = 0;
			while (off < buf.length) {
				int n = in.read(buf, off, buf.length - off);
				if (n < 0)
					break;
				off += n;
			}
			JceInputStream is = new JceInputStream(buf);
			is.setServerEncoding("UTF-8");
			RspWeatherInfoEx rsp = new RspWeatherInfoEx();
			rsp.readFrom(is);
			return rsp;
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
		}
	}

	void writeCache(RspWeatherInfoEx rsp) {
		File file = getCacheFile();
		if (file == null)
			return;
		try {
			JceOutputStream os = new JceOutputStream();
			os.setServerEncoding("UTF-8");
			rsp.writeTo(os);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(os.toByteArray());
			} finally {
				out.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the servant for the weather unless a request is on its way.
	 */
	public void requestWeather() {
		synchronized (this) {
			if (requesting)
				return;
			requesting = true;
			pending = new CountDownLatch(1);
		}
		WUPRequest req = new WUPRequest();
		req.setServerName("weather");
		req.setFuncName("getWeatherInfoEx");
		req.put("guid", WupConfig.getInstance().getGuid());
		req.setRequestCallBack(this);
		req.setClassLoader(getClass().getClassLoader());
		if (!WUPTaskProxy.send(req))
			finish(null);
	}

	public void requestRefresh() {
		requestWeather();
	}

	/**
	 * Fetches the weather and waits for it (at most 20 s); runs off the main thread. Returns a
	 * state: 0 when fetched (or, without force, already loaded).
	 */
	public int syncWeather(boolean force) {
		if (!force && isWeatherLoaded())
			return STATE_OK;
		if (!Apn.isNetworkConnected())
			return STATE_NO_NET;
		requestWeather();
		CountDownLatch latch;
		synchronized (this) {
			latch = pending;
		}
		try {
			if (latch != null && !latch.await(20, TimeUnit.SECONDS))
				return STATE_LOADING;
		} catch (InterruptedException e) {
			return STATE_ERROR;
		}
		synchronized (this) {
			return lastResult;
		}
	}

	private void finish(RspWeatherInfoEx rsp) {
		CountDownLatch latch;
		synchronized (this) {
			if (rsp != null)
				homeMsgInfo = toHomeMsgInfo(rsp);
			lastResult = rsp != null ? STATE_OK : STATE_ERROR;
			requesting = false;
			latch = pending;
			pending = null;
		}
		if (rsp != null)
			writeCache(rsp);
		if (latch != null)
			latch.countDown();
		try {
			AppContext.getContext().sendBroadcast(new Intent(rsp != null ? ACTION_REFRESH : ACTION_REFRESH_FAIL));
		} catch (Exception e) {
		}
	}

	@Override
	public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
		Object body = response == null ? null : response.getResponseData("rsp");
		finish(body instanceof RspWeatherInfoEx ? (RspWeatherInfoEx) body : null);
	}

	@Override
	public void onWUPTaskFail(WUPRequestBase request) {
		finish(null);
	}

	@Override
	public android.os.IBinder asBinder() {
		return null;
	}
}
