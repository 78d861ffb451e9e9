/*
 * JCE struct of the WUP protocol, written from its use in the code: fields in the order of
 * their wire tags (0, 1, 2, ...), read and written with the com.taf codec.
 */
package com.tencent.mtt.browser.update.model;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The answer to UpgradeReq, under "upgradeRsp". updateFlag 0 means no update, 1 an update, 2 a
 * forced one, 3 a known one; updateType 0, 2, 4 and 5 are not updatable (UpgradeManager).
 */
public final class UpgradeRsp extends JceStruct implements Cloneable {
	public int updateFlag = 0;
	public int updateType = 0;
	public String fullApkUrl = "";
	public long fullApkSize = 0;
	public String diffUrl = "";
	public String patchId = "";
	public String patchUrl = "";
	public long patchSize = 0;
	public String baseApkMd5 = "";
	public String targetMd5 = "";
	public String annotation = "";
	public String description = "";
	public String tipText = "";
	public String imageUrl = "";

	public void writeTo(JceOutputStream os) {
		os.write(updateFlag, 0);
		os.write(updateType, 1);
		if (fullApkUrl != null) {
			os.write(fullApkUrl, 2);
		}
		os.write(fullApkSize, 3);
		if (diffUrl != null) {
			os.write(diffUrl, 4);
		}
		if (patchId != null) {
			os.write(patchId, 5);
		}
		if (patchUrl != null) {
			os.write(patchUrl, 6);
		}
		os.write(patchSize, 7);
		if (baseApkMd5 != null) {
			os.write(baseApkMd5, 8);
		}
		if (targetMd5 != null) {
			os.write(targetMd5, 9);
		}
		if (annotation != null) {
			os.write(annotation, 10);
		}
		if (description != null) {
			os.write(description, 11);
		}
		if (tipText != null) {
			os.write(tipText, 12);
		}
		if (imageUrl != null) {
			os.write(imageUrl, 13);
		}
	}

	public void readFrom(JceInputStream is) {
		updateFlag = is.read(updateFlag, 0, false);
		updateType = is.read(updateType, 1, false);
		fullApkUrl = is.read(fullApkUrl, 2, false);
		fullApkSize = is.read(fullApkSize, 3, false);
		diffUrl = is.read(diffUrl, 4, false);
		patchId = is.read(patchId, 5, false);
		patchUrl = is.read(patchUrl, 6, false);
		patchSize = is.read(patchSize, 7, false);
		baseApkMd5 = is.read(baseApkMd5, 8, false);
		targetMd5 = is.read(targetMd5, 9, false);
		annotation = is.read(annotation, 10, false);
		description = is.read(description, 11, false);
		tipText = is.read(tipText, 12, false);
		imageUrl = is.read(imageUrl, 13, false);
	}
}
