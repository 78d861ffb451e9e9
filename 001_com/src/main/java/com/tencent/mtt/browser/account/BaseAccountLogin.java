package com.tencent.mtt.browser.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.resource.ResourceUtils;
import com.tencent.mtt.base.ui.dialog.base.BaseDialog;
import com.tencent.mttkankan.R;

import java.util.ArrayList;

/**
 * The login flow a login window drives: the messenger's quick login (startQQLogin), the chat
 * app's login (startWXLogin), password login with a captcha, with a waiting dialog while it runs
 * and the result handed to the window's ResultCallback (0 signed in, else the error code). A
 * signed-in account is saved (saveAccount) before the result is told.
 */
public abstract class BaseAccountLogin implements IWUPRequestCallBack {

	/** The login window's answer: 0 signed in, otherwise the error code. */
	public interface ResultCallback {
		void onResult(int code);
	}

	/** The login view's part: shows a captcha to type. */
	public interface CheckPictureListener {
		void onCheckPicture(String code, Bitmap bitmap);
	}

	/** The waiting dialog, whose text follows the login's progress. */
	public static class LoadingDialog extends BaseDialog {
		public LoadingDialog(Context context) {
			super(context);
			setModal(true);
		}

		public void setStatus(Drawable icon, String text) {
			setIconAndText(icon, text);
		}
	}

	protected Context context;
	protected String loadingTip = ResourceUtils.getString(R.string.account_login_dialog_load);
	protected LoadingDialog loadingDialog;
	/** Whether a success counts in the login statistics. */
	protected boolean reportLoginStat = true;
	protected ResultCallback resultCallback = new ResultCallback() {
		@Override
		public void onResult(int code) {
		}
	};
	protected CheckPictureListener checkPictureListener;
	private int lastResult = Integer.MIN_VALUE;

	public BaseAccountLogin(Context context) {
		this.context = context;
	}

	public void setResultCallback(ResultCallback callback) {
		if (callback != null) {
			resultCallback = callback;
		}
	}

	public void setCheckPictureListener(CheckPictureListener listener) {
		checkPictureListener = listener;
	}

	/** The last result told (0 signed in, an error code), Integer.MIN_VALUE before any. */
	public int getLastResult() {
		return lastResult;
	}

	public abstract void deleteAccount(String account);

	public abstract void checkPicture(String code, String passwd);

	public abstract boolean saveAccount(Object user);

	public abstract void login(String qq, String pwd);

	public abstract boolean isNeedLoginWithPassword(String qq);

	public abstract void refreshCheckPicture(String passwd);

	public abstract ArrayList<WloginLoginInfo_x> getLoginUsers();

	public abstract String getLastLoginAccount();

	public abstract void quickLogin();

	public abstract void cancelLogin();

	/** 1 messenger, 2 chat app, 3 both, 0 none. */
	public abstract int getFastLoginType();

	public abstract void startWTLogin();

	public boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/** The messenger's quick login, behind the waiting dialog. */
	public void startQQLogin() {
		showLoadingDialog(loadingTip);
		quickLogin();
	}

	/** The chat app's login, behind the waiting dialog. */
	public void startWXLogin() {
		showLoadingDialog(loadingTip);
		startWTLogin();
	}

	public void onEnter() {
	}

	public void onExit() {
		dismissLoadingDialog();
	}

	/** A button of the login's dialogs was pressed; the waiting dialog goes. */
	protected void onButtonClick(int index) {
		dismissLoadingDialog();
	}

	protected void showLoadingDialog(String tip) {
		if (context == null) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(context);
		}
		loadingDialog.setStatus(null, tip);
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/** Saves the signed-in account and tells the window; a failed save is a failure. */
	protected void onLoginSuccess(String account, AccountInfo info) {
		dismissLoadingDialog();
		if (!saveAccount(info)) {
			Bundle b = new Bundle();
			b.putString(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE),
					ResourceUtils.getString(R.string.account_login_save_data_error));
			showLoginFail(account, -7643127, b);
			return;
		}
		tell(0);
	}

	/** Shows the failure's message (its KEY_MSG_MESSAGE) and tells the window the code. */
	protected void showLoginFail(String account, int errorCode, Bundle errBundle) {
		dismissLoadingDialog();
		String message = errBundle == null ? null : errBundle.getString(ResourceUtils.getString(R.string.KEY_MSG_MESSAGE));
		if (TextUtils.isEmpty(message)) {
			message = ResourceUtils.getString(R.string.account_login_onfast_longin_fail);
		}
		if (context != null && isMainThread()) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		tell(errorCode);
	}

	/** A captcha must be typed: the view shows it. */
	protected void showCheckPicture(String code, Bitmap bitmap) {
		dismissLoadingDialog();
		if (checkPictureListener != null) {
			checkPictureListener.onCheckPicture(code, bitmap);
		}
	}

	private void tell(int code) {
		lastResult = code;
		resultCallback.onResult(code);
	}
}
