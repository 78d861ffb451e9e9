/*
 * Shows a single line of centred footer tip text that is cut off with an ellipsis at the end. The
 * row height is derived from the text size and a padding dimension. The view starts non-clickable
 * and becomes clickable only once a click listener is set. setTipText replaces the text and
 * highlights one word in it.
 */
package com.tencent.mtt.base.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mttkankan.R;

/**
 * 单行的底部提示文字
 */
public class FooterTipsView extends HeadTextView {
	
	private int textColor;
	private int textSize;
	private int horizontalPadding;

	public FooterTipsView(Context context, int textColor, int textSize) {
		super(context);
		
		initView(textColor, textSize);
	}
	
	private void initView(int textColor, int textSize) {
		this.textColor = textColor;
		this.textSize = textSize;
		
		int paddingTop = ResourceUtils.getDimensionPixelSize( R.dimen.footer_tips_padding_top );
		this.horizontalPadding = ResourceUtils.getDimension( R.dimen.footer_tips_padding_left );
		setPadding(horizontalPadding, 0, horizontalPadding, 0);
		
		// The height is textSize + 4 × paddingTop, and paddingTop is used only here, never as real
		// padding. For example, textSize 14 and paddingTop 5 give a row 34 px high.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, textSize + paddingTop * 4));
		setGravity(Gravity.CENTER);
		setEllipsize(TextUtils.TruncateAt.END);
		setLines(1);
		
		setTextColor(this.textColor);
		setTextSize(this.textSize);
		
		// Starting non-clickable lets taps pass through until setOnClickListener turns clicking
		// on.
		setClickable(false);
	}
	
	/**
	 * Nothing changes when keyString is empty. The word is highlighted with textColor passed for
	 * both colour arguments of setHighlightText.
	 */
	public void setTipText(String keyString, String word, int textColor) {
		if (!TextUtils.isEmpty(keyString)) {
			setText(keyString);
			
			this.setHighlightText(word, textColor, textColor);
		}
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		setClickable(true);
		super.setOnClickListener(l);
	}

}
