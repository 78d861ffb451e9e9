package com.tencent.mtt.external.novel.engine;

import com.tencent.mtt.external.novel.base.chapter.NovelContext;
import com.tencent.mtt.external.novel.base.engine.NovelPayBase;
import com.tencent.mtt.external.novel.inhost.base.NovelBookInfo;

/**
 * Buys chapters or a whole EPUB book of the novel module through the browser's PayManager
 * (NovelPayBase); the listener hears a purchase that went through, or an unpaid result.
 */
public class NovelPayFlow extends NovelPayBase<NovelPayFlow.PayParam, NovelPayFlow.PayListener> {
	/** What to buy: type 1 a chapter, 2 the book, 3 chapters from startSerial to serialId. */
	public static class PayParam extends NovelPayBase.BookOffer {
		public int type;
		public int startSerial;
		public int chapterId;
		public boolean batchEnabled = true;
		public boolean confirmEnabled = true;

		public PayParam(NovelBookInfo book, String payInfo) {
			super(book, payInfo);
			this.startSerial = serialId;
		}

		@Override
		public String toString() {
			return "PayParam[" + bookId + ",type=" + type + "," + startSerial + ".." + serialId + "]";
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

	@Override
	protected void paid(PayListener listener, PayParam param) {
		listener.onPayResult(param);
	}

	@Override
	protected void unpaid(PayListener listener, PayParam param, String message) {
		listener.onPayResult(param, new PayResult(false, message));
	}
}
