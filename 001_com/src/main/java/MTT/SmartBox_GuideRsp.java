/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class SmartBox_GuideRsp extends JceStruct implements Cloneable {
	public String keyword = "";
	public ArrayList<SmartBox_GuideData> dataList = null;
	public boolean hasGuide = false;

	static ArrayList<SmartBox_GuideData> cache_dataList;

	public void writeTo(JceOutputStream os) {
		if (keyword != null) {
			os.write(keyword, 0);
		}
		if (dataList != null) {
			os.write(dataList, 1);
		}
		os.write(hasGuide, 2);
	}

	public void readFrom(JceInputStream is) {
		keyword = is.read(keyword, 0, false);
		if (cache_dataList == null) {
			cache_dataList = new ArrayList<SmartBox_GuideData>();
			cache_dataList.add(new SmartBox_GuideData());
		}
		dataList = is.read(cache_dataList, 1, false);
		hasGuide = is.read(hasGuide, 2, false);
	}
}
