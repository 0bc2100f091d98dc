/*
 * Base drawing surface whose drawing and clip methods only write a debug log line, and whose clip
 * getters return 0, until a subclass overrides them. Real state lives here and is shared with
 * subclasses: the current color kept in a Paint, an accumulated translation, the current font and
 * a style flag. A single static Matrix and setImageTransform turn an integer transform code into a
 * mirror-and-rotate matrix, which subclasses then position and apply when drawing image regions.
 */
package com.jalrorel.game.montezuma2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

public class AbstractGraphics {

    /**
     * Holds the current color for all drawing. getColor, setColor and setColorRGB read and write
     * it, and subclasses paint with it directly.
     */
    protected Paint paint = new Paint();
    /**
     * Only 0 or 1 ever gets stored, because setStyle rejects any other value.
     */
    protected int style = 0;
    /**
     * Running sum of every translate call, starting at 0 in the constructor.
     */
    protected int translateX;
    protected int translateY;
    /**
     * Never null after construction, because both the constructor and setFont fall back to the
     * default font.
     */
    protected TextFont font;

    /**
     * Static, so every instance uses the same Matrix; setImageTransform resets it before each use.
     */
    protected static Matrix matrix = new Matrix();

    protected AbstractGraphics() {
        this.translateX = 0;
        this.translateY = 0;
        this.font = TextFont.getDefaultFont();
    }

    public int getClipX() { Log.d("ABSTR_GRAPHX", "empty getClipX()"); return 0; }

    public int getClipY() { Log.d("ABSTR_GRAPHX", "empty getClipY()"); return 0; }

    public int getClipWidth() { Log.d("ABSTR_GRAPHX", "empty getClipWidth()"); return 0; }

    public int getClipHeight() { Log.d("ABSTR_GRAPHX", "empty getClipHeight()"); return 0; }

    public void setClip(int x, int y, int w, int h) { Log.d("ABSTR_GRAPHX", "empty setClip"); }
    public void drawLine(int x1, int y1, int x2, int y2) {
        Log.d("ABSTR_GRAPHX", "empty drawLine");
    }
    public void fillRect(int x, int y, int w, int h) {
        Log.d("ABSTR_GRAPHX", "empty fillRect");
    }
    public void drawRect(int x, int y, int w, int h) { Log.d("ABSTR_GRAPHX", "empty drawRect"); }
    public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        Log.d("ABSTR_GRAPHX", "empty drawRoundRect");
    }
    public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        Log.d("ABSTR_GRAPHX", "empty fillRoundRect");
    }
    public void fillArc(int x, int y, int w, int h, int init, int delta) {
        Log.d("ABSTR_GRAPHX", "empty fillArc(" + x + ", " + y + ", " + w + ", " + h + ", " + init +  ", " + delta + ")");
    }
    public void drawString(String str, int x, int y, int anchor) {
        Log.d("ABSTR_GRAPHX", "empty drawString(" + str + ", " + x + ", " + y + ", " + anchor + ")");
    }
    public void drawChar(char ch, int x, int y, int anchor) {
        Log.d("ABSTR_GRAPHX", "empty drawChar(" + ch + ", " + x + ", " + y + ", " + anchor + ")");
    }
    public void drawRegion(GameImage2 src, int x_src, int y_src, int width, int height,
                                    int transform, int x_dest, int y_dest, int anchor) {
        Log.d("ABSTR_GRAPHX", "empty drawRegion");
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        Log.d("ABSTR_GRAPHX", "empty fillTriangle(" + x1 + ", " + y1 + ", " + x2 + ", " + y2 + ", " + x3 + ", " + y3 + ")");
    }

    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        Log.d("ABSTR_GRAPHX", "empty drawRGB(" + rgbData +
                                ", " + offset +
                                ", " + scanlength +
                                ", " + x +
                                ", " + y +
                                ", " + width +
                                ", " + height +
                                ", " + processAlpha + ")");
    }
    public void drawImage(GameImage2 img, int x, int y, int anchor) {
        Log.d("ABSTR_GRAPHX", "empty drawImage");
}

    public void drawARGB(int a, int r, int g, int b) {
        Log.d("ABSTR_GRAPHX", "empty drawRGB(" + a + ", " + r + ", " + g + ", " + b + ")");
    }

    // the color is kept in paint
    public int getColor() { return paint.getColor() & 0x00FFFFFF; }

    /**
     * Alpha is forced to 255, so colors set here are always opaque.
     */
    public void setColorRGB(int r, int g, int b) { paint.setColor(Color.argb(255, r, g, b)); }

    /**
     * ORing in 0xFF000000 makes the color opaque whatever the top byte of rgb holds;
     * setColor(0x123456) stores 0xFF123456, and getColor then returns 0x123456.
     */
    public void setColor(int rgb) { paint.setColor(0xFF000000 | rgb); };

    /**
     * Offsets accumulate rather than replace: translate(10,0) followed by translate(5,3) leaves
     * translateX 15 and translateY 3.
     */
    public void translate(int x, int y) {
        translateX += x;
        translateY += y;
    }

    public void setFont(TextFont font) {
        this.font = font == null ? TextFont.getDefaultFont() : font;
    }

    public void setStyle(int style) {
        // Any value other than 0 or 1 throws IllegalArgumentException, and the stored style is
        // left unchanged.
        if ((style != 0) && (style != 1)) {
            throw new IllegalArgumentException("style is wrong");
        }
        this.style = style;
    }

    // transform codes: 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270,
    // 5 rot90, 6 rot270, 7 mirror+rot90
    protected static void setImageTransform(Matrix matrix, int transform, Bitmap bmp)
    {
        // Starting from identity means a transform code of 0, or any code not listed above, leaves
        // the matrix unchanged.
        matrix.reset();

        if (transform != 0) {
            if (transform == 2 || transform == 7  ||
                transform == 1 || transform == 4) {
                // The mirror is applied first (preScale) and the rotation after it (postRotate).
                // Under transform 2, point (1,0) maps to (-1,0); under 7 it becomes (-1,0) and
                // then (0,-1) after the 90 degree turn.
                matrix.preScale(-1.0f, 1.0f);
            }

            if (transform == 5 || transform == 7) {
                // Android rotates (x,y) to (-y,x) for 90 degrees, so (1,0) becomes (0,1). The
                // result can have negative coordinates, which callers must translate back into
                // place.
                matrix.postRotate(90f);
            }
            else if (transform == 3 || transform == 1) {
                matrix.postRotate(180f);
            }
            else if (transform == 6 || transform == 4) {
                matrix.postRotate(270f);
            }
        }
    }

    public void drawImageTransformed(GameImage2 img, int x, int y, int anchor, int srcX, int srcY, int srcWidth, int srcHeight, int[] params) {
        Log.d("ABSTR_GRAPHX", "empty drawImageTR");
    }

    public void flush() { }
}
