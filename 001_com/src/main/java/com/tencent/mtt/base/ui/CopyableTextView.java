package com.tencent.mtt.base.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;

/** A text the user copies with a long press; onCopy tells a subclass it was copied. */
public class CopyableTextView extends QBTextView implements View.OnLongClickListener {
	public CopyableTextView(Context context) {
		super(context);
		setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		String text = getText().toString();
		ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null || text.length() == 0) {
			return false;
		}
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
		onCopy(text);
		return true;
	}

	/** Called after the text was copied. */
	protected void onCopy(String text) {
	}
}
