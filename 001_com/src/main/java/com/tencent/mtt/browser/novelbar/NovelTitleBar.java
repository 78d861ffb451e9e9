package com.tencent.mtt.browser.novelbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.MaskImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mttkankan.R;

public class NovelTitleBar extends QBFrameLayout implements View.OnClickListener{

	private MaskImageView settingButton;
	private QBTextView titleView;
	private MaskImageView personalButton;
	private MaskImageView storeButton;
	
	public NovelTitleBar(Context context) {
		super(context);
		
		initLeftViews();
		initRightButtons();
	}
	
	private void initRightButtons(){
		int itemWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
        int padding = ResourceUtils.getDimensionPixelOffset(R.dimen.dp_20);
        // Each right button is itemWidth+padding wide with margin as its left and right padding,
        // so the icon keeps itemWidth in the middle; if the resources resolve to 24 and 20 px,
        // each button is 44 px wide with 10 px on each side.
        int margin = padding/2;
        
        
        personalButton = new MaskImageView(getContext());
        personalButton.setImageNormalPressIntIds(R.drawable.novel_nav_shelf_titlebar_logout, R.color.insideapp_tab_image_nomal_color, R.drawable.novel_nav_shelf_titlebar_logout_press, R.color.insideapp_tab_image_pressed_color);
        personalButton.setClickable(true);
        personalButton.setFocusable(true);
        personalButton.setOnClickListener(this);
        personalButton.setPadding(margin, 0, margin, 0);
        
        FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(itemWidth+padding, LayoutParams.MATCH_PARENT);
        buttonParam.gravity = Gravity.RIGHT;
        // This margin places the personal button left of the store button, which takes the
        // rightmost itemWidth+padding; with 24 and 20 px that is a 54 px margin, leaving a 10 px
        // gap past the store button's 44 px.
        buttonParam.rightMargin = itemWidth+padding+margin;
        addView(personalButton, buttonParam);
        // Both right buttons start hidden; only setTitleAndButtons with true shows them.
        personalButton.setVisibility(View.GONE);
        
        storeButton = new MaskImageView(getContext());
        storeButton.setImageNormalPressIntIds(R.drawable.novel_nav_shelf_titlebar_store, R.color.insideapp_tab_image_nomal_color, R.drawable.novel_nav_shelf_titlebar_store_press, R.color.insideapp_tab_image_pressed_color);
        storeButton.setClickable(true);
        storeButton.setFocusable(true);
        storeButton.setOnClickListener(this);
        storeButton.setPadding(margin, 0, margin, 0);
        
        buttonParam = new FrameLayout.LayoutParams(itemWidth+padding, LayoutParams.MATCH_PARENT);
        buttonParam.gravity = Gravity.RIGHT;
        addView(storeButton, buttonParam);
        storeButton.setVisibility(View.GONE);
	}
	
	private void initLeftViews(){
		
		int itemMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_16);
        int topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.dp_6);
        int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.dp_18);
        
		settingButton = new MaskImageView(getContext());
        settingButton.setImageNormalPressDisableIds(R.drawable.inside_title_setting_nomal, R.color.insideapp_tab_image_nomal_color, R.drawable.insise_title_setting_press, 0, 0, 127);
        // The settings button has a fixed size from two dimension resources and is offset from the
        // top-left corner by itemMargin and topMargin.
        FrameLayout.LayoutParams buttonParam = new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.dp_30), ResourceUtils.getDimensionPixelSize(R.dimen.dp_32));
        buttonParam.leftMargin = itemMargin;
        buttonParam.topMargin = topMargin;
        addView(settingButton, buttonParam);
        
        titleView = new QBTextView(getContext());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ResourceUtils.getColor(R.color.insideapp_title_text_color));
        titleView.setTextSize(textSize);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Centered in the whole bar rather than between the side buttons, so its position does not
        // move when the right buttons show or hide.
        lp.gravity = Gravity.CENTER;
        addView(titleView, lp);
        
        settingButton.setOnClickListener(this);
	}
	
	public void setTitle(String title){
		// Always hides the right buttons along with setting the title.
		setTitleAndButtons(title, false);
	}
	public void setTitleAndButtons(String title, boolean bShow){

		titleView.setText(title);
		// Both right buttons always share the same visibility; neither can be shown alone.
		if (bShow) {
			personalButton.setVisibility(View.VISIBLE);
			storeButton.setVisibility(View.VISIBLE);
		}else {
			personalButton.setVisibility(View.GONE);
			storeButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		
		// Views are matched by identity against the fields, and a view that is none of the three
		// is ignored.
		if(v == settingButton){
			// The skin manager's ready flag is cleared before the settings window opens.
			SkinManager.getInstance().ready = false;
			FunctionWindowManager.getInstance().openWindow(104);
		}
		else if(v == personalButton){
			OpenRequest t = new OpenRequest("qb://ext/novel/personalcenter");
			t.setFromWhere((byte) 23).open();
		}
		else if(v == storeButton){
			OpenRequest t = new OpenRequest("qb://ext/novel/store");
			t.setFromWhere((byte) 23).open();
		}
	}
}
