package com.jalrorel.game.montezuma2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * J2ME Image on an Android Bitmap: immutable images from a resource, from encoded bytes or from
 * ARGB pixels, and mutable blank ones that getGraphics draws into.
 */
public class GameImage2 {
    public Bitmap bitmap;
    /** Set by a Graphics that drew into this image. */
    public boolean dirty = false;

    protected GameImage2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static GameImage2 createImage(String name) throws IOException {
        InputStream in = AppCtrl.openResource(name);
        if (in == null) {
            throw new IOException(name);
        }
        try {
            Bitmap b = BitmapFactory.decodeStream(in);
            if (b == null) {
                throw new IOException(name);
            }
            return new GameImage2(b);
        } finally {
            in.close();
        }
    }

    public static GameImage2 createImage(byte[] data, int offset, int length) {
        Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
        if (b == null) {
            throw new IllegalArgumentException();
        }
        return new GameImage2(b);
    }

    /** A new mutable image is white, as in J2ME. */
    public static GameImage2 createImage(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        return new GameImage2(b);
    }

    /** Without processAlpha every pixel is opaque. */
    public static GameImage2 createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        int[] pixels = rgb;
        if (!processAlpha) {
            pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = rgb[i] | 0xFF000000;
            }
        }
        return new GameImage2(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
    }

    public AbstractGraphics getGraphics() {
        return new CanvasGraphics(this);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
        bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
    }
}
