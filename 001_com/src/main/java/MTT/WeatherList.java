/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class WeatherList extends JceStruct implements Cloneable {
	public ArrayList<CityWeather2> cityWeathers = null;

	static ArrayList<CityWeather2> cache_cityWeathers;

	public void writeTo(JceOutputStream os) {
		if (cityWeathers != null) {
			os.write(cityWeathers, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_cityWeathers == null) {
			cache_cityWeathers = new ArrayList<CityWeather2>();
			cache_cityWeathers.add(new CityWeather2());
		}
		cityWeathers = is.read(cache_cityWeathers, 0, false);
	}
}
