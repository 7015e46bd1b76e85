/*
 * Wraps the platform SpeechRecognizer for Chinese voice input. createTool builds the recognizer
 * once and registers this object as its listener. startASR begins listening and remembers a
 * callback, onResults hands the best match to it, and destroyTool releases everything.
 */
package com.evtator.smartcampus.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * 语音输入：用系统的语音识别把说的话转成文字
 */
public class SpeechRecognizerTool implements RecognitionListener {

	public interface ResultsCallback {
		void onResults(String result);
	}

	private Context mContext;
	private SpeechRecognizer mSpeechRecognizer;
	private ResultsCallback mResultsCallback;

	public SpeechRecognizerTool(Context context) {
		mContext = context;
	}

	/**
	 * Repeated calls reuse the existing recognizer. createTool must run before startASR or
	 * stopASR, which use the field without a null check.
	 */
	public synchronized void createTool() {
		if (mSpeechRecognizer == null) {
			mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
			mSpeechRecognizer.setRecognitionListener(this);
		}
	}

	public synchronized void destroyTool() {
		if (mSpeechRecognizer != null) {
			// Cancel stops any active session before release. Nulling the field afterwards lets
			// createTool build a new recognizer.
			mSpeechRecognizer.cancel();
			mSpeechRecognizer.destroy();
			mSpeechRecognizer = null;
		}
	}

	public void startASR(ResultsCallback callback) {
		// Only the latest callback is kept, so an earlier one stops receiving results.
		mResultsCallback = callback;
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		mSpeechRecognizer.startListening(intent);
	}

	public void stopASR() {
		mSpeechRecognizer.stopListening();
	}

	@Override
	public void onResults(Bundle results) {
		ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		if (mResultsCallback != null && texts != null && texts.size() > 0) {
			// Only the first, highest-ranked candidate is passed on. Errors and partial results
			// never reach the callback because their handlers are empty.
			mResultsCallback.onResults(texts.get(0));
		}
	}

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
	public void onError(int error) {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}
}
