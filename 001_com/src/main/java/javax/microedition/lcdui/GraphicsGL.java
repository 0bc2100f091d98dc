/*
 * Draws the canvas API through OpenGL ES 1.x on an EGL window surface. The EGL/GL context, the
 * render batcher, the clip and viewport rectangles and the texture bookkeeping are all static, so
 * every instance draws through one shared context. initGraphics creates the context and sets the
 * 2D projection, and beginFrame clears the screen and resets per-frame state. Drawing calls
 * translate their coordinates and queue geometry in the batcher, and endFrame flushes it, swaps
 * buffers and flags a lost context. Images become power-of-two textures on first use, released
 * textures are queued and deleted in bulk, and text is cut glyph by glyph from a font atlas built
 * on first use.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.midlet.AppCtrl;
import javax.microedition.midlet.ResourceConfig;

public class GraphicsGL extends MatrixCanvas {

	/**
	 * Scratch rectangle reused by setClip to hold the translated request before it is intersected
	 * with the viewport.
	 */
	private static final Rect tempRect = new Rect();
	private static final Rect scratchRect = new Rect(0, 0, 0, 0);
	public static boolean glReady = false;
	private static boolean glStateInitialized = false;
	private static final GlStateSnapshot glState = new GlStateSnapshot();
	/**
	 * Id last passed to glBindTexture; bindTexture only relies on it while textureBound is true.
	 */
	private static int boundTexture = 0;
	private static boolean textureBound = false;
	private static boolean useGL11 = true;
	private static final RenderBatcher batch = new RenderBatcher();
	private static BaseImage whiteTexture = null;
	private static BaseImage fontTexture = null;
	private static TextFont font3 = null;
	/**
	 * Maps each atlas character to {x, y, width, height} of its glyph inside fontTexture; filled
	 * by buildFontTexture.
	 */
	private static final HashMap<Character, int[]> glyphRects = new HashMap();
	public static boolean initialized = false;
	private static boolean scaled = true;
	private static GL11 gl = null;
	private static EGL10 egl = null;
	private static EGLDisplay eglDisplay;
	private static EGLSurface eglSurface;
	private static EGLContext eglContext;
	public static boolean contextLost = false;
	public static boolean pendingFlag = false;
	private static final int[] cropRect = new int[4];
	private static final int[] textureIdBuffer = new int[1];
	private static final Paint paint3 = new Paint();
	private static final Canvas bitmapCanvas = new Canvas();
	protected static final Rect clipRect = new Rect(0, 0, 0, 0);
	protected static final Rect viewportRect = new Rect(0, 0, 0, 0);
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	private static int texWidth = 0;
	private static int texHeight = 0;
	private static int bitmapWidth = 0;
	private static int bitmapHeight = 0;
	private static final int[] deleteIdBuffer = new int[1];
	/**
	 * Texture ids waiting for one bulk glDeleteTextures; pendingDeleteCount counts the valid
	 * entries, and both are guarded by synchronizing on this array.
	 */
	protected static final int[] pendingDeleteIds = new int[200];
	protected static int pendingDeleteCount = 0;
	protected static final Vector<GLImage> textureList = new Vector();
	protected static final Vector<Texture> texturesToRelease = new Vector();
	private static int spareCount = 0;
	private boolean hasPendingState = false;
	int cacheStamp = 0;
	int cacheIndex = 0;
	int cacheSize = 0;
	int lastFlags = 0;
	int lastMode = 0;
	boolean dirty2 = false;
	int lastX = 0;
	int lastY = 0;

	/**
	 * Reads the colour back through getColor so GL gets exactly what the parent stored; each
	 * channel is scaled to 0..1, so 0xFF8000 gives 1.0, about 0.502 and 0.0, and alpha is passed
	 * as 0.
	 */
	@Override
	public void setRgbColor(int r, int g, int b) {
		super.setRgbColor(r, g, b);
		int color = this.getColor();
		gl.glColor4f((float)((color >> 16) & 255) / 255.0F, (float)((color >> 8) & 255) / 255.0F, (float)(color & 255) / 255.0F, 0.0F);
	}

	@Override
	public void setColor(int color) {
		super.setColor(color);
		color = this.getColor();
		gl.glColor4f((float)((color >> 16) & 255) / 255.0F, (float)((color >> 8) & 255) / 255.0F, (float)(color & 255) / 255.0F, 0.0F);
	}

	/**
	 * The clip is kept in absolute, translated coordinates and limited to the viewport; with a
	 * 240x320 viewport and no translation, setClip(-10, 0, 50, 50) leaves (0, 0)-(40, 50). A
	 * negative size or no overlap collapses it to a 1x1 rectangle at the origin.
	 */
	@Override
	public void setClip(int x, int y, int width, int height) {
		if(!glReady) {
			// Sets up GL state on the first drawing call after initGraphics; the same guard is
			// repeated in each drawing method.
			setupFrame();
		}

		x += translateX;
		y += translateY;
		tempRect.set(x, y, x + width, y + height);
		if(width < 0 || height < 0 || !clipRect.setIntersect(viewportRect, tempRect)) {
			clipRect.set(0, 0, 1, 1);
		}

		updateClip();
	}

	@Override
	public void drawImage(BaseImage image, int x, int y, int anchor) {
		this.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
	}

	/**
	 * The 64x64 texture of one constant pixel value is built once and cached in whiteTexture; each
	 * call then draws a screen-sized region of it at the origin with anchor 0.
	 */
	@Override
	public void flush() {
		if(whiteTexture == null) {
			int[] imagePixels = new int[4096];

			for(int i = 0; i < imagePixels.length; i++) {
				imagePixels[i] = 335544320;
			}

			whiteTexture = BaseImage.createImage(imagePixels, 64, 64, true);
		}

		this.drawRegion(whiteTexture, 0, 0, AppCtrl.screenWidth, AppCtrl.screenHeight, 0, 0, 0, 0);
	}

	private static final GLImage prepareTexture(BaseImage image) {
		// Drains the delete queue once it holds more than 100 of its 200 slots, before this call
		// may create more GL textures.
		if(pendingDeleteCount > 100) {
			flushDeletedTextures();
		}

		// The cast requires every image reaching GL drawing to be a GLImage; any other BaseImage
		// throws ClassCastException.
		GLImage glImage = (GLImage)image;
		// Uploads when the image asks for it or when its texture was marked unloaded by
		// releaseTexture or deleteTexture.
		if(glImage.needsUpload || !glImage.texture.loaded) {
			uploadTexture(glImage);
		}

		return glImage;
	}

	public static void bindTexture(int textureId) {
		if(textureId != boundTexture || !textureBound) {
			boundTexture = textureId;
			textureBound = true;
			gl.glBindTexture('\u0de1', textureId);
		}

	}

	@Override
	public void fillTriangle3(int x1, int y1, int x2, int y2, int x3, int y3) {
		// Each vertex moves by the translation plus one pixel, the same extra pixel drawLine and
		// fillRect add; the triangle is only queued in the batcher with the current colour.
		x1 += translateX + 1;
		y1 += translateY + 1;
		x2 += translateX + 1;
		y2 += translateY + 1;
		x3 += translateX + 1;
		y3 += translateY + 1;
		if(!glReady) {
			setupFrame();
		}

		batch.fillTriangle(x1, y1, x2, y2, x3, y3, this.getColor());
	}

	@Override
	public void drawLine(int x1, int y1, int x2, int y2) {
		x1 += translateX + 1;
		y1 += translateY + 1;
		x2 += translateX + 1;
		y2 += translateY + 1;
		if(!glReady) {
			setupFrame();
		}

		batch.drawLine(x1, y1, x2, y2, this.getColor());
	}

	@Override
	public void fillRect(int x, int y, int width, int height) {
		// Only the top-left corner is offset, and the batcher gets two corners, so fillRect(0, 0,
		// 10, 5) without translation queues (1, 1)-(11, 6).
		x += translateX + 1;
		y += translateY + 1;
		if(!glReady) {
			setupFrame();
		}

		batch.fillQuad(x, y, x + width, y + height, this.getColor());
	}

	/**
	 * Passes untranslated corners because drawLine adds the translation itself; the far edges are
	 * drawn at x + width and y + height.
	 */
	@Override
	public void drawRect(int x, int y, int width, int height) {
		if(!glReady) {
			setupFrame();
		}

		this.drawLine(x, y, x + width, y);
		this.drawLine(x + width, y, x + width, y + height);
		this.drawLine(x + width, y + height, x, y + height);
		this.drawLine(x, y + height, x, y);
	}

	/**
	 * The clip accessors turn the stored absolute clip back into the caller's translated
	 * coordinates; width and height need no conversion.
	 */
	@Override
	public int getClipY3() {
		return clipRect.top - translateY;
	}

	@Override
	public int getClipHeight3() {
		return clipRect.height();
	}

	@Override
	public int getClipX3() {
		return clipRect.left - translateX;
	}

	@Override
	public int getClipWidth3() {
		return clipRect.width();
	}

	/**
	 * The arc sizes are not used; the outline is the same as drawRect.
	 */
	@Override
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		this.drawRect(x, y, width, height);
	}

	// Two crossing rectangles plus four quarter-circle fans with a fixed radius, drawn as triangles.
	@Override
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		// totalVertices counts floats: 24 triangles of 3 points with 2 floats each, that is 4 band
		// triangles (24 floats) plus 5 fan triangles for each of 4 corners (120 floats), 144 in
		// all.
		int angularSteps = 5;
		int cornerRadius = 40;
		int totalVertices = 6 * (4 * angularSteps) + 24;
		float[] vertexData = new float[totalVertices];
		int index = 0;
		// The first two triangles fill the vertical band from x + 40 to x + width - 40 over the
		// full height, and the next two fill the horizontal band across the full width from y + 40
		// to y + height - 40. Width and height need to be at least 80 for the bands and corners
		// not to overlap.
		vertexData[index++] = (float)(x + cornerRadius);
		vertexData[index++] = (float)y;
		vertexData[index++] = (float)(x + cornerRadius);
		vertexData[index++] = (float)(y + height);
		vertexData[index++] = (float)(x + width - cornerRadius);
		vertexData[index++] = (float)(y + height);
		vertexData[index++] = (float)(x + width - cornerRadius);
		vertexData[index++] = (float)(y + height);
		vertexData[index++] = (float)(x + width - cornerRadius);
		vertexData[index++] = (float)y;
		vertexData[index++] = (float)(x + cornerRadius);
		vertexData[index++] = (float)y;
		vertexData[index++] = (float)x;
		vertexData[index++] = (float)(y + cornerRadius);
		vertexData[index++] = (float)x;
		vertexData[index++] = (float)(y + height - cornerRadius);
		vertexData[index++] = (float)(x + width);
		vertexData[index++] = (float)(y + height - cornerRadius);
		vertexData[index++] = (float)(x + width);
		vertexData[index++] = (float)(y + height - cornerRadius);
		vertexData[index++] = (float)(x + width);
		vertexData[index++] = (float)(y + cornerRadius);
		vertexData[index++] = (float)x;
		vertexData[index++] = (float)(y + cornerRadius);
		// Each quarter circle is split into 5 steps of pi/10 radians (18 degrees).
		float angleIncrement = (float)(1.5707963267948966D / (double)angularSteps);
		float angle = 0.0F;

		float x3;
		float y3;
		int t;
		// Top-left fan around (x + 40, y + 40): subtracting cos and sin puts points up and left,
		// from (x, y + 40) at angle 0 to (x + 40, y) at pi/2.
		for(t = 0; t < angularSteps; ++t) {
			vertexData[index++] = (float)(x + cornerRadius);
			vertexData[index++] = (float)(y + cornerRadius);
			x3 = (float)((double)(x + cornerRadius) - (double)cornerRadius * Math.cos(angle + angleIncrement));
			y3 = (float)((double)(y + cornerRadius) - (double)cornerRadius * Math.sin(angle + angleIncrement));
			vertexData[index++] = x3;
			vertexData[index++] = y3;
			x3 = (float)((double)(x + cornerRadius) - (double)cornerRadius * Math.cos(angle));
			y3 = (float)((double)(y + cornerRadius) - (double)cornerRadius * Math.sin(angle));
			vertexData[index++] = x3;
			vertexData[index++] = y3;
			angle += angleIncrement;
		}

		angle = 0.0F;

		// Top-right fan: cos is added and sin subtracted, so points run from (x + width, y + 40)
		// up to (x + width - 40, y).
		for(t = 0; t < angularSteps; ++t) {
			vertexData[index++] = (float)(x + width - cornerRadius);
			vertexData[index++] = (float)(y + cornerRadius);
			float x2 = (float)((double)(x + width - cornerRadius) + (double)cornerRadius * Math.cos(angle));
			y3 = (float)((double)(y + cornerRadius) - (double)cornerRadius * Math.sin(angle));
			vertexData[index++] = x2;
			vertexData[index++] = y3;
			x3 = (float)((double)(x + width - cornerRadius) + (double)cornerRadius * Math.cos(angle + angleIncrement));
			y3 = (float)((double)(y + cornerRadius) - (double)cornerRadius * Math.sin(angle + angleIncrement));
			vertexData[index++] = x3;
			vertexData[index++] = y3;
			angle += angleIncrement;
		}

		angle = 0.0F;

		// Bottom-left fan: points go left and down from the centre (x + 40, y + height - 40).
		for(t = 0; t < angularSteps; ++t) {
			vertexData[index++] = (float)(x + cornerRadius);
			vertexData[index++] = (float)(y + height - cornerRadius);
			x3 = (float)((double)(x + cornerRadius) - (double)cornerRadius * Math.cos(angle));
			y3 = (float)((double)(y + height - cornerRadius) + (double)cornerRadius * Math.sin(angle));
			vertexData[index++] = x3;
			vertexData[index++] = y3;
			x3 = (float)((double)(x + cornerRadius) - (double)cornerRadius * Math.cos(angle + angleIncrement));
			y3 = (float)((double)(y + height - cornerRadius) + (double)cornerRadius * Math.sin(angle + angleIncrement));
			vertexData[index++] = x3;
			vertexData[index++] = y3;
			angle += angleIncrement;
		}

		angle = 0.0F;

		// Bottom-right fan: cos and sin are both added, so points reach down and right of (x +
		// width - 40, y + height - 40).
		for(t = 0; t < angularSteps; ++t) {
			vertexData[index++] = (float)(x + width - cornerRadius);
			vertexData[index++] = (float)(y + height - cornerRadius);
			float x1 = (float)((double)(x + width - cornerRadius) + (double)cornerRadius * Math.cos(angle + angleIncrement));
			y3 = (float)((double)(y + height - cornerRadius) + (double)cornerRadius * Math.sin(angle + angleIncrement));
			vertexData[index++] = x1;
			vertexData[index++] = y3;
			x3 = (float)((double)(x + width - cornerRadius) + (double)cornerRadius * Math.cos(angle));
			y3 = (float)((double)(y + height - cornerRadius) + (double)cornerRadius * Math.sin(angle));
			vertexData[index++] = x3;
			vertexData[index++] = y3;
			angle += angleIncrement;
		}

		// Emits 4 * 5 + 4 = 24 triangles of six floats each, passing each triangle's points in
		// reverse order; the float fan points are truncated to int, and fillTriangle3 then adds
		// the translation.
		for(t = 0; t < angularSteps * 4 + 4; ++t) {
			this.fillTriangle3((int)vertexData[t * 6 + 4], (int)vertexData[t * 6 + 5], (int)vertexData[t * 6 + 2], (int)vertexData[t * 6 + 3], (int)vertexData[t * 6], (int)vertexData[t * 6 + 1]);
		}

	}

	@Override
	public void drawRegion(BaseImage image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
		if(!glReady) {
			setupFrame();
		}

		GLImage glImage = prepareTexture(image);
		if(glImage != null) {
			// Only the destination is translated; source coordinates stay in image space, and the
			// transform and anchor are left to the batcher.
			x_dest += translateX;
			y_dest += translateY;
			batch.drawImage(glImage, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
		}

	}

	@Override
	public void drawImageTransformed(BaseImage img, int x, int y, int width, int height, int dstX, int dstY, int numQuads, int[] data) {
		if(!glReady) {
			setupFrame();
		}

		GLImage glImage = prepareTexture(img);
		if(glImage != null) {
			dstX += translateX;
			dstY += translateY;
			int dataOffset = 0;

			// data holds 6 ints per quad, so it needs at least numQuads * 6 entries; each group is
			// copied into a fresh array, and every quad uses the same source region and translated
			// destination.
			for(int i = 0; i < numQuads; ++i) {
				int[] quadData = new int[]{data[dataOffset + 0], data[dataOffset + 1], data[dataOffset + 2], data[dataOffset + 3], data[dataOffset + 4], data[dataOffset + 5]};
				batch.drawMesh(glImage, x, y, width, height, dstX, dstY, quadData);
				dataOffset += 6;
			}
		}

	}

	@Override
	public void drawString3(String text, int x, int y, int anchor) {
		if(text != null) {
			// The glyph atlas is built on the first text draw.
			if(fontTexture == null) {
				buildFontTexture();
			}

			// Anchor bits shift the start point: 1 centres on half the measured width, 8
			// right-aligns, 0x40 raises it by half the font size and 0x20 by the full size. With
			// width 60, size 12 and anchor 1 | 0x20 at (100, 50), drawing starts at (70, 38).
			if((anchor & 1) == 1) {
				x -= font3.measureWidth(text) >> 1;
			}

			if((anchor & 8) == 8) {
				x -= font3.measureWidth(text);
			}

			if((anchor & 0x40) == 64) {
				y -= font3.getSize() >> 1;
			}

			if((anchor & 0x20) == 32) {
				y -= font3.getSize();
			}

			// Each glyph is drawn with anchor 20 at the pen position, which then advances by the
			// glyph width; characters missing from the atlas are skipped without moving the pen.
			for(int i = 0; i < text.length(); ++i) {
				char ch = text.charAt(i);
				int[] rect = (int[])((int[])glyphRects.get(Character.valueOf(ch)));
				if(rect != null) {
					this.drawRegion(fontTexture, rect[0], rect[1], rect[2], rect[3], 0, x, y, 20);
					x += rect[2];
				}
			}
		}

	}

	/**
	 * Wraps the fixed character set into lines at most 128 pixels wide, draws every character in
	 * white into an image of that width, and records where each one lands.
	 */
	private static final void buildFontTexture() {
		font3 = TextFont.getDefaultFont();
		Vector lines = AppUtils.wrapText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!?,.:;@#$%^&*(){}[]_|-+=/\\ ", font3, 128, new char[0]);
		// This local texHeight shadows the static field; it only sizes the image, and the static
		// value used by createTexture is unchanged.
		int texHeight = lines.size() * font3.getSize();
		if(ResourceConfig.debugMode) {
			AppUtils.logMessage("[GL] Gen font: 128x" + texHeight, false);
		}

		BaseImage img = BaseImage.createImage(128, texHeight);
		EmptyGraphics g = img.getGraphics();
		g.setColor(16777215);
		g.setFont(font3);
		int y = 0;

		for(int lineIndex = 0; lineIndex < ((Vector)lines).size(); lineIndex++) {
			String line = (String)((Vector)lines).elementAt(lineIndex);
			int x = 0;

			for(int i = 0; i < line.length(); ++i) {
				char ch = line.charAt(i);
				int cw = font3.measureWidth(String.valueOf(ch));
				g.drawChar3(ch, x, y, 20);
				// Every glyph rectangle is a full font size tall; a character occurring twice
				// would keep its last position.
				glyphRects.put(Character.valueOf(ch), new int[]{x, y, cw, font3.getSize()});
				x += cw;
			}

			y += font3.getSize();
		}

		fontTexture = img;
	}

	/**
	 * flag is only stored in scaled; the viewport always starts at the origin and covers w by h,
	 * and setupFrame passes screenWidth and screenHeight to setupGl.
	 */
	public static final void setSize(int w, int h, boolean flag) {
		scaled = flag;
		screenWidth = w;
		screenHeight = h;
		viewportRect.set(0, 0, screenWidth, screenHeight);
	}

	public static void initGraphics(SurfaceHolder sh, int width, int height) {
		if(ResourceConfig.debugMode) {
			AppUtils.logMessage("[GL] ====== GraphicsGL.init(" + sh + ", " + width + ", " + height + ") BEGIN", false);
		}

		// Clearing glReady and textureBound makes setupFrame rebuild the matrices and the next
		// bind reach GL.
		glReady = false;
		textureBound = false;
		// initEgl must run first because setupFrame does nothing while gl is null, and setupGl
		// reads the size stored by setSize.
		initEgl(sh);
		setSize(width, height, false);
		setupFrame();
		batch.init(gl);
		// releaseTexture only queues while initialized is true, which this method sets at its end,
		// so ids are queued here only when an earlier init was not followed by destroyGraphics.
		releaseAllTextures();
		flushDeletedTextures();
		// A GL error at this point throws, leaving initialized false.
		checkGlError("init", true);
		initialized = true;
		if(ResourceConfig.debugMode) {
			AppUtils.logMessage("[GL] ====== GraphicsGL.init(" + sh + ", " + width + ", " + height + ") END", false);
		}

	}

	public static void initEgl(SurfaceHolder sh) {
		egl = (EGL10)EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(eglDisplay, version);
		// The attribute list asks for a zero depth size and ends with EGL_NONE; only the first
		// matching config is used.
		int[] configSpec = new int[]{12325, 0, 12344};
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_config = new int[1];
		egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, num_config);
		EGLConfig eglConfig = configs[0];
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, (int[])null);
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, sh, (int[])null);
		// Makes the context current on the calling thread; gl is then taken from that context.
		egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
		gl = (GL11)((GL11)eglContext.getGL());
		checkGlError("initGL", true);
	}

	public static void destroyGraphics() {
		try {
			// Textures are queued and deleted while the context still exists, then initialized is
			// cleared so later releaseTexture calls queue nothing, before the context is unbound
			// and the surface, context and display are torn down.
			if(egl != null && gl != null) {
				AppUtils.collectGarbage();
				releaseAllTextures();
				flushDeletedTextures();
				initialized = false;
				flushDeletedTextures();
				AppUtils.collectGarbage();
				egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				egl.eglDestroySurface(eglDisplay, eglSurface);
				egl.eglDestroyContext(eglDisplay, eglContext);
				egl.eglTerminate(eglDisplay);
			}

			// With gl and egl null, uploadTexture, createTexture and setupFrame skip their GL
			// work; any exception above is printed and swallowed.
			gl = null;
			egl = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static final void uploadTexture(GLImage image) {
		if(gl != null && image != null && image.texture.bitmap != null) {
			// A loaded texture is deleted at once rather than queued, and queued deletes are
			// flushed before a new id is generated.
			if(image.texture.loaded) {
				deleteTexture(image.texture);
			}

			if(pendingDeleteCount > 0) {
				flushDeletedTextures();
			}

			createTexture(image.texture);
			// createTexture leaves its sizes in static fields: depth gets the padded texture
			// width, flags the padded height, and width and height the bitmap size, so a 100x30
			// bitmap gives 128, 32, 100 and 30.
			image.depth = texWidth;
			image.flags = texHeight;
			image.width = bitmapWidth;
			image.height = bitmapHeight;
			image.needsUpload = false;
		}

	}

	public static void createTexture(Texture texture) {
		if(gl != null) {
			gl.glGenTextures(1, textureIdBuffer, 0);
			int id = textureIdBuffer[0];
			// This binds through bindTexture, so boundTexture follows the new texture. The bind
			// always reaches GL, as the id may be one just deleted.
			textureBound = false;
			bindTexture(id);
			// Minification uses nearest and magnification linear filtering, both axes clamp to the
			// edge, and replace mode makes the texture colour ignore the current GL colour.
			gl.glTexParameterf('\u0de1', 10241, 9728.0F);
			gl.glTexParameterf('\u0de1', 10240, 9729.0F);
			gl.glTexParameterf('\u0de1', 10242, 33071.0F);
			gl.glTexParameterf('\u0de1', 10243, 33071.0F);
			gl.glTexEnvf(8960, 8704, 7681.0F);
			// Starting at 2 makes 2 the smallest size; a 100-pixel-wide bitmap doubles 2, 4, ...
			// up to 128, and a 1-pixel one still gets 2.
			texHeight = 2;
			texWidth = 2;
			bitmapWidth = texture.bitmap.getWidth();
			bitmapHeight = texture.bitmap.getHeight();

			// Texture sizes are rounded up to powers of two.
			while(texWidth < bitmapWidth) {
				texWidth <<= 1;
			}

			while(texHeight < bitmapHeight) {
				texHeight <<= 1;
			}

			if(ResourceConfig.debugMode) {
				AppUtils.logMessage("[GL] New tex: " + id + "(" + texWidth + ", " + texHeight + ")", false);
			}

			// The source goes into the top-left corner of a padded bitmap in
			// ResourceConfig.lowColorFormat; it is recycled after upload because texImage2D has
			// already copied its pixels to GL.
			Bitmap bitmap = Bitmap.createBitmap(texWidth, texHeight, ResourceConfig.lowColorFormat);
			bitmapCanvas.setBitmap(bitmap);
			bitmapCanvas.drawBitmap(texture.bitmap, 0.0F, 0.0F, paint3);
			GLUtils.texImage2D('\u0de1', 0, bitmap, 0);
			// The crop rectangle starts at the bottom row and has a negative height, so it covers
			// only the bitmap area, flipped vertically.
			cropRect[0] = 0;
			cropRect[1] = bitmapHeight;
			cropRect[2] = bitmapWidth;
			cropRect[3] = -bitmapHeight;
			bitmap.recycle();
			// 35741 = GL_TEXTURE_CROP_RECT_OES
			gl.glTexParameteriv('\u0de1', 35741, cropRect, 0);
			texture.glId = id;
			texture.loaded = true;
			checkGlError("GLErr4", false);
		} else {
			Log.e("GL", "GL is NULL");
		}

	}

	protected static final void deleteTexture(Texture texture) {
		// Deletes immediately on the GL context, so gl must be set; the lock guards the shared
		// one-element id buffer.
		synchronized(deleteIdBuffer) {
			if(ResourceConfig.debugMode) {
				AppUtils.logMessage("[GL] Del tex: " + texture.glId, false);
			}

			deleteIdBuffer[0] = texture.glId;
			texture.loaded = false;
			gl.glDeleteTextures(1, deleteIdBuffer, 0);
		}

	}

	protected static final void flushDeletedTextures() {
		// Shares the pendingDeleteIds lock with releaseTexture, so no id can be added while the
		// batch is deleted and the count reset.
		synchronized(pendingDeleteIds) {
			if(pendingDeleteCount > 0) {
				if(ResourceConfig.debugMode) {
					AppUtils.logMessage("[GL] Del texes, cnt: " + pendingDeleteCount, false);
				}

				gl.glDeleteTextures(pendingDeleteCount, pendingDeleteIds, 0);
				pendingDeleteCount = 0;
			}
		}

	}

	public static final void releaseTexture(Texture texture) {
		// Clearing loaded before queueing keeps a second call from queueing the same id twice; a
		// full queue of 200 is flushed first, and glId is left as it was.
		if(initialized && texture.loaded) {
			synchronized(pendingDeleteIds) {
				if(pendingDeleteCount >= pendingDeleteIds.length) {
					flushDeletedTextures();
				}

				texture.loaded = false;
				pendingDeleteIds[pendingDeleteCount++] = texture.glId;
			}
		}

	}

	private static final void releaseAllTextures() {
		// The list is not cleared; textures already released are skipped by the loaded check in
		// releaseTexture.
		synchronized(texturesToRelease) {
			int count = texturesToRelease.size();
			if(count > 0) {
				for(int i = 0; i < count; ++i) {
					Texture texture = (Texture)texturesToRelease.get(i);
					if(texture != null) {
						releaseTexture(texture);
					}
				}
			}

		}
	}

	public static final void beginFrame() {
		// 16640 clears the colour and depth buffers; the clip returns to the full viewport, the
		// next bind is forced through and any queued geometry is dropped.
		gl.glClear(16640);
		clipRect.set(viewportRect);
		textureBound = false;
		batch.clear();
	}

	public static final void endFrame() {
		// Queued geometry must be flushed before the swap, or it would not reach this frame.
		batch.flush();
		batch.clear();
		egl.eglSwapBuffers(eglDisplay, eglSurface);
		// 12302 is the EGL context-lost error; the flag is only set here, for other code to act
		// on.
		if(egl.eglGetError() == 12302) {
			System.out.println("EGL11.EGL_CONTEXT_LOST");
			contextLost = true;
		}

	}

	/**
	 * Returns true only when gl exists and glGetError reports no error; with gl null the error
	 * stays -1 and counts as a failure, which throws when throwException is set.
	 */
	public static boolean checkGlError(String label, boolean throwException) {
		int error = -1;
		if(gl != null) {
			error = gl.glGetError();
			if(error == 0) {
				return true;
			}
		}

		Log.e("OGL_GRAPHX", label + " error: " + error);
		if(throwException) {
			throw new RuntimeException("MidletOGL " + label + " error: " + error);
		} else {
			return false;
		}
	}

	private static final void updateClip() {
	}

	public static final void setupFrame() {
		// Runs once until glReady is cleared again, which in this file only initGraphics does;
		// capabilities are detected once, since glStateInitialized is never reset here.
		if(!glReady && gl != null) {
			if(!glStateInitialized) {
				detectGlCapabilities(gl);
				glStateInitialized = true;
			}

			// Saves GL state, then pushes and resets the modelview (5888), projection (5889) and
			// texture (5890) matrices before setupGl loads the 2D projection.
			glState.saveState(gl);
			gl.glMatrixMode(5888);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glMatrixMode(5889);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glMatrixMode(5890);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			setupGl(gl, screenWidth, screenHeight);
			clipRect.set(viewportRect);
			updateClip();
			glReady = true;
		}

	}

	private static final void detectGlCapabilities(GL10 gl) {
		// Prefixing with "" turns a null result into "null", so contains() cannot throw.
		String ext = "" + gl.glGetString(7939);
		String version = "" + gl.glGetString(7938);
		String renderer = "" + gl.glGetString(7937);
		boolean isSoftwareRenderer = renderer.contains("PixelFlinger");
		boolean isGl10Only = version.contains("1.0");
		boolean supportsFbo = !isSoftwareRenderer && (!isGl10Only || ext.contains("vertex_buffer_object"));
		// The fourth digit shows useGL11 before it is updated, so a hardware GL 1.1 driver logs
		// "0011" on the first run; supportsFbo only feeds this log string.
		String config = "";
		config = config + (isSoftwareRenderer ? "1" : "0");
		config = config + (isGl10Only ? "1" : "0");
		config = config + (supportsFbo ? "1" : "0");
		config = config + (useGL11 ? "1" : "0");
		useGL11 = !isGl10Only;
		if(ResourceConfig.debugMode) {
			AppUtils.logMessage("[GL] config=" + config + " useDrawTexOES=" + false + " useGL11=" + useGL11, false);
		}

		if(!useGL11) {
			Log.e("[GL]", "OpenGL 1.0 is not supported!");
		}

	}

	private static void setupGl(GL10 gl10, int width, int height) {
		// The orthographic projection puts the origin top-left with y growing downward; with
		// scaling, a 480-pixel-wide surface and a scaleX of 2 give 240 drawing units across.
		gl10.glViewport(0, 0, width, height);
		gl10.glMatrixMode(5889);
		gl10.glLoadIdentity();
		if(AppCtrl.useScaling) {
			GLU.gluOrtho2D(gl10, 0.0F, (float)width / AppCtrl.scaleX, (float)height / AppCtrl.scaleY, 0.0F);
		} else {
			GLU.gluOrtho2D(gl10, 0.0F, (float)width, (float)height, 0.0F);
		}

		gl10.glMatrixMode(5888);
		gl10.glLoadIdentity();
		gl10.glDisable(3024);
		gl10.glHint(3154, 4353);
		gl10.glDisable(3089);
		gl10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
		gl10.glDisable(2884);
		gl10.glShadeModel(7425);
		gl10.glFrontFace(2304);
		gl10.glDisable(2929);
		gl10.glDisable(2896);
		// Blending with ONE and ONE_MINUS_SRC_ALPHA expects colours already multiplied by alpha.
		gl10.glEnable(3042);
		gl10.glBlendFunc(1, 771);
		gl10.glTexEnvf(8960, 8704, 7681.0F);
		gl10.glEnable('\u0de1');
		// Only vertex and texture coordinate arrays are enabled; colour and normal arrays are
		// turned off.
		gl10.glEnableClientState(32884);
		gl10.glEnableClientState(32888);
		gl10.glDisableClientState(32886);
		gl10.glDisableClientState(32885);
		// These filter settings apply to whichever texture is bound at this point; createTexture
		// sets its own for each new texture.
		gl10.glTexParameterf('\u0de1', 10241, 9728.0F);
		gl10.glTexParameterf('\u0de1', 10240, 9728.0F);
		// The fixed-point argument 65536 is a line width of 1.0.
		gl10.glLineWidthx(65536);
	}
}
