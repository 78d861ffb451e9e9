package com.tencent.mtt.external.reader.dex.inhost;

import android.view.View;

/** One kind of file shown in the reader: its view, and its part in keys, back and resizes. */
public abstract class ReaderFileView
{
	public abstract View getView();

	/** The view was added to the reader: start loading. */
	public void attach()
	{
	}

	/** The view is being removed: stop and free what it holds. */
	public void detach()
	{
	}

	/** Keys of the proxy (1 send, 2 save, 3 open with another app); true when handled here. */
	public boolean handleKey(int key)
	{
		return false;
	}

	public boolean onBackPressed()
	{
		return false;
	}

	public void onSizeChanged(int w, int h)
	{
	}

	public void onSkinChanged()
	{
	}
}
