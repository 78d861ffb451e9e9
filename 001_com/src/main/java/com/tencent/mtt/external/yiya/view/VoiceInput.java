/*
 * Holds one recognizer at a time in the recognizer field, its only state. listen() makes a fresh
 * SpeechRecognizer for each request and starts it in free-form mode. onResults and onError each
 * destroy that recognizer before calling the listener exactly once, so the listener may call
 * listen() again straight away. stop() can be called at any moment and does nothing when no
 * recognizer is held.
 */
package com.tencent.mtt.external.yiya.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * One spoken request, heard through the system's speech recognizer. The listener gets the words,
 * or null when nothing was understood or the device has no recognizer.
 */
public class VoiceInput implements RecognitionListener {
	public interface Listener {
		void onHeard(String words);
	}

	private final Listener listener;
	private SpeechRecognizer recognizer;

	public VoiceInput(Listener listener) {
		this.listener = listener;
	}

	/** False when the device has no speech recognizer. */
	public boolean listen(Context context) {
		if (!SpeechRecognizer.isRecognitionAvailable(context)) {
			return false;
		}
		// A second listen() while one is still running cancels the first rather than leaving two
		// recognizers alive.
		stop();
		recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		recognizer.setRecognitionListener(this);
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		recognizer.startListening(intent);
		return true;
	}

	public void stop() {
		if (recognizer != null) {
			recognizer.destroy();
			recognizer = null;
		}
	}

	@Override
	public void onResults(Bundle results) {
		// Only the first entry of the recognition list is passed on; a null bundle, a missing list
		// or an empty list all reach the listener as null.
		ArrayList<String> words = results == null ? null
				: results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		stop();
		listener.onHeard(words == null || words.isEmpty() ? null : words.get(0));
	}

	@Override
	public void onError(int error) {
		// Every error code, a timeout or no match included, is reported the same way as an empty
		// result.
		stop();
		listener.onHeard(null);
	}

	/**
	 * The remaining recognizer callbacks are not needed and do nothing.
	 */
	@Override
	public void onReadyForSpeech(Bundle params) {
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
