package com.tencent.mtt.external.yiya.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.tencent.mtt.browser.setting.theme.SettingStore;
import com.tencent.mtt.external.yiya.inhost.IYiyaTTSManager;

/**
 * Reads the assistant's answers aloud through the system's text-to-speech engine, while voice
 * broadcast is on.
 */
public class TTSManager implements IYiyaTTSManager, TextToSpeech.OnInitListener {
	private static TTSManager instance;

	private TextToSpeech tts;
	private boolean ready;
	private String pending;

	public static synchronized TTSManager getInstance() {
		if (instance == null) {
			instance = new TTSManager();
		}
		return instance;
	}

	/** Speaks the text (replacing what is being spoken); nothing while voice broadcast is off. */
	public synchronized void play(Context context, String text) {
		if (text == null || !SettingStore.getInstance().isVoiceEnabled()) {
			return;
		}
		if (tts == null) {
			tts = new TextToSpeech(context.getApplicationContext(), this);
		}
		if (ready) {
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "yiya");
		} else {
			pending = text;
		}
	}

	@Override
	public synchronized void onInit(int status) {
		ready = status == TextToSpeech.SUCCESS;
		if (ready && pending != null) {
			tts.speak(pending, TextToSpeech.QUEUE_FLUSH, null, "yiya");
		}
		pending = null;
	}

	@Override
	public synchronized void stopPlay() {
		pending = null;
		if (tts != null && ready) {
			tts.stop();
		}
	}
}
