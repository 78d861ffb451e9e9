/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

public final class VideoStatNew extends JceStruct implements Cloneable {
	public ArrayList<VideoStatPlayInfo> playInfos = null;
	public UserBase userInfo = null;

	static ArrayList<VideoStatPlayInfo> cache_playInfos;
	static UserBase cache_userInfo;

	public void writeTo(JceOutputStream os) {
		if (playInfos != null) {
			os.write(playInfos, 0);
		}
		if (userInfo != null) {
			os.write(userInfo, 1);
		}
	}

	public void readFrom(JceInputStream is) {
		if (cache_playInfos == null) {
			cache_playInfos = new ArrayList<VideoStatPlayInfo>();
			cache_playInfos.add(new VideoStatPlayInfo());
		}
		playInfos = is.read(cache_playInfos, 0, false);
		if (cache_userInfo == null) {
			cache_userInfo = new UserBase();
		}
		userInfo = (UserBase) is.read(cache_userInfo, 1, false);
	}
}
