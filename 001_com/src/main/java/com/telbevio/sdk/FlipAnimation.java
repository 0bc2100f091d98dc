package com.telbevio.sdk;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through the centre from one angle to another, moving it
 * away by depth as it turns (or, reversed, towards the viewer).
 */
public class FlipAnimation extends Animation {
    private final float from;
    private final float to;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final boolean reverse;
    private Camera camera;

    public FlipAnimation(final float from, final float to, final float centerX, final float centerY,
            final float depth, final boolean reverse) {
        this.from = from;
        this.to = to;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.reverse = reverse;
    }

    @Override
    public void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(final float time, final Transformation t) {
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.translate(0f, 0f, depth * (reverse ? time : 1f - time));
        camera.rotateY(from + (to - from) * time);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
