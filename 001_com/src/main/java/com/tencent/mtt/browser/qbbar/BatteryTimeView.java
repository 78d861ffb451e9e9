/*
 * Draws a strip with a clock string at the left margin, a hint string centred horizontally and, at
 * the right edge, a battery outline with a level fill and an optional network icon to its left.
 * onLayout computes the text positions once the size is known and calls layoutIcons, which sets
 * the drawable bounds. setBatteryLevel, setNetworkIcon and setTimeText update state and ask for a
 * redraw, and dispatchDraw paints from the stored coordinates.
 */
package com.tencent.mtt.browser.qbbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

class BatteryTimeView extends View 
{
	private final int timeTextSize = ResourceUtils.getDimen(R.dimen.video_system_time_text_size);
	private final int tipTextSize = ResourceUtils.getDimen(R.dimen.video_system_time_text_size);
	private final int textColor = ResourceUtils.getColor(R.color.video_battery_color);
	private final int edgeMargin = ResourceUtils.getDimen(R.dimen.dp_20);
	private final int batteryRight = ResourceUtils.getDimen(R.dimen.video_system_battery_right);
	private final int batteryTop = ResourceUtils.getDimen(R.dimen.video_system_battery_top);
	private final int batteryBottom = ResourceUtils.getDimen(R.dimen.video_system_battery_bottom);
	private final int batteryLeft = ResourceUtils.getDimen(R.dimen.video_system_battery_left);
	private final int batteryFillColor = ResourceUtils.getColor(R.color.video_battery_color);
	
	private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
	
	public String timeText = "00:00";
	public int timeX = 0;
	public int timeY = 0;
	
	public Drawable networkIcon = null;
	public int networkX = 0;
	public int networkY = 0;
		
	private Drawable batteryBorder = null;
	public boolean isCharging = false;
	/**
	 * Horizontal offset from batteryX where the charge fill starts. The fill always ends at
	 * batteryRight, so batteryLeft means a full bar and batteryRight an empty one.
	 */
	private int fillLeft = batteryLeft;
	public int batteryX = 0;
	public int batteryY = 0;
	
	private Paint paint = new Paint();
	Paint textPaint = new Paint();
	
	/**
	 * These stay -1 until the first changed onLayout, so icon bounds set by an earlier layoutIcons
	 * call are placeholders that onLayout recomputes.
	 */
	private int viewWidth = -1;
	private int viewHeight = -1;
	
	Drawable chargingDrawable = null;
	Drawable borderDrawable = null;
	
	public String tipsText = ResourceUtils.getString(R.string.qbbar_backtoqb_tips);
	public int tipsX = 0;
	public int tipsY = 0;
	
	public BatteryTimeView(Context context) 
	{
		super(context);
		setBackgroundColor(ResourceUtils.getColor(R.color.video_system_status_bar_bg));
		// The field is still null here, so this always loads the plain border. That border stays
		// in use until setBatteryLevel reports charging.
		if(borderDrawable==null)
		{
			borderDrawable = ResourceUtils.getDrawable(R.drawable.common_battery_border);
		}
		batteryBorder = borderDrawable;
	}
	
	// Battery icon sits at the right edge, the network icon to its left.
	private void layoutIcons()
	{
		// right becomes the battery width plus edgeMargin, which puts the network icon edgeMargin
		// to the left of the battery. Example: viewWidth 1080, a 40-wide battery and a margin of
		// 60 give batteryX 980 and right 100, so a 30-wide icon gets networkX 1080-100-30-60 =
		// 890. With no battery drawable, right stays 0 and the icon sits at the right margin.
		int right = 0;
		if(batteryBorder!=null)
		{
			int logicalWidth = batteryBorder.getIntrinsicWidth();
			int logicalHeight = batteryBorder.getIntrinsicHeight();
			
			batteryX = viewWidth - logicalWidth - edgeMargin;
			batteryY = (viewHeight - logicalHeight) / 2;
			batteryBorder.setBounds(batteryX, batteryY, batteryX + logicalWidth, batteryY + logicalHeight);
			
			right = viewWidth - batteryX;
		}
		
		if(networkIcon!=null)
		{
			int logicalWidth = networkIcon.getIntrinsicWidth();
			int logicalHeight = networkIcon.getIntrinsicHeight();
			
			networkX = viewWidth - right - logicalWidth - edgeMargin;
			networkY = (viewHeight - logicalHeight) / 2;
			networkIcon.setBounds(networkX, networkY, networkX + logicalWidth, networkY + logicalHeight);
		}
	}
	
