/*
 * Shows a small text-action menu as a dialog placed next to either an edit text view or a web-view
 * input. The constructor builds the menu view and turns the target's state into a bitmask of
 * actions, drawn from the edit text's canPerform checks or from the web view's focused input; the
 * mask and the menu's measured size stay in fields. show does nothing while the mask is 0.
 * Otherwise positionWindow places the window above or below the target before display, and in web
 * mode the dialog registers itself with the tab container, which dismiss clears again.
 */
package com.tencent.mtt.browser.popup;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.base.MttEditTextViewNew;
import com.tencent.mtt.base.ui.dialog.func.MttFuncDialog;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.browser.engine.copy.CopyModeManager;
import com.tencent.mtt.browser.layer.TabWindowManager;
import com.tencent.mtt.browser.layer.ScreenMetrics;
import com.tencent.mtt.browser.layer.StatusBarHelper;
import com.tencent.mtt.browser.x5.x5webview.X5WebView;
import com.tencent.mttkankan.R;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

public class EditPopupDialog extends MttFuncDialog 
{
	private SelectTextPopupMenu menuView; 
	private MttEditTextViewNew  editText;
	private int menuWidth;
	private int menuHeight;
	private Point  anchor;
	
	boolean webMode  = false;
	private int menuFlags = 0;
	
	/**
	 * et is read for selectDisabled before the mode is checked, so it must be non-null even in web
	 * mode; wv is only used in web mode.
	 */
	public EditPopupDialog(Context context,boolean weeMode,MttEditTextViewNew et,View.OnClickListener listener,Object wv)
	{
		super(context,R.style.MttFuncWindowTheme);
		// Feature 1 is Window.FEATURE_NO_TITLE, requested before setContentView in initMenu as the
		// platform requires.
		requestWindowFeature(1);
		setCanceledOnTouchOutside(true);
		initMenu(listener,et.selectDisabled);
		webMode  = weeMode;
		editText  = et;
		if(!webMode)
			computeEditFlags(editText);
		else
			computeWebFlags(wv);
	}
	private void initMenu(View.OnClickListener listener,boolean disableSelect)
	{
		menuView  = new SelectTextPopupMenu(getContext(),listener);
		menuView.selectDisabled = disableSelect;
		setContentView(menuView,new FrameLayout.LayoutParams(menuView.getContentWidth(),menuView.getContentHeight()));
	}
	
	/**
	 * Each bit matches the canPerform code tested for it: showCopy 1, showPaste 2, showSelect 4,
	 * showCut 8, showSelectAll 16, showRemoveHtml 32. Copy and select-all need a selection. Paste
	 * needs no selection and an editable field that is not read-only. Cut and remove-HTML are only
	 * offered in read-copy mode, and cut only when the field is read-only or not editable.
	 */
	private void computeEditFlags(final MttEditTextViewNew  et)
	{
		boolean showPaste=false;
		boolean showCut = false;
		boolean showCopy=false;
		boolean showSelect=false;
		boolean showSelectAll=false;
		boolean showRemoveHtml=false;
		boolean selected = false;
		boolean readonly=false;
		boolean showReadCopyMode = CopyModeManager.getInstance().isReadCopyMode();
		
		selected = et.hasSelection();
		readonly = et.isReadOnly();		
		showCopy  = selected && et.canPerform(1);
		showSelectAll = selected && et.canPerform(16);
		if(showReadCopyMode)
		{
			showRemoveHtml = et.canPerform(32);
			boolean canCut = et.canPerform(8);
			boolean editable = et.isEditable();
			showCut = (canCut && readonly || canCut && !editable);
		}
		showPaste = !selected && !readonly && et.canPerform(2) && (et.isEditable());
		showSelect = et.canPerform(4) && et.isEditable() && !readonly;
		
		if(showCopy)
			menuFlags |= 1;
		if(showCut)
			menuFlags |= 8;
		if(showPaste)
			menuFlags |= 2;
		if(showSelect)
			menuFlags |= 4;
		if(showSelectAll)
			menuFlags |= 16;
		if(showRemoveHtml)
			menuFlags |= 32;
		
		// The size is read from the menu's params after setItemFlags, so menuWidth and menuHeight
		// stay 0 when no action applies.
		if(menuFlags!=0)
		{
			menuView.setItemFlags(menuFlags);
			menuWidth = menuView.getLayoutParams().width;
			menuHeight = menuView.getLayoutParams().height;
		}
	}
	
