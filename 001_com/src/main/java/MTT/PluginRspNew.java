/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class PluginRspNew extends JceStruct implements Cloneable {
	public ArrayList<PluginInfoNew> pluginList = null;

	static ArrayList<PluginInfoNew> cache_pluginList;

	public void writeTo(JceOutputStream os) {
		if (pluginList != null) {
			os.write(pluginList, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_pluginList == null) {
			cache_pluginList = new ArrayList<PluginInfoNew>();
			cache_pluginList.add(new PluginInfoNew());
		}
		pluginList = is.read(cache_pluginList, 0, false);
	}
}
