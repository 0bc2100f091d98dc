/*
 * Plays one audio asset through MediaPlayer and repeats it a set number of times. The constructor
 * prepares the clip synchronously. setLoopCount seeks to the start, onSeekComplete starts playback
 * unless the clip is stopped, and onCompletion seeks back while plays remain, so the seek and
 * completion callbacks form the playback loop. MusicPlayer sets the stopped flag to break that
 * loop.
 */
package com.jalrorel.game.montezuma2;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Класс ClipPlayer.
 *
 */
class ClipPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Plays left, counting the current one; -1 repeats without end. For example, 3 gives three
     * plays: each completion lowers it to 2, then 1, and at 1 the clip is not restarted.
     */
    public int loopCount;

    public boolean prepared;

    public boolean stopped;

    final MusicPlayer owner;

    public ClipPlayer(MusicPlayer musicplayer, AssetFileDescriptor assetfiledescriptor) throws IOException {
        super();
        loopCount = 1;
        prepared = false;
        stopped = false;
        this.owner = musicplayer;
        // If setting the source or preparing throws, the native player is released before the
        // exception is rethrown, so a failed constructor leaves nothing open.
        try {
            setDataSource(assetfiledescriptor.getFileDescriptor(), assetfiledescriptor.getStartOffset(), assetfiledescriptor.getLength());
            setOnSeekCompleteListener(this);
            setOnCompletionListener(this);
            setOnPreparedListener(this);
            prepare();
        } catch (IOException | RuntimeException e) {
            release();
            throw e;
        }
    }

    public void setLoopCount(int i) {
        // Does nothing before onPrepared has run or while music is globally paused; in that case
        // the loop count is not stored either.
        if (prepared && !MusicPlayer.paused) {
            loopCount = i;
            // Clears a stop set by MusicPlayer.stop or pause, so the seek below restarts playback.
            stopped = false;
            seekTo(0);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaplayer) {
        if (!stopped) {
            try {
                // Waits 10 ms on the callback thread before starting; an interruption is ignored.
                Thread.sleep(10L);
            } catch (Exception exception) {
            }
            mediaplayer.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        // A finite count of 1 or less ends playback here; -1 loops until stopped is set.
        if ((loopCount > 1 || loopCount == -1) && !stopped) {
            if (loopCount > 1) {
                loopCount--;
            }
            mediaplayer.seekTo(0);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        prepared = true;
    }

    @Override
    public void release() {
        // Clearing prepared first makes any later setLoopCount on this released player a no-op.
        prepared = false;
        super.release();
    }
}
