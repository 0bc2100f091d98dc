package com.jalrorel.game.montezuma2;

import android.content.res.AssetFileDescriptor;
import android.os.Vibrator;

/**
 * Loads one media clip per name, then plays and pauses them and sets their volume, and also wraps
 * the system vibrator. It registers itself with AppCtrl as pausable. flush pauses all clips and
 * sets the shared paused flag, while close clears it and replays the last requested clip. The
 * static fields are shared by every instance, and release2 unregisters the player and frees every
 * clip.
 */
public final class SoundPlayer
implements Pausable {
    private static String[] extensions = new String[]{".ogg", ".mp3", ".mid"};
    public static boolean soundEnabled = false;
    private static Vibrator vibrator = null;
    private static boolean paused = false;
    /**
     * Last clip and loop count requested by play, stored even when sound is off, so close can
     * resume them; pauseAll resets both to -1.
     */
    private static int lastClip = -1;
    private static int lastLoops = -1;
    public static boolean vibrationEnabled = false;
    private LoopingMediaPlayer[] clips;
    private float volume;

    public SoundPlayer(String[] names) {
        AppCtrl.addPausable(this);
        this.clips = new LoopingMediaPlayer[names.length];
        for (int i = 0; i < names.length; ++i) {
            this.clips[i] = this.loadClip(names[i]);
        }
        vibrator = (Vibrator)AppCtrl.context.getSystemService("vibrator");
    }

    /**
     * Tries .ogg, .mp3 and .mid in that order and keeps the first asset that opens; returns null
     * when none does, and play then treats that clip as silent.
     */
    private LoopingMediaPlayer loadClip(String base) {
        for (int i = 0; i < extensions.length; ++i) {
            try {
                AssetFileDescriptor afd = AppCtrl.openAssetFd(String.valueOf(base) + extensions[i]);
                if (afd == null) continue;
                return new LoopingMediaPlayer(this, afd);
            }
            catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        }
        return null;
    }

    public static void vibrate(int duration) {
        if (vibrationEnabled && vibrator != null) {
            vibrator.vibrate((long)duration);
        }
    }

    public final int play(int clip, int loops) {
        lastClip = clip;
        lastLoops = loops;
        // Returns -1 when nothing may play; a clip already playing is left alone and its index
        // returned.
        if (paused || !soundEnabled || this.clips[clip] == null) {
            clip = -1;
        } else if (!this.clips[clip].isPlaying()) {
            try {
                LoopingMediaPlayer player = this.clips[clip];
                // A clip that is not ready is skipped silently, though its index is still
                // returned.
                if (player.ready && !paused) {
                    player.loops = loops;
                    player.stopped = false;
                    player.seekTo(0);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return clip;
    }

    public final void release2() {
        AppCtrl.removePausable(this);
        vibrator = null;
        if (this.clips == null) {
            return;
        }
        for (int i = 0; i < this.clips.length; ++i) {
            if (this.clips[i] == null) continue;
            this.clips[i].release();
            this.clips[i] = null;
        }
        this.clips = null;
    }

    /**
     * Unlike flush, this forgets the last clip so close will not resume it, and leaves the paused
     * flag unchanged.
     */
    public final void pauseAll() {
        for (int i = 0; i < this.clips.length; ++i) {
            lastClip = -1;
            lastLoops = -1;
            if (this.clips[i] == null) continue;
            this.clips[i].stopped = true;
            if (this.clips[i].isPlaying()) {
                this.clips[i].pause();
            }
        }
    }

    public final void setVolume2(int level) {
        // Maps level 0..100 onto an exponential curve from 0 to 1: level 50 gives (e^0.5 - 1)/(e -
        // 1) ≈ 0.38. Clamping keeps out-of-range levels within 0..1.
        this.volume = (float)((Math.exp((double)level / 100.0) - 1.0) / (Math.exp(1.0) - 1.0));
        if (this.volume > 1.0f) {
            this.volume = 1.0f;
        }
        if (this.volume < 0.0f) {
            this.volume = 0.0f;
        }
        for (int i = 0; i < this.clips.length; ++i) {
            if (this.clips[i] == null) continue;
            this.clips[i].setVolume(this.volume, this.volume);
        }
    }

    /**
     * Resumes after a pause by calling play again with the last clip and loop count.
     */
    @Override
    public final void close() {
        paused = false;
        if (lastClip > -1) {
            this.play(lastClip, lastLoops);
        }
    }

    @Override
    public final void flush() {
        paused = true;
        for (int i = 0; i < this.clips.length; ++i) {
            if (this.clips[i] == null) continue;
            this.clips[i].stopped = true;
            if (this.clips[i].isPlaying()) {
                this.clips[i].pause();
            }
        }
    }
}
