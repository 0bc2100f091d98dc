package com.jalrorel.game.montezuma2;

import android.graphics.Bitmap;

/**
 * Pairs a texture id with its bitmap. hasTexture starts false; GraphicsGL sets it once the bitmap
 * is uploaded and clears it when the texture is deleted.
 */
public class BitmapTexture {
	public int textureId = 0;
	public boolean hasTexture = false;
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
