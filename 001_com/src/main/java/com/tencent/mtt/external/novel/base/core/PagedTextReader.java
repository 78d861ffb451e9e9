package com.tencent.mtt.external.novel.base.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.external.novel.base.model.ContentInfo;
import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import java.util.ArrayList;

/**
 * The page engine of the chapter reading page (reader id 2). It lays a chapter's text out with a
 * StaticLayout at the view's width, cuts it into pages of whole lines that fit the view's height,
 * and draws the current page on the Canvas of the view it adds to the root view.
 * Actions: 3 open chapter (Bundle "ChapterId", "Position": a character offset), 8 put the current
 * "Position" and "ChapterId" into the result Bundle, 9 text size in px, 10 line spacing in px,
 * 11 colours (Integer background, Integer text), 17 next page, 18 previous page, 29 clock text,
 * 30 battery level text. Events: 12 can display, 6 page changed (Bundle "PageId", "PageCount",
 * "ChapterId"), 13 / 14 ask whether the chapter is the first / last (Bundle "ChapterId", the
 * answer in "ret"), 16 / 17 show / hide loading, 19 error code (no text for the chapter: 404).
 */
public class PagedTextReader implements IReader {
	/** Gives the engine a chapter's text; null while it is not there. */
	public interface ChapterSource {
		ContentInfo getChapter(int serialId);
	}

	final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	final Paint footPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float lineSpacing = 8;
	int background = 0xFFF6F1E7;
	int padding = 32;
	int footHeight = 40;
	String clock = "";
	String battery = "";
	private IReaderCallbackListener listener;
	private ChapterSource source;
	final Handler handler = new Handler(Looper.getMainLooper());
	private PageView view;
	int chapterId = 1;
	String title = "";
	String text = "";
	StaticLayout layout;
	int[] pageStarts = new int[] { 0 };
	int pageIndex = 0;
	int pendingPosition = 0;
	boolean displayed = false;
	boolean opened = false;

	public PagedTextReader() {
		paint.setTextSize(35);
		paint.setColor(0xFF333333);
		footPaint.setTextSize(24);
		footPaint.setColor(0xFF888888);
	}

	public void setChapterSource(ChapterSource source) {
		this.source = source;
	}

