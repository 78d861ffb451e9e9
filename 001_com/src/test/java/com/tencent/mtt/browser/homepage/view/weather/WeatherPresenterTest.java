/*
 * Checks that WeatherPresenter fills the header card from the weather cache file alone: the test
 * writes a JCE-encoded RspWeatherInfoEx to the file WeatherManager.CACHE_FILE names, then calls
 * loadWeather and reads what its callback received. The assertions follow loadWeather with no
 * waiting, so the callback is expected to run before that call returns.
 */
package com.tencent.mtt.browser.homepage.view.weather;

import static org.junit.Assert.assertEquals;

import MTT.CityWeather2;
import MTT.PM25Data;
import MTT.RspWeatherInfoEx;
import MTT.WeatherInfo2;
import MTT.WeatherList;

import com.taf.JceOutputStream;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.homepage.HomeFileCache;
import com.tencent.mtt.browser.homepage.WeatherManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The header card shows today's weather from the weather cache file before any fetch. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPresenterTest {
	@Test
	public void cachedWeatherShowsTheFirstCitysFirstDay() throws Exception {
		AppContext.context = RuntimeEnvironment.getApplication();
		// Today's temperature and codes differ from tomorrow's, so the check shows only the first
		// day of the first city is used.
		WeatherInfo2 today = new WeatherInfo2();
		today.temperature = 23;
		today.weatherType = 2;
		today.weatherCode = 7;
		WeatherInfo2 tomorrow = new WeatherInfo2();
		tomorrow.temperature = 11;
		CityWeather2 city = new CityWeather2();
		city.weatherInfos = new ArrayList<WeatherInfo2>();
		city.weatherInfos.add(today);
		city.weatherInfos.add(tomorrow);
		RspWeatherInfoEx rsp = new RspWeatherInfoEx();
		rsp.weather = new WeatherList();
		rsp.weather.cityWeathers = new ArrayList<CityWeather2>();
		rsp.weather.cityWeathers.add(city);
		rsp.pm25 = new PM25Data();
		// The description the card shows comes from this PM2.5 text, not from the day's data, as
		// the expected string 23 good shows.
		rsp.pm25.desc = "good";
		JceOutputStream out = new JceOutputStream();
		out.setServerEncoding("UTF-8");
		rsp.writeTo(out);
		File file = HomeFileCache.getConfigFile(WeatherManager.CACHE_FILE);
		// The cache directory may not exist yet in a fresh test environment; mkdirs creates it
		// before the file is opened.
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(out.toByteArray());
		fos.close();

		// One-element arrays let the anonymous callback store results, since it can only capture
		// effectively final locals.
		final String[] shown = new String[1];
		final int[] types = new int[2];
		new WeatherPresenter(new WeatherPresenter.WeatherCallback() {
			@Override
			public void onOverlayChanged(boolean overlayShown, String msg, int notifyIconType) {
			}

			@Override
			public void onWeatherData(String temperature, String description, int weatherType, int notifyIconType) {
				shown[0] = temperature + " " + description;
				types[0] = weatherType;
				types[1] = notifyIconType;
			}

			@Override
			public void onStateChanged(int state) {
			}
		}).loadWeather();

		// The temperature 23 and the text good joined by a space; 11 from the second day must not
		// appear.
		assertEquals("23 good", shown[0]);
		assertEquals(2, types[0]);
		// The notify icon type is expected to equal the day's weatherCode, 7.
		assertEquals(7, types[1]);
	}
}
