/*
 * An image fetched from a URL by DownloadThread. create queues the request and returns at once.
 * onComplete, called with the downloaded bytes, decodes them and switches loadState. Until then,
 * draw shows a shared looping loading animation, and getWidth and getHeight report the placeholder
 * size, so layouts can use them before the download ends. With no URL, nothing is drawn and the
 * size is 0.
 */
package com.jalrorel.ui.screen;

import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.news.feed.DownloadRequest;
import com.jalrorel.news.feed.DownloadThread;
import com.jalrorel.graphics.GImage;

import java.util.Calendar;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RemoteImage extends GImage implements DownloadRequest
{
	protected String url;
	protected String id;

	protected int width;
	protected int height;

	// shown while the image is being downloaded
	protected static AnimatedImage loadingAnimation = AnimatedImage.create(24, 0);

	private final int STATE_PLACEHOLDER = 0;
	private final int STATE_LOCAL = 1;
	private final int STATE_LOADED = 2;

	/**
	 * volatile, so that a change made in onComplete is seen by the drawing and measuring code.
	 */
	private volatile int loadState;

	@Override
	public String getUrl()
	{
		return url;
	}

	@Override
	public String getCacheKey()
	{
		return id;
	}

	protected RemoteImage(String url, String id, int width, int height)
	{
		this.url = url;
		this.id = id;
		this.width = width;
		this.height = height;

		// without a url nothing is drawn
		loadState = STATE_PLACEHOLDER;

		if (url != null && url.length() > 0)
			loadState = STATE_LOCAL;
	}

	public static RemoteImage create(String url, String id, int width, int height)
	{
		RemoteImage ri = new RemoteImage(url, id, width, height);
		DownloadThread.enqueue(ri);

		return ri;
	}

	@Override
	public void onComplete(byte[] data, String error)
	{

		// Success needs both data and a status text starting with "Ok". On any failure, including
		// bytes that do not decode, loadState keeps its value, so a pending image goes on showing
		// the loading animation.
		if (data != null && error.startsWith("Ok"))
		{
			AppLoader.instance.log("Img(" + id + ") dl: " + error);

			try
			{
				synchronized (this)
				{
					// The state changes only after createImage has succeeded.
					image = Image.createImage(data, 0, data.length);
					loadState = STATE_LOADED;
				}
			}
			catch (Exception err)
			{
				AppLoader.instance.log("DlImg::onDlCmplt: invalid image received (" + id + ", " + url + " " + err.getMessage());
			}
		}
		else
		{
			AppLoader.instance.log("Img(" + id + ") dl: failed/" + error);
		}
	}

	protected long lastFrameTime = 0;

	@Override
	public void draw(Graphics g, int x, int y, int anchor)
	{
		switch (loadState)
		{
			// still downloading
			case STATE_LOCAL:
				paintTimed(g, x, y, anchor);
				break;

			// downloaded
			case STATE_LOADED:
				super.draw(g, x, y, anchor);
				break;
		}
	}

	@Override
	public void drawRegion(Graphics g, int xsrc, int ysrc, int width, int height, int transform, int x, int y, int anchor)
	{
		switch (loadState)
		{
			// still downloading
			case STATE_LOCAL:
				paintTimed(g, x, y, anchor);
				break;

			// downloaded
			case STATE_LOADED:
				super.drawRegion(g, xsrc, ysrc, width, height, transform, x, y, anchor);
				break;
		}
	}

	/**
	 * Runs in 1200 ms cycles and picks frame delta/100, that is 0 to 11; paintFrame wraps this by
	 * the animation's frame count, so 750 ms gives frame 7, which is drawn as 3 when there are
	 * four frames.
	 */
	protected void paintTimed(Graphics g, int x, int y, int anchor)
	{
		long now = Calendar.getInstance().getTime().getTime();

		long delta = now - lastFrameTime;

		if (delta >= 3 * 400)
		{
			lastFrameTime = now;
			delta %= 3 * 400;
		}

		int frame = (int)(delta / 100);
		loadingAnimation.paintFrame(g, x, y, anchor, frame);
	}

	@Override
	public int getWidth()
	{
		int res = 0;

		// In the placeholder state nothing matches and the result stays 0, so an image with no URL
		// takes no space.
		switch (loadState)
		{
			// still downloading
			case STATE_LOCAL:
				res = width;
				break;

			// downloaded
			case STATE_LOADED:
				res = super.getWidth();
				break;
		}

		return res;
	}

	@Override
	public int getHeight()
	{
		int res = 0;

		switch (loadState)
		{
			// still downloading
			case STATE_LOCAL:
				res = height;
				break;

			// downloaded
			case STATE_LOADED:
				res = super.getHeight();
				break;
		}

		return res;
	}
}
