/*
 * Static helpers for the feeds cards. They open an item's url and count its click, build and send
 * stat keys through StatManager, remember the last clicked list position, append a display size to
 * image urls, measure and cut text, find a card's place on screen and draw its divider and read
 * overlay. The many wrapper methods only forward to one of these helpers. All the state is static
 * and shared by every caller: two preset paints and the last clicked position.
 */
package com.tencent.mtt.browser.homepage.view.feeds;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.homepage.data.FeedsItemData;
import com.tencent.mtt.browser.layer.OpenRequest;

/**
 * Helpers of the feeds cards: opening an item, stat keys, text and image sizes, dividers.
 */
public class HomepageViewUtils {
	/**
	 * Shared by every divider drawDivider paints, so all cards draw the same light grey line.
	 */
	private static final Paint dividerPaint = new Paint();
	/**
	 * The dim colour laid over read items when drawItemOverlay gets no paint of its own.
	 */
	private static final Paint overlayPaint = new Paint();
	/**
	 * Stays -1 until notifyItemClick first runs, and keeps only the latest position, so a second
	 * click replaces the first.
	 */
	private static int lastClickedPosition = -1;

	static {
		dividerPaint.setColor(0xffe5e5e5);
		overlayPaint.setColor(0x1a000000);
	}

	/**
	 * Opens the url in a new page; stat is counted as the click of the item.
	 */
	public static void openUrl(String url, int stat) {
		// The stat number becomes the item id, so the click is recorded under recordClick's key,
		// for example 7 giving the key ADHF13_7.
		openUrl(url, 0, String.valueOf(stat));
	}

	public static void openUrl(String url, String stat) {
		openUrl(url, 0, stat);
	}

	/**
	 * openType 0 opens in the current window, others in a new one.
	 */
	public static void openUrl(String url, int openType, String itemId) {
		if (TextUtils.isEmpty(url))
			return;
		// An openType of 0 is sent as 1, and any other value is passed on unchanged.
		new OpenRequest(url).setOpenType(openType == 0 ? 1 : openType).setFromWhere((byte) 90).open();
		// The click is counted only after the page open was requested, and only when there is an
		// id to put in the key.
		if (!TextUtils.isEmpty(itemId))
			recordClick(itemId);
	}

	public static void reportStat(String key) {
		StatManager.getInstance().userBehavior(key);
	}

	public static void reportStat(String format, int value) {
		// The value fills the format's %d, so "ADHF9_%d" with 5 reports the key ADHF9_5.
		reportStat(String.format(format, value));
	}

	public static void reportStatFormat(String format, int value) {
		reportStat(format, value);
	}

	public static void reportFormatStat(String format, int value) {
		reportStat(format, value);
	}

	public static void statFormat(String format, int value) {
		reportStat(format, value);
	}

	public static void statWithChannel(String format, int channelId) {
		reportStat(format, channelId);
	}

	public static void reportAction(String format, int value) {
		reportStat(format, value);
	}

	public static void reportAction(int statType) {
		reportStat("ADHF10_%d", statType);
	}

	public static void statClick(int id) {
		reportStat("ADHF9_%d", id);
	}

	public static void statClick(String id) {
		reportStat("ADHF9_" + id);
	}

	public static void statExposure(int id) {
		reportStat("ADHF15_%d_1", id);
	}

	public static void statItemClick(int channelId) {
		reportStat("ADHF11_%d_1", channelId);
	}

	public static void reportClick(int position) {
		reportStat("ADHF12_%d_1", position);
	}

	public static void reportClickPosition(int position) {
		// The position is stored before the click stat is sent.
		notifyItemClick(position);
		reportClick(position);
	}

	public static void reportItemClick(int position) {
		reportClickPosition(position);
	}

	/**
	 * The last clicked position is what the list marks as read on return.
	 */
	public static void notifyItemClick(int position) {
		lastClickedPosition = position;
	}

	public static void notifyItemClicked(int position) {
		notifyItemClick(position);
	}

	public static int getLastClickedPosition() {
		return lastClickedPosition;
	}

	public static void recordClick(String itemId) {
		reportStat("ADHF13_" + itemId);
	}

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getCardWidth() {
		return getScreenWidth();
	}

	public static int getFeedsWidth() {
		return getScreenWidth();
	}

