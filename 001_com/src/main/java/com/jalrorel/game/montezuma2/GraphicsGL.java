/*
 * Draws 2D graphics through OpenGL ES 1.x on an EGL window surface. Draw calls add the current
 * translation and queue quads or shapes into one shared RenderBuffer; beginFrame resets that
 * buffer, and endFrame flushes it and swaps buffers. init must run first, to create the context,
 * set the viewport and hand GL to the batch. ensureMatrices then pushes the matrices and fixed GL
 * state lazily on the first draw. Images become textures on demand when dirty or missing, and
 * deletions are queued and issued in bulk. GL, batch, clip and texture state are static, so every
 * instance shares one context and cache.
 */
package com.jalrorel.game.montezuma2;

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

public class GraphicsGL extends MatrixLayer {

    // set by setViewport
    public static int viewWidth;
    public static int viewHeight;

    /**
     * Scratch rectangle that setClip reuses for the requested clip in absolute coordinates.
     */
    private static final Rect drawRect = new Rect();
    private static final Rect otherRect = new Rect();

    /**
     * Stays false until ensureMatrices has pushed matrices and set GL state for the current
     * context; init clears it so a new context is set up again.
     */
    public static boolean matrixSet = false;
    private static boolean featuresChecked = false;
    /**
     * Receives the GL state that ensureMatrices saves before it pushes its own matrices.
     */
    private static final GlStateSaver glDefaults = new GlStateSaver();

    /**
     * Cache of the last bound texture id; textureBound false forces the next bindTexture to reach
     * GL even for the same id.
     */
    private static int boundTexture = 0;
    private static boolean textureBound = false;

    /**
     * Starts true and is set by detectGlFeatures from the reported GL version.
     */
    private static boolean useGL11 = true;

    private static final RenderBuffer batch = new RenderBuffer();
    private static GameImage2 blankTexture = null;
    private static GameImage2 fontTexture = null;
    private static TextFont font2 = null;
    private static final HashMap<Character, int[]> glyphs = new HashMap<>();
    public static boolean initialized = false;

    private static boolean scaledView = true;

    private static GL11 gl = null;
    private static EGL10 egl = null;
    private static EGLDisplay eglDisplay = null;
    private static EGLSurface eglSurface = null;
    private static EGLContext eglContext = null;

    public static boolean contextLost = false;
    public static boolean unusedFlag = false;

    /**
     * Scratch arrays and drawing objects reused by createTexture, so an upload allocates only its
     * padded bitmap.
     */
    private static final int[] cropRect = new int[4];
    private static final int[] idBuffer = new int[1];
    private static final Paint paint2 = new Paint();
    private static final Canvas canvas = new Canvas();

    protected static final Rect clipRect = new Rect(0, 0, 0, 0);
    protected static final Rect viewRect = new Rect(0, 0, 0, 0);

    /**
     * Outputs of createTexture, the power-of-two texture size and source bitmap size of the last
     * upload, which prepareTexture copies right after the call.
     */
    private static int texWidth = 0;
    private static int texHeight = 0;
    private static int bitmapWidth = 0;
    private static int bitmapHeight = 0;

    private static final int[] deleteBuffer = new int[1];

    /**
     * Texture ids queued for deletion and deleted together by deletePendingTextures; 200 fit, and
     * queueDeleteTexture flushes first when the array is full.
     */
    protected static final int[] pendingTextures = new int[200];
    protected static int pendingCount = 0;

    protected static final Vector<GlTextureImage> loadedTextures = new Vector<>();

    /**
     * Textures that init and release queue for deletion, iterated while holding this vector's
     * lock.
     */
    protected static final Vector<BitmapTexture> textureSources = new Vector<>();

    private static int spareCounter = 0;

    private boolean pendingFlag = false;
    int spare0 = 0;
    int spare1 = 0;
    int spare2 = 0;
    int spare3 = 0;
    int spare4 = 0;
    boolean spareFlag = false;
    int spare5 = 0;
    int spare6 = 0;

    public GraphicsGL() {
    }

