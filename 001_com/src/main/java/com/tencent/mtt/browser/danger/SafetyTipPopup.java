/*
 * Shows an anchored tip about the current page: safe, a shopping page, or dangerous in one of two
 * variants. The tip has a message with an optional clickable highlighted phrase and, outside the
 * lite build, an action button and a close button. The message, button label and stat state are
 * chosen from the tip type and the safety app's install state from InstallStateManager. show()
 * fills the content, logs a stat event and registers screen, rotation, skin and window listeners;
 * dismiss() removes the screen, rotation and skin ones. Menu, window, shortcut and rotation
 * callbacks hand control back to SafePageManager to hide or restore the dialog.
 */
package com.tencent.mtt.browser.danger;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.boot.browser.BrowserFlags;
import com.tencent.mtt.browser.danger.InstallStateManager.InstallState;
import com.tencent.mtt.browser.navbar.ScreenUtils;
import com.tencent.mtt.browser.engine.BrowserEngine2;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mtt.browser.menu.BrowserMenu;
import com.tencent.mtt.browser.menu.MenuCallback;
import com.tencent.mtt.browser.multiwindow.WindowController;
import com.tencent.mtt.browser.multiwindow.WindowListener;
import com.tencent.mtt.browser.setting.prefs.RotateScreenManager;
import com.tencent.mtt.browser.setting.theme.SkinManager;
import com.tencent.mtt.browser.setting.skin.SkinChangeEvent;
import com.tencent.mtt.browser.setting.skin.SkinChangeListener;
import com.tencent.mtt.external.feature.ExternalFeatureManager;
import com.tencent.mtt.external.shortcut.manager.ShortcutManager;
import com.tencent.mtt.uifw2.base.ui.widget.ClickableView;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBStyleConstants;
import com.tencent.mttkankan.R;

public class SafetyTipPopup extends BasePopup implements ScreenUtils.ScreenListener, RotateScreenManager.ScreenChangeListener, MenuCallback, WindowListener, SkinChangeListener, ShortcutManager.ShortcutListener {
	public enum TipType {
		SAFE_PAGE,
		SHOP_PAGE,
		DANGER_PAGE_DEFAULT,
		DANGER_PAGE_PERVASIVE
	}
	
	/**
	 * Stat codes and action state used to build event names. The three click/show codes are
	 * reassigned from tipType just before each event is logged. actionState is set by
	 * updateActionButtonText from the install state; INSTALL_UNKNOWN leaves it at its previous
	 * value.
	 */
	int showCode = 1, actionState = 0, buttonClickCode = 5, textClickCode = 201;
	
