/*
 * Background worker that drains AsyncImage.loadQueue one image at a time while holding
 * AsyncImage.cacheLock for its whole life. Each pass peeks at the head of the queue, loads the
 * image if it isn't ready and has a url, and then removes it. A failed load of a URL of type 2 is
 * enqueued again while the incremented pendingCount is at most 1; other failures are marked failed
 * at once. When the queue is empty the thread clears AsyncImage.loaderThread if it still refers to
 * itself, and ends.
 */
package javax.microedition.core;

import javax.microedition.lcdui.AppUtils;
import javax.microedition.midlet.ResourceConfig;

final class ImageLoaderThread extends Thread {


    public void run() {
        if (ResourceConfig.debugMode) {
            AppUtils.logMessage("AsynchImage start new Loader Thread! 2load=" + AsyncImage.loadQueue.size(), false);
        }
        // cacheLock is held across the whole loop, including the load calls, not just for one
        // item.
        synchronized (AsyncImage.cacheLock) {
            for (; ;) {
                AsyncImage asynchImage = null;
                try {
                    synchronized (AsyncImage.loadQueue) {
                        if (AsyncImage.loadQueue.size() <= 0) {
                            // Clears the field only if it still points here, so a newer loader
                            // stored meanwhile is not erased.
                            if (AsyncImage.loaderThread == this) {
                                AsyncImage.loaderThread = null;
                            }
                            return;
                        }
                        // Peeks without removing, so the image stays queued while it loads.
                        asynchImage = (AsyncImage) AsyncImage.loadQueue.elementAt(0);
                    }
                    // Pauses 5 ms before each item.
                    AppUtils.sleepMillis(5L);
                    if (asynchImage != null) {
                        // Images that are already ready or have no url skip loading and just leave
                        // the queue.
                        if (!asynchImage.isReady() && asynchImage.url != null) {
                            if (ResourceConfig.debugMode) {
                                AppUtils.logMessage("AsynchImage.Loader start loading: URL: '" + asynchImage.url + "', ani: " + asynchImage.hasSecondUrl() + ", try: " + asynchImage.pendingCount, false);
                            }
                            boolean result = asynchImage.loadImageData();
                            if (ResourceConfig.debugMode) {
                                AppUtils.logMessage("AsynchImage.Loader loading result: " + result, false);
                            }
                            // With pendingCount starting at 0, the first failure raises it to 1
                            // and enqueues again; the next raises it to 2 and marks the image
                            // failed.
                            if (!result) {
                                int type = AsyncImage.getUrlType(asynchImage.url);
                                if ((type == 2) && (++asynchImage.pendingCount <= 1)) {
                                    AsyncImage.enqueue(asynchImage);
                                }
                                else {
                                    asynchImage.failed = true;
                                }
                            }
                        }
                        synchronized (AsyncImage.loadQueue) {
                            AsyncImage.loadQueue.removeElement(asynchImage);
                        }
                    }
                }
                catch (Exception e) {
                    // Exceptions are swallowed and the loop goes on. The image that threw is marked
                    // failed and leaves the queue, so later images still load.
                    if (ResourceConfig.debugMode) {
                        AppUtils.logDebugObject("AsynchImage.Loader error:", true, e);
                    }
                    if (asynchImage != null) {
                        asynchImage.failed = true;
                        synchronized (AsyncImage.loadQueue) {
                            AsyncImage.loadQueue.removeElement(asynchImage);
                        }
                    }
                }
            }
        }
    }
}
