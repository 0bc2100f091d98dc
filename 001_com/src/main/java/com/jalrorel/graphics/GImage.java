/*
 * Wraps an MIDP Image so that images can be loaded from resources, built from ARGB pixel arrays,
 * drawn whole or in part, and read back as pixels. load turns a name into a PNG resource path. On
 * an IOException it logs that path and returns the shared placeholder image instead of throwing.
 */
package com.jalrorel.graphics;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.jalrorel.game.engine.AppLoader;

public class GImage {
   /**
    * Set once when the class initialises, through the same load path that every other image uses.
    */
   private static GImage placeholderImage = load("no_image");
   protected Image image = null;

   public static GImage load(String n) {
      // For example, the name "grass" becomes "/yourcraft/images/grass", and ".png" is appended
      // when the image is created.
      String path = "/yourcraft/images/" + n;

      try {
         GImage e = new GImage();
         e.image = Image.createImage(path + ".png");
         return e;
      } catch (IOException e) {
         AppLoader.instance.log("GImage: \"" + path + "\" not found");
         return placeholder();
      }
   }

   public static GImage fromRgb(int w, int h, int[] data) {
      GImage i = new GImage();
      // Because processAlpha is true, the alpha byte of each ARGB int is kept; data must hold at
      // least w*h values.
      i.image = Image.createRGBImage(data, w, h, true);
      return i;
   }

   public static GImage placeholder() {
      return placeholderImage;
   }

   public void draw(Graphics g, int dx, int dy, int anchor) {
      g.drawImage(this.image, dx, dy, anchor);
   }

   public void drawRegion(Graphics g, int src_x, int src_y, int src_width, int src_height, int transform, int x_dest, int y_dest, int anchor) {
      g.drawRegion(this.image, src_x, src_y, src_width, src_height, transform, x_dest, y_dest, anchor);
   }

   public int getWidth() {
      return this.image.getWidth();
   }

   public int getHeight() {
      return this.image.getHeight();
   }

   public int[] getPixels(int x, int y, int w, int h) {
      // A width or height of -1 means the full image size. For example, getPixels(0, 0, -1, -1) on
      // a 16x8 image returns 128 ints in row-major order, with scanlength w.
      if(w == -1) {
         w = this.getWidth();
      }

      if(h == -1) {
         h = this.getHeight();
      }

      int[] ret = new int[w * h];
      this.image.getRGB(ret, 0, w, x, y, w, h);
      return ret;
   }
}
