package com.tencent.mtt.browser.navbar.ui.input;

import android.text.TextUtils;

import java.util.regex.Pattern;

/** What typed text is: nothing, a web address, or words to search for. */
public class InputTextInfo {
	public static final int TYPE_EMPTY = 0;
	public static final int TYPE_URL = 1;
	public static final int TYPE_KEYWORD = 2;

	private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");
	private static final Pattern HOST = Pattern.compile(
			"^(localhost|([a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,}|\\d{1,3}(\\.\\d{1,3}){3})(:\\d+)?([/?#]\\S*)?$");

	public final String text;
	public final int type;

	InputTextInfo(String text, int type) {
		this.text = text;
		this.type = type;
	}

	/** "example.com/a" and "http://x" are addresses; text with spaces or without a host is words. */
	public static InputTextInfo parse(String text) {
		String t = text == null ? "" : text.trim();
		if (TextUtils.isEmpty(t)) {
			return new InputTextInfo(t, TYPE_EMPTY);
		}
		boolean url = SCHEME.matcher(t).matches() || t.startsWith("qb://") || t.startsWith("mttlightapp://") || HOST.matcher(t).matches();
		return new InputTextInfo(t, url ? TYPE_URL : TYPE_KEYWORD);
	}
}
