/*
 * Asks the user, in a dialog on the main activity, whether to send a form again or to go on past a
 * certificate error, and passes the answer back through the message or handler the engine
 * supplied. The two wrapper classes let one dialog path serve either engine: each checks the
 * runtime type of the object it holds and calls that type's method. When there is no main
 * activity, the refusing answer is sent at once and no dialog is shown.
 */
package com.tencent.mtt.browser.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;

import com.tencent.mtt.base.functionwindow.FunctionWindowManager;
import com.tencent.mtt.browser.layer.WebPage;
import com.tencent.mttkankan.R;

/**
 * The questions a page's load puts to the user: send a form again, and go on to a site whose
 * certificate does not hold. Without an activity to ask in, the safe answer is taken.
 */
public class WebDialogHelper {

	/** An SSL error handler of either engine (system or web-core). */
	public static class SslHandlerWrapper {
		/**
		 * Kept as Object so that either engine's handler fits; an object of neither type makes
		 * proceed and cancel do nothing.
		 */
		private final Object handler;

		public SslHandlerWrapper(Object handler) {
			this.handler = handler;
		}

		public void proceed() {
			if (handler instanceof android.webkit.SslErrorHandler) {
				((android.webkit.SslErrorHandler) handler).proceed();
			} else if (handler instanceof com.tencent.smtt.export.external.interfaces.SslErrorHandler) {
				((com.tencent.smtt.export.external.interfaces.SslErrorHandler) handler).proceed();
			}
		}

		public void cancel() {
			if (handler instanceof android.webkit.SslErrorHandler) {
				((android.webkit.SslErrorHandler) handler).cancel();
			} else if (handler instanceof com.tencent.smtt.export.external.interfaces.SslErrorHandler) {
				((com.tencent.smtt.export.external.interfaces.SslErrorHandler) handler).cancel();
			}
		}
	}

	/** An SSL error of either engine. */
	public static class SslErrorWrapper {
		private final Object error;

		public SslErrorWrapper(Object error) {
			this.error = error;
		}

		public String getUrl() {
			if (error instanceof android.net.http.SslError) {
				return ((android.net.http.SslError) error).getUrl();
			}
			if (error instanceof com.tencent.smtt.export.external.interfaces.SslError) {
				return ((com.tencent.smtt.export.external.interfaces.SslError) error).getUrl();
			}
			// An error of neither type has no address, so the SSL dialog is then shown without a
			// title.
			return null;
		}
	}

	private static Activity activity() {
		return FunctionWindowManager.getInstance().getMainActivity();
	}

	/**
	 * Both arguments are the engine's reply messages, and sending one of them answers the page's
	 * question.
	 */
	public static void handleFormResubmission(final Message dontResend, final Message resend) {
		Activity a = activity();
		if (a == null) {
			// No dialog can be shown, so the form is not sent again.
			dontResend.sendToTarget();
			return;
		}
		// setCancelable(false) stops the back key and outside taps from closing the dialog, so the
		// answer comes from one of the two buttons.
		new AlertDialog.Builder(a).setMessage(a.getString(R.string.form_resubmit_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						resend.sendToTarget();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						dontResend.sendToTarget();
					}
				}).setCancelable(false).show();
	}

	public static void handleSslError(WebPage page, final SslHandlerWrapper handler, SslErrorWrapper error) {
		Activity a = activity();
		if (a == null) {
			// With nothing to ask in, the page behind the certificate error is not loaded.
			handler.cancel();
			return;
		}
		new AlertDialog.Builder(a).setTitle(error.getUrl())
				.setMessage(a.getString(R.string.ssl_untrusted_message))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						// OK continues loading despite the certificate error.
						handler.proceed();
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						handler.cancel();
					}
				}).setCancelable(false).show();
	}
}
