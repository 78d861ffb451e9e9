/*
 * A full-size dimmed overlay holding a centred white box. Callers first fill the public text and
 * listener fields, then call build to create the views from them, then showIn to add the overlay
 * to a container. dismiss detaches it. cancel detaches it and then notifies the cancel listener.
 * The yes button detaches it before passing this view to the click listener.
 */
package com.tencent.mtt.external.novel.base.content;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.base.page.ContainerPage;

/**
 * A question shown over a page (title, message, a yes and a no button). Yes goes to the click
 * listener with this view, no to the cancel listener; both close it.
 */
public class SyncPromptDialog extends FrameLayout implements DialogInterface {
	public String title = "";
	public String message = "";
	public String positiveText = "";
	public String negativeText = "";
	public View.OnClickListener clickListener;
	public DialogInterface.OnCancelListener cancelListener;

	public SyncPromptDialog(Context context, Object data) {
		super(context);
		// ARGB black at alpha 0x99 (153 of 255, about 60 percent), so the page beneath shows
		// through dimmed.
		setBackgroundColor(0x99000000);
	}

	/** Lays out the texts set in the fields. */
	public void build() {
		// Clearing first lets build run again after the fields change without stacking a second
		// box.
		removeAllViews();
		LinearLayout box = new LinearLayout(getContext());
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.addView(text(title));
		box.addView(text(message));
		LinearLayout buttons = new LinearLayout(getContext());
		TextView no = text(negativeText);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		TextView yes = text(positiveText);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (clickListener != null)
					clickListener.onClick(SyncPromptDialog.this);
			}
		});
		// Both buttons have zero width and weight 1, so they split the row equally, with no on the
		// left.
		buttons.addView(no, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(yes, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		box.addView(buttons);
		addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	private TextView text(String s) {
		TextView t = new TextView(getContext());
		t.setText(s);
		t.setGravity(Gravity.CENTER);
		// 12 dp converted to pixels: at density 2.0 this is 24 px of padding on each side.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		t.setPadding(pad, pad, pad, pad);
		return t;
	}

	/** Shows the question over the container's pages. */
	public void showIn(ContainerPage container, boolean anim) {
		// The parent check makes a second call do nothing while the overlay is already shown.
		if (getParent() == null)
			container.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void cancel() {
		dismiss();
		if (cancelListener != null)
			cancelListener.onCancel(this);
	}

	@Override
	public void dismiss() {
		// Only a FrameLayout parent is detached from; with no parent the call does nothing, so a
		// second dismiss has no effect.
		if (getParent() instanceof FrameLayout)
			((FrameLayout) getParent()).removeView(this);
	}
}
