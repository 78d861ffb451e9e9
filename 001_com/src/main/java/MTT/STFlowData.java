/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class STFlowData extends JceStruct implements Cloneable {
	public String name = "";
	public long primarySentFlow = 0L;
	public long primaryReceivedFlow = 0L;
	public long secondarySentFlow = 0L;
	public long secondaryReceivedFlow = 0L;

	public void writeTo(JceOutputStream os) {
		if (name != null) {
			os.write(name, 0);
		}
		os.write(primarySentFlow, 1);
		os.write(primaryReceivedFlow, 2);
		os.write(secondarySentFlow, 3);
		os.write(secondaryReceivedFlow, 4);
	}

	public void readFrom(JceInputStream is) {
		name = is.read(name, 0, false);
		primarySentFlow = is.read(primarySentFlow, 1, false);
		primaryReceivedFlow = is.read(primaryReceivedFlow, 2, false);
		secondarySentFlow = is.read(secondarySentFlow, 3, false);
		secondaryReceivedFlow = is.read(secondaryReceivedFlow, 4, false);
	}
}
