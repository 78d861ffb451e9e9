/*
 * A data-saving settings page: a collapsible panel pinned at the top shows the share of traffic
 * saved as an animated ring and a counter, over a scroll view of switches and rows. The
 * constructor reads the last clear time and the traffic stats, then builds both parts. Scrolling
 * feeds offsets to the panel, which shrinks its ring and snaps to a short height. Each switch
 * writes its value to SettingManager and then calls refreshSwitches, which re-reads every setting
 * into the widgets. Tapping the ring clears the stored traffic stats and restarts the count from
 * the current time.
 */
package com.tencent.mtt.external.setting.flowsave;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.functionwindow.FunctionWindowConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.BitmapMasker;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.danger.InstallStateManager;
import com.tencent.mtt.browser.engine.BrowserEngine;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.engine.BrowserEngine3;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.setting.item.SettingHelper;
import com.tencent.mtt.browser.setting.item.SettingSwitch;
import com.tencent.mtt.browser.setting.prefs.BrowserSettingHelper;
import com.tencent.mtt.browser.setting.prefs.SettingManager;
import com.tencent.mtt.browser.share.ShareData;
import com.tencent.mtt.browser.tmslite.inhost.AnimatorFactory;
import com.tencent.mtt.browser.x5.proxy.traffic.TrafficStatManager;
import com.tencent.mtt.external.setting.SettingWindow;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.external.setting.base.FlowSaveCallback;
import com.tencent.mtt.external.setting.base.FlowSaveListener;
import com.tencent.mtt.external.setting.base.FlowSaveStats;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mtt.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAlphaUtils;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewAnimator;
import com.tencent.mtt.uifw2.base.ui.widget.HeadTextView;
import com.tencent.mtt.uifw2.base.ui.widget.QBArrowView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBScrollView;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The FlowSaveCallback hooks onDataChanged and onRefresh both just call refreshSwitches, and the
 * page show and hide hooks do nothing.
 */
