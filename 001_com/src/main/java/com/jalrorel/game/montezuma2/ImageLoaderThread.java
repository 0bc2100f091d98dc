/*
 * A background worker that empties AsyncImage.pendingLoads one image at a time while holding
 * AsyncImage.loaderLock. Each pass peeks at the head and loads the image if it is not yet loaded.
 * A failing HTTP image is re-queued once; any other failure marks it failed. The head entry is
 * then removed. When the queue is empty the thread clears AsyncImage.loaderThread, if it still
 * points to this thread, and ends, so the next enqueue() starts a new one.
 */
package com.jalrorel.game.montezuma2;

final class ImageLoaderThread extends Thread {

	@Override
	public void run() {

		if (GameConfig.debugMode) Utils.logMessage("AsynchImage start new Loader Thread! 2load=" + AsyncImage.pendingLoads.size(), false);

		synchronized (AsyncImage.loaderLock) {
			while (true) {
				AsyncImage image = null;
				try {
					synchronized (AsyncImage.pendingLoads) {
						if (AsyncImage.pendingLoads.size() > 0) {
							image = (AsyncImage)AsyncImage.pendingLoads.elementAt(0); // not remove now
						} else {
							// Because this is cleared under the queue lock, an enqueue() that runs
							// afterwards sees null and starts a new thread.
							if (AsyncImage.loaderThread == this) AsyncImage.loaderThread = null;
							return;
						}
					}

					Utils.sleepMillis(5);
					if (image != null) {
						if (!image.isLoaded() && image.url != null) {
							if (GameConfig.debugMode) Utils.logMessage("AsynchImage.Loader start loading: URL: '" + image.url + "', ani: " + image.isAnimated() + ", try: " + image.retryCount ,false);
							boolean loaded = image.loadImageData();
							if (GameConfig.debugMode) Utils.logMessage("AsynchImage.Loader loading result: " + loaded ,false);

							if (!loaded) {
								if (AsyncImage.getSourceType(image.url) == 2 && ++image.retryCount <= 1) // http
									AsyncImage.enqueue(image);
								else
									image.failed = true;
							}
						}

						synchronized (AsyncImage.pendingLoads) {
							AsyncImage.pendingLoads.removeElement(image);
						}
					}
				} catch (Exception e) {
					if (GameConfig.debugMode) Utils.logDebugObject("AsynchImage.Loader error:", true, e);
					if (image != null) {
						// An exception marks the image failed with no retry, and its entry is
						// removed so the loop moves on.
						image.failed = true;
						synchronized (AsyncImage.pendingLoads) {
							AsyncImage.pendingLoads.removeElement(image);
						}
					}
				}
			}
		}
	}
}
