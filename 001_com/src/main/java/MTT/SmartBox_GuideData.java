/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class SmartBox_GuideData extends JceStruct implements Cloneable {
	/** The guide card's word and its kind (the search guide's GuideItem content). */
	public SmartBox_GuideComm comm = null;

	static SmartBox_GuideComm cache_comm;

	public void writeTo(JceOutputStream os) {
		if (comm != null) {
			os.write(comm, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_comm == null) {
			cache_comm = new SmartBox_GuideComm();
		}
		comm = (SmartBox_GuideComm) is.read(cache_comm, 0, false);
	}
}
