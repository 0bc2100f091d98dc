/*
 * Collects coloured lines in 16.16 fixed point and draws a run of them as GL_LINES with texturing
 * and blending off. Each line takes 8 ints in both arrays. In the vertex array that is two
 * vertices at a 4-int stride, with only the first two ints of each used. In the color array one
 * RGBA colour is copied to both ends.
 */
package com.jalrorel.game.montezuma2;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class LineBatcher {
	private final int vertexCoords[] = new int[200 * 4];
	private final int colors[] = new int[200 * 4];
	private final IntBuffer vertexBuffer = Utils.allocateIntBuffer(200 * 4);
	private final IntBuffer colorBuffer = Utils.allocateIntBuffer(200 * 4);

	private int bufferOffset = 0;

	private int batchStart = 0;

	public final void flush() {
		reset();
	}

	/**
	 * Colour components in the range 0..255 become 16.16 fractions as (c<<16)/255, so 255 gives
	 * 65536 (1.0) and 128 gives 32896.
	 */
	public final int addLine(int x1, int y1, int x2, int y2, int r, int g, int b, int a) {

		batchStart = bufferOffset;

		vertexCoords[bufferOffset + 0] = x1 << 16;
		vertexCoords[bufferOffset + 1] = y1 << 16;

		vertexCoords[bufferOffset + 4] = x2 << 16;
		vertexCoords[bufferOffset + 5] = y2 << 16;

		r <<= 16;
		g <<= 16;
		b <<= 16;
		a <<= 16;
		r /= 255;
		g /= 255;
		b /= 255;
		a /= 255;

		colors[bufferOffset + 0] = r;
		colors[bufferOffset + 1] = g;
		colors[bufferOffset + 2] = b;
		colors[bufferOffset + 3] = a;

		colors[bufferOffset + 4] = r;
		colors[bufferOffset + 5] = g;
		colors[bufferOffset + 6] = b;
		colors[bufferOffset + 7] = a;
		bufferOffset += 8;

		return batchStart;
	}

	public final void drawLines(GL11 gl, int offset, int lineCount) {
		vertexBuffer.position(0);
		vertexBuffer.put(vertexCoords, offset, lineCount * 8);
		vertexBuffer.position(0);
		colorBuffer.position(0);
		colorBuffer.put(colors, offset, lineCount * 8);
		colorBuffer.position(0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		// Texture and blend are switched back on after the draw, whatever their state was before
		// the call.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);

		gl.glVertexPointer(2, GL10.GL_FIXED, 16, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffer);
		gl.glDrawArrays(GL10.GL_LINES, 0, lineCount * 2);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	public final void reset() {
		bufferOffset = 0;
	}

	public final boolean isFull() {
		// Full once fewer than 8 of the 800 ints remain; offset 792 still takes one more line.
		return bufferOffset > 4 * 200 - 8;
	}
}
