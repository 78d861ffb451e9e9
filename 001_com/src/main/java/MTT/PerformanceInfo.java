/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class PerformanceInfo extends JceStruct implements Cloneable {

	public void writeTo(JceOutputStream os) {
	}

	public void readFrom(JceInputStream is) {
	}

	/**
	 * Called on each entry just before it is put in a stat report. The struct holds no derived
	 * values, so there is nothing to bring up to date.
	 */
	public void prepare() {
	}
}
