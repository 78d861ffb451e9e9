/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.feeds.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class FunPicRsp extends JceStruct implements Cloneable {
	public ArrayList<FunPic> pics = null;

	static ArrayList<FunPic> cache_pics;

	public void writeTo(JceOutputStream os) {
		if (pics != null) {
			os.write(pics, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_pics == null) {
			cache_pics = new ArrayList<FunPic>();
			cache_pics.add(new FunPic());
		}
		pics = is.read(cache_pics, 0, false);
	}
}
