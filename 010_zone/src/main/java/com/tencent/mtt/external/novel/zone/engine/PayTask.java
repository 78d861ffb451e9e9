package com.tencent.mtt.external.novel.zone.engine;

import com.tencent.mtt.external.novel.base.engine.NovelPayBase;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/**
 * Buys chapters or a whole EPUB book of the zone through the browser's PayManager (NovelPayBase);
 * the listener hears a purchase that went through, or an unpaid state.
 */
public class PayTask extends NovelPayBase<PayTask.PayParam, PayTask.PayListener> {
	/** What to buy: payType 1 a chapter, 2 the book, 3 chapters up to endSerialId. */
	public static class PayParam extends NovelPayBase.BookOffer {
		public int payType;
		public int endSerialId;
		public int payChapterId;
		public boolean needConfirm = true;
		public boolean needVipConfirm = true;

		public PayParam(NovelBookInfo book, String payInfo) {
			super(book, payInfo);
			this.endSerialId = serialId;
		}

		@Override
		public String toString() {
			return "PayParam[" + bookId + ",type=" + payType + "," + serialId + ".." + endSerialId + "]";
		}
	}

	/** How a purchase ended: paid, and a message. */
	public static class PayResult extends NovelPayBase.PayResult {
		public PayResult(boolean paid, String message) {
			super(paid, message);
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

	@Override
	protected void paid(PayListener listener, PayParam param) {
		listener.onNovelPayFlowComplete(param);
	}

	@Override
	protected void unpaid(PayListener listener, PayParam param, String message) {
		listener.onNovelPayStateChanged(param, new PayResult(false, message));
	}
}
