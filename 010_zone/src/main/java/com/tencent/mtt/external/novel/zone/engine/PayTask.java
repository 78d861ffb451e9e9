package com.tencent.mtt.external.novel.zone.engine;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.browser.pay.PayCallback;
import com.tencent.mtt.browser.pay.PayManager;
import com.tencent.mtt.browser.pay.PayRequestInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/**
 * Buys chapters or a whole EPUB book through the browser's PayManager: the book's pay info is the
 * offer. A purchase that went through completes the flow; any other answer (failure, sign-in
 * needed) is an unpaid state the listener hears.
 */
public class PayTask {
	/** What to buy: payType 1 a chapter, 2 the book, 3 chapters up to endSerialId. */
	public static class PayParam {
		public final String bookId;
		public final String payInfo;
		public int payType;
		public int serialId;
		public int endSerialId;
		public int payChapterId;
		public boolean needConfirm = true;
		public boolean needVipConfirm = true;

		public PayParam(NovelBookInfo book, String payInfo) {
			this.bookId = book.bookId;
			this.payInfo = payInfo;
			this.serialId = book.getCurrentSerialId();
			this.endSerialId = serialId;
		}

		@Override
		public String toString() {
			return "PayParam[" + bookId + ",type=" + payType + "," + serialId + ".." + endSerialId + "]";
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
		void onNovelPayFlowComplete(PayParam result);

		void onNovelPayStateChanged(PayParam payParam, PayResult payResult);
	}

	final NovelEngine owner;

	public PayTask(NovelEngine owner) {
		this.owner = owner;
	}

	public void startPay(final PayParam param, Context context, final PayListener listener) {
		new PayManager().pay(context instanceof Activity ? (Activity) context : null, null, new PayRequestInfo(param.payInfo, null), new PayCallback() {
			@Override
			public void onSuccess() {
				if (listener != null)
					listener.onNovelPayFlowComplete(param);
			}

			@Override
			public void onFailure(int resultCode) {
				if (listener != null)
					listener.onNovelPayStateChanged(param, new PayResult(false, "pay failed " + resultCode));
			}

			@Override
			public void onLoginRequired() {
				if (listener != null)
					listener.onNovelPayStateChanged(param, new PayResult(false, "login required"));
			}
		});
	}
}
