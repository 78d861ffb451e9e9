package com.tencent.mtt.external.yiya.inhost;

/** The speech output of the voice-assistant module (TTSManager). */
public interface IYiyaTTSManager {
	void stopPlay();
}
