package com.tencent.mtt.video.export;

import java.io.Serializable;

/** A span of a web page's video (start and end, in milliseconds), as a share names it. */
public class H5VideoTime implements Serializable {
	private static final long serialVersionUID = 1L;

	public long startTime;
	public long endTime;
}
