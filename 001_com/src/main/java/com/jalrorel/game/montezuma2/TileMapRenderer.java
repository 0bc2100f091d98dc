package com.jalrorel.game.montezuma2;

import java.io.DataInputStream;
import java.io.IOException;

// ================================================================
//  TileMapRenderer — map/sprite renderer, image loader, text
//  wrapper & layout helpers
// ================================================================
public final class TileMapRenderer {
	// ── Read from outside ───────────────────────────────────
	public static int clipBottom = 0;     // partial-render limit (0 = full)
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static boolean rebuildFlag = false;

	public static AbstractGraphics gfx;

	// ── Sprite bank / asset layout ──────────────────────────
	public static int spareX = 0;
	public static int spareY = 0;

	public static int[] stateValues = new int[10];

	public static int[] bankIds = {-1, -1, -1, -1};

	// Loaded map data and the current read position in it.
	private static byte[] mapData;
	private static int readPos;

	// Start offsets of every record in each of the 8 map sections.
	public static int[][] sectionOffsets = new int[8][];

	// ── Map record format ───────────────────────────────────
	// A tile record in section 0 is 9 bytes:
	//   +0  byte   flag
	//   +1  short  srcX
	//   +3  short  srcY
	//   +5  short  width
	//   +7  short  height

	// Frame-box metrics: left cap width, right cap width, fill
	// step, height.
	private static int[] cellMetrics = new int[] { 10, 10, 10, 10 };

	// ════════════════════════════════════════════════════════
	//  Image pool & data-stream navigation
	// ════════════════════════════════════════════════════════

	//  Loads a map's image bank and computes stream offsets.
	public static void loadLevel(String path, int levelIndex) {
		loadLevelMode(path, levelIndex, -1);
	}

	public static void loadLevelMode(String path, int levelIndex, int mode) {
		// Bank slots are cleared first because their rects and metrics describe tiles of the
		// previous map's data.
		bankIds[0] = -1;
		bankIds[1] = -1;
		bankIds[2] = -1;
		bankIds[3] = -1;
		mapData = readResource(path);
		readPos = 0;
		// The format byte has to be consumed so the header-skip count that follows is read from
		// the right place.
		byte formatCode = (byte)readByte();
		GameSession.lastErrorCode = levelIndex;
		if (GameSession.images == null) {
			GameSession.images = new GameImage2[10];
		}
		int headerSkip = readByte();
		readPos += headerSkip;
		if (levelIndex == 0 && mode == 1) {
			GameSession.imageIds = GameSession.tileRulesSmall[levelIndex];
		} else {
			// imageIds must be chosen before loadTileImages, which frees and loads by these
			// entries.
			GameSession.imageIds = GameSession.tileRules[levelIndex];
		}
		loadTileImages(GameSession.imageIds);
		int p = 0;
		for (p = 0; p < sectionOffsets.length; ++p) {
			// Each section is a count byte followed by that many 16-bit offsets into mapData.
			sectionOffsets[p] = new int[readByte()];
			for (int r = 0; r < sectionOffsets[p].length; ++r) {
				sectionOffsets[p][r] = readShort();
			}
		}
		// Only level 5 sets offsetX/offsetY, from the first record of section 5; other levels keep
		// the previous values.
		if (GameSession.lastErrorCode == 5) {
			readPos = sectionOffsets[5][0];
			offsetX = readShort();
			offsetY = readShort();
		}

		// Animation frames restart at 0 for the new data.
		for (p = 0; p < animFrames.length; ++p) {
			animFrames[p] = 0;
		}
		// The next render treats its map as new and rereads the state bytes.
		currentMap = -1;
	}

	//  Drops the current map art so the JVM can free it.
	public static void unloadLevel() {
		// The next loadLevelMode rebuilds a 10-slot image array when this is null.
		GameSession.images = null;
		mapData = null;
		System.gc();
	}

