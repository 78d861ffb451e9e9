package com.tencent.mtt.external.novel.base.chapter;

/** Hands page turns from other pages (the after-read page's buttons) to the open reading page. */
public class ReaderController {
	/** The reading page that turns pages. */
	public interface PageFlipper {
		void flipPage(boolean next);
	}

	private PageFlipper reader;

	public void setReader(PageFlipper reader) {
		this.reader = reader;
	}

	/** Turns to the next or the previous page of the open book, if one is open. */
	public void flipPage(boolean next) {
		if (reader != null)
			reader.flipPage(next);
	}
}
