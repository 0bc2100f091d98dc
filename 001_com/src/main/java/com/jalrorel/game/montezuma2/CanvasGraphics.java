/*
 * Draws onto an Android Canvas, either one wrapped around a GameImage2's bitmap or, with the
 * no-arg constructor, a canvas assigned later, since that constructor leaves the canvas null. Each
 * primitive turns anchor bits and the integer width and height into Canvas coordinates, using the
 * inherited paint and font. translate moves the canvas and the inherited offsets together. Most
 * drawing calls set the target image's dirty flag when a target exists. Rects, RectF and Path
 * objects are held as fields and reused between calls.
 */
package com.jalrorel.game.montezuma2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public class CanvasGraphics extends MatrixLayer {

    protected Canvas canvas;
    /**
     * Image whose bitmap this canvas draws into. It stays null for the no-arg constructor, so the
     * dirty-flag updates below check for it.
     */
    protected GameImage2 target;

    private RectF rectF = new RectF();
    private Rect bounds = new Rect();
    private Rect clipBounds = new Rect();
    private Path path = new Path();

    public CanvasGraphics() {
        target = null;
        canvas = null;
    }

    public CanvasGraphics(GameImage2 img) {
        this.target = img;
        canvas = new Canvas(target.bitmap);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
        // Negative sizes are clamped to 0, so setClip(5,5,-3,10) yields the empty rect
        // (5,5)-(5,15). REPLACE discards the previous clip instead of intersecting with it.
        canvas.clipRect(x, y, x + (width < 0 ? 0 : width), y + (height < 0 ? 0 : height), Region.Op.REPLACE);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        bounds.set(x, y, x + width, y + height);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds, paint);
        if (target != null)
            target.dirty = true;
    }

    @Override
    public void translate(int x, int y) {
        super.translate(x, y);
        // The canvas is translated too, so the stored offsets and the canvas transform stay equal.
        canvas.translate(x, y);
    }

    // anchor bits: 1 horizontal center, 8 right, 2 vertical center, 32 bottom
    @Override
    public void drawImage(GameImage2 img, int x, int y, int anchor) {
        if (img == null) {
            throw new NullPointerException("Image is null");
        }
        if (GameConfig.hdMode) {}

        // Bit 1 takes priority over bit 8. For a 40-pixel-wide image with anchor 1 at x=100,
        // drawing starts at x=80.
        if((anchor & 1) == 1)
            x -= img.getWidth() >> 1;
        else if((anchor & 8) == 8)
            x -= img.getWidth();

        if((anchor & 2) == 2)
            y -= img.getHeight() >> 1;
        else if((anchor & 0x20) == 0x20)
            y -= img.getHeight();

        canvas.drawBitmap(img.bitmap, x, y, paint);

        if (target != null)
            target.dirty = true;
    }

    // anchor bits: 1 horizontal center, 8 right, 16 top, 32 bottom
    @Override
    public void drawString(String str, int x, int y, int anchor) {
        Paint.Align align = Paint.Align.LEFT;
        if ((anchor & 1) == 1)
            align = Paint.Align.CENTER;
        else if ((anchor & 8) == 8)
            align = Paint.Align.RIGHT;

        // ascent() is negative, so with bit 16 the baseline moves down until the top of the text
        // sits at y. descent() is positive, so with bit 32 the baseline moves up until the bottom
        // sits at y.
        if ((anchor & 0x10) == 0x10)
            y -= font.paint.ascent();
        else if ((anchor & 0x20) == 0x20)
            y -= font.paint.descent();

        // Text is drawn with the font's own Paint, so the current color is copied into it on every
        // call.
        font.paint.setColor(paint.getColor());
        font.paint.setTextAlign(align);
        canvas.drawText(str, x, y, font.paint);

        if (target != null)
            target.dirty = true;
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        // When both endpoints are the same point, a single point is drawn instead of a zero-length
        // line.
        if ((x1 == x2) && (y1 == y2))
            canvas.drawPoint(x1, y1, paint);
        else
            canvas.drawLine(x1, y1, x2, y2, paint);

        if (target != null)
            target.dirty = true;
    }

    @Override
    public void drawRect(int x, int y, int w, int h) {
        if ((w == 1) || (h == 1))
            canvas.drawLine(x, y, x + w, y + h, paint);
        else
        {
            paint.setStyle(Paint.Style.STROKE);
            // Right and bottom edges use w-1 and h-1, so drawRect(0,0,10,5) outlines pixels 0 to 9
            // across and 0 to 4 down.
            bounds.set(x, y, x + w - 1, y + h - 1);
            canvas.drawRect(bounds, paint);
        }
        if (target != null)
            target.dirty = true;
    }

    @Override
    public int getClipY() {
        // getClipBounds fills the reused clipBounds rect with the canvas's current clip in local
        // coordinates; the other three clip getters work the same way.
        canvas.getClipBounds(clipBounds);
        return clipBounds.top;
    }

    @Override
    public int getClipHeight() {
        canvas.getClipBounds(clipBounds);
        return clipBounds.height();
    }

    @Override
    public int getClipX() {
        canvas.getClipBounds(clipBounds);
        return clipBounds.left;
    }

    @Override
    public int getClipWidth() {
        canvas.getClipBounds(clipBounds);
        return clipBounds.width();
    }

    @Override
    public void drawRoundRect(int x, int y, int w, int h, int arcWidth,
            int arcHeight) {
        if ((w == 1) || (h == 1))
            canvas.drawLine(x, y, x + w, y + h, paint);
        else
        {
            rectF.set(x, y, x + w - 1, y + h - 1);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rectF, arcWidth, arcHeight, this.paint);
        }
        if (target != null)
            target.dirty = true;
    }

    @Override
    public void drawChar(char ch, int x, int y, int anchor) {
        drawString(new String(new char[]{ch}), x, y, anchor);
    }

    @Override
    public void drawRegion(GameImage2 src, int x_src, int y_src, int width,
                        int height, int transform, int x_dest, int y_dest,
                        int anchor) {
        if (src == null) {
            throw new NullPointerException("src is null");
        }
        // Anchoring uses the untransformed width and height. For a 16x8 region with anchor 1,
        // x_dest moves left by 8 even when the transform turns the region on its side.
        if (width < 0) width = 0;
        if (height < 0) height = 0;

        if((anchor & 1) == 1)
            x_dest -= width >> 1;
        else if((anchor & 8) == 8)
            x_dest -= width;

        if((anchor & 2) == 2)
            y_dest -= height >> 1;
        else if((anchor & 0x20) == 0x20)
            y_dest -= height;

        // Trace for transform 0, source (10,20) sized 16x8, destination (100,50): rectF is
        // (10,20)-(26,28), and the translation (90,30) puts source pixel (10,20) at (100,50). For
        // transform 5, the mapped rect is (-28,10)-(-20,26), 8 wide by 16 tall, and the
        // translation moves its top-left corner to the destination.
        setImageTransform(matrix, transform, src.bitmap);
        rectF.set(x_src, y_src, x_src + width, y_src + height);
        matrix.mapRect(rectF);
        matrix.postTranslate(x_dest - rectF.left, y_dest - rectF.top);
        // The clip is saved here and restored after drawing, so the clip that limits output to the
        // region does not carry over to later calls.
        canvas.save(Canvas.CLIP_SAVE_FLAG);
        canvas.clipRect(x_dest, y_dest, x_dest + rectF.width(), y_dest + rectF.height(), Region.Op.INTERSECT);
        canvas.drawBitmap(src.bitmap, matrix, paint);
        canvas.restore();

        if (target != null)
            target.dirty = true;
    }

    @Override
    public void fillArc(int x, int y, int w, int h, int init, int delta) {
        rectF.set(x, y, x + w, y + h);
        paint.setStyle(Paint.Style.FILL);
        // The angles are converted before drawing: the start becomes init+180 and the sweep is
        // negated. So init 0 with delta 90 becomes start 180 with sweep -90, and the true flag
        // fills the wedge out to the center.
        canvas.drawArc(rectF, init + 180, -delta, true, paint);
        if (target != null)
            target.dirty = true;
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height,
                           int arcWidth, int arcHeight) {
        rectF.set(x, y, x + width, y + height);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(rectF, arcWidth, arcHeight, this.paint);
    }

    @Override
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        path.reset();
        // Going back to the first vertex closes the outline, so FILL paints the whole triangle.
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.lineTo(x1, y1);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    @Override
    public void drawARGB(int a, int r, int g, int b) {
        canvas.drawARGB(a, r, g, b);
    }

    @Override
    public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
        // The pixel array goes straight to Canvas.drawBitmap with a null Paint, so the current
        // color has no effect on it.
        canvas.drawBitmap(rgbData, offset, scanlength, x, y, width, height, processAlpha, null);
    }

}
