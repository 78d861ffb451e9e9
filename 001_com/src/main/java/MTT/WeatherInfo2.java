/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class WeatherInfo2 extends JceStruct implements Cloneable {
	public int weatherType = 0;
	public int temperature = 0;
	public String city = "";
	public int iconIndex = 0;
	public int weatherCode = 0;
	public String cityName = "";
	public String weatherDesc = "";

	public void writeTo(JceOutputStream os) {
		os.write(weatherType, 0);
		os.write(temperature, 1);
		if (city != null) {
			os.write(city, 2);
		}
		os.write(iconIndex, 3);
		os.write(weatherCode, 4);
		if (cityName != null) {
			os.write(cityName, 5);
		}
		if (weatherDesc != null) {
			os.write(weatherDesc, 6);
		}
	}

	public void readFrom(JceInputStream is) {
		weatherType = is.read(weatherType, 0, false);
		temperature = is.read(temperature, 1, false);
		city = is.read(city, 2, false);
		iconIndex = is.read(iconIndex, 3, false);
		weatherCode = is.read(weatherCode, 4, false);
		cityName = is.read(cityName, 5, false);
		weatherDesc = is.read(weatherDesc, 6, false);
	}
}
