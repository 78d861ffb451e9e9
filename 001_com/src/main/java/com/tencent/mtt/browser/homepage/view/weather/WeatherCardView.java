/*
 * Builds the home-page weather card: an animated icon, a weather image and a column of temperature
 * and description text, all inside one clickable root layout. showWeather fills these views from
 * presenter data and fades the card in; setOverlay swaps the image and text for a single alert
 * line and back. Clicks on the root go to the presenter to open the weather page. Icon animation
 * is started through startIconAnimation from attach, onShown, the screen-on broadcast and a
 * delayed post after showWeather, and is paused or stopped on hide, screen-off and detach.
 * initViews must have run before showWeather, setOverlay or setWeatherType, since those use the
 * child views without null checks.
 */
package com.tencent.mtt.browser.homepage.view.weather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.res.base.R;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.uifw2.base.ui.widget.SimpleImageTextView;

public class WeatherCardView extends WeatherCardBase
{	
	//
	// 尺寸
	//
	protected int  cardPadding = ResourceUtils.getDimensionPixelSize(R.dimen.weather_card_padding);
	protected int cardMargin = ResourceUtils.getDimensionPixelSize(R.dimen.weather_card_margin);
	// 文本框左边距
	protected int textLeftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.weather_text_margin_left);
	// 字体大小
	static final int textSize = ResourceUtils.getDimensionPixelSize(R.dimen.weather_text_size);
	// 字体行高
	static final int textHeight = ResourceUtils.getDimensionPixelSize(R.dimen.weather_text_height);
	// 文本框高度
	protected int textBlockHeight = ResourceUtils.getDimensionPixelSize(R.dimen.weather_text_block_height);
	protected int cardSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.weather_card_spacing);
	
	
	// 图标宽高
	static final int iconWidth = ResourceUtils.getDimensionPixelSize(R.dimen.weather_icon_width);
	static final int iconHeight = ResourceUtils.getDimensionPixelSize(R.dimen.weather_icon_height);
	// 图标右边距
	static final int iconRightMargin = ResourceUtils.getDimensionPixelSize(R.dimen.weather_icon_margin_right);
	// 图标上边距
	static final int iconTopMargin = ResourceUtils.getDimensionPixelSize(R.dimen.weather_icon_margin_top);
	// 卡片高度
	static final int cardHeight = iconHeight + iconTopMargin;
	
	// 内容上偏移
	static final int contentTopMargin = ResourceUtils.getDimensionPixelSize(R.dimen.weather_card_margin);
	
	//
	// 视图
	//
	WeatherIconView weatherIcon = null;
	/**
	 * Shows the bitmap for currentIconIndex; switchSkin reloads it when the skin changes.
	 */
	QBImageView weatherImage = null;
	SimpleImageTextView temperatureView = null;
	QBLinearLayout textContainer = null;
	SimpleImageTextView descriptionView = null;
	/**
	 * Created lazily by addAlertView on the first overlay, so it stays null until setOverlay(true,
	 * ...) is called.
	 */
	SimpleImageTextView alertView = null;
	QBRelativeLayout rootLayout = null;
	
	/**
	 * Bound to the main looper so the delayed and broadcast-driven animation calls always run on
	 * the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Lets the first-show stat fire once per card instance, and only after a showWeather call with
	 * non-null temperature and description.
	 */
	private boolean firstShow = true;
	
	private int currentIconIndex = 0;
	/**
	 * setOverlay acts only when this flag changes, so a second call with the same flag changes
	 * nothing, not even the alert text.
	 */
	private boolean overlayShown = false;

    /**
     * Type 3 blocks startIconAnimation; setWeatherType pauses the icon for it.
     */
    int weatherType;
	
	public WeatherCardView(Context context) {
		super(context);
	}

	@Override
	public void setWeatherType(byte weatherType) {
		this.weatherType = weatherType;
		// Type 3 pauses the icon rather than stopping it; any other type asks to start, and
		// startIconAnimation still checks isActive.
		if (this.weatherType == 3) {
			weatherIcon.pauseAnimation();
		} else {
			startIconAnimation();
		}
	}
	
	@Override
	public void updateWeatherType(byte weatherType, byte currentIconIndex) {
		if (weatherIcon != null) {
			this.weatherType = weatherType;
			startIconAnimation();
		}
	}
	
	@Override
	protected void initViews(Context context) {
		// The card spans the parent's width, and its height follows the fixed-height root layout
		// added below.
		setLayoutParams(new ViewGroup.MarginLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		setVisibility(View.VISIBLE);
		
		// root view -- QBRelativeLayout
		QBRelativeLayout relLayout = rootLayout = new QBRelativeLayout(context);
		relLayout.setFocusable(true);
		relLayout.setGravity(Gravity.TOP);
		relLayout.setPadding(0, 0, 0, 0);
		relLayout.setOnClickListener(this);
		// onClick matches id 8 to open the weather page. The icon id 1 and image id 2 are targets
		// of the RIGHT_OF rules below, so changing an id means changing the matching rule as well.
		relLayout.setId(8);
		
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, cardHeight);
        relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        relLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		addView(relLayout, relLayoutParams);
		
		// Icon view -- WeatherIconView
		weatherIcon = new WeatherIconView(context);
		weatherIcon.setId(1);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// 使用边距
		iconParams.setMargins(0, iconTopMargin, iconRightMargin, 0);
		relLayout.addView(weatherIcon, iconParams);
		
		// weather image -- QBImageView
		QBImageView weatherImg = weatherImage = new QBImageView(context);
		weatherImg.setId(2);
		weatherImg.setImageMaskColorId(R.color.weather_mask_color);
		RelativeLayout.LayoutParams weatherParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The layout runs left to right: icon (id 1), then the image to its right, then the text
		// column to the right of the image (id 2).
		weatherParams.addRule(RelativeLayout.RIGHT_OF, 1);
		weatherParams.topMargin = contentTopMargin;
		relLayout.addView(weatherImg, weatherParams);
		
		// temperature and description container -- QBLinearLayout
		textContainer = new QBLinearLayout(context);
		textContainer.setGravity(Gravity.CENTER_VERTICAL);
		textContainer.setOrientation(QBLinearLayout.VERTICAL);
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				textBlockHeight);
		containerParams.addRule(RelativeLayout.RIGHT_OF, 2);
		containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		containerParams.topMargin = contentTopMargin;
		containerParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.weather_text_margin_left);
		relLayout.addView(textContainer, containerParams);
		
		// temperature text -- SimpleImageTextView
		SimpleImageTextView tempView = temperatureView = new SimpleImageTextView(context);
		tempView.setId(3);
		tempView.setImageVisibility(View.GONE);
		tempView.setTextSize(textSize);
		tempView.setTextGravity(Gravity.CENTER_VERTICAL);
		tempView.setTextColorIds(R.color.weather_text_color, R.color.weather_mask_color);
		LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, textHeight);
		textContainer.addView(tempView, tempParams);
		
		// description view -- SimpleImageTextView
		SimpleImageTextView dscpView = descriptionView = new SimpleImageTextView(context);
		dscpView.setImageVisibility(View.GONE);
		dscpView.setId(4);
		dscpView.setTextGravity(Gravity.CENTER_VERTICAL);
		dscpView.setTextSize(textSize);
		dscpView.setTextColorIds(R.color.weather_text_color, R.color.weather_mask_color);
		LinearLayout.LayoutParams dscpParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, textHeight);
		textContainer.addView(dscpView, dscpParams);
	}

	@Override
	public void showWeather(String temperature, String description, int weatherType, int iconIndex) {
		// The base class runs first, even when the early return below skips every update in this
		// class.
		super.showWeather(temperature, description, weatherType, iconIndex);
		if (temperature == null || description == null)
			return;
		// 首次显示卡片 埋点
		if (firstShow) {
			StatManager.getInstance().recordAction("AMHZ2_0");
			firstShow = false;
		}
		currentIconIndex = iconIndex;
		temperatureView.setText(temperature);
		Bitmap weatherBitmap = getWeatherBitmap(currentIconIndex);
		weatherImage.setImageBitmap(weatherBitmap);
		if (!TextUtils.isEmpty(description)) {
			descriptionView.setVisibility(View.VISIBLE);
			// Descriptions of up to two characters get a prefix string. A one-character
			// description is shown as prefix plus that character, while a four-character one is
			// shown unchanged.
			if (description.length() > 2) {
				descriptionView.setText(description);
			} else {
				// 长度不超过2时补上前缀
				descriptionView.setText(ResourceUtils.getString(R.string.weather_description_prefix) + description);
			}
		} else {
			// An empty description shows a single space. This branch does not touch visibility, so
			// the row keeps whatever visibility it already had.
			descriptionView.setText(" ");
		}
		currentWeatherType = weatherType;
		
		// The returned flag decides below whether the animation is started again after a delay.
		boolean isAnimated = weatherIcon.updateWeather(weatherType);
		
		// add Description
		String weatherDescription = "";
		// Only indexes from 1 to length-1 are looked up; 0 and out-of-range types leave the text
		// empty.
		if (weatherType > 0 && weatherType < weatherDescriptions.length)
		    weatherDescription = weatherDescriptions[weatherType];
		
		// add TAG
		RelativeLayout root = rootLayout;
		
		// Builds the accessibility text. For temperature "25", icon index 3 and description D, the
		// result is "25", then the type text, a space, "3", the unit string, a space and D.
		root.setContentDescription(temperature + weatherDescription + " " + iconIndex 
				+ ResourceUtils.getString(R.string.weather_content_desc_unit) + " " + description);
		
		// The card fades in over 250 ms only when it was not already visible.
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			requestLayout();
			Animation alphaAnim = new AlphaAnimation(0, 1);
			alphaAnim.setDuration(250);
			startAnimation(alphaAnim);
		}
		if (isAnimated) {
			// The post runs one second later on the main thread. startIconAnimation checks
			// isActive and weatherType again at that point, so a card hidden in the meantime stays
			// still.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startIconAnimation();
				}
			}, 1000);	
		}
	}

	@Override
	public void resetIcon(boolean showStatic) {
		// Nothing happens unless showStatic is true.
		if (showStatic && weatherIcon != null)
			weatherIcon.reset();
	}

	
	@Override
	public void setOverlay(boolean show, String msg, int notifyIconType) {
		if (overlayShown != show) {
			overlayShown = show;
			if (show) {
				if (alertView == null) {
					addAlertView();
				}
                alertView.setText(msg);
                alertView.setVisibility(View.VISIBLE);
                // While the overlay is shown, the icon shows the notify type. Hiding the overlay
                // restores currentWeatherType, which showWeather sets last.
                weatherIcon.updateWeather(notifyIconType);
                weatherImage.setVisibility(View.GONE);
				textContainer.setVisibility(View.GONE);
			} else {
                if (alertView != null) {
                    alertView.setVisibility(View.GONE);
                }
                weatherIcon.updateWeather(currentWeatherType);
                weatherImage.setVisibility(View.VISIBLE);
				textContainer.setVisibility(View.VISIBLE);
			}
			// This is set from msg in both directions, so hiding with a null msg clears the
			// accessibility text until showWeather sets it again.
			rootLayout.setContentDescription(msg);
		}
	}

	private void addAlertView() {
		if (alertView == null) {
			alertView = new SimpleImageTextView(getContext());
			alertView.setId(6);
			alertView.setImageVisibility(View.GONE);
			alertView.setTextSize(textSize);
			alertView.setTextColorIds(R.color.weather_text_color, R.color.weather_mask_color);
			alertView.setTextGravity(Gravity.CENTER_VERTICAL);
			RelativeLayout.LayoutParams alertParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			alertParams.leftMargin = ResourceUtils.getDimensionPixelSize(R.dimen.weather_text_margin_left);
			// The alert sits to the right of the icon and is vertically centred, in the space that
			// the hidden image and text column leave.
			alertParams.addRule(RelativeLayout.CENTER_VERTICAL);
			alertParams.addRule(RelativeLayout.RIGHT_OF, 1);
			rootLayout.addView(alertView, alertParams);
		}
	}
	
	@Override
	public void onShown() {
		super.onShown();
		startIconAnimation();
	}
	
	@Override
	public void onHidden() {
		super.onHidden();
		if (weatherIcon != null)
			weatherIcon.pauseAnimation();
	}
	
	void startIconAnimation() {
        // All three conditions must hold: the icon exists, the base class reports the card active,
        // and the type is not 3.
        if (weatherIcon != null && isActive && weatherType != 3) {
            weatherIcon.startAnimation();
        }
    }
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startIconAnimation();
	}
	
	//
	// 监听亮屏/灭屏，以启停天气图标动画
	//

	@Override
	public void onBroadcastReceiver(Intent intent) {	
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			if (weatherIcon != null) {	
				// The work is posted to the main-thread handler, so the icon is only touched on
				// the UI thread whatever thread delivers the broadcast.
				handler.post(new Runnable() {
					@Override
					public void run() {
						startIconAnimation();
					}
				});
			}
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (weatherIcon != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						weatherIcon.pauseAnimation();		
					}
				});
			}
		}
	}

	//
	// 点击事件
	//

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the root layout (id 8) reacts; the click is handed to the presenter.
		case 8: {
            presenter.openWeatherPage();
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detach stops the animation fully, whereas onHidden and screen-off only pause it.
		weatherIcon.stopAnimation();
	}
	
	@Override
	public void switchSkin() {
		super.switchSkin();
		
		if (weatherIcon != null)
			weatherIcon.onSkinChanged();
		
		if (weatherImage != null) {
			// The bitmap is fetched again for the stored index so the image follows the new skin.
			Bitmap weatherBitmap = getWeatherBitmap(currentIconIndex);
			weatherImage.setImageBitmap(weatherBitmap);
		}
	}
	
}
