/*
 * Shows a placeholder animation in place of an image until downloaded bytes arrive, then draws the
 * decoded bitmap through the inherited GameImage drawing. create builds the instance and hands it
 * to DownloadWorker, which later delivers the bytes through putData. The state field selects the
 * behaviour. With no name nothing is drawn and both sizes are 0. With a name the animation is
 * drawn and the sizes passed in are reported. After a successful decode the real bitmap and its
 * own size are used.
 */
package com.jalrorel.game.montezuma2;

import java.util.Calendar;

public class DownloadableImage
extends GameImage
implements KeyValueStore
{
	protected static AnimatedImage animation = AnimatedImage.create(24, 0);
	
	private final int stateNone = 0;
	private final int stateLocal = 1;
	private final int stateLoaded = 2;
	/**
	 * Written by putData and read by the drawing and size methods without a lock; volatile makes
	 * the switch to loaded visible to other threads that read it.
	 */
	private volatile int state;
	protected long lastFrameTime = 0;
	
	protected String name;
	protected String url;
	protected int width, height;

	protected DownloadableImage (String name, String url, int w, int h) {
		this.name = name;
		this.url = url;
		this.width = w;
		this.height = h;
		state = stateNone;
		if ((name != null) && name.length() > 0)
			state = stateLocal;
	}

	@Override
	public String getId() { return name; }

	@Override
	public String getType() { return url; }

	/** Creates the image and queues it for download. Until the data arrives
	 * a loading animation is shown.
	 * @param url Image file's URL.
	 * @param w Image width to be shown as loading animation.
	 * @param h Image height to be shown as loading animation.
	 */
	public static DownloadableImage create (String name, String url, int w, int h) {
		DownloadableImage di = new DownloadableImage(name, url, w, h);
		DownloadWorker.enqueue(di);
		return di;
	}

	@Override
	public void putData (byte[] data, String error) {
		// Only a non-null payload whose status text begins with "Ok" is decoded; otherwise the
		// status is logged and the current state is left unchanged.
		if (data == null || !error.startsWith("Ok")) {
			GameThread.instance.log("Img(" + url + ") dl: failed/" + error);
			return;
		}
		GameThread.instance.log("Img(" + url + ") dl: " + error);
		try {
			synchronized (this) {
				// If decoding throws, state is never set to loaded, so the animation keeps showing
				// and the logged message carries the exception text.
				bitmap = GameImage2.createImage(data, 0, data.length);
				state = stateLoaded;
			}
		}
		catch (Exception ex) {
			GameThread.instance.log("DlImg::onDlCmplt: invalid image received (" + url + ", " + name + " " + ex.getMessage());
		}
	}

	@Override
	public void draw (AbstractGraphics g, int dstX, int dstY, int anchor) {
		switch (state) {
			case stateLocal:
				drawAnimated(g, dstX, dstY, anchor);
				break;
			case stateLoaded:
				super.draw(g, dstX, dstY, anchor);
		}
	}

	@Override
	public void drawScaled (AbstractGraphics g, int xSrc, int ySrc, int width, int height, int ovlTransform, int dstX, int dstY, int anchor) {
		switch (state) {
			case stateLocal:
				drawAnimated(g, dstX, dstY, anchor);
				break;
			case stateLoaded:
				super.drawScaled(g, xSrc, ySrc, width, height, ovlTransform, dstX, dstY, anchor);
		}
	}

	protected void drawAnimated (AbstractGraphics g, int dstX, int dstY, int anchor) {
		long ms = Calendar.getInstance().getTime().getTime();
		long lftms = ms - lastFrameTime;
		// The 12 frames of 100 ms form a 1200 ms cycle measured from this image's lastFrameTime.
		// For example, 350 ms after it frame 3 is drawn; at 1250 ms lastFrameTime moves to now and
		// the remainder 50 gives frame 0.
		if (lftms >= 12 * 100) {
			lastFrameTime = ms;
			lftms %= 12 * 100;
		}
		animation.drawFrame(g, dstX, dstY, anchor, (int)(lftms / 100));
	}

	@Override
	public int getWidth () {
		int ret = 0;
		switch (state) {
			case stateLocal:
				ret = width;
				break;
			case stateLoaded:
				ret = super.getWidth();
				break;
		}
		return ret;
	}

	@Override
	public int getHeight () {
		int ret = 0;
		switch (state) {
			case stateLocal:
				ret = height;
				break;
			case stateLoaded:
				ret = super.getHeight();
				break;
		}
		return ret;
	}
}