public final class FlowSaveView extends QBRelativeLayout implements View.OnClickListener,
        FlowSaveCallback
{
    // 是否已经节省过流量，可以分享
    boolean hasSavedFlow = false;
    // 初始与hasSavedFlow相同，清空统计后置为false
    boolean flowSavedFlag = false;

    /**
     * Returns false, so this page never consumes a back press itself.
     */
    @Override
	public boolean shouldInterceptBack()
    {
    	return false;
    }
   
    /**
     * These five stats fields are overwritten together by loadFlowStats. percent sets how long the
     * ring animates (percent * 30 ms). It also picks the share texts and image, with the high
     * variant only when percent is above 19.
     */
    long usedLengthSum = 0;// 使用流量
	long reducedLengthSum = 0;// 节省流量
	String saveValue = "";
	String saveUnit = "";
	int percent = 0;
	/**
	 * The last clear time, in milliseconds. The panel's date line formats it, and a ring reset
	 * replaces it with the current time.
	 */
	long startTime = 0;
	/**
	 * The distance the lower rows are shifted up while the proxy switch is off. showItems and
	 * hideItems move them by exactly this amount, so their positions only come back level if the
	 * two calls alternate.
	 */
	int slideDistance = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_slide_distance);
	// 上次点击时间，用于防止快速重复点击
	long lastClickTime = 0;
	/**
	 * onClick ignores any click that arrives less than this many milliseconds after the last
	 * accepted one.
	 */
	final long minClickInterval = 300L;
	QBScrollView scrollView;
    boolean autoFlowEnabled;
	HeadTextView titleText;
	HeadTextView footerText;
	QBLinearLayout toggleGroup;
	QBLinearLayout bottomGroup;
	SettingSwitch autoSwitch;   //自动提速
	SettingSwitch upgradeItem;
    SettingSwitch dataSavingSwitch;  //大流量模式(响应式设计)
    SettingSwitch simpleWebSwitch;  //精简页面样式
	/**
	 * This row does not hold a switch: it shows the current image quality mode as secondary text,
	 * and its id 17 opens the flow mode sub-page.
	 */
	SettingSwitch clearItem;
	
	/**
	 * Builds a vertical group that draws a 1 px divider along its top and bottom edges after its
	 * children. type 0 and 2 get a top margin, 1 gets top and bottom margins, and any other value
	 * gets none.
	 */
	protected QBLinearLayout createSection(int type)
	{
		QBLinearLayout layout = new QBLinearLayout(getContext()){
			private int lineColor = ResourceUtils.getColor(SettingRes.ColorIds.flowsave_divider);
			private Paint paint = new Paint();
			
			@Override
			public void dispatchDraw(Canvas canvas)
			{
				super.dispatchDraw(canvas);
				
				// The color is re-read on every draw so a skin change shows the new divider color.
				// switchSkin posts an invalidate to force that redraw.
				lineColor = ResourceUtils.getColor(SettingRes.ColorIds.flowsave_divider);
				
				RectF rect = new RectF();
				paint.setColor(lineColor);
				
				rect.set(0, getHeight() - 1, getWidth(), getHeight());
				canvas.drawRect(rect, paint);
				rect.set(0, 0, getWidth(), 1);
				canvas.drawRect(rect, paint);	
			}
			
			@Override
			public void switchSkin()
			{
				super.switchSkin();
				postInvalidate();
			}
			
		};
		
		layout.setOrientation(LinearLayout.VERTICAL);
		// The margins below are set on this same params object after setLayoutParams, so they
		// still apply to the layout.
		LayoutParams lparam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lparam);
		if(type == 0){
			lparam.setMargins(0, BaseSettingPage.SECTION_MARGIN, 0, 0);
		}else if(type == 1){
			lparam.setMargins(0, BaseSettingPage.SECTION_MARGIN, 0, BaseSettingPage.SECTION_MARGIN);
		}else if(type == 2){
			lparam.setMargins(0, BaseSettingPage.SECTION_MARGIN, 0, 0);
		}else{
			lparam.setMargins(0, 0, 0, 0);
		}
		return layout;
	}
	
    private SettingHelper skinProvider = SettingHelper.getInstance();
	
	/**
	 * Adds the title and the switch group only when X5 is enabled and isMobileQQMode is false.
	 * Otherwise every toggle field stays null, which is why later methods null-check each one.
	 */
	void addToggleItems(ViewGroup parent)
	{
		if (BrowserEngine3.getInstance().isX5Enabled() && !isMobileQQMode)
        {
			//省流量页标题
			titleText = new HeadTextView(getContext());
			LinearLayout.LayoutParams lparam =
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lparam.topMargin = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_title_margin_top);
			lparam.bottomMargin = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_title_margin_bottom);
			lparam.leftMargin = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_text_margin_left);
			titleText.setLayoutParams(lparam);
			titleText.setHeadTextColorId(SettingRes.ColorIds.flowsave_hint_text);
			titleText.setText(ResourceUtils.getString(SettingRes.StringIds.flowsave_title));
			parent.addView(titleText);			
	           
	        toggleGroup = createSection(3);   //第一组，从上往下
	        parent.addView(toggleGroup);

		    // autoFlowEnabled is kept in step with the proxy setting, and the switch listener
		    // updates it on every change.
		    autoFlowEnabled = SettingManager.getInstance().isX5ProxyEnabled();
	        autoSwitch = new SettingSwitch(getContext(), 100, skinProvider);
	        // The id 933 matches an onClick case that toggles this switch, so tapping the row and
	        // flipping the switch both reach the listener below.
	        autoSwitch.setId(933);
	        // Stores the proxy setting first, then hides or shows the rows below with the slide
	        // animations.
	        autoSwitch.showSwitch(true,new QBArrowView.OnSwitchChangeListener() {
                @Override
                public void onSwitchChanged(View v, boolean value) {
                	SettingManager.getInstance().setX5Proxy(value);
                	autoFlowEnabled = value;	             	
        			if (autoFlowEnabled == false) {
        				hideItems();  
        			} else {	        			
        				showItems();
        			}
        		}
        	});
	        autoSwitch.setSwitchChecked(SettingManager.getInstance().isX5ProxyEnabled());
	        autoSwitch.setMainText(ResourceUtils.getString(SettingRes.StringIds.flowsave_proxy_switch));
	        autoSwitch.setOnClickListener(this);
	        toggleGroup.addView(autoSwitch);	        
	        
	        clearItem = new SettingSwitch(getContext(), 101, skinProvider);            
	        clearItem.setId(17);            
	        clearItem.setMainText(ResourceUtils.getString(SettingRes.StringIds.flowsave_save_mode));
            clearItem.setSecondaryText(getSaveModeText());
	        clearItem.setOnClickListener(this);
	        toggleGroup.addView(clearItem);
			
	        // Shows whether automatic ad removal is on. Its id 931 opens the privacy sub-page
	        // through the callback.
	        upgradeItem = new SettingSwitch(getContext(), 101, skinProvider);
            upgradeItem.setId(931);
            upgradeItem.setMainText(ResourceUtils.getString(SettingRes.StringIds.flowsave_ad_filter));
            if (SettingManager.getInstance().isAutoRemoveAds())
            	upgradeItem.setSecondaryText(ResourceUtils.getString(SettingRes.StringIds.flowsave_ad_filter_on));
            else
            	upgradeItem.setSecondaryText(ResourceUtils.getString(SettingRes.StringIds.flowsave_ad_filter_off));
            upgradeItem.setOnClickListener(this);
            toggleGroup.addView(upgradeItem);
    
            dataSavingSwitch = new SettingSwitch(getContext(), 101,skinProvider);
            dataSavingSwitch.setId(932);
            // Stores the fit-screen setting and refreshes all widgets. The N353 event is counted
            // only when the page was opened with bundle "button" equal to 43 and the switch was
            // turned on.
            dataSavingSwitch.showSwitch(true,new QBArrowView.OnSwitchChangeListener() {
                @Override
                public void onSwitchChanged(View v, boolean value) {
                	SettingManager.getInstance().setFitScreen(value);
                	refreshSwitches();
                	
                	//打开大流量模式
                	if(bundle != null && bundle.getInt("button") == 43 
							&& value)
					{
						StatManager.getInstance().countEvent("N353");
					}                	
        		}
        	});
            dataSavingSwitch.setSwitchChecked(SettingManager.getInstance().isFitScreen());
            dataSavingSwitch.setMainText(ResourceUtils.getString(SettingRes.StringIds.flowsave_fit_screen));
            dataSavingSwitch.setOnClickListener(this);
            toggleGroup.addView(dataSavingSwitch);
            
            simpleWebSwitch = new SettingSwitch(getContext(), 102,skinProvider);
            simpleWebSwitch.setId(934);
            // Stores the simple webpage flag, then asks TabWindowManager to update the user agent
            // and the pages so open tabs pick up the change.
            simpleWebSwitch.showSwitch(true,new QBArrowView.OnSwitchChangeListener() {
                @Override
                public void onSwitchChanged(View v, boolean value) {            	
                	SettingManager.getInstance().setBooleanValue("key_is_enable_simple_webpage", value);
                	TabWindowManager.getInstance().requestUserAgentUpdate(value);
                	TabWindowManager.getInstance().requestSimpleWebpageUpdate();
                    refreshSwitches();             
        		}
        	});
            simpleWebSwitch.setSwitchChecked(SettingManager.getInstance().getBooleanValue("key_is_enable_simple_webpage", false));
            simpleWebSwitch.setMainText(ResourceUtils.getString(SettingRes.StringIds.flowsave_simple_webpage));
            simpleWebSwitch.setOnClickListener(this);
            toggleGroup.addView(simpleWebSwitch);
        } 
	}
    
    /**
     * Must be set before rows 17 or 931 are tapped, because onClick calls it directly for those
     * ids.
     */
    FlowSaveListener callback;

    public void setCallback(FlowSaveListener callback){
    	this.callback = callback;
    }
    
	@Override
	public void onPageShow() {}

	@Override
	public void onPageHide() {}
	
	View spacer;
	ProgressPanel progressPanel;
	
	/**
	 * Each part is built only while its field is null, so calling this again adds no duplicate
	 * views. The single row uses id 935, which onClick handles.
	 */
	void addBottomItems(ViewGroup parent)
	{
		if (bottomGroup == null)
		{
			bottomGroup = createSection(2);

	        SettingSwitch item = new SettingSwitch(getContext(), 103, skinProvider);
	    	item.setId(935);            
	    	item.setOnClickListener(this);
	    	item.setMainText(ResourceUtils.getString(SettingRes.StringIds.flowsave_hide_ads));
	    	bottomGroup.addView(item);
			parent.addView(bottomGroup);
		}
		
		//备注
		if(footerText ==null) {
			footerText = new HeadTextView(getContext());
			LinearLayout.LayoutParams lparam =
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lparam.leftMargin = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_text_margin_left);
			lparam.rightMargin = lparam.leftMargin;
			lparam.topMargin = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_footer_margin_top);
			lparam.bottomMargin = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_footer_margin_bottom);
			footerText.setLayoutParams(lparam);			
			footerText.setGravity(Gravity.TOP | Gravity.LEFT);
			footerText.setIncludeFontPadding(false);
			footerText.setTextColorId(SettingRes.ColorIds.flowsave_hint_text);
			footerText.setTextSize(ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_footer_text_size));
			footerText.setText(ResourceUtils.getString(SettingRes.StringIds.flowsave_footer));
			parent.addView(footerText);
		}
		
	}
	
	/**
	 * The scroll view is added before the panel, so the panel is laid out over it at the top. A
	 * spacer as tall as the panel's full height makes the first row start just below the panel. A
	 * bottom spacer of fullHeight - expandedHeight adds enough scroll room for the panel to
	 * collapse even when the list is short.
	 */
	void initViews()
	{
		scrollView = new QBScrollView(getContext());			
		RelativeLayout.LayoutParams lparam =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
		lparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        scrollView.setLayoutParams(lparam);

		scrollView.setTopShadowHidden(true); // 将顶部阴影隐藏
		scrollView.setBottomShadowHidden(true); // 底部阴影
		scrollView.setOverScrollEnabled(false);
		scrollView.applyDefaultStyle();
		// onScrollChanged passes the offset to updateForScroll on each scroll step. When the
		// scroll state changes with orientation 0, collapseIfNeeded checks whether to snap the
		// panel shut.
		scrollView.setScrollCallback(new QBScrollView.ScrollCallback() {
			@Override
			public void onScrollChanged(int offset) {
				if (progressPanel != null) {
					progressPanel.updateForScroll(offset);
				}
			}

			@Override
			public void onOverScroll(int offset) { }

			@Override
			public void onScrollStateChanged(int distance, int orientation) { 
				if (orientation == 0) {
					if (progressPanel != null) {
					    progressPanel.collapseIfNeeded(scrollView.getScrollOffset());
					}
				}				
			}

			@Override
			public void onScrollEnd() { }
		
		});
		addView(scrollView);
		
		progressPanel = new ProgressPanel(getContext());
		addView(progressPanel);

		spacer = new View(getContext());
		spacer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, progressPanel.fullHeight));
		scrollView.addView(spacer);
		
		addToggleItems(scrollView);

		addBottomItems(scrollView);

        View vspacer = new View(getContext());
        vspacer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, progressPanel.fullHeight - progressPanel.expandedHeight));
        scrollView.addView(vspacer);

		// 动画前初始化 进度条&按钮
		if (BrowserEngine3.getInstance().isX5Enabled() && !isMobileQQMode) //编辑书签无动画效果
        {
	        if (!SettingManager.getInstance().isX5ProxyEnabled())
	        {
	        	if (clearItem != null)
	            	ViewAlphaUtils.setAlpha(clearItem, 0);
		    	if(upgradeItem != null)
					ViewAlphaUtils.setTranslationY(upgradeItem, -slideDistance);
		    	if ( dataSavingSwitch != null)
		    	    ViewAlphaUtils.setTranslationY( dataSavingSwitch, -slideDistance);
                if ( simpleWebSwitch != null)
                    ViewAlphaUtils.setTranslationY( simpleWebSwitch, -slideDistance);
		    	if ( bottomGroup != null)
		    	    ViewAlphaUtils.setTranslationY( bottomGroup, -slideDistance);	
		    	if(footerText != null)
					ViewAlphaUtils.setTranslationY(footerText, -slideDistance);
	        }
		}
	}
	
	/**
	 * Copies the fields that FlowSaveStats derives from the current traffic data. It is called in
	 * the constructor and again after a ring reset clears the data.
	 */
	void loadFlowStats() {
        FlowSaveStats stats = FlowSaveStats.getStats(TrafficStatManager.getInstance().getTrafficData());
        reducedLengthSum = stats.reducedLengthSum;
        usedLengthSum = stats.usedLengthSum;
        percent = stats.percent;
        saveValue = stats.saveValue;
        saveUnit = stats.saveUnit;
	}
	
	//返回省流量页是否节省过流量控制标志位    
    public boolean getFlowSavedFlag(){          
        return flowSavedFlag;
    }   
    
	boolean isMobileQQMode = false; 
    Bundle bundle;
    FunctionWindowController functionWindow;   // 用于更新功能窗口参数
	/**
	 * The order matters. The bundle is read first because addToggleItems checks isMobileQQMode.
	 * startTime and the stats are loaded before initViews because the panel reads startTime,
	 * percent and the saved value while it builds.
	 */
	public FlowSaveView(Context context, Bundle bundle, FunctionWindowController window) {
		super(context);
		this.bundle = bundle;
		if(bundle != null) {
		    isMobileQQMode = bundle.getBoolean("isMobileQQMode", false);
		}
		functionWindow = window;
		
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		startTime = SettingManager.getInstance().getSuperFlowLastClearTime();
		// A zero stored time is treated as never cleared, so the current time is stored and
		// becomes the start of the count.
		if(startTime == 0)
		{
			startTime = System.currentTimeMillis();
			SettingManager.getInstance().setSuperFlowLastClearTime(startTime);
		}
	
		loadFlowStats();
		
		// Sharing and ring reset count as available when any traffic was used or saved, even if
		// nothing was saved.
		hasSavedFlow = usedLengthSum > 0 || reducedLengthSum > 0? true:false;
	    flowSavedFlag = hasSavedFlow;
	    
		initViews();
	}
	
	/**
	 * Disables the proxy switch while the rows slide down by slideDistance over 256 ms. Then the
	 * mode row fades in over 128 ms after a 256 ms delay. The switch is enabled again when that
	 * fade ends, about 384 ms after the start.
	 */
	protected void showItems()
	{
		if (autoSwitch != null)
		{
			autoSwitch.setEnabled(false);
			if( footerText != null){
				ViewAnimator.animate(footerText).setDuration(256).translationYBy(slideDistance).start();				
			}
			if( bottomGroup != null){
		        ViewAnimator.animate(bottomGroup).setDuration(256).translationYBy(slideDistance).start();		
			}
			if( simpleWebSwitch != null){
                ViewAnimator.animate(simpleWebSwitch).setDuration(256).translationYBy(slideDistance).start();   
            }
	        if( dataSavingSwitch != null){
		        ViewAnimator.animate(dataSavingSwitch).setDuration(256).translationYBy(slideDistance).start();		
			}
			if(upgradeItem != null) {
				ViewAnimator.animate(upgradeItem).setDuration(256).translationYBy(slideDistance).start();   
	        }
			if (clearItem != null) {
				ViewAnimator.animate(clearItem).setDuration(128).alpha(1.0f).setStartDelay(256).withEndAction(new Runnable() {
					@Override
					public void run() {
						autoSwitch.setEnabled(true);
					}
				}).start();
			}
		}
	}
	
	/**
	 * Runs showItems in reverse: the mode row fades out in 128 ms, then the other rows slide up by
	 * slideDistance over 256 ms. The proxy switch is enabled again when the footer's slide ends.
	 */
	protected void hideItems()
	{
		if (autoSwitch != null)
		{
			autoSwitch.setEnabled(false);
			if (clearItem != null) {
			    ViewAnimator.animate(clearItem).setDuration(128).alpha(0.0f).start();
			}
			if(upgradeItem != null) {
				ViewAnimator.animate(upgradeItem).setDuration(256).translationYBy(-slideDistance).setStartDelay(128).start();   
			}
			if( dataSavingSwitch != null){
				ViewAnimator.animate(dataSavingSwitch).setDuration(256).translationYBy(-slideDistance).setStartDelay(128).start();		
			}
			if( simpleWebSwitch != null){
                ViewAnimator.animate(simpleWebSwitch).setDuration(256).translationYBy(-slideDistance).setStartDelay(128).start();      
            }
			if( bottomGroup != null){
				ViewAnimator.animate(bottomGroup).setDuration(256).translationYBy(-slideDistance).setStartDelay(128).start();		
			}
			if( footerText != null){
				ViewAnimator.animate(footerText).setDuration( 256).translationYBy(-slideDistance).setStartDelay(128).withEndAction(new Runnable() {
					@Override
					public void run() {
						autoSwitch.setEnabled(true);
					}
				}).start();				
			}
		}
	}
	
	/**
	 * Draws the high or low share drawable into an RGB_565 bitmap. For the high variant it writes
	 * "percent%" at the top left, with its baseline at the text size plus the offset. Any
	 * Throwable is swallowed: the method returns null if it fails before the bitmap exists, and
	 * otherwise returns the bitmap as drawn so far.
	 */
	Bitmap createShareBitmap()
	{
		Bitmap bmp = null;
		
		try
		{
			Bitmap.Config config = Bitmap.Config.RGB_565;
			Drawable drawable;
			if (percent > 19)
				drawable  = ResourceUtils.getDrawable(SettingRes.DrawableIds.flowsave_share_high);
			else				
				drawable  = ResourceUtils.getDrawable(SettingRes.DrawableIds.flowsave_share_low);

			if (drawable != null) {
				bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicWidth(),config);
				Canvas canvas = new Canvas(bmp);
				
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicWidth());
				drawable.draw(canvas);
			
				if (percent > 19) {
					Paint paint = new Paint();
					paint.setFlags(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(ResourceUtils.getColor(SettingRes.ColorIds.flowsave_share_text));
					paint.setTextSize(ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_share_text_size));
					float x = 0;
					float y =
							ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_share_text_size)
							+ ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_share_text_offset);
					canvas.drawText(percent + "%", x, y, paint);
				}
			}
		}
		catch (Throwable e)
		{
		}
		
		return bmp;
	}

	@Override
	public void onDataChanged()
	{
	    refreshSwitches();
	}
	
	/**
	 * Maps the image quality option 0, 1 or 2 to the off, basic or super text. Any other value
	 * gives an empty secondary text.
	 */
	String getSaveModeText(){
	        String str = "";
	        if(SettingManager.getInstance().getImageQualityOption() == 0)
	            str = ResourceUtils.getString(SettingRes.StringIds.flowsave_save_mode_off);
	        else if(SettingManager.getInstance().getImageQualityOption() == 1)
	            str = ResourceUtils.getString(SettingRes.StringIds.flowsave_save_mode_basic);
	        else if(SettingManager.getInstance().getImageQualityOption() == 2)
	            str = ResourceUtils.getString(SettingRes.StringIds.flowsave_save_mode_super);  
	        return str;
	    }
	
	/**
	 * Pushes every stored setting back into whichever widgets exist. Switch listeners,
	 * onDataChanged and onRefresh all call it, so the page matches settings changed elsewhere.
	 */
	public void refreshSwitches()
	{
		 if (SettingManager.getInstance() != null)
	     {
            if (autoSwitch != null)
            {
                autoSwitch.setSwitchChecked(SettingManager.getInstance().isX5ProxyEnabled());
            }
            if (clearItem != null)
            {
                clearItem.setSecondaryText(getSaveModeText());
            }
            if (this.dataSavingSwitch != null)
            {
                 this.dataSavingSwitch.setSwitchChecked(SettingManager.getInstance().isFitScreen());
            }
            if (this.simpleWebSwitch != null)
            {
                 this.simpleWebSwitch.setSwitchChecked(SettingManager.getInstance().getBooleanValue("key_is_enable_simple_webpage", false));
            }  
            if (upgradeItem != null)
            {
                if (SettingManager.getInstance().isAutoRemoveAds())
                	upgradeItem.setSecondaryText(ResourceUtils.getString(SettingRes.StringIds.flowsave_ad_filter_on));
                else
                	upgradeItem.setSecondaryText(ResourceUtils.getString(SettingRes.StringIds.flowsave_ad_filter_off));
            }
	     }
		
	}

	/**
	 * Throttles clicks: after a click accepted at 1000 ms, a click at 1200 ms is dropped because
	 * 200 < 300, and a click at 1300 ms is accepted. Accepted clicks are dispatched by view id.
	 */
	@Override
	public void onClick(View v)
	{
		long now = System.currentTimeMillis();
		// 防止快速重复点击
		if (now - lastClickTime >= minClickInterval)
		{
			lastClickTime = now;
			switch (v.getId())
			{
				case 1:
				{
					// Builds share data from the bitmap and the stats. Above 19 percent, the link
					// carries the used and saved sums and the texts include percent. Otherwise,
					// fixed low-variant texts and a link without stats are used.
					ShareData shareData = new ShareData();
					shareData.setImage(createShareBitmap());
					shareData.setType(0);
					shareData.setTitle(ResourceUtils.getString(SettingRes.StringIds.flowsave_share_title));
					shareData.setSource(5);
					String url;
					String text;
					if (percent > 19)
					{
						url = "http://share.example/index?aid=act13&cid=save_flow_update&UsedLengthSum=" + usedLengthSum
								+ "&ReduceLengthSum=" + reducedLengthSum + "&isappinstalled=1";
						text = ResourceUtils.getString(SettingRes.StringIds.flowsave_share_text_prefix) + percent
								+ ResourceUtils.getString(SettingRes.StringIds.flowsave_share_text_suffix);
						shareData.setDescription(ResourceUtils.getFormattedString(SettingRes.StringIds.flowsave_share_description,
								new Object[]{Integer.valueOf(percent)}));
					}
					else
					{
						url = "http://share.example/index?aid=act13&cid=save_flow_low_update";
						text = ResourceUtils.getString(SettingRes.StringIds.flowsave_share_text_low);
						shareData.setDescription(ResourceUtils.getString(SettingRes.StringIds.flowsave_share_description_low));
					}
					shareData.setUrl(url);
					shareData.setNeedShortUrl(false);
					shareData.setText(text);
					if (shareData != null)
					{
						BrowserEngine.getInstance().share(shareData);
					}
					break;
				}
				case 17:
					callback.openSubPage(SettingWindow.PAGE_FLOW_MODE, null);
					break;
				case 931:
					callback.openSubPage(SettingWindow.PAGE_PRIVACY, null);
					break;
				case 932:
					// Tapping a switch row flips its switch, and the switch's own listener then
					// persists the new value.
					dataSavingSwitch.toggleSwitch();
					break;
				case 933:
					autoSwitch.toggleSwitch();
					break;
				case 934:
					simpleWebSwitch.toggleSwitch();
					break;
				case 935:
					// Counts the click, then opens function window 131. On special devices, when
					// the install state is not INSTALL_ON, it shows the install dialog instead.
					StatManager.getInstance().countEvent("ALNJS1");
					if (DeviceUtils.isSpecialDevice()
							&& InstallStateManager.getState() != InstallStateManager.InstallState.INSTALL_ON)
					{
						InstallStateManager.showDialog(AppContext.getAppContext(), 9633793);
						break;
					}
					FunctionWindowManager.getInstance().openWindow(131);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onRefresh()
	{
		refreshSwitches();
	}
	
	/*
	 * 绘制进度条view start=========
	 */
	
class ProgressPanel extends QBRelativeLayout implements View.OnClickListener
	{
		/**
		 * A multiplier on every size and margin from resources. It stays 1 on 9:16 screens and
		 * otherwise is the long screen edge divided by the reference screen size.
		 */
		float scale;
		int fullHeight;
		int expandedHeight;
		
		int circleMaxSize;
		int circleSize;
		int strokeWidth;
		int circleTopMargin;
		int percentBottomMargin;
		int percentLeftMargin;
		int signBottomMargin;
        int dateTopMargin;
		
		float percentTextSize;
		float signTextSize;
		
		CircleAnimator animator;
		CircleView circleView;
		Timer counterTimer;
		
		QBRelativeLayout circleContainer;
		HeadTextView percentText;
		HeadTextView percentSignText;
		HeadTextView dateText;
		
		RectF arcBounds;
		
		public ProgressPanel(Context context)
		{
			super(context);
			
			int w = GdiMeasureImpl.getScreenWidth(AppContext.getAppContext());
			int h = GdiMeasureImpl.getScreenHeight(AppContext.getAppContext());
			boolean screenChanged = false;
			
			// 屏幕宽高比不是9:16时按长边缩放
			if (w > 0 && h > 0)
			{
				// Compares the short-to-long ratio, times 10000 and truncated, with 5625 (9:16).
				// For example, 1080x1920 gives 0.5625, so 5625 and no scaling. 1080x2340 gives
				// about 0.4615, so 4615 and scaling applies. A zero width or height keeps scale at
				// 1.
				screenChanged = (int) ((w < h ? (float)w / (float)h : (float)h / (float)w) * 10000.0f) != 5625;
			}
			
			fullHeight = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_panel_height);
			expandedHeight = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_panel_collapsed_height);
			scale = 1.0f;
			
			if (screenChanged)
			{
				// Both heights keep their proportion of the reference size but are applied to the
				// long edge. With a long edge of 2340 px and a reference of 1920 px, scale is
				// about 1.22 and each height grows by that factor.
				w = Math.max(w, h);
				
				int originalHeight = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_reference_screen_size);
				
				float fullRatio = (float)fullHeight / (float)originalHeight;
				float expandedRatio = (float)expandedHeight / (float)originalHeight;
				
				fullHeight = (int)(fullRatio * w);
				expandedHeight = (int)(expandedRatio * w);
				
				scale = (float)w / (float)originalHeight;								
			}
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, fullHeight);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			setLayoutParams(lp);

			setBackgroundIds(QBStyleConstants.NONE,SettingRes.ColorIds.flowsave_panel_bg);
			
			// doAnimation relies on circleView and circleContainer, so the views must be built
			// first.
			initViews();
			doAnimation();			
		}
		
		void initViews()
		{
			Context context = getContext();
			Bitmap capMask = null;								
			Bitmap originalMask  = ResourceUtils.getBitmap(SettingRes.DrawableIds.flowsave_circle_mask); //中心圆背景图片
			// In night mode the circle background bitmap is passed through BitmapMasker before
			// use.
			if (BrowserSettingHelper.getInstance().isNightMode())
				originalMask = BitmapMasker.mask(originalMask, Integer.MIN_VALUE);
			capMask = originalMask;
			
			circleView = new CircleView(context, ResourceUtils.getColor(SettingRes.ColorIds.flowsave_accent), capMask);
	
			circleMaxSize = (int)(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_circle_view_size));
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(circleMaxSize, circleMaxSize);
	        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        lp.topMargin = (int)(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_circle_view_margin_top));
	        circleView.setLayoutParams(lp);
	        // With nothing saved, the progress arc is hidden and doAnimation skips the count as
	        // well.
	        if (percent == 0)
	        	circleView.setProgressVisible(false);
	        addView(circleView);

	        final Paint paint = new Paint();
			paint.setColor(ResourceUtils.getColor(SettingRes.ColorIds.flowsave_ring));
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			strokeWidth = ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_ring_stroke_width);
			paint.setStrokeWidth(strokeWidth);
			
	        circleSize = (int)(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_ring_size));
			// The arc is inset by the stroke width so the full stroke fits inside the container.
			// The container draws it as a full 360 degree ring on every onDraw, and
			// updateForScroll moves its right and bottom edges as the ring shrinks.
			arcBounds = new RectF(strokeWidth, strokeWidth, circleSize - strokeWidth, circleSize - strokeWidth);
			
	        //圆形背景设计：圆环带背景
			circleContainer = new QBRelativeLayout(context) {
			    @Override
			    protected void onDraw(Canvas canvas) {
			    	super.onDraw(canvas);
			    	canvas.drawArc(arcBounds, 0, 360, false, paint);
			    }
			};
			// The id 1 is what this panel's onClick checks to run the reset.
			circleContainer.setId(1);
	        lp = new RelativeLayout.LayoutParams(circleSize, circleSize);
	        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	        circleTopMargin = (int)(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_ring_margin_top));
	        lp.topMargin = circleTopMargin;
	        circleContainer.setLayoutParams(lp);
	        circleContainer.setBackgroundIds(SettingRes.DrawableIds.flowsave_ring_bg, QBStyleConstants.NONE);
	        circleContainer.setClickAnimationEnabled(true);	 //添加动画效果
	        circleContainer.setClickable(true);
	        circleContainer.setFocusable(true);
	        circleContainer.setOnClickListener(this);
	        addView(circleContainer);
	        
	        percentText = new HeadTextView(context);   //显示百分数
	        // The id 2 lets the percent sign be placed right of this text and aligned to its
	        // bottom.
	        percentText.setId(2);
            lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	        percentBottomMargin = (int)(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_percent_margin_bottom));
	        lp.bottomMargin = percentBottomMargin;
            percentText.setLayoutParams(lp);
            percentText.setGravity(Gravity.BOTTOM);
            percentText.setIncludeFontPadding(false);
	        percentTextSize = scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_percent_text_size);
            percentText.setTextSize(percentTextSize);
            percentText.setTextColorId(SettingRes.ColorIds.flowsave_percent_text);
            // Starts at 0. PercentCounterTask then counts it up to percent after the show
            // animation.
            percentText.setText(String.valueOf(0));
            circleContainer.addView(percentText);

            percentSignText = new HeadTextView(context);
            lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.RIGHT_OF, 2);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, 2);
	        percentLeftMargin = (int)(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_sign_margin_left));
	        lp.leftMargin = percentLeftMargin;
	        signBottomMargin = (int)(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_sign_margin_bottom));
	        lp.bottomMargin = signBottomMargin;
	        percentSignText.setLayoutParams(lp);
            percentSignText.setGravity(Gravity.BOTTOM);
            percentSignText.setIncludeFontPadding(false);
            signTextSize = scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_sign_text_size);
            percentSignText.setTextSize(signTextSize);
            percentSignText.setTextColorId(SettingRes.ColorIds.flowsave_percent_text);
            percentSignText.setText("%");
            circleContainer.addView(percentSignText);           

            dateText = new HeadTextView(context);
            lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = (int)(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_date_margin_bottom));
            dateText.setLayoutParams(lp);
            dateText.setGravity(Gravity.CENTER);
            dateText.setIncludeFontPadding(false);
            dateText.setTextSize(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_date_text_size));
            dateText.setTextColorId(SettingRes.ColorIds.flowsave_accent);
            
        	// Builds the line as the start date in the resource format plus the saved value and
        	// unit. The ring reset builds the same line again with the new time.
        	SimpleDateFormat sdf = new SimpleDateFormat(ResourceUtils.getString(SettingRes.StringIds.flowsave_date_format), Locale.CHINA);
        	String dStr = sdf.format(new Date(startTime));
        	String vStr = String.format(ResourceUtils.getString(SettingRes.StringIds.flowsave_saved_format), saveValue + saveUnit);
        	dateText.setText(dStr+vStr);
            addView(dateText);
            
            // Stored here but only applied when collapseIfNeeded snaps the panel to its short
            // height.
            dateTopMargin = (int)(scale * ResourceUtils.getDimensionPixelSize(SettingRes.DimenIds.flowsave_date_margin_top));
		}

		/**
		 * Starts at 0, so the first call that passes the height check always relayouts.
		 */
		int currentHeight;		
		/**
		 * h is the panel height, fullHeight + scroll, and d is the ring diameter, circleSize +
		 * scroll, clamped at 0. A positive scroll resets both to full size, and nothing changes
		 * once h reaches expandedHeight. Example: fullHeight 600, expandedHeight 200, circleSize
		 * 300, scroll -100 gives h 500 and d 200, so everything scales by 0.667. At scroll -350, h
		 * is 250 and d is clamped to 0, which hides the ring.
		 */
		public void updateForScroll(int scroll)
		{
			int h = fullHeight + scroll;

			if (h > expandedHeight)
			{
				int d = circleSize + scroll;
				
				if (d < 0)
					d = 0;
				
				if (h > fullHeight || d > circleSize)
				{
					d = circleSize;
					h = fullHeight;
				}
				
				if (currentHeight != h)
				{
				    float ratio = (float)d / (float)circleSize;
					
				    ViewGroup.LayoutParams lparam = circleContainer.getLayoutParams();
					if (lparam instanceof LayoutParams)
					{
						((LayoutParams) lparam).topMargin = d == 0 ? 0
								: circleTopMargin;
					}
					lparam.width = d; // 圆环
					lparam.height = d;
					if (d > 0) {
					    arcBounds.right = d - strokeWidth;
					    arcBounds.bottom = d - strokeWidth;
					}
					
					lparam = circleView.getLayoutParams(); // 圆形背景
					int viewSize = (int)(circleMaxSize * ratio);
					if (lparam instanceof LayoutParams)
					{
						((LayoutParams) lparam).topMargin = d == 0 ? 0 : (d - viewSize >> 1) + circleTopMargin;
					}			
					lparam.width = viewSize;
					lparam.height = viewSize;

					// Text sizes and margins are scaled only while the ring has a size, so the
					// text keeps its last size once d reaches 0.
					if (d > 0)
					{
						lparam = percentText.getLayoutParams(); // 百分比
						if (lparam instanceof LayoutParams)
						{
							((LayoutParams) lparam).bottomMargin = (int)(percentBottomMargin * ratio);
						}
						percentText.setTextSize(percentTextSize * ratio);
	
						lparam = percentSignText.getLayoutParams(); // %符号
						if (lparam instanceof LayoutParams)
						{
							((LayoutParams) lparam).leftMargin = (int)(percentLeftMargin * ratio);
							((LayoutParams) lparam).bottomMargin = (int)(signBottomMargin * ratio);
						}
						percentSignText.setTextSize(signTextSize * ratio);
					}
					
					lparam = dateText.getLayoutParams();
					if (lparam instanceof LayoutParams)
					{
						((LayoutParams) lparam).topMargin = 0;
					}
					
					getLayoutParams().height = h;
					requestLayout();
					currentHeight = h;
					// Marks that the panel was resized by scrolling, so the next collapse will
					// again adjust the scroll position.
					heightDirty = true;
				}
			}
		}
		
		/**
		 * Runs the show animation on the circle view. When it ends with percent > 0, the ring
		 * fills to percent / 100 over percent * 30 ms after a 1000 ms delay, while a timer raises
		 * the counter by 1 every 30 ms. The ring container stays unclickable until percent * 30 ms
		 * after the show ends. At 40 percent that is 1200 ms and 41 counter steps.
		 */
		void doAnimation()
		{
			final boolean animate = percent > 0;
			
			if (circleView != null)
			{
				// If the factory returns no animator, none of the progress, counter or click
				// blocking happens.
				QBValueAnimator tween = AnimatorFactory.createShowAnimator(circleView, -1L, null);
				if(tween != null) {
					tween.addListener(new QBAnimator.Listener() {
						public void onAnimationCancel(QBAnimator animation) {}
						public void onAnimationRepeat(QBAnimator animation) {}
						public void onAnimationStart(QBAnimator animation) {
							if (animate) {
								circleContainer.setClickable(false);
								circleContainer.setFocusable(false);
							}
						}
	
						@Override
						public void onAnimationEnd(QBAnimator animation) {
							if (animate)
							{
								long duration = percent * 30;
								
								// The animator is created once and kept, because the ring reset
								// reuses it to run the progress backwards.
								if (circleView != null && animator == null)
								{
									animator = new CircleAnimator();
									animator.setForwardDuration(duration);
									animator.setStartDelay(1000);
									animator.animateProgress(circleView,
											(float) percent / 100, true);
								}
									
								counterTimer = new Timer(true);
								counterTimer.schedule(new PercentCounterTask(0,
										percent), 0, 30);
								
								uiHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										circleContainer.setClickable(true);
										circleContainer.setFocusable(true);
									}
								}, duration);
							}
						}
					});
					tween.start();
				}
			}
		}
		
		/**
		 * Bound to the main looper because the counter runs on a Timer thread and must not touch
		 * views. Message 1 carries the value to show in arg1.
		 */
		Handler uiHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 1:
						if (percentText != null)
						{
							percentText.setText(String.valueOf(msg.arg1));
						}
						break;
				}
			}
		};
		
		/**
		 * Sends each value from from to to inclusive, one per run, stepping up or down. The first
		 * run past the end cancels both the task and the timer. For 0 to 3 it sends 0, 1, 2 and 3,
		 * and the fifth run stops it.
		 */
		class PercentCounterTask extends TimerTask
		{
			int from;
			int to;
			boolean ascending;

			int current;

			public PercentCounterTask(int from, int to)
			{
				this.from = from;
				this.to = to;
				
				ascending = this.from < this.to;
				current = this.from;
			}

			@Override
			public void run()
			{
				if (ascending ? current <= to : current >= to)
				{
					Message msg = uiHandler.obtainMessage(1);
					msg.arg1 = current;
					msg.sendToTarget();

					if (ascending)
						current++;
					else
						current--;
				}
				else
				{
					cancel();
					if (counterTimer != null)
						counterTimer.cancel();
				}
			}

		}

		boolean heightDirty = true;
		/**
		 * Snaps the panel shut once it is scrolled past half its full height: with fullHeight 600,
		 * that means an offset below -300. It hides the ring and circle view, moves the date line
		 * down, and sets the expandedHeight height. The scroll position is shifted by
		 * expandedHeight - fullHeight only while heightDirty is set, so the list is not shifted
		 * twice for one resize.
		 */
		public void collapseIfNeeded(int offset)
		{
			if (fullHeight + offset < fullHeight >> 1 && currentHeight != expandedHeight)
			{
				ViewGroup.LayoutParams lparam = circleContainer.getLayoutParams();
				if (lparam instanceof LayoutParams)
				{
					((LayoutParams) lparam).topMargin = 0;
				}
				lparam.width = 0; //圆环
				lparam.height = 0;
				
				lparam = circleView.getLayoutParams();
				if (lparam instanceof LayoutParams)
				{
					((LayoutParams) lparam).topMargin = 0; 
				}
				lparam.width = 0; //圆形背景
				lparam.height = 0;
				
				lparam = dateText.getLayoutParams();
				if (lparam instanceof LayoutParams)
				{
					((LayoutParams) lparam).topMargin = dateTopMargin;
				}
				
				getLayoutParams().height = expandedHeight;
				requestLayout();
				currentHeight = expandedHeight;
				
				if (heightDirty)
				{
					scrollView.scrollByOffset(expandedHeight - fullHeight);
					heightDirty = false;
				}
			}
		}

		/**
		 * The reset runs only while hasSavedFlow is true and sets it to false. Since only the
		 * constructor sets it true, later taps on the same view do nothing.
		 */
		@Override
		public void onClick(View v) {
			 switch (v.getId())
		        {
			 case 1:   //圆环点击处理
				 if(hasSavedFlow) {
					    saveValue = "0";
			        	saveUnit = ResourceUtils.getString(SettingRes.StringIds.flowsave_reset_unit);
			        	hasSavedFlow = false;
			        	flowSavedFlag = hasSavedFlow;
			        	//流量统计（显示0）时，状态条不显示省流量提示
			        	if(functionWindow != null) {
			        	    // Turns off the save-flow tip in the window parameters, because the
			        	    // count now shows zero.
			        	    FunctionWindowConfig.Params windowParams = functionWindow.getWindowParams();
			        	    windowParams.showSaveFlowTip = false;
			        	    functionWindow.setWindowParams(windowParams);
			        	}
			        	//刷新数据显示
			        	startTime = System.currentTimeMillis();
			        	SettingManager.getInstance().setSuperFlowLastClearTime(startTime);
			        	SimpleDateFormat sdf = new SimpleDateFormat(ResourceUtils.getString(SettingRes.StringIds.flowsave_date_format), Locale.CHINA);
			        	String dStr = sdf.format(new Date(startTime));
			        	String vStr = String.format(ResourceUtils.getString(SettingRes.StringIds.flowsave_saved_format), saveValue + saveUnit);
			        	dateText.setText(dStr+vStr);
			
						// This uses percent before loadFlowStats reloads it below, so the ring
						// runs back over the old amount in percent * 8 ms.
						if (circleView != null && animator != null) 
						{
					        //显示逆向，取负数即可
							animator.reset();
							animator.setReverseDuration(percent * 8);
							animator.animateProgress(circleView, -(float) percent / 100, false);
						}
						if (percentText != null)
							percentText.setText("0");
						
						// The date line has already been built with "0" and the reset unit. The
						// stats are cleared and then reloaded, so the fields reflect the emptied
						// data.
						TrafficStatManager.getInstance().clearTrafficData();
						loadFlowStats();
				 }
				 break;
	               
			 default:
				 break;
		        }
			
		}		
	}
	
}
