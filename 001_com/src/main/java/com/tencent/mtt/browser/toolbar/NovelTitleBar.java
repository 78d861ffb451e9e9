/*
 * Title bar for the novel pages: a settings button at the top left, a title centred across the
 * whole bar, and two right-aligned buttons for the personal centre and the store. The right-hand
 * buttons are shown only when setTitleWithButtons is called with isLogin true. Clicks on all three
 * buttons go to onClick, which opens the settings window or an internal page.
 */
package com.tencent.mtt.browser.toolbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.layer.OpenRequest;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mttkankan.R;

public class NovelTitleBar extends QBFrameLayout implements View.OnClickListener {
	
	private HeadTextView titleView;
	private QBImageView settingsButton;
	private QBImageView personalButton;
	private QBImageView storeButton;

	public NovelTitleBar(Context context) {
		super(context);
		initLeftViews();
		initRightButtons();
	}

	private void initRightButtons() {
		// Each right button is 24 dp of icon plus 20 dp of padding, half on each side, giving a 44
		// dp hit area.
		int rightButtonWidth = ResourceUtils.getDimensionPixelSize(R.dimen.dp_24);
		int paddingX = ResourceUtils.getDimensionPixelOffset(R.dimen.dp_20);
		int paddingXHalf = paddingX/2;
		
		personalButton = new QBImageView(getContext());
		personalButton.setImageNormalPressIntIds(R.drawable.novel_nav_shelf_titlebar_logout, R.color.insideapp_tab_image_nomal_color, R.drawable.novel_nav_shelf_titlebar_logout_press, R.color.insideapp_tab_image_pressed_color);
		personalButton.setClickable(true);
		personalButton.setFocusable(true);
		personalButton.setOnClickListener(this);
		personalButton.setPadding(paddingXHalf, 0, paddingXHalf, 0);
		LayoutParams buttonLp = new FrameLayout.LayoutParams(rightButtonWidth+paddingX, LayoutParams.MATCH_PARENT);
		buttonLp.gravity = Gravity.RIGHT;
		// The store button sits at the right edge. This margin, one button width plus half the
		// padding (54 dp), places the personal button just to its left with a 10 dp gap.
		buttonLp.rightMargin = rightButtonWidth + paddingX + paddingXHalf;
		addView(personalButton, buttonLp);
		// Both right buttons start GONE and take no space until a logged-in title is set.
		personalButton.setVisibility(View.GONE);
		
		storeButton = new QBImageView(getContext());
		storeButton.setImageNormalPressIntIds(R.drawable.novel_nav_shelf_titlebar_store, R.color.insideapp_tab_image_nomal_color, R.drawable.novel_nav_shelf_titlebar_store_press, R.color.insideapp_tab_image_pressed_color);
		storeButton.setClickable(true);
		storeButton.setFocusable(true);
		storeButton.setOnClickListener(this);
		storeButton.setPadding(paddingXHalf, 0, paddingXHalf, 0);
		buttonLp = new FrameLayout.LayoutParams(rightButtonWidth+paddingX, LayoutParams.MATCH_PARENT);
		buttonLp.gravity = Gravity.RIGHT;
		addView(storeButton, buttonLp);
		storeButton.setVisibility(View.GONE);
	}
	
	private void initLeftViews() {
		int padding = ResourceUtils.getDimensionPixelSize(R.dimen.dp_16);
		int settingsPaddingTop = ResourceUtils.getDimensionPixelSize(R.dimen.dp_6);
		int titleTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.dp_18);
		
		//设置
		settingsButton = new QBImageView(getContext());
		settingsButton.setImageNormalPressDisableIds(R.drawable.inside_title_setting_nomal, R.color.insideapp_tab_image_nomal_color
				, R.drawable.insise_title_setting_press, 0, 0, 127);
		// The settings button has a fixed 30 by 32 dp size, placed 16 dp from the left and 6 dp
		// from the top.
		LayoutParams setLp = new FrameLayout.LayoutParams(ResourceUtils.getDimensionPixelSize(R.dimen.dp_30), ResourceUtils.getDimensionPixelSize(R.dimen.dp_32));
		setLp.leftMargin = padding;
		setLp.topMargin = settingsPaddingTop;
		addView(settingsButton, setLp);
		
		//标题
		titleView = new HeadTextView(getContext());
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(ResourceUtils.getColor(R.color.insideapp_title_text_color));
		titleView.setTextSize(titleTextSize);
		LayoutParams tvLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The title is centred on the whole bar rather than between the buttons, so a long title
		// can run under them.
		tvLp.gravity = Gravity.CENTER;
		addView(titleView, tvLp);
		
		//事件监听器
		settingsButton.setOnClickListener(this);
	}
	
	public void setTitle(String title){
		// A plain title always hides the personal and store buttons.
		setTitleWithButtons(title, false);
	}
	
	public void setTitleWithButtons(String title, boolean isLogin){
		titleView.setText(title);
		if(isLogin){
			personalButton.setVisibility(View.VISIBLE);
			storeButton.setVisibility(View.VISIBLE);
		}else{
			personalButton.setVisibility(View.GONE);
			storeButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == settingsButton){
			// Night mode for novels is cleared before the settings window opens.
			BrowserSettingHelper.getInstance().novelNightMode = false;
            FunctionWindowManager.getInstance().openWindow(104);
            
		}else if(v == personalButton){//个人账户
			// The personal and store pages are opened as internal URLs with the same source code.
			new OpenRequest("qb://ext/novel/personalcenter").setFrom((byte) 23).open();
		}else if(v == storeButton){//书城
			new OpenRequest("qb://ext/novel/store").setFrom((byte) 23).open();
		}
	}

}
