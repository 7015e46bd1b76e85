/*
 * Keeps at most one MediaPlayer: each play call releases the previous one, then wires the
 * prepared, completion and error callbacks to the listener before setting the source. Normal
 * completion, a player error, or an exception while setting the source or preparing each release
 * the player and report playMusicComplete with the same what. A player replaced by a newer play
 * call is released without that callback.
 */
package com.evtator.smartcampus.communicine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * 播放一段录音(本地文件或网址)；开始播放与播放结束(或失败)时回调，回调参数是playMusic时给的what
 */
public class LMediaPlayerManger {

	private static final String TAG = "LMediaPlayerManger";

	public interface PlayMusicCompleteListener {
		void playMusicStart(int what);

		void playMusicComplete(int what);
	}

	private MediaPlayer mMediaPlayer;

	public LMediaPlayerManger() {
	}

	public LMediaPlayerManger(Context context) {
	}

	public void playMusic(int what, String path, PlayMusicCompleteListener listener) {
		play(what, path, listener, true);
	}

	/**
	 * @param async true时异步准备(网址)，false时同步准备(本地文件)
	 */
	public void playMusicMP3(int what, String path, PlayMusicCompleteListener listener, boolean async) {
		play(what, path, listener, async);
	}

	private void play(final int what, String path, final PlayMusicCompleteListener listener, boolean async) {
		stopMediaPlayer();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				if (listener != null) {
					listener.playMusicStart(what);
				}
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Released before the callback, so a listener that starts another recording right
				// away keeps its new player instead of having it released here.
				stopMediaPlayer();
				if (listener != null) {
					listener.playMusicComplete(what);
				}
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int errorType, int extra) {
				Log.e(TAG, "onError: " + errorType + "," + extra);
				stopMediaPlayer();
				if (listener != null) {
					listener.playMusicComplete(what);
				}
				// Returning true marks the error as handled, so the player does not also call its
				// completion listener and report completion twice.
				return true;
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			if (async) {
				mMediaPlayer.prepareAsync();
			} else {
				mMediaPlayer.prepare();
			}
		} catch (Exception e) {
			Log.e(TAG, "play " + path, e);
			stopMediaPlayer();
			if (listener != null) {
				listener.playMusicComplete(what);
			}
		}
	}

	/** 播放位置，毫秒 */
	public int getCurrentPosition() {
		if (mMediaPlayer == null) {
			return 0;
		}
		try {
			return mMediaPlayer.getCurrentPosition();
		} catch (IllegalStateException e) {
			return 0;
		}
	}

	public void stopMediaPlayer() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "stop", e);
			}
			// Released even when stop threw, as stop fails in states such as before preparation.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
}
