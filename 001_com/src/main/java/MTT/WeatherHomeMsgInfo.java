/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Two fields share the PM25Data type, pm25 at tag 0 and pm25Data at tag 5, and they are separate
 * values on the wire; warningLevel and state are always written, the rest only when non-null.
 */
public final class WeatherHomeMsgInfo extends JceStruct implements Cloneable {
	public PM25Data pm25 = null;
	public WeatherList weather = null;
	public String url = "";
	public int warningLevel = 0;
	public String warningText = "";
	public PM25Data pm25Data = null;
	public String weatherUrl = "";
	public int state = 0;

	/**
	 * Each nested struct tag has its own lazily built template; cache_pm25 and cache_pm25Data are
	 * distinct objects even though they hold the same type.
	 */
	static PM25Data cache_pm25;
	static WeatherList cache_weather;
	static PM25Data cache_pm25Data;

	public void writeTo(JceOutputStream os) {
		if (pm25 != null) {
			os.write(pm25, 0);
		}
		if (weather != null) {
			os.write(weather, 1);
		}
		if (url != null) {
			os.write(url, 2);
		}
		os.write(warningLevel, 3);
		if (warningText != null) {
			os.write(warningText, 4);
		}
		if (pm25Data != null) {
			os.write(pm25Data, 5);
		}
		if (weatherUrl != null) {
			os.write(weatherUrl, 6);
		}
		os.write(state, 7);
	}

	/**
	 * Tags are read in the ascending order that writeTo uses, with each template created just
	 * before its read.
	 */
	public void readFrom(JceInputStream is) {
		if (cache_pm25 == null) {
			cache_pm25 = new PM25Data();
		}
		pm25 = (PM25Data) is.read(cache_pm25, 0, false);
		if (cache_weather == null) {
			cache_weather = new WeatherList();
		}
		weather = (WeatherList) is.read(cache_weather, 1, false);
		url = is.read(url, 2, false);
		warningLevel = is.read(warningLevel, 3, false);
		warningText = is.read(warningText, 4, false);
		if (cache_pm25Data == null) {
			cache_pm25Data = new PM25Data();
		}
		pm25Data = (PM25Data) is.read(cache_pm25Data, 5, false);
		weatherUrl = is.read(weatherUrl, 6, false);
		state = is.read(state, 7, false);
	}
}
