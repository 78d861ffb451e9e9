package com.tencent.mtt.browser.voice;

/**
 * The caller's options for showing a voice dialog, handed through to the voice module unread.
 */
public class ShowConfig {
}
