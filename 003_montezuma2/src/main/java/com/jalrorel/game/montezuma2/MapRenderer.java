/*
 * Renders screens and interface pieces from a packed binary layout resource that loadLevel reads
 * into memory, walking it with one shared read cursor. loadLevel has to run first: it loads the
 * bytes, maps the file's image ids to loaded images and reads eight tables of absolute offsets,
 * which the drawing methods use to jump to cell rectangles, tile groups, multi-element frames and
 * page layouts. Each lookup that jumps the cursor elsewhere saves and restores it, so renderPage
 * can draw frames and tiles in the middle of reading its own records. setSlot caches tile and cap
 * sizes from a frame so that drawTiledFrame, drawFrameBox and the snapping methods can lay out
 * boxes, and countWrappedLines measures text with the same rules drawWrappedText uses to draw it.
 * All state, including the clip stack and small scratch arrays, is static and reused across calls.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapRenderer {
    /**
     * The whole layout resource as returned by readFileBytes; every value in sectionOffsets
     * indexes into it, and it is null after releaseResources until the next loadLevel.
     */
    private static byte[] mapData;
    /**
     * Single read cursor shared by every reader; methods that jump elsewhere save it and put it
     * back, so a caller walking a record stream keeps its place.
     */
    private static int dataPos;
    public static Canvas2 canvas;
    private static boolean initialized = false;
    /**
     * Eight offset tables read by loadLevel, indexed [section][entry], each value an absolute
     * position in mapData. Section 0 holds 9-byte cell rectangles, 1 holds tile groups, 2 holds
     * multi-element frames and 4 holds page layouts.
     */
    private static int[][] sectionOffsets = new int[8][];
    /**
     * Scratch row for one text item of renderPage: font, text id, x, y, anchor, alignment mode,
     * wrap width and line spacing; reused for every item and handed to the handler.
     */
    private static int[] spriteAttrs = new int[16];
    /**
     * For each animated item of the current page, the frame index to show next as returned by
     * drawSprite; cleared when the page or level changes, and holds at most 16 items.
     */
    private static int[] lastPositions = new int[16];
    /**
     * The ten-byte trailer of the current page, read once per page entry; entry 8 is the state to
     * switch to (255 for none) and entry 9 a countdown lowered on each renderPage call.
     */
    private static int[] animState = new int[10];
    private static int pendingCount = 0;
    /**
     * Set when renderPage meets a new page so that the page trailer is read into animState on that
     * call only.
     */
    private static boolean needsRefresh = true;
    /**
     * Page id last drawn by renderPage; -1 means none yet.
     */
    private static int currentState = -1;
    private static final int SLOT_TITLE = 0;
    private static final int SLOT_BODY = 1;
    private static final int SLOT_BUTTONS = 2;
    private static final int SLOT_COUNT = 4;
    /**
     * Section-2 frame entry bound to each slot by setSlot, -1 when unset; loadLevel clears all
     * four, and slot 0 drives drawFrameBox.
     */
    public static int[] activeSlots = new int[] {-1, -1, -1, -1};
    private static final int PROP_WIDTH = 0;
    private static final int PROP_HEIGHT = 1;
    private static final int PROP_MIDDLE_EDGE = 2;
    private static final int PROP_EDGE_FLAGS = 3;
    private static final int PROP_COUNT = 4;
    /**
     * Per slot: tile width, tile height, then the top offset and height of the second box of frame
     * item 16, all filled by setSlot.
     */
    private static int[][] slotTileSizes = new int[SLOT_COUNT][PROP_COUNT];
    /**
     * Left cap width, right cap width, middle step width and cap height, taken from frame item 15
     * of whichever slot setSlot bound last; one copy shared by all slots, 10 each until then.
     */
    private static int[] cellMetrics = new int[] {10, 10, 10, 10};
    /**
     * Saved clip rectangles (x, y, width, height) for pushClip and popClip; room for four nested
     * levels.
     */
    private static int[][] clipStack = new int[4][4];
    private static int clipDepth = 0;
    /**
     * Scratch rectangles shared by getHitRect, findBestMatch and intersectRects, stored as left,
     * top, right, bottom; each call overwrites them, so a returned array stays valid only until
     * the next call.
     */
    private static int[] pointRect = new int[4];
    private static int[] rectScratch = new int[4];
    private static int[] clipResult = new int[4];

    private static int readByte() {
        // Masked to 0..255 because Java bytes are signed; a stored 0xF0 reads as 240, not -16.
        return mapData[dataPos++] & 0xFF;
    }

    private static int readShort() {
        // Big-endian unsigned 16-bit value in 0..65535; offsets, coordinates and sizes are all
        // read this way, so none of them can be negative.
        return (readByte() << 8) + readByte();
    }

    /**
     * Reads an 8-byte placement record (id byte, flags byte, then val1, x and y as shorts) and
     * returns id, x and y; val1 only matters when flags is 1. Example: val1 20 and y 10 on a
     * 320-pixel-high screen give y = 320 - 20 - 10 = 290.
     */
    private static int[] readRecord() {
        int[] result = new int[3];
        result[0] = readByte();
        int flags = readByte();
        int val1 = readShort();
        result[1] = readShort();
        result[2] = readShort();
        // flag 1: y is measured from the bottom of the screen
        if (flags == 1) {
            result[2] = Display.screenHeight - val1 - result[2];
        }
        return result;
    }

    /**
     * Draws every element of item index of section-2 entry frameId at (x, y) and returns the next
     * index, wrapping to 0, so callers can feed it back to animate. The entry holds a count byte,
     * one more byte, 3 bytes per item (16-bit element offset, element count), then 7-byte elements
     * (image byte, cell short, dx short, dy short). Example with total 3: index 1 returns 2, index
     * 2 returns 0, and index 5 is first reset to 0 and returns 1.
     */
    public static int drawFrame(int frameId, int index, int x, int y, int maxWidth, int anchor2, int anchor3) {
        boolean isWindow = false;
        boolean isPeriodic = false;
        // Values above 2000 and above 1000 act as flags on the frame id; the flag offset is
        // removed before the lookup, and either flag changes only the last element of the item.
        if (frameId > 2000) {
            frameId -= 2000;
            isPeriodic = true;
        } else {
            if (frameId > 1000) {
                isWindow = true;
                frameId -= 1000;
            }
        }
        // Saved so a caller that is reading a record stream, such as renderPage, resumes where it
        // was.
        int saved = dataPos;
        dataPos = sectionOffsets[2][frameId];
        int total = readByte();
        if (index >= total) {
            index = 0;
        }
        // p skips the extra byte after total; the item's 3-byte entry gives its first element,
        // counted in 7-byte units, and its element count.
        int p = dataPos + 1 + index * 3;
        int count = mapData[p + 2];
        // Start of the elements: section start plus the total byte, the extra byte and the item
        // table; total 4 gives start + 14.
        int base = sectionOffsets[2][frameId] + 2 + total * 3;
        int offset = ((mapData[p] & 0xFF) << 8) + (mapData[p + 1] & 0xFF);
        dataPos = base + offset * 7;
        for (int i = 0; i < count; i++) {
            int imageId = readByte();
            int sx = readShort();
            int dx = readShort() + x;
            int dy = readShort() + y;
            // In the 1000 range the last element's cell comes from Config.iconIds at the item
            // index, keeping its stored position.
            if (isWindow && i == count - 1) {
                sx = Config.iconIds[index];
            }
            // In the 2000 range the last element takes its cell from Config.altIconIds and its
            // position from Config.margins relative to (x, y), ignoring its stored offset.
            if (isPeriodic && i == count - 1) {
                sx = Config.altIconIds[index];
                dx = Config.margins[0] + x;
                dy = Config.margins[1] + y;
            }
            // maxWidth is passed on so each element's source width is cropped; -1 means no crop.
            drawTile(imageId, sx, dx, dy, maxWidth, -1);
        }
        dataPos = saved;
        return total - 1 > index ? index + 1 : 0;
    }

    /**
     * Returns a box width made of both caps plus as many middle cells as the text width fills
     * minus one, at least one. With the default metrics of 10, text 55 wide gives 55/10 - 1 = 4
     * cells, so 20 + 40 = 60, and text 15 wide gives 0, raised to 1, so 30. The result has no
     * remainder when drawFrameBox divides out its middle cells.
     */
    public static int getLabelPosition(BitmapFont font, String text) {
        int offset = cellMetrics[0] + cellMetrics[1];
        int numLines = font.stringWidth(text) / cellMetrics[2] - 1;
        if (numLines <= 0) {
            numLines = 1;
        }
        offset += numLines * cellMetrics[2];
        return offset;
    }

    /**
     * Draws text wrapped to maxWidth from (x, y), each line lower by font height plus leading plus
     * lineSpacing, and returns the number of lines drawn. '^' forces a line break, '|' is the
     * first break point tried inside a word too wide for a line, and '~' is a hyphenation point
     * shown as '-' when a line ends there. countWrappedLines repeats this algorithm without
     * drawing and has to be kept in step with it.
     */
    public static int drawWrappedText(String text, int fontIndex, int x, int y, int anchor, int maxWidth, int lineSpacing) {
        BitmapFont font = Game.menus[fontIndex];
        int lineCount = 0;
        // When the game is not translated, spaces are not word breaks: each segment is one word,
        // broken only at '|', '~' or, failing those, one character at a time.
        boolean spaceTag = !Game.translated;
        int totalHeight;
        // Fast path: a single drawString and a return of 1 when the text has no markers and either
        // fits or, in translated mode, has no space to break at; && binds tighter than || here.
        if (font.stringWidth(text) < maxWidth || text.indexOf(" ", 0) == -1 && !spaceTag) {
            if (text.indexOf("^", 0) == -1 && text.indexOf("~", 0) == -1 && text.indexOf("|", 0) == -1) {
                font.drawString(text, x, y, anchor);
                totalHeight = 1;
                return totalHeight;
            }
        }
        totalHeight = 0;
        // Each '^'-separated segment starts on a new line.
        String[] segments = Strings.split(text, '^');
        for (int seg = 0; seg < segments.length; seg++) {
            text = segments[seg];
            int lineWidth = 0;
            String line = "";
            boolean done = false;
            int wordStart = 0;
            while (!done) {
                // wordEnd is the next space (char 32) after wordStart; the ++wordStart at the loop
                // bottom then skips that space.
                int wordEnd = text.indexOf(32, wordStart);
                if (spaceTag) {
                    wordEnd = -1;
                }
                if (wordEnd == -1) {
                    wordEnd = text.length();
                    done = true;
                }
                String word = text.substring(wordStart, wordEnd);
                int newWidth;
                // The first word on a line is measured without a leading space and later words
                // with one, matching the string drawString will render.
                if (lineWidth == 0) {
                    newWidth = lineWidth + font.stringWidth(word);
                } else {
                    newWidth = lineWidth + font.stringWidth(" " + word);
                }
                if (newWidth <= maxWidth) {
                    if (lineWidth == 0) {
                        line = line + word;
                    } else {
                        line = line + " " + word;
                    }
                    lineWidth = newWidth;
                    if (done) {
                        // A line ending in the '`' that replaced a '~' break gets a visible
                        // hyphen.
                        if (line.endsWith("`")) {
                            line = line.substring(0, line.length() - 1) + "-";
                        }
                        lineCount++;
                        font.drawString(line, x, y + totalHeight, anchor);
                        totalHeight += font.getHeight() + font.leading + lineSpacing;
                        wordStart = wordEnd;
                    } else {
                        wordStart = wordEnd;
                    }
                } else {
                    // The word doesn't fit: flush the current line if it has any width, then start
                    // a new line with this word.
                    if (font.stringWidth(line) > 0) {
                        if (line.endsWith("`")) {
                            line = line.substring(0, line.length() - 1) + "-";
                        }
                        lineCount++;
                        font.drawString(line, x, y + totalHeight, anchor);
                        totalHeight += font.getHeight() + font.leading + lineSpacing;
                    }
                    lineWidth = font.stringWidth(word);
                    // A word wider than maxWidth alone is shortened until it fits: a leading '~'
                    // or '|' is skipped, then the cut goes at the last '|', else at the last '~'
                    // (rewritten in text to '`' and kept on this line), else one character is
                    // dropped. done is cleared because the rest of the word still has to be laid
                    // out.
                    if (lineWidth > maxWidth) {
                        while (lineWidth > maxWidth) {
                            String sub = text.substring(wordStart, wordEnd);
                            if (sub.startsWith("~") || sub.startsWith("|")) {
                                ++wordStart;
                                sub = text.substring(wordStart, wordEnd);
                            }
                            if (sub.lastIndexOf(124) != -1) {
                                wordEnd = wordStart + sub.lastIndexOf(124);
                            } else {
                                if (sub.lastIndexOf(126) != -1) {
                                    int hyphenPos = wordStart + sub.lastIndexOf(126);
                                    text = text.substring(0, hyphenPos) + "`" + text.substring(hyphenPos + 1);
                                    wordEnd = hyphenPos + 1;
                                } else {
                                    --wordEnd;
                                }
                            }
                            word = text.substring(wordStart, wordEnd);
                            lineWidth = font.stringWidth(word);
                            done = false;
                        }
                        line = word;
                        // Pre-decrement paired with the ++wordStart at the loop bottom leaves
                        // wordStart at the cut. Example: word "abcdef" cut at wordEnd 4 sets
                        // wordStart to 3, then 4, and "ef" is laid out next.
                        wordStart = --wordEnd;
                    } else {
                        line = word;
                        wordStart = wordEnd;
                    }
                    lineWidth = font.stringWidth(line);
                    // The last word of the segment went onto a new line, so it is drawn now; no
                    // later pass will.
                    if (done) {
                        if (line.endsWith("`")) {
                            line = line.substring(0, line.length() - 1) + "-";
                        }
                        lineCount++;
                        font.drawString(line, x, y + totalHeight, anchor);
                        totalHeight += font.getHeight() + font.leading + lineSpacing;
                    }
                }
                // Skips the space that ended this word.
                ++wordStart;
            }
        }
        return lineCount;
    }

    /**
     * Area of a [left, top, right, bottom] rectangle; the product is not clamped for inverted
     * rectangles.
     */
    public static int rectAreaOf(int[] rect) {
        return (rect[2] - rect[0]) * (rect[3] - rect[1]);
    }

    /**
     * Picks the rectangle that a 30x30 box around (x, y) covers most, as a share of that
     * rectangle's own area, and returns its index or -1 when none overlaps. The score is the
     * covered area times 65536, divided by the rectangle's area, times 100, so it tops out at
     * 6553600 and fits an int. Example: the box -10..20 around (5, 5) covers all of 0,0,20,20
     * (score 6553600) but only 400 of 10000 in 0,0,100,100 (score 262100), so the small one wins;
     * ties keep the earlier index.
     */
    public static int findBestMatch(int[][] rects, int x, int y) {
        getHitRect(x, y, 0);
        int bestScore = 0;
        int bestIndex = -1;
        for (int i = 0, len = rects.length; i < len; i++) {
            rectScratch[0] = rects[i][0];
            rectScratch[1] = rects[i][1];
            rectScratch[2] = rects[i][2];
            rectScratch[3] = rects[i][3];
            // intersectRects leaves the overlap in clipResult, which is then read as areaCombined.
            if (intersectRects(rectScratch, pointRect) != null) {
                int areaA = rectAreaOf(rectScratch);
                int areaCombined = rectAreaOf(clipResult);
                if (areaCombined <= 0) {
                    continue;
                }
                long score = ((long) areaCombined << 16) / areaA * 100L;
                if (score > bestScore) {
                    bestScore = (int) score;
                    bestIndex = i;
                }
            }
        }
        return bestIndex;
    }

    /**
     * Afterwards mapData is null, so any drawing or layout call needs another loadLevel first.
     */
    public static void releaseResources() {
        Game.images = null;
        mapData = null;
        System.gc();
    }

    /**
     * Fills the whole screen using state as the colour; the clip is widened to the full screen for
     * the fill and the previous clip restored after, so a narrower clip set by the caller doesn't
     * limit it.
     */
    public static void renderScene(int state) {
        canvas.setColor(state);
        pushClip(0, 0, Display.screenWidth, Display.screenHeight);
        canvas.fillRect(0, 0, Display.screenWidth, Display.screenHeight);
        popClip();
    }

    /**
     * Saves the current clip and replaces it with the given rectangle, without intersecting the
     * two; each call needs a matching popClip, and nesting deeper than four overruns clipStack.
     */
    public static final void pushClip(int x, int y, int w, int h) {
        clipStack[clipDepth][0] = canvas.getClipX();
        clipStack[clipDepth][1] = canvas.getClipY();
        clipStack[clipDepth][2] = canvas.getClipWidth();
        clipStack[clipDepth][3] = canvas.getClipHeight();
        clipDepth++;
        canvas.setClip(x, y, w, h);
    }

    /**
     * Fills in the colour last set on the canvas.
     */
    public static void drawPanel(int x, int y, int w, int h, int arcWidth, int arcHeight) {
        canvas.fillRoundRect(x, y, w, h, arcWidth, arcHeight);
    }

    /**
     * Draws a one-row box from slot 0's frame: left cap at x, middle cells stepping by
     * cellMetrics[2], right cap after the last middle cell, then the optional text centred on the
     * box with font 5 and anchor value 3. Nothing is drawn when slot 0 is unset, and h only
     * positions the text.
     */
    public static void drawFrameBox(int x, int y, int w, int h, String text, int anchor, int variant) {
        if (activeSlots[SLOT_TITLE] >= 0) {
            int slot = activeSlots[SLOT_TITLE];
            // Each variant uses three consecutive items (left cap, right cap, middle) in a block
            // chosen by anchor: 17 for 1, 23 for 2, 9 otherwise. Example: variant 1 with anchor 2
            // uses items 26, 27 and 28.
            int cell = variant * 3;
            if (anchor == 1) {
                cell += 17;
            } else if (anchor == 2) {
                cell += 23;
            } else {
                cell += 9;
            }
            drawSprite(slot, cell, x, y);
            int curX = x + cellMetrics[0];
            // Integer division drops any remainder, so the right cap lands where the last whole
            // middle cell ends rather than at x + w; widths from alignToCell and getLabelPosition
            // leave no remainder.
            int cellCount = (w - cellMetrics[0] - cellMetrics[1]) / cellMetrics[2];
            for (int i = 0; i < cellCount; i++) {
                drawSprite(slot, cell + 2, curX, y);
                curX += cellMetrics[2];
            }
            drawSprite(slot, cell + 1, curX, y);
            if (text != null) {
                Game.menus[5].drawString(text, (w >> 1) + x, (h >> 1) + y, 3);
            }
        }
    }

    /**
     * Draws page from section 4 in three passes (static tile groups, animated items, text), then
     * reads the page trailer to handle an automatic state change. handler supplies each animated
     * item's frame and may replace any text. The passes follow the order of the data stream, so
     * they can't be reordered, and dataPos is restored at the end.
     */
    public static void renderPage(ValueHolder handler, int page) {
        int savedPos = dataPos;
        dataPos = sectionOffsets[4][page];
        int sectionCount = readByte();
        int[] record;
        // Static pass: each placement record names a section-1 group of 7-byte tiles (image, cell,
        // dx, dy) drawn relative to the record's x and y.
        for (int si = 0; si < sectionCount; si++) {
            record = readRecord();
            int sectionId = record[0];
            int baseX = record[1];
            int baseY = record[2];
            // Saved per group so reading resumes at the next placement record.
            int oldPos = dataPos;
            dataPos = sectionOffsets[1][sectionId];
            int itemCount = readByte();
            for (int ii = 0; ii < itemCount; ii++) {
                int imgIndex = readByte();
                int cellIdx = readShort();
                int ox = readShort() + baseX;
                int oy = readShort() + baseY;
                drawTile(imgIndex, cellIdx, ox, oy, -1, -1);
            }
            dataPos = oldPos;
        }
        int itemCount = readByte();
        // Entering a new page resets the animation positions and asks for the trailer read further
        // down.
        if (currentState != page) {
            for (int si = 0; si < lastPositions.length; si++) {
                lastPositions[si] = 0;
            }
            currentState = page;
            needsRefresh = true;
        }
        for (int i = 0; i < itemCount; i++) {
            record = readRecord();
            // The handler gets the item's stored next frame and its record; a negative result
            // skips the item for this call and leaves its stored frame untouched.
            int frame = handler.getItemFrame(page, i, lastPositions[i], record);
            if (frame >= 0) {
                // On screen 16, page 2, an item with id 8 is drawn 45 pixels lower than stored.
                if (Config.screenId != 16 || page != 2 || record[0] != 8) {
                    lastPositions[i] = drawSprite(record[0], frame, record[1], record[2]);
                } else {
                    lastPositions[i] = drawSprite(record[0], frame, record[1], record[2] + 45);
                }
            }
            // itemIds is reallocated whenever its length differs from this page's item count, then
            // filled with each record's id.
            if (handler.itemIds == null || handler.itemIds != null && handler.itemIds.length != itemCount) {
                handler.itemIds = new int[itemCount];
            }
            handler.itemIds[i] = record[0];
        }
        // Text pass: each 11-byte record is font index, text id, x, y, anchor, alignment mode,
        // wrap width and a byte whose value is replaced by a line spacing of -1.
        itemCount = readByte();
        int[] attrs = spriteAttrs;
        int ti = 0;
        while (ti < itemCount) {
            attrs[0] = readByte();
            attrs[1] = readByte();
            attrs[2] = readShort();
            attrs[3] = readShort();
            attrs[4] = readByte();
            attrs[5] = readByte();
            attrs[6] = readShort();
            attrs[7] = readByte();
            // Alignment modes of 3 and above measure y from the bottom; 1 and 4 offset x from the
            // screen centre, and 2 and 5 measure x from the right edge. Example on a 240-wide
            // screen: mode 5 with x 10 gives x 230.
            if (attrs[5] >= 3) {
                attrs[3] = Display.screenHeight - attrs[3];
            }
            if (attrs[5] == 1 || attrs[5] == 4) {
                attrs[2] += Display.screenWidth >> 1;
            }
            if (attrs[5] == 2 || attrs[5] == 5) {
                attrs[2] = Display.screenWidth - attrs[2];
            }
            attrs[7] = -1;
            // The handler sees the whole attrs array and may return dynamic text instead of the
            // stored string; whatever values attrs holds afterwards are used for drawing.
            String dynText = handler.getItemText(page, ti, attrs);
            if (dynText != null) {
                drawWrappedText(dynText, attrs[0], attrs[2], attrs[3], attrs[4], attrs[6], attrs[7]);
            } else if (attrs[1] >= 0) {
                // Fixed x shifts for particular text ids on particular screens; they apply to
                // stored strings only, not handler text.
                if (Config.screenId == 3 && (attrs[1] == 234 || attrs[1] == 214 || attrs[1] == 219 || attrs[1] == 224 || attrs[1] == 236 || attrs[1] == 229)) {
                    attrs[2] -= 18;
                }
                if (Config.screenId == 2 && (attrs[1] == 234 || attrs[1] == 214 || attrs[1] == 219 || attrs[1] == 224 || attrs[1] == 236 || attrs[1] == 229)) {
                    attrs[2] -= 8;
                }
                if (Config.screenId == 5 && (attrs[1] == 234 || attrs[1] == 214 || attrs[1] == 219 || attrs[1] == 224 || attrs[1] == 236 || attrs[1] == 229)) {
                    attrs[2] -= 15;
                }
                if (Config.screenId == 10 && (attrs[1] == 234 || attrs[1] == 214 || attrs[1] == 219 || attrs[1] == 224 || attrs[1] == 236 || attrs[1] == 229)) {
                    attrs[2] -= 15;
                }
                if (Config.screenId == 11 && (attrs[1] == 234 || attrs[1] == 214 || attrs[1] == 219 || attrs[1] == 224 || attrs[1] == 236 || attrs[1] == 229)) {
                    attrs[2] -= 60;
                }
                if (Config.screenId == 12 && (attrs[1] == 234 || attrs[1] == 214 || attrs[1] == 219 || attrs[1] == 224 || attrs[1] == 236 || attrs[1] == 229)) {
                    attrs[2] -= 35;
                }
                if (Config.screenId == 9 && (attrs[1] == 234 || attrs[1] == 214 || attrs[1] == 219 || attrs[1] == 224 || attrs[1] == 236 || attrs[1] == 229)) {
                    attrs[2] -= 35;
                }
                if (Config.screenId == 14 && (attrs[1] == 234 || attrs[1] == 214 || attrs[1] == 219 || attrs[1] == 224 || attrs[1] == 236 || attrs[1] == 229)) {
                    attrs[2] -= 30;
                }
                // Locale tweaks keyed on the ILANG value follow; they run in order and stack, and
                // the plain assignments for screen 5 replace any shift made above.
                int locale = Strings.getInt("ILANG", 0);
                if (Config.screenId == 5 && (locale == 5 || locale == 6 || locale == 9)) {
                    if (attrs[1] == 252) {
                        attrs[2] += 5;
                        attrs[3] -= 5;
                    }
                    if (attrs[1] == 253) {
                        attrs[3] += 5;
                    }
                }
                if (Config.screenId == 6 && (locale == 5 || locale == 6 || locale == 9)) {
                    if (attrs[1] == 252) {
                        attrs[2] -= 25;
                    }
                    if (attrs[1] == 253) {
                        attrs[2] += 15;
                    }
                }
                if (Config.screenId == 10 && (locale == 5 || locale == 6 || locale == 9) && attrs[1] == 252) {
                    attrs[2] -= 25;
                }
                if (Config.screenId == 11 && (locale == 5 || locale == 6 || locale == 9) && attrs[1] == 252) {
                    attrs[2] -= 100;
                }
                if (Config.screenId == 12 && (locale == 5 || locale == 6 || locale == 9) && attrs[1] == 252) {
                    attrs[2] -= 40;
                }
                if (Config.screenId == 9 && (locale == 5 || locale == 6 || locale == 9) && attrs[1] == 252) {
                    attrs[2] -= 50;
                }
                if (Config.screenId == 14 && (locale == 5 || locale == 6 || locale == 9) && attrs[1] == 252) {
                    attrs[2] -= 50;
                }
                if (Config.screenId == 16 && (locale == 5 || locale == 6 || locale == 9) && attrs[1] == 252) {
                    attrs[2] -= 70;
                }
                if (Config.screenId == 10 && (locale == 7 || locale == 8) && attrs[1] == 242) {
                    attrs[2] -= 25;
                }
                if (Config.screenId == 6 && locale == 6 && attrs[1] == 242) {
                    attrs[2] += 10;
                }
                if (Config.screenId == 5 && locale == 9) {
                    if (attrs[1] == 216 || attrs[1] == 218 || attrs[1] == 221 || attrs[1] == 223 || attrs[1] == 226 || attrs[1] == 228 || attrs[1] == 208 || attrs[1] == 212 || attrs[1] == 231 || attrs[1] == 233 || attrs[1] == 235) {
                        attrs[2] = 15;
                        attrs[6] = 208;
                    } else if (attrs[1] == 209 || attrs[1] == 210 || attrs[1] == 211) {
                        attrs[2] = 68;
                        attrs[6] = 160;
                    }
                }
                if (Config.screenId == 6 && (locale == 7 || locale == 8)) {
                    if (attrs[1] == 242) {
                        attrs[2] -= 15;
                    }
                    if (attrs[1] == 244) {
                        attrs[2] -= 5;
                    }
                }
                if (Config.screenId == 5 && (locale == 6 || locale == 2) && attrs[1] == 208) {
                    attrs[2] -= 15;
                    attrs[6] += 30;
                }
                if (Config.screenId == 9 && locale == 6 && attrs[1] == 208) {
                    attrs[2] -= 25;
                    attrs[6] += 50;
                }
                if (Config.screenId == 5 && locale == 5 && (attrs[1] == 216 || attrs[1] == 218)) {
                    attrs[2] -= 15;
                    attrs[6] += 30;
                }
                // Stored strings are looked up by "T" plus the text id, so id 208 reads key
                // "T208".
                drawWrappedText(Strings.get("T" + attrs[1]), attrs[0], attrs[2], attrs[3], attrs[4], attrs[6], attrs[7]);
            }
            ++ti;
        }
        // The trailer follows the text records and is read only on the first call for a page; on
        // later calls it stays unread, which does no harm since dataPos is restored.
        if (needsRefresh) {
            for (int si = 0; si < 10; si++) {
                animState[si] = readByte();
            }
            needsRefresh = false;
        }
        // 255 in entry 8 means no automatic change; otherwise entry 9 counts down once per call,
        // and once it is at or below zero handler.nextState is set on that call and on every later
        // one.
        if (animState[8] != 255) {
            animState[9]--;
            if (animState[9] <= 0) {
                handler.nextState = animState[8];
            }
        }
        dataPos = savedPos;
    }

    public static void drawImage(Image image, int x, int y, int anchor) {
        canvas.drawImage(image, x, y, anchor);
    }

    public static void loadLevel(String resourcesFile, int transitionId) {
        loadLevel(resourcesFile, transitionId, -1);
    }

    /**
     * Loads a layout resource and prepares what drawing needs: resets slots, reads the file,
     * chooses which global image slot each of the file's image ids maps to, frees images no longer
     * mapped, loads missing ones and reads the eight section offset tables. It has to run before
     * any other drawing or layout call.
     */
    public static void loadLevel(String resourcesFile, int transitionId, int altFlag) {
        activeSlots[SLOT_TITLE] = -1;
        activeSlots[SLOT_BODY] = -1;
        activeSlots[SLOT_BUTTONS] = -1;
        activeSlots[3] = -1;
        mapData = readFileBytes(resourcesFile);
        dataPos = 0;
        // The leading byte is ignored; the next byte is a header length, and adding it to dataPos,
        // already past that byte, skips the header.
        readByte();
        Game.lastEvent = transitionId;
        if (Game.images == null) {
            Game.images = new Image[10];
        }
        dataPos = readByte() + dataPos;
        // Game.scoreTable maps the file's image ids to slots of Game.images, -1 meaning none;
        // transition 0 with altFlag 1 uses defaultTable instead of transitionTable.
        if (transitionId == 0 && altFlag == 1) {
            Game.scoreTable = Game.defaultTable[transitionId];
        } else {
            Game.scoreTable = Game.transitionTable[transitionId];
        }
        int[] transitions = Game.scoreTable;
        // Unless Game.initialized is set, images the new table doesn't reference are dropped
        // before loading. Example: a table of {0, 3} frees every slot except 0 and 3.
        if (!Game.initialized) {
            Image[] slot;
            int[] flags = new int[(slot = Game.images).length];
            int i;
            for (i = 0; i < transitions.length; i++) {
                if (transitions[i] >= 0) {
                    flags[transitions[i]] = -1;
                }
            }
            for (i = 0; i < slot.length; i++) {
                if (flags[i] == 0) {
                    Game.images[i] = null;
                }
            }
            System.gc();
        }
        // Each missing slot is loaded from "/img/" plus a letter counted from 'a', so slot 0 reads
        // a.png and slot 3 reads d.png. A failed load is printed and leaves the slot null, and
        // drawTile then skips every tile that uses it.
        for (int i = 0; i < transitions.length; i++) {
            if (transitions[i] != -1 && Game.images[transitions[i]] == null) {
                try {
                    String path = "/img/" + (char) (97 + transitions[i]) + ".png";
                    Game.images[transitions[i]] = Image.loadImage(path);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Eight tables, read in file order, each a count byte followed by that many 16-bit
        // absolute offsets into mapData.
        for (int i = 0; i < sectionOffsets.length; i++) {
            sectionOffsets[i] = new int[readByte()];
            for (int j = 0; j < sectionOffsets[i].length; j++) {
                sectionOffsets[i][j] = readShort();
            }
        }
        if (Game.lastEvent == 5) {
            dataPos = sectionOffsets[5][0];
            readShort();
            readShort();
        }
        // Animation positions start again from frame 0 in the new level.
        for (int i = 0; i < lastPositions.length; i++) {
            lastPositions[i] = 0;
        }
    }

    public static void fillShape(int[] rgb, int offset, int scanLength, int x, int y, int width, int height, boolean processAlpha) {
        canvas.drawRGB(rgb, offset, scanLength, x, y, width, height, processAlpha);
    }

    /**
     * Returns a 12000-byte buffer: a longer resource is cut at 12000 bytes, and a shorter one
     * makes readFully throw an EOFException, which is caught, leaving the bytes read so far
     * followed by zeros. If opening or reading fails before any byte arrives, the buffer is all
     * zeros. Throwables that are not exceptions are rethrown after the stream is closed.
     */
    public static byte[] readFileBytes(String resourceName) {
        byte[] buffer = new byte[12000];
        DataInputStream input = null;
        try {
            input = new DataInputStream(GameUtils.openStream(resourceName));
            input.readFully(buffer);
            input.close();
        } catch (Exception ex) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioEx) {
                    // ignore
                }
            }
        } catch (Throwable ex) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ioEx) {
                    // ignore
                }
            }
            throw ex;
        }
        return buffer;
    }

    /**
     * Writes a 30x30 box centred on (x, y) into the shared pointRect and returns it; (100, 50)
     * gives 85, 35, 115, 65. The next call overwrites it.
     */
    public static int[] getHitRect(int x, int y, int reserved) {
        pointRect[0] = x - 15;
        pointRect[1] = y - 15;
        pointRect[2] = x + 15;
        pointRect[3] = y + 15;
        return pointRect;
    }

    /**
     * Draws a nine-part frame from slot slotIndex: cells 0, 2, 4 and 6 are the top-left,
     * top-right, bottom-right and bottom-left corners, 1 and 5 the top and bottom edges, 7 and 3
     * the left and right edges, and 8 the fill. Returns null whether or not anything is drawn.
     */
    public static int[] drawTiledFrame(int x, int y, int width, int height, int slotIndex) {
        if (activeSlots[slotIndex] < 0) {
            return null;
        }
        int slot = activeSlots[slotIndex];
        int tileW = slotTileSizes[slotIndex][PROP_WIDTH];
        int tileH = slotTileSizes[slotIndex][PROP_HEIGHT];
        // Size is rounded down to whole tiles: width 70 with 16-pixel tiles gives endX 64, corners
        // at 0 and 48 and two edge tiles between. Below two tiles per side the inner counts go
        // negative, the loops are skipped and the corners overlap.
        int endX = width - width % tileW;
        int endY = height - height % tileH;
        drawSprite(slot, 0, x, y);
        drawSprite(slot, 2, x + endX - tileW, y);
        drawSprite(slot, 4, x + endX - tileW, y + endY - tileH);
        drawSprite(slot, 6, x, y + endY - tileH);
        int horizontalTiles = endX / tileW - 2;
        int verticalTiles = endY / tileH - 2;
        for (int i = 0; i < horizontalTiles; i++) {
            drawSprite(slot, 1, (i + 1) * tileW + x, y);
            drawSprite(slot, 5, (i + 1) * tileW + x, y + endY - tileH);
        }
        for (int i = 0; i < verticalTiles; i++) {
            drawSprite(slot, 7, x, (i + 1) * tileH + y);
            drawSprite(slot, 3, x + endX - tileW, (i + 1) * tileH + y);
        }
        int curX = x + tileW;
        for (int i = 0; i < horizontalTiles; i++) {
            int curY = y + tileH;
            for (int j = 0; j < verticalTiles; j++) {
                drawSprite(slot, 8, curX, curY);
                curY += tileH;
            }
            curX += tileW;
        }
        return null;
    }

    /**
     * Overlap of two [left, top, right, bottom] rectangles, written into the shared clipResult and
     * returned, or null when empty; rectangles that only touch along an edge count as empty.
     */
    public static int[] intersectRects(int[] first, int[] second) {
        int[] result = clipResult;
        if (first[0] < second[0]) {
            result[0] = second[0];
        } else {
            result[0] = first[0];
        }
        if (first[1] < second[1]) {
            result[1] = second[1];
        } else {
            result[1] = first[1];
        }
        if (first[2] > second[2]) {
            result[2] = second[2];
        } else {
            result[2] = first[2];
        }
        if (first[3] > second[3]) {
            result[3] = second[3];
        } else {
            result[3] = first[3];
        }
        if (result[0] >= result[2] || result[1] >= result[3]) {
            return null;
        }
        return result;
    }

    /**
     * Bounding boxes [left, top, right, bottom] of every element of item itemIndex in section-2
     * entry sectionId, relative to the frame origin, with width and height taken from each
     * element's section-0 cell. Unlike drawFrame, itemIndex is not clamped to the item count.
     */
    public static int[][] readSpriteBoxes(int sectionId, int itemIndex) {
        int savedPos = dataPos;
        dataPos = sectionOffsets[2][sectionId];
        int total = readByte();
        int p = dataPos + 1 + itemIndex * 3;
        int count = mapData[p + 2];
        int base = sectionOffsets[2][sectionId] + 2 + total * 3;
        int offset = ((mapData[p] & 0xFF) << 8) + (mapData[p + 1] & 0xFF);
        dataPos = base + offset * 7;
        int[][] boxes = new int[count][4];
        for (int i = 0; i < count; i++) {
            int imageId = readByte();
            int cellIdx = readShort();
            int ox = readShort();
            int oy = readShort();
            int cp = dataPos;
            // A section-0 cell is 9 bytes: one skipped byte, then source x, y, width and height as
            // shorts.
            dataPos = sectionOffsets[0][imageId] + cellIdx * 9;
            readByte();
            readShort();
            readShort();
            int w = readShort();
            int h = readShort();
            dataPos = cp;
            int[] size = new int[]{w, h};
            boxes[i][0] = ox;
            boxes[i][1] = oy;
            boxes[i][2] = size[0] + ox;
            boxes[i][3] = size[1] + oy;
        }
        dataPos = savedPos;
        return boxes;
    }

    /**
     * Clamps posX to extra1 when extra1 is positive, rounds it up to a multiple of the slot's tile
     * width, and steps back one tile if that passes the limit. Example with 16-pixel tiles: posX
     * 50 and limit 60 give 64, then 48. A negative or unbound slot returns the clamped value
     * unrounded, and a negative posX is never rounded because % then yields zero or a negative
     * remainder.
     */
    public static int snapX(int posX, int extra1, int cellIndex) {
        if (extra1 > 0 && posX > extra1) {
            posX = extra1;
        }
        if (cellIndex < 0 || activeSlots[cellIndex] < 0) {
            return posX;
        }
        int stepW = slotTileSizes[cellIndex][PROP_WIDTH];
        int remainder = posX % stepW;
        if (remainder > 0) {
            posX += stepW - remainder;
        }
        if (extra1 > 0 && posX > extra1) {
            posX -= stepW;
        }
        return posX;
    }

    /**
     * drawFrame without a width crop; returns the next item index.
     */
    public static int drawSprite(int frameId, int index, int x, int y) {
        return drawFrame(frameId, index, x, y, -1, -1, -1);
    }

    /**
     * Like drawFrame for item index, but the elements are drawn inside a clip of (x, y, w, h)
     * pushed before and popped after them; returns the next index.
     */
    public static int drawObject(int frameId, int index, int x, int y, int w, int h, int anchor) {
        int saved = dataPos;
        // frame id is ignored; section 11 is always used
        dataPos = sectionOffsets[2][11];
        int total = readByte();
        if (index >= total) {
            index = 0;
        }
        int p = dataPos + 1 + index * 3;
        int count = mapData[p + 2];
        int base = sectionOffsets[2][11] + 2 + total * 3;
        int offset = ((mapData[p] & 0xFF) << 8) + (mapData[p + 1] & 0xFF);
        dataPos = base + offset * 7;
        pushClip(x, y, w, h);
        for (int i = 0; i < count; i++) {
            int imgIndex = readByte();
            int cellIdx = readShort();
            int ox = readShort() + x;
            int oy = readShort() + y;
            drawTile(imgIndex, cellIdx, ox, oy, -1, -1);
        }
        popClip();
        dataPos = saved;
        return total - 1 > index ? index + 1 : 0;
    }

    /**
     * Returns how many lines drawWrappedText would draw for text at maxWidth, with the same
     * breaking rules; null gives 0 and text taking the fast path gives 1. The hyphen substitutions
     * on lineText don't affect the count.
     */
    public static int countWrappedLines(String text, int fontIndex, int maxWidth) {
        if (text == null) {
            return 0;
        }
        BitmapFont font = Game.menus[fontIndex];
        int lineCount = 0;
        boolean spaceTag = !Game.translated;
        // Exact negation of drawWrappedText's fast-path test, so both agree on which text is a
        // single line.
        if (font.stringWidth(text) >= maxWidth && (text.indexOf(" ", 0) != -1 || spaceTag) || text.indexOf("^", 0) != -1 || text.indexOf("~", 0) != -1 || text.indexOf("|", 0) != -1) {
            String[] segments = Strings.split(text, '^');
            for (int seg = 0; seg < segments.length; seg++) {
                String line = segments[seg];
                int lineWidth = 0;
                String lineText = "";
                boolean done = false;
                int wordStart = 0;
                while (!done) {
                    int wordEnd = line.indexOf(32, wordStart);
                    if (spaceTag) {
                        wordEnd = -1;
                    }
                    if (wordEnd == -1) {
                        wordEnd = line.length();
                        done = true;
                    }
                    String word = line.substring(wordStart, wordEnd);
                    int newWidth;
                    if (lineWidth == 0) {
                        newWidth = lineWidth + font.stringWidth(word);
                    } else {
                        newWidth = lineWidth + font.stringWidth(" " + word);
                    }
                    if (newWidth <= maxWidth) {
                        if (lineWidth == 0) {
                            lineText = lineText + word;
                        } else {
                            lineText = lineText + " " + word;
                        }
                        lineWidth = newWidth;
                        wordStart = wordEnd;
                        if (done) {
                            if (lineText.endsWith("`")) {
                                lineText = lineText.substring(0, lineText.length() - 1) + "-";
                            }
                            ++lineCount;
                        }
                    } else {
                        if (font.stringWidth(lineText) > 0) {
                            if (lineText.endsWith("`")) {
                                lineText = lineText.substring(0, lineText.length() - 1) + "-";
                            }
                            ++lineCount;
                        }
                        lineWidth = font.stringWidth(word);
                        if (lineWidth > maxWidth) {
                            while (lineWidth > maxWidth) {
                                String sub = line.substring(wordStart, wordEnd);
                                if (sub.startsWith("~") || sub.startsWith("|")) {
                                    ++wordStart;
                                    sub = line.substring(wordStart, wordEnd);
                                }
                                if (sub.lastIndexOf(124) != -1) {
                                    wordEnd = wordStart + sub.lastIndexOf(124);
                                } else {
                                    if (sub.lastIndexOf(126) != -1) {
                                        int hyphenPos = wordStart + sub.lastIndexOf(126);
                                        line = line.substring(0, hyphenPos) + "`" + line.substring(hyphenPos + 1);
                                        wordEnd = hyphenPos + 1;
                                    } else {
                                        --wordEnd;
                                    }
                                }
                                word = line.substring(wordStart, wordEnd);
                                lineWidth = font.stringWidth(word);
                                done = false;
                            }
                            lineText = word;
                            // As in drawWrappedText, the ++wordStart below then resumes at the
                            // cut.
                            wordStart = --wordEnd;
                        } else {
                            lineText = word;
                            wordStart = wordEnd;
                        }
                        lineWidth = font.stringWidth(lineText);
                        if (done) {
                            if (lineText.endsWith("`")) {
                                lineText = lineText.substring(0, lineText.length() - 1) + "-";
                            }
                            ++lineCount;
                        }
                    }
                    ++wordStart;
                }
            }
            return lineCount;
        }
        lineCount = 1;
        return lineCount;
    }

    /**
     * Restores the clip saved by the matching pushClip; calling it more often than pushClip
     * underruns clipStack.
     */
    public static final void popClip() {
        --clipDepth;
        canvas.setClip(clipStack[clipDepth][0], clipStack[clipDepth][1], clipStack[clipDepth][2], clipStack[clipDepth][3]);
    }

    public static void setDrawColor(int color) {
        canvas.setColor(color);
    }

    /**
     * Binds a section-2 entry to a slot and caches its sizes: item 16's first box gives tile width
     * and height, its second box the top offset and height stored as the last two properties; item
     * 15's first box gives both cap widths and the cap height, its second box the middle step.
     * Both items need at least two elements. cellMetrics is shared, so the last call sets it for
     * all slots.
     */
    public static void setSlot(int slotIndex, int resourceId) {
        activeSlots[slotIndex] = resourceId;
        int[][] boxes = readSpriteBoxes(resourceId, 16);
        slotTileSizes[slotIndex][PROP_WIDTH] = boxes[0][2] - boxes[0][0];
        slotTileSizes[slotIndex][PROP_HEIGHT] = boxes[0][3] - boxes[0][1];
        slotTileSizes[slotIndex][PROP_MIDDLE_EDGE] = boxes[1][1];
        slotTileSizes[slotIndex][PROP_EDGE_FLAGS] = boxes[1][3] - boxes[1][1];
        boxes = readSpriteBoxes(activeSlots[slotIndex], 15);
        cellMetrics[0] = boxes[0][2] - boxes[0][0];
        cellMetrics[1] = cellMetrics[0];
        cellMetrics[2] = boxes[1][2] - boxes[1][0];
        cellMetrics[3] = boxes[0][3] - boxes[0][1];
    }

    /**
     * Draws cell cellIndex of file image imageId at (x, y) from its section-0 rectangle; a
     * non-negative maxWidth smaller than the width crops it, and a non-negative forcedHeight
     * replaces the height. Cells entirely left of or above the screen, or starting past its right
     * or bottom edge, are skipped, as are image ids mapped to no loaded image.
     */
    private static void drawTile(int imageId, int cellIndex, int x, int y, int maxWidth, int forcedHeight) {
        int savedPos = dataPos;
        dataPos = sectionOffsets[0][imageId] + cellIndex * 9;
        readByte();
        int srcX = readShort();
        int srcY = readShort();
        int srcW = readShort();
        int srcH = readShort();
        if (maxWidth >= 0 && maxWidth < srcW) {
            srcW = maxWidth;
        }
        if (forcedHeight >= 0) {
            srcH = forcedHeight;
        }
        dataPos = savedPos;
        if (x + srcW < 0 || y + srcH < 0 || x > Display.screenWidth || y > Display.screenHeight) {
            dataPos = savedPos;
            return;
        }
        int imgSlot = Game.scoreTable[imageId];
        if (imgSlot >= 0 && Game.images[imgSlot] != null) {
            // The part below the screen bottom is cut off: on a 320-pixel-high screen a 40-pixel
            // cell at y 300 is drawn 20 pixels tall.
            int clipH = y + srcH - Display.screenHeight;
            if (clipH > 0) {
                canvas.drawRegion(Game.images[imgSlot], srcX, srcY, srcW, srcH - clipH, 0, x, y, 0);
            } else {
                canvas.drawRegion(Game.images[imgSlot], srcX, srcY, srcW, srcH, 0, x, y, 0);
            }
        }
    }

    /**
     * Rounds posX up so the middle part after both caps is a whole number of middle steps, then
     * steps back one cell if the result passes extra; unlike snapX the limit applies even when
     * extra is zero or negative. Example with the default metrics of 10: posX 45 gives middle 25,
     * rounded to 30, so 50, and extra 48 brings it to 40.
     */
    public static int alignToCell(int posX, int extra) {
        int basePos = posX - cellMetrics[0] - cellMetrics[1];
        int stepW = cellMetrics[2];
        int remainder = basePos % stepW;
        if (remainder > 0) {
            basePos += stepW - remainder;
        }
        basePos += cellMetrics[0] + cellMetrics[1];
        if (basePos > extra) {
            basePos -= stepW;
        }
        return basePos;
    }

    /**
     * snapX for the vertical axis, using the slot's tile height: with 8-pixel tiles and no limit,
     * posY 13 becomes 16.
     */
    public static int snapY(int posY, int extra1, int cellIndex) {
        if (extra1 > 0 && posY > extra1) {
            posY = extra1;
        }
        if (cellIndex < 0 || activeSlots[cellIndex] < 0) {
            return posY;
        }
        int stepH = slotTileSizes[cellIndex][PROP_HEIGHT];
        int remainder = posY % stepH;
        if (remainder > 0) {
            posY += stepH - remainder;
        }
        if (extra1 > 0 && posY > extra1) {
            posY -= stepH;
        }
        return posY;
    }

    /**
     * Draws every element of item index at the same (x, y), reading but ignoring each element's
     * stored offset; returns the next index as drawFrame does.
     */
    public static int drawSection(int frameId, int index, int x, int y) {
        int savedPos = dataPos;
        dataPos = sectionOffsets[2][frameId];
        int total = readByte();
        if (index >= total) {
            index = 0;
        }
        int p = dataPos + 1 + index * 3;
        int count = mapData[p + 2];
        int base = sectionOffsets[2][frameId] + 2 + total * 3;
        int offset = ((mapData[p] & 0xFF) << 8) + (mapData[p + 1] & 0xFF);
        dataPos = base + offset * 7;
        for (int i = 0; i < count; i++) {
            int imgIndex = readByte();
            int cellIdx = readShort();
            readShort();
            readShort();
            drawTile(imgIndex, cellIdx, x, y, -1, -1);
        }
        dataPos = savedPos;
        return total - 1 > index ? index + 1 : 0;
    }

    /**
     * Binds slot 0, the one drawFrameBox uses, which also refreshes cellMetrics.
     */
    public static void setPrimarySlot(int resourceId) {
        setSlot(SLOT_TITLE, resourceId);
    }

    /**
     * Returns the live array, not a copy; writing to it changes drawFrameBox, alignToCell and
     * getLabelPosition.
     */
    public static int[] getCellMetrics() {
        return cellMetrics;
    }

    /**
     * Fills in the colour last set on the canvas.
     */
    public static void clearArea(int x, int y, int w, int h) {
        canvas.fillRect(x, y, w, h);
    }

    /**
     * Returns the live row of cached sizes for a bound slot, or null for a negative or unbound
     * one.
     */
    public static int[] getSlotSize(int slotIndex) {
        if (slotIndex < 0) {
            return null;
        }
        if (activeSlots[slotIndex] < 0) {
            return null;
        }
        return slotTileSizes[slotIndex];
    }

    /**
     * Returns each element's stored offset plus (baseX, baseY) for item itemIndex, which is reset
     * to 0 when out of range as in drawFrame; the image and cell fields are skipped.
     */
    public static int[][] readPointPairs(int sectionId, int itemIndex, int baseX, int baseY) {
        int savedPos = dataPos;
        dataPos = sectionOffsets[2][sectionId];
        int total = readByte();
        if (itemIndex >= total) {
            itemIndex = 0;
        }
        int p = dataPos + 1 + itemIndex * 3;
        int count = mapData[p + 2];
        int base = sectionOffsets[2][sectionId] + 2 + total * 3;
        int offset = ((mapData[p] & 0xFF) << 8) + (mapData[p + 1] & 0xFF);
        dataPos = base + offset * 7;
        int[][] points = new int[count][2];
        for (int i = 0; i < count; i++) {
            readByte();
            readShort();
            int px = readShort() + baseX;
            int py = readShort() + baseY;
            points[i][0] = px;
            points[i][1] = py;
        }
        dataPos = savedPos;
        return points;
    }
}
