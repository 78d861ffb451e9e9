package com.tencent.mtt.boot.browser;

/**
 * A part that the boot loads after the first screen and that follows the browser's events.
 */
public interface BrowserEventListener extends AppLifecycleListener {
}
