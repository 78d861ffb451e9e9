package com.tencent.mtt.external.novel.base.cache;

/** The result of saving one chapter's content, with the request it answers. */
public class ContentResult {
	public int type;
	public String bookId;
	public int serialId;
	public boolean success;
	public int optConType;
	public int userCpId;
	public int serialNum;
	public boolean payAuto;
	public boolean offlineFinish;
	public boolean payFlag;
	public int resultCode;
	public int offline;
}
