package com.tencent.mtt.external.reader.dex.base;

import android.os.Bundle;

/**
 * The reader's bars as the readers drive them: commands go in through handleCommand, the user's
 * actions go out to the reader's listener through sendEvent.
 */
public abstract class ReaderControllerBase
{
	private ReaderListener readerListener;

	public void setReaderListener(ReaderListener listener)
	{
		readerListener = listener;
	}

	public ReaderListener getReaderListener()
	{
		return readerListener;
	}

	/** Hands an event to the reader; without a listener it is dropped. */
	public void sendEvent(int what, Object data, Bundle result)
	{
		if (readerListener != null)
			readerListener.onReaderEvent(what, data, result);
	}

	/** A toolbar or title bar item was tapped: the reader gets it as the event of its id. */
	public void performAction(int action)
	{
		sendEvent(action, null, null);
	}

	public abstract void setFlags(int flags);

	public abstract void handleCommand(int command, int action, Object data);

	public abstract void showBars(boolean withBottom, boolean animated);

	public abstract void hideBars(boolean withBottom, boolean animated);

	public abstract boolean isShown();

	public abstract void bringBarsToFront();

	public abstract boolean isBarActive();
}
