/*
 * Extends MediaPlayer to play an asset a set number of times. The constructor prepares
 * synchronously and releases itself if that fails; restart() seeks to 0, onSeekComplete starts
 * playback unless stopped, and onCompletion seeks again while loops remain.
 */
package unnamed;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Wrapper for MediaPlayer objects.
 */
class LoopPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
	final SoundManager owner;
	/**
	 * Remaining plays: -1 loops forever, a value above 1 is counted down on each completion, and 1
	 * or less ends after the current play.
	 */
	public int loopCount = 1;
	public boolean prepared = false;
	public boolean stopped = false;

	public LoopPlayer(SoundManager owner, AssetFileDescriptor afd) throws IOException {
		super();

		this.owner = owner;

		try {
			this.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			this.setOnSeekCompleteListener(this);
			this.setOnCompletionListener(this);
			this.setOnPreparedListener(this);
			this.prepare();
		} catch (IOException | RuntimeException e) {
			this.release();
			throw e;
		}
	}
	
	/**
	 * Restart playback of a sound.
	 */
	public void restart(int loopCount) {
		// Ignored unless onPrepared has set prepared and the manager is not paused.
		if (!prepared || SoundManager.paused) {
			return;
		}
		this.loopCount = loopCount;
		stopped = false;
		seekTo(0);
	}

	@Override
	public void onSeekComplete(MediaPlayer player) {
		if (!stopped) {

			/* 
			 * Wait a few milliseconds before starting.
			 */
			try { Thread.sleep(10); } catch (Exception ignore) {}

			player.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		if ((loopCount > 1 || loopCount == -1) && !stopped) {
			if (loopCount > 1) {
				loopCount--;
			}
			player.seekTo(0);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		prepared = true;
	}

	@Override
	public void release() {
		prepared = false;
		super.release();
	}
}
