/*
 * Maps a weather code to one of five icon groups, and night time overrides the code.
 */
package com.tencent.mtt.browser.homepage.view.weather;

import java.util.Calendar;
import java.util.Date;

public final class WeatherIconHelper {

	public static byte getWeatherIconType(int weatherType) {
		byte weatherIcon = 1;
		// Between 20:00 and 05:59 the result is 5 for any code. In daytime, codes 0–19 map to
		// groups 1–4 (code 9 at noon gives 4), and codes outside 0–19 keep the default 1.
		if (isNightTime()) {
			weatherIcon = 5;
		} else {
			switch (weatherType) {
			case 0:
				weatherIcon = 1;
				break;
			case 1:
				weatherIcon = 1;
				break;
			case 2:
				weatherIcon = 2;
				break;
			case 3:
				weatherIcon = 3;
				break;
			case 4:
				weatherIcon = 3;
				break;
			case 5:
				weatherIcon = 3;
				break;
			case 6:
				weatherIcon = 3;
				break;
			case 7:
				weatherIcon = 3;
				break;
			case 8:
				weatherIcon = 3;
				break;
			case 9:
				weatherIcon = 4;
				break;
			case 10:
				weatherIcon = 4;
				break;
			case 11:
				weatherIcon = 4;
				break;
			case 12:
				weatherIcon = 4;
				break;
			case 13:
				weatherIcon = 2;
				break;
			case 14:
				weatherIcon = 2;
				break;
			case 15:
				weatherIcon = 4;
				break;
			case 16:
				weatherIcon = 2;
				break;
			case 17:
				weatherIcon = 2;
				break;
			case 18:
				weatherIcon = 3;
				break;
			case 19:
				weatherIcon = 4;
				break;
			default:
				break;
			}
		}
		return weatherIcon;
	}
	
	public static boolean isNightTime() {
		
		Calendar.getInstance().setTime(new Date());
		// Night covers hours 20–23 and 0–5 in the default time zone; 19:59 counts as day and 20:00
		// as night.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 6 || Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 20;
	}
}