	/**
	 * 6 sets bits 2 and 4, as showPaste and showSelect do for an edit text. It is set only when
	 * the focused input is not a password field and holds non-empty text; read-copy mode adds bit
	 * 32 either way.
	 */
	private  void computeWebFlags(Object wv)
	{
		boolean ret = false;
		String text = null;
		if(wv!=null && (wv instanceof X5WebView || wv instanceof IX5WebView))
		{
			text = getFocusText(wv);
			ret = isPasswordInput(wv)==false && text!=null && !TextUtils.isEmpty(text);
		} 
		if(ret)
			menuFlags = 6;
		boolean showReadCopyMode = CopyModeManager.getInstance().isReadCopyMode();
		if(showReadCopyMode)
			menuFlags |= 32;
				
		if(menuFlags!=0)
		{
			menuView.setItemFlags(menuFlags);
			menuWidth = menuView.getLayoutParams().width;
			menuHeight = menuView.getLayoutParams().height;
		}
	}
	/**
	 * IX5WebView is tested first, and an X5WebView is read through its real web view; any other
	 * type yields null.
	 */
	private String getFocusText(Object wv)
	{
		String ret=null;
		if(wv instanceof IX5WebView)
			ret = ((IX5WebView)wv).getFocusCandidateText();
		else if(wv instanceof X5WebView)
			ret = ((X5WebView)wv).getRealWebView().getFocusCandidateText();
		return ret;
	}
	private boolean isPasswordInput(Object wv)
	{
		boolean ret = false;
		if(wv instanceof IX5WebView)
			ret = ((IX5WebView)wv).inputNodeIsPasswordType();
		else if(wv instanceof X5WebView)
			ret = ((X5WebView)wv).getRealWebView().inputNodeIsPasswordType();
		return ret;
	}
	/**
	 * Moves the window by offset pixels after 100 ms on the main thread. It adds to the current y,
	 * so repeated calls accumulate.
	 */
	public void offsetWindowY(final int offset)
	{
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try{
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.y = lp.y+offset;
					getWindow().setAttributes(lp);
				}catch(IllegalArgumentException ie)
				{
					// the window may already be detached
				}
			}
		}, 100);
	}
	public void setAnchor(Point anchor)
	{
		this.anchor = anchor;
	}
	/**
	 * Gravity LEFT|TOP makes x and y absolute from the screen's top-left corner. Web mode centres
	 * the menu on the anchor and clamps it to the screen edges. Example with screen width 1080 and
	 * menu 400: anchor x 540 gives 340, x 100 gives 0, x 1000 gives 680. With no anchor the window
	 * goes to 0,0.
	 */
	void positionWindow(boolean isWeb)
	{
		int x,y;
		x=y=0;
		int top = 0;
		int screenWidth = DeviceUtils.getScreenWidth();
		int screenHeight = DeviceUtils.getScreenHeight();
		
		if(isWeb)
		{
			if(anchor!=null)
			{
				int offset = ResourceUtils.getDimensionPixelSize(R.dimen.control_edittext_popup_vertically_offset);
				x = anchor.x;
				y = anchor.y;
				if(x>menuWidth/2 && (screenWidth-x)>menuWidth/2)
					x = x - menuWidth/2;
				else if(x<menuWidth/2)
					x = 0;
				else if((screenWidth - x) <menuWidth/2)
					x = screenWidth - menuWidth;
				else
					x = 0;
				if(x<0)
					x=0;
				// Places the menu below the anchor by offset, arrow up, if it fits above the
				// screen bottom less the status bar height. Otherwise it goes above by the same
				// offset, arrow down, and y is clamped to 0.
				if((y+menuHeight+offset)<(screenHeight - StatusBarHelper.getStatusBarHeight()))
				{
					y = y + offset;
					menuView.setArrowUp(true);
				}
				else
				{
					y = y - menuHeight - offset;
					menuView.setArrowUp(false);
				}
				if(y<0)
					y=0;
				top = y;
			} 
		} 
		else
		{
			// Edit mode anchors to the edit text's screen position, minus the status bar when it
			// is visible. The menu goes directly below the field or directly above it, and y is
			// not clamped.
			int loc[] = new int[2];
			
			editText.getLocationOnScreen(loc);
			ScreenMetrics.refresh();
			int statebarHeight = ScreenMetrics.isStatusBarVisible((Window) null) ? DeviceUtils.getStatusBarHeight():0;
			x = loc[0];
			y = loc[1] - statebarHeight;
			int editHeight = editText.getHeight();
			if((y+editHeight+menuHeight) < (screenHeight - StatusBarHelper.getStatusBarHeight()))
			{
				y = y + editHeight;
				menuView.setArrowUp(true);
			}
			else
			{
				y = y -menuHeight;
				menuView.setArrowUp(false);
			}
			top = y;
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		lp.gravity = Gravity.LEFT|Gravity.TOP;
		lp.x = x;
		lp.y = top;
		getWindow().setAttributes(lp);
	}
	@Override
	public void dismiss()
	{
		if(webMode &&TabWindowManager.getInstance().getTabContainer()!=null)
			TabWindowManager.getInstance().getTabContainer().setEditPopup((EditPopupDialog) null);
		super.dismiss();
	}
	@Override
	public void onConfigChange() {
		super.onConfigChange();
		if(DeviceUtils.isLandscape())
		{
			// Repositions only in landscape, 500 ms later, on a Handler bound to the calling
			// thread's looper.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					positionWindow(webMode);
				}
			}, 500);
		}
	}
	@Override
	public void show()
	{
		// When no action applies the dialog is neither positioned, registered nor shown.
		if(menuFlags!=0)
		{
			positionWindow(webMode);
			if(webMode &&TabWindowManager.getInstance().getTabContainer()!=null)
				TabWindowManager.getInstance().getTabContainer().setEditPopup(this);
			super.show();
		}
	}
}
