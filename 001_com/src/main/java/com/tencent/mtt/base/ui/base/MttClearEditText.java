package com.tencent.mtt.base.ui.base;

import android.content.Context;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

/** A text field with a clear button (shown while there is text) and an optional divider below. */
public class MttClearEditText extends QBLinearLayout implements MttEditTextViewNew.ClearEditTextCallback, View.OnClickListener {
	private final MttEditTextViewNew editText;
	/** A width and a height, in pixels. */
	public static class ButtonSize {
		public int mWidth;
		public int mHeight;

		public ButtonSize(int width, int height) {
			mWidth = width;
			mHeight = height;
		}
	}

	public final QBImageView clearButton;
	/** The clear button's normal size; callers that shrink it restore it from here. */
	public final ButtonSize clearButtonSize;
	private final View divider;
	private boolean clearEnabled = true;

	public MttClearEditText(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		editText = createEditText(this);
		clearButton = new QBImageView(context);
		clearButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(this);
		// The field fills its row, and the row the box; the box is the frame, so no platform underline.
		editText.setBackgroundDrawable(null);
		row.addView(editText, editText.getLayoutParams() != null ? editText.getLayoutParams() : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		int side = (int) (32 * context.getResources().getDisplayMetrics().density);
		clearButtonSize = new ButtonSize(side, side);
		row.addView(clearButton, new LinearLayout.LayoutParams(side, side));
		divider = new View(context);
		divider.setBackgroundColor(0x33000000);
		divider.setVisibility(View.GONE);
		addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		editText.setShowClearButton(true);
	}

	/** The field inside; subclasses may supply their own. */
	protected MttEditTextViewNew createEditText(MttEditTextViewNew.ClearEditTextCallback callback) {
		return new MttEditTextViewNew(getContext(), callback);
	}

	public MttEditTextViewNew getEditText() {
		return editText;
	}

	public Editable getText() {
		return editText.getText();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setClearEnabled(boolean enabled) {
		clearEnabled = enabled;
		if (!enabled) {
			clearButton.setVisibility(View.GONE);
		}
	}

	public void setDividerVisible(boolean visible) {
		divider.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setInputType(int type) {
		editText.setInputType(type);
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	/** The hint from a string resource. */
	public void setHintId(int resId) {
		editText.setHint(ResourceUtils.getString(resId));
	}

	public void setHintTextColor(int color) {
		editText.setHintTextColor(color);
	}

	/**
	 * The IME "next" action of this field moves the focus to next (null: the action does what
	 * the IME does by default).
	 */
	public void setNextInput(final MttClearEditText next) {
		if (next == null) {
			editText.setOnEditorActionListener(null);
			return;
		}
		editText.setImeOptions((editText.getImeOptions() & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_NEXT);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					next.getEditText().requestFocus();
					return true;
				}
				return false;
			}
		});
	}

	public void setImeOptions(int options) {
		editText.setImeOptions(options);
	}

	/** The size in pixels, as the callers give it. */
	public void setTextSize(float size) {
		editText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setTextColor(int color) {
		editText.setTextColor(color);
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		editText.setFocusable(focusable);
		editText.setFocusableInTouchMode(focusable);
	}

	@Override
	public void onClearButtonVisible(boolean visible) {
		clearButton.setVisibility(clearEnabled && visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == clearButton) {
			editText.setText("");
		}
	}
}
