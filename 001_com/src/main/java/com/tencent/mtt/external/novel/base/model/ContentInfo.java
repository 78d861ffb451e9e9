/*
 * Plain data holder with public fields and no logic beyond toString; ChapterContent extends it, so
 * any field added here also reaches each chapter the TXT division finds.
 */
package com.tencent.mtt.external.novel.base.model;

/** The text of one chapter with its pay state, as the chapter cache stores it. */
public class ContentInfo {
	public String content = "";
	public String resourceId = "";
	public String bookTitle = "";
	public int serialId;
	public String serialUrl = "";
	public String serialName = "";
	public String serialMd5 = "";
	public String siteName = "";
	public int contentOnline;
	public String contentUuid = "";
	public long lastModifyTime;
	public int chapterId;
	public int payResult;
	public String payMessage = "";
	public int payPrice;
	public int chapterPrice;
	public int bookPrice;
	public int payBalance;
	public int payBalanceFree;
	public boolean payIntegrity;

	@Override
	public String toString() {
		// A null content logs as len_-1, so it stays distinct from an empty chapter (len_0);
		// content "abc" logs len_3.
		return "[" + resourceId + "#" + serialId + ",cid_" + chapterId + "," + serialName + ",pay_" + payResult + ",len_"
				+ (content == null ? -1 : content.length()) + "]";
	}
}
