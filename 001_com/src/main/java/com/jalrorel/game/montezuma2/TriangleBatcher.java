/*
 * Collects flat-coloured triangles in 16.16 fixed point and draws a run of them with texturing and
 * blending off. Each triangle takes 12 ints in both arrays. In the vertex array that is three
 * vertices at a 4-int stride, and ints 2, 3, 6, 7, 10 and 11 of each entry are not written. In the
 * color array the same RGBA colour is stored for all three vertices.
 */
package com.jalrorel.game.montezuma2;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

final class TriangleBatcher {
	private final int vertexCoords[] = new int[100 * 12];
	private final int colors[] = new int[100 * 12];
	
	private final IntBuffer vertexBuffer = Utils.allocateIntBuffer(100 * 12);
	private final IntBuffer colorBuffer = Utils.allocateIntBuffer(100 * 12);

	private int bufferOffset = 0;

	private int batchStart = 0;

	public final void flush() {
		reset();
	}

	public final int addTriangle(int x0, int y0, int x1, int y1, int x2, int y2, int r, int g, int b, int a) {

		batchStart = bufferOffset;

		vertexCoords[bufferOffset + 0] = x0 << 16;
		vertexCoords[bufferOffset + 1] = y0 << 16;

		vertexCoords[bufferOffset + 4] = x1 << 16;
		vertexCoords[bufferOffset + 5] = y1 << 16;
		
		vertexCoords[bufferOffset + 8] = x2 << 16;
		vertexCoords[bufferOffset + 9] = y2 << 16;		

		// Maps 0..255 to 16.16 as (c<<16)/255, so 255 becomes 65536 (full intensity) and 0 stays
		// 0.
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
		
		colors[bufferOffset + 8] = r;
		colors[bufferOffset + 9] = g;
		colors[bufferOffset + 10] = b;
		colors[bufferOffset + 11] = a;		
		
		bufferOffset += 12;

		return batchStart;
	}

	/**
	 * offset is the value addTriangle returned for the first triangle of the run; triaCount*12
	 * ints are copied from there.
	 */
	public final void drawTriangles(GL11 gl, int offset, int triaCount) {
		vertexBuffer.position(0);
		vertexBuffer.put(vertexCoords, offset, triaCount * 12);
		vertexBuffer.position(0);
		colorBuffer.position(0);
		colorBuffer.put(colors, offset, triaCount * 12);
		colorBuffer.position(0);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);

		// The 16-byte stride skips the two unused ints after each x, y pair.
		gl.glVertexPointer(2, GL10.GL_FIXED, 16, vertexBuffer);
		gl.glColorPointer(4, GL10.GL_FIXED, 0, colorBuffer);

		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, triaCount * 3);
		
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
	}

	public final void reset() {
		bufferOffset = 0;
	}

	public final boolean isFull() {
		// Full once fewer than 12 of the 1200 ints remain; offset 1188 still takes one more
		// triangle.
		return bufferOffset > 12 * 100 - 12;
	}
}