    @Override
    public void setColorRGB(int r, int g, int b) {
        // The parent stores the color; the packed RGB is split into 0–1 channels for GL, e.g.
        // 0x8040FF gives about 0.50, 0.25 and 1.0.
        super.setColorRGB(r, g, b);
        int rgb = getColor();
        gl.glColor4f((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, 0);
    }

    @Override
    public void setColor(int color) {
        // Same channel split as setColorRGB, so the GL current color follows the parent's stored
        // color.
        super.setColor(color);
        int rgb = getColor();
        gl.glColor4f((rgb >> 16 & 0xFF) / 255.0F, (rgb >> 8 & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F, 0);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        // Runs first because ensureMatrices resets clipRect to the view; calling it after this
        // method would overwrite the new clip.
        if (!matrixSet)
            ensureMatrices();
        // The clip is kept in absolute coordinates; getClipX and getClipY subtract the
        // translation again.
        int left = translateX + x;
        int top = translateY + y;
        drawRect.set(left, top, left + width, top + height);
        // Example: translation (10,5) and setClip(0,0,100,50) give (10,5)–(110,55) cut to the
        // view; a negative size or no overlap leaves a 1×1 clip at the origin.
        if (width < 0 || height < 0 || !clipRect.setIntersect(viewRect, drawRect)) {
            clipRect.set(0, 0, 1, 1);
        }
        noOp();
    }

    @Override
    public void drawImage(GameImage2 image, int x, int y, int anchor) {
        // Draws the whole image, untransformed, through the same path as drawRegion.
        drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, anchor);
    }

    @Override
    public void flush() {
        // The 64×64 image (4096 pixels, all the same value) is built once and reused; each call
        // draws a screen-sized region of it from the origin.
        if (blankTexture == null) {
            int[] tmp = new int[4096];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = 0x14000000;
            }
            blankTexture = GameImage2.createRGBImage(tmp, 64, 64, true);
        }
        drawRegion(blankTexture, 0, 0, AppCtrl.screenWidth, AppCtrl.screenHeight, 0, 0, 0, 0);
    }

    /**
     * More than 100 queued deletions are issued before drawing; the image is uploaded again when
     * dirty or when its GL texture was dropped.
     */
    private static final GlTextureImage getGlTexture(GameImage2 image) {
        if (pendingCount > 100)
            deletePendingTextures();
        GlTextureImage tex = (GlTextureImage) image;
        if (tex.dirty || !tex.glTexture.hasTexture)
            prepareTexture(tex);
        return tex;
    }

    /**
     * Skips the GL call when the same id is already bound, avoiding redundant binds inside a
     * frame.
     */
    public static void bindTexture(int id) {
        if (id != boundTexture || !textureBound) {
            boundTexture = id;
            textureBound = true;
            gl.glBindTexture(3553, id);
        }
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // Every point is shifted by the translation plus one pixel before it reaches the batch.
        int x1_ = x1 + (translateX + 1);
        int y1_ = y1 + (translateY + 1);
        int x2_ = x2 + (translateX + 1);
        int y2_ = y2 + (translateY + 1);
        if (!matrixSet)
            ensureMatrices();
        batch.drawFilledRect(x1_, y1_, x2_, y2_, getColor());
    }

    @Override
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        // Each vertex gets the same translation-plus-one shift as in drawLine.
        int x1_ = x1 + (translateX + 1);
        int y1_ = y1 + (translateY + 1);
        int x2_ = x2 + (translateX + 1);
        int y2_ = y2 + (translateY + 1);
        int x3_ = x3 + (translateX + 1);
        int y3_ = y3 + (translateY + 1);
        if (!matrixSet)
            ensureMatrices();
        batch.drawLine(x1_, y1_, x2_, y2_, x3_, y3_, getColor());
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        // Example: corner (10,20), size 30×5 and no translation give (11,21)–(41,26).
        int x1_ = x + (translateX + 1);
        int y1_ = y + (translateY + 1);

