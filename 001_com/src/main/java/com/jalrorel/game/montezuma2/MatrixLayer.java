/*
 * Graphics layer holding a dirty flag, an Android Matrix and a nine-value float buffer.
 */
package com.jalrorel.game.montezuma2;

import android.graphics.Matrix;

public class MatrixLayer extends AbstractGraphics {
	
	private boolean dirty = false;
	private final Matrix matrix2 = new Matrix();
	private final float[] matrixValues = new float[9];
}