	/**
	 * Starts of the pages of a text laid out at width with paint: each page holds the whole lines
	 * that fit in height, at least one line, and the next page starts at the first line left out.
	 */
	public static int[] paginate(StaticLayout layout, int height) {
		ArrayList<Integer> starts = new ArrayList<Integer>();
		int lines = layout.getLineCount();
		int line = 0;
		while (line < lines) {
			starts.add(layout.getLineStart(line));
			int top = layout.getLineTop(line);
			int next = line + 1;
			while (next < lines && layout.getLineBottom(next) - top <= height)
				next++;
			line = next;
		}
		if (starts.isEmpty())
			starts.add(0);
		int[] result = new int[starts.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = starts.get(i);
		return result;
	}

	/** The page that holds the character at position (the last page for a position past the end). */
	public static int pageOf(int[] starts, int position) {
		int page = 0;
		while (page + 1 < starts.length && starts[page + 1] <= position)
			page++;
		return page;
	}

	public static StaticLayout layoutText(CharSequence text, TextPaint paint, int width, float spacing) {
		return new StaticLayout(text, paint, Math.max(1, width), Layout.Alignment.ALIGN_NORMAL, 1f, spacing, false);
	}

	@Override
	public int doAction(int actionId, Object args, Object result) {
		switch (actionId) {
		case 3:
			if (args instanceof Bundle) {
				Bundle b = (Bundle) args;
				return openChapter(b.getInt("ChapterId", chapterId), b.getInt("Position", 0), false) ? 0 : -2;
			}
			return -1;
		case 8:
			if (result instanceof Bundle) {
				((Bundle) result).putInt("Position", currentPosition());
				((Bundle) result).putInt("ChapterId", chapterId);
			}
			return 0;
		case 9:
			if (args instanceof Integer) {
				paint.setTextSize((Integer) args);
				relayout();
			}
			return 0;
		case 10:
			if (args instanceof Integer) {
				lineSpacing = (Integer) args;
				relayout();
			}
			return 0;
		case 11:
			if (args instanceof Integer)
				background = (Integer) args;
			if (result instanceof Integer)
				paint.setColor((Integer) result);
			invalidate();
			return 0;
		case 17:
			return nextPage() ? 0 : -1;
		case 18:
			return previousPage() ? 0 : -1;
		case 29:
			clock = String.valueOf(args);
			invalidate();
			return 0;
		case 30:
			try {
				battery = Math.round(Float.parseFloat(String.valueOf(args)) * 100) + "%";
			} catch (NumberFormatException e) {
				battery = "";
			}
			invalidate();
			return 0;
		default:
			return -1;
		}
	}

	/**
	 * Character offset of the page shown: the one asked for while it is on that page (so a new
	 * layout keeps it), else the page's first character.
	 */
	public int currentPosition() {
		if (layout == null)
			return pendingPosition;
		int i = Math.min(pageIndex, pageStarts.length - 1);
		int end = i + 1 < pageStarts.length ? pageStarts[i + 1] : text.length();
		return pendingPosition >= pageStarts[i] && pendingPosition < end ? pendingPosition : pageStarts[i];
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageCount() {
		return pageStarts.length;
	}

	/** Shows the page of chapter serialId that holds position; toEnd shows its last page. */
	boolean openChapter(int serialId, int position, boolean toEnd) {
		ContentInfo content = source != null ? source.getChapter(serialId) : null;
		if (content == null || content.content == null) {
			callback(19, null, Integer.valueOf(404));
			return false;
		}
		chapterId = serialId;
		title = content.serialName != null ? content.serialName : "";
		text = content.content;
		pendingPosition = toEnd ? Integer.MAX_VALUE : position;
		opened = true;
		layout = null;
		relayout();
		return true;
	}

	int textWidth() {
		return view != null && view.getWidth() > 0 ? view.getWidth() - 2 * padding : 0;
	}

	int textHeight() {
		return view != null && view.getHeight() > 0 ? view.getHeight() - 2 * padding - 2 * footHeight : 0;
	}

	/** Lays the open chapter out again at the view's size, keeping the position; waits for a size. */
	void relayout() {
		int position = layout != null ? currentPosition() : pendingPosition;
		pendingPosition = position;
		if (!opened || textWidth() <= 0 || textHeight() <= 0)
			return;
		layout = layoutText(text, paint, textWidth(), lineSpacing);
		pageStarts = paginate(layout, textHeight());
		pageIndex = pageOf(pageStarts, position);
		pageChanged();
		if (!displayed) {
			displayed = true;
			callback(12, null, null);
		}
	}

	boolean nextPage() {
		if (layout != null && pageIndex + 1 < pageStarts.length) {
			pageIndex++;
			pageChanged();
			return true;
		}
		if (askEdge(14))
			return false;
		return openChapter(chapterId + 1, 0, false);
	}

	boolean previousPage() {
		if (layout != null && pageIndex > 0) {
			pageIndex--;
			pageChanged();
			return true;
		}
		if (askEdge(13))
			return false;
		return openChapter(chapterId - 1, 0, true);
	}

	/** Asks the page whether the chapter is the last (14) or the first (13) one. */
	boolean askEdge(int event) {
		Bundle b = new Bundle();
		b.putInt("ChapterId", chapterId);
		callback(event, b, null);
		return b.getBoolean("ret", event == 13 && chapterId <= 1);
	}

	private void pageChanged() {
		Bundle b = new Bundle();
		b.putInt("PageId", pageIndex);
		b.putInt("PageCount", pageStarts.length);
		b.putInt("ChapterId", chapterId);
		callback(6, b, null);
		invalidate();
	}

	void callback(int event, Object args, Object result) {
		IReaderCallbackListener l = listener;
		if (l != null)
			l.callbackAction(event, args, result);
	}

	private void invalidate() {
		if (view != null)
			view.invalidate();
	}

	void draw(Canvas canvas) {
		canvas.drawColor(background);
		footPaint.setColor(paint.getColor());
		canvas.drawText(title, padding, padding + footHeight / 2, footPaint);
		if (layout == null)
			return;
		int first = layout.getLineForOffset(pageStarts[pageIndex]);
		int last = pageIndex + 1 < pageStarts.length ? layout.getLineForOffset(pageStarts[pageIndex + 1]) : layout.getLineCount();
		int top = layout.getLineTop(first);
		int bottom = layout.getLineTop(last);
		canvas.save();
		canvas.translate(padding, padding + footHeight - top);
		canvas.clipRect(0, top, layout.getWidth(), bottom);
		layout.draw(canvas);
		canvas.restore();
		int y = view.getHeight() - padding;
		canvas.drawText(clock + "  " + battery, padding, y, footPaint);
		String pages = (pageIndex + 1) + "/" + pageStarts.length;
		canvas.drawText(pages, view.getWidth() - padding - footPaint.measureText(pages), y, footPaint);
	}

	/** The view the engine draws its page on. */
	class PageView extends View {
		PageView(Context context) {
			super(context);
		}

		/** Lays out again after the layout pass, so the page's callbacks may change views. */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			handler.post(new Runnable() {
				@Override
				public void run() {
					relayout();
				}
			});
		}

		@Override
		protected void onDraw(Canvas canvas) {
			PagedTextReader.this.draw(canvas);
		}

		/** The page takes the whole gesture, so the reading page above sees its taps end. */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return true;
		}
	}

	@Override
	public void setListener(IReaderCallbackListener listener) {
		this.listener = listener;
	}

	@Override
	public void setLibsPath(String libsPath, String dataPath) {
	}

	@Override
	public void setActivity(Activity activity) {
	}

	@Override
	public void setRootView(FrameLayout rootView) {
		if (view != null && view.getParent() == rootView)
			return;
		view = new PageView(rootView.getContext());
		rootView.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void toFinish() {
		listener = null;
		if (view != null && view.getParent() instanceof FrameLayout)
			((FrameLayout) view.getParent()).removeView(view);
		view = null;
	}
}