        if (!matrixSet)
            ensureMatrices();
        batch.drawFrame(x1_, y1_, x1_ + width, y1_ + height, getColor());
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        // Coordinates stay untranslated here because each drawLine call adds the translation
        // itself.
        if (!matrixSet)
            ensureMatrices();
        drawLine(x, y, x + width, y);
        drawLine(x + width, y, x + width, y + height);
        drawLine(x + width, y + height, x, y + height);
        drawLine(x, y + height, x, y);
    }

    @Override
    public int getClipY() {
        // Converts the absolute clip back to translated coordinates; getClipX does the same for x.
        return clipRect.top - translateY;
    }

    @Override
    public int getClipHeight() {
        return clipRect.height();
    }

    @Override
    public int getClipX() {
        return clipRect.left - translateX;
    }

    @Override
    public int getClipWidth() {
        return clipRect.width();
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        drawRect(x, y, width, height);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        // Both arc sizes are replaced by 40, so the values passed in have no effect.
        arcWidth = arcHeight = 40;

        // 24 triangles: 4 for the straight parts, 5 for each of the four corner arcs
        float[] data = new float[144];
        // Six floats per triangle, 144 in all; the first two triangles cover a full-height band
        // between the corner columns, the next two a full-width band between the corner rows.
        int idx = 0;
        data[idx++] = x + arcWidth;
        data[idx++] = y;
        data[idx++] = x + arcWidth;
        data[idx++] = y + height;
        data[idx++] = x + width - arcWidth;
        data[idx++] = y + height;
        data[idx++] = x + width - arcWidth;
        data[idx++] = y + height;
        data[idx++] = x + width - arcWidth;
        data[idx++] = y;
        data[idx++] = x + arcWidth;
        data[idx++] = y;
        data[idx++] = x;
        data[idx++] = y + arcHeight;
        data[idx++] = x;
        data[idx++] = y + height - arcHeight;
        data[idx++] = x + width;
        data[idx++] = y + height - arcHeight;
        data[idx++] = x + width;
        data[idx++] = y + height - arcHeight;
        data[idx++] = x + width;
        data[idx++] = y + arcHeight;
        data[idx++] = x;
        data[idx++] = y + arcHeight;

        float alpha;
        // Each corner is a fan of five slices of π/10 (18°) around its arc center, together a
        // quarter turn.
        float ds = (float) (Math.PI / 2 / 5);
        int i;

        // Top-left fan: at alpha 0 the rim point is (x, y+40), and at π/2 it reaches (x+40, y).
        for (alpha = 0f, i = 0; i < 5; i++, alpha += ds) {
            data[idx++] = x + arcWidth;
            data[idx++] = y + arcHeight;
            data[idx++] = (float) (x + arcWidth - arcWidth * Math.cos(alpha + ds));
            data[idx++] = (float) (y + arcHeight - arcHeight * Math.sin(alpha + ds));
            data[idx++] = (float) (x + arcWidth - arcWidth * Math.cos(alpha));
            data[idx++] = (float) (y + arcHeight - arcHeight * Math.sin(alpha));
        }

        // The other three corners mirror the top-left one, flipping the cosine sign on the right
        // side and the sine sign on the bottom.
        for (alpha = 0, i = 0; i < 5; i++, alpha += ds) {
            data[idx++] = x + width - arcWidth;
            data[idx++] = y + arcHeight;
            data[idx++] = (float) (x + width - arcWidth + arcWidth * Math.cos(alpha));
            data[idx++] = (float) (y + arcHeight - arcHeight * Math.sin(alpha));
            data[idx++] = (float) (x + width - arcWidth + arcWidth * Math.cos(alpha + ds));
            data[idx++] = (float) (y + arcHeight - arcHeight * Math.sin(alpha + ds));
        }

        for (alpha = 0, i = 0; i < 5; i++, alpha += ds) {
            data[idx++] = x + arcWidth;
            data[idx++] = y + height - arcHeight;
            data[idx++] = (float) (x + arcWidth - arcWidth * Math.cos(alpha));
            data[idx++] = (float) (y + height - arcHeight + arcHeight * Math.sin(alpha));
            data[idx++] = (float) (x + arcWidth - arcWidth * Math.cos(alpha + ds));
            data[idx++] = (float) (y + height - arcHeight + arcHeight * Math.sin(alpha + ds));
        }

        for (alpha = 0, i = 0; i < 5; i++, alpha += ds) {
            data[idx++] = x + width - arcWidth;
            data[idx++] = y + height - arcHeight;
            data[idx++] = (float) (x + width - arcWidth + arcWidth * Math.cos(alpha + ds));
            data[idx++] = (float) (y + height - arcHeight + arcHeight * Math.sin(alpha + ds));
            data[idx++] = (float) (x + width - arcWidth + arcWidth * Math.cos(alpha));
            data[idx++] = (float) (y + height - arcHeight + arcHeight * Math.sin(alpha));
        }

        // Vertices are passed in reverse order and truncated to int; fillTriangle adds the
        // translation.
        for (i = 0; i < 24; i++) {
            fillTriangle((int) data[4 + i * 6], (int) data[5 + i * 6],
                          (int) data[2 + i * 6], (int) data[3 + i * 6],
                          (int) data[0 + i * 6], (int) data[1 + i * 6]);
        }
    }

    @Override
    public void drawRegion(GameImage2 image, int x_src, int y_src, int width, int height,
                           int transform, int x_dest, int y_dest, int anchor) {
        // The image is uploaded through getGlTexture before its quad is queued, so a dirty image
        // never enters the batch with stale pixels.
        if (!matrixSet)
            ensureMatrices();
        GlTextureImage tex = getGlTexture(image);
        if (tex != null) {
            x_dest += translateX;
            y_dest += translateY;
            batch.addQuad(tex, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
        }
    }

    @Override
    public void drawImageTransformed(GameImage2 image, int x_src, int y_src, int width, int height,
                                     int x, int y, int transformMatricesCount, int[] transforms) {
        if (!matrixSet)
            ensureMatrices();

        GlTextureImage tex = getGlTexture(image);
        if (tex != null) {
            x += translateX;
            y += translateY;
            // transforms holds six ints per matrix, so count 2 reads indices 0–5 and 6–11; each
            // batch entry gets its own copy of the six values.
            for (int i = 0, idx = 0; i < transformMatricesCount; i++, idx += 6) {
                batch.addIndexed(tex, x_src, y_src, width, height, x, y, new int[] {
                        transforms[idx + 0],
                        transforms[idx + 1],
                        transforms[idx + 2],
                        transforms[idx + 3],
                        transforms[idx + 4],
                        transforms[idx + 5]
                });
            }
        }
    }

    @Override
    public void drawString(String str, int x, int y, int anchor) {
        if (str != null) {
            char ch;
            if (fontTexture == null)
                buildFont();

            // Example: a 40-pixel-wide string with bit 1 set moves left by 20; bit 8 moves it by
            // the full 40, and bits 64 and 32 move y by half or all of the font size.
            if ((anchor & 1) == 1)
                x -= font2.measureWidth(str) >> 1;

            if ((anchor & 8) == 8)
                x -= font2.measureWidth(str);

            if ((anchor & 64) == 64)
                y -= font2.getSize() >> 1;

            if ((anchor & 32) == 32)
                y -= font2.getSize();

            // Characters missing from the glyph map are skipped without advancing x; the others
            // advance x by their cell width.
            for (int i = 0; i < str.length(); i++) {
                ch = str.charAt(i);
                int[] coords = glyphs.get(ch);
                if (coords != null) {
                    drawRegion(fontTexture, coords[0], coords[1], coords[2], coords[3], 0, x, y, 20);
                    x += coords[2];
                }
            }
        }
    }

    /**
     * Renders a fixed character set into one 128-pixel-wide image and records each character's
     * cell, so drawString can draw text as texture regions.
     */
    private static final void buildFont() {
        font2 = TextFont.getDefaultFont();

        char c;
        int rowY = 0;
        int glyphWidth = 0;
        int colX = 0;
        // Wrapping at 128 pixels gives the rows; each row is stacked one font height below the
        // previous.
        Vector lines = Utils.wrapText("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!?,.:;@#$%^&*(){}[]_|-+=/\\ ", font2, 128, new char[0]);
        // Example: 3 wrapped lines at font size 16 make a 128×48 image.
        int height = lines.size() * font2.getSize();
        if (GameConfig.debugMode)
            Utils.logMessage("[GL] Gen font: 128x" + height, false);

        GameImage2 tmp = GameImage2.createImage(128, height);
        AbstractGraphics canvas = tmp.getGraphics();

        canvas.setColor(0xFFFFFF);
        canvas.setFont(font2);

        for (int i = 0; i < lines.size(); i++) {
            String str = (String) lines.elementAt(i);
            colX = 0;
            for (int j = 0; j < str.length(); j++) {
                c = str.charAt(j);
                glyphWidth = font2.measureWidth(String.valueOf(c));
                canvas.drawChar(c, colX, rowY, 20);
                // Cell layout: x, y, width and height in the font image, the same order drawString
                // passes to drawRegion.
                glyphs.put(c, new int[] { colX, rowY, glyphWidth, font2.getSize() });
                colX += glyphWidth;
            }
            rowY += font2.getSize();
        }
        // Assigned only after every glyph is drawn, because drawString checks this field to decide
        // whether to build the font.
        fontTexture = tmp;
    }

    public static final void setViewport(int width, int height, boolean isNPotTexturesSupported) {
        // viewRect bounds every later clip and is what beginFrame and ensureMatrices reset the
        // clip to.
        scaledView = isNPotTexturesSupported;
        viewWidth = width;
        viewHeight = height;
        viewRect.set(0, 0, viewWidth, viewHeight);
    }

    public static void init(SurfaceHolder holder, int desiredWidth, int desiredHeight) {
        if (GameConfig.debugMode) {
            Utils.logMessage("[GL] ====== GraphicsGL.init(" + holder + ", "
                             + desiredWidth + ", " + desiredHeight + ") BEGIN", false);
        }
        // Both caches belong to the old context, so they are cleared to force matrix setup and the
        // next bind on the new one.
        matrixSet = false;
        textureBound = false;
        if (egl != null && eglDisplay != null) {
            // A context from an earlier init is unbound and destroyed before the new one is made.
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroySurface(eglDisplay, eglSurface);
            egl.eglDestroyContext(eglDisplay, eglContext);
        }
        initEgl(holder);

        setViewport(desiredWidth, desiredHeight, false);
        ensureMatrices();

        // The batch receives GL only after the matrices are in place.
        batch.init(gl);

        // Takes effect only when initialized is already true, i.e. init runs again without
        // release; the textures are then marked missing and upload again on their next draw.
        queueAllTextureDeletes();
        deletePendingTextures();

        checkGlError("init", true);
        // Set last, so queueDeleteTexture ignores requests during setup.
        initialized = true;

        if (GameConfig.debugMode) {
            Utils.logMessage("[GL] ====== GraphicsGL.init(" + holder + ", "
                            + desiredWidth + ", " + desiredHeight + ") END", false);
        }
    }

    public static void initEgl(SurfaceHolder holder) {
        // Requests a config with no depth buffer and takes the first match.
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, new int[2]);
        int[] configSpec = new int[]
        {
          EGL10.EGL_DEPTH_SIZE, 0,
          EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] num_config = new int[1];
        egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, num_config);
        EGLConfig config = configs[0];
        eglContext = egl.eglCreateContext(eglDisplay, config,
                                          EGL10.EGL_NO_CONTEXT, null);
        eglSurface = egl.eglCreateWindowSurface(eglDisplay, config, holder, null);
        egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        gl = (GL11) eglContext.getGL();
        checkGlError("initGL", true);
    }

    public static void release() {
        try {
            // Textures are queued and deleted while the context is still current, and only then is
            // the surface unbound and destroyed.
            if (egl != null && gl != null) {
                Utils.collectGarbage();
                queueAllTextureDeletes();
                deletePendingTextures();
                // Cleared between the two flushes, so queue requests arriving after this point are
                // ignored.
                initialized = false;
                deletePendingTextures();
                Utils.collectGarbage();
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(eglDisplay, eglSurface);
                egl.eglDestroyContext(eglDisplay, eglContext);
                egl.eglTerminate(eglDisplay);
            }
            // Cleared even when nothing was torn down, so later createTexture calls only log an
            // error.
            gl = null;
            egl = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void prepareTexture(GlTextureImage glImage) {
        // Without GL, an image or a source bitmap nothing happens and the image stays dirty, so
        // the next draw tries again.
        if (gl != null && glImage != null && glImage.glTexture.bitmap != null) {
            if (glImage.glTexture.hasTexture)
                deleteTexture(glImage.glTexture);

            // Queued ids are deleted before glGenTextures runs.
            if (pendingCount > 0)
                deletePendingTextures();

            createTexture(glImage.glTexture);

            // Must follow createTexture directly, because these values live in shared static
            // fields.
            glImage.textureWidth = texWidth;
            glImage.textureHeight = texHeight;
            glImage.imageWidth = bitmapWidth;
            glImage.imageHeight = bitmapHeight;
            glImage.dirty = false;
        }
    }

    public static void createTexture(BitmapTexture texture) {
        if (gl != null) {
            // The new id is bound, given nearest minification, linear magnification, edge clamping
            // on both axes and a replace texture environment.
            gl.glGenTextures(1, idBuffer, 0);
            int textureId = idBuffer[0];

            // The bind always reaches GL, as the id may be one just deleted, and the cache follows it.
            textureBound = false;
            bindTexture(textureId);
            gl.glTexParameterf(3553, 10241, 9728F);
            gl.glTexParameterf(3553, 10240, 9729F);
            gl.glTexParameterf(3553, 10242, 33071F);
            gl.glTexParameterf(3553, 10243, 33071F);
            gl.glTexEnvf(8960, 8704, 7681F);
            texHeight = 2;
            texWidth = 2;
            bitmapWidth = texture.bitmap.getWidth();
            bitmapHeight = texture.bitmap.getHeight();

            // round the texture size up to powers of two
            for (; texWidth < bitmapWidth; texWidth <<= 1);
            for (; texHeight < bitmapHeight; texHeight <<= 1);
            if (GameConfig.debugMode)
                Utils.logMessage("[GL] New tex: " + textureId + "(" + texWidth + ", " + texHeight +
                                 ")", false);

            // The source is drawn at the top-left of a padded bitmap, since the texture must have
            // the power-of-two size.
            Bitmap tmp = Bitmap.createBitmap(texWidth, texHeight, GameConfig.argb4444);
            canvas.setBitmap(tmp);

            canvas.drawBitmap(texture.bitmap, (float) 0, (float) 0, paint2);
            GLUtils.texImage2D(3553, 0, tmp, 0);
            // Crop covers just the bitmap area, starting at its bottom row with a negative height.
            cropRect[0] = 0;
            cropRect[1] = bitmapHeight;
            cropRect[2] = bitmapWidth;
            cropRect[3] = -bitmapHeight;
            // GL keeps its own copy after texImage2D, so the padded bitmap is freed at once.
            tmp.recycle();

            gl.glTexParameteriv(3553, 35741, cropRect, 0);
            texture.textureId = textureId;
            texture.hasTexture = true;
            checkGlError("GLErr4", false);
        } else
            Log.e("GL", "GL is NULL");
    }

    protected static final void deleteTexture(BitmapTexture glImage) {
        // Deletes at once, unlike queueDeleteTexture, and marks the texture missing so it is
        // uploaded again when needed.
        synchronized (deleteBuffer) {
            if (GameConfig.debugMode)
                Utils.logMessage("[GL] Del tex: " + glImage.textureId, false);
            deleteBuffer[0] = glImage.textureId;
            glImage.hasTexture = false;
            gl.glDeleteTextures(1, deleteBuffer, 0);
        }
    }

    protected static final void deletePendingTextures() {
        // All queued ids go in a single glDeleteTextures call, and the lock is shared with
        // queueDeleteTexture.
        synchronized (pendingTextures) {
            if (pendingCount > 0) {
                if (GameConfig.debugMode)
                    Utils.logMessage("[GL] Del texes, cnt: " + pendingCount, false);
                gl.glDeleteTextures(pendingCount, pendingTextures, 0);
                pendingCount = 0;
            }
        }
    }

    public static final void queueDeleteTexture(BitmapTexture glImage) {
        // hasTexture is cleared as the id is queued, so the next draw uploads a fresh texture and
        // a second queue call for the same texture does nothing.
        if (initialized && glImage.hasTexture) {
            synchronized (pendingTextures) {
                if (pendingCount >= pendingTextures.length)
                    deletePendingTextures();
                glImage.hasTexture = false;
                pendingTextures[pendingCount++] = glImage.textureId;
            }
        }
    }

    private static final void queueAllTextureDeletes() {
        // Null entries are skipped; the vector stays locked for the whole pass.
        synchronized (textureSources) {
            int cnt = textureSources.size();
            if (cnt > 0)
                for (int i = 0; i < cnt; i++) {
                    BitmapTexture texture = textureSources.get(i);
                    if (texture != null)
                        queueDeleteTexture(texture);
                }
        }
    }

    public static final void beginFrame() {
        // Resets clip, bind cache and batch so nothing carries over from the previous frame.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        clipRect.set(viewRect);
        textureBound = false;
        batch.reset();
    }

    public static final void endFrame() {
        // Everything queued during the frame is drawn before the swap.
        batch.flush();
        batch.reset();
        egl.eglSwapBuffers(eglDisplay, eglSurface);
        // 12302 is the EGL context-lost code, as the message states; the flag is set here and not
        // cleared by this class.
        if (egl.eglGetError() == 12302) {
            System.out.println("EGL11.EGL_CONTEXT_LOST");
            contextLost = true;
        }
    }

    public static boolean checkGlError(String string, boolean throwException) {
        // -1 stands for having no GL to ask; that case is logged and treated as an error.
        int error = -1;
        if (gl != null) {
            error = gl.glGetError();
            if (error == GL10.GL_NO_ERROR)
                return true;
        }
        Log.e("OGL_GRAPHX", string + " error: " + error);
        if (throwException)
            throw new RuntimeException("MidletOGL " + string + " error: "
                                       + error);
        return false;
    }

    private static final void noOp() {
    }

    public static final void ensureMatrices() {
        // With no GL the call does nothing and matrixSet stays false, so the next draw retries.
        if (!matrixSet && gl != null) {
            // Feature detection runs once per process, while the matrix setup below runs once per
            // context.
            if (!featuresChecked) {
                detectGlFeatures(gl);
                featuresChecked = true;
            }
            glDefaults.saveState(gl);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glMatrixMode(GL10.GL_TEXTURE);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            setupGl(gl, viewWidth, viewHeight);
            clipRect.set(viewRect);
            noOp();
            matrixSet = true;
        }
    }

    private static final void detectGlFeatures(GL10 gl) {
        // Concatenation turns a null GL string into "null" instead of failing.
        String glExtensions = "" + gl.glGetString(GL10.GL_EXTENSIONS);
        String glVersion = "" + gl.glGetString(GL10.GL_VERSION);
        String glRenderer = "" + gl.glGetString(GL10.GL_RENDERER);

        // check if software renderer is used
        boolean isSoftwareRender = glRenderer.contains("PixelFlinger");
        // A version string containing "1.0" marks the context as GL 1.0.
        boolean isGl10Supported = glVersion.contains("1.0");
        boolean canUseVbo = !isSoftwareRender
                && (!isGl10Supported || glExtensions.contains("vertex_buffer_object"));

        boolean useOES = false;

        // Four digits: software renderer, GL 1.0, buffer objects usable, and useGL11 before it is
        // updated, e.g. "0011" for hardware GL 1.1 on the first run.
        String config = "" + (isSoftwareRender ? "1" : "0");
        config += (isGl10Supported ? "1" : "0");
        config += (canUseVbo ? "1" : "0");
        config += (useGL11 ? "1" : "0");

        // The error below is logged whenever the version contains "1.0".
        useGL11 = !isGl10Supported;

        if (GameConfig.debugMode)
            Utils.logMessage("[GL] config=" + config + " useDrawTexOES=" + useOES + " useGL11=" + useGL11, false);

        if (!useGL11)
            Log.e("[GL]", "OpenGL 1.0 is not supported!");

    }

    private static void setupGl(GL10 gl, int width, int height) {
        // The orthographic projection puts the origin top-left with y growing downward.
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(5889);
        gl.glLoadIdentity();
        // Example: a width of 960 with scaleX 2 gives a 480-unit-wide logical screen.
        if (AppCtrl.scaleEnabled)
            GLU.gluOrtho2D(gl, 0.0F, width / AppCtrl.scaleX, height / AppCtrl.scaleY, 0.0F);
        else {
            GLU.gluOrtho2D(gl, 0.0F, width, height, 0.0F);
        }
        gl.glMatrixMode(5888);
        gl.glLoadIdentity();
        gl.glDisable(GL10.GL_DITHER);
        gl.glHint(3154, 4353);
        gl.glDisable(3089);
        gl.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        gl.glDisable(2884);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glFrontFace(2304);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_LIGHTING);
        gl.glEnable(GL10.GL_BLEND);
        // Source is added at full weight and the destination scaled by one minus source alpha.
        gl.glBlendFunc(1, 771);
        gl.glTexEnvf(8960, 8704, 7681F);
        gl.glEnable(3553);
        // Only vertex and texture-coordinate arrays stay enabled; color and normal arrays are off.
        gl.glEnableClientState(32884);
        gl.glEnableClientState(32888);
        gl.glDisableClientState(32886);
        gl.glDisableClientState(32885);
        gl.glTexParameterf(3553, 10241, 9728);
        gl.glTexParameterf(3553, 10240, 9728);
        // 65536 is 1.0 in 16.16 fixed point, a one-pixel line.
        gl.glLineWidthx(65536);
    }
}
