package com.jalrorel.game.montezuma2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The display behind the game's SurfaceView. Robolectric's surface holder gives no canvas, so this
 * one hands out a canvas on a bitmap of the screen's size, and the view paints its frames into it.
 */
class Framebuffer implements SurfaceHolder {
    final Bitmap bitmap;

    Framebuffer(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public Canvas lockCanvas() {
        return new Canvas(bitmap);
    }

    public Canvas lockCanvas(Rect dirty) {
        return lockCanvas();
    }

    public void unlockCanvasAndPost(Canvas canvas) {
    }

    public Rect getSurfaceFrame() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public Surface getSurface() {
        return null;
    }

    public void addCallback(Callback callback) {
    }

    public void removeCallback(Callback callback) {
    }

    public boolean isCreating() {
        return false;
    }

    public void setType(int type) {
    }

    public void setFixedSize(int width, int height) {
    }

    public void setSizeFromLayout() {
    }

    public void setFormat(int format) {
    }

    public void setKeepScreenOn(boolean screenOn) {
    }
}
