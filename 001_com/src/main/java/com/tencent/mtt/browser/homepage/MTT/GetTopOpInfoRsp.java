/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.homepage.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Fields are declared in tag order from 0 to 25, and writeTo and readFrom must give each field the
 * same tag. The pairs iId and id, and sJumpUrl and jumpUrl, each sit on their own tag; nothing
 * here links them, so setting one leaves the other unchanged.
 */
public final class GetTopOpInfoRsp extends JceStruct implements Cloneable {
	public int iId = 0;
	public int iEffectTime = 0;
	public int iInvalidTime = 0;
	public int iType = 0;
	public int iGuideType = 0;
	public int iGuideShowTimes = 0;
	public String sPicUrl = "";
	public String sTitle = "";
	public String sJumpUrl = "";
	public int iDropDownShowTimes = 0;
	public int iShowHeight = 0;
	public String sMd5 = "";
	public String sDropDownPicUrl = "";
	/**
	 * status opens the second group of fields, on tags 13 to 25; they are written and read after
	 * sDropDownPicUrl on tag 12.
	 */
	public int status = 0;
	public int endTime = 0;
	public int startTime = 0;
	public String imageUrl = "";
	public String jumpUrl = "";
	public int id = 0;
	public int opType = 0;
	public int entryShowLimit = 0;
	public int openLimit = 0;
	public String tipText = "";
	public int displayMode = 0;
	public String iconUrl = "";
	public String guideText = "";

	/**
	 * Ints are always written. Strings are written only when non-null, so a string set to null is
	 * left out of the output and a reader keeps its own value for that tag.
	 */
	public void writeTo(JceOutputStream os) {
		os.write(iId, 0);
		os.write(iEffectTime, 1);
		os.write(iInvalidTime, 2);
		os.write(iType, 3);
		os.write(iGuideType, 4);
		os.write(iGuideShowTimes, 5);
		if (sPicUrl != null) {
			os.write(sPicUrl, 6);
		}
		if (sTitle != null) {
			os.write(sTitle, 7);
		}
		if (sJumpUrl != null) {
			os.write(sJumpUrl, 8);
		}
		os.write(iDropDownShowTimes, 9);
		os.write(iShowHeight, 10);
		if (sMd5 != null) {
			os.write(sMd5, 11);
		}
		if (sDropDownPicUrl != null) {
			os.write(sDropDownPicUrl, 12);
		}
		os.write(status, 13);
		os.write(endTime, 14);
		os.write(startTime, 15);
		if (imageUrl != null) {
			os.write(imageUrl, 16);
		}
		if (jumpUrl != null) {
			os.write(jumpUrl, 17);
		}
		os.write(id, 18);
		os.write(opType, 19);
		os.write(entryShowLimit, 20);
		os.write(openLimit, 21);
		if (tipText != null) {
			os.write(tipText, 22);
		}
		os.write(displayMode, 23);
		if (iconUrl != null) {
			os.write(iconUrl, 24);
		}
		if (guideText != null) {
			os.write(guideText, 25);
		}
	}

	/**
	 * Every tag is read as optional, and each read passes the field's current value as the
	 * fallback. When a tag is missing, a fresh object keeps 0 or "", while a reused object keeps
	 * the value from its earlier read.
	 */
	public void readFrom(JceInputStream is) {
		iId = is.read(iId, 0, false);
		iEffectTime = is.read(iEffectTime, 1, false);
		iInvalidTime = is.read(iInvalidTime, 2, false);
		iType = is.read(iType, 3, false);
		iGuideType = is.read(iGuideType, 4, false);
		iGuideShowTimes = is.read(iGuideShowTimes, 5, false);
		sPicUrl = is.read(sPicUrl, 6, false);
		sTitle = is.read(sTitle, 7, false);
		sJumpUrl = is.read(sJumpUrl, 8, false);
		iDropDownShowTimes = is.read(iDropDownShowTimes, 9, false);
		iShowHeight = is.read(iShowHeight, 10, false);
		sMd5 = is.read(sMd5, 11, false);
		sDropDownPicUrl = is.read(sDropDownPicUrl, 12, false);
		status = is.read(status, 13, false);
		endTime = is.read(endTime, 14, false);
		startTime = is.read(startTime, 15, false);
		imageUrl = is.read(imageUrl, 16, false);
		jumpUrl = is.read(jumpUrl, 17, false);
		id = is.read(id, 18, false);
		opType = is.read(opType, 19, false);
		entryShowLimit = is.read(entryShowLimit, 20, false);
		openLimit = is.read(openLimit, 21, false);
		tipText = is.read(tipText, 22, false);
		displayMode = is.read(displayMode, 23, false);
		iconUrl = is.read(iconUrl, 24, false);
		guideText = is.read(guideText, 25, false);
	}
}
