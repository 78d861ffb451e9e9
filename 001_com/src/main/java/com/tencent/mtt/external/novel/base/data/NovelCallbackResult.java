package com.tencent.mtt.external.novel.base.data;

/**
 * The answer to a request of a novel page: its type (11 book data, 44 EPUB key, 46 pay state),
 * the request's command, success, the reply and the server time.
 */
public class NovelCallbackResult {
	public int type;
	public int cmd;
	public boolean success;
	public Object data;
	public String bookId = "";
	public long serverTime;
	public int errorCode;

	public NovelCallbackResult(int type, int cmd, String bookId) {
		this.type = type;
		this.cmd = cmd;
		this.bookId = bookId;
	}

	@Override
	public String toString() {
		return "NovelCallbackResult[" + type + "," + cmd + "," + bookId + "," + success + "," + errorCode + "]";
	}
}
