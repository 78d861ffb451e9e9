package com.tencent.mtt.external.novel.base.data;

/**
 * A change of a module's novel data: type 0 the shelf of a content provider (userCpId) was
 * synced (data: the server's answer), 36 pictures changed, 41 web data for the shelf (extra).
 */
public class NovelDataEvent {
	public final int type;
	public int userCpId;
	public Integer[] cpIds;
	public boolean success;
	public Object data;
	public Object extra;

	public NovelDataEvent(int type) {
		this.type = type;
	}
}
