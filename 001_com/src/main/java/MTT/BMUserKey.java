/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class BMUserKey extends JceStruct implements Cloneable {
	public int accountType = 0;
	public int loginType = 0;
	public String token = "";
	public String accountId = "";
	public String qbId = "";
	public String clientId = "";
	public String userAgent = "";
	public int clientType = 0;
	public String a2 = "";
	public int appId = 0;
	public String openId = "";

	/**
	 * Each int is always written under its tag, but each String is written only when non-null, so
	 * a null token, accountId, qbId, clientId, userAgent, a2 or openId leaves its tag out of the
	 * stream.
	 */
	public void writeTo(JceOutputStream os) {
		os.write(accountType, 0);
		os.write(loginType, 1);
		if (token != null) {
			os.write(token, 2);
		}
		if (accountId != null) {
			os.write(accountId, 3);
		}
		if (qbId != null) {
			os.write(qbId, 4);
		}
		if (clientId != null) {
			os.write(clientId, 5);
		}
		if (userAgent != null) {
			os.write(userAgent, 6);
		}
		os.write(clientType, 7);
		if (a2 != null) {
			os.write(a2, 8);
		}
		os.write(appId, 9);
		if (openId != null) {
			os.write(openId, 10);
		}
	}

	/**
	 * Reads tags 0 to 10 in the same order and with the same tags as writeTo. Each call passes the
	 * field's current value as the default and false as the required flag, so a tag the sender
	 * left out is not treated as required.
	 */
	public void readFrom(JceInputStream is) {
		accountType = is.read(accountType, 0, false);
		loginType = is.read(loginType, 1, false);
		token = is.read(token, 2, false);
		accountId = is.read(accountId, 3, false);
		qbId = is.read(qbId, 4, false);
		clientId = is.read(clientId, 5, false);
		userAgent = is.read(userAgent, 6, false);
		clientType = is.read(clientType, 7, false);
		a2 = is.read(a2, 8, false);
		appId = is.read(appId, 9, false);
		openId = is.read(openId, 10, false);
	}
}
