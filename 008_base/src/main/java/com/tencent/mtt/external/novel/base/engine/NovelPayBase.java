package com.tencent.mtt.external.novel.base.engine;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.browser.pay.PayCallback;
import com.tencent.mtt.browser.pay.PayManager;
import com.tencent.mtt.browser.pay.PayRequestInfo;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/**
 * Buys chapters or a whole EPUB book of a novel module through the browser's PayManager, the
 * book's pay info being the offer. A purchase that went through completes the flow; any other
 * answer (failure, sign-in needed) is an unpaid result the listener hears. Each module names its
 * offer (P) and its listener (L).
 */
public abstract class NovelPayBase<P extends NovelPayBase.BookOffer, L> {
	/** The book and its pay info; serialId starts at the book's current serial. */
	public static class BookOffer {
		public final String bookId;
		public final String payInfo;
		public int serialId;

		public BookOffer(NovelBookInfo book, String payInfo) {
			this.bookId = book.bookId;
			this.payInfo = payInfo;
			this.serialId = book.getCurrentSerialId();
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

	/** Tells the listener that the purchase went through. */
	protected abstract void paid(L listener, P param);

	/** Tells the listener of an unpaid result (a PayResult of the module's) with its message. */
	protected abstract void unpaid(L listener, P param, String message);

	public void startPay(final P param, Context host, final L listener) {
		new PayManager().pay(host instanceof Activity ? (Activity) host : null, null, new PayRequestInfo(param.payInfo, null), new PayCallback() {
			@Override
			public void onSuccess() {
				if (listener != null)
					paid(listener, param);
			}

			@Override
			public void onFailure(int resultCode) {
				if (listener != null)
					unpaid(listener, param, "pay failed " + resultCode);
			}

			@Override
			public void onLoginRequired() {
				if (listener != null)
					unpaid(listener, param, "login required");
			}
		});
	}
}
