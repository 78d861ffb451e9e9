/*
 * Builds an error placeholder view: a full-size vertical layout centred on screen, holding a
 * column with an icon, a hint text and, for one type, a refresh button. The type argument picks
 * the icon and the hint text, and only type 0 wires the given click listener. Every view is
 * created with the application context from AppContext, and the caller owns the returned root.
 */
package com.tencent.mtt.base.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mttkankan.R;

public class ErrorViewHelper {

	/**
	 * Type 0 shows the network icon, a network-error hint and a refresh button that calls l. Type
	 * 1 shows the unknown icon and a picture-load error with no button. Any other type keeps the
	 * defaults set before the switch, which are the network icon and the net_error string. In
	 * those cases l is never attached.
	 */
	public static QBLinearLayout createErrorView(int type, View.OnClickListener l){
	
		// This margin is read up front but only used for the refresh button in case 0.
		int refreshBtnTopMargin = ResourceUtils.getDimensionPixelSize( R.dimen.dp_36 );
		
		QBLinearLayout root = new QBLinearLayout(AppContext.getAppContext());
		// The root fills its parent both ways, and its centre gravity places the wrap-content
		// column in the middle vertically.
		root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		
		
		QBLinearLayout contentLayout = new QBLinearLayout(AppContext.getAppContext());
		LinearLayout.LayoutParams lp_contentLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.setOrientation( LinearLayout.VERTICAL );
		contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		contentLayout.setLayoutParams(lp_contentLayout);
		
		root.addView(contentLayout);
		// 加载错误
		QBImageView imgView = new QBImageView(AppContext.getAppContext());
		LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgView.setLayoutParams(lp_img);
		// This is the default icon, which the switch replaces for types 0 and 1.
		imgView.setImageNormalIntIds( R.drawable.theme_erroricon_network );
		
		
		if (imgView != null)
			imgView.setUseMaskForNightMode(true);
		contentLayout.addView(imgView);

		String  hintTextStr;

		int  hintTextSize = ResourceUtils.getDimensionPixelSize( R.dimen.textsize_16 );

		// This is the default hint, which stays only when the type is neither 0 nor 1.
		hintTextStr = ResourceUtils.getString( R.string.net_error );
		
		HeadTextView hintText = new HeadTextView(AppContext.getAppContext());
		
		RelativeLayout.LayoutParams lp_hint = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		hintText.setTextSize(hintTextSize);
		hintText.setText(hintTextStr);
		hintText.setTextColorId( R.color.error_hint_text );
		// The dp_16 top margin separates the hint from the icon above it in the column.
		lp_hint.topMargin = ResourceUtils.getDimensionPixelSize( R.dimen.dp_16 );
		hintText.setLayoutParams(lp_hint);
		contentLayout.addView(hintText);
		
		switch (type) {
		case 0:
			imgView.setImageNormalIntIds( R.drawable.theme_erroricon_network );
			hintText.setText(R.string.image_viewer_view_network_error);
			// 网络错误时刷新
			HeadTextView refreshBtn = new HeadTextView(AppContext.getAppContext());
			String tipRefing = ResourceUtils.getString( R.string.error_view_refresh );
			LinearLayout.LayoutParams lp_b = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the top margin is set, putting dp_36 of space between the hint and the refresh
			// text.
			lp_b.setMargins(0, refreshBtnTopMargin, 0, 0);
			refreshBtn.setLayoutParams(lp_b);
			refreshBtn.setText(tipRefing);
			refreshBtn.setTextSize(ResourceUtils.getDimension( R.dimen.textsize_12 ));
			refreshBtn.setTextColorIds(R.color.imageviewer_error_button_normal, R.color.imageviewer_error_button_pressed);
			contentLayout.addView(refreshBtn);
			// The refresh text acts as the button, so a click on it reaches the caller's listener.
			refreshBtn.setOnClickListener(l);
			break;
		case 1:
			imgView.setImageNormalIntIds(  R.drawable.theme_erroricon_unkown );
			hintText.setText(ResourceUtils.getString( R.string.common_load_pic_error ) );
			break;
		
		}
		return root;
	}

}
