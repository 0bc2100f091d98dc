/*
 * A GImage that draws one frame of a numbered sprite sequence through ResourceLoader instead of
 * holding a bitmap of its own. Its width and height are those of the stored frame. draw and
 * drawRegion ignore the anchor, the source region and the transform. paintFrame lets the caller
 * pick the frame, for example from a clock.
 */
package com.jalrorel.ui.screen;

import com.jalrorel.game.engine.AppLoader;
import com.jalrorel.graphics.GImage;
import com.jalrorel.graphics.ResourceLoader;

import javax.microedition.lcdui.Graphics;

public class AnimatedImage extends GImage
{
	public int sequence;
	public int frame;

	@Override
	public void drawRegion(Graphics g, int xsrc, int ysrc, int width, int height, int transform, int x, int y, int anchor)
	{
		ResourceLoader.drawFrame(g, x, y, sequence, frame);
	}

	public void paintFrame(Graphics g, int x, int y, int anchor, int frame)
	{
		// A single-frame sequence always draws frame 0. Larger indexes wrap modulo the count:
		// with count 4, frame 5 becomes 1, while frame 3 is drawn as is.
		if (ResourceLoader.getFrameCount(sequence) == 1)
		{
			frame = 0;
		}
		else if (ResourceLoader.getFrameCount(sequence) - 1 < frame)
		{
			frame %= ResourceLoader.getFrameCount(sequence);
		}

		ResourceLoader.drawFrame(g, x, y, sequence, frame);
	}

	@Override
	public void draw(Graphics g, int x, int y, int anchor)
	{
		ResourceLoader.drawFrame(g, x, y, sequence, frame);
	}

	@Override
	public int getWidth()
	{
		return ResourceLoader.getFrameWidth(sequence, frame);
	}

	@Override
	public int getHeight()
	{
		return ResourceLoader.getFrameHeight(sequence, frame);
	}

	/**
	 * Sequence and frame are stored without checks. On an exception the error is logged and null
	 * is returned, so callers may receive null.
	 */
	public static AnimatedImage create(int sequence, int frame)
	{
		AnimatedImage newObj = null;

		try {
			newObj = new AnimatedImage();
			newObj.sequence = sequence;
			newObj.frame = frame;
		} catch (Exception error) {
			AppLoader.instance.log("GImage::loadFromAnimation: \"" + error.getMessage());
			newObj = null;
		}

		return newObj;
	}
}
