package com.tencent.mtt.external.reader;

/** Helpers of the reader engines. */
public class ReaderHelper {
	/** A listener bound to one reader engine. */
	public static abstract class ReaderCallback implements IReaderCallbackListener {
		protected final IReader reader;

		public ReaderCallback(IReader reader) {
			this.reader = reader;
		}
	}
}
