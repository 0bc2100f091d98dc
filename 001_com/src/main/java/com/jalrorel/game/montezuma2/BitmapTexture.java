package com.jalrorel.game.montezuma2;

import android.graphics.Bitmap;

/**
 * Pairs a texture id with its bitmap. ready starts false and is not set in this class.
 */
public class BitmapTexture {
	public int textureId = 0;
	public boolean ready = false;
	public Bitmap bitmap = null;

	public BitmapTexture(int textureId_, Bitmap bitmap_) {
		textureId = textureId_;
		bitmap = bitmap_;
	}

	@Override
	public String toString() {
		return ("{TextureInfo: " + textureId + " / " + bitmap + "}");
	}
}
