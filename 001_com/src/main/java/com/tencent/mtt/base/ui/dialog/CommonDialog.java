package com.tencent.mtt.base.ui.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBIconTextButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBProgressBar;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleButton;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

/**
 * The app's common dialog (built by DialogBuilder): an AlertDialog with a message, list items and
 * the buttons 100 (positive) and 101 (negative), whose clicks go to one listener.
 */
public class CommonDialog extends AlertDialog {
	public boolean useCustomContent = false;
	private boolean autoDismiss = true;
	private boolean backKeyCancelable = true;
	private boolean autoAddDivider = true;
	private boolean contentHeightFixed = false;
	private int contentHeight = -1;
	private QBTextView messageView;
	private View selectedItem;
	private QBProgressBar progressView;

	public CommonDialog(Context context, String title, String button1, int button1Type, String button2, int button2Type,
			String button3, int button3Type, ButtonStyle buttonStyle, boolean hasImPanel, byte style, int titleMinHeight) {
		super(context, title, button1, button1Type, button2, button2Type, button3, button3Type, buttonStyle, hasImPanel,
				style, titleMinHeight);
	}

	public CommonDialog(Context context, String title, String positive, String negative) {
		super(context, title, positive, negative);
	}

	@Override
	public void onClick(View v) {
		if (!autoDismiss) {
			dismissOnClick = false;
		}
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyCancelable) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && !backKeyCancelable) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void setButtonClickListener(View.OnClickListener listener) {
		setButtonListener(listener);
	}

	public void setOnButtonClickListener(View.OnClickListener listener) {
		setButtonListener(listener);
	}

	public void setClickListener(View.OnClickListener listener) {
		setButtonListener(listener);
	}

	/** False keeps the dialog open after a button click. */
	public void setAutoDismiss(boolean auto) {
		autoDismiss = auto;
	}

	public void setBackKeyCancelable(boolean cancelable) {
		backKeyCancelable = cancelable;
		setCancelable(cancelable);
	}

	/** A blocking dialog can be closed only by its buttons. */
	public void setBlocking(boolean blocking) {
		setBackKeyCancelable(!blocking);
		setCanceledOnTouchOutside(!blocking);
	}

	public void setMessage(CharSequence message) {
		if (messageView == null) {
			messageView = addText(message == null ? "" : message.toString());
		} else {
			messageView.setText(message);
		}
	}

	public void setMessage(String message) {
		setMessage((CharSequence) message);
	}

	public void showMessage(String message) {
		setMessage(message);
		show();
	}

	public QBTextView addTextView(String text) {
		return addText(text);
	}

	public QBStyleButton getPositiveButton() {
		return firstButton;
	}

	public QBStyleButton getNegativeButton() {
		return secondButton;
	}

	public void setButtonTexts(String positive, String negative) {
		if (firstButton != null && positive != null) {
			firstButton.setText(positive);
		}
		if (secondButton != null && negative != null) {
			secondButton.setText(negative);
		}
	}

	/** Marks the button (0 positive, 1 negative) as the default: it takes the focus. */
	public void setDefaultButton(int index) {
		View b = index == 0 ? firstButton : index == 1 ? secondButton : thirdButton;
		if (b != null) {
			b.setFocusable(true);
			b.requestFocus();
		}
	}

	public QBLinearLayout getContentContainer() {
		return contentLayout;
	}

	public View getRootLayout() {
		return container;
	}

	public void addContentView(View view) {
		setHeaderView(view);
	}

	public void addHeaderView(View view) {
		setHeaderView(view);
	}

	public void setCustomView(View view) {
		useCustomContent = true;
		appendContentView(view);
	}

	public void addContent(View view) {
		appendContentView(view);
	}

	public void setContentStyle(int textColor, int textSize) {
		if (messageView != null) {
			messageView.setTextColor(textColor);
			messageView.setTextSize(textSize);
		}
	}

	public QBProgressBar getProgressView() {
		if (progressView == null) {
			progressView = addProgressBar();
		}
		return progressView;
	}

	public void setShowCloseButton(boolean show) {
		if (thirdButton != null) {
			thirdButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void setAutoAddDivider(boolean add) {
		autoAddDivider = add;
	}

	public void setContentHeightFixed(boolean fixed) {
		contentHeightFixed = fixed;
	}

	public void setContentHeight(int height) {
		contentHeight = height;
	}

	public void setContentPadding(int left, int top, int right, int bottom) {
		if (contentLayout != null) {
			contentLayout.setPadding(left, top, right, bottom);
		}
	}

	public void setContentGravity(int gravity) {
		if (contentLayout != null) {
			contentLayout.setGravity(gravity);
		}
	}

	/** Applies the fixed content height to the scrolling area. */
	public void updateContentLayout() {
		if (contentHeightFixed && contentHeight > 0 && scrollView != null) {
			ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
			if (lp != null) {
				lp.height = contentHeight;
				scrollView.setLayoutParams(lp);
			}
		}
	}

	public QBIconTextButton addItem(String text, View.OnClickListener listener) {
		return addItem(text, listener, null);
	}

	/** A list row with an optional image before its text; rows are divided when autoAddDivider. */
	public QBIconTextButton addItem(String text, View.OnClickListener listener, Bitmap image) {
		if (autoAddDivider && contentLayout != null && contentLayout.getChildCount() > 0) {
			appendContentView(createDivider());
		}
		QBIconTextButton item = new QBIconTextButton(getContext());
		item.textView.setText(text);
		item.textView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.textsize_T4));
		if (image != null) {
			item.imageView.setImageBitmap(image);
		} else {
			item.imageView.setVisibility(View.GONE);
		}
		item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimensionPixelSize(R.dimen.dialog_content_line_height)));
		item.setOnClickListener(listener);
		appendContentView(item);
		return item;
	}

	public View addItemWithSubText(String text, String subText, View.OnClickListener listener) {
		return addTwoLineItem(text, subText, listener);
	}

	/** Shows the row as the selected one (and clears the one before). */
	public void setSelectedItem(View item) {
		if (selectedItem != null) {
			selectedItem.setSelected(false);
		}
		selectedItem = item;
		if (item != null) {
			item.setSelected(true);
		}
	}
}
