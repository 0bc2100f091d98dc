/*
 * Collects one result delivered through accept and lets another thread poll for it with
 * waitForResult. accept stores the value before it raises the volatile done flag, so a poller that
 * sees done also sees the result. When state is non-zero, accept first runs the matching logging
 * action in run, on a new thread if async is set and inline otherwise.
 */
package com.jalrorel.game.montezuma2;

public class BlockingResult implements ObjectListener, Runnable {

    private int state = 0;
    private boolean async = false;
    private volatile boolean done = false;
    private volatile Object result = null;

    public BlockingResult() {
        state = 0;
    }

    @Override
    public void accept(Object r) {
        if (GameConfig.debugMode) Utils.logMessage("ResultListener.onResult: " + r, false);
        result = r;
        if (state != 0) {
            if (async) {
                new Thread(this).start();
                Thread.yield();
            } else {
                run();
            }
        }
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public Object getResult() {
        return result;
    }

    /**
     * Polls every 10 ms. A timeout of -1 waits with no limit; any other value gives up after about
     * that many milliseconds and returns whatever getResult holds, which is null if accept was
     * never called.
     */
    public Object waitForResult(long timeout) {
        long startTime = timeout == -1? -1: System.currentTimeMillis();

        // waits until any result arrives
        while (!isDone() && (timeout == -1 || (Math.abs(System.currentTimeMillis()-startTime) < timeout))) {
            Utils.sleepMillis(10);
        }
        return getResult();
    }

    @Override
    public void run() {
        switch (state) {
            default:
                break;

            case 1:
                if (GameConfig.debugMode) Utils.logMessage("RESULT_ACTION_RATE_ME: " + result, false);
                break;

            case 2:
                if (GameConfig.debugMode) Utils.logMessage("RESULT_ACTION_AUTH_NOTIFY: " + result, false);
                break;
        }
    }
}
