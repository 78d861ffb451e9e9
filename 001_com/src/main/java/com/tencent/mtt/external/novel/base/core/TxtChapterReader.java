package com.tencent.mtt.external.novel.base.core;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.external.reader.IReader;
import com.tencent.mtt.external.reader.IReaderCallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.regex.Pattern;

/**
 * The TXT engine (reader id 1). Action 36 reads the text file of the Bundle's "FilePath" and
 * splits it into chapters at heading lines ("第十二章 ...", "Chapter 12 ..."); each chapter goes
 * to the listener as event 28 with a Bundle of "Title", "Content" and "Progress" (share of the
 * text read so far, 0..1). Text before the first heading is a chapter titled by its first line; a
 * text without headings is cut into parts of about PART_CHARS characters at line ends. An EPUB
 * file (by its extension) gives one chapter a document of its reading order.
 */
public class TxtChapterReader implements IReader {
	public static final int ACTION_CHAPTER_EXTRACT = 36;
	public static final int EVENT_CHAPTER = 28;
	static final int PART_CHARS = 8000;
	static final int MAX_TITLE_CHARS = 40;

	static final Pattern HEADING = Pattern.compile(
			"^\\s*(第\\s*[0-9０-９零〇一二两三四五六七八九十百千万]+\\s*[章节回卷集部篇].{0,30}|(chapter|CHAPTER|Chapter)\\s+[0-9IVXLC]+\\b.{0,30})\\s*$");

	private volatile IReaderCallbackListener listener;

	@Override
	public int doAction(int actionId, Object args, Object result) {
		if (actionId != ACTION_CHAPTER_EXTRACT || !(args instanceof Bundle))
			return -1;
		String path = ((Bundle) args).getString("FilePath");
		if (path == null)
			return -1;
		try {
			if (NovelFileUtils.getFileType(path) == NovelFileUtils.TYPE_EPUB) {
				splitEpub(new File(path));
			} else {
				split(decode(readAll(new File(path))));
			}
			return 0;
		} catch (IOException e) {
			return -2;
		}
	}

	/** An EPUB's chapters are its documents in reading order. */
	void splitEpub(File file) throws IOException {
		EpubBook book = EpubBook.open(file);
		try {
			int n = book.chapters.size();
			for (int i = 0; i < n && listener != null; i++) {
				StringBuilder body = new StringBuilder(book.getChapterText(i));
				emit(book.chapters.get(i).title, body, i + 1, n);
			}
		} finally {
			book.close();
		}
	}

	void split(String text) {
		String[] lines = text.split("\r\n|\n|\r", -1);
		int total = Math.max(1, text.length());
		int pos = 0;
		String title = null;
		StringBuilder body = new StringBuilder();
		boolean anyHeading = false;
		for (String line : lines) {
			boolean heading = line.length() <= MAX_TITLE_CHARS + 12 && HEADING.matcher(line).matches();
			if (heading) {
				anyHeading = true;
				emit(title, body, pos, total);
				title = line.trim();
				body.setLength(0);
			} else {
				if (!anyHeading && body.length() >= PART_CHARS) {
					emit(title, body, pos, total);
					title = null;
					body.setLength(0);
				}
				body.append(line).append('\n');
			}
			pos += line.length() + 1;
			if (listener == null)
				return;
		}
		emit(title, body, Math.min(pos, total), total);
	}

	private void emit(String title, StringBuilder body, int pos, int total) {
		IReaderCallbackListener l = listener;
		String content = body.toString();
		if (l == null || content.trim().length() == 0)
			return;
		if (title == null || title.length() == 0) {
			title = firstLine(content);
		}
		Bundle bd = new Bundle();
		bd.putString("Title", title);
		bd.putString("Content", content);
		bd.putFloat("Progress", Math.min(1f, (float) pos / total));
		l.callbackAction(EVENT_CHAPTER, bd, null);
	}

	static String firstLine(String content) {
		for (String line : content.split("\n")) {
			String t = line.trim();
			if (t.length() > 0)
				return t.length() > MAX_TITLE_CHARS ? t.substring(0, MAX_TITLE_CHARS) : t;
		}
		return "";
	}

	static byte[] readAll(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.min(file.length(), Integer.MAX_VALUE - 8));
			byte[] buf = new byte[64 * 1024];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** UTF-8 or UTF-16 by their byte-order mark, else UTF-8 when valid, else GBK (Chinese TXT). */
	static String decode(byte[] data) {
		if (data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF)
			return new String(data, 3, data.length - 3, Charset.forName("UTF-8"));
		if (data.length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE)
			return new String(data, 2, data.length - 2, Charset.forName("UTF-16LE"));
		if (data.length >= 2 && (data[0] & 0xff) == 0xFE && (data[1] & 0xff) == 0xFF)
			return new String(data, 2, data.length - 2, Charset.forName("UTF-16BE"));
		try {
			return Charset.forName("UTF-8").newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			return new String(data, Charset.forName("GBK"));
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
	}

	@Override
	public void toFinish() {
		listener = null;
	}
}
