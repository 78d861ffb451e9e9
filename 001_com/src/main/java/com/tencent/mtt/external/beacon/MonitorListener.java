package com.tencent.mtt.external.beacon;

/**
 * Told by BeaconReporter when the statistics SDK starts and when the counts it holds are to be
 * reported, and by the browser when it goes to the background.
 */
public interface MonitorListener {
    void onBeaconStart();

    void onFlushRequested();

    void flushOnBackground();
}
