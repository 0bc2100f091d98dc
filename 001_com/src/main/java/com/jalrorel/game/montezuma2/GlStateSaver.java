/*
 * Captures a fixed set of OpenGL ES 1.1 state into fields in one saveState call. Each integer
 * query writes into the shared scratch array intValues, and its value is copied out before the
 * next query overwrites it. Enabled flags for the two constant lists are stored in parallel
 * boolean arrays at matching indexes, so the flag at index i belongs to the constant at index i.
 */
package com.jalrorel.game.montezuma2;

import javax.microedition.khronos.opengles.GL11;

public class GlStateSaver {
	private static final int[] CAPABILITIES = { 3042, 3553, 2929, 3024, 2896, 2884, 3089 };
	/**
	 * Static, so all instances share these flags and each saveState call replaces what an earlier
	 * one recorded.
	 */
	private static final boolean[] capabilityEnabled = new boolean[CAPABILITIES.length];
	private static final int[] CLIENT_STATES = { 32886, 32885, 32888, 32884 };
	private static final boolean[] clientStateEnabled = new boolean[CLIENT_STATES.length];
	private int[] viewport = new int[4];
	private int matrixMode = 0;
	private int blendSrc = 0;
	private int blendDst = 0;
	private int perspectiveHint = 0;
	private int shadeModel = 0;
	private int textureBinding = 0;
	private int frontFace = 0;
	private int texEnvMode = 0;
	private int[] scissorBox = new int[4];
	/**
	 * Four slots because the largest copy here takes four values; single-value queries read only
	 * index 0.
	 */
	final int[] intValues = new int[4];
	final float[] matrixFloats = new float[16];

	public final void saveState(GL11 gl) {

		gl.glGetIntegerv(2978, intValues, 0);
		System.arraycopy(intValues, 0, viewport, 0, viewport.length);

		gl.glGetIntegerv(2976, intValues, 0);
		matrixMode = intValues[0];

		gl.glGetIntegerv(3041, intValues, 0);
		blendSrc = intValues[0];

		gl.glGetIntegerv(3040, intValues, 0);
		blendDst = intValues[0];

		gl.glGetIntegerv(3152, intValues, 0);
		perspectiveHint = intValues[0];

		gl.glGetIntegerv(2900, intValues, 0);
		shadeModel = intValues[0];

		gl.glGetIntegerv(32873, intValues, 0);
		textureBinding = intValues[0];

		gl.glGetIntegerv(2886, intValues, 0);
		frontFace = intValues[0];

		gl.glGetTexEnviv(8960, 8704, intValues, 0);
		texEnvMode = intValues[0];

		gl.glGetIntegerv(3088, intValues, 0);
		System.arraycopy(intValues, 0, scissorBox, 0, scissorBox.length);

		for (int capIndex = 0; capIndex < CAPABILITIES.length; capIndex++) {
			capabilityEnabled[capIndex] = gl.glIsEnabled(CAPABILITIES[capIndex]);
		}

		for (int capIndex = 0; capIndex < CLIENT_STATES.length; capIndex++) {
			clientStateEnabled[capIndex] = gl.glIsEnabled(CLIENT_STATES[capIndex]);
		}
	}
}
