/*
 * Draws and measures text with a bitmap font whose glyph table is read from font_0.dat and whose
 * pixels come from font_0.png under the given path. For text that isSimpleText rejects, it can use
 * the platform TextFont instead. Each call picks one of three paths. With LayoutConfig.enabled,
 * glyphs come from atlasTexture (built by loadFontAtlas when useAtlas is set) or from the loaded
 * atlas. Otherwise, text of digits and a few symbols uses the bitmap glyphs, and other text is
 * drawn with TextFont and a shadow outline. drawText and getTextWidth branch the same way, so
 * centred and right-aligned text lines up. loadFont or loadFontAtlas must run first, since they
 * fill charset and the glyph arrays.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class BitmapFont
{
  public static int colorLight = 0xf3b011;
  public static int colorClear = 0x000000;
  public static int colorDark = 0x3a1f02;
  public static int colorGold = 0xfff000;
  public static int colorBlue = 0x533d19;
  public static int colorCream = 0xac9452;
  public static int colorWhite = 0xffffff;
  public static int colorGray = 0x201803;
  private GameImage2 atlas;
  /**
   * glyphX, glyphY and glyphWidth are parallel arrays indexed by a character's position in
   * charset; glyphY and fontHeight are filled only by the layout-format reads.
   */
  private int[] glyphX;
  private int[] glyphY;
  private byte[] glyphWidth;
  private byte fontHeight;
  private GameImage2 atlasTexture;
  /**
   * Parallel arrays indexed by a character's position in glyphChars, describing where
   * loadFontAtlas drew each glyph in atlasTexture.
   */
  private int[] atlasX;
  private int[] atlasY;
  private byte[] atlasWidth;
  public boolean systemFont = false;
  public int textColor = 0x000000;
  public int shadowColor = 0xffffff;
  public int charSpacing = 0;
  private boolean useAtlas = false;
  /**
   * Pixels advanced for a space; on the non-layout bitmap path, '|' advances by this amount as
   * well.
   */
  private int spaceWidth = 2;
  public int descent = 2;
  public String glyphChars;
  public String charset;
  
  /**
   * In the non-layout format each record is only a width, and glyphX is built as a running sum, so
   * glyphs sit side by side in one strip: widths 5 and 3 give glyphX 0, 5, 8. The extra last slot
   * holds the end of the final glyph. A read error closes the stream and keeps the records read so
   * far; an error outside that block leaves charset unchanged.
   */
  public void loadFont(String path)
  {
    try
    {
      atlas = GameImage2.createImage(path + "font_0.png");
      StringBuffer str = new StringBuffer();
      DataInputStream dis = new DataInputStream(Bootstrap.openStream(path + "font_0.dat"));
      try
      {
        // The count is read unsigned, so up to 255 glyphs.
        int count = dis.readByte() & 0xFF;
        charSpacing = dis.readByte();
        spaceWidth = (dis.readByte() & 0xFF);
        descent = dis.readByte();
        if (LayoutConfig.enabled)
        {
          fontHeight = dis.readByte();
          glyphY = new int[count];
        }
        glyphX = new int[count + 1];
        glyphWidth = new byte[count + 1];
        for (int i = 0; i < count; i++)
        {
          // Lookups use charset.indexOf, so each record's string must be a single character for
          // string positions to match array indices.
          str.append(dis.readUTF());
          if (LayoutConfig.enabled)
          {
            glyphX[i] = dis.readInt();
            glyphY[i] = dis.readInt();
            glyphWidth[i] = dis.readByte();
          }
          else
          {
            glyphWidth[i] = dis.readByte();
            glyphX[(i + 1)] = (glyphX[i] + glyphWidth[i]);
          }
        }
        dis.close();
      }
      catch (Exception e)
      {
        try
        {
          dis.close();
        }
        catch (Exception closeException) {}
      }
      charset = str.toString();
    }
    catch (Exception e) {}
  }
  
  /**
   * Anchor bits shift the start point before drawing: 0x1 moves left by half the width, 0x8 by the
   * full width, 0x2 up by half the height, 0x20 up by the full height, and 0x40 up by the height
   * minus descent. Example: width 40, anchor 0x1, x 100 starts drawing at x 80.
   */
  public void drawText(String text, int x, int y, int anchor)
  {
    // systemFont or localized text forces the simple bitmap path for any string; otherwise the
    // string's characters decide.
    boolean isSimpleText = (systemFont) || (GameSession.useLocalizedText) ? true : isSimpleText(text);
    AbstractGraphics g = GameSession.getDisplay();
    int tx;
    if (LayoutConfig.enabled)
    {
      // On both layout paths, '~' and '|' are skipped without advancing, and characters missing
      // from the lookup string are also skipped.
      if ((useAtlas) && (!isSimpleText))
      {
        if ((anchor & 0x1) == 1) {
          x -= getTextWidth(text) >> 1;
        }
        if ((anchor & 0x2) == 2) {
          y -= getHeight() >> 1;
        }
        if ((anchor & 0x8) == 8) {
          x -= getTextWidth(text);
        }
        if ((anchor & 0x40) == 64) {
          y -= getHeight() - descent;
        }
        if ((anchor & 0x20) == 32) {
          y -= getHeight();
        }
        for (tx = 0; tx < text.length(); tx++)
        {
          if (text.charAt(tx) == ' ')
          {
            x += spaceWidth;
          }
          else if ((text.charAt(tx) != '~') && (text.charAt(tx) != '|'))
          {
            int ci = glyphChars.indexOf(text.charAt(tx));
            if (ci != -1)
            {
              // The region is two pixels taller than the font, and atlas entries start one pixel
              // up and to the left, so the one-pixel outline from loadFontAtlas is included.
              g.drawRegion(atlasTexture, atlasX[ci], atlasY[ci], atlasWidth[ci], getHeight() + 2, 0, x, y, 0);
              x += atlasWidth[ci] + charSpacing;
            }
          }
        }
      }
      else
      {
        if ((anchor & 0x1) == 1) {
          x -= getTextWidth(text) >> 1;
        }
        if ((anchor & 0x2) == 2) {
          y -= getHeight() >> 1;
        }
        if ((anchor & 0x8) == 8) {
          x -= getTextWidth(text);
        }
        if ((anchor & 0x40) == 64) {
          y -= getHeight() - descent;
        }
        if ((anchor & 0x20) == 32) {
          y -= getHeight();
        }
        for (tx = 0; tx < text.length(); tx++)
        {
          if (text.charAt(tx) == ' ')
          {
            x += spaceWidth;
          }
          else if ((text.charAt(tx) != '~') && (text.charAt(tx) != '|'))
          {
            int ci = charset.indexOf(text.charAt(tx));
            if (ci != -1)
            {
              g.drawRegion(atlas, glyphX[ci], glyphY[ci], glyphWidth[ci], getHeight(), 0, x, y, 0);
              x += glyphWidth[ci] + charSpacing;
            }
          }
        }
      }
    }
    else if (!isSimpleText)
    {
      // On the TextFont path the vertical anchors use the font size: 0x40 and 0x2 both shift up by
      // half of it. The text is drawn four times, offset one pixel in shadowColor, then once in
      // textColor on top. A fixed anchor is used because x and y were already adjusted. Any
      // exception stops drawing silently.
      int h = 0;
      try
      {
        TextFont f = TextFont.getDefaultFont();
        h = f.getSize();
        if ((anchor & 0x1) == 1) {
          x -= getTextWidth(text) >> 1;
        }
        if ((anchor & 0x8) == 8) {
          x -= getTextWidth(text);
        }
        if ((anchor & 0x40) == 64) {
          y -= h >> 1;
        }
        if ((anchor & 0x20) == 32) {
          y -= h;
        }
        if ((anchor & 0x2) == 2) {
          y -= h >> 1;
        }
        g.setColor(shadowColor);
        g.drawString(text, x - 1, y, 20);
        g.drawString(text, x, y - 1, 20);
        g.drawString(text, x + 1, y, 20);
        g.drawString(text, x, y + 1, 20);
        g.setColor(textColor);
        g.drawString(text, x, y, 20);
      }
      catch (Exception e) {}
    }
    else
    {
      if ((anchor & 0x1) == 1) {
        x -= getTextWidth(text) >> 1;
      }
      if ((anchor & 0x2) == 2) {
        y -= getHeight() >> 1;
      }
      if ((anchor & 0x8) == 8) {
        x -= getTextWidth(text);
      }
      if ((anchor & 0x40) == 64) {
        y -= getHeight() - descent;
      }
      if ((anchor & 0x20) == 32) {
        y -= getHeight();
      }
      int ci = -1;
      for (tx = 0; tx < text.length(); tx++)
      {
        // Here '|' advances like a space instead of being skipped, and '~' is looked up like any
        // other glyph.
        if ((text.charAt(tx) == ' ') || (text.charAt(tx) == '|'))
        {
          x += spaceWidth;
        }
        else
        {
          ci = charset.indexOf(text.charAt(tx));
          if (ci != -1)
          {
            int th = getHeight();
            // Without layout data, all glyphs lie in one row, so the source y is 0.
            if (!LayoutConfig.enabled) {
              g.drawRegion(atlas, glyphX[ci], 0, glyphWidth[ci], th, 0, x, y, 0);
            } else {
              g.drawRegion(atlas, glyphX[ci], glyphY[ci], glyphWidth[ci], th, 0, x, y, 0);
            }
            x += glyphWidth[ci] + charSpacing;
          }
        }
      }
    }
  }
  
  /**
   * Depends on the mode flags, not on the text: layout mode returns fontHeight from the data file,
   * and otherwise the result is the atlas height, raised to the TextFont size unless systemFont or
   * localized text is on.
   */
  public int getHeight()
  {
    if (LayoutConfig.enabled)
    {
      return fontHeight;
    }
    if ((systemFont) || (GameSession.useLocalizedText)) {
      return atlas.getHeight();
    }
    return Math.max(TextFont.getDefaultFont().getSize(), atlas.getHeight());
  }
  
  /**
   * Mirrors the drawText branches so anchored text lines up. charSpacing is added after every
   * glyph, including the last: glyphs of width 5 and 6 with spacing 1 measure 5+1+6+1 = 13.
   */
  public int getTextWidth(String text)
  {
    int w = 0;
    boolean isSimpleText = (systemFont) || (GameSession.useLocalizedText) ? true : isSimpleText(text);
    if (LayoutConfig.enabled)
    {
      if ((useAtlas) && (!isSimpleText))
      {
        int w2 = 0;
        for (int tx = 0; tx < text.length(); tx++)
        {
          if (text.charAt(tx) == ' ')
          {
            w2 += spaceWidth;
          }
          else if ((text.charAt(tx) != '~') && (text.charAt(tx) != '|'))
          {
            int ci = glyphChars.indexOf(text.charAt(tx));
            if (ci != -1) {
              w2 += atlasWidth[ci] + charSpacing;
            }
          }
        }
        w = w2;
      }
      else
      {
        int w2 = 0;
        for (int tx = 0; tx < text.length(); tx++)
        {
          if (text.charAt(tx) == ' ')
          {
            w2 += spaceWidth;
          }
          else if ((text.charAt(tx) != '~') && (text.charAt(tx) != '|'))
          {
            int ci = charset.indexOf(text.charAt(tx));
            if (ci != -1) {
              w2 += glyphWidth[ci] + charSpacing;
            }
          }
        }
        w = w2;
      }
    }
    else if (!isSimpleText)
    {
      w = TextFont.getDefaultFont().measureWidth(text);
    }
    else
    {
      int w2 = 0;
      for (int tx = 0; tx < text.length(); tx++)
      {
        if ((text.charAt(tx) == ' ') || (text.charAt(tx) == '|'))
        {
          w2 += spaceWidth;
        }
        else
        {
          int ci = charset.indexOf(text.charAt(tx));
          if (ci != -1) {
            w2 += glyphWidth[ci] + charSpacing;
          }
        }
      }
      w = w2;
    }
    return w;
  }
  
  /**
   * Loads the layout-mode table. With useAtlas it also renders every character of
   * GameSession.glyphCharset into a new texture with the system font, in textColor with a shadowColor
   * outline.
   */
  public void loadFontAtlas(String path, boolean useAtlas, int textColor, int shadowColor)
  {
    try
    {
      atlas = GameImage2.createImage(path + "font_0.png");
      StringBuffer str = new StringBuffer();
      DataInputStream dis = new DataInputStream(Bootstrap.openStream(path + "font_0.dat"));
      try
      {
        // Unlike loadFont, this always reads layout-format records (x, y and width per glyph),
        // whatever LayoutConfig.enabled is, and allocates no extra array slot.
        int count = dis.readByte() & 0xFF;
        charSpacing = dis.readByte();
        // Read signed here, while loadFont reads spaceWidth unsigned.
        spaceWidth = dis.readByte();
        descent = dis.readByte();
        fontHeight = dis.readByte();
        
        glyphX = new int[count];
        glyphY = new int[count];
        glyphWidth = new byte[count];
        for (int i = 0; i < count; i++)
        {
          str.append(dis.readUTF());
          glyphX[i] = dis.readInt();
          glyphY[i] = dis.readInt();
          glyphWidth[i] = dis.readByte();
        }
        dis.close();
      }
      catch (Exception e)
      {
        try
        {
          dis.close();
        }
        catch (Exception closeException) {}
      }
      charset = str.toString();
    }
    catch (Exception e) {}
    // When useAtlas is false, the this.useAtlas field keeps its previous value and no texture is
    // built.
    if (useAtlas)
    {
      this.useAtlas = useAtlas;
      glyphChars = new String(GameSession.glyphCharset);
      atlasX = new int[glyphChars.length()];
      atlasY = new int[glyphChars.length()];
      atlasWidth = new byte[glyphChars.length()];
      // First pass only measures. Rows are 512 wide, and lastX starts at maxW so the first glyph
      // opens a row at y 2. Each glyph takes its width plus 4, and rows are fontHeight + 4 apart.
      // Example: fontHeight 16 with 30 rows puts the last row at 2 + 29*20 = 582, giving h = 582 +
      // 4 + 16 = 602, which rounds up to 1024.
      int maxW = 512;
      int lastY = -1;
      int lastX = maxW;
      TextFont tf = new TextFont(64, 0, fontHeight - 2);
      tf.paint.setTextSize(fontHeight);
      // Lay out the glyphs in rows to find the texture size needed
      for (int i = 0; i < glyphChars.length(); i++)
      {
        char c = glyphChars.charAt(i);
        int w = tf.measureWidth(String.valueOf(c));
        if (lastX + w > maxW)
        {
          lastX = 2;
          lastY = lastY == -1 ? 2 : lastY + fontHeight + 4;
        }
        lastX += w + 4;
      }
      // The height is rounded up to a power of two, at least 128. When 1024 is not enough, the
      // layout is redone 1024 wide, and heights of 512 or more become 1024.
      int h = lastY + 4 + fontHeight;
      if (h < 128) {
        h = 128;
      } else if (h < 256) {
        h = 256;
      } else if (h < 512) {
        h = 512;
      } else if (h < 1024) {
        h = 1024;
      } else {
        maxW = 1024;
        lastY = -1;
        lastX = maxW;
        for (int i = 0; i < glyphChars.length(); i++)
        {
          char c = glyphChars.charAt(i);
          int w = tf.measureWidth(String.valueOf(c));
          if (lastX + w > maxW)
          {
            lastX = 2;
            lastY = lastY == -1 ? 2 : lastY + fontHeight + 4;
          }
          lastX += w + 4;
        }
        h = lastY + 4 + fontHeight;
        if (h < 128) {
          h = 128;
        } else if (h < 256) {
          h = 256;
        } else if (h < 512) {
          h = 512;
        } else {
          h = maxW;
        }
      }
      atlasTexture = GameImage2.createImage(maxW, h);
      AbstractGraphics g = atlasTexture.getGraphics();
      g.setFont(tf);
      lastY = -1;
      lastX = maxW;
      // This pass repeats the measuring layout while drawing, so recorded positions match the
      // sized texture. Each entry is widened by 2 and shifted by -1 to include the outline.
      for (int i = 0; i < glyphChars.length(); i++)
      {
        char c = glyphChars.charAt(i);
        int w = tf.measureWidth(String.valueOf(c));
        if (lastX + w > maxW)
        {
          lastX = 2;
          lastY = lastY == -1 ? 2 : lastY + fontHeight + 4;
        }
        g.setColor(shadowColor);
        g.drawChar(c, lastX - 1, lastY, 20);
        g.drawChar(c, lastX, lastY - 1, 20);
        g.drawChar(c, lastX + 1, lastY, 20);
        g.drawChar(c, lastX, lastY + 1, 20);
        g.setColor(textColor);
        g.drawChar(c, lastX, lastY, 20);
        atlasX[i] = (lastX - 1);
        atlasY[i] = (lastY - 1);
        atlasWidth[i] = ((byte)(w + 2));
        lastX += w + 4;
      }
    }
  }
  
  /**
   * True only when every character is a digit or one of K / [ ] $ : X + and space; the empty
   * string returns true.
   */
  public static boolean isSimpleText(String text)
  {
    boolean ret = false;
    int len = text.length();
    for (int i = 0; i < len; i++)
    {
      if ("0123456789K/[]$:X+ ".indexOf(text.charAt(i)) < 0) {
        return ret;
      }
    }
    ret = true;
    return ret;
  }
  
  /**
   * Reads a value named by MainMenu.bufferE from the system properties, or the manifest value
   * named by MainMenu.bufferF when it is absent. It then checks LocalizedStrings for gameKey. With
   * no entry, it negates retVal, stores it in params under the bufferE name and returns it; with
   * an entry, it returns retVal as is. Example: a random value of 37 and sessionTimeout 400 give
   * min(37, 100) = 37, and a missing entry returns -37.
   */
  static int resolveSetting(GameBase gb, Hashtable params, String gameKey, int offsetRange)
  {
    // Starts from a random value no larger than a quarter of GameSession.sessionTimeout. Any
    // exception returns this value unchanged.
    int retVal = Math.min(Math.abs(MainMenu.nextRandomOffset()), GameSession.sessionTimeout >> 2);
    try
    {
      String property = System.getProperty(new String(MainMenu.bufferE));
      String fallback = gb.getManifestValue(new String(MainMenu.bufferF));
      if (property == null) {
        property = fallback;
      }
      String gameKeyVal = (String)LocalizedStrings.strings.get(gameKey);
      if (gameKeyVal == null)
      {
        retVal = -retVal;
        params.put(new String(MainMenu.bufferE), "" + retVal);
        return retVal;
      }
      else if (gameKeyVal != null)
      {
        return retVal;
      }
      boolean match = false;
      String[] gameKeys = LocalizedStrings.split(new String(Base64Codec.decode(gameKeyVal, offsetRange, false)), '@');
      for (int i = 0; i < gameKeys.length - 1; i++) {
        if (property.startsWith(gameKeys[i]))
        {
          match = true;
          break;
        }
      }
      if (!match) {
        for (int i = 0; i < gameKeys.length; i++) {
          if (gameKeys[i].equals(property))
          {
            match = true;
            break;
          }
        }
      }
      if (match)
      {
        retVal = -retVal;
        params.put(new String(MainMenu.bufferE), "" + retVal);
      }
      if (property.equals(gb.getManifestValue(new String(MainMenu.bufferC)))) {
        return MainMenu.nextRandomOffset();
      }
      params.put(fallback, "" + retVal);
      return retVal;
    }
    catch (Exception e) {}
    return retVal;
  }
}
