/*
 * Writes plain text to the system clipboard and reads back its first item as text, through the
 * clipboard service of the app context. copy and copyText both go through setText, and the static
 * hasText reads through the shared instance.
 */
package com.tencent.mtt.browser.engine.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.tencent.mtt.AppContext;

/**
 * Puts text on the system clipboard and tells whether it holds text.
 */
public class ClipboardHelper {
	private static ClipboardHelper sInstance;

	public static synchronized ClipboardHelper getInstance() {
		if (sInstance == null) {
			sInstance = new ClipboardHelper();
		}
		return sInstance;
	}

	private static ClipboardManager manager() {
		return (ClipboardManager) AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	public void setText(String text) {
		ClipboardManager cm = manager();
		// A null text or a missing clipboard service leaves the clipboard unchanged.
		if (cm != null && text != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", text));
		}
	}

	public void copy(String text) {
		setText(text);
	}

	public void copyText(String text) {
		setText(text);
	}

	public String getText() {
		ClipboardManager cm = manager();
		// Returns null when there is no service, no primary clip, or a clip with no items.
		if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip().getItemCount() == 0) {
			return null;
		}
		// coerceToText gives a text form even for an item that is not plain text, such as a URI.
		CharSequence t = cm.getPrimaryClip().getItemAt(0).coerceToText(AppContext.getContext());
		return t == null ? null : t.toString();
	}

	public static boolean hasText() {
		String t = getInstance().getText();
		// An empty string counts as no text.
		return t != null && t.length() > 0;
	}
}
