/*
 * Wraps a platform bitmap for drawing, region drawing, measuring and reading pixels. loadImage
 * resolves resource names under a fixed images folder and returns a shared placeholder image when
 * loading throws IOException.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;

public class GameImage {
	private static GameImage placeholder = loadImage("no_image");
	
	protected GameImage2 bitmap = null;

	public static GameImage loadImage (String resPath) {
		// Example: "hero" is loaded from "/yourcraft/images/hero.png".
		String path = "/yourcraft/images/" + resPath;
		GameImage ret = null;
		try {
			ret = new GameImage();
			ret.bitmap = GameImage2.createImage(path + ".png");
		} catch (IOException x) {
			GameThread.instance.log("GImage: \"" + path + "\" not found");
			ret = getPlaceholder();
		}
		return ret;
	}
	
	public static GameImage fromPixels (int w, int h, int[] pxls) {
		GameImage ret = new GameImage();
		ret.bitmap = GameImage2.createRGBImage(pxls, w, h, true);
		return ret;
	}
	
	public static GameImage getPlaceholder () {
		return placeholder;
	}
	
	public void draw (AbstractGraphics g, int dstX, int dstY, int anchor) {
		g.drawImage(bitmap, dstX, dstY, anchor);
	}

	public void drawScaled (AbstractGraphics g, int srcX, int srcY, int width, int height, int transform, int dstX, int dstY, int anchor) {
		g.drawRegion(bitmap, srcX, srcY, width, height, transform, dstX, dstY, anchor);
	}
	
	public int getWidth () { return bitmap.getWidth(); }
	public int getHeight () { return bitmap.getHeight(); }
	
	/**
	 * A width or height of -1 means the full image extent. Pixels are returned row by row with a
	 * stride equal to width, so a 4×3 request yields 12 ints.
	 */
	public int[] getPixels (int xOrig, int yOrig, int width, int height) {
		if (width == -1) width = getWidth();
		if (height == -1) height = getHeight();
		int[] ret = new int[width * height];
		bitmap.getRGB(ret, 0, width, xOrig, yOrig, width, height);
		return ret;
	}
}
