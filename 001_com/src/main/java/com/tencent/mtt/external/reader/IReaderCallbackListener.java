package com.tencent.mtt.external.reader;

/** Gets the events of a reader engine: an event id and its two values. */
public interface IReaderCallbackListener {
	void callbackAction(int actionType, Object args, Object result);
}
