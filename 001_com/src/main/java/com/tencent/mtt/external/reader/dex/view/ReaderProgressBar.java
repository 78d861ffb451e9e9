package com.tencent.mtt.external.reader.dex.view;

import android.content.Context;
import android.widget.SeekBar;

/** The reader's page seek bar; progress is the 0-based page, max the last page. */
public class ReaderProgressBar extends SeekBar implements SeekBar.OnSeekBarChangeListener
{
	public interface OnProgressListener
	{
		void onProgressStart(ReaderProgressBar bar);

		void onProgressChanged(ReaderProgressBar bar, int progress);

		/** The user let go: jump to the page. */
		void onProgressJump(ReaderProgressBar bar);
	}

	private OnProgressListener listener;

	public ReaderProgressBar(Context context)
	{
		super(context);
		setOnSeekBarChangeListener(this);
	}

	public void setListener(OnProgressListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && listener != null)
			listener.onProgressChanged(this, progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		if (listener != null)
			listener.onProgressStart(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
		if (listener != null)
			listener.onProgressJump(this);
	}
}
