/*
 * Static helpers for text, geometry, images and resources. They cover line counting, splitting,
 * and word wrapping measured through a TextRenderer, plus inclusive range and half-open rectangle
 * hit tests. They also do nearest-neighbour image scaling and full-stream reading. openResource
 * delegates to AppCtrl, and callers such as font loading treat a null result as a missing
 * resource.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class TextUtils2 {

   public static boolean containsNewline(String s) {
      if(s.indexOf("\n") != -1) {
         return true;
      }

      return false;
   }

   /**
    * An empty string gives 0; otherwise the result is 1 plus the number of '\n', so "a\nb" and
    * "a\n" both give 2.
    */
   public static int countLines(String s) {
      int lines = 0;
      if (s.length() > 0) {
         lines = 1;
      }

      for (int i = 0; i < s.length(); ++i) {
         if (s.charAt(i) == 10) {
            ++lines;
         }
      }

      return lines;
   }

   /**
    * maxLen tracks the longest length seen so far, and a line replaces result only when strictly
    * longer, so ties keep the earlier line: "ab\ncd\ne" returns "ab".
    */
   public static String longestLine(String s) {
      if (!containsNewline(s)) {
         return s;
      } else {
         String result = "";
         String current = "";
         int maxLen = 0;
         int curLen = 0;

         for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == '\n') {
               if (curLen > maxLen) {
                  result = current;
               } else {
                  curLen = maxLen;
               }

               current = "";
               maxLen = curLen;
               curLen = 0;
            } else {
               current = current + s.charAt(i);
               ++curLen;
            }
         }

         if (curLen > maxLen) {
            result = current;
         }

         return result;
      }
   }

   public static boolean inRange(int val, int min, int max) {
      return val >= min && val <= max;
   }

   /**
    * Inclusive at both ends: true when an endpoint of either range lies inside the other, so 1..3
    * and 3..5 overlap.
    */
   public static boolean rangesOverlap(int a1, int a2, int b1, int b2) {
      return a1 >= b1 && a1 <= b2 || a2 >= b1 && a2 <= b2 || b1 >= a1 && b1 <= a2 || b2 >= a1 && b2 <= a2;
   }

   /**
    * Right and bottom edges are exclusive: a rect 10 wide at x 0 contains x 9 but not x 10.
    */
   public static boolean pointInRect(int px, int py, int rx, int ry, int rw, int rh) {
      return px >= rx && py >= ry && px < rx + rw && py < ry + rh;
   }

   /**
    * Nearest-neighbour scaling with integer steps plus remainder accumulators instead of a
    * division per pixel. E.g. width 10 to 4 gives xStep 2 and xFracInc 2, sampling source columns
    * 0, 2, 5 and 7. Each row advances srcIdx by exactly the source width, so rowSkip and yBalance
    * then move on by whole source rows. Returns null for a null image or a non-positive target
    * size.
    */
   public static GameImage scaleImage(GameImage image, int dstWidth, int dstHeight) {
      if (image == null || dstWidth <= 0 || dstHeight <= 0) {
         return null;
      }

      int[] srcPixels = image.getPixels(0, 0, -1, -1);
      int[] dstPixels = new int[dstWidth * dstHeight];

      int rowSkip = image.getHeight() / dstHeight * image.getWidth() - image.getWidth();
      int yFracInc = image.getHeight() % dstHeight;
      int xStep = image.getWidth() / dstWidth;
      int xFracInc = image.getWidth() % dstWidth;
      int srcIdx = 0;
      int dstIdx = 0;
      int yBalance = 0;

      for (int outerCount = dstHeight; outerCount > 0; --outerCount) {
         int balance = 0;
         int innerCount = dstWidth;

         while (innerCount > 0) {
            dstPixels[dstIdx++] = srcPixels[srcIdx];
            srcIdx += xStep;
            if ((balance += xFracInc) >= dstWidth) {
               balance -= dstWidth;
               ++srcIdx;
            }
            --innerCount;
         }

         srcIdx += rowSkip;
         if ((yBalance += yFracInc) >= dstHeight) {
            yBalance -= dstHeight;
            srcIdx += image.getWidth();
         }
      }

      return GameImage.fromPixels(dstWidth, dstHeight, dstPixels);
   }

   /**
    * Empty pieces between adjacent separators are kept, but a trailing separator adds none: "a,,b"
    * gives a, empty, b, and "a," gives only a. An empty s gives an empty Vector.
    */
   public static Vector splitString(String s, String sep) {
      int found = 0;
      Vector result = new Vector();
      int searchPos = 0;

      while(found != -1 && searchPos < s.length()) {
         found = s.indexOf(sep, searchPos);
         if(found != -1) {
            result.addElement(new String(s.substring(searchPos, found)));
            searchPos = found + sep.length();
         } else {
            result.addElement(new String(s.substring(searchPos)));
         }
      }

      return result;
   }

   /**
    * Splits on '\n' into paragraphs, then breaks any word of three or more characters that is
    * wider than maxWidth before the first character that would overflow. The first part gets '-'
    * and the rest is inserted as the next word, which the loop then checks in turn. Words are
    * packed greedily: when " word" no longer fits, the line is emitted and the new line starts as
    * " word", whose leading space the final trim removes. Empty paragraphs become empty lines.
    */
   public static String wrapText(String text, int maxWidth, TextRenderer fonty) {
    Vector paragraphs = splitString(text, "\n");
    Vector lines = new Vector();
    Enumeration eParagraphs = paragraphs.elements();

    while(eParagraphs.hasMoreElements()) {
       String paragraph = (String)eParagraphs.nextElement();
       if(paragraph.length() == 0) {
          lines.addElement("");
       } else {
          Vector words = splitString(paragraph, " ");

          // hyphenate words wider than the line
          for(int i = 0; i < words.size(); ++i) {
             String word = (String)words.elementAt(i);
             if(fonty.measureText(word) > maxWidth && word.length() >= 3) {
                String partial = "";

                for(int j = 0; j < word.length(); ++j) {
                   if(fonty.measureText(partial + word.charAt(j)) > maxWidth) {
                      words.setElementAt(partial + "-", i);
                      if(i == words.size() - 1) {
                         words.addElement(word.substring(j, word.length()));
                      } else {
                         words.insertElementAt(word.substring(j, word.length()), i + 1);
                      }
                      break;
                   }

                   partial = partial + word.charAt(j);
                }
             }
          }

          Enumeration eWords = words.elements();
          String line = "";

          while(eWords.hasMoreElements()) {
             String word = (String)eWords.nextElement();
             if(line.trim().length() > 0) {
                String sep = " " + word;
                if(fonty.measureText(line + sep) > maxWidth) {
                   lines.addElement(line);
                } else {
                   sep = line + sep;
                }

                line = sep;
             } else {
                line = word;
             }
          }

          if(line.length() > 0) {
             lines.addElement(line);
          }
       }
    }

    String result = "";
    Enumeration eLines = lines.elements();

    while(eLines.hasMoreElements()) {
       result = result + ((String)eLines.nextElement()).trim();
       if(eLines.hasMoreElements()) {
          result = result + "\n";
       }
    }

    return result;
   }

   /**
    * Reads to end of stream in 1024-byte chunks; the stream is left open for the caller.
    */
   public static byte[] readAllBytes(InputStream in) throws IOException {
    java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    int len;
    while ((len = in.read(buf)) != -1) {
      bos.write(buf, 0, len);
    }
    return bos.toByteArray();
   }

   public static InputStream openResource(String name) {
    return AppCtrl.openResource(name);
   }
}
