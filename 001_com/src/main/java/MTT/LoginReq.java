/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class LoginReq extends JceStruct implements Cloneable {
	public String clientInfo = "";
	/**
	 * Both byte arrays start as null, unlike the String fields, which start as "". So they stay
	 * off the wire until a caller sets them.
	 */
	public byte[] guid = null;
	public byte[] encryptedGuid = null;
	public String macAddress = "";
	public String networkName = "";
	public int progType = 0;
	public int reserved = 0;
	public String remark = "";
	public String userAgent = "";
	/**
	 * Kept as a byte, so the byte overloads of write and read are the ones chosen for tag 9.
	 */
	public byte loginType = (byte) 0;
	public byte[] extData = null;
	public String installer = "";
	public String sn = "";
	public String buildInfo = "";
	public String deviceName = "";

	/**
	 * Writes tags 0 through 14 in ascending order. progType, reserved and loginType are always
	 * written, while each String or byte array is skipped when null.
	 */
	public void writeTo(JceOutputStream os) {
		if (clientInfo != null) {
			os.write(clientInfo, 0);
		}
		if (guid != null) {
			os.write(guid, 1);
		}
		if (encryptedGuid != null) {
			os.write(encryptedGuid, 2);
		}
		if (macAddress != null) {
			os.write(macAddress, 3);
		}
		if (networkName != null) {
			os.write(networkName, 4);
		}
		os.write(progType, 5);
		os.write(reserved, 6);
		if (remark != null) {
			os.write(remark, 7);
		}
		if (userAgent != null) {
			os.write(userAgent, 8);
		}
		os.write(loginType, 9);
		if (extData != null) {
			os.write(extData, 10);
		}
		if (installer != null) {
			os.write(installer, 11);
		}
		if (sn != null) {
			os.write(sn, 12);
		}
		if (buildInfo != null) {
			os.write(buildInfo, 13);
		}
		if (deviceName != null) {
			os.write(deviceName, 14);
		}
	}

	/**
	 * Mirrors writeTo tag for tag, passing each field's current value as the default with required
	 * set to false. For example, if the sender leaves extData null, tag 10 is absent, and extData
	 * is read with whatever value it held before this call as its default.
	 */
	public void readFrom(JceInputStream is) {
		clientInfo = is.read(clientInfo, 0, false);
		guid = is.read(guid, 1, false);
		encryptedGuid = is.read(encryptedGuid, 2, false);
		macAddress = is.read(macAddress, 3, false);
		networkName = is.read(networkName, 4, false);
		progType = is.read(progType, 5, false);
		reserved = is.read(reserved, 6, false);
		remark = is.read(remark, 7, false);
		userAgent = is.read(userAgent, 8, false);
		loginType = is.read(loginType, 9, false);
		extData = is.read(extData, 10, false);
		installer = is.read(installer, 11, false);
		sn = is.read(sn, 12, false);
		buildInfo = is.read(buildInfo, 13, false);
		deviceName = is.read(deviceName, 14, false);
	}
}
