package com.tencent.mtt.browser.account;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mtt.base.functionwindow.FunctionWindow;
import com.tencent.mtt.base.functionwindow.FunctionWindowConfig;
import com.tencent.mtt.base.functionwindow.FunctionWindowController;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mttkankan.R;

/**
 * The login window (function window 106), titled as the menu's account item: the choice page
 * (messenger quick login, chat app, password form) first; it closes once an account is signed in,
 * and passes the messenger app's quick-login answer (request 130) to the login.
 */
public class AccountWindow extends FunctionWindow {
	public static final int WINDOW_ID = 106;

	private final LoginController controller;

	public AccountWindow(Activity activity, FunctionWindowController host) {
		attach(host);
		controller = new LoginController(activity);
		controller.setWindowCallback(new BaseAccountLogin.ResultCallback() {
			@Override
			public void onResult(int code) {
				if (code == 0) {
					close(0, null);
				}
			}
		});
		AccountChooseView choose = new AccountChooseView(activity, controller);
		choose.setWindow(this, controller);
		FunctionWindowConfig.PageParams params = new FunctionWindowConfig.PageParams();
		params.title = ResourceUtils.getString(R.string.menu_account);
		setFirstPageParams(params);
		addPage(choose);
	}

	@Override
	public int getWindowId() {
		return WINDOW_ID;
	}

	@Override
	public void onRequestResult(int requestCode, int resultCode, Intent data) {
		controller.getLogin().onQuickLoginResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		controller.getLogin().onExit();
	}
}
