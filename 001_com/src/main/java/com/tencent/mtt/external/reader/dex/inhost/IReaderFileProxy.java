package com.tencent.mtt.external.reader.dex.inhost;

/** The reader part's proxy as the host window drives it. */
public interface IReaderFileProxy
{
	void destroy();

	/** The menu key: the reader shows or hides its bars. */
	boolean enableMenu();

	boolean onBackPressed();

	void onSizeChanged(int w, int h);

	void switchSkin(int skin);
}
