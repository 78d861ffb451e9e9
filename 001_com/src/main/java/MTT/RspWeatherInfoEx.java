/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class RspWeatherInfoEx extends JceStruct implements Cloneable {
	public PM25Data pm25 = null;
	public WeatherList weather = null;
	public String url = "";

	static PM25Data cache_pm25;
	static WeatherList cache_weather;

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
	}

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
	}
}
