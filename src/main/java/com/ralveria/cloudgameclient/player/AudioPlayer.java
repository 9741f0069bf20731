/*
 * Creates the AudioTrack on the first setPlaying(true), pauses it on false, and release frees it.
 * Every method is synchronized, so writes from one thread and toggles from another never
 * interleave.
 */
package com.ralveria.cloudgameclient.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the stream's 16 kHz mono PCM while playing is on.
 */
public class AudioPlayer {

	private AudioTrack mTrack;
	private boolean mPlaying;

	public synchronized void setPlaying(boolean playing) {
		mPlaying = playing;
		if (playing) {
			if (mTrack == null) {
				// An 8192-byte buffer holds 256 ms of audio at 16 kHz, 16-bit mono (32,000 bytes
				// per second).
				mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT, 8192, AudioTrack.MODE_STREAM);
			}
			mTrack.play();
		} else if (mTrack != null) {
			mTrack.pause();
		}
	}

	public synchronized void write(byte[] pcm) {
		// Data written while paused or after release is dropped rather than queued.
		if (mPlaying) {
			// A streaming write blocks until the track has room.
			mTrack.write(pcm, 0, pcm.length);
		}
	}

	public synchronized void release() {
		mPlaying = false;
		if (mTrack != null) {
			mTrack.release();
			mTrack = null;
		}
	}
}
