package com.telbevio.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An image clipped to a rectangle with round corners.
 */
public class RoundImageView extends ImageView {
    private int radius;
    private final Path clip = new Path();

    public RoundImageView(final Context context) {
        super(context);
    }

    public void setRadius(final int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (radius > 0) {
            clip.reset();
            clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
            canvas.clipPath(clip);
        }
        super.onDraw(canvas);
    }
}
