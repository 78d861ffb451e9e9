package com.tencent.mtt.browser.layer;

/** Pictures of pages for the window switcher. */
public class Snapshot {
	/** What a picture is for: a full page, or a small thumbnail. */
	public enum PictureType {
		FULL, THUMBNAIL
	}
}
