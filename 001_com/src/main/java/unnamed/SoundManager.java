package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.Vibrator;

import javax.microedition.midlet.AppCtrl;

/**
 * Sound manager class.
 */
public final class SoundManager implements javax.microedition.midlet.d {
	/**
	 * Array of player pool instances.
	 */
	public LoopPlayer[] players;
	
	/**
	 * Extensions are tried in this order and the first asset that opens wins, so a name with both
	 * an .ogg and a .mid file gets the .ogg.
	 */
	private static String[] extensions = { ".ogg", ".mp3", ".mid" };
	
	public static boolean enabled = false;
	
	private static Vibrator vibrator = null;
	
	static boolean paused = false;
	
	private float volume;
	
	private static int lastIndex = -1;
	private static int lastOffset = -1;
	
	/**
	 * Initialize the sound manager with a list of paths and get the vibrator service.
	 * @param paths Array of asset paths to load.
	 */
	public SoundManager(javax.microedition.midlet.f runner, javax.microedition.lcdui.d canvas, String[] paths, int index, boolean paused) {
		// Paired with AppCtrl.b(this) in release().
		AppCtrl.a(this);
		
		this.players = new LoopPlayer[paths.length];
		for (int i = 0; i < paths.length; i++) {
			// A slot stays null when no extension could be opened; every later access checks for
			// null.
			players[i] = loadPlayer(paths[i]);
		}
		
		// The vibrator is static, so releasing any instance clears it for all of them.
		vibrator = (Vibrator)AppCtrl.m.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	public void handleEvent(String string) {
	}

	/**
	 * Release handle to objects.
	 */
	public void release() {
		AppCtrl.b(this);
		
		vibrator = null;
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].release(); players[i] = null;
				}
			}
			players = null;
		}
	}
	
	/**
	 * Open assets for MediaPlayer objects.
	 * @param path Base file name to open
	 * @return Instance of open and loaded MediaPlayer
	 */
	public LoopPlayer loadPlayer(String path) {
		AssetFileDescriptor afd;
		for (int i = 0; i < extensions.length; i++) {
			try {
				afd = AppCtrl.b(path + extensions[i]);
				if (afd != null) {
					LoopPlayer player = new LoopPlayer(this, afd);
					return player;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null means none of the extensions produced a player, and each failure was only logged.
		return null;
	}
	
	/**
	 * Play a sound if it is not already playing.
	 * @return index played, used to resume playback later
	 */
	public int play(int index, int offset) {
		// The request is recorded even when playback is blocked, so c() can replay it later. The
		// offset is passed to LoopPlayer.restart as its loop count.
		lastIndex = index;
		lastOffset = offset;
		if (!paused && enabled && players[index] != null) {
			// A sound that is already playing is left alone, not restarted.
			if (!players[index].isPlaying()) {
				try {
					players[index].restart(offset);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// -1 tells the caller nothing was started: paused, disabled, or no player in that
			// slot.
			index = -1;
		}
		return index;
	}
	
	/**
	 * Pause a specific sound.
	 * @param index Internal index of sound to pause.
	 */
	public void pausePlayer(int index) {
		// Clearing the last request keeps c() from resuming a sound that was paused on purpose.
		lastIndex = -1;
		lastOffset = -1;
		if (players[index] != null) {
			// Set before pausing so the seek and completion callbacks do not start it again.
			players[index].stopped = true;
			if (players[index].isPlaying()) {
				players[index].pause();
			}
		}
	}
	
	/**
	 * Pause all assigned players.
	 */
	public void pauseAll() {
		pauseEach();
	}
	
	/**
	 * Pause each loaded player.
	 */
	private void pauseEach() {
		for (int i = 0; i < players.length; i++) {
			pausePlayer(i);
		}
	}

	public static void vibrate(int milliseconds) {
		if (vibrateEnabled && vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}
	
	/**
	 * Allow playback again and resume the last played sound.
	 */
	@Override
	public void c() {
		// Cleared first because play() refuses while paused is set.
		paused = false;
		if (lastIndex > -1) {
			play(lastIndex, lastOffset);
		}
	}
	
	/**
	 * Block playback and pause every player.
	 */
	@Override
	public void d() {
		// Unlike pausePlayer(), the last request is kept, so c() resumes it.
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

	public void setVolume(int volumePercent) {
		// Exponential curve where 0% gives 0, 100% gives 1 and 50% gives (e^0.5-1)/(e-1), about
		// 0.378. The clamps cover input outside 0..100.
		volume = (float)((Math.exp((double) volumePercent / 100D) - 1) / (Math.exp(1D) - 1));
		if (volume > 1) {
			volume = 1;
		}
		if (volume < 0) {
			volume = 0;
		}
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].setVolume(volume, volume);
			}
		}
	}
	
	public static boolean vibrateEnabled = false;
}
