/*
 * Loads packed sprite animations and draws or measures their frames. load reads a .dat file of
 * frame entries and a .pak image bundle for one package into the static arrays frames, frameFlags
 * and images, indexed by package id. Every other method takes a packed id whose bits above the low
 * 10 pick the package and whose low 10 bits pick the animation, so load must have filled that
 * package first. Each frame is a list of int entries, and each entry places one package image at
 * an offset with an optional transform.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpriteAnimations {

    /**
     * Shared result of getBounds; each call overwrites it, so callers must copy any values they
     * keep across calls.
     */
    private static int[] boundsBuffer = new int[4];

    public static int[][][][] frames;

    private static byte[][][] frameFlags;

    public static GameImage2[][] images;

    public static int packageCount;

    /**
     * File layout: a short count of animations, then per animation a byte count of frames, and per
     * frame a flag byte, a byte count of entries and that many ints. Loading id 0 allocates the
     * package arrays with room for one package, index 0, so it must come first.
     */
    public static void load(String prefix, int id) {
        String filename = prefix + id;
        try {
            InputStream is = null;
            int[][][] frameData = null;
            is = TextUtils2.openResource(filename + ".dat");
            DataInputStream dis = new DataInputStream(is);
            if (dis != null) {
                if (id == 0) {
                    packageCount = 1;
                    if (frameData == null) {
                        frames = new int[packageCount][][][];
                        frameFlags = new byte[packageCount][][];
                        images = new GameImage2[packageCount][];
                    }
                }
                short frameCount = dis.readShort();
                int[][][] animData = new int[frameCount][][];
                byte[][] flagData = new byte[frameCount][];
                for (int i = 0; i < frameCount; i++) {
                    // Counts are read as unsigned bytes, so each is 0 to 255.
                    int layers = dis.readByte() & 0xFF;
                    animData[i] = new int[layers][];
                    flagData[i] = new byte[layers];
                    for (int j = 0; j < layers; j++) {
                        flagData[i][j] = dis.readByte();
                        int parts = dis.readByte() & 0xFF;
                        animData[i][j] = new int[parts];
                        for (int k = 0; k < parts; k++) {
                            // A failed int read is printed and leaves 0 in that slot, and reading
                            // goes on with the next one.
                            try {
                                animData[i][j][k] = dis.readInt();
                            } catch (Exception ex) {
                                System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!");
                                System.out.println("packageId: " + id + "; anim: " + i + "/" + frameCount
                                        + "; frame: " + j + "/" + layers
                                        + "; layer: " + k + "/" + parts);
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                dis.close();
                DataInputStream bisPak = new DataInputStream(TextUtils2.openResource(prefix + id + ".pak"));
                ImageBundle iff = new ImageBundle(bisPak);
                // Tables are stored only after both files were read; an IOException while reading
                // leaves the package's slots as they were.
                frames[id] = animData;
                frameFlags[id] = flagData;
                images[id] = iff.images;
                // The bundle no longer refers to the array handed to images.
                iff.images = null;
                bisPak.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: packed id 1029 is package 1 (1029 >> 10) and animation 5 (1029 & 0x3ff).
     */
    public static int getFrameCount(int packedId) {
        int packageIndex = packedId >> 10;
        int animId = packedId & 0x3ff;
        return frames[packageIndex][animId].length;
    }

    // Each entry packs image index (bits 23-31), x (bits 13-22), y (bits 3-12) and transform (bits 0-2)
    public static void drawFrame(AbstractGraphics graphics, int x,
                                 int y, int packedId, int frameIndex) {
        int packageIndex = packedId >> 10;
        int animId = packedId & 0x3ff;
        GameImage2[] packageImages = images[packageIndex];
        int[][] animData = frames[packageIndex][animId];
        int[] frameData = animData[frameIndex];
        int entryCount = frameData.length;
        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
            int rawType = frameData[entryIndex];
            int element = (rawType >> 23) & 511;
            int rawX = (rawType >> 13) & 1023;
            int rawY = (rawType >> 3) & 1023;
            // Fields above 512 count as negative by subtracting 1023, so 1020 gives -3 while 512
            // stays 512.
            int realX = (rawX > 512) ? 0 - ((1023 - rawX)) : rawX;
            int realY = (rawY > 512) ? 0 - ((1023 - rawY)) : rawY;
            int type = rawType & 7;
            int typeFlags = 0;
            // The switch copies types 0 to 7 unchanged into typeFlags.
            switch (type) {
                case 1:
                    typeFlags = 1;
                    break;
                case 2:
                    typeFlags = 2;
                    break;
                case 3:
                    typeFlags = 3;
                    break;
                case 4:
                    typeFlags = 4;
                    break;
                case 5:
                    typeFlags = 5;
                    break;
                case 6:
                    typeFlags = 6;
                    break;
                case 7:
                    typeFlags = 7;
                    break;
                case 0:
                    typeFlags = 0;
            }
            // Type 0 draws the image as is; any other type draws the whole image as a region with
            // that transform.
            if (type != 0) {
                graphics.drawRegion(packageImages[element], 0, 0,
                        packageImages[element].getWidth(), packageImages[element].getHeight(),
                        typeFlags, realX + x, realY + y, 20);
            } else {
                graphics.drawImage(packageImages[element], x + realX, realY + y, 20);
            }
        }
    }

    /**
     * Width of the frame's enclosing box, read from the shared buffer of getBounds.
     */
    public static int getWidth(int packedId, int frameIndex) {
        return getBounds(packedId, frameIndex)[2];
    }

    public static int getHeight(int packedId, int frameIndex) {
        return getBounds(packedId, frameIndex)[3];
    }

    /**
     * Returns x, y, width and height of the box enclosing every entry of a frame, relative to the
     * draw point; an out-of-range package, animation or frame gives all zeros.
     */
    public static int[] getBounds(int packedId, int frameIndex) {
        int packageId = packedId >> 10;
        int animId = packedId & 0x3ff;
        boundsBuffer[3] = 0;
        boundsBuffer[2] = 0;
        boundsBuffer[1] = 0;
        boundsBuffer[0] = 0;
        if (packageId < 0 || packageId >= frames.length) {
            return boundsBuffer;
        }
        GameImage2[] packageImages = images[packageId];
        if (animId < 0 || animId >= frames[packageId].length) {
            return boundsBuffer;
        }
        if (frameIndex < 0 || frameIndex >= frames[packageId][animId].length) {
            return boundsBuffer;
        }
        int[] frameData = frames[packageId][animId][frameIndex];
        int minX = 9999;
        int minY = 9999;
        int maxX = -9999;
        int maxY = -9999;
        int entryCount = frameData.length;
        for (int entryIndex = 0; entryIndex < entryCount; entryIndex++) {
            int rawType = frameData[entryIndex];
            int element = (rawType >> 23) & 511;
            int posDescriptor = (rawType >> 13) & 1023;
            int posValue = (rawType >> 3) & 1023;
            int type = rawType & 7;
            // Offsets are decoded as in drawFrame, so fields above 512 become negative.
            int xOffset = (posDescriptor > 512) ? 0 - ((1023 - posDescriptor)) : posDescriptor;
            int yOffset = (posValue > 512) ? 0 - ((1023 - posValue)) : posValue;
            int width = packageImages[element].getWidth();
            int height = packageImages[element].getHeight();
            // Rotated transforms swap width and height
            if (type == 5 || type == 7 || type == 6 || type == 4) {
                int swap = width;
                width = height;
                height = swap;
            }
            // Example: an entry at -3,0 of size 10x20 and one at 5,4 of size 8x8 give min -3,0 and
            // max 13,20, so the bounds are -3, 0, 16, 20.
            if (xOffset < minX) {
                minX = xOffset;
            }
            if (yOffset < minY) {
                minY = yOffset;
            }
            if (xOffset + width > maxX) {
                maxX = xOffset + width;
            }
            if (yOffset + height > maxY) {
                maxY = yOffset + height;
            }
        }
        boundsBuffer[0] = minX;
        boundsBuffer[1] = minY;
        boundsBuffer[2] = maxX - minX;
        boundsBuffer[3] = maxY - minY;
        return boundsBuffer;
    }

}
