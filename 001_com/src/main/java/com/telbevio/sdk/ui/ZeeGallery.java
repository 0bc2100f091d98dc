/*
 * Gallery that can clip its drawing to a rounded rectangle covering its whole area. The path is
 * rebuilt on every size change and applied in onDraw only while clipEnabled is true, which the
 * clip XML attribute or setClip turns on. All three constructors run readAttributes, which also
 * creates the path, so it exists before the first size change or draw.
 */
package com.telbevio.sdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Gallery;

import com.telbevio.sdk.ResourceHelper;

public class ZeeGallery extends Gallery {
    private static final String[] attributeNames = {
            "clip",
            "gravity",
            "margin_left"
    };
    private boolean clipEnabled;
    private Paint fillPaint;
    private Paint accentPaint;
    private float density;
    private float cornerRadius;
    private Path clipPath;

    static {
        new RectF();
    }

    public ZeeGallery(Context context) {
        super(context);
        // Clipping is off unless the clip attribute or setClip enables it.
        clipEnabled = false;

        readAttributes(context, null);
    }

    public ZeeGallery(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        clipEnabled = false;

        readAttributes(context, attributeSet);
    }

    public ZeeGallery(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        clipEnabled = false;

        readAttributes(context, attributeSet);
    }

    protected void onDraw(Canvas canvas) {
        if (clipEnabled) {
            // Clipping before super.onDraw limits everything the gallery draws to the rounded
            // shape.
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        RectF clipRect = new RectF(
                0,
                0,
                w,
                h
        );
        // rewind empties the previous outline so the path holds only the rectangle for the current
        // size.
        clipPath.rewind();
        clipPath.addRoundRect(
                clipRect,
                cornerRadius,
                cornerRadius,
                Path.Direction.CW
        );
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(
                attributeSet,
                ResourceHelper.getStyleableIds(context, attributeNames)
        );
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int index = typedArray.getIndex(i);
            switch (index) {
                case 0:
                    // The clip attribute switches clipping on or off.
                    clipEnabled = typedArray.getBoolean(index, true);
                    break;

                case 1:
                    typedArray.getInt(index, 2);
                    break;

                case 2:
                    typedArray.getDimension(index, 0.0f);
                    break;

                default:
                    break;
            }
        }
        typedArray.recycle();

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);

        accentPaint = new Paint();
        accentPaint.setColor(Color.rgb(40, 40, 255));
        accentPaint.setStyle(Paint.Style.FILL);

        density = context.getResources().getDisplayMetrics().density;

        // Seven density-independent pixels; for example a density of 2.0 gives a 14-pixel corner
        // radius.
        cornerRadius = 7.0f * density;

        // Created once here so onSizeChanged can rewind and reuse it.
        clipPath = new Path();
    }

    public void setClip(boolean mClip) {
        // Read at the next onDraw; this method does not request a redraw.
        clipEnabled = mClip;
    }
}
