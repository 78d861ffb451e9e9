/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.search.network.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class SmartBox_AssociateRsp extends JceStruct implements Cloneable {
	public String keyword = "";
	public int requestType = 0;
	public ArrayList<SmartBox_AssociateData> dataList = null;

	static ArrayList<SmartBox_AssociateData> cache_dataList;

	public void writeTo(JceOutputStream os) {
		if (keyword != null) {
			os.write(keyword, 0);
		}
		os.write(requestType, 1);
		if (dataList != null) {
			os.write(dataList, 2);
		}
	}

	public void readFrom(JceInputStream is) {
		keyword = is.read(keyword, 0, false);
		requestType = is.read(requestType, 1, false);
		if (cache_dataList == null) {
			cache_dataList = new ArrayList<SmartBox_AssociateData>();
			cache_dataList.add(new SmartBox_AssociateData());
		}
		dataList = is.read(cache_dataList, 2, false);
	}
}
