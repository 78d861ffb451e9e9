/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * credits at tag 0 is always written; the six strings (tags 1 to 6) and operationItems (tag 7) are
 * left out when null, so a reader sees only the tags that were set.
 */
public final class UserCenterRsp extends JceStruct implements Cloneable {
	public int credits = 0;
	public String taskTip = "";
	public String giftsTip = "";
	public String giftsDotUrl = "";
	public String taskDotUrl = "";
	public String creditUrl = "";
	public String giftsUrl = "";
	public ArrayList<OperationItem> operationItems = null;

	/**
	 * One-element list, shared by all instances, whose OperationItem is only a type template for
	 * decoding tag 7.
	 */
	static ArrayList<OperationItem> cache_operationItems;

	public void writeTo(JceOutputStream os) {
		os.write(credits, 0);
		if (taskTip != null) {
			os.write(taskTip, 1);
		}
		if (giftsTip != null) {
			os.write(giftsTip, 2);
		}
		if (giftsDotUrl != null) {
			os.write(giftsDotUrl, 3);
		}
		if (taskDotUrl != null) {
			os.write(taskDotUrl, 4);
		}
		if (creditUrl != null) {
			os.write(creditUrl, 5);
		}
		if (giftsUrl != null) {
			os.write(giftsUrl, 6);
		}
		if (operationItems != null) {
			os.write(operationItems, 7);
		}
	}

	/**
	 * Passing each field as its own default means a missing string tag keeps the current value,
	 * for example "" on a fresh object.
	 */
	public void readFrom(JceInputStream is) {
		credits = is.read(credits, 0, false);
		taskTip = is.read(taskTip, 1, false);
		giftsTip = is.read(giftsTip, 2, false);
		giftsDotUrl = is.read(giftsDotUrl, 3, false);
		taskDotUrl = is.read(taskDotUrl, 4, false);
		creditUrl = is.read(creditUrl, 5, false);
		giftsUrl = is.read(giftsUrl, 6, false);
		// The template is filled before its first use because the codec reads the list items using
		// this first element as their template.
		if (cache_operationItems == null) {
			cache_operationItems = new ArrayList<OperationItem>();
			cache_operationItems.add(new OperationItem());
		}
		operationItems = is.read(cache_operationItems, 7, false);
	}
}
