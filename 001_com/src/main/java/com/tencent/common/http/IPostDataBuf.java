package com.tencent.common.http;

/** The body of a page request sent by POST. */
public interface IPostDataBuf {
	byte[] toByteArray();
}