	public int measureTextHeight(int textSize)
	{
		textPaint.setTextSize(textSize);
		textPaint.getFontMetricsInt(fontMetrics);
		textPaint.setAntiAlias(true);
		return (int)(Math.ceil((double) fontMetrics.descent - fontMetrics.ascent));
	}
	
	public void setBatteryLevel(int level, boolean isCharging)
	{
		// Level is clamped to 0..100, then mapped so the fill grows leftwards from batteryRight.
		// Example: with batteryLeft 4 and batteryRight 24, level 50 gives fillLeft 24 - (int)(0.5
		// * 20) = 14, which fills the right half; level -1 clamps to 0 and gives an empty fill.
		final int realLevel = Math.min(Math.max(0, level), 100);
		fillLeft = batteryRight - (int)(realLevel / 100.0f * (batteryRight - batteryLeft));

		// Drawables change only when the charging flag flips; a new level alone needs just the
		// redraw below.
		if(this.isCharging != isCharging)
		{
			Drawable tempBatteryBorder;
			
			if(isCharging)
			{
				if(chargingDrawable==null)
				{
					chargingDrawable = ResourceUtils.getDrawable(R.drawable.common_battery_bg_charging);
				}
				tempBatteryBorder = chargingDrawable;
			}
			else
			{
				if(borderDrawable==null)
				{
					borderDrawable = ResourceUtils.getDrawable(R.drawable.common_battery_border);
				}
				tempBatteryBorder = borderDrawable;
			}
			// Bounds belong to each drawable, so a newly chosen one must be laid out before it is
			// drawn.
			boolean layoutChanged = tempBatteryBorder!=batteryBorder;
			batteryBorder = tempBatteryBorder;
			this.isCharging = isCharging;
			
			if(layoutChanged)
			{
				layoutIcons();
			}
		}
		postInvalidate();
	}
	
	public void setNetworkIcon(Drawable drawable)
	{
		if(drawable!=networkIcon)
		{
			networkIcon = drawable;
			layoutIcons();
			postInvalidate();
		}
	}
	
	public void setTimeText(String text)
	{
		if(!timeText.equals(text))
		{
			timeText = text;
			invalidate();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		
		paint.getFontMetricsInt(fontMetrics);
		paint.setColor(textColor);
		paint.setTextSize(timeTextSize);
		// timeY is the top of the text box but drawText takes a baseline, so the negative ascent
		// is subtracted to push it down. ascent is read after setTextSize so it matches the size
		// being drawn.
		canvas.drawText(timeText, timeX, timeY - paint.ascent(), paint);
		
		paint.setTextSize(tipTextSize);
		canvas.drawText(tipsText, tipsX, tipsY - paint.ascent(), paint);
		
		paint.setAntiAlias(false);
		final int left = batteryX;
		
		if(networkIcon!=null)
		{
			networkIcon.draw(canvas);
		}
		
		if(batteryBorder!=null)
		{
			batteryBorder.draw(canvas);
		
			// While charging, the charging drawable is drawn without the level fill.
			if(!isCharging)
			{
				paint.setColor(batteryFillColor);
				canvas.drawRect(batteryX + fillLeft, batteryY + batteryTop, left + batteryRight, batteryY + batteryBottom, paint);
			}
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Positions are recomputed only when the bounds changed; both text rows are centred
		// vertically by their full line height.
		if(changed)
		{
			viewWidth = right-left;
			viewHeight = bottom-top;
			
			timeX = edgeMargin;
			timeY = (viewHeight - measureTextHeight(timeTextSize))/2;
			
			paint.setAntiAlias(true);
			paint.setTextSize(tipTextSize);
			paint.setColor(textColor);
			final int realTextWidth = (int)paint.measureText(tipsText);
			
			tipsX = (viewWidth - realTextWidth)/2;
			tipsY = (viewHeight - measureTextHeight(tipTextSize)) / 2;
			
			layoutIcons();
		}
	}
}
