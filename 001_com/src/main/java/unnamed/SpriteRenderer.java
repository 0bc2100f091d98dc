/*
 * Loads a packed binary resource into memory and draws from it: tiles, tile sequences, multi-part
 * animation frames, wrapped bitmap-font text and whole screen layers. loadSectionSet reads an
 * eight-entry table of offsets. Drawing then runs from drawLayer or the animation methods down to
 * drawTile, which crops each tile against the screen and clipHeight and hands it to graphics with
 * the image picked through GameMain.imageIds. Every reader shares one cursor, pos, and each
 * drawing method saves and restores it, so nested calls leave the caller's read position where it
 * was. loadSectionSet must run and graphics must be set before any draw. setLayerSource stores
 * part sizes that the frame, tiling and snapping helpers use later.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SpriteRenderer {
  /**
   * When set, drawSequence allocates hitBoxes with one two-int row per part of the sequence it is
   * drawing.
   */
  public static boolean trace = false;
  public static int[][] hitBoxes = null;
  /**
   * Eight offset tables read by loadSectionSet. Slot 0 holds tile records, 1 sequences, 2
   * animations, 4 layers, and 5 is used for the origin. Each entry is an absolute position in
   * data.
   */
  public static int[][] sectionOffsets = new int[8][];
  /**
   * Zero turns the limit off. Otherwise tiles that start at or below this y are skipped, and tiles
   * that cross it are cut at it.
   */
  public static int clipHeight = 0;
  /**
   * Read only when loadSectionSet runs with index 5, from the first entry of table 5.
   */
  public static int originX;
  public static int originY;
  /**
   * Next frame for each animated item of the current layer, as returned by drawAnimation. With 16
   * slots, a layer can have at most 16 animated items.
   */
  private static int[] animStates = new int[16];
  /**
   * Layer last drawn by drawLayer. A value of -1 forces a reset of animStates and a reread of
   * state on the next drawLayer call.
   */
  private static int currentSet = -1;
  /**
   * Reused buffer for the fields of one text item in drawLayer. Its contents are overwritten for
   * each item.
   */
  private static int[] scratch = new int[16];
  /**
   * True until drawLayer has read the ten trailing state bytes of the current layer.
   */
  private static boolean needsInit = true;
  /**
   * Ten bytes read from the end of a layer record. Entry 8 is the value copied into
   * Resolver.count, with 255 meaning none. Entry 9 is the countdown of drawLayer calls before that
   * copy happens.
   */
  public static int[] state = new int[10];
  public static int pivotX = 0;
  public static int pivotY = 0;

  /**
   * Target of every draw call. It must be assigned before any drawing method runs.
   */
  public static javax.microedition.lcdui.r graphics;
  /**
   * Whole resource buffer. It is null after release and until the next loadSectionSet.
   */
  private static byte[] data;
  /**
   * Shared read cursor for readByte and readShort.
   */
  private static int pos;

  /**
   * Same as loadSectionSet with variant -1, so image ids always come from GameMain.tileRules.
   */
  public static void loadSection(final String path, final int index) {
    loadSectionSet(path, index, -1);
  }

  public static void loadSectionSet(final String path, final int index, final int variant) {
    // Clears all four layer sources and currentSet, because their offsets pointed into the
    // previous data. The next drawLayer call then resets animStates and rereads state.
    SpriteRenderer.layerIds[0] = SpriteRenderer.layerIds[1] = SpriteRenderer.layerIds[2] = SpriteRenderer.layerIds[3] = -1;
    SpriteRenderer.currentSet = -1;
    // Replaces the whole buffer, and the cursor starts again at byte 0.
    SpriteRenderer.data = SpriteRenderer.readResource( path );
    SpriteRenderer.pos = 0;
    final byte version = (byte) SpriteRenderer.readByte();
    // Records index in GameMain.lastErrorCode. The check after the table read uses this value to
    // decide whether the origin is read.
    GameMain.lastErrorCode = index;
    // Ten slots are created on first use only. loadImages indexes into this array by image id, so
    // ids must stay below 10.
    if (GameMain.images == null) {
      GameMain.images = new javax.microedition.lcdui.ab[10];
    }
    // The second byte gives the number of header bytes that follow. They are skipped unread.
    final int headerSize = SpriteRenderer.readByte();
    SpriteRenderer.pos += headerSize;

    // Only index 0 with variant 1 takes its image table from tileRulesSmall. Every other
    // combination uses tileRules[index].
    if ((index == 0) && (variant == 1)) {
      GameMain.imageIds = GameMain.tileRulesSmall[index];
    }
    else {
      GameMain.imageIds = GameMain.tileRules[index];
    }
    SpriteRenderer.loadImages( GameMain.imageIds );
    // Eight tables follow, one per sectionOffsets slot. Each is a count byte followed by that many
    // big-endian shorts, so a table with a count of 3 takes 7 bytes.
    int z = 0;
    while (z < SpriteRenderer.sectionOffsets.length) {
      SpriteRenderer.sectionOffsets[z] = new int[SpriteRenderer.readByte()];
      for (int x = 0; x < SpriteRenderer.sectionOffsets[z].length; x++) {
        SpriteRenderer.sectionOffsets[z][x] = SpriteRenderer.readShort();
      }
      z++;
    }
    // Only for index 5: the first entry of table 5 points at two shorts, which become originX and
    // originY. The cursor stays just after them.
    if (GameMain.lastErrorCode == 5) {
      SpriteRenderer.pos = SpriteRenderer.sectionOffsets[5][0];
      SpriteRenderer.originX = SpriteRenderer.readShort();
      SpriteRenderer.originY = SpriteRenderer.readShort();
    }
    // Every animated item restarts at frame 0 after a load.
    for (int i = 0; i < SpriteRenderer.animStates.length; i++) {
      SpriteRenderer.animStates[i] = 0;
    }
  }

  /**
   * Drops the image array and the buffer. Any draw or read after this needs a new loadSectionSet
   * first.
   */
  public static void release() {
    GameMain.images = null;
    SpriteRenderer.data = null;
    System.gc();
  }

  public static void loadImages(final int[] use) {
    // Images are released only while gameReady is false. Once it is true, images already present
    // are kept and only missing ones are filled in.
    if (!GameMain.gameReady) {
      // drop every image that the new set does not use
      final boolean[] needed = new boolean[GameMain.images.length];
      for (int i = 0; i < use.length; i++) {
        if (use[i] >= 0) {
          needed[use[i]] = true;
        }
      }
      for (int i = 0; i < needed.length; i++) {
        if (!needed[i]) {
          GameMain.images[i] = null;
        }
      }
      System.gc();
    }
    // Entries of -1 are skipped. Slots that already hold an image are not loaded again.
    for (int i = 0; i < use.length; i++) {
      if ((use[i] != -1) && (GameMain.images[use[i]] == null)) {
        try {
          // The image id becomes a lower-case letter starting at 'a'. Id 0 gives "/img/a.png" and
          // id 2 gives "/img/c.png".
          final String path2 = "/img/" + (char) (use[i] + 97) + ".png";
          GameMain.images[use[i]] = javax.microedition.lcdui.ab.a( path2 );
        }
        catch (final Exception ex) {
          // If loading fails, the slot stays null and drawTile draws nothing for tiles of that
          // image.
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Reads at most 12000 bytes of the named resource into a new array.
   */
  public static byte[] readResource(final String file) {
    final byte[] res = new byte[12000];
    DataInputStream in = null;
    try {
      in = new DataInputStream( AppBootstrap.openResource( file ) );
      // readFully throws EOFException when the stream ends before 12000 bytes. The catch below
      // then returns the bytes already read, with zeros after them.
      in.readFully( res );
      in.close();
      in = null;
    }
    catch (final Exception ex) {
      // the buffer is returned as far as it was filled
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (final IOException e1) {}
      }
    }
    // The array is always 12000 bytes long, whatever the resource size.
    return res;
  }

  /**
   * Unsigned byte, 0 to 255, and the cursor advances by one.
   */
  private static int readByte() {
    return SpriteRenderer.data[SpriteRenderer.pos++] & 0xFF;
  }

  /**
   * Big-endian unsigned 16-bit value, never negative. Bytes 0x01 then 0x2C give 256 + 44 = 300.
   */
  private static int readShort() {
    return (SpriteRenderer.readByte() << 8) + SpriteRenderer.readByte();
  }

  /**
   * Reads 8 bytes: id, flip flag, a short px, then the two shorts returned in res[1] and res[2].
   */
  private static int[] readFrameRect() {
    final int[] res = new int[3];
    res[0] = SpriteRenderer.readByte();
    final int flip = SpriteRenderer.readByte();
    final int px = SpriteRenderer.readShort();
    res[1] = SpriteRenderer.readShort();
    res[2] = SpriteRenderer.readShort();
    // With flip set to 1, the second coordinate is mirrored against the screen height. For
    // screenHeight 320, px 40 and res[2] 20, the result is 320 - 40 - 20 = 260.
    if (flip == 1) {
      res[2] = MainCanvas.screenHeight - px - res[2];
    }
    return res;
  }

  /**
   * Number of saved rectangles. It is zero outside any pushClip/popClip pair.
   */
  private static int clipDepth;
  private static int[][] clipStack;

  static {
    // Room for four saved rectangles, so at most four pushClip calls may be open at once.
    SpriteRenderer.clipStack = new int[4][4];
  }

  public static final void pushClip(final int x, final int y, final int w, final int h) {
    // save the current clip rectangle before setting the new one
    SpriteRenderer.clipStack[SpriteRenderer.clipDepth][0] = SpriteRenderer.graphics.a();
    SpriteRenderer.clipStack[SpriteRenderer.clipDepth][1] = SpriteRenderer.graphics.b();
    SpriteRenderer.clipStack[SpriteRenderer.clipDepth][2] = SpriteRenderer.graphics.c();
    SpriteRenderer.clipStack[SpriteRenderer.clipDepth][3] = SpriteRenderer.graphics.d();
    // The depth is raised only after the four values are stored, so popClip finds them at depth -
    // 1.
    SpriteRenderer.clipDepth++;
    SpriteRenderer.graphics.a( x, y, w, h );
  }

  /**
   * Must pair with an earlier pushClip. It restores the four values saved there.
   */
  public static final void popClip() {
    SpriteRenderer.clipDepth--;
    SpriteRenderer.graphics.a(SpriteRenderer.clipStack[SpriteRenderer.clipDepth][0], SpriteRenderer.clipStack[SpriteRenderer.clipDepth][1], SpriteRenderer.clipStack[SpriteRenderer.clipDepth][2], SpriteRenderer.clipStack[SpriteRenderer.clipDepth][3]);
  }

  /**
   * Draws a tile at its full stored size.
   */
  public static void drawCell(final int section, final int tile, final int x, final int y) {
    SpriteRenderer.drawTile( section, tile, x, y, -1, -1 );
  }
  /**
   * A tile record is 9 bytes at sectionOffsets[0][section] + tile * 9: a flip byte, then the
   * source x, y, width and height as shorts. Tile 3 of a section starting at offset 500 begins at
   * byte 527.
   */
  public static void drawTile(final int section, final int tile, final int x, final int y, final int clipW, final int clipH) {
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[0][section] + tile * 9;
    @SuppressWarnings("unused") final byte flip = (byte) SpriteRenderer.readByte();
    final int sx = SpriteRenderer.readShort();
    final int sy = SpriteRenderer.readShort();
    final int sw = SpriteRenderer.readShort();
    final int sh = SpriteRenderer.readShort();
    // clipW narrows the width only when it is between 0 and sw - 1. clipH replaces the height
    // whenever it is zero or more, so it can also be larger than sh.
    final int realSW = (clipW < 0) || (clipW >= sw) ? sw : clipW;
    final int realSH = clipH < 0 ? sh : clipH;
    SpriteRenderer.pos = oldPos;
    // Tiles lying wholly left of or above the screen, or starting past its right or bottom edge,
    // are not drawn. A tile that starts exactly at screenWidth still passes this test.
    if (((x + realSW < 0) || (y + realSH < 0)) || ((x > MainCanvas.screenWidth) || (y > MainCanvas.screenHeight))) {
      SpriteRenderer.pos = oldPos;
      return;
    }
    int realSH2 = realSH;
    // With clipHeight 200, a tile at y 190 with height 20 is cut to 10 rows, and a tile at y 200
    // is skipped.
    if (SpriteRenderer.clipHeight != 0) {
      if (y >= SpriteRenderer.clipHeight) {
        return;
      }
      if (y + realSH > SpriteRenderer.clipHeight) {
        realSH2 = SpriteRenderer.clipHeight - y;
      }
    }
    // The section selects an image slot through imageIds. A slot of -1, or an image that failed to
    // load, draws nothing.
    final int id = GameMain.imageIds[section];
    if ((id >= 0) && (GameMain.images[id] != null)) {
      // Rows below the screen are cut off too. With screenHeight 320, y 310 and height 20, the
      // excess is 10, so 10 rows remain.
      final int excess = y + realSH2 - MainCanvas.screenHeight;
      if (excess > 0) {
        SpriteRenderer.graphics.a( GameMain.images[id], sx, sy, realSW, realSH2 - excess, 0, x, y, 0 );
      }
      else {
        SpriteRenderer.graphics.a( GameMain.images[id], sx, sy, realSW, realSH2, 0, x, y, 0 );
      }
    }
  }

  /**
   * A sequence is a count byte followed by 7-byte parts: section byte, tile short, x and y shorts.
   * Each part is drawn at its offset plus x and y.
   */
  public static void drawSequence(final int id, final int x, final int y) {
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[1][id];
    final int rects = SpriteRenderer.readByte();
    if (SpriteRenderer.trace) {
      SpriteRenderer.hitBoxes = new int[rects][2];
    }
    for (int x2 = 0; x2 < rects; x2++) {
      final int section = SpriteRenderer.readByte();
      final int tile = SpriteRenderer.readShort();
      // Java evaluates arguments from left to right, so the x short is read before the y short.
      SpriteRenderer.drawCell( section, tile, SpriteRenderer.readShort() + x, SpriteRenderer.readShort() + y );
    }
    SpriteRenderer.pos = oldPos;
  }

  /**
   * Plain animation draw with no clipping. All parts are drawn, and the id may carry the 1000/2000
   * text markers.
   */
  public static int drawAnimation(final int animId, int frame, final int x, final int y) {
    return SpriteRenderer.drawAnimationFrame( animId, frame, x, y, -1, -1, -1 );
  }

  /**
   * Same as drawAnimation, except ids are used as given with no 1000/2000 handling.
   */
  public static int drawAnimationFit(final int animId, int frame, final int x, final int y) {
    return SpriteRenderer.drawAnimationPlain( animId, frame, x, y, -1, -1, -1 );
  }

  /**
   * Draws one frame of animation table entry animId and returns the index of the next frame, so
   * callers can store it and pass it back on the next draw.
   */
  public static int drawAnimationFrame(final int baseId, final int frame, final int x, final int y, final int clipW, final int clipH, int maxRects) {
    // ids above 1000 and 2000 replace the last part of the frame from ScreenConfig
    int animId = baseId;
    boolean printText = false;
    boolean printText2 = false;
    if (baseId > 2000) {
      animId = baseId - 2000;
      printText2 = true;
    }
    else if (baseId > 1000) {
      animId = baseId - 1000;
      printText = true;
    }
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][animId];
    final int states = SpriteRenderer.readByte();
    // A frame number at or past the frame count falls back to frame 0.
    final int realFrame = frame >= states ? 0 : frame;
    // frame entry: first part index (two bytes) and part count; each part takes 7 bytes
    final int tableOffset = SpriteRenderer.pos + realFrame * 3 + 1;
    final byte count = SpriteRenderer.data[tableOffset + 2];
    // -1, or any value of at least count, draws every part. A smaller value draws only that many
    // parts from the start.
    if ((maxRects == -1) || (maxRects >= count)) {
      maxRects = count;
    }
    // Parts start after the count byte, one more byte and the 3-byte frame entries. With 4 frames,
    // they begin 14 bytes past the animation's offset.
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][animId] + 2 + states * 3;
    final int offset = (((SpriteRenderer.data[tableOffset] & 0xFF) << 8) + (SpriteRenderer.data[tableOffset + 1] & 0xFF)) * 7;
    SpriteRenderer.pos += offset;
    for (int i = 0; i < maxRects; i++) {
      final int section = SpriteRenderer.readByte();
      final int tile = SpriteRenderer.readShort();
      final int xx = SpriteRenderer.readShort() + x;
      final int yy = SpriteRenderer.readShort() + y;
      int realTile = tile;
      int realX = xx;
      int realY = yy;
      // The substitution applies to the last part actually drawn, which is maxRects - 1 when the
      // count has been limited.
      if ((printText) && (i == (maxRects - 1))) {
        realTile = ScreenConfig.primaryIds[realFrame];
      }
      // For ids above 2000, the position of that part is also replaced with ScreenConfig.spacing
      // added to x and y.
      if ((printText2) && (i == (maxRects - 1))) {
        realTile = ScreenConfig.secondaryIds[realFrame];
        realX = ScreenConfig.spacing[0] + x;
        realY = ScreenConfig.spacing[1] + y;
      }
      SpriteRenderer.drawTile( section, realTile, realX, realY, clipW, clipH );
    }
    SpriteRenderer.pos = oldPos;
    // Frames wrap around. With 4 frames, frame 1 returns 2 and frame 3 returns 0. An out-of-range
    // frame is treated as 0 and returns 1.
    return states - 1 <= realFrame ? 0 : realFrame + 1;
  }

  /**
   * Same frame walk as drawAnimationFrame, with no id markers.
   */
  public static int drawAnimationPlain(final int animId, final int frame, final int x, final int y, final int clipW, final int clipH, int maxRects) {
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][animId];
    final int states = SpriteRenderer.readByte();
    final int realFrame = frame >= states ? 0 : frame;
    final int tableOffset = SpriteRenderer.pos + realFrame * 3 + 1;
    final byte count = SpriteRenderer.data[tableOffset + 2];
    if ((maxRects == -1) || (maxRects >= count)) {
      maxRects = count;
    }
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][animId] + 2 + states * 3;
    final int offset = (((SpriteRenderer.data[tableOffset] & 0xFF) << 8) + (SpriteRenderer.data[tableOffset + 1] & 0xFF)) * 7;
    SpriteRenderer.pos += offset;
    for (int i = 0; i < maxRects; i++) {
      final int section = SpriteRenderer.readByte();
      final int tile = SpriteRenderer.readShort();
      final int realX = SpriteRenderer.readShort() + x;
      final int realY = SpriteRenderer.readShort() + y;
      SpriteRenderer.drawTile( section, tile, realX, realY, clipW, clipH );
    }
    SpriteRenderer.pos = oldPos;
    return states - 1 <= realFrame ? 0 : realFrame + 1;
  }

  /**
   * Draws every part, or the first maxRects, inside a rectangle of w by h anchored at the frame
   * origin x, y. Part sizes themselves are not limited.
   */
  public static int drawAnimationClipped(final int animId, final int frame, final int x, final int y, final int w, final int h, int maxRects) {
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][animId];
    final int states = SpriteRenderer.readByte();
    final int realFrame = frame >= states ? 0 : frame;
    final int tableOffset = SpriteRenderer.pos + realFrame * 3 + 1;
    final byte count = SpriteRenderer.data[tableOffset + 2];
    if ((maxRects == -1) || (maxRects >= count)) {
      maxRects = count;
    }
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][animId] + 2 + states * 3;
    final int offset = (((SpriteRenderer.data[tableOffset] & 0xFF) << 8) + (SpriteRenderer.data[tableOffset + 1] & 0xFF)) * 7;
    SpriteRenderer.pos += offset;
    // The caller's clip is saved here and restored by popClip after the last part, before the
    // cursor is put back.
    SpriteRenderer.pushClip( x, y, w, h );
    for (int i = 0; i < maxRects; i++) {
      final int section = SpriteRenderer.readByte();
      final int tile = SpriteRenderer.readShort();
      final int xx = SpriteRenderer.readShort() + x;
      final int yy = SpriteRenderer.readShort() + y;
      SpriteRenderer.drawTile( section, tile, xx, yy, -1, -1 );
    }
    SpriteRenderer.popClip();
    SpriteRenderer.pos = oldPos;
    return states - 1 <= realFrame ? 0 : realFrame + 1;
  }

  /**
   * Draws s with font GameMain.stages[fontId], breaking lines at wrapWidth, and returns the number
   * of lines drawn. Each line is drawn at x, and each following line moves down by the font height
   * plus baselineOffset plus lineGap.
   */
  public static int drawWrappedText(final String s, final int fontId, final int x, final int y, final int anchor, final int wrapWidth, final int lineGap) {
    final BitmapFont font = GameMain.stages[fontId];
    final boolean nasty = !GameMain.useLocalizedText;
    int lines;
    // '^' forces a line break, '|' and '~' mark where a long word may be split
    if (((font.getWidth( s ) >= wrapWidth) && ((s.indexOf( " ", 0 ) != -1) || nasty)) || (s.indexOf( '^', 0 ) != -1) || (s.indexOf( '~', 0 ) != -1) || (s.indexOf( '|', 0 ) != -1)) {
      lines = 0;
      int y2 = 0;
      final String[] split = Localization.split( s, '^' );
      for (int i = 0; i < split.length; i++) {
        String tmpText = split[i];
        boolean end = false;
        int lineLength = 0;
        int start = 0;
        String wholeLine = "";
        // Each '^'-piece is walked word by word. start is the first character of the current word
        // and word2 its end, while wholeLine and lineLength hold the line built so far.
        while (!end) {
          int word2 = tmpText.indexOf( ' ', start );
          // With localized text off, spaces are not break points, so each '^'-piece is handled as
          // a single word that only the '|' and '~' marks or trimming can split.
          if (nasty) {
            word2 = -1;
          }
          if (word2 == -1) {
            word2 = tmpText.length();
            end = true;
          }
          String word = tmpText.substring( start, word2 );
          int newLineLength;
          if (lineLength == 0) {
            newLineLength = font.getWidth( word ) + lineLength;
          }
          else {
            newLineLength = font.getWidth( " " + word ) + lineLength;
          }
          // The word fits on the current line. It is only appended, and the line is drawn when
          // this was the last word of the piece.
          if (newLineLength <= wrapWidth) {
            if (lineLength == 0) {
              wholeLine = wholeLine + word;
            }
            else {
              wholeLine = wholeLine + " " + word;
            }
            // A trailing '`' left from a '~' split is drawn as '-'. For example
            // "Anti~establishment" that is too wide first draws "Anti-".
            if (end) {
              if (wholeLine.endsWith( "`" )) {
                wholeLine = wholeLine.substring( 0, wholeLine.length() - 1 ) + "-";
              }
              lines++;
              font.draw( wholeLine, x, y + y2, anchor );
              // With font height 12, baselineOffset 2 and lineGap -1, each line moves down 13
              // pixels.
              y2 = y2 + font.getHeight() + font.baselineOffset + lineGap;
            }
          }
          else {
            // The pending line is drawn only when it has width, so a too-wide first word does not
            // produce an empty line.
            if (font.getWidth( wholeLine ) > 0) {
              if (wholeLine.endsWith( "`" )) {
                wholeLine = wholeLine.substring( 0, wholeLine.length() - 1 ) + "-";
              }
              lines++;
              font.draw( wholeLine, x, y + y2, anchor );
              y2 = y2 + font.getHeight() + font.baselineOffset + lineGap;
            }
            int wordWidth = font.getWidth( word );
            // A word wider than wrapWidth on its own is shortened until it fits. Each pass of the
            // loop below picks a shorter prefix.
            if (wordWidth > wrapWidth) {
              while (wordWidth > wrapWidth) {
                String part = tmpText.substring( start, word2 );
                // A leading split mark left over from an earlier cut is stepped over before
                // searching.
                if (part.startsWith( "~" ) || part.startsWith( "|" )) {
                  start++;
                  part = tmpText.substring( start, word2 );
                }
                // '|' cuts just before its last occurrence. The remainder then starts at the '|',
                // which the next shortening pass skips.
                if (part.lastIndexOf( '|' ) != -1) {
                  word2 = part.lastIndexOf( '|' ) + start;
                }
                else if (part.lastIndexOf( '~' ) != -1) {
                  final int off = part.lastIndexOf( '~' ) + start;
                  tmpText = tmpText.substring( 0, off ) + "`" + tmpText.substring( off + 1 );
                  word2 = off + 1;
                }
                else {
                  // Without marks, one character is dropped from the end per pass until the prefix
                  // fits.
                  word2--;
                }
                word = tmpText.substring( start, word2 );
                wordWidth = font.getWidth( word );
                end = false;
              }
              // This cancels the increment below, so the next word starts right at the cut instead
              // of skipping a character as it does after a space.
              word2--;
            }
            newLineLength = font.getWidth( word );
            if (end) {
              if (word.endsWith( "`" )) {
                word = word.substring( 0, word.length() - 1 ) + "-";
              }
              lines++;
              font.draw( word, x, y + y2, anchor );
              y2 = y2 + font.getHeight() + font.baselineOffset + lineGap;
            }
            wholeLine = word;
          }
          // After a normal word this moves past the space. When the text ends, start lands past
          // the end and the loop stops because end is set.
          word2++;
          lineLength = newLineLength;
          start = word2;
        }
      }
    }
    else {
      font.draw( s, x, y, anchor );
      lines = 1;
    }
    return lines;
  }

  /**
   * Returns the number of lines drawWrappedText would produce for the same text, font and
   * wrapWidth, without drawing anything. A null string gives 0.
   */
  public static int measureWrappedText(final String s, final int fontId, final int x, final int y, final int anchor, final int wrapWidth, final int lineGap) {
    if (s == null) {
      return 0;
    }
    final BitmapFont font = GameMain.stages[fontId];
    final boolean nasty = !GameMain.useLocalizedText;
    int lines;
    // The same wrapping test and word walk as drawWrappedText, so both methods reach the same line
    // count.
    if (((font.getWidth( s ) >= wrapWidth) && ((s.indexOf( " ", 0 ) != -1) || nasty)) || (s.indexOf( '^', 0 ) != -1) || (s.indexOf( '~', 0 ) != -1) || (s.indexOf( '|', 0 ) != -1)) {
      lines = 0;
      final String[] split = Localization.split( s, '^' );
      for (int i = 0; i < split.length; i++) {
        String tmpText = split[i];
        boolean end = false;
        int lineLength = 0;
        int start = 0;
        String wholeLine = "";
        while (!end) {
          int word2 = tmpText.indexOf( ' ', start );
          if (nasty) {
            word2 = -1;
          }
          if (word2 == -1) {
            word2 = tmpText.length();
            end = true;
          }
          String word = tmpText.substring( start, word2 );
          int newLineLength;
          if (lineLength == 0) {
            newLineLength = font.getWidth( word ) + lineLength;
          }
          else {
            newLineLength = font.getWidth( " " + word ) + lineLength;
          }
          if (newLineLength <= wrapWidth) {
            if (lineLength == 0) {
              wholeLine = wholeLine + word;
            }
            else {
              wholeLine = wholeLine + " " + word;
            }
            if (end) {
              if (wholeLine.endsWith( "`" )) {
                wholeLine = wholeLine.substring( 0, wholeLine.length() - 1 ) + "-";
              }
              lines++;
            }
          }
          else {
            // As in drawWrappedText, a pending line counts only when it has width.
            if (font.getWidth( wholeLine ) > 0) {
              lines++;
            }
            int wordWidth = font.getWidth( word );
            if (wordWidth > wrapWidth) {
              while (wordWidth > wrapWidth) {
                String part = tmpText.substring( start, word2 );
                if (part.startsWith( "~" ) || part.startsWith( "|" )) {
                  start++;
                  part = tmpText.substring( start, word2 );
                }
                if (part.lastIndexOf( '|' ) != -1) {
                  word2 = part.lastIndexOf( '|' ) + start;
                }
                else if (part.lastIndexOf( '~' ) != -1) {
                  final int off = part.lastIndexOf( '~' ) + start;
                  tmpText = tmpText.substring( 0, off ) + "`" + tmpText.substring( off + 1 );
                  word2 = off + 1;
                }
                else {
                  word2--;
                }
                word = tmpText.substring( start, word2 );
                wordWidth = font.getWidth( word );
                end = false;
              }
              word2--;
            }
            newLineLength = font.getWidth( word );
            if (end) {
              if (word.endsWith( "`" )) {
                word = word.substring( 0, word.length() - 1 ) + "-";
              }
              lines++;
            }
            wholeLine = word;
          }
          word2++;
          lineLength = newLineLength;
          start = word2;
        }
      }
    }
    else {
      lines = 1;
    }
    return lines;
  }

  /**
   * The fill is wrapped in a full-screen pushClip/popClip pair, so whatever clip the caller had is
   * restored afterwards.
   */
  public static void drawBackground(final int color) {
    SpriteRenderer.graphics.a( color );
    SpriteRenderer.pushClip( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
    SpriteRenderer.graphics.c( 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight );
    SpriteRenderer.popClip();
  }

  public static void setPaint(final int color) {
    SpriteRenderer.graphics.a( color );
  }

  public static void drawRectEx(final int x, final int y, final int w, final int h, final int angle, final int sweep) {
    SpriteRenderer.graphics.c( x, y, w, h, angle, sweep );
  }

  public static void fillRect(final int x, final int y, final int w, final int h) {
    SpriteRenderer.graphics.c( x, y, w, h );
  }

  public static void drawImage(final javax.microedition.lcdui.ab image, final int x, final int y, final int anchor) {
    SpriteRenderer.graphics.a( image, x, y, anchor );
  }

  public static void drawPixels(final int[] pixels, final int offset, final int stride, final int x, final int y, final int w, final int h, final boolean alpha) {
    SpriteRenderer.graphics.a( pixels, offset, stride, x, y, w, h, alpha );
  }

  /**
   * Returns the origin of each part of a frame, offset by ox and oy, one {x, y} row per part.
   * Out-of-range frames use frame 0.
   */
  public static int[][] getFrameBoxes(final int anim, final int frame, final int ox, final int oy) {
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][anim];
    final int states = SpriteRenderer.readByte();
    final int realFrame = frame >= states ? 0 : frame;
    final int tableOffset = SpriteRenderer.pos + realFrame * 3 + 1;
    final int[][] result = new int[SpriteRenderer.data[tableOffset + 2]][2];
    SpriteRenderer.pos = (SpriteRenderer.sectionOffsets[2][anim] + 2) + states * 3;
    final int offset = (((SpriteRenderer.data[tableOffset] & 0xFF) << 8) + (SpriteRenderer.data[tableOffset + 1] & 0xFF)) * 7;
    SpriteRenderer.pos += offset;
    for (int i = 0; i < result.length; i++) {
      SpriteRenderer.readByte();
      SpriteRenderer.readShort();
      final int x = SpriteRenderer.readShort() + ox;
      final int y = SpriteRenderer.readShort() + oy;
      result[i][0] = x;
      result[i][1] = y;
    }
    SpriteRenderer.pos = oldPos;
    return result;
  }

  /**
   * Returns each part of a frame as {left, top, right, bottom} relative to the frame origin, with
   * sizes from getTileOffset. Unlike getFrameBoxes, the frame number is not clamped, so it must be
   * below the frame count.
   */
  public static int[][] getBoxes(final int anim, final int frame) {
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][anim];
    final int states = SpriteRenderer.readByte();
    final int tableOffset = SpriteRenderer.pos + frame * 3 + 1;
    final int[][] result = new int[SpriteRenderer.data[tableOffset + 2]][4];
    SpriteRenderer.pos = (SpriteRenderer.sectionOffsets[2][anim] + 2) + states * 3;
    final int offset = (((SpriteRenderer.data[tableOffset] & 0xFF) << 8) + (SpriteRenderer.data[tableOffset + 1] & 0xFF)) * 7;
    SpriteRenderer.pos += offset;
    for (int i = 0; i < result.length; i++) {
      final int section = SpriteRenderer.readByte();
      final int tile = SpriteRenderer.readShort();
      final int x = SpriteRenderer.readShort();
      final int y = SpriteRenderer.readShort();
      // A 16x8 tile at part offset 4, 6 gives the row {4, 6, 20, 14}.
      final int[] offsets = SpriteRenderer.getTileOffset( section, tile );
      result[i][0] = x;
      result[i][1] = y;
      result[i][2] = x + offsets[0];
      result[i][3] = y + offsets[1];
    }
    SpriteRenderer.pos = oldPos;
    return result;
  }

  /**
   * Returns {width, height} from the tile's 9-byte record without moving the shared cursor.
   */
  public static int[] getTileOffset(final int section, final int tile) {
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[0][section] + tile * 9;
    @SuppressWarnings("unused") final byte flip = (byte) SpriteRenderer.readByte();
    @SuppressWarnings("unused") final int sx = SpriteRenderer.readShort();
    @SuppressWarnings("unused") final int sy = SpriteRenderer.readShort();
    final int sw = SpriteRenderer.readShort();
    final int sh = SpriteRenderer.readShort();
    SpriteRenderer.pos = oldPos;
    return new int[] { sw, sh };
  }

  /**
   * Returns a square centred on x, y with half-size size/2. A size of 0 or less uses half-size 15,
   * so a 30x30 box. The shared rectBuffer is returned, so the next call overwrites it.
   */
  public static int[] makeRect(final int x, final int y, final int size) {
    final int s = size > 0 ? size >> 1 : 15;
    SpriteRenderer.rectBuffer[0] = x - s;
    SpriteRenderer.rectBuffer[1] = y - s;
    SpriteRenderer.rectBuffer[2] = x + s;
    SpriteRenderer.rectBuffer[3] = y + s;
    return SpriteRenderer.rectBuffer;
  }

  private static int[] rectA = new int[4];
  private static int[] rectB = new int[4];
  private static int[] rectBuffer = new int[4];

  /**
   * Rectangles are {left, top, right, bottom}. The overlap is written into the shared rectA and
   * returned. For {0,0,10,10} and {5,5,20,20} the result is {5,5,10,10}.
   */
  public static int[] intersectRect(final int[] a, final int[] b) {
    final int[] res = SpriteRenderer.rectA;
    if (a[0] < b[0]) {
      res[0] = b[0];
    }
    else {
      res[0] = a[0];
    }
    if (a[1] < b[1]) {
      res[1] = b[1];
    }
    else {
      res[1] = a[1];
    }
    if (a[2] > b[2]) {
      res[2] = b[2];
    }
    else {
      res[2] = a[2];
    }
    if (a[3] > b[3]) {
      res[3] = b[3];
    }
    else {
      res[3] = a[3];
    }
    // An empty or edge-touching overlap gives null, and rectA then holds no usable result.
    if ((res[0] >= res[2]) || (res[1] >= res[3])) {
      return null;
    }
    return res;
  }

  /**
   * Width times height. For {5,5,10,10} this is 25.
   */
  public static int rectArea(final int rect[]) {
    return (rect[2] - rect[0]) * (rect[3] - rect[1]);
  }

  /**
   * Returns the index of the object whose {left, top, right, bottom} box has the largest share of
   * its own area covered by a 30x30 square around x, y. Returns -1 when none is touched. On a tie,
   * the earlier index wins.
   */
  public static int findLargestOverlap(final int[][] objects, final int x, final int y) {
    int index = -1;
    final int[] test = SpriteRenderer.makeRect( x, y, 0 );
    int largest = 0;
    for (int i = 0; i < objects.length; i++) {
      SpriteRenderer.rectB[0] = objects[i][0];
      SpriteRenderer.rectB[1] = objects[i][1];
      SpriteRenderer.rectB[2] = objects[i][2];
      SpriteRenderer.rectB[3] = objects[i][3];
      // A non-null result means the object box has positive width and height, so area below is
      // never zero.
      if (SpriteRenderer.intersectRect( SpriteRenderer.rectB, SpriteRenderer.rectBuffer ) != null) {
        final int area = SpriteRenderer.rectArea( SpriteRenderer.rectB );
        final int overlap = SpriteRenderer.rectArea( SpriteRenderer.rectA );
        if (overlap > 0) {
          // The share is scaled to 65536 * 100. An object {0,0,40,40} probed at 20, 20 overlaps
          // 900 of 1600, giving 900 * 65536 / 1600 * 100 = 3686400. The maximum of 6553600 fits in
          // an int.
          final long ratio = overlap * 65536L / area * 100L;
          if (ratio > largest) {
            largest = (int) ratio;
            index = i;
          }
        }
      }
    }
    return index;
  }

  /**
   * Draws one layer record from table 4 in four parts: static sequences, animated items whose
   * frame the resolver chooses, text items, and ten trailing state bytes.
   */
  public static void drawLayer(final Resolver resolver, final int layer) {
    final int oldPos = SpriteRenderer.pos;
    // Static items: each 8-byte frame record gives a sequence id and its position, which may be
    // mirrored vertically by readFrameRect.
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[4][layer];
    final int animationCount = SpriteRenderer.readByte();
    for (int i = 0; i < animationCount; i++) {
      final int[] frameData = SpriteRenderer.readFrameRect();
      SpriteRenderer.drawSequence( frameData[0], frameData[1], frameData[2] );
    }
    final int animationCount2 = SpriteRenderer.readByte();
    // Switching to a different layer restarts every animated item at frame 0 and marks the state
    // bytes to be read again.
    if (SpriteRenderer.currentSet != layer) {
      for (int i = 0; i < SpriteRenderer.animStates.length; i++) {
        SpriteRenderer.animStates[i] = 0;
      }
      SpriteRenderer.currentSet = layer;
      SpriteRenderer.needsInit = true;
    }
    for (int i = 0; i < animationCount2; i++) {
      final int[] frameData2 = SpriteRenderer.readFrameRect();
      // The resolver gets the stored next frame and returns the frame to draw. A negative result
      // skips drawing and leaves the stored frame unchanged.
      final int id = resolver.select( layer, i, SpriteRenderer.animStates[i], frameData2 );
      if (id >= 0) {
        SpriteRenderer.animStates[i] = SpriteRenderer.drawAnimation( frameData2[0], id, frameData2[1], frameData2[2] );
      }
      // resolver.data is reallocated whenever its length differs from the item count. Afterwards
      // it holds each item's animation id by position.
      if ((resolver.data == null) || ((resolver.data != null) && (resolver.data.length != animationCount2))) {
        resolver.data = new int[animationCount2];
      }
      resolver.data[i] = frameData2[0];
    }
    // Text items take 11 bytes each: font id, text id, x short, y short, anchor byte,
    // position-mode byte, wrap width short, and a line gap byte.
    final int count2 = SpriteRenderer.readByte();
    final int[] dims = SpriteRenderer.scratch;
    for (int i = 0; i < count2; i++) {
      dims[0] = SpriteRenderer.readByte();
      dims[1] = SpriteRenderer.readByte();
      dims[2] = SpriteRenderer.readShort();
      dims[3] = SpriteRenderer.readShort();
      dims[4] = SpriteRenderer.readByte();
      dims[5] = SpriteRenderer.readByte();
      dims[6] = SpriteRenderer.readShort();
      dims[7] = SpriteRenderer.readByte();
      // Position modes 3, 4 and 5 measure y from the bottom. Modes 1 and 4 add half the screen
      // width to x, and modes 2 and 5 measure x from the right. With screen 240x320, mode 5 at 10,
      // 30 gives 230, 290.
      if (dims[5] >= 3) {
        dims[3] = MainCanvas.screenHeight - dims[3];
      }
      if ((dims[5] == 1) || (dims[5] == 4)) {
        dims[2] += MainCanvas.screenWidth >> 1;
      }
      if ((dims[5] == 2) || (dims[5] == 5)) {
        dims[2] = MainCanvas.screenWidth - dims[2];
      }
      // The stored line gap is replaced by -1 for every item.
      dims[7] = -1;
      // A non-null string from the resolver replaces the localized text, and the id-based position
      // adjustments below are skipped.
      final String customString = resolver.describe( layer, i, dims );
      if (customString != null) {
        SpriteRenderer.drawWrappedText( customString, dims[0], dims[2], dims[3], dims[4], dims[6], dims[7] );
      }
      else {
        final int id = dims[1];
        if (id >= 0) {
          // per layout and language position tweaks for single text ids
          if ((ScreenConfig.columns == 3) && ((id == 234) || (id == 214) || (id == 219) || (id == 224) || (id == 236) || (id == 229))) {
            dims[2] -= 18;
          }
          if ((ScreenConfig.columns == 2) && ((id == 234) || (id == 214) || (id == 219) || (id == 224) || (id == 236) || (id == 229))) {
            dims[2] -= 8;
          }
          if ((ScreenConfig.columns == 5) && ((id == 234) || (id == 214) || (id == 219) || (id == 224) || (id == 236) || (id == 229))) {
            dims[2] -= 15;
          }
          if ((ScreenConfig.columns == 10) && ((id == 234) || (id == 214) || (id == 219) || (id == 224) || (id == 236) || (id == 229))) {
            dims[2] -= 15;
          }
          if ((ScreenConfig.columns == 11) && ((id == 234) || (id == 214) || (id == 219) || (id == 224) || (id == 236) || (id == 229))) {
            dims[2] -= 60;
          }
          if ((ScreenConfig.columns == 12) && ((id == 234) || (id == 214) || (id == 219) || (id == 224) || (id == 236) || (id == 229))) {
            dims[2] -= 35;
          }
          if ((ScreenConfig.columns == 9) && ((id == 234) || (id == 214) || (id == 219) || (id == 224) || (id == 236) || (id == 229))) {
            dims[2] -= 35;
          }
          if ((ScreenConfig.columns == 14) && ((id == 234) || (id == 214) || (id == 219) || (id == 224) || (id == 236) || (id == 229))) {
            dims[2] -= 30;
          }
          // Value of the "ILANG" setting, or 0 when it is missing. It selects further per-id
          // adjustments together with ScreenConfig.columns.
          final int lang = Localization.getInt( "ILANG", 0 );
          if ((ScreenConfig.columns == 5) && (((lang == 5) || (lang == 6)) || (lang == 9))) {
            if (id == 252) {
              dims[2] += 5;
              dims[3] -= 5;
            }
            if (id == 253) {
              dims[3] += 5;
            }
          }
          if ((ScreenConfig.columns == 6) && (((lang == 5) || (lang == 6)) || (lang == 9))) {
            if (id == 252) {
              dims[2] -= 25;
            }
            if (id == 253) {
              dims[2] += 15;
            }
          }
          if ((ScreenConfig.columns == 10) && (((lang == 5) || (lang == 6)) || (lang == 9)) && (id == 252)) {
            dims[2] -= 25;
          }
          if ((ScreenConfig.columns == 11) && (((lang == 5) || (lang == 6)) || (lang == 9)) && (id == 252)) {
            dims[2] -= 100;
          }
          if ((ScreenConfig.columns == 12) && (((lang == 5) || (lang == 6)) || (lang == 9)) && (id == 252)) {
            dims[2] -= 40;
          }
          if ((ScreenConfig.columns == 9) && (((lang == 5) || (lang == 6)) || (lang == 9)) && (id == 252)) {
            dims[2] -= 50;
          }
          if ((ScreenConfig.columns == 14) && (((lang == 5) || (lang == 6)) || (lang == 9)) && (id == 252)) {
            dims[2] -= 50;
          }
          if ((ScreenConfig.columns == 16) && (((lang == 5) || (lang == 6)) || (lang == 9)) && (id == 252)) {
            dims[2] -= 70;
          }
          if ((ScreenConfig.columns == 10) && ((lang == 7) || (lang == 8)) && (id == 242)) {
            dims[2] -= 25;
          }
          if ((ScreenConfig.columns == 6) && (lang == 6) && (id == 242)) {
            dims[2] += 10;
          }
          if ((ScreenConfig.columns == 5) && (lang == 9)) {
            if ((id != 216) && (id != 218) && (id != 221) && (id != 223) && (id != 226) && (id != 228)
                && (id != 208) && (id != 212) && (id != 231) && (id != 233) && (id != 235)) {
              if ((id == 209) || (id == 210) || (id == 211)) {
                dims[2] = 68;
                dims[6] = 160;
              }
            }
            else {
              dims[2] = 15;
              dims[6] = 208;
            }
          }
          if ((ScreenConfig.columns == 6) && ((lang == 7) || (lang == 8))) {
            if (id == 242) {
              dims[2] -= 15;
            }
            if (id == 244) {
              dims[2] -= 5;
            }
          }
          if ((ScreenConfig.columns == 5) && ((lang == 6) || (lang == 2)) && (id == 208)) {
            dims[2] -= 15;
            dims[6] += 30;
          }
          if ((ScreenConfig.columns == 9) && (lang == 6) && (id == 208)) {
            dims[2] -= 25;
            dims[6] += 50;
          }
          if ((ScreenConfig.columns == 5) && (lang == 5) && ((id == 216) || (id == 218))) {
            dims[2] -= 15;
            dims[6] += 30;
          }
          // The text is looked up under the key "T" followed by the id, so id 252 uses "T252".
          SpriteRenderer.drawWrappedText( Localization.get( "T" + dims[1] ), dims[0], dims[2], dims[3], dims[4], dims[6], dims[7] );
        }
      }
    }
    // The ten state bytes follow the text items and are read only once per layer switch. Later
    // calls rely on the values kept in state.
    if (SpriteRenderer.needsInit) {
      for (int i = 0; i < 10; i++) {
        SpriteRenderer.state[i] = SpriteRenderer.readByte();
      }
      SpriteRenderer.needsInit = false;
    }
    // The countdown drops by one on each drawLayer call. With state[9] at 3, Resolver.count is set
    // on the third call and again on every call after it.
    if (SpriteRenderer.state[8] != 255) {
      SpriteRenderer.state[9]--;
      if (SpriteRenderer.state[9] <= 0) {
        Resolver.count = SpriteRenderer.state[8];
      }
    }
    SpriteRenderer.pos = oldPos;
  }

  /**
   * Animation id used as the source for each of four layers, with -1 meaning unset. The tiling and
   * frame helpers return early or pass values through for unset layers.
   */
  public static int[] layerIds = { -1, -1, -1, -1 };
  /**
   * Per layer: width and height of the first part, top of the second part, and height of the
   * second part, all taken from frame 16 of the source.
   */
  private static int[][] layerBounds = new int[4][4];
  /**
   * Frame widths taken from frame 15: left end, right end and middle part, plus the end height.
   * The 10s apply until a layer source is set.
   */
  private static int[] cellSize = { 10, 10, 10, 10 };

  /**
   * Frame 15 must have at least two parts. Both end widths are taken from the first part.
   */
  private static void updateCell(final int layer) {
    final int[][] bounds = SpriteRenderer.getBoxes( SpriteRenderer.layerIds[layer], 15 );
    SpriteRenderer.cellSize[0] = SpriteRenderer.cellSize[1] = bounds[0][2] - bounds[0][0];
    SpriteRenderer.cellSize[2] = bounds[1][2] - bounds[1][0];
    SpriteRenderer.cellSize[3] = bounds[0][3] - bounds[0][1];
  }

  /**
   * Frame 16 of the animation must have at least two parts, and the animation must have at least
   * 17 frames, because getBoxes does not clamp the frame number.
   */
  public static void setLayerSource(final int layer, final int animation) {
    SpriteRenderer.layerIds[layer] = animation;
    final int[][] bounds = SpriteRenderer.getBoxes( animation, 16 );
    SpriteRenderer.layerBounds[layer][0] = bounds[0][2] - bounds[0][0];
    SpriteRenderer.layerBounds[layer][1] = bounds[0][3] - bounds[0][1];
    SpriteRenderer.layerBounds[layer][2] = bounds[1][1];
    SpriteRenderer.layerBounds[layer][3] = bounds[1][3] - bounds[1][1];
    SpriteRenderer.updateCell( layer );
  }

  public static void setLayer(final int animation) {
    SpriteRenderer.setLayerSource( 0, animation );
  }

  /**
   * Returns the shared layerBounds row itself, or null when the layer is negative or has no
   * source.
   */
  public static int[] getLayerBounds(final int layer) {
    return (layer < 0) || (SpriteRenderer.layerIds[layer] < 0) ? null : SpriteRenderer.layerBounds[layer];
  }

  public static int[] getCellSize() {
    return SpriteRenderer.cellSize;
  }

  /**
   * Clamps x to max when max is positive, then rounds it up to a multiple of the layer's part
   * width. If that goes past max, it steps back one width. With width 16 and max 100, x 37 gives
   * 48 and x 99 gives 96.
   */
  public static int snapX(int x, final int max, final int layer) {
    if ((max > 0) && (x > max)) {
      x = max;
    }
    if ((layer < 0) || (SpriteRenderer.layerIds[layer] < 0)) {
      return x;
    }
    // Only a positive remainder rounds up, so negative x values are left as they are.
    final int mod = x % SpriteRenderer.layerBounds[layer][0];
    if (mod > 0) {
      x = x + SpriteRenderer.layerBounds[layer][0] - mod;
    }
    if ((max > 0) && (x > max)) {
      x -= SpriteRenderer.layerBounds[layer][0];
    }
    return x;
  }

  /**
   * Same as snapX but vertical, using the layer's part height.
   */
  public static int snapY(int y, final int max, final int layer) {
    if ((max > 0) && (y > max)) {
      y = max;
    }
    if ((layer < 0) || (SpriteRenderer.layerIds[layer] < 0)) {
      return y;
    }
    final int mod = y % SpriteRenderer.layerBounds[layer][1];
    if (mod > 0) {
      y = y + SpriteRenderer.layerBounds[layer][1] - mod;
    }
    if ((max > 0) && (y > max)) {
      y -= SpriteRenderer.layerBounds[layer][1];
    }
    return y;
  }

  /**
   * Rounds i up so the middle of a frame, between both ends, is a whole number of middle parts.
   * With widths 10, 10, 8 and i 50: 30 rounds to 32, giving 52. Above max, one middle part is
   * removed.
   */
  public static int snapToGrid(final int i, final int max) {
    final int cx = i - SpriteRenderer.cellSize[0] - SpriteRenderer.cellSize[1];
    final int mod = cx % SpriteRenderer.cellSize[2];
    final int cx2 = mod > 0 ? cx + SpriteRenderer.cellSize[2] - mod : cx;
    final int cx3 = cx2 + SpriteRenderer.cellSize[0] + SpriteRenderer.cellSize[1];
    if (cx3 > max) {
      return cx3 - SpriteRenderer.cellSize[2];
    }
    return cx3;
  }

  /**
   * Both ends plus a number of middle parts equal to the text width divided by the middle width,
   * minus one, with at least one. With ends 10 and 10 and middle 8, text width 40 gives 20 + 32 =
   * 52, and text width 12 gives 28.
   */
  public static int measureTextWidth(final BitmapFont font, final String s) {
    int width = SpriteRenderer.cellSize[0] + SpriteRenderer.cellSize[1];
    width += SpriteRenderer.cellSize[2] * ((font.getWidth( s ) / SpriteRenderer.cellSize[2] - 1 > 0 ? font.getWidth( s ) / SpriteRenderer.cellSize[2] - 1 : 1));
    return width;
  }

  /**
   * Draws a horizontal button frame from layer 0's source: a left end, repeated middle parts and a
   * right end, with optional text.
   */
  public static void drawFrame(final int x, final int y, final int w, final int h, final String s, final int state, final int type) {
    if (SpriteRenderer.layerIds[0] < 0) {
      return;
    }
    final int anim = SpriteRenderer.layerIds[0];
    int cx = 0;
    // The start frame is type * 3 plus 9, 17 for state 1, or 23 for state 2. The left end uses
    // that frame, the right end the next one, and the middle the one after that.
    int frame = type * 3;
    if (state == 1) {
      frame += 6;
      frame += 11;
    }
    else if (state == 2) {
      frame += 6;
      frame += 17;
    }
    else {
      frame += 6;
      frame += 3;
    }
    // left end, repeated middle part, right end
    SpriteRenderer.drawAnimation( anim, frame, x, y );
    cx = x + SpriteRenderer.cellSize[0];
    final int center = w - SpriteRenderer.cellSize[0] - SpriteRenderer.cellSize[1];
    // The middle is repeated (w minus both ends) / middle width times, rounded down. For w 60 and
    // widths 10, 10, 8, it is drawn 5 times and the right end lands at x + 50.
    for (int i = 0; i < center / SpriteRenderer.cellSize[2]; i++) {
      SpriteRenderer.drawAnimation( anim, frame + 2, cx, y );
      cx += SpriteRenderer.cellSize[2];
    }
    frame++;
    SpriteRenderer.drawAnimation( anim, frame, cx, y );
    if (s != null) {
      // The text is drawn with font 5 at the box midpoint, x + w/2, y + h/2, with anchor 3.
      GameMain.stages[5].draw( s, (w >> 1) + x, (h >> 1) + y, 3 );
    }
  }

  /**
   * Draws a nine-part box from the layer's source frames: 0, 2, 4, 6 are corners clockwise from
   * the top left, 1 and 5 the top and bottom edges, 7 and 3 the left and right edges, and 8 the
   * fill.
   */
  public static int[] drawTiled(final int x, final int y, final int w, final int h, final int layer) {
    if (SpriteRenderer.layerIds[layer] < 0) {
      return null;
    }
    final int anim = SpriteRenderer.layerIds[layer];
    final int partWidth = SpriteRenderer.layerBounds[layer][0];
    final int partHeight = SpriteRenderer.layerBounds[layer][1];
    // The size is rounded down to whole parts. With part width 16, w 50 becomes 48, which gives
    // one edge part between the corners.
    final int width = w - w % partWidth;
    final int height = h - h % partHeight;
    SpriteRenderer.drawAnimation( anim, 0, x, y );
    SpriteRenderer.drawAnimation( anim, 2, x + width - partWidth, y );
    SpriteRenderer.drawAnimation( anim, 4, x + width - partWidth, y + height - partHeight );
    SpriteRenderer.drawAnimation( anim, 6, x, y + height - partHeight );
    // Boxes smaller than three parts give zero or negative counts here, so only the corners are
    // drawn.
    final int xParts = width / partWidth - 2;
    for (int xx = 0; xx < xParts; xx++) {
      SpriteRenderer.drawAnimation( anim, 1, partWidth * (xx + 1) + x, y );
      SpriteRenderer.drawAnimation( anim, 5, partWidth * (xx + 1) + x, y + height - partHeight );
    }
    final int yParts = height / partHeight - 2;
    for (int yy = 0; yy < yParts; yy++) {
      SpriteRenderer.drawAnimation( anim, 7, x, partHeight * (yy + 1) + y );
      SpriteRenderer.drawAnimation( anim, 3, x + width - partWidth, partHeight * (yy + 1) + y );
    }
    int absX = x + partWidth;
    for (int xx2 = 0; xx2 < xParts; xx2++) {
      int absY = y + partHeight;
      for (int yy2 = 0; yy2 < yParts; yy2++) {
        SpriteRenderer.drawAnimation( anim, 8, absX, absY );
        absY += partHeight;
      }
      absX += partWidth;
    }
    // Returns null whether or not the layer source is set.
    return null;
  }

  /**
   * Draws every part of a frame through drawTileAt and returns the next frame index, wrapping like
   * drawAnimation.
   */
  public static int drawFrameSeq(final int animId, final int frame, final int x, final int y) {
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][animId];
    final int states = SpriteRenderer.readByte();
    final int realFrame = frame >= states ? 0 : frame;
    final int tableOffset = SpriteRenderer.pos + realFrame * 3 + 1;
    final byte count = SpriteRenderer.data[tableOffset + 2];

    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[2][animId] + 2 + states * 3;
    final int offset = (((SpriteRenderer.data[tableOffset] & 0xFF) << 8) + (SpriteRenderer.data[tableOffset + 1] & 0xFF)) * 7;
    SpriteRenderer.pos += offset;
    for (int i = 0; i < count; i++) {
      final int section = SpriteRenderer.readByte();
      final int tile = SpriteRenderer.readShort();
      final int realX = SpriteRenderer.readShort() + x;
      final int realY = SpriteRenderer.readShort() + y;

      SpriteRenderer.drawTileAt( section, tile, realX, realY );
    }
    SpriteRenderer.pos = oldPos;
    return states - 1 <= realFrame ? 0 : realFrame + 1;
  }

  /**
   * Reads the 9-byte tile record like drawTile, but always uses the full tile width.
   */
  public static void drawTileAt(final int section, final int tile, final int x, final int y) {
    final int oldPos = SpriteRenderer.pos;
    SpriteRenderer.pos = SpriteRenderer.sectionOffsets[0][section] + tile * 9;
    final byte flip = (byte) SpriteRenderer.readByte();
    final int sx = SpriteRenderer.readShort();
    final int sy = SpriteRenderer.readShort();
    final int sw = SpriteRenderer.readShort();
    final int sh = SpriteRenderer.readShort();
    SpriteRenderer.pos = oldPos;
    // Uses the same screen culling, clipHeight limit and bottom-edge cut as drawTile.
    if (((x + sw < 0) || (y + sh < 0)) || ((x > MainCanvas.screenWidth) || (y > MainCanvas.screenHeight))) {
      SpriteRenderer.pos = oldPos;
      return;
    }
    int realSH2 = sh;
    if (SpriteRenderer.clipHeight != 0) {
      if (y >= SpriteRenderer.clipHeight) {
        return;
      }
      if (y + sh > SpriteRenderer.clipHeight) {
        realSH2 = SpriteRenderer.clipHeight - y;
      }
    }
    final int id = GameMain.imageIds[section];
    if ((id >= 0) && (GameMain.images[id] != null)) {
      final int excess = y + realSH2 - MainCanvas.screenHeight;
      if (excess > 0) {
        // Passes PlayScreen.sectorPointCount and PlayScreen.sectorPoints to graphics, where
        // drawTile passes fixed values.
        SpriteRenderer.graphics.a(GameMain.images[id], sx, sy, sw, realSH2 - excess, x, y, PlayScreen.sectorPointCount, PlayScreen.sectorPoints);
      }
      else {
        SpriteRenderer.graphics.a(GameMain.images[id], sx, sy, sw, realSH2, x, y, PlayScreen.sectorPointCount, PlayScreen.sectorPoints);
      }
    }
  }
}
