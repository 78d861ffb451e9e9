package com.tencent.mtt.external.novel.base.report;

import com.tencent.mtt.external.novel.base.model.ChapterInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** Short texts of stacks, ids and chapter lists for the novel logs. */
public class DebugUtils {
	public static String stackToString(StackTraceElement[] stack) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; stack != null && i < stack.length && i < 8; i++) {
			sb.append(stack[i]).append(';');
		}
		return sb.toString();
	}

	/** The first max characters of text and its length. */
	public static String shorten(String text, int max) {
		if (text == null)
			return "null";
		return (text.length() > max ? text.substring(0, max) + "..." : text) + "(" + text.length() + ")";
	}

	/** The first max characters of text, with "..." when cut and, if asked, the full length. */
	public static String abbreviate(String text, int max, boolean withLength) {
		if (text == null)
			return "null";
		String s = text.length() > max ? text.substring(0, max) + "..." : text;
		return withLength ? s + "(" + text.length() + ")" : s;
	}

	/** Frames from..to of the stack of a thread. */
	public static StackTraceElement[] getStackFrames(Thread thread, int from, int to) {
		StackTraceElement[] stack = thread.getStackTrace();
		from = Math.min(from, stack.length);
		return Arrays.copyOfRange(stack, from, Math.max(from, Math.min(to, stack.length)));
	}

	/** The ids as text, sorted when asked. */
	public static String idsToString(Collection<Integer> ids, boolean sort) {
		if (ids == null)
			return "null";
		Integer[] array = ids.toArray(new Integer[0]);
		if (sort)
			Arrays.sort(array);
		return Arrays.toString(array);
	}

	public static String chaptersToString(List<? extends ChapterInfo> chapters) {
		if (chapters == null)
			return "null";
		if (chapters.isEmpty())
			return "[]";
		return "[" + chapters.size() + ": " + chapters.get(0).serialId + ".." + chapters.get(chapters.size() - 1).serialId + "]";
	}
}
