/*
 * Loads packed frame animations and then draws or measures their frames. load reads a .dat table
 * of animations, frames and 32-bit layer codes, plus a matching .pak image set, and stores them in
 * the static frames, frameFlags and images arrays at package index uid. draw and getBounds take a
 * combined id: its upper bits pick the package and its low 10 bits the animation. Each layer code
 * is decoded into an image index, signed x and y offsets and a drawing transform. A package must
 * be loaded before draw, getFrameCount or getBounds use its id.
 */
package com.jalrorel.graphics;

import com.jalrorel.game.engine.screen.util.TextUtils2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResourceLoader {
    /**
     * Indexed [package][animation][frame][layer]; each int is a packed layer code that draw and
     * getBounds decode.
     */
    public static int[][][][] frames;

    public static Image[][] images;
    public static int count;
    /**
     * Flag byte per frame from the .dat file, indexed [package][animation][frame]; load writes it
     * and nothing in this class reads it.
     */
    private static byte   [][][] frameFlags;
    /**
     * Shared output buffer of getBounds: every call overwrites and returns this same array, so
     * callers must copy any values they keep across calls.
     */
    private static int[] result = new int[4];

    /**
     * Reads name + uid + ".dat", then the .pak file with the same base name; load("x", 0) opens
     * x0.dat and then x0.pak. Only uid 0 allocates the static arrays, each with length one. An
     * IOException is printed and swallowed.
     */
    public static void load(String name, int uid) {
        name = name + uid + ".dat";
        try {
            int[][][] outRes = null;
            InputStream is = TextUtils2.openResource(name);
            DataInputStream stream = new DataInputStream(is);
            if (stream != null) {
                if (uid == 0) {
                    count = 1;
                    if (outRes == null) {
                        frames = new int[count][][][];
                        frameFlags = new byte[count][][];
                        images = new Image[count][];
                    }
                }

                // File layout: a short animation count; per animation, an unsigned frame-count
                // byte; per frame, a flag byte, an unsigned layer-count byte, then one int per
                // layer.
                short animationCount = stream.readShort();
                int[][][] layerFrames = new int[animationCount][][];
                byte[][] animFlag = new byte[animationCount][];
                for (int animIndex = 0; animIndex < animationCount; animIndex++) {
                    int frameCount = stream.readByte() & 0xFF;
                    layerFrames[animIndex] = new int[frameCount][];
                    animFlag[animIndex] = new byte[frameCount];
                    for (int frIndex = 0; frIndex < frameCount; frIndex++) {
                        byte animFlags = stream.readByte();
                        animFlag[animIndex][frIndex] = animFlags;
                        int layerCount = stream.readByte() & 0xFF;
                        layerFrames[animIndex][frIndex] = new int[layerCount];
                        for (int layerIndex = 0; layerIndex < layerCount; layerIndex++) {
                            // A failed int read is logged and its slot stays 0, and the loop keeps
                            // reading the layers that follow.
                            try{
                                int code = stream.readInt();

                                layerFrames[animIndex][frIndex][layerIndex] = code;
                            }catch (Exception e){
                                System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!! ERROR !!!!!!!!!!!!!!!!!!!!!");
                                System.out.println("packageId: "+uid+"; anim: "+animIndex+"/"+animationCount+"; frame: "+frIndex+"/"+frameCount+"; layer: "+layerIndex+"/"+layerCount);
                                e.printStackTrace();
                            }

                        }

                    }

                }
                stream.close();

                // Cuts the name at its last dot and adds ".pak", so x0.dat becomes x0.pak.
                DataInputStream pngStream = new DataInputStream(TextUtils2.openResource(name.substring(0,name.lastIndexOf('.'))+".pak"));
                PngFrameSet set = new PngFrameSet(pngStream);

                // These slots are stored only after both files have been read, so a failure
                // part-way leaves them unchanged.
                frames[uid] = layerFrames;
                frameFlags[uid] = animFlag;
                images[uid]=set.images;

                // Clears the set's own reference once images holds the array.
                set.images = null;

                pngStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Number of frames in the chosen animation; id 1027 means package 1, animation 3. There is no
     * range check, so an unloaded id throws.
     */
    public static int getFrameCount(int uid) {
        return frames[(uid) >> 10][(uid) & 0x3ff].length;

    }

    /**
     * Draws each layer of one frame with its top-left corner at (xOff + layer x, yOff + layer y);
     * anchor 20 is Graphics.TOP | Graphics.LEFT. Layers are drawn in stored order, so later layers
     * cover earlier ones.
     */
    public  static void draw(Graphics g,int xOff,int yOff,int uid,int frame){
        int d=(uid)&0x3ff;
        int i=(uid)>>10;
        Image[] imgs = images[i];
        int[] compss =frames[i][d][frame];
        int code,cur,ix,iy,flip;
        for(int ihc=0;ihc<compss.length;ihc++){
            // layer code: 9 bits image index, 10 bits x, 10 bits y, 3 bits transform
            code=compss[ihc];
            cur=code>>23 & 0x1FF;
            ix=code>>13 & 0x3FF;
            ix=ix>512?-(1023-ix):ix;
            iy=code>>3 & 0x3FF;
            iy=iy>512?-(1023-iy):iy;
            flip=code & 0x7;
            int orientation=0;
            // The 3-bit field is passed unchanged as the MIDP drawRegion transform, 0 to 7.
            switch (flip) {
                case 0:
                    break;
                case 1:
                    orientation = 1;
                    break;
                case 2:
                    orientation = 2;
                    break;
                case 3:
                    orientation = 3;
                    break;
                case 4:
                    orientation = 4;
                    break;
                case 5:
                    orientation = 5;
                    break;
                case 6:
                    orientation = 6;
                    break;
                case 7:
                    orientation = 7;
                    break;
            }

            // Transform 0 needs no region call, so the whole image is drawn directly.
            if(flip!=0){

                g.drawRegion(imgs[cur],0,0, imgs[cur].getWidth(), imgs[cur].getHeight(), orientation, ix+ xOff, iy+ yOff,20);
            }else{
                g.drawImage(imgs[cur],ix+xOff,iy+yOff,20);
            }

        }

    }


    /**
     * Width of the frame's bounding box, read from the shared getBounds buffer.
     */
    public static int getWidth(int uid, int frame) {
        return getBounds(uid, frame)[2];
    }

    public static int getHeight(int uid, int frame) {
        return getBounds(uid, frame)[3];
    }

    /**
     * Returns {minX, minY, width, height} for the union of the frame's layer rectangles, relative
     * to the frame origin. An out-of-range package, animation or frame gives all zeros. Example: a
     * 10x20 image at (-5, 3) and a 4x4 image at (8, 0) give {-5, 0, 17, 23}. A frame with no
     * layers keeps the start values and returns width and height of -19998.
     */
    public static int[] getBounds(int uid, int frame) {

        int maxX = -9999;
        int maxY = -9999;
        int minX = 9999;
        int minY = 9999;
        int d = (uid) & 0x3ff;
        int i = (uid) >> 10;
        int cx, cy;
        int code, cur, ix, iy, flip;
        if (i < 0 || i >= frames.length) {
            result[0] = 0;
            result[1] = 0;
            result[2] = 0;
            result[3] = 0;
            return result;
        }
        Image[] imgs = images[i];
        if (d < 0 || d >= frames[i].length) {
            result[0] = 0;
            result[1] = 0;
            result[2] = 0;
            result[3] = 0;
            return result;
        }
        if (frame < 0 || frame >= frames[i][d].length) {
            result[0] = 0;
            result[1] = 0;
            result[2] = 0;
            result[3] = 0;
            return result;
        }
        int[] compss = frames[i][d][frame];
        for (int ihc = 0; ihc < compss.length; ihc++) {
            code = compss[ihc];
            cur = code >> 23 & 0x1FF;
            // Decoded as in draw: raw values above 512 turn negative, so 1000 gives -23.
            ix = code >> 13 & 0x3FF;
            ix = ix > 512 ? -(1023 - ix) : ix;
            iy = code >> 3 & 0x3FF;
            iy = iy > 512 ? -(1023 - iy) : iy;
            flip = code & 0x7;
            cx = imgs[cur].getWidth();
            cy = imgs[cur].getHeight();
            // these transforms swap width and height
            if (flip == 5 || flip == 7 || flip == 6 || flip == 4) {
                int ct = cx;
                cx = cy;
                cy = ct;
            }
            if (ix < minX) {
                minX = ix;
            }
            if (iy < minY) {
                minY = iy;
            }
            // Right and bottom edges use the transformed size, so a 10x20 image with transform 5
            // spans 20 wide.
            if (ix + cx > maxX) {
                maxX = ix + cx;
            }
            if (iy + cy > maxY) {
                maxY = iy + cy;
            }
        }
        result[0] = minX;
        result[1] = minY;
        result[2] = maxX - minX;
        result[3] = maxY - minY;
        return result;
    }


}