	/**
	 * The image url with the size the card shows it at, for the image server to scale.
	 */
	public static String getSizedImageUrl(String url, int width, int height) {
		// The url comes back unchanged when it is empty, a size is not positive, or it already
		// holds "w=<width>&h=" for this width, so calling twice does not append the size twice.
		if (TextUtils.isEmpty(url) || width <= 0 || height <= 0 || url.contains("w=" + width + "&h="))
			return url;
		// Example: "a.jpg?x=1" at 200 by 100 becomes "a.jpg?x=1&w=200&h=100", and "a.jpg" becomes
		// "a.jpg?w=200&h=100".
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "w=" + width + "&h=" + height;
	}

	public static String getResizedImageUrl(String url, int width, int height) {
		return getSizedImageUrl(url, width, height);
	}

	public static String resizeImageUrl(String url, int width, int height) {
		return getSizedImageUrl(url, width, height);
	}

	public static String buildImageUrl(String url, int width, int height) {
		return getSizedImageUrl(url, width, height);
	}

	/**
	 * The height of text in at most maxLines lines of the given width.
	 */
	public static int measureTextHeight(Context context, int textSize, int width, float lineSpacing, int maxLines, CharSequence text) {
		if (TextUtils.isEmpty(text) || width <= 0)
			return 0;
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
				.setAlignment(Layout.Alignment.ALIGN_NORMAL).setLineSpacing(lineSpacing, 1.0f)
				.setIncludePad(false).build();
		// A maxLines of zero or less means no cap. Example: text laid out in 5 lines with maxLines
		// 3 keeps 3.
		int lines = Math.min(layout.getLineCount(), maxLines > 0 ? maxLines : layout.getLineCount());
		// The top of the first line not counted is the bottom of the last line kept, so this is
		// the height of those lines. lineSpacing is added between lines, with a multiplier of 1.
		return layout.getLineTop(lines);
	}

	public static int measurePlainTextHeight(Context context, int textSize, int width, float lineSpacing, int maxLines, CharSequence text) {
		return measureTextHeight(context, textSize, width, lineSpacing, maxLines, text);
	}

	/**
	 * The first max characters, with an ellipsis when cut.
	 */
	public static String truncate(String text, int max) {
		if (text == null || text.length() <= max)
			return text;
		// Example: "abcdef" with max 3 gives "abc…". Text of length max or less comes back as it
		// is.
		return text.substring(0, max) + "\u2026";
	}

	public static String truncateText(String text, int max) {
		return truncate(text, max);
	}

	public static String ellipsize(String text, int max) {
		return truncate(text, max);
	}

	public static void removeFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup)
			((ViewGroup) view.getParent()).removeView(view);
	}

	public static FeedsContentView findContentView(View view) {
		// Walks up the ancestors from the view's parent and returns the nearest FeedsContentView.
		// It returns null for a null view, or when there is no such ancestor.
		ViewParent parent = view == null ? null : view.getParent();
		while (parent != null) {
			if (parent instanceof FeedsContentView)
				return (FeedsContentView) parent;
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * The view's place on screen.
	 */
	public static int[] getListLocation(View view) {
		int[] loc = new int[2];
		// The first element is x and the second is y, in screen coordinates.
		view.getLocationOnScreen(loc);
		return loc;
	}

	public static Rect getListRect(View view) {
		Rect rect = new Rect();
		// Only the part of the view that is visible is filled in, in global coordinates.
		view.getGlobalVisibleRect(rect);
		return rect;
	}

	/**
	 * A line at the bottom of the card, inside the side padding, when the item has a divider.
	 */
	public static void drawDivider(View view, Canvas canvas, FeedsItemData data) {
		if (data == null || !data.hasDivider)
			return;
		// One pixel high on the view's last row, so the line stays inside the card's bounds.
		int y = view.getHeight() - 1;
		canvas.drawRect(HomeDimens.horizontalPadding, y, view.getWidth() - HomeDimens.horizontalPadding, y + 1, dividerPaint);
	}

	public static void drawItemDivider(View view, Canvas canvas, FeedsItemData data) {
		drawDivider(view, canvas, data);
	}

	/**
	 * A read item is dimmed, then its divider drawn.
	 */
	public static void drawItemOverlay(View view, Canvas canvas, FeedsItemData data, Paint paint) {
		// The whole card is covered before the divider is drawn, so the divider is not dimmed.
		if (data != null && data.isRead())
			canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), paint != null ? paint : overlayPaint);
		drawDivider(view, canvas, data);
	}

	public static void handleUncaughtException(Thread thread, Throwable t) {
		// A null thread is logged with an empty name.
		android.util.Log.e("Feeds", "error on " + (thread == null ? "" : thread.getName()), t);
	}
}
