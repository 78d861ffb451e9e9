package com.tencent.mtt.external.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.functionwindow.FunctionWindowEntry;
import com.tencent.mtt.base.functionwindow.IFunctionWindow;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.browser.update.FullUpdateManager;
import com.tencent.mtt.external.setting.base.BaseSettingPage;
import com.tencent.mtt.external.setting.base.FlowSaveCallback;
import com.tencent.mtt.external.setting.base.FlowSaveListener;
import com.tencent.mtt.external.setting.flowsave.FlowSaveView;
import com.tencent.mtt.external.setting.flowsave.ModeSettingView;
import com.tencent.mtt.external.setting.flowsave.PrivacySettingView;
import com.tencent.mtt.external.setting.inhost.SettingRes;
import com.tencent.mttkankan.R;

/**
 * The settings window (function window 104). Its arguments choose the first page: "ViewID" 7 is
 * the data saver, anything else the main settings page; window 140 shows the other settings page. Sub pages are pushed over the page that
 * asks for them and back pops them again. The title bar names the first page, and the font size
 * page while it is shown.
 */
public class SettingWindow implements IFunctionWindow, FlowSaveListener {
	/** The other settings window (about, update, help, share) that the main page's last row opens. */
	public static final int WINDOW_OTHER = 140;
	public static final int VIEW_MAIN = 1;
	public static final int VIEW_FLOW_SAVE = 7;
	/** Sub page ids the pages ask for. */
	public static final int PAGE_UPGRADE = 16;
	public static final int PAGE_FLOW_MODE = 17;
	public static final int PAGE_PRIVACY = 21;
	public static final int PAGE_FONT_SIZE = 50;

	final int windowId;
	final Activity activity;
	final FunctionWindowController host;
	FlowSaveView flowSaveView;
	String title;

	public SettingWindow(int windowId, Activity activity, FunctionWindowController host) {
		this.windowId = windowId;
		this.activity = activity;
		this.host = host;
	}

	public int getWindowId() {
		return windowId;
	}

	public void startBusiness() {
		Bundle args = host.getArguments();
		View first;
		int titleId = R.string.menu_setting;
		if (args != null && args.getInt("ViewID") == VIEW_FLOW_SAVE) {
			titleId = R.string.setting_flow_manage;
			flowSaveView = new FlowSaveView(activity, args, host);
			flowSaveView.setCallback(this);
			first = flowSaveView;
		} else if (windowId == WINDOW_OTHER) {
			titleId = SettingRes.string.other_settings;
			SettingMainView other = new SettingMainView(activity, null);
			other.setPageListener(this);
			first = wrap(other);
		} else {
			SettingPage page = new SettingPage(activity, args, new FunctionWindowEntry());
			page.setPageListener(this);
			first = wrap(page);
		}
		title = ResourceUtils.getString(titleId);
		host.setTitle(title);
		host.pushWindow(first);
	}

	/** Puts a page in a scroll view, as the pages only stack their rows. */
	View wrap(BaseSettingPage page) {
		ScrollView scroll = new ScrollView(activity);
		scroll.setFillViewport(true);
		scroll.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return scroll;
	}

	/** Builds the page for a sub page id, or null for one this part has no page for. */
	View createSubPage(int pageId, Bundle args) {
		BaseSettingPage page;
		switch (pageId) {
		case PAGE_FLOW_MODE:
			page = new ModeSettingView(activity, flowSaveView);
			break;
		case PAGE_PRIVACY:
			page = new PrivacySettingView(activity, args);
			break;
		case PAGE_FONT_SIZE:
			if (windowId == WINDOW_OTHER) {
				return null; // there 50 is the feedback row's page, which this part lacks
			}
			page = new FontSizeSettingPage(activity, args);
			host.setTitle(ResourceUtils.getString(SettingRes.string.text_size));
			break;
		default:
			return null;
		}
		page.setPageListener(this);
		return wrap(page);
	}

	public void openSubPage(int pageId, Bundle args) {
		if (pageId == PAGE_UPGRADE) {
			// The update found by the check: its notice offers the download.
			FullUpdateManager.getInstance().showFullUpdatePrompt();
			return;
		}
		View page = createSubPage(pageId, args);
		if (page != null) {
			host.pushWindow(page);
		}
	}

	public void onStart(boolean restore) {
		if (flowSaveView != null) {
			flowSaveView.onPageShow();
		}
	}

	public void onStop(boolean saveInstance) {
		if (flowSaveView != null) {
			flowSaveView.onPageHide();
		}
	}

	public void onDestroy() {
	}

	/** Back closes the top sub page; on the first page the activity handles it. */
	public boolean onBackPressed(int keyCode) {
		if (host.getWindowCount() == 1 && flowSaveView instanceof FlowSaveCallback && flowSaveView.shouldInterceptBack()) {
			return true;
		}
		if (host.getWindowCount() > 1) {
			host.popWindow();
			if (host.getWindowCount() == 1) {
				host.setTitle(title);
			}
			return true;
		}
		return false;
	}

	public boolean enableMenu() {
		return false;
	}

	public void onReceiveInfo(Bundle info) {
	}

	public void onRequestResult(int requestCode, int resultCode, Intent data) {
	}
}
