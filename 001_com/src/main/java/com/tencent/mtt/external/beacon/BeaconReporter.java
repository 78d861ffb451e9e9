package com.tencent.mtt.external.beacon;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppContext;
import com.tencent.mtt.browser.module.ModuleLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's side of the statistics SDK. The adapter, an IBeacon, is the Beacon class of
 * beacon_dynamic.jar, made with its no-argument constructor once reporting is enabled. Events that
 * arrive before then wait in a queue and are handed on when the adapter is ready.
 */
public class BeaconReporter {
    static final String JAR_NAME = "beacon_dynamic.jar";
    static final String CLASS_NAME = "com.tencent.mtt.external.beacon.Beacon";

    private static BeaconReporter instance;

    private IBeacon beacon;
    private boolean uploadEnabled = true;
    private final List<BeaconEvent> pendingEvents = new ArrayList<BeaconEvent>();
    private MonitorListener monitorListener;

    public static synchronized BeaconReporter getInstance() {
        if (instance == null) {
            instance = new BeaconReporter();
        }
        return instance;
    }

    /** Loads and starts the adapter (once), then hands on the events that waited for it. */
    public void enableReport(boolean enable) {
        if (!enable) {
            return;
        }
        List<BeaconEvent> waiting;
        synchronized (this) {
            if (beacon == null) {
                IBeacon loaded = new ModuleLoader<IBeacon>(JAR_NAME, CLASS_NAME, null, null).createInstance();
                if (loaded == null) {
                    return;
                }
                loaded.initUserAction(AppContext.getContext(),
                        ThreadUtils.isQQBrowserProcess(AppContext.getContext()));
                beacon = loaded;
            }
            waiting = new ArrayList<BeaconEvent>(pendingEvents);
            pendingEvents.clear();
        }
        if (monitorListener != null) {
            monitorListener.onBeaconStart();
        }
        for (BeaconEvent event : waiting) {
            event.run();
        }
    }

    public synchronized boolean isReady() {
        return beacon != null;
    }

    public synchronized void addPendingEvent(BeaconEvent event) {
        if (event != null) {
            pendingEvents.add(event);
        }
    }

    /** False when the adapter is not ready or refused the event. */
    public boolean reportEvent(String eventName, boolean succeeded, long elapsed, long size, Map<String, String> extras,
            boolean realTime, boolean sampled) {
        IBeacon b = getBeacon();
        return b != null && b.reportUserAction(eventName, succeeded, elapsed, size, extras, realTime);
    }

    /** Whether events that are reported at once are also uploaded at once. */
    public synchronized boolean isRealTimeUpload() {
        return uploadEnabled;
    }

    public synchronized void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    /** Stores the recorded events, and uploads them when upload is enabled. */
    public void upload(boolean async) {
        IBeacon b = getBeacon();
        if (b != null) {
            b.flushDataToDB(async);
            if (isRealTimeUpload()) {
                b.forceUploadRecords();
            }
        }
    }

    /** The daily status report: a heartbeat, and the monitor's counts. */
    public void reportStatus() {
        IBeacon b = getBeacon();
        if (b != null) {
            b.doHeartBeat();
        }
        if (monitorListener != null) {
            monitorListener.onFlushRequested();
        }
    }

    public void setChannelId(String channelId) {
        IBeacon b = getBeacon();
        if (b != null) {
            b.setChannelID(channelId);
        }
    }

    public void setMonitorListener(MonitorListener listener) {
        monitorListener = listener;
    }

    private synchronized IBeacon getBeacon() {
        return beacon;
    }
}
