package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import javax.microedition.midlet.AppCtrl;

public class SoundEffectPlayer {
	public static boolean enabled = false;
	private boolean ready = true;
	
	private SoundPool soundPool;
	private String[] paths;
	private HashMap<Integer,Integer> loadedIds;
	private int[] streamIds;

	private DecayThread decayThread;
	private AudioManager audioManager;
	private float volume;
	
	volatile int[] cooldowns;
	private int[] priorities;
	
	/**
	 * Create a new sound effect player for the given path names and cooldown array.
	 * This is designed to play non-looping sound effects.  One shot.
	 * 
	 * @param paths File names (relative to assets) to load.
	 * @param priorities Time in milliseconds before each effect may be played again.
	 */
	public SoundEffectPlayer(String[] paths, int[] priorities) {
		this.paths = paths;
		this.audioManager = (AudioManager)AppCtrl.m.getSystemService(Context.AUDIO_SERVICE);
		// Starts at the music stream's current level as a fraction, for example 7 of 15 gives
		// about 0.467.
		this.volume = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		this.cooldowns = new int[paths.length];
		this.streamIds = new int[paths.length];
		this.priorities = priorities;
	}
	
	/**
	 * Initialize the sound effect player.
	 */
	public void start() {
		if (ready) {
			// Releasing first keeps a repeated start() from leaving the old pool and decay thread
			// running.
			release();
			// At most 8 effects sound at once.
			soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
			loadedIds = new HashMap<Integer,Integer>();
			if (paths != null) {
				AssetFileDescriptor afd;
				Integer id;
				for (int i = 0; i < streamIds.length; i++) {
					afd = AppCtrl.b(paths[i]);
					// SoundPool loads asynchronously, so a play() before loading finishes may stay
					// silent.
					id = soundPool.load(afd, 1);
					// Keyed by effect index, since play() looks effects up by index.
					loadedIds.put(i, id);
					cooldowns[i] = 0;
				}
			}
			
			decayThread = new DecayThread(this);
			decayThread.setRunning(true);
			decayThread.start();
		}
	}
	
	/**
	 * Release any references to instances.
	 */
	public void release() {
		if (soundPool != null) {
			soundPool.release(); soundPool = null;
		}
		if (loadedIds != null) {
			loadedIds.clear(); loadedIds = null;
		}
		if (decayThread != null) {
			// The thread exits at its next loop check, up to 100 ms later.
			decayThread.setRunning(false);
			decayThread = null;
		}
	}

	/**
	 * Play a sound effect.  An effect is skipped until its cooldown
	 * has decayed to zero.
	 * 
	 * @param id Index of sound effect to play.
	 */
	public void play(int id) {
		if (soundPool != null) {
			Integer sfx = loadedIds.get(id);
			if (sfx != null) {
				// A nonzero cooldown means the effect played recently. For example, 250 decays to
				// 0 in three 100 ms steps.
				if (cooldowns[id] == 0) {
					streamIds[id] = soundPool.play(sfx, volume, volume, 1, 0, 1.0f);
					cooldowns[id] = priorities[id];
				}
			}
		}
	}
	
	/**
	 * Set global volume for sound effects.
	 * @param volumePercent Percent of full volume for sound effect player.
	 */
	public void setVolume(int volumePercent) {
		volume = (float)((Math.exp((double) volumePercent / 100D) - 1) / (Math.exp(1D) - 1));
		if (volume > 1) {
			volume = 1;
		}
		if (volume < 0) {
			volume = 0;
		}
		applyVolume();
	}

	/**
	 * Apply volume setting to each sound effect.
	 */
	public void applyVolume() {
		if (soundPool == null) {
			return;
		}
		for (int i = 0; i < streamIds.length; i++) {
			// Only effects still cooling down are treated as possibly sounding; the others are
			// skipped.
			if (cooldowns[i] > 0) {
				soundPool.setVolume(streamIds[i], volume, volume);
			}
		}
	}

	/**
	 * Forcefully stop all sound effects.
	 */
	public void stopAll() {
		if (soundPool != null) {
			for (int i = 0; i < streamIds.length; i++) {
				if (cooldowns[i] > 0) {
					soundPool.stop(streamIds[i]);
					// Resetting lets a stopped effect play again at once.
					cooldowns[i] = 0;
				}
			}
		}
	}
}