	//  Unless the data is preloaded, frees the images that no
	//  entry of `indexes` refers to; then loads every referenced
	//  image that isn't loaded yet.  Load failures are printed.
	public static void loadTileImages(int[] indexes) {
		int i = 0;
		if (!GameSession.gameReady) {
			int j = GameSession.images.length;
			// Slots still 0 after the marking pass are not referenced and get freed. Every index
			// must be below the pool size of 10.
			int[] sparse = new int[j];
			for (i = 0; i < indexes.length; ++i) {
				if (indexes[i] >= 0) {
					int idx = indexes[i];
					sparse[idx] = -1;
				}
			}

			for (i = 0; i < j; ++i) {
				if (sparse[i] == 0) {
					GameSession.images[i] = null;
				}
			}

			System.gc();
		}
		// Only -1 is skipped here, whereas the free pass ignores any negative index. Index 2 loads
		// "/img/c.png".
		for (i = 0; i < indexes.length; ++i) {
			if (indexes[i] != -1 && GameSession.images[indexes[i]] == null) {
				try {
					String imgName = "/img/" + (char)(indexes[i] + 97) + ".png";
					GameSession.images[indexes[i]] = GameImage2.createImage(imgName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	//  Reads up to 12000 bytes of the named stream and returns the
	//  array regardless of how much was actually read (the
	//  trailing bytes stay 0 for short or missing streams). An exception on
	//  close is swallowed.
	public static byte[] readResource(String name) {
		DataInputStream di = null;

		// The buffer is always 12000 bytes. readFully throws on a short stream, leaving the bytes
		// read so far and zeros after them, so offsets into a short file read as zero rather than
		// failing.
		byte[] data = new byte[12000];
		try {
			di = new DataInputStream(Bootstrap.openStream(name));
			di.readFully(data);
			di.close();
			di = null;
		} catch (Exception e) {
			// a short or missing stream leaves the buffer as read so far
		} finally {
			if (di != null) {
				try {
					di.close();
				} catch (Exception e) {
					// ignored, also for a missing stream, which has nothing to close
				}
			}
		}
		return data;
	}

	//  Reads one unsigned byte.
	private static int readByte() {
		// Every reader in this class indexes mapData, so nothing may be drawn or measured between
		// unloadLevel and the next loadLevel.
		return mapData[readPos++] & 0xFF;
	}

	//  Reads two bytes as an unsigned 16-bit value.
	private static int readShort() {
		// Big-endian and unsigned: bytes 0x01 0x2C give 300, so stored offsets and coordinates
		// range over 0..65535 and cannot be negative.
		return (readByte() << 8) + readByte();
	}

	// ════════════════════════════════════════════════════════
	//  Single-image / tile / sprite-set blitting
	// ════════════════════════════════════════════════════════

	//  Reads a placement record [id, x, y]; when its flag byte is
	//  1, y is measured up from the bottom of the screen.
	private static int[] readPlacement() {
		int[] b = new int[3];
		b[0] = readByte();
		int b1 = readByte();
		int b2 = readShort();
		b[1] = readShort();
		b[2] = readShort();
		if (b1 == 1) {
			b[2] = GameCanvas.screenHeight - b2 - b[2];
		}
		return b;
	}

	private static int clipDepth;
	/**
	 * Only 4 levels of nesting fit; every pushClip needs exactly one popClip, or the depth runs
	 * out of the array.
	 */
	private static int[][] clipStack = new int[4][4];

	//  Saves the current clip rect and sets a new one.
	public static final void pushClip(int x, int y, int w, int h) {
		clipStack[clipDepth][0] = gfx.getClipX();
		clipStack[clipDepth][1] = gfx.getClipY();
		clipStack[clipDepth][2] = gfx.getClipWidth();
		clipStack[clipDepth][3] = gfx.getClipHeight();
		clipDepth++;
		gfx.setClip(x, y, w, h);
	}

	//  Restores the clip rect saved by the last pushClip.
	public static final void popClip() {
		clipDepth--;
		gfx.setClip(clipStack[clipDepth][0], clipStack[clipDepth][1], clipStack[clipDepth][2], clipStack[clipDepth][3]);
	}

	public static void drawSprite(int bank, int index, int x, int y) {
		drawTile(bank, index, x, y, -1, -1);
	}

	//  Draws tile `index` of `bank` at (x, y); a non-negative
	//  `mirror` narrows the width, a non-negative `flip` sets
	//  the height.
	public static void drawTile(int bank, int index, int x, int y, int mirror, int flip) {
		// Callers are often partway through reading their own records, so the stream position is
		// saved here and put back before any draw or early return.
		int markerPos = readPos;
		// Tile records are 9 bytes each, so tile 3 of a bank starts 27 bytes past the bank's
		// offset.
		readPos = sectionOffsets[0][bank] + index * 9;
		int flags = readByte();
		int srcX = readShort();
		int srcY = readShort();
		int tileW = readShort();
		int tileH = readShort();

		if (mirror >= 0 && mirror < tileW) {
			tileW = mirror;
		}
		if (flip < 0) {
			flip = tileH;
		}

		readPos = markerPos;

		if (x + tileW < 0 || y + flip < 0 || x > GameCanvas.screenWidth || y > GameCanvas.screenHeight) {
			readPos = markerPos;
			return;
		}

		if (clipBottom != 0) {
			if (y >= clipBottom) {
				return;
			}
			// With clipBottom 200, a tile at y = 190 that is 30 high is cut to 10 rows.
			if (y + flip > clipBottom) {
				flip = clipBottom - y;
			}
		}

		int imageId = GameSession.imageIds[bank];
		if (imageId < 0) {
			readPos = markerPos;
			return;
		}

		if (GameSession.images[imageId] == null) {
			readPos = markerPos;
			return;
		}

		// Rows below the screen are trimmed: y = 300, height 40 and screenHeight 320 draw only 20
		// rows.
		int overflow = y + flip - GameCanvas.screenHeight;
		if (overflow > 0) {
			gfx.drawRegion(GameSession.images[imageId], srcX, srcY, tileW, flip - overflow, 0, x, y, 0);
		} else {
			gfx.drawRegion(GameSession.images[imageId], srcX, srcY, tileW, flip, 0, x, y, 0);
		}
	}

	//  Draws every sprite placement of a sprite-set section,
	//  offset by (ci, dx).
	public static void loadSpriteSet(int id, int ci, int dx) {
		// save current stream position, jump to sectionOffsets[1][id]
		int savedPos = readPos;
		readPos = sectionOffsets[1][id];
		int count = readByte();
		if (rebuildFlag) {
			// The list is sized from this set's record count; each record is 7 bytes: bank byte,
			// tile, x, y.
			spriteList = new int[count][2];
		}
		for (int i = 0; i < count; ++i) {
			int b1 = readByte();
			int img = readShort();
			int x = readShort();
			int y = readShort();
			drawSprite(b1, img, x + ci, y + dx);
		}
		readPos = savedPos;
	}

	// ── Frame sequencer + region-rect readers ───────────────
	public static int[][] spriteList = null;

	//  Forward call to animateFrameOffset with -1 as the three
	//  trailing parameters (= draw the entire frame, unclipped).
	public static int animateFrame(int state, int keyMask, int x, int y) {
		return animateFrameOffset(state, keyMask, x, y, -1, -1, -1);
	}

	public static int animateFrameQuick(int state, int keyMask, int dx, int dy) {
		return animateFrameNoFx(state, keyMask, dx, dy, -1, -1, -1);
	}

	//  Draws the cells of one frame of an animation at (dx, dy)
	//  and returns the next frame index.  States above 1000 and
	//  2000 replace the image (and for 2000 the position) of the
	//  last cell.
	public static int animateFrameOffset(int stateIndex, int frame, int dx, int dy, int maxWidth, int maxHeight, int maxCells) {
		boolean hasDeferredSlot = false;
		boolean flagB = false;

		// The 2000 test must come first, since any value above 2000 is also above 1000.
		if (stateIndex > 2000) {
			hasDeferredSlot = true;
			stateIndex -= 2000;
		} else if (stateIndex > 1000) {
			flagB = true;
			stateIndex -= 1000;
		}
		int markerPos = readPos;
		readPos = sectionOffsets[2][stateIndex];
		int cellCount = readByte();
		// Section 2 layout: a count byte, one more byte, then one 3-byte head per frame (16-bit
		// start cell, cell-count byte), then 7-byte cell records. With cellCount 4, frame 1 and
		// start cell 5, the head sits at base+5 and the cells begin at base+14+35 = base+49. A
		// frame index at or past cellCount restarts at frame 0.
		int frameIndex = (frame >= cellCount) ? 0 : frame;
		int headPos = readPos + frameIndex * 3 + 1;
		// The cell count is read as a signed byte, so a stored value above 127 comes out negative
		// and no cell is drawn.
		int maskBits = mapData[headPos + 2];
		int visibleCount = (maxCells == -1 || maxCells >= maskBits) ? maskBits : maxCells;
		int endIdx = sectionOffsets[2][stateIndex] + 2 + cellCount * 3;
		int startIdx = ((mapData[headPos] & 0xFF) << 8) + (mapData[headPos + 1] & 0xFF);
		readPos = endIdx + startIdx * 7;

		for (int marker = 0; marker < visibleCount; ++marker) {
			int b3 = readByte();
			int img = readShort();
			int t4 = readShort() + dx;
			int t5 = readShort() + dy;
			// Only the last drawn cell is swapped, so with maxCells limiting the count, the swap
			// hits the last visible cell instead.
			if (flagB && marker == visibleCount - 1) {
				img = LayoutConfig.iconIds[frameIndex];
			}
			if (hasDeferredSlot && marker == visibleCount - 1) {
				img = LayoutConfig.buttonIds[frameIndex];
				t4 = LayoutConfig.iconOffsets[0] + dx;
				t5 = LayoutConfig.iconOffsets[1] + dy;
			}
			drawTile(b3, img, t4, t5, maxWidth, maxHeight);
		}
		readPos = markerPos;
		// Wrap: next state, but don't go past last animation frame (cellCount - 1)
		return (cellCount - 1 <= frameIndex) ? 0 : frameIndex + 1;
	}

	//  Like animateFrameOffset, but every cell is drawn at
	//  (dx, dy) itself and no cell is replaced.
	public static int animateFrameNoFx(int ix, int frame, int dx, int dy, int clipX, int clipY, int clipW) {
		int markerPos = readPos;
		readPos = sectionOffsets[2][ix];
		int cellCount = readByte();
		int frameIndex = (frame >= cellCount) ? 0 : frame;
		int headPos = readPos + frameIndex * 3 + 1;
		int maskBits = mapData[headPos + 2];
		int visibleCount = (clipW == -1 || clipW >= maskBits) ? maskBits : clipW;
		int endIdx = sectionOffsets[2][ix] + 2 + cellCount * 3;
		int startIdx = ((mapData[headPos] & 0xFF) << 8) + (mapData[headPos + 1] & 0xFF);
		readPos = endIdx + startIdx * 7;
		for (int marker = 0; marker < visibleCount; ++marker) {
			int b1 = readByte();
			int img = readShort();
			int x = readShort() + dx;
			int y = readShort() + dy;
			drawTile(b1, img, dx, dy, clipX, clipY);
		}
		readPos = markerPos;
		// Wrap: next state, but don't go past last animation frame (cellCount - 1)
		return (cellCount - 1 <= frameIndex) ? 0 : frameIndex + 1;
	}

	//  Draws one frame clipped to (dx, dy, clipW, clipH).
	public static int animateFrameClipped(int id, int ci, int dx, int dy, int clipW, int clipH, int maxCells) {
		int markerPos = readPos;
		readPos = sectionOffsets[2][id];
		int cellCount = readByte();
		int frameIndex = (ci >= cellCount) ? 0 : ci;
		int headPos = readPos + frameIndex * 3 + 1;
		int maskBits = mapData[headPos + 2];
		int visibleCount = (maxCells == -1 || maxCells >= maskBits) ? maskBits : maxCells;
		int endIdx = sectionOffsets[2][id] + 2 + cellCount * 3;
		int startIdx = ((mapData[headPos] & 0xFF) << 8) + (mapData[headPos + 1] & 0xFF);
		readPos = endIdx + startIdx * 7;
		// The clip must be popped before returning, or the shared clip stack stays one level deep.
		pushClip(dx, dy, clipW, clipH);
		for (int marker = 0; marker < visibleCount; ++marker) {
			int b1 = readByte();
			int img = readShort();
			int x = readShort() + dx;
			int y = readShort() + dy;
			drawTile(b1, img, x, y, -1, -1);
		}
		popClip();
		readPos = markerPos;
		// Wrap: next state, but don't go past last animation frame (cellCount - 1)
		return (cellCount - 1 <= frameIndex) ? 0 : frameIndex + 1;
	}

	//  Word-wraps text to maxWidth and draws each line; '^'
	//  forces a break, '|' and '~' mark break points inside long
	//  words ('~' is shown as a hyphen).  Returns the number of
	//  lines drawn.
	public static int drawWrappedText(String text, int font, int x, int y, int opt, int maxWidth, int yOpt) {
		BitmapFont bf = GameSession.stages[font];
		int ignoreWordBreaks = GameSession.useLocalizedText ? 0 : 1;
		int nLines = 0;

		// Wrapping runs when the text is too wide and has a space, or for a non-default language,
		// or whenever it holds '^', '~' or '|'. Otherwise it is drawn as one line and 1 is
		// returned, even for empty text.
		if (bf.getTextWidth(text) >= maxWidth && (text.indexOf(" ", 0) != -1 || ignoreWordBreaks != 0)
				|| text.indexOf('^', 0) != -1
				|| text.indexOf('~', 0) != -1
				|| text.indexOf('|', 0) != -1) {
			nLines = 0;
			int lineY = 0;
			String[] lines = LocalizedStrings.split(text, '^');
			for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
				String line = lines[lineIdx];
				int wordChar = 0;
				int len = 0;
				int start = 0;
				String temp = "";
				while (wordChar != 1) {
					int end = line.indexOf(' ', start);
					// For a non-default language spaces are not break points: each '^' segment is
					// one word, split only at '|', '~' or by dropping characters.
					if (ignoreWordBreaks != 0) {
						end = -1;
					}
					if (end == -1) {
						end = line.length();
						wordChar = 1;
					}
					String word = line.substring(start, end);
					// If line is empty, just accumulate word, else add a space
					int b1;
					if (len == 0)
						b1 = len + bf.getTextWidth(word);
					else
						b1 = len + bf.getTextWidth(" " + word);
					if (b1 <= maxWidth) {
						if (len == 0) {
							temp += word;
						} else {
							temp += " " + word;
						}
						if (wordChar == 1) {
							// '`' marks a split made at '~' and is shown as a hyphen.
							if (temp.endsWith("`")) {
								temp = temp.substring(0, temp.length() - 1) + "-";
							}
							nLines++;
							bf.drawText(temp, x, y + lineY, opt);
							// Each line advances by font height plus descent plus yOpt.
							lineY += bf.getHeight() + bf.descent + yOpt;
						}
					} else {
						if (bf.getTextWidth(temp) > 0) {
							if (temp.endsWith("`")) {
								temp = temp.substring(0, temp.length() - 1) + "-";
							}
							nLines++;
							bf.drawText(temp, x, y + lineY, opt);
							lineY += bf.getHeight() + bf.descent + yOpt;
						}

						// If the word is too long, break it
						int wl;
						wl = bf.getTextWidth(word);
						if (wl > maxWidth) {
							// Splitting prefers the last '|', then the last '~' (rewritten to '`'
							// so it stays at the word's end), else drops one character at a time
							// until the piece fits.
							while (wl > maxWidth) {
								String part = line.substring(start, end);
								if (part.startsWith("~") || part.startsWith("|")) {
									start++;
									part = line.substring(start, end);
								}
								if (part.lastIndexOf('|') != -1) {
									end = part.lastIndexOf('|') + start;
								} else if (part.lastIndexOf('~') != -1) {
									int l = part.lastIndexOf('~') + start;
									line = line.substring(0, l) + "`" + line.substring(l + 1);
									end = l + 1;
								} else {
									end--;
								}
								word = line.substring(start, end);
								wl = bf.getTextWidth(word);
								// Clearing the flag keeps the loop going for the remainder of the
								// split word.
								wordChar = 0;
							}
							end--;
						}

						// Accumulate the broken word for the next line
						b1 = bf.getTextWidth(word);
						if (wordChar == 1) {
							if (word.endsWith("`")) {
								word = word.substring(0, word.length() - 1) + "-";
							}
							nLines++;
							bf.drawText(word, x, y + lineY, opt);
							lineY += bf.getHeight() + bf.descent + yOpt;
							temp = word;
						} else {
							temp = word;
						}
					}

					end++;
					// After a split, the running width restarts at the width of the carried-over
					// piece.
					len = b1;
					start = end;
				}
			}
		} else {
			bf.drawText(text, x, y, opt);
			nLines = 1;
		}

		return nLines;
	}

	//  Counts the wrapped-line count for (text,style,anchor,...).
	//  Mirrors drawWrappedText's wrap logic without drawing.
	public static int countWrappedLines(String text, int font, int x, int y, int opt, int maxWidth, int yOpt) {
		int nLines;
		// Unlike drawWrappedText, a null text is accepted here and counts as 0 lines.
		if (text == null) {
			return 0;
		} else {
			BitmapFont bf = GameSession.stages[font];
			int ignoreWordBreaks = GameSession.useLocalizedText ? 0 : 1;
			nLines = 0;

			// This must stay in step with drawWrappedText, or measured heights will not match what
			// is drawn.
			if (bf.getTextWidth(text) >= maxWidth && (text.indexOf(" ", 0) != -1 || ignoreWordBreaks != 0)
					|| text.indexOf('^', 0) != -1
					|| text.indexOf('~', 0) != -1
					|| text.indexOf('|', 0) != -1) {
				nLines = 0;
				String[] lines = LocalizedStrings.split(text, '^');
				for (int lineIdx = 0; lineIdx < lines.length; lineIdx++) {
					String line = lines[lineIdx];
					int wordChar = 0;
					int len = 0;
					int start = 0;
					String temp = "";
					while (wordChar != 1) {
						int end = line.indexOf(' ', start);
						if (ignoreWordBreaks != 0) {
							end = -1;
						}
						if (end == -1) {
							end = line.length();
							wordChar = 1;
						}
						String word = line.substring(start, end);
						int b1;
						if (len == 0)
							b1 = len + bf.getTextWidth(word);
						else
							b1 = len + bf.getTextWidth(" " + word);
						if (b1 <= maxWidth) {
							if (len == 0) {
								temp += word;
							} else {
								temp += " " + word;
							}
							if (wordChar == 1) {
								if (temp.endsWith("`")) {
									temp = temp.substring(0, temp.length() - 1) + "-";
								}
								nLines++;
							}
						} else {
							if (bf.getTextWidth(temp) > 0) {
								if (temp.endsWith("`")) {
									temp = temp.substring(0, temp.length() - 1) + "-";
								}
								nLines++;
							}

							int wl = bf.getTextWidth(word);
							if (wl > maxWidth) {
								while (wl > maxWidth) {
									String part = line.substring(start, end);
									if (part.startsWith("~") || part.startsWith("|")) {
										start++;
										part = line.substring(start, end);
									}
									if (part.lastIndexOf('|') != -1) {
										end = part.lastIndexOf('|') + start;
									} else if (part.lastIndexOf('~') != -1) {
										int l = part.lastIndexOf('~') + start;
										line = line.substring(0, l) + "`" + line.substring(l + 1);
										end = l + 1;
									} else {
										end--;
									}
									word = line.substring(start, end);
									wl = bf.getTextWidth(word);
									wordChar = 0;
								}
								end--;
							}

							b1 = bf.getTextWidth(word);
							if (wordChar == 1) {
								if (word.endsWith("`")) {
									word = word.substring(0, word.length() - 1) + "-";
								}
								nLines++;
							}
							temp = word;
						}

						end++;
						len = b1;
						start = end;
					}
				}
			} else {
				nLines = 1;
			}
		}
		return nLines;
	}

	public static void clearScreen(int color) {
		gfx.setColor(color);
		pushClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		gfx.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		popClip();
	}

	public static void setFillColor(int color) {
		gfx.setColor(color);
	}

	public static void fillRegion(int x, int y, int w, int h, int r1, int r2) {
		gfx.fillRoundRect(x, y, w, h, r1, r2);
	}

	public static void fillRect(int x, int y, int w, int h) {
		gfx.fillRect(x, y, w, h);
	}

	public static void drawImage(GameImage2 img, int x, int y, int anchor) {
		gfx.drawImage(img, x, y, anchor);
	}

	public static void drawIndexedImage(int[] rgb, int off, int scanlen, int x, int y, int w, int h, boolean processAlpha) {
		gfx.drawRGB(rgb, off, scanlen, x, y, w, h, processAlpha);
	}

	//  Returns the (x + scrollX, y + scrollY) position of every
	//  cell of a frame.
	public static int[][] readRegionRects(int id, int ci, int scrollX, int scrollY) {
		int markerPos = readPos;
		readPos = sectionOffsets[2][id];
		int cellCount = readByte();
		int frameIndex = (ci >= cellCount) ? 0 : ci;
		int headPos = readPos + frameIndex * 3 + 1;
		int maskBits = mapData[headPos + 2];
		int endIdx = sectionOffsets[2][id] + 2 + cellCount * 3;
		int startIdx = ((mapData[headPos] & 0xFF) << 8) + (mapData[headPos + 1] & 0xFF);
		readPos = endIdx + startIdx * 7;
		int[][] result = new int[maskBits][2];
		for (int marker = 0; marker < maskBits; ++marker) {
			readByte();
			readShort();
			int b1 = readShort() + scrollX;
			int b2 = readShort() + scrollY;
			result[marker][0] = b1;
			result[marker][1] = b2;
		}
		readPos = markerPos;
		return result;
	}

	//  Reads a frame's cell rects.  Returns an (n,4) int[][] of
	//  [x0,y0,x1,y1].
	public static int[][] readHitboxes(int id, int ci) {
		int markerPos = readPos;
		readPos = sectionOffsets[2][id];
		int cellCount = readByte();
		// ci is not clamped here, unlike the animate methods; it must be below the frame count.
		int[][] result = new int[mapData[readPos + ci * 3 + 1 + 2]][4];
		int endIdx = sectionOffsets[2][id] + 2 + cellCount * 3;
		int startIdx = ((mapData[readPos + ci * 3 + 1] & 0xFF) << 8) + (mapData[readPos + ci * 3 + 1 + 1] & 0xFF);
		readPos = endIdx + startIdx * 7;
		int i = 0;
		for (i = 0; i < result.length; ++i) {
			int b1 = readByte();
			int v0 = readShort();
			int v1 = readShort();
			int v2 = readShort();
			int[] size = readSpriteBounds(b1, v0);
			result[i][0] = v1;
			result[i][1] = v2;
			// The far corner adds the tile's own width and height to the cell position, with no
			// screen offset.
			result[i][2] = v1 + size[0];
			result[i][3] = v2 + size[1];
		}
		readPos = markerPos;
		return result;
	}

	//  Convenience: returns the width and height of one tile
	//  record in the given bank.
	public static int[] readSpriteBounds(int bankId, int tileIndex) {
		int markerPos = readPos;
		readPos = sectionOffsets[0][bankId] + tileIndex * 9;
		int flags = readByte();
		int srcX = readShort();
		int srcY = readShort();
		int tileW = readShort();
		int tileH = readShort();
		readPos = markerPos;
		int[] result = new int[] { tileW, tileH };
		return result;
	}

	// ── Shared scratch rects ────────────────────────────────
	//  Intersection of two [x0,y0,x1,y1] rects, written into a
	//  shared buffer, or null if it is empty.
	private static int[] intersectBuf = new int[4];
	public static int[] intersectRects(int[] a, int[] b) {
		// The result lives in a shared buffer that the next call overwrites; callers must copy it
		// before intersecting again.
		int[] result = intersectBuf;
		if (a[0] < b[0]) {
			result[0] = b[0];
		} else {
			result[0] = a[0];
		}
		if (a[1] < b[1]) {
			result[1] = b[1];
		} else {
			result[1] = a[1];
		}
		if (a[2] > b[2]) {
			result[2] = b[2];
		} else {
			result[2] = a[2];
		}
		if (a[3] > b[3]) {
			result[3] = b[3];
		} else {
			result[3] = a[3];
		}
		return (result[0] >= result[2] || result[1] >= result[3]) ? null : result;
	}

	public static int rectArea(int[] r) {
		return (r[2] - r[0]) * (r[3] - r[1]);
	}

	//  Square rect around (cx, cy) in a shared buffer; size 0 or
	//  less gives a 30x30 square.
	private static int[] rectBuf = new int[4];
	public static int[] makeSquareRect(int cx, int cy, int size) {
		// An odd size rounds down: size 31 gives half 15 and a 30x30 square.
		int half = (size > 0) ? (size >> 1) : 15;
		rectBuf[0] = cx - half;
		rectBuf[1] = cy - half;
		rectBuf[2] = cx + half;
		rectBuf[3] = cy + half;
		return rectBuf;
	}

	//  Returns the index of the rect whose overlap with the
	//  square around (cx, cy) covers the largest part of it, or
	//  -1 if none overlaps.
	private static int[] rectTmp = new int[4];
	public static int findBestRect(int[][] rects, int cx, int cy) {
		makeSquareRect(cx, cy, 0);
		int bestIndex = -1;
		int n = rects.length;
		int bestScore = 0;
		for (int i = 0; i < n; ++i) {
			rectTmp[0] = rects[i][0];
			rectTmp[1] = rects[i][1];
			rectTmp[2] = rects[i][2];
			rectTmp[3] = rects[i][3];
			int[] overlap = intersectRects(rectTmp, rectBuf);
			if (overlap != null) {
				int areaA = rectArea(rectTmp);
				int areaB = rectArea(intersectBuf);
				if (areaB > 0) {
					// The score is the overlapped fraction of the candidate rect, scaled: a 20x20
					// rect with a 10x10 overlap scores 100*65536/400*100 = 1638400. Because
					// bestScore starts at 0, only a positive overlap can win.
					long scoreLong = (long)areaB * 65536L / areaA * 100L;
					if (scoreLong > bestScore) {
						bestIndex = i;
						bestScore = (int)scoreLong;
					}
				}
			}
		}
		return bestIndex;
	}

	// ── Runtime state + buffers ─────────────────────────────
	private static int[][] bankRects = new int[4][4];  // per-slot tile and fill sizes
	private static int[] animFrames = new int[16];
	private static int currentMap = -1;         // map last rendered
	private static int[] entryBuffer = new int[16]; // reused text-entry record
	private static boolean needsInit = true;        // state values are read on the next render

	//  Renders a map screen: its sprite sets, its animated
	//  entries (each entry's frame is kept in animFrames) and
	//  its text entries, then advances the screen's countdown.
	public static void renderMap(ValueProvider provider, int map) {
		int p = readPos;
		// Section 4 record: sprite-set count and placements, animated-entry count and placements,
		// text-entry count and 11-byte text entries, then 10 state bytes.
		readPos = sectionOffsets[4][map];
		int k = readByte();
		// Each placement is 8 bytes; readPlacement turns it into [id, x, y].
		for (int marker = 0; marker < k; ++marker) {
			int[] b = readPlacement();
			loadSpriteSet(b[0], b[1], b[2]);
		}

		int a2 = readByte();
		// Switching maps restarts all animations and rereads the state bytes.
		if (currentMap != map) {
			for (k = 0; k < animFrames.length; ++k) {
				animFrames[k] = 0;
			}
			currentMap = map;
			needsInit = true;
		}
		// At most 16 animated entries fit in animFrames.
		for (k = 0; k < a2; ++k) {
			int[] b = readPlacement();
			// A negative result from the provider skips drawing but keeps the stored frame.
			int q = provider.resolveValue(map, k, animFrames[k], b);
			if (q >= 0) {
				animFrames[k] = animateFrame(b[0], q, b[1], b[2]);
			}
			// Allocate sizes array if needed (or size mismatch)
			if (provider.sizes == null || (provider.sizes != null && provider.sizes.length != a2)) {
				provider.sizes = new int[a2];
			}
			provider.sizes[k] = b[0];
		}
		k = readByte();
		int[] p0 = entryBuffer;
		for (int marker = 0; marker < k; ++marker) {
			p0[0] = readByte();
			p0[1] = readByte();
			p0[2] = readShort();
			p0[3] = readShort();
			p0[4] = readByte();
			p0[5] = readByte();
			p0[6] = readShort();
			p0[7] = readByte();

			// Vertical / horizontal anchor
			if (p0[5] >= 3) p0[3] = GameCanvas.screenHeight - p0[3];
			if (p0[5] == 1 || p0[5] == 4) p0[2] += GameCanvas.screenWidth >> 1;
			if (p0[5] == 2 || p0[5] == 5) p0[2] = GameCanvas.screenWidth - p0[2];
			// The stored value is replaced, so every text entry is drawn with yOpt -1.
			p0[7] = -1;

			String dynamic = provider.describe(map, marker, p0);
			if (dynamic != null) {
				drawWrappedText(dynamic, p0[0], p0[2], p0[3],
						p0[4], p0[6], p0[7]);
				continue;
			}
			// readByte gives 0..255, so this skips only entries whose id the provider made
			// negative.
			if (p0[1] < 0) continue;

			// Per-layout and per-language position fix-ups
			if (LayoutConfig.margin == 3 && (p0[1] == 234 || p0[1] == 214 || p0[1] == 219 || p0[1] == 224 || p0[1] == 236 || p0[1] == 229)) p0[2] -= 18;
			if (LayoutConfig.margin == 2 && (p0[1] == 234 || p0[1] == 214 || p0[1] == 219 || p0[1] == 224 || p0[1] == 236 || p0[1] == 229)) p0[2] -= 8;
			if (LayoutConfig.margin == 5 && (p0[1] == 234 || p0[1] == 214 || p0[1] == 219 || p0[1] == 224 || p0[1] == 236 || p0[1] == 229)) p0[2] -= 15;
			if (LayoutConfig.margin == 10 && (p0[1] == 234 || p0[1] == 214 || p0[1] == 219 || p0[1] == 224 || p0[1] == 236 || p0[1] == 229)) p0[2] -= 15;
			if (LayoutConfig.margin == 11 && (p0[1] == 234 || p0[1] == 214 || p0[1] == 219 || p0[1] == 224 || p0[1] == 236 || p0[1] == 229)) p0[2] -= 60;
			if (LayoutConfig.margin == 12 && (p0[1] == 234 || p0[1] == 214 || p0[1] == 219 || p0[1] == 224 || p0[1] == 236 || p0[1] == 229)) p0[2] -= 35;
			if (LayoutConfig.margin == 9 && (p0[1] == 234 || p0[1] == 214 || p0[1] == 219 || p0[1] == 224 || p0[1] == 236 || p0[1] == 229)) p0[2] -= 35;
			if (LayoutConfig.margin == 14 && (p0[1] == 234 || p0[1] == 214 || p0[1] == 219 || p0[1] == 224 || p0[1] == 236 || p0[1] == 229)) p0[2] -= 30;

			int ilang = LocalizedStrings.getInt("ILANG", 0);
			if (LayoutConfig.margin == 5 && (ilang == 5 || ilang == 6 || ilang == 9)) {
				if (p0[1] == 252) { p0[2] += 5; p0[3] -= 5; }
				if (p0[1] == 253) { p0[3] += 5; }
			}
			if (LayoutConfig.margin == 6 && (ilang == 5 || ilang == 6 || ilang == 9)) {
				if (p0[1] == 252) p0[2] -= 25;
				if (p0[1] == 253) p0[2] += 15;
			}
			if (LayoutConfig.margin == 10 && (ilang == 5 || ilang == 6 || ilang == 9)) if (p0[1] == 252) p0[2] -= 25;
			if (LayoutConfig.margin == 11 && (ilang == 5 || ilang == 6 || ilang == 9)) if (p0[1] == 252) p0[2] -= 100;
			if (LayoutConfig.margin == 12 && (ilang == 5 || ilang == 6 || ilang == 9)) if (p0[1] == 252) p0[2] -= 40;
			if (LayoutConfig.margin == 9 && (ilang == 5 || ilang == 6 || ilang == 9)) if (p0[1] == 252) p0[2] -= 50;
			if (LayoutConfig.margin == 14 && (ilang == 5 || ilang == 6 || ilang == 9)) if (p0[1] == 252) p0[2] -= 50;
			if (LayoutConfig.margin == 16 && (ilang == 5 || ilang == 6 || ilang == 9)) if (p0[1] == 252) p0[2] -= 70;

			if (LayoutConfig.margin == 10 && (ilang == 7 || ilang == 8)) if (p0[1] == 242) p0[2] -= 25;
			if (LayoutConfig.margin == 6 && ilang == 6) if (p0[1] == 242) p0[2] += 10;
			if (LayoutConfig.margin == 5 && ilang == 9) {
				if (p0[1] == 216 || p0[1] == 218 || p0[1] == 221 || p0[1] == 223 || p0[1] == 226 || p0[1] == 228 ||
						p0[1] == 208 || p0[1] == 212 || p0[1] == 231 || p0[1] == 233 || p0[1] == 235) {
					p0[2] = 15; p0[6] = 208;
				} else if (p0[1] == 209 || p0[1] == 210 || p0[1] == 211) {
					p0[2] = 68; p0[6] = 160;
				}
			}
			if (LayoutConfig.margin == 6 && (ilang == 7 || ilang == 8)) { if (p0[1] == 242) p0[2] -= 15; if (p0[1] == 244) p0[2] -= 5; }
			if (LayoutConfig.margin == 5 && (ilang == 6 || ilang == 2) && p0[1] == 208) { p0[2] -= 15; p0[6] += 30; }
			if (LayoutConfig.margin == 9 && ilang == 6 && p0[1] == 208) { p0[2] -= 25; p0[6] += 50; }
			if (LayoutConfig.margin == 5 && ilang == 5 && (p0[1] == 216 || p0[1] == 218)) { p0[2] -= 15; p0[6] += 30; }

			// The id picks the string key: id 208 reads "T208".
			drawWrappedText(LocalizedStrings.get("T" + p0[1]),
					p0[0], p0[2], p0[3], p0[4],
					p0[6], p0[7]);
		}

		// The 10 state bytes follow the text entries, so they can only be read after all of the
		// above has been consumed.
		if (needsInit) {
			for (k = 0; k < 10; ++k) stateValues[k] = readByte();
			needsInit = false;
		}
		// While stateValues[8] is not 255 the countdown in stateValues[9] drops once per render;
		// from the render where it reaches 0 on, ValueProvider.count is set to stateValues[8] each
		// time.
		if (stateValues[8] != 255 && --stateValues[9] <= 0) {
			ValueProvider.count = stateValues[8];
		}
		// Restores the caller's stream position.
		readPos = p;
	}

	private static void updateCellMetrics(int slot) {
		// Frame 15 of the slot's animation must have at least two cells: cell 0 gives both cap
		// widths and the height, cell 1 the fill step.
		int[][] b = readHitboxes(bankIds[slot], 15);
		cellMetrics[0] = b[0][2] - b[0][0];
		cellMetrics[1] = cellMetrics[0];
		cellMetrics[2] = b[1][2] - b[1][0];
		cellMetrics[3] = b[0][3] - b[0][1];
	}

	public static void setBankTile(int slot, int tileIndex) {
		// The slot must be set first, because updateCellMetrics reads bankIds[slot].
		bankIds[slot] = tileIndex;
		// Frame 16 must have at least two cells; the rect holds [cell 0 width, cell 0 height, cell
		// 1 top, cell 1 height].
		int[][] b = readHitboxes(tileIndex, 16);
		bankRects[slot][0] = b[0][2] - b[0][0];
		bankRects[slot][1] = b[0][3] - b[0][1];
		bankRects[slot][2] = b[1][1];
		bankRects[slot][3] = b[1][3] - b[1][1];
		updateCellMetrics(slot);
	}

	public static void setBankZero(int tileIndex) {
		setBankTile(0, tileIndex);
	}

	// ── Tile-readiness queries ──────────────────────────────
	//  Returns the bank entry for `idx`, or null if the index is
	//  negative or no bank is set in that slot.
	public static int[] getBankRect(int idx) {
		// idx must be below 4.
		if (idx < 0 || bankIds[idx] < 0) {
			return null;
		}
		return bankRects[idx];
	}

	//  Returns the array itself (caller can pull sizes from it).
	public static int[] getCellMetrics() {
		// The live array is returned, so writes by a caller change the frame-box layout.
		return cellMetrics;
	}

	// ── Snap to multiple of tile size ───────────────────────
	//  Caps val at cap (if cap > 0), rounds it up to a multiple
	//  of the slot's tile width and steps back one tile if that
	//  passes the cap.
	public static int snapWidth(int val, int cap, int slot) {
		if (cap > 0 && val > cap) val = cap;
		if (slot >= 0 && bankIds[slot] >= 0) {
			int tileW = bankRects[slot][0];
			// The slot's tile width must be nonzero. With val 50, tile width 16 and cap 60: rounds
			// up to 64, which passes the cap, so 48 is returned.
			int remainder = val % tileW;
			if (remainder > 0) val = val + (tileW - remainder);   // round UP
			// Only one tile is taken back, so with a cap smaller than a tile the result can still
			// exceed it.
			if (cap > 0 && val > cap) val = val - tileW;
		}
		return val;
	}

	public static int snapHeight(int val, int cap, int slot) {
		if (cap > 0 && val > cap) val = cap;
		if (slot >= 0 && bankIds[slot] >= 0) {
			int tileH = bankRects[slot][1];
			int remainder = val % tileH;
			if (remainder > 0) val = val + (tileH - remainder);
			if (cap > 0 && val > cap) val = val - tileH;
		}
		return val;
	}

	//  Rounds a frame-box width up to both caps plus a whole
	//  number of fill cells, one cell less if that exceeds cap.
	public static int snapToGrid(int val, int cap) {
		int inner = val - cellMetrics[0] - cellMetrics[1];
		// The fill step must be nonzero. With caps 10 and 10 and step 10, val 47 gives inner 27,
		// rounded to 30, so 50; with cap 48 it becomes 40.
		int remainder = inner % cellMetrics[2];
		if (remainder > 0) inner = inner + (cellMetrics[2] - remainder);
		inner = inner + cellMetrics[0] + cellMetrics[1];
		return (inner <= cap) ? inner : inner - cellMetrics[2];
	}

	//  Width of a frame box fitting the text: both caps plus at
	//  least one fill cell.
	public static int measureTextWidth(BitmapFont font, String s) {
		int leftBase = cellMetrics[0];
		int rightBase = leftBase + cellMetrics[1];
		int textPx = font.getTextWidth(s);
		// Integer division floors: 55 px of text with step 10 gives 4 fill cells and width 60; 15
		// px gives 0, raised to 1, so width 30.
		int tileU = textPx / cellMetrics[2] - 1;
		return rightBase + ((tileU > 0) ? tileU : 1) * cellMetrics[2];
	}

	// ────────────────────────────────────────────────────────
	//  Dialogue / framed-box helpers
	// ────────────────────────────────────────────────────────
	//  Draws a one-row frame box from bank slot 0: left cap,
	//  repeated fill cells and right cap, with an optional
	//  centred label.  phase picks the frame set (9, 17 or 23),
	//  variant adds 3 frames per step.
	public static void drawFramedBox(int x, int y, int w, int h, String label, int phase, int variant) {
		int bank = 0;
		if (bankIds[bank] >= 0) {
			int state = bankIds[bank];
			int frame = variant * 3;
			// Frame is the left cap, frame+1 the right cap, frame+2 the fill; variant 1 with phase
			// 2 uses 26, 27 and 28.
			if (phase == 1) frame += 17;
			else if (phase == 2) frame += 23;
			else frame += 9;
			animateFrame(state, frame, x, y);
			int cursor = x + cellMetrics[0];
			// Leftover pixels that do not make a whole fill cell are not drawn, and the right cap
			// follows the last fill cell.
			int innerCells = (w - cellMetrics[0] - cellMetrics[1]) / cellMetrics[2];
			for (int i = 0; i < innerCells; ++i) {
				animateFrame(state, frame + 2, cursor, y); // fill cell
				cursor += cellMetrics[2];
			}
			frame++;
			animateFrame(state, frame, cursor, y);
			if (label != null) {
				GameSession.stages[5].drawText(label, x + (w >> 1), y + (h >> 1), 3);
			}
		}
	}

	//  Nine-slice rect drawer: 4 corners + 2 horizontal edge
	//  rows + 2 vertical edge columns + an interior filler.
	public static int[] drawNineSlice(int x, int y, int w, int h, int slot) {
		if (bankIds[slot] >= 0) {
			int tile = bankIds[slot];
			int tileW = bankRects[slot][0];
			int tileH = bankRects[slot][1];
			// Size is rounded down to whole tiles: w = 70 with 16 px tiles draws 64 px with 2 edge
			// tiles between the corners. Below two tiles each way the edge loops skip and corners
			// overlap.
			int totalW = (w - w % tileW);
			int totalH = (h - h % tileH);
			animateFrame(tile, 0, x, y);                    // top-left corner
			animateFrame(tile, 2, x + totalW - tileW, y);            // top-right
			animateFrame(tile, 4, x + totalW - tileW,
					y + totalH - tileH);               // bottom-right
			animateFrame(tile, 6, x, y + totalH - tileH);            // bottom-left
			int cols = totalW / tileW - 2;
			for (int q = 0; q < cols; ++q) {
				animateFrame(tile, 1, (q + 1) * tileW + x, y);    // top edge
				animateFrame(tile, 5, (q + 1) * tileW + x,
						y + totalH - tileH);
			}
			int rows = totalH / tileH - 2;
			for (int q = 0; q < rows; ++q) {
				animateFrame(tile, 7, x, (q + 1) * tileH + y);    // left edge
				animateFrame(tile, 3, x + totalW - tileW,
						(q + 1) * tileH + y); // right edge
			}
			int iy = y + tileH;
			int ix = x + tileW;
			for (int q = 0; q < cols; ++q) {
				int saved = iy;
				for (int r = 0; r < rows; ++r) {
					animateFrame(tile, 8, ix, iy);
					iy += tileH;
				}
				iy = saved;
				ix += tileW;
			}
			// Always returns null.
			return null;
		} else {
			return null;
		}
	}

	//  Draws one frame through drawClipped and returns the next
	//  frame index.
	public static int advanceFrame(int idx, int step, int dx, int dy) {
		int retVal = 0;
		int markerPos = readPos;
		readPos = sectionOffsets[2][idx];
		int cellCount = readByte();
		int frameIndex = (step >= cellCount) ? 0 : step;
		int headPos = readPos + frameIndex * 3 + 1;
		int maskBits = mapData[headPos + 2];
		int endIdx = sectionOffsets[2][idx] + 2 + cellCount * 3;
		int startIdx = ((mapData[headPos] & 0xFF) << 8) + (mapData[headPos + 1] & 0xFF);
		readPos = endIdx + startIdx * 7;
		for (int marker = 0; marker < maskBits; ++marker) {
			int b1 = readByte();
			int img = readShort();
			int x1 = readShort() + dx;
			int y1 = readShort() + dy;
			drawClipped(b1, img, x1, y1);
		}
		readPos = markerPos;
		// The last frame, or a frame index past the end, wraps to 0.
		if (cellCount - 1 > frameIndex) {
			retVal = frameIndex + 1;
		}
		return retVal;
	}

	public static void drawClipped(int b1, int imageIndex, int bx, int by) {
		int markerPos = readPos;
		readPos = sectionOffsets[0][b1] + imageIndex * 9;
		int flags = readByte();
		int x = readShort();
		int y = readShort();
		int w = readShort();
		int h = readShort();
		// Like drawTile, the stream position is put back before any return.
		readPos = markerPos;
		if (bx + w < 0 || by + h < 0 || bx > GameCanvas.screenWidth || by > GameCanvas.screenHeight) {
			readPos = markerPos;
			return;
		}
		if (clipBottom != 0) {
			if (by >= clipBottom) {
				return;
			}
			if (by + h > clipBottom) {
				h = clipBottom - by;
			}
		}
		int bank = GameSession.imageIds[b1];
		if (bank < 0) {
			readPos = markerPos;
			return;
		}
		if (GameSession.images[bank] == null) {
			readPos = markerPos;
			return;
		}
		int overflow = by + h - GameCanvas.screenHeight;
		if (overflow > 0) {
			gfx.drawImageTransformed(GameSession.images[bank], x, y, w, h - overflow, bx, by, LevelScreen.sectorPointCount, LevelScreen.sectorPoints);
		} else {
			gfx.drawImageTransformed(GameSession.images[bank], x, y, w, h, bx, by, LevelScreen.sectorPointCount, LevelScreen.sectorPoints);
		}
	}
}
