package com.tencent.common.http;

/** Hands out requesters; the application plugs its own in through {@link #sGetRequesterInterface}. */
public class RequesterFactory {

	public static final int TYPE_HTTP_URL_CONNECTION = 0;
	public static final int TYPE_HTTP_CLIENT = 1;

	public interface GetRequesterInterface {
		Requester getHttpClientRequester();

		Requester getHttpRequester();

		MttRequestBase getMttRequestBase();
	}

	public static GetRequesterInterface sGetRequesterInterface;

	/** TYPE_HTTP_CLIENT gives the full requester, any other type the plain one; null before the app plugs in. */
	public static Requester getRequester(int type) {
		GetRequesterInterface source = sGetRequesterInterface;
		if (source == null) {
			return null;
		}
		return type == TYPE_HTTP_CLIENT ? source.getHttpClientRequester() : source.getHttpRequester();
	}

	public static MttRequestBase getMttRequestBase() {
		GetRequesterInterface source = sGetRequesterInterface;
		return source == null ? new MttRequestBase() : source.getMttRequestBase();
	}
}
