/*
 * Background ticker for SoundEffects. While running, it lowers every remainingTimes entry by 100
 * every 100 ms and clamps it at zero, so an effect can play again once its duration has passed.
 * setRunning(false) ends the loop after the current sleep.
 */
package com.jalrorel.game.montezuma2;

/**
 * Класс FadeThread.
 *
 */
class FadeThread extends Thread {

    /**
     * Starts false, so setRunning(true) must be called before start() or run() exits at once;
     * volatile so a stop from another thread is seen.
     */
    private volatile boolean running;

    final SoundEffects owner;

    FadeThread(SoundEffects soundeffects) {
        super();
        owner = soundeffects;
    }

    public void setRunning(boolean flag) {
        running = flag;
    }

    @Override
    public void run() {
        while (running) {
            for (int i = 0; i < owner.remainingTimes.length; i++) {
                if (owner.remainingTimes[i] > 0)
                    owner.remainingTimes[i] -= 100;
                if (owner.remainingTimes[i] < 0)
                    owner.remainingTimes[i] = 0;
            }

            try {
                sleep(100L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
    }
}
