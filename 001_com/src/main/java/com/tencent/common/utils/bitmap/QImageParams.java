package com.tencent.common.utils.bitmap;

/** Rotation degree and flags that go with a decoded image. */
public class QImageParams {
	public final int degree;
	public final int flags;

	public QImageParams(int degree, int flags) {
		this.degree = degree;
		this.flags = flags;
	}
}
