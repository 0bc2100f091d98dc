/*
 * Loads a bitmap font from numbered resource pages, each a glyph table plus an image bundle, then
 * measures and draws strings with it. load merges every page's glyphs into three parallel arrays
 * (chars, metrics, glyphs) and sorts them by character code. It also records where the runs
 * '!'..'@', 'A'..'Z', 'a'..'z' and the two Cyrillic alphabets sit. indexOf uses those runs for
 * direct lookup and otherwise falls back to a binary search. getStringWidth and draw pass each
 * character through indexOf to sum advances or place images, so the three arrays must stay
 * index-aligned.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class BitmapFont2 {

   static int[] buffer = new int[100];
   private static char separator = 94;
   private static String separatorString = "" + separator;
   int lineHeight;
   public int spaceWidth;
   private char[] chars;
   /**
    * Per glyph: [0] x offset and [1] y offset added at draw time, [2] horizontal advance used for
    * width and for moving the pen.
    */
   private byte[][] metrics;
   private GameImage2[] glyphs;
   public boolean loaded = false;
   /**
    * Sorted-array indices of the first and last glyph of each run, or -1 when that boundary
    * character is absent. indexOf offsets from the start index directly, so it relies on every
    * character of a run being present exactly once.
    */
   private int symbolStart = -1;
   private int symbolEnd = -1;
   private int upperStart = -1;
   private int upperEnd = -1;
   private int lowerStart = -1;
   private int lowerEnd = -1;
   private int cyrUpperStart = -1;
   private int cyrUpperEnd = -1;
   private int cyrLowerStart = -1;
   private int cyrLowerEnd = -1;

   /**
    * Returns null if any glyph table or image bundle fails to read; if no page is found, the font
    * comes back with empty arrays. r, g, b and tinted go to the bundle's tint unless all three
    * colours are zero and tinted is set.
    */
   public static BitmapFont2 load(String baseName, int r, int g, int b, boolean tinted, boolean noDtiFallback) {
    BitmapFont2 font = new BitmapFont2();
    boolean hasCapI = false;
    boolean hasLowI = false;
    String allChars = "";
    boolean done = false;
    int page = 0;
    boolean loadDt = false;

    Vector allImages = new Vector();
    Vector allMetrics = new Vector();

    // Load font pages until the next one is missing
    while (!done) {
       String fileName = baseName + page;
       InputStream stream;
       // Pages are named baseName plus a counter. Once a .dat page is missing and noDtiFallback is
       // false, the loop retries the same counter as .dti, so .dti pages continue the numbering
       // where .dat pages stop.
       if (!loadDt) {
          stream = TextUtils2.openResource(fileName + ".dat");
       } else {
          stream = TextUtils2.openResource(fileName + ".dti");
       }

       if (stream == null) {
          // For baseName "f" with f0.dat and f1.dat present, f2.dat fails and the loop switches to
          // .dti; f2.dti then fails and loading ends with two pages.
          if (!loadDt && !noDtiFallback) {
             loadDt = true;
          } else if (page == 0) {
             System.out.print("Font not found: " + fileName + "\n");
             done = true;
          } else {
             done = true;
          }
       } else {
          DataInputStream dataStream = new DataInputStream(stream);

          int count;
          char[] glyphChars;
          byte[][] glyphMetrics;
          try {
             count = dataStream.readByte() & 255;
             glyphChars = new char[count];
             glyphMetrics = new byte[count][3];
             for (int i = 0; i < count; ++i) {
                if (loadDt) {
                   // Glyphs from .dti pages get 0xff00 ORed into their code so they sort apart
                   // from .dat glyphs; strings reach them with the '_' prefix handled in
                   // getStringWidth and draw.
                   glyphChars[i] = (char)(dataStream.readChar() | 0xff00);
                } else {
                   glyphChars[i] = dataStream.readChar();
                }

                if (hasCapI) {
                   if (glyphChars[i] == 73) {
                      glyphChars[i] = '\uffff';
                   }
                } else if (glyphChars[i] == 73) {
                   hasCapI = true;
                }

                if (hasLowI) {
                   if (glyphChars[i] == 105) {
                      glyphChars[i] = '\uffff';
                   }
                } else if (glyphChars[i] == 105) {
                   hasLowI = true;
                }

                glyphMetrics[i][0] = dataStream.readByte();
                glyphMetrics[i][1] = dataStream.readByte();
                glyphMetrics[i][2] = dataStream.readByte();
             }
             // Each page overwrites lineHeight, so the last page read sets it.
             font.lineHeight = dataStream.readByte();
             dataStream.close();
          } catch(Exception e) {
            e.printStackTrace();
            return null;
          }

          // Load the .pak image data
          InputStream imageStream = TextUtils2.openResource(fileName + ".pak");
          ImageBundle bundle;
          try {
             bundle = new ImageBundle(imageStream);
          } catch(java.io.IOException e) {
             e.printStackTrace();
             return null;
          }
          if (r != 0 || g != 0 || b != 0 || !tinted) {
             bundle.applyTint(r, g, b, tinted);
          }

          // The space glyph stays out of the lookup arrays; only its advance is kept, as
          // spaceWidth, which draw and getStringWidth add for ' '.
          for (int i = 0; i < count; ++i) {
             if (glyphChars[i] != 32) {
                allChars = allChars + glyphChars[i];
                allMetrics.addElement(glyphMetrics[i]);
                allImages.addElement(bundle.images[i]);
             } else {
                font.spaceWidth = glyphMetrics[i][2];
             }
          }

          ++page;

          try {
             imageStream.close();
          } catch(Exception ignored) {
          }

          // The glyph images are already referenced from allImages, so the bundle's array is
          // dropped.
          bundle.images = null;
       }
    }

    // Sort characters (selection sort) by unicode value
    int totalChars = allChars.length();
    font.chars = new char[totalChars];
    allChars.getChars(0, totalChars, font.chars, 0);
    font.glyphs = new GameImage2[allMetrics.size()];
    allImages.copyInto(font.glyphs);
    font.metrics = new byte[allMetrics.size()][];
    allMetrics.copyInto(font.metrics);

    // Selection sort that swaps chars, glyphs and metrics together. After the swap, position i
    // holds its final character, so the switch can record run boundaries in the same pass.
    for (int i = 0; i < totalChars; ++i) {
       char minChar = font.chars[i];
       int j = i;

       for (int k = i + 1; k < totalChars; ++k) {
          if (minChar > font.chars[k]) {
             minChar = font.chars[k];
             j = k;
          }
       }

       if (i != j) {
          char tmpChar = font.chars[i];
          GameImage2 tmpImg = font.glyphs[i];
          byte[] tmpMet = font.metrics[i];

          font.chars[i] = font.chars[j];
          font.glyphs[i] = font.glyphs[j];
          font.metrics[i] = font.metrics[j];

          font.chars[j] = tmpChar;
          font.glyphs[j] = tmpImg;
          font.metrics[j] = tmpMet;
       }

       switch (font.chars[i]) {
       case '!':
          font.symbolStart = i;
          break;
       case '@':
          font.symbolEnd = i;
          break;
       case 'A':
          font.upperStart = i;
          break;
       case 'Z':
          font.upperEnd = i;
          break;
       case 'a':
          font.lowerStart = i;
          break;
       case 'z':
          font.lowerEnd = i;
          break;
       case '\u0410':
          font.cyrUpperStart = i;
          break;
       case '\u042f':
          font.cyrUpperEnd = i;
          break;
       case '\u0430':
          font.cyrLowerStart = i;
          break;
       case '\u044f':
          font.cyrLowerEnd = i;
       }
    }

    return font;
   }

   public int getLineHeight() {
      return this.lineHeight;
   }

   public boolean contains(char c) {
      return this.indexOf(c) != -1;
   }

   /**
    * Returns the sorted index of c, or -1. Each known run either answers directly (e.g. with
    * upperStart 40, 'C' gives 40 + 2 = 42) or narrows low/high to the side of the run where c must
    * lie; whatever window remains goes to the binary search.
    */
   private int indexOf(char c) {
      int low = 0;
      int high = this.chars.length - 1;
      if (this.symbolStart != -1) {
         if (c >= '!' && c <= '@') {
            return this.symbolStart + (c - 33);
         }

         if (c < '!') {
            high = this.symbolStart - 1;
         } else {
            low = this.symbolEnd + 1;
         }
      }

      if (this.upperStart != -1) {
         if (c >= 'A' && c <= 'Z') {
            return this.upperStart + (c - 65);
         }

         if (c < 'A') {
            high = this.upperStart - 1;
         } else {
            low = this.upperEnd + 1;
         }
      }

      if (this.lowerStart != -1) {
         if (c >= 'a' && c <= 'z') {
            return this.lowerStart + (c - 97);
         }

         if (c < 'a') {
            high = this.lowerStart - 1;
         } else {
            low = this.lowerEnd + 1;
         }
      }

      if (this.cyrUpperStart != -1) {
         if (c >= '\u0410' && c <= '\u042f') {
            return this.cyrUpperStart + (c - 1040);
         }

         if (c < '\u0410') {
            high = this.cyrUpperStart - 1;
         } else {
            low = this.cyrUpperEnd + 1;
         }
      }

      if (this.cyrLowerStart != -1) {
         if (c >= '\u0430' && c <= '\u044f') {
            return this.cyrLowerStart + (c - 1072);
         }

         if (c < '\u0430') {
            high = this.cyrLowerStart - 1;
         } else {
            low = this.cyrLowerEnd + 1;
         }
      }

      // An empty window, e.g. c falling between two adjacent runs with nothing stored in between,
      // means c is not in the font.
      if (low > high) {
         return -1;
      } else {
         int upper = high;
         // The top slot is checked first because the loop below only ever returns lower, so a
         // match sitting at high would otherwise be missed.
         int lower = this.chars[high] == c ? high : low;

         // binary search between lower and upper
         while (upper - lower > 1) {
            int mid = upper + lower >> 1;
            char midChar = this.chars[mid];
            if (midChar > c) {
               upper = mid;
            } else if (midChar < c) {
               lower = mid;
            } else {
               upper = mid;
               lower = mid;
            }
         }

         // The loop stops with lower on c when c is present; otherwise this final compare rejects
         // it.
         return c != this.chars[lower] ? -1 : lower;
      }
   }

   /**
    * Sums advances; characters not in the font add nothing.
    */
   public int getStringWidth(String text) {
      int width = 0;
      int sp = this.spaceWidth;

      for (int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         if (ch == 32) {
            width += sp;
         }

         // '_' marks the next character as one from a .dti page
         if (ch == 95) {
            // The following character is consumed as well, e.g. "_A" looks up 0xff41 and counts as
            // one glyph.
            ch = (char)(0xff00 | text.charAt(++i));
         }

         int idx = this.indexOf(ch);
         if (idx != -1) {
            width += this.metrics[idx][2];
         }
      }

      return width;
   }

   /**
    * Flag bit 1 centres horizontally and 8 right-aligns, both using getStringWidth; 64 centres
    * vertically and 32 bottom-aligns, both using lineHeight. E.g. a string 60 wide with flag 1 at
    * x 100 starts drawing at 70.
    */
   public void draw(AbstractGraphics g, String text, int x, int y, int flags) {
      if ((flags & 1) == 1) {
         x -= this.getStringWidth(text) >> 1;
      }

      if ((flags & 8) == 8) {
         x -= this.getStringWidth(text);
      }

      if ((flags & 64) == 64) {
         y -= this.getLineHeight() >> 1;
      }

      if ((flags & 32) == 32) {
         y -= this.getLineHeight();
      }

      int px = x;
      int sp = this.spaceWidth;

      for (int i = 0; i < text.length(); ++i) {
         char ch = text.charAt(i);
         if (ch == 32) {
            px += sp;
         }

         if (ch == 95) {
            ch = (char)(0xff00 | text.charAt(++i));
         }

         int idx = this.indexOf(ch);
         if (idx != -1) {
            // Each glyph is drawn at the pen position plus its stored offsets, with anchor value
            // 20; the pen then moves on by the glyph's advance.
            g.drawImage(this.glyphs[idx], px + this.metrics[idx][0], y + this.metrics[idx][1], 20);
            px += this.metrics[idx][2];
         }
      }
   }
}
