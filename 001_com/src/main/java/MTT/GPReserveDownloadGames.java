/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class GPReserveDownloadGames extends JceStruct implements Cloneable {
	public ArrayList<GPGameSimpleInfo> gameList = null;

	static ArrayList<GPGameSimpleInfo> cache_gameList;

	public void writeTo(JceOutputStream os) {
		if (gameList != null) {
			os.write(gameList, 0);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_gameList == null) {
			cache_gameList = new ArrayList<GPGameSimpleInfo>();
			cache_gameList.add(new GPGameSimpleInfo());
		}
		gameList = is.read(cache_gameList, 0, false);
	}
}
