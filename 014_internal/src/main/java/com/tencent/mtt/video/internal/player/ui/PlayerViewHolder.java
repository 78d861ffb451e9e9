/*
 * Builds a black FrameLayout holding a SurfaceView and a centred white TextView for state text.
 * setVideoSize stores the video's dimensions and requests a layout; onMeasure then shrinks the
 * surface to the largest box of that aspect ratio inside the view. The surface callbacks keep
 * surfaceHolder current and run the ready listener on each creation, so the player binds the
 * surface only after that. showText(null) hides the text line, and onCompletion and onStopped do
 * that.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tbs.common.plugin.QBZipPluginSessionManager;

/**
 * The view a video plays in: a SurfaceView kept at the video's aspect ratio, with a line for
 * state and error text.
 */
public class PlayerViewHolder extends FrameLayout implements SurfaceHolder.Callback
{
	private final SurfaceView surfaceView;
	private final TextView stateText;
	private SurfaceHolder surfaceHolder;
	private boolean overlayMode;
	private int videoWidth;
	private int videoHeight;
	private QBZipPluginSessionManager.DecodeType decodeType;
	private Runnable surfaceReadyListener;

	public PlayerViewHolder(Context context)
	{
		super(context);
		setBackgroundColor(Color.BLACK);
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		stateText = new TextView(context);
		stateText.setTextColor(Color.WHITE);
		stateText.setVisibility(View.GONE);
		addView(stateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** Runs once the surface exists, so the player can bind it. */
	public void setSurfaceReadyListener(Runnable listener)
	{
		surfaceReadyListener = listener;
	}

	/** Null until the surface is created. */
	public SurfaceHolder getSurfaceHolder()
	{
		return surfaceHolder;
	}

	public void setVideoSize(int width, int height, int streamWidth, int streamHeight)
	{
		// A positive stream size wins over the given one: (640, 360, 1280, 720) stores 1280x720,
		// while (640, 360, 0, 0) stores 640x360.
		videoWidth = streamWidth > 0 ? streamWidth : width;
		videoHeight = streamHeight > 0 ? streamHeight : height;
		requestLayout();
	}

	public void setDecodeType(QBZipPluginSessionManager.DecodeType type, boolean seamless)
	{
		decodeType = type;
	}

	public QBZipPluginSessionManager.DecodeType getDecodeType()
	{
		return decodeType;
	}

	public void setOverlayMode(boolean overlay)
	{
		overlayMode = overlay;
	}

	public boolean isOverlayMode()
	{
		return overlayMode;
	}

	public void showText(String text)
	{
		stateText.setText(text);
		// Passing null both clears and hides the line.
		stateText.setVisibility(text == null ? View.GONE : View.VISIBLE);
	}

	public CharSequence getShownText()
	{
		// Returns null while hidden, so callers never see old text that the TextView still holds.
		return stateText.getVisibility() == View.VISIBLE ? stateText.getText() : null;
	}

	public void onCompletion()
	{
		showText(null);
	}

	public void onStopped()
	{
		showText(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// With any size unknown or zero, the surface keeps the full size from super, and the
		// divisions below cannot hit zero.
		if (videoWidth > 0 && videoHeight > 0 && w > 0 && h > 0) {
			// Fit the video into the view, keeping its aspect ratio.
			int fitW = w;
			// The long product avoids int overflow. Example: a 1080x1920 view and a 1280x720 video
			// give fitH = 1080*720/1280 = 607, which fits. A 1920x1080 view and a 720x1280 video
			// give 3413 > 1080, so fitH = 1080 and fitW = 1080*720/1280 = 607.
			int fitH = (int) ((long) w * videoHeight / videoWidth);
			if (fitH > h) {
				fitH = h;
				fitW = (int) ((long) h * videoWidth / videoHeight);
			}
			// Re-measures only the surface after super; its CENTER gravity then centres the
			// smaller box, with black bars around it.
			surfaceView.measure(MeasureSpec.makeMeasureSpec(fitW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(fitH, MeasureSpec.EXACTLY));
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Stored before the listener runs, so the listener can read getSurfaceHolder.
		surfaceHolder = holder;
		if (surfaceReadyListener != null) {
			surfaceReadyListener.run();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Cleared so getSurfaceHolder returns null once the surface is gone and cannot be drawn
		// to.
		surfaceHolder = null;
	}
}
