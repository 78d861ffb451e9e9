package com.tencent.mtt.external.novel.engine;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.browser.pay.PayCallback;
import com.tencent.mtt.browser.pay.PayManager;
import com.tencent.mtt.browser.pay.PayRequestInfo;
import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/**
 * Buys chapters or a whole EPUB book of the novel module through the browser's PayManager, the
 * book's pay info being the offer. A purchase that went through completes the flow; any other
 * answer (failure, sign-in needed) is an unpaid result the listener hears.
 */
public class NovelPayFlow {
	/** What to buy: type 1 a chapter, 2 the book, 3 chapters from startSerial to serialId. */
	public static class PayParam {
		public final String bookId;
		public final String payInfo;
		public int type;
		public int serialId;
		public int startSerial;
		public int chapterId;
		public boolean batchEnabled = true;
		public boolean confirmEnabled = true;

		public PayParam(NovelBookInfo book, String payInfo) {
			this.bookId = book.bookId;
			this.payInfo = payInfo;
			this.serialId = book.getCurrentSerialId();
			this.startSerial = serialId;
		}

		@Override
		public String toString() {
			return "PayParam[" + bookId + ",type=" + type + "," + startSerial + ".." + serialId + "]";
		}
	}

	/** How a purchase ended: paid, and a message. */
	public static class PayResult {
		public final boolean paid;
		public final String message;

		public PayResult(boolean paid, String message) {
			this.paid = paid;
			this.message = message;
		}

		@Override
		public String toString() {
			return "PayResult[" + paid + "," + message + "]";
		}
	}

	public interface PayListener {
		/** The purchase went through. */
		void onPayResult(PayParam payParam);

		void onPayResult(PayParam payParam, PayResult result);
	}

	final NovelContext context;

	public NovelPayFlow(NovelContext context) {
		this.context = context;
	}

	public void startPay(final PayParam param, Context host, final PayListener listener) {
		new PayManager().pay(host instanceof Activity ? (Activity) host : null, null, new PayRequestInfo(param.payInfo, null), new PayCallback() {
			@Override
			public void onSuccess() {
				if (listener != null)
					listener.onPayResult(param);
			}

			@Override
			public void onFailure(int resultCode) {
				if (listener != null)
					listener.onPayResult(param, new PayResult(false, "pay failed " + resultCode));
			}

			@Override
			public void onLoginRequired() {
				if (listener != null)
					listener.onPayResult(param, new PayResult(false, "login required"));
			}
		});
	}
}
