package com.jalrorel.game.montezuma2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * J2ME Image on an Android Bitmap: immutable images from a resource, from encoded bytes or from
 * ARGB pixels, and mutable blank ones that getGraphics draws into. While the OpenGL view paints
 * (AppCtrl.largeScreen), every image is a GlTextureImage, which GraphicsGL draws as a texture.
 */
public class GameImage2 {
    public Bitmap bitmap;
    /** Set by a Graphics that drew into this image. */
    public boolean dirty = false;
    /** The resource the image was read from, if any. */
    protected String name;

    protected GameImage2() {
    }

    private static GameImage2 create(Bitmap bitmap, String name) {
        GameImage2 image = AppCtrl.largeScreen ? new GlTextureImage() : new GameImage2();
        image.bitmap = bitmap;
        image.name = name;
        image.upload();
        return image;
    }

    /** Called once the bitmap is set. */
    protected void upload() {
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
            return create(b, name);
        } finally {
            in.close();
        }
    }

    public static GameImage2 createImage(byte[] data, int offset, int length) {
        Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
        if (b == null) {
            throw new IllegalArgumentException();
        }
        return create(b, null);
    }

    /** A new mutable image is white, as in J2ME. */
    public static GameImage2 createImage(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFFFFFFFF);
        return create(b, null);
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
        return create(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888), null);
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
