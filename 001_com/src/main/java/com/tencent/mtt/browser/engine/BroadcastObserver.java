package com.tencent.mtt.browser.engine;

/** A page told of the clock and battery broadcasts by BroadcastDispatcher. */
public interface BroadcastObserver extends BroadcastListener {
}
