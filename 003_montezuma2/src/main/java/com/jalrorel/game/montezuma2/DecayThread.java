/*
 * Background loop that, while the running flag is set, lowers every positive entry of the shared
 * SoundBank cooldowns array by 100 about every 100 ms, never below zero. setRunning(true) must
 * come before start(), or run() exits at once.
 */
package com.jalrorel.game.montezuma2;

final class DecayThread
extends Thread {
    private volatile boolean running;
    private SoundBank state;

    DecayThread(SoundBank state) {
        this.state = state;
    }

    public final void setRunning(boolean running) {
        this.running = running;
    }

    @Override
    public final void run() {
        while (this.running) {
            for (int i = 0; i < this.state.cooldowns.length; ++i) {
                if (this.state.cooldowns[i] > 0) {
                    this.state.cooldowns[i] -= 100;
                }
                if (this.state.cooldowns[i] >= 0) continue;
                this.state.cooldowns[i] = 0;
            }
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException e) {
                // An interrupt is only printed; the loop keeps going until setRunning(false).
                e.printStackTrace();
            }
        }
    }
}
