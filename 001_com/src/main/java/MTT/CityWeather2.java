/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class CityWeather2 extends JceStruct implements Cloneable {
	public ArrayList<WeatherInfo2> weatherInfos = null;

	static ArrayList<WeatherInfo2> cache_weatherInfos;

	public void writeTo(JceOutputStream os) {
		if (weatherInfos != null) {
			os.write(weatherInfos, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_weatherInfos == null) {
			cache_weatherInfos = new ArrayList<WeatherInfo2>();
			cache_weatherInfos.add(new WeatherInfo2());
		}
		weatherInfos = is.read(cache_weatherInfos, 0, false);
	}
}
