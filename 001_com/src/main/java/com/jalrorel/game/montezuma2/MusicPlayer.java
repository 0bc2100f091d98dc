/*
 * Manages background music with one ClipPlayer per clip name, each found by trying the .ogg, .mp3
 * and .mid assets in that order. play records the last index and loop count in static fields, so
 * resume() can restart that clip after pause(). pause() marks every player stopped and sets the
 * static paused flag, which ClipPlayer.setLoopCount also reads. The constructor registers the
 * instance with AppCtrl, and release() must be called to unregister it and free the players. The
 * class also holds the vibrator used by vibrate.
 */
package com.jalrorel.game.montezuma2;

import android.content.res.AssetFileDescriptor;
import android.os.Vibrator;

/**
 * Класс MusicPlayer.
 *
 */
public final class MusicPlayer implements Pausable {

	public static boolean enabled;

	public ClipPlayer[] players;

	static boolean paused;

	private static String extensions[];

	static {
		// The order sets priority: a clip with both .ogg and .mp3 assets uses .ogg.
		extensions = new String[] {
			".ogg",
			".mp3",
			".mid"
		};
		enabled = false;
		vibrator = null;
		paused = false;
		lastIndex = -1;
		lastOffset = -1;
		vibrationEnabled = false;
	}

	private float volume;

	private static Vibrator vibrator = null;

	private static int lastIndex = -1;

	private static int lastOffset = -1;

	public MusicPlayer(GameBase gamebase, GameScreen gamescreen, String s[], int i, boolean flag) {
		AppCtrl.addListener(this);
		// One slot per name; a slot stays null when no extension loads, and every loop below skips
		// null slots.
		players = new ClipPlayer[s.length];
		for (int j = 0; j < s.length; j++) {
			players[j] = createPlayer(s[j]);
		}

		vibrator = (Vibrator) AppCtrl.activity.getSystemService("vibrator");
	}

	public void onLoadName(String s) {
	}

	public void release() {
		AppCtrl.removeListener(this);
		vibrator = null;
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].release();
					players[i] = null;
				}
			}

			players = null;
		}
	}

	/**
	 * Tries each extension in turn. An exception, including a failed prepare, is logged and the
	 * next extension is tried. Returns null if none works.
	 */
	public ClipPlayer createPlayer(String s) {
		for (int i = 0; i < extensions.length; i++) {
			try {
				AssetFileDescriptor assetfiledescriptor = AppCtrl.openAssetFd(s + extensions[i]);
				if (assetfiledescriptor != null) {
					return new ClipPlayer(this, assetfiledescriptor);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Returns i when playback was started or is already running, and -1 when paused, disabled or
	 * the clip is missing. The index and loop count (-1 for endless) are recorded even when
	 * refused, so resume() can retry them later.
	 */
	public int play(int i, int j) {
		lastIndex = i;
		lastOffset = j;

		if (paused || !enabled || players[i] == null) {
			return -1;
		}

		if (players[i].isPlaying()) {
			return i;
		}

		try {
			players[i].setLoopCount(j);
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return i;
	}

        /**
         * Clears the resume target so resume() will not restart this clip. It sets stopped so the
         * ClipPlayer callbacks stop looping, and pauses the player if it is playing.
         */
        public void stop(int i) {
            lastIndex = -1;
            lastOffset = -1;

            if (players[i] == null) {
                return;
            }

            players[i].stopped = true;
            if (!players[i].isPlaying()) {
                return;
            } else {
                players[i].pause();
            }
        }

	public void stopAll() {
		stopAllPlayers();
	}

	private void stopAllPlayers() {
		for (int i = 0; i < players.length; i++) {
			stop(i);
		}
	}

	public static boolean vibrationEnabled = false;

	/**
	 * i is the vibration length in milliseconds; the call is ignored unless vibration is enabled
	 * and a vibrator was obtained.
	 */
	public static void vibrate(int i) {
		if (!vibrationEnabled || vibrator == null) {
			return;
		} else {
			vibrator.vibrate(i);

			return;
		}
	}

	@Override
	public void resume() {
		paused = false;
		// Replays the last clip passed to play with its original loop count, unless stop has
		// cleared it since then.
		if (lastIndex > -1) {
			play(lastIndex, lastOffset);
		}
	}

	@Override
	public void pause() {
		// Unlike stop, this keeps lastIndex and lastOffset, which is what lets resume() restart
		// the same clip.
		paused = true;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].stopped = true;
				if (players[i].isPlaying()) {
					players[i].pause();
				}
			}
		}
	}

	public void setVolume(int i) {
		// Maps a 0–100 level onto an exponential curve: 100 gives 1.0, 50 gives (e^0.5−1)/(e−1) ≈
		// 0.38, and 0 gives 0. The clamps below cover levels outside that range.
		volume = (float) ((Math.exp((double) i / 100D) - 1.0D) / (Math.exp(1.0D) - 1.0D));
		if (volume > 1.0F) {
			volume = 1.0F;
		}
		if (volume < 0.0F) {
			volume = 0.0F;
		}
		for (int j = 0; j < players.length; j++) {
			if (players[j] != null) {
				players[j].setVolume(volume, volume);
			}
		}
	}
}
