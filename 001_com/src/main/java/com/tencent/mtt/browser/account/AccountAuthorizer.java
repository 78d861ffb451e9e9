package com.tencent.mtt.browser.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mttkankan.R;

/**
 * Asks the user whether a web app may use the signed-in account: Allow answers onAuthSucc with
 * the account, Deny (or no window to ask in) answers onAuthFail.
 */
public class AccountAuthorizer {
	public static final int ERR_DENIED = -2;
	public static final int ERR_NO_WINDOW = -3;

	public interface AuthCallback {
		void onAuthSucc(AccountInfo accountInfo);

		void onAuthFail(int errCode);
	}

	/** Shows the question for the account; the answer goes to the callback. */
	public static void ask(final AccountInfo account, final AuthCallback callback) {
		Activity a = FunctionWindowManager.getInstance().getCurrentActivity();
		if (a == null) {
			callback.onAuthFail(ERR_NO_WINDOW);
			return;
		}
		String name = account.nickName != null && account.nickName.length() > 0 ? account.nickName : account.getQQorWxId();
		new AlertDialog.Builder(a).setMessage(a.getString(R.string.account_authorize_message, name))
				.setPositiveButton(R.string.account_authorize_allow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAuthSucc(account);
					}
				}).setNegativeButton(R.string.account_authorize_deny, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onAuthFail(ERR_DENIED);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onAuthFail(ERR_DENIED);
					}
				}).show();
	}
}
