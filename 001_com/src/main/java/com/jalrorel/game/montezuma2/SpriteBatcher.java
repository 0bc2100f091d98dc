/*
 * Turns one sprite taken from a texture region into two screen-space triangles with matching
 * texture coordinates. It applies one of eight transform codes, then an anchor, then the clip
 * rectangle of GraphicsGL. addQuad writes 12 ints per quad into the fixed-point arrays and returns
 * where they start, or -1 if clipping leaves nothing. draw uploads a run of quads and issues one
 * glDrawArrays call. Callers reset the batcher once a batch is drawn and check isFull before
 * adding.
 */
package com.jalrorel.game.montezuma2;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class SpriteBatcher {
	private final int vertexCoords[] = new int[15000 * 2];
	private final int texCoords[] = new int[15000 * 2];
	private final IntBuffer vertexBuffer = Utils.allocateIntBuffer(30000);
	private final IntBuffer texBuffer = Utils.allocateIntBuffer(30000);

	private int bufferOffset = 0;
	/**
	 * Corner orders for the two triangles, where corner 0 is left-bottom, 1 is left-top, 2 is
	 * right-top and 3 is right-bottom. Each later array starts one corner further on, which moves
	 * the fixed texture-coordinate pattern round the quad.
	 */
	private final static int indicesIdentity[] = new int[] { 0, 1, 2, 0, 2, 3 };
	private final static int indices90[] = new int[] { 1, 2, 3, 1, 3, 0 };
	private final static int indices180[] = new int[] { 2, 3, 0, 2, 0, 1 };
	private final static int indices270[] =  new int[] { 3, 0, 1, 3, 1, 2 };
	private int cornerIndex;
	private final int cornerCoords[][] = new int[4][2];

	private int batchStart = 0;

	/**
	 * Orientation matrices built for transform codes 0, 5, 3 and 6; the static block fills in
	 * their inverses.
	 */
	private final static Matrix rot0Matrix = Utils.createOrientationMatrix(0, 0, 0);
	private final static Matrix rot90Matrix = Utils.createOrientationMatrix(5, 0, 0);
	private final static Matrix rot180Matrix = Utils.createOrientationMatrix(3, 0, 0);
	private final static Matrix rot270Matrix = Utils.createOrientationMatrix(6, 0, 0);

	private final static Matrix inverseRot0 = new Matrix();
	private final static Matrix inverseRot90 = new Matrix();
	private final static Matrix inverseRot180 = new Matrix();
	private final static Matrix inverseRot270 = new Matrix();

	private int cornerOrder[] = null;

	private final Rect clipRect = new Rect();
	private final RectF uvRect = new RectF();
	private final Matrix textureMatrices[] = new Matrix[2];

	static {
		rot0Matrix.invert(inverseRot0);
		rot90Matrix.invert(inverseRot90);
		rot180Matrix.invert(inverseRot180);
		rot270Matrix.invert(inverseRot270);
	}

	SpriteBatcher() {
	}

	public final void flush() {
		reset();
	}
	
	/**
	 * Scratch fields for each call. addQuad sets each one before using it, so nothing carries over
	 * between quads.
	 */
	private int shift = 0;
	private boolean mapped = false;
	private boolean flipped;
	private int scaleX = 0;
	private int scaleY = 0;
	private int left16;
	private int top16;
	private int right16;
	private int bottom16;
	private float swapTemp = 0;

	/**
	 * transform must be one of the eight codes in the switch. Any other value leaves cornerOrder
	 * and the matrices as the previous call set them.
	 */
	public final int addQuad(GlTextureImage drawItem,int u, int v, int w, int h, int transform, int x, int y, int anchor) {
		batchStart = bufferOffset;
		final int width = w;
		final int height = h;
		scaleX = drawItem.textureWidth;
		scaleY = drawItem.textureHeight;

		clipRect.set(x, y, x + w, y + h);
		uvRect.set(u, v, u + w, v + h);
		flipped = false;
		switch (transform) {
		case 0:
		case 2:
			cornerOrder = indicesIdentity;
			textureMatrices[0] = null;
			textureMatrices[1] = null;
			if (transform == 2) {
				flipped = true;
			}
			break;
		case 5:
		case 7:
			// For these codes the screen rectangle is h wide and w tall. For example, w=40 and
			// h=20 at (10,10) give left 10, top 10, right 30, bottom 50.
			clipRect.right = clipRect.left + height; // switch width/height
			clipRect.bottom = clipRect.top + width;

			cornerOrder = indices90;
			textureMatrices[0] = rot90Matrix;
			textureMatrices[1] = inverseRot90;
			if (transform == 7)
				flipped = true;
			break;
		case 3:
		case 1:
			cornerOrder = indices180;
			textureMatrices[0] = rot180Matrix;
			textureMatrices[1] = inverseRot180;
			if (transform == 1)
				flipped = true;
			break;
		case 6:
		case 4:
			clipRect.right = clipRect.left + height; // switch width/height
			clipRect.bottom = clipRect.top + width;
			cornerOrder = indices270;
			textureMatrices[0] = rot270Matrix;
			textureMatrices[1] = inverseRot270;
			if (transform == 4) {
				flipped = true;
			}
			break;
		}

		// horizontal anchor: 1 = center, 8 = right
		if ((anchor & 1) == 1) {
			// Anchoring happens after the swap, so it uses the on-screen width. A width of 40 with
			// the centre anchor moves left from 10 to -10.
			shift = clipRect.width() >> 1;
			clipRect.left -= shift;
			clipRect.right -= shift;
		} else if ((anchor & 8) == 8) {
			shift = clipRect.width();
			clipRect.left -= shift;
			clipRect.right -= shift;
		}

		// vertical anchor: 2 = center, 32 = bottom
		if ((anchor & 2) == 2) {
			shift = clipRect.height() >> 1;
			clipRect.top -= shift;
			clipRect.bottom -= shift;
		} else if ((anchor & 32) == 32) {
			shift = clipRect.height();
			clipRect.top -= shift;
			clipRect.bottom -= shift;
		}

		mapped = false;

		// Clipping runs only when the clip rectangle differs from the view rectangle. Each clipped
		// edge trims uvRect by the same number of pixels.
		if (!GraphicsGL.clipRect.equals(GraphicsGL.viewRect)) {

			if (clipRect.left < GraphicsGL.clipRect.left) {
				// uvRect is mapped into screen orientation only once, however many edges get
				// clipped, so the pixel trims line up with the screen edges. The identity codes
				// have no matrix and skip the mapping.
				if (!mapped) {
					if (textureMatrices[0] != null) {
						textureMatrices[0].mapRect(uvRect);
					}
					mapped = true;
				}
				// A flipped sprite shows the right edge of its texture on the left of the screen,
				// so a left clip trims uvRect.right instead. With a clip left of 0 and a sprite
				// left of -10, 10 is subtracted from uvRect.right rather than added to
				// uvRect.left.
				if (flipped)
					uvRect.right -= (GraphicsGL.clipRect.left - clipRect.left);
				else
					uvRect.left += (GraphicsGL.clipRect.left - clipRect.left);
				clipRect.left = GraphicsGL.clipRect.left;
			}

			if (clipRect.top < GraphicsGL.clipRect.top) {
				if (!mapped) {
					if (textureMatrices[0] != null) {
						textureMatrices[0].mapRect(uvRect);
					}
					mapped = true;
				}
				uvRect.top += (GraphicsGL.clipRect.top - clipRect.top);
				clipRect.top = GraphicsGL.clipRect.top;
			}

			if (clipRect.right > GraphicsGL.clipRect.right) {
				if (!mapped) {
					if (textureMatrices[0] != null) {
						textureMatrices[0].mapRect(uvRect);
					}
					mapped = true;
				}
				if (flipped)
					uvRect.left += (clipRect.right - GraphicsGL.clipRect.right);
				else
					uvRect.right -= (clipRect.right - GraphicsGL.clipRect.right);
				clipRect.right = GraphicsGL.clipRect.right;
			}

			if (clipRect.bottom > GraphicsGL.clipRect.bottom) {
				if (!mapped) {
					if (textureMatrices[0] != null) {
						textureMatrices[0].mapRect(uvRect);
					}
					mapped = true;
				}
				uvRect.bottom -= (clipRect.bottom - GraphicsGL.clipRect.bottom);
				clipRect.bottom = GraphicsGL.clipRect.bottom;
			}
		}

		// An empty rectangle, whether fully clipped or zero-sized, writes nothing, returns -1 and
		// leaves bufferOffset unchanged.
		if (clipRect.isEmpty() == false) {
			// convert to 16.16 fixed point
			clipRect.left <<= 16;
			clipRect.top <<= 16;
			clipRect.right <<= 16;
			clipRect.bottom <<= 16;

			cornerCoords[0][0] = clipRect.left;
			cornerCoords[0][1] = clipRect.bottom;
			cornerCoords[1][0] = clipRect.left;
			cornerCoords[1][1] = clipRect.top;
			cornerCoords[2][0] = clipRect.right;
			cornerCoords[2][1] = clipRect.top;
			cornerCoords[3][0] = clipRect.right;
			cornerCoords[3][1] = clipRect.bottom;

			int coordIndex = 0;
			cornerIndex = 0;
			// Each of the six vertices takes the corner that cornerOrder names. This gives two
			// triangles that share the diagonal between the first and third listed corners.
			while (coordIndex < 12) {
				vertexCoords[bufferOffset + coordIndex] = cornerCoords[cornerOrder[cornerIndex]][0];
				vertexCoords[bufferOffset + coordIndex + 1] = cornerCoords[cornerOrder[cornerIndex]][1];
				coordIndex += 2;
				cornerIndex++;
			}

			// Maps the trimmed rectangle back into texture orientation before it is normalised.
			if (mapped && textureMatrices[1] != null)
				textureMatrices[1].mapRect(uvRect);

			// Swapping left and right mirrors the texture horizontally across the quad.
			if (flipped) {
				swapTemp = uvRect.left;
				uvRect.left = uvRect.right;
				uvRect.right = swapTemp;
			}

			// Normalises to 16.16 texture space, adding 1 to left and top and subtracting 1 from
			// right and bottom. For example, left 32 on a 256-wide texture gives (32<<16)/256 + 1
			// = 8193.
			left16 = (((int)uvRect.left << 16) / scaleX) + 1;
			top16 = (((int)uvRect.top << 16) / scaleY) + 1;
			right16 = (((int)uvRect.right << 16) / scaleX) - 1;
			bottom16 = (((int)uvRect.bottom << 16) / scaleY) - 1;

			texCoords[bufferOffset + 0] = left16;
			texCoords[bufferOffset + 1] = bottom16;
			texCoords[bufferOffset + 2] = left16;
			texCoords[bufferOffset + 3] = top16;
			texCoords[bufferOffset + 4] = right16;
			texCoords[bufferOffset + 5] = top16;

			texCoords[bufferOffset + 6] = left16;
			texCoords[bufferOffset + 7] = bottom16;
			texCoords[bufferOffset + 8] = right16;
			texCoords[bufferOffset + 9] = top16;
			texCoords[bufferOffset + 10] = right16;
			texCoords[bufferOffset + 11] = bottom16;

			bufferOffset += 12;

		} else {
			return -1;
		}

		return batchStart;
	}

	public final void draw(GL11 gl, int spriteId, int offset, int quadCount) {
		vertexBuffer.position(0);
		vertexBuffer.put(vertexCoords, offset, quadCount * 12);
		vertexBuffer.position(0);
		texBuffer.position(0);
		texBuffer.put(texCoords, offset, quadCount * 12);
		texBuffer.position(0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(2, GL10.GL_FIXED, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FIXED, 0, texBuffer);
		GraphicsGL.bindTexture(spriteId);
		
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, quadCount * 6);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	public final void reset() {
		bufferOffset = 0;
	}

	public final boolean isFull() {
		// Full once fewer than 12 of the 30000 ints remain.
		return bufferOffset > 29988;
	}
}