	/**
	 * Logs a stat event, queues the app action on a background thread and then dismisses at once,
	 * without waiting for that action.
	 */
	class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch(tipType) {
			case SAFE_PAGE:
				buttonClickCode = 5;
				break;
			case DANGER_PAGE_DEFAULT:
			case DANGER_PAGE_PERVASIVE:
				buttonClickCode = 6;
				break;
			case SHOP_PAGE:
				buttonClickCode = 10;
				break;
			}
			// For example, DANGER_PAGE_PERVASIVE with actionState 2 logs "AWNA6_2-" followed by
			// the main tag, "-" and the sub tag.
			StatManager.getInstance().onEvent("AWNA" + buttonClickCode + "_" + actionState + "-" + SafetyStatParams.getMainTag() + "-" + SafetyStatParams.getSubTag());
			BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
				@Override
				public void doRun() {
					// The install state is read again when the task runs, so it can differ from
					// the state that chose the button label.
					switch (InstallStateManager.getState()) {
					case INSTALL_ON: // run 
						InstallStateManager.launchSafetyApp(AppContext.getContext(), 8716289);
						break;
					case INSTALL_OFF: // run
						InstallStateManager.runSafetyApp(AppContext.getContext(), true);
						break;
					case INSTALL_UNKNOWN: // run
						if (DeviceUtils.isLargeScreen()) {
							InstallStateManager.launchSafetyApp(AppContext.getContext(), 8716289);
						} else {
							InstallStateManager.launchSafetyApp(AppContext.getContext(), 8716289);
						}
						break;
					// When the app is not installed, a DANGER_PAGE_DEFAULT tip hands source and
					// url to handleAction; every other type calls uninstallFeature on the safety
					// feature id.
					case UNINSTALL:
						if (tipType == TipType.DANGER_PAGE_DEFAULT) {
							InstallStateManager.handleAction(source,url);
						} else {
							ExternalFeatureManager.getInstance().uninstallFeature(ExternalFeatureManager.SAFETY_FEATURE_ID);
						}
						break;
					}
				}
			});
			dismiss();
		}
	}
	
	/**
	 * Read by the click handlers and the text span when they fire, so a later reshow() changes
	 * what an earlier view does on click.
	 */
	TipType tipType;
	private ClickableView actionButton;
	private QBImageView closeButton;
	/**
	 * Set only after a successful show(); it stays null until then, and reshowAnchored() relies on
	 * it.
	 */
	private View anchorView;
	private String tipText;
	/**
	 * True between suspend() and onShortcutRemoved(); while true, closing the menu does not
	 * restore the dialog.
	 */
	private boolean suspended;
	SafePageManager safetyManager;
	
	/**
	 * tipType and tipText must be assigned before initViews(), because loadContent() reads them to
	 * build the first text.
	 */
	public SafetyTipPopup(Context context, TipType type, int source, String tipText, String url) {
		super(context, source, url);
		tipType = type;
		safetyManager = SafePageManager.getInstance();
		this.tipText = tipText;
		initViews();
		BrowserMenu.addMenuStatusListener(this);
	}
	
	@Override
	public void handleTipAction(int reason) {
		switch (reason) {
		case 2:
		case 3:
		case 5:
			safetyManager.getUiHandler().removeMessages(5);
			dismiss();
			break;
		case 1:
			suspend();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMenuSelected() {
		SafePageManager.getInstance().onWindowHidden();
	}

	@Override
	public void onMenuDismissed() {
		if (!suspended) {
			SafePageManager.getInstance().restoreDialog();
		}
	}

	/**
	 * Sets the content of the popup view.
	 */
	public void refreshContent() {
		// The button label is skipped in the lite build because actionButton is never created
		// there.
		applyTipText(tipText);
		if (!BrowserFlags.isLite)
			updateActionButtonText();
	}
	
	public void reshowAnchored() {
		dismiss();
		show(anchorView);
	}
	
	/**
	 * Replaces the tip's data and rebuilds the text and label in place. It neither shows nor
	 * dismisses the popup, and source and url are fields of the base popup.
	 */
	public void reshow(TipType type, int source, String tipText, String url) {
		this.tipType = type;
		this.source = source;
		this.tipText = tipText;
		this.url = url;
		applyTipText(this.tipText);
		if (!BrowserFlags.isLite)
			updateActionButtonText();
	}

	@Override
	public boolean show(View anchor) {
		// No tip is shown on the home page, or when SafePageManager.handlePageInfo consumes this
		// popup. In both cases the method returns false without touching the content.
		WebPage page = BrowserEngine2.getInstance().getCurrentPage();
		if ((page == null || !page.isHomePage())  // no tip on the home page
				&& !SafePageManager.getInstance().handlePageInfo(this))
		{
			// Content is rebuilt before display so the text and label reflect the install state at
			// this moment.
			refreshContent();
			if (super.show(anchor)) {
				setFocusable(true);
				try {
				update();
				} catch (Exception e) {
					// If update() throws, the method returns false before logging the event,
					// storing the anchor or registering listeners.
					return false;
				}
				
				switch (tipType) {
				case SAFE_PAGE:
					showCode = 1;
					break;
				case DANGER_PAGE_DEFAULT:
				case DANGER_PAGE_PERVASIVE:	
					showCode = 2;
					break;
				case SHOP_PAGE:
					showCode = 4;
					break;
				}
				StatManager.getInstance().onEvent("AWNA" + showCode + "_" + actionState + "-" + SafetyStatParams.getMainTag() + "-" + SafetyStatParams.getSubTag());
				anchorView = anchor;
				// register the listeners
				ScreenUtils.getInstance().addListener(this);
				RotateScreenManager.getInstance().addListener(this);
				SkinManager.getInstance().addListener(this);
				WindowController.getInstance().addListener(this);
				return true;
			}
		}
		return false;
	}

	@Override
	public void onWindowHidden() {
		SafePageManager.getInstance().onWindowHidden();
	}

	@Override
	public void onWindowShown() {
		SafePageManager.getInstance().restoreDialog();
	}

	protected void initViews() {
		loadContent();
		container.addView(tipTextView);
		
		if (!BrowserFlags.isLite) {
			createActionButton();
			container.addView(actionButton);
			
			createCloseButton();
			container.addView(closeButton);
		}

	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		ScreenUtils.getInstance().removeListener(this);
		RotateScreenManager.getInstance().removeListener(this);
		SkinManager.getInstance().removeListener(this);
	}
	
	public TipType getTipType() {
		return tipType;
	}

	private void loadContent() {		
		clearText();
		applyTipText(tipText);
	}
	
	/**
	 * Builds the message and the phrase to highlight. For SAFE_PAGE the argument is ignored and a
	 * fixed phrase is highlighted, and SHOP_PAGE shows plain text. For the danger types, a
	 * non-empty host is placed in front of a postfix string and becomes the highlight; an empty
	 * host gives fixed text with a fixed highlighted phrase. If finalText ends up empty, the view
	 * keeps its previous text.
	 */
	private void applyTipText(String hostName) {
		String finalText = null;
		switch (tipType) {
		case SAFE_PAGE:
			switch (InstallStateManager.getState()) {
			case UNINSTALL:
				finalText = ResourceUtils.getString(R.string.safety_tip_safe_case_inst_desc);
				break;
			case INSTALL_UNKNOWN:
			case INSTALL_ON:
			case INSTALL_OFF:
				finalText = ResourceUtils.getString(R.string.safety_tip_safe_case_insted_desc);
				break;
			}
			hostName = ResourceUtils.getString(R.string.safety_tip_safe_case_inst_desc_highlighted);
			break;
		case SHOP_PAGE:
			finalText = ResourceUtils.getString(R.string.safety_tip_shop_case_inst_desc);
			hostName = null;
			break;
		case DANGER_PAGE_DEFAULT:
			InstallState state = InstallStateManager.getState();
			// DANGER_PAGE_DEFAULT uses the not-installed wording for both UNINSTALL and
			// INSTALL_UNKNOWN.
			if (state == InstallState.UNINSTALL || state == InstallState.INSTALL_UNKNOWN) {
				if (!TextUtils.isEmpty(hostName)) {
					finalText = hostName + ResourceUtils.getString(R.string.safety_tip_danger_case_def_desc_postfix);
				} else {
					finalText = ResourceUtils.getString(R.string.safety_tip_danger_case_def_desc);
					hostName = ResourceUtils.getString(R.string.safety_tip_danger_case_desc_highlighted);
				}
			} else {
				if (!TextUtils.isEmpty(hostName)) {
					finalText = hostName + ResourceUtils.getString(R.string.safety_tip_danger_case_def_insted_desc_postfix);
				} else {
					finalText = ResourceUtils.getString(R.string.safety_tip_danger_case_def_insted_desc);
					hostName = ResourceUtils.getString(R.string.safety_tip_danger_case_desc_highlighted);
				}
			}
			break;
		case DANGER_PAGE_PERVASIVE:
			state = InstallStateManager.getState();
			if (state == InstallStateManager.InstallState.UNINSTALL) {
				if (!TextUtils.isEmpty(hostName)) {
					finalText = hostName + ResourceUtils.getString(R.string.safety_tip_danger_case_inst_desc_postfix);
				} else {
					finalText = ResourceUtils.getString(R.string.safety_tip_danger_case_inst_desc);
					hostName = ResourceUtils.getString(R.string.safety_tip_danger_case_desc_highlighted);
				}
			} else if (state == InstallStateManager.InstallState.INSTALL_UNKNOWN) {
				if (!TextUtils.isEmpty(hostName)) {
					finalText = hostName + ResourceUtils.getString(R.string.safety_tip_danger_case_def_insted_desc_postfix);
				} else {
					finalText = ResourceUtils.getString(R.string.safety_tip_danger_case_def_insted_desc);
					hostName = ResourceUtils.getString(R.string.safety_tip_danger_case_desc_highlighted);
				}
			} else {
				if (!TextUtils.isEmpty(hostName)) {
					finalText = hostName + ResourceUtils.getString(R.string.safety_tip_danger_case_insted_desc_postfix);
				} else {
					finalText = ResourceUtils.getString(R.string.safety_tip_danger_case_insted_desc);
					hostName = ResourceUtils.getString(R.string.safety_tip_danger_case_desc_highlighted);
				}
			}
			break;
		default:
			hostName = null;
			break;
		}
		
		if (!TextUtils.isEmpty(finalText)) {
			if (!TextUtils.isEmpty(hostName)) {
				SpannableStringBuilder ssb = new SpannableStringBuilder(finalText);
				ClickableSpan cs = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// Logs "AWNA" followed by the code only, for example "AWNA202" for either
						// danger type, and without the action state or tags that the button event
						// carries.
						switch (tipType) {
						case SAFE_PAGE:
							textClickCode = 201;
							break;
						case DANGER_PAGE_DEFAULT:
						case DANGER_PAGE_PERVASIVE:
							textClickCode = 202;
							break;
						case SHOP_PAGE:
							textClickCode = 204;
							break;
						}
						StatManager.getInstance().onEvent("AWNA" + textClickCode);
						InstallStateManager.handleAction(source,url);
						dismiss();
					}
					
					@Override
					public void updateDrawState(TextPaint tp) {
						// Safe and shop tips draw the link in color b3 and danger tips in b2, both
						// over the tip background color and without an underline.
						int sStatus = tipType == TipType.SAFE_PAGE || tipType == TipType.SHOP_PAGE ? 1 : 0;
						tp.bgColor = ResourceUtils.getColor(R.color.safety_tip_bg_color);
						tp.linkColor = (sStatus == 1) ? ResourceUtils.getColor(R.color.theme_common_color_b3) : ResourceUtils.getColor(R.color.theme_common_color_b2);
						tp.setColor(tp.linkColor);
						tp.setUnderlineText(false); 
					}
				};
				
				// The highlight must occur in finalText; the span covers its first occurrence. For
				// example, the host "example.com" at the front of the message gives a span from 0
				// to 11.
				int startIndex = finalText.indexOf(hostName);
				int endIndex = startIndex + hostName.length();
				ssb.setSpan(cs, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				
				tipTextView.setText(ssb);
				try {
					tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
				} catch (VerifyError e) {
					// ignored: the text stays shown without link handling
				}
			} else {
				tipTextView.setText(finalText);
			}
		}
	}
	
	private void createActionButton() {
		actionButton = new ClickableView(context, 7);
		
		int actionButtonWidth = ResourceUtils.getDimension(R.dimen.safety_tip_act_button_width);
		int actionButtonHeight = ResourceUtils.getDimension(R.dimen.safety_tip_act_button_height);
		LinearLayout.LayoutParams actionLP = new LinearLayout.LayoutParams(actionButtonWidth, actionButtonHeight);
		actionLP.gravity = Gravity.CENTER_VERTICAL;
		actionLP.rightMargin = ResourceUtils.getDimension(R.dimen.safety_tip_act_button_right_margin);
		actionButton.setLayoutParams(actionLP);
		actionButton.setFocusable(true);
		actionButton.setClickable(true);
		actionButton.setOnClickListener(new ButtonClickListener());
		// Called here and from refreshContent(); it dereferences actionButton, so it must run only
		// after this method has created the button.
		updateActionButtonText();
	}
	
	private void updateActionButtonText() {
		InstallState state = InstallStateManager.getState();
		switch (tipType) {
		case SAFE_PAGE:
		case SHOP_PAGE:
		case DANGER_PAGE_PERVASIVE:
			switch (state) {
			case UNINSTALL:
				// A feature state of 2 gives the install label with actionState 1; any other state
				// gives the download label with actionState 0.
				if (ExternalFeatureManager.getInstance().getFeatureState(ExternalFeatureManager.SAFETY_FEATURE_ID) == 2) {
					actionState = 1;
					actionButton.setText(ResourceUtils.getString(R.string.safety_install));
				} else {
					actionState = 0;
					actionButton.setText(ResourceUtils.getString(R.string.safety_download));
				}
				break;
			case INSTALL_OFF:
				actionState = 2;
				actionButton.setText(ResourceUtils.getString(R.string.safety_run));
				break;
			case INSTALL_ON:
				actionState = 3;
				actionButton.setText(ResourceUtils.getString(R.string.safety_run));
				break;
			case INSTALL_UNKNOWN:
				actionButton.setText(ResourceUtils.getString(R.string.safety_run));
				break;
			}
			break;
		// Here the not-installed label is the detail-info text. actionState is still 1 or 0
		// depending on the feature state, so stat events stay comparable with the other types.
		case DANGER_PAGE_DEFAULT:
			switch (state) {
			case UNINSTALL:
				if (ExternalFeatureManager.getInstance().getFeatureState(ExternalFeatureManager.SAFETY_FEATURE_ID) == 2) {
					actionState = 1;
				} else {
					actionState = 0;
				}
				actionButton.setText(ResourceUtils.getString(R.string.safety_detail_info));
				break;
			case INSTALL_OFF:
				actionState = 2;
				actionButton.setText(ResourceUtils.getString(R.string.safety_run));
				break;
			case INSTALL_ON:
				actionState = 3;
				actionButton.setText(ResourceUtils.getString(R.string.safety_run));
				break;
			case INSTALL_UNKNOWN:
				actionButton.setText(ResourceUtils.getString(R.string.safety_run));
				break;
			}
			break;
		}
	}
	
	private void createCloseButton() {
		closeButton = new QBImageView(context);
		int length = ResourceUtils.getDimension(R.dimen.safety_tip_close_length);
		LinearLayout.LayoutParams closeLP = new LinearLayout.LayoutParams(length, length);
		closeLP.rightMargin = ResourceUtils.getDimension(R.dimen.safety_tip_close_right_margin);
		closeLP.gravity = Gravity.CENTER_VERTICAL;
		closeButton.setLayoutParams(closeLP);
		int imgLen = ResourceUtils.getDimension(R.dimen.safety_tip_close_img_length);
		closeButton.setImageSize(imgLen, imgLen);
		closeButton.setImageNormalPressIds(R.drawable.theme_pushtips_btn_close, QBStyleConstants.DEFAULT_IMAGE_MASK, 
				R.drawable.theme_pushtips_btn_close_press, QBStyleConstants.DEFAULT_IMAGE_MASK);
		closeButton.setUseMaskForNightMode(true);
		closeButton.setFocusable(true);
		closeButton.setClickable(true);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Closing a danger tip that has a url stores its host through addIgnoredHost. Safe
				// and shop tips are only dismissed.
				if (!TextUtils.isEmpty(url) && (tipType == TipType.DANGER_PAGE_DEFAULT || tipType == TipType.DANGER_PAGE_PERVASIVE)) {
					//add to black list
					safetyManager.addIgnoredHost(UrlUtils.getHost(url));
				}
			}
		});
	}

	/**
	 * Hides the dialog through SafePageManager and waits for a shortcut removal, which undoes this
	 * in onShortcutRemoved().
	 */
	public void suspend() {
		SafePageManager.getInstance().onWindowHidden();
		//start shortcut listener
		ShortcutManager.getInstance().addListener(this);
		suspended = true;
	}
	
	@Override
	public void onShortcutChanged() {
	}

	@Override
	public void onShortcutRemoved() {
		suspended = false;
		ShortcutManager.getInstance().removeListener(this);
		SafePageManager.getInstance().restoreDialog();
	}

	@Override
	public void onScreenChange(Activity activity, int orientation) {
		if (isShowing()) {
			dismiss();
			Message msg = Message.obtain();
			msg.what = 6;
			msg.obj = this;
			safetyManager.getUiHandler().sendMessageDelayed(msg, 500);
		}
	}

	@Override
	public void onSkinChanged(SkinChangeEvent event) {
		refreshSkin();
	}
}
