/*
 * A MediaPlayer that prepares synchronously from an asset descriptor and then repeats itself. Each
 * completion seeks back to the start, and the finished seek restarts playback after a 10 ms pause.
 * loopCount counts the plays left, with -1 meaning endless. Setting stopped ends the cycle at the
 * next completion or seek.
 */
package com.jalrorel.game.montezuma2;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

final class LoopingMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    public int loopCount = 1;
    public boolean prepared = false;
    public boolean stopped = false;

    public LoopingMediaPlayer(SoundPlayer parent, AssetFileDescriptor descriptor) throws IOException {
        try {
            setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            setOnSeekCompleteListener(this);
            setOnCompletionListener(this);
            setOnPreparedListener(this);
            prepare();
        } catch (IOException | RuntimeException e) {
            // The player is released before the exception is rethrown, so a failed setup holds no
            // player resources.
            release();
            throw e;
        }
    }

    @Override
    public final void onCompletion(MediaPlayer player) {
        // For example, a loopCount of 3 replays at 3 and at 2, then stops at 1, giving three
        // plays.
        if ((this.loopCount > 1 || this.loopCount == -1) && !this.stopped) {
            if (this.loopCount > 1) {
                --this.loopCount;
            }

            player.seekTo(0);
        }

    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        this.prepared = true;
    }

    @Override
    public final void onSeekComplete(MediaPlayer player) {
        if (!this.stopped) {
            try {
                Thread.sleep(10L);
            } catch (Exception e) {
            }

            player.start();
        }

    }

    @Override
    public final void release() {
        this.prepared = false;
        super.release();
    }
}
