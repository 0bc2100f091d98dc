/*
 * Plays short effects through a SoundPool of up to eight streams on the music stream type. Each
 * effect index has a duration in milliseconds. play() starts an effect only when its remaining
 * time is zero and then sets that time to the duration. FadeThread counts the times down, so an
 * effect cannot restart before its duration passes. load() must run before play(), and release()
 * frees the pool and stops the thread.
 */
package com.jalrorel.game.montezuma2;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Класс SoundEffects.
 *
 */
public class SoundEffects {

	private FadeThread fadeThread;

	private String resourceNames[];

	private int streamIds[];

	private int durations[];

        public static boolean muted = false;

	private SoundPool soundPool;

	private HashMap<Integer, Integer> soundIds;

	private AudioManager audioManager;

	private boolean enabled = true;

	/**
	 * Milliseconds left per effect: set by play(), zeroed by load() and stopAll(), and counted
	 * down by FadeThread on its own thread.
	 */
	volatile int[] remainingTimes;

	private float volume;

	public SoundEffects(String s[], int[] ai) {
		this.resourceNames = s;
		audioManager = (AudioManager) AppCtrl.activity.getSystemService("audio");
		// The starting volume is the current system music volume as a fraction of its maximum;
		// stream 3 is AudioManager.STREAM_MUSIC.
		volume = (float) audioManager.getStreamVolume(3) / (float) audioManager.getStreamMaxVolume(3);
		remainingTimes = new int[s.length];
		streamIds = new int[s.length];
		// The durations array is kept by reference and must have at least as many entries as there
		// are names.
		durations = ai;
	}

	public void load() {
		if (enabled) {
			// Releasing first lets a second load() replace the pool and stop the previous
			// FadeThread instead of leaving it running.
			release();
			soundPool = new SoundPool(8, 3, 100);
			soundIds = new HashMap<Integer, Integer>();
			if (resourceNames != null) {
				for (int i = 0; i < streamIds.length; i++) {
					// Effect i is keyed by its index into resourceNames, which is the index that
					// play() takes.
					Integer m = soundPool.load(AppCtrl.openAssetFd(resourceNames[i]), 1);
					soundIds.put(i, m);
					remainingTimes[i] = 0;
				}

			}
			fadeThread = new FadeThread(this);
			fadeThread.setRunning(true);
			fadeThread.start();
		}
	}

	public void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		if (soundIds != null) {
			soundIds.clear();
			soundIds = null;
		}
		if (fadeThread != null) {
			fadeThread.setRunning(false);
			fadeThread = null;
		}
	}

	public void play(int i) {
		if (soundPool == null) {
			return;
		}
		Integer m = soundIds.get(i);
		// Skipped for an index with no loaded sound, or while the effect is still inside its
		// duration. For example, a duration of 500 blocks a replay for about five FadeThread
		// ticks.
		if (m != null && remainingTimes[i] == 0) {
			// Plays at priority 1 with no repeat and normal rate; the stream id is kept for
			// applyVolume and stopAll.
			streamIds[i] = soundPool.play(m, volume, volume, 1, 0, 1.0F);
			remainingTimes[i] = durations[i];
		}
	}

	public void setVolume(int i)
	{
            // Same curve as MusicPlayer.setVolume: 100 gives 1.0, 50 gives about 0.38 and 0 gives
            // 0.
            volume = (float) ((Math.exp(i / 100D) - 1.0D) / (Math.exp(1.0D) - 1.0D));
            if (volume > 1.0F)
                volume = 1.0F;
            if (volume < 0.0F)
                volume = 0.0F;
            applyVolume();
	}

	public void applyVolume()
	{
		// Does nothing before load() or after release(). Only streams still inside their duration are updated.
		if (soundPool == null)
			return;
		for (int i = 0; i < streamIds.length; i++)
			if (remainingTimes[i] > 0)
				soundPool.setVolume(streamIds[i], volume, volume);

	}

	public void stopAll() {
		if (soundPool != null) {
			for (int i = 0; i < streamIds.length; i++) {
				// Only effects still inside their duration are stopped; each one is reset to zero
				// so it can play again at once.
				if (remainingTimes[i] > 0) {
					soundPool.stop(streamIds[i]);
					remainingTimes[i] = 0;
				}
			}

		}
	}
}
