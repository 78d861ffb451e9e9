package com.tencent.mtt.external.novel.afterread;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mttkankan.R;

/**
 * The bar under the shelf in edit mode: "done" (id 102) leaves edit mode, the action (id 111,
 * share the checked books) works only while books are checked. Clicks go to the shelf.
 */
public class SyncDialog extends Dialog {
	public static final int ID_DONE = 102;
	public static final int ID_ACTION = 111;
	final TextView actionButton;

	public SyncDialog(Context context, DialogInterface.OnDismissListener dismissListener, View.OnClickListener clickListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout bar = new LinearLayout(context);
		TextView done = button(context, ID_DONE, context.getString(R.string.done), clickListener);
		actionButton = button(context, ID_ACTION, context.getString(R.string.menu_share), clickListener);
		bar.addView(done, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(actionButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		setContentView(bar);
		setOnDismissListener(dismissListener);
		Window w = getWindow();
		if (w != null) {
			w.setGravity(Gravity.BOTTOM);
			w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			w.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	private static TextView button(Context context, int id, String text, View.OnClickListener listener) {
		TextView b = new TextView(context);
		b.setId(id);
		b.setText(text);
		b.setGravity(Gravity.CENTER);
		int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
		b.setPadding(pad, pad, pad, pad);
		b.setOnClickListener(listener);
		return b;
	}

	/** The action works only while books are checked. */
	public void setActionEnabled(boolean enabled) {
		actionButton.setEnabled(enabled);
		actionButton.setAlpha(enabled ? 1f : 0.4f);
	}

	/** The skin changed: the bar is drawn again. */
	public void onSwitchSkin() {
		actionButton.invalidate();
	}
}
