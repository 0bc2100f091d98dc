/*
 * A ResultListener that stores the value it receives so another thread can poll or block for it.
 * onResult records the result, runs the follow-up action for a nonzero actionType either inline or
 * on a new thread, and only then sets done. The constructor sets actionType to 0.
 */
package javax.microedition.core;

import javax.microedition.lcdui.AppUtils;
import javax.microedition.midlet.ResourceConfig;

public class ResultWaiter
        implements Runnable, ResultListener {

    private int actionType = 0;
    private boolean async = false;
    private volatile boolean done = false;
    private volatile Object result = null;

    public ResultWaiter() {
        actionType = 0;
    }

    public void onResult(Object result) {
        if (ResourceConfig.debugMode)
            AppUtils.logMessage("ResultListener.onResult: " + result, false);
        this.result = result;
        if (actionType != 0) {
            if (async) {
                new Thread(this).start();
                Thread.yield();
            } else {
                run();
            }
        }
        // Set last, after the volatile result, so a waiter that sees done also sees the stored
        // result.
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    public Object getResult() {
        return result;
    }

    /**
     * A timeout of -1 waits without limit. Otherwise it checks every 10 ms until done or until
     * timeout ms have passed, so a timeout of 100 gives about ten checks and returns null if
     * nothing arrived.
     */
    public Object waitForResult(long timeout) {
        long startTime = timeout == -1 ? -1 : System.currentTimeMillis();
        while (!isDone() && (timeout == -1 || Math.abs((System.currentTimeMillis() - startTime)) < timeout)) {
            AppUtils.sleepMillis(10L);
        }
        return getResult();
    }

    /**
     * Actions 1 and 2 only log the result, and only in debug mode; any other value does nothing.
     */
    public void run() {
        switch (actionType) {
            case 1:
                if (ResourceConfig.debugMode)
                    AppUtils.logMessage("RESULT_ACTION_RATE_ME: " + result, false);
                break;
            case 2:
                if (ResourceConfig.debugMode)
                    AppUtils.logMessage("RESULT_ACTION_AUTH_NOTIFY: " + result, false);
                break;
            default:
                break;
        }
    }
}
