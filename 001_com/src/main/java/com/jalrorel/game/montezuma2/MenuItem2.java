/*
 * Builds and draws a centred dialog frame holding a title, a wrapped description and a row or
 * column of localized text items, then turns key or pointer input into commands sent to
 * GameCanvas.dispatchCommand. The constructors snap the frame to the screen and read its padding
 * and insets; the array constructors then lay out items with layoutItemsInRow or
 * layoutItemsInColumn, which resize and recentre the frame. updateFrame must run each tick: when
 * transitionEnabled is set it first grows the frame and only afterwards handles input, while paint
 * draws the contents once animating is false. Throughout, this.height holds the frame's horizontal
 * size and this.width its vertical size.
 */
package com.jalrorel.game.montezuma2;

public class MenuItem2 extends ItemMenu {

    /**
     * Shared by every menu: when set, frames with layoutMode 0 or more open from a small box that
     * updateFrame grows each tick.
     */
    public static boolean transitionEnabled = false;
    /**
     * Filled from the first four entries of getFrameData in the constructor; padding is also the
     * horizontal growth step of the transition and lineGap the vertical one.
     */
    protected int padding;
    protected int lineGap;
    protected int contentY;
    protected int topInset;
    /**
     * Y of the description's top edge inside the frame, recomputed by each layout method.
     */
    protected int contentTop;
    /**
     * Current y of the scrolling description; paint moves it up on each call.
     */
    protected int scrollPos;
    protected int scrollAreaHeight;
    protected int textHeight;
    /**
     * False when layoutItemsInRow found the description too tall, which switches paint to the
     * clipped scrolling mode.
     */
    protected boolean fitsInside = true;
    protected int padding2;
    public int styleType;
    /**
     * Size of the box drawn during the opening transition; equal to the full frame size when no
     * transition runs.
     */
    private int animWidth;
    private int animHeight;
    /**
     * While true, paint draws only the frame and updateFrame skips input handling.
     */
    private boolean animating;
    private int offsetX2;
    private int offsetY2;
    /**
     * Set only by layoutItemsInRow; it enables the 8 and 6 shortcuts in setFocus for two-item
     * rows.
     */
    private boolean wrapped = false;
    /**
     * Item count of a row layout; it stays -1 for column layouts, so the two-item shortcuts in
     * setFocus never match them.
     */
    protected int itemCount2 = -1;
    protected BaseScreen screen;
    protected String label;
    protected String description;
    protected int layoutMode;
    /**
     * Set after the first paint has run init and updateCenterOffset.
     */
    public boolean initialized;

    public MenuItem2(BaseScreen ownerScreen, int x, int y, int width, int height,
                     String label, String description, int layoutMode, int styleType) {
        screen = ownerScreen;
        offsetX = x;
        offsetY = y;
        this.height = TileMapRenderer.snapWidth(width, screen.getWidth(), layoutMode);
        this.width = TileMapRenderer.snapHeight(height, screen.getHeight(), layoutMode);
        this.label = label;
        this.description = description;
        this.layoutMode = layoutMode;
        this.styleType = styleType;
        // Without frame data, padding and the three insets stay 0.
        int[] ds = getFrameData();
        if (ds != null) {
            padding = ds[0];
            lineGap = ds[1];
            contentY = ds[2];
            topInset = ds[3];
        }
        // Example with padding 8 and frame width 100: the box starts 24 wide and updateFrame adds
        // 8 per tick, reaching 104 on the tenth tick, which is clamped to 100.
        if (transitionEnabled && layoutMode >= 0) {
            animWidth = padding * 3;
            animHeight = lineGap * 2;
            animating = true;
        } else {
            animWidth = this.height;
            animHeight = this.width;
            animating = false;
        }
        int textHeight = measureTextHeight();
        int inset = topInset;
        // Centres the description below topInset using the local text height, since the textHeight
        // field is only set for scrolling; e.g. frame 120 tall, lineGap 10, text 40 and topInset
        // 12 give 12 + 35 = 47.
        contentTop = inset + (this.width - lineGap - textHeight >> 1);
        // With margin setting 2, a description that would start above lineGap is pinned to lineGap
        // - 2.
        if (LayoutConfig.margin == 2 && contentTop < lineGap) {
            contentTop = lineGap - 2;
        }
        // With fastPuzzleEnabled set, nothing starts selected and updateFrame handles pointer flags;
        // otherwise item 0 starts focused for keys.
        if (GameSession.fastPuzzleEnabled) {
            selected = -1;
        } else {
            selected = 0;
        }
        hovered = -1;
    }

    public MenuItem2(BaseScreen ownerScreen, int width, int height, String label,
                     String description, int layoutMode, int styleType) {
        // Centres the frame on screen: x is half of the screen width minus the snapped width, so a
        // 240 screen and a 200 frame give 20; y is found the same way.
        this(ownerScreen, ownerScreen.getWidth() - TileMapRenderer.snapWidth(width, ownerScreen.getWidth(), layoutMode) >> 1,
                ownerScreen.getHeight() - TileMapRenderer.snapHeight(height, ownerScreen.getHeight(), layoutMode) >> 1,
                TileMapRenderer.snapWidth(width, ownerScreen.getWidth(), layoutMode),
                TileMapRenderer.snapHeight(height, ownerScreen.getHeight(), layoutMode),
                label, description, layoutMode, styleType);
    }

    public MenuItem2(BaseScreen ownerScreen, int[] itemIds,
                     int[] iconIds, int[] iconOffsets, int arrangement,
                     int layoutMode, int styleType) {
        // Passing width and height 0 lets the layout method grow the frame to the smallest size
        // that fits its items, title and text.
        this(ownerScreen, 0, 0, (String) null, (String) null, itemIds, iconIds, iconOffsets,
                arrangement, layoutMode, styleType);
    }

    public MenuItem2(BaseScreen owner, int width, int height, String label,
                     String description, int[] itemIds, int styleType) {
        // No icons, row arrangement and layout mode 0.
        this(owner, width, height, label, description, itemIds, (int[]) null,
                (int[]) null, 0, 0, styleType);
    }

    public MenuItem2(BaseScreen ownerScreen, int width, int height, String label,
                     String description, int[] itemIds, int arrangement, int styleType) {
        this(ownerScreen, width, height, label, description, itemIds, (int[]) null,
                (int[]) null, arrangement, 0, styleType);
    }

    public MenuItem2(BaseScreen ownerScreen, int width, int height, String label,
                     String description, int[] itemIds, int[] iconIds, int[] iconOffsets,
                     int arrangement, int layoutMode, int styleType) {
        this(ownerScreen, width, height, label, description, layoutMode, styleType);
        // Arrangement 0 lays items side by side; any other value stacks them.
        if (arrangement == 0) {
            layoutItemsInRow(width, height, itemIds, iconIds, iconOffsets);
        } else {
            layoutItemsInColumn(width, height, itemIds, iconIds, iconOffsets);
        }
    }

    /**
     * Returns a width, not an index: it finds the token whose text, looked up as "T" plus the
     * token, is widest in stage font 5 (the first one wins on ties), then measures that text with
     * TileMapRenderer.measureTextWidth. Needs at least one token, since the final lookup reads
     * element maxIndex, which starts at 0.
     */
    protected int indexOfWidest(int[] localeTokens) {
        int maxIndex = 0;
        int maxWidth = 0;
        int count = localeTokens.length;
        for (int i = 0; i < count; i++) {
            int w = GameSession.stages[5].getTextWidth(LocalizedStrings.get(new StringBuilder().append("T").append(localeTokens[i]).toString()));
            if (w > maxWidth) {
                maxIndex = i;
                maxWidth = w;
            }
        }
        return TileMapRenderer.measureTextWidth(GameSession.stages[5],
                LocalizedStrings.get(new StringBuilder().append("T").append(localeTokens[maxIndex]).toString()));
    }

    /**
     * Total horizontal span of a row of equal cells, each as wide as the widest text, with table
     * value 36 between neighbours; e.g. widest 40, three tokens and gap 6 give 40 * 3 + 6 * 2 =
     * 132.
     */
    protected int totalHeight(int[] localeTokens) {
        int count = localeTokens.length;
        int width = indexOfWidest(localeTokens);
        int gap = LayoutConfig.getTableValue(36);
        return width * count + gap * (count - 1);
    }

    /**
     * Sizes the frame around a horizontal row of equal cells placed lineGap below its top, centres
     * it on screen, and decides whether the description fits or must scroll.
     */
    protected void layoutItemsInRow(int requestedWidth, int requestedHeight,
                                    int[] itemIds, int[] iconIds, int[] iconOffsets) {
        wrapped = true;
        int count = itemCount2 = itemIds.length;
        int cellWidth = indexOfWidest(itemIds);
        int gap = LayoutConfig.getTableValue(36);
        int totalH = totalHeight(itemIds);
        int labelMin = 0;
        if (label != null) {
            labelMin = GameSession.stages[0].getTextWidth(label) + padding;
        }
        // The frame must hold the wider of the item row and the title, plus padding on both sides;
        // a smaller requested width is raised to that.
        int minWidth = totalH > labelMin ? totalH : labelMin;
        if (requestedWidth <= (minWidth += padding << 1)) {
            requestedWidth = minWidth;
        }
        this.height = TileMapRenderer.snapWidth(requestedWidth, screen.getWidth(), layoutMode);
        int textH = measureTextHeight();
        // Mode 1 leaves only half a lineGap below the text; other modes leave a full lineGap above
        // and below it.
        int targetHeight = layoutMode == 1 ? lineGap + textH + (lineGap / 2) : (lineGap << 1) + textH;
        this.width = TileMapRenderer.snapHeight(targetHeight, screen.getHeight(), layoutMode);
        offsetX = screen.getWidth() - this.height >> 1;
        offsetY = screen.getHeight() - this.width >> 1;
        int colHeight = getScreenMetrics()[3];
        // Cells start half the row span left of x 0 and step by cell width plus gap; with the 132
        // example they start at -66, -20 and 26.
        int xPos = -(totalH >> 1);
        for (int i = 0; i < count; i++) {
            int iconColor = iconIds == null ? -1 : iconIds[i];
            int iconCell = iconOffsets == null ? 0 : iconOffsets[i];
            addTextItemFull(xPos, lineGap, cellWidth, colHeight, itemIds[i],
                    iconColor, iconCell, 0, 0, 33);
            xPos = xPos + cellWidth + gap;
        }
        // Text taller than the frame scrolls inside a clipped area
        if (lineGap + textH + lineGap + (LayoutConfig.scale << 1) > this.width) {
            // The band runs from lineGap + scale down to the same margin above the frame's bottom,
            // and scrolling starts with the text just below the band.
            contentTop = (lineGap + LayoutConfig.scale);
            fitsInside = false;
            scrollAreaHeight = (this.width - lineGap - lineGap - (LayoutConfig.scale << 1));
            textHeight = textH;
            scrollPos = contentTop + scrollAreaHeight;
        } else {
            // Otherwise the description is centred vertically in the whole frame.
            contentTop = this.width - textH >> 1;
            fitsInside = true;
        }
    }

    /**
     * Stacks items vertically, sizing the frame to the wider of cell and title and to the text
     * plus the item column, then centres the frame on screen.
     */
    protected void layoutItemsInColumn(int width, int height,
                                       int[] itemIds, int[] iconIds, int[] iconOffsets) {
        int colHeight = getScreenMetrics()[3];
        int count = itemIds.length;
        int cellWidth = indexOfWidest(itemIds);
        int gap = LayoutConfig.getTableValue(37);
        // Column height: cell height from getScreenMetrics entry 3 per item, plus table value 37
        // between neighbours.
        int totalH = colHeight * count + gap * (count - 1);
        int labelMin = 0;
        if (label != null) {
            labelMin = GameSession.stages[0].getTextWidth(label);
        }
        int colMin = cellWidth > labelMin ? cellWidth : labelMin;
        // Mode 0 pads both sides, mode 1 without a title pads one side, and other cases add no
        // padding.
        if (layoutMode == 0) {
            colMin += padding << 1;
        } else if (layoutMode == 1 && label == null) {
            colMin += padding;
        }
        if (width <= colMin) {
            width = colMin;
        }
        this.height = TileMapRenderer.snapWidth(width, screen.getWidth(), layoutMode);
        // When the title is wider than the items, the cells are rewidened by
        // TileMapRenderer.snapToGrid from two thirds of the frame width and the width inside both
        // paddings.
        if (cellWidth < labelMin) {
            cellWidth = TileMapRenderer.snapToGrid(this.height * 2 / 3, this.height - (padding << 1));
        }
        int textH = measureTextHeight();
        int minH = TileMapRenderer.snapHeight(textH, screen.getHeight(), layoutMode);
        int heightMin = 0;
        // Mode 0 needs room for the snapped text, the column and a lineGap; mode 1 without a title
        // adds a lineGap only if the snapped height leaves less than half a lineGap beside the
        // column; other modes set no minimum.
        if (layoutMode == 0) {
            heightMin = minH + totalH + lineGap;
        } else if (layoutMode == 1 && label == null) {
            heightMin = TileMapRenderer.snapHeight(minH + totalH, screen.getHeight(), layoutMode);
            if (heightMin - totalH < (lineGap >> 1)) {
                heightMin += lineGap;
            }
        }
        if (height <= heightMin) {
            height = heightMin;
        }
        this.width = TileMapRenderer.snapHeight(height, screen.getHeight(), layoutMode);
        offsetX = screen.getWidth() - this.height >> 1;
        offsetY = screen.getHeight() - this.width >> 1;
        // Cells are centred on x 0 of the frame.
        int xPos = -(cellWidth >> 1);
        // Items are centred vertically only in mode 1 with neither title nor description.
        // Otherwise the last cell ends one line gap above the bottom.
        int yPos = layoutMode == 1 && label == null && description == null
                ? this.width - totalH >> 1
                : this.width - lineGap - totalH;
        // Centres the description between topInset and the first item; e.g. topInset 10, first
        // item at 100 and text 30 give 10 + 30 = 40.
        contentTop = topInset + (yPos - topInset - textH >> 1);
        for (int i = 0; i < count; i++) {
            int iconColor = iconIds == null ? -1 : iconIds[i];
            int iconCell = iconOffsets == null ? 0 : iconOffsets[i];
            addTextItemFull(xPos, yPos, cellWidth, colHeight, itemIds[i],
                    iconColor, iconCell, 0, 0, 1);
            yPos = yPos + colHeight + gap;
        }
    }

    /**
     * Height of the description wrapped to the frame width minus padding, as its line count times
     * the stage 4 font height.
     */
    protected int measureTextHeight() {
        int availableWidth = this.height - padding;
        int lineCount = TileMapRenderer.countWrappedLines(description,
                4, this.height >> 1, 0, 1, availableWidth, 0);
        int lineHeight = GameSession.stages[4].getHeight();
        return lineHeight * lineCount;
    }

    /**
     * Keeps the growing box centred in the full frame; e.g. a frame 100 wide and a box 40 wide
     * give an x shift of 30.
     */
    protected void updateCenterOffset() {
        if (transitionEnabled) {
            offsetX2 = this.height - animWidth >> 1;
            offsetY2 = this.width - animHeight >> 1;
        } else {
            offsetX2 = 0;
            offsetY2 = 0;
        }
    }

    public BaseScreen getScreen() {
        return screen;
    }

    /**
     * Hook run once, before the first frame is drawn.
     */
    public void init() {
    }

    /**
     * Draws the frame and, once no transition is running, its contents in coordinates relative to
     * the frame's top-left corner; the translate is undone at the end so later drawing keeps
     * screen coordinates.
     */
    public final void paint() {
        if (!initialized) {
            init();
            updateCenterOffset();
            initialized = true;
        }
        // A negative layoutMode draws no frame; during a transition the box has the growing size,
        // shifted to stay centred.
        if (layoutMode >= 0) {
            if (transitionEnabled) {
                TileMapRenderer.drawNineSlice(offsetX + offsetX2, offsetY + offsetY2, animWidth, animHeight, layoutMode);
            } else {
                TileMapRenderer.drawNineSlice(offsetX, offsetY, this.height, this.width, layoutMode);
            }
        }
        if (!animating) {
            AbstractGraphics g = GameSession.getDisplay();
            g.translate(offsetX, offsetY);
            // Title and description are drawn only in layout mode 0.
            if (label != null && layoutMode == 0) {
                int labelY = contentY + (topInset >> 1);
                GameSession.stages[0].drawText(label, this.height >> 1, labelY, 3);
            }
            if (description != null) {
                int wrapWidth = this.height - padding;
                if (layoutMode == 0) {
                    if (fitsInside) {
                        TileMapRenderer.drawWrappedText(description,
                                4, this.height >> 1, contentTop, 1, wrapWidth, 0);
                    } else {
                        // Scrolling text is clipped to the band and moves up tssLevel pixels per
                        // paint, so its speed follows the paint rate. Once the whole text has
                        // passed above contentTop, it restarts from the bottom of the band.
                        TileMapRenderer.pushClip(0, contentTop, GameCanvas.screenWidth, scrollAreaHeight);
                        TileMapRenderer.drawWrappedText(description,
                                4, this.height >> 1, scrollPos, 1, wrapWidth, 0);
                        TileMapRenderer.popClip();
                        scrollPos -= GameSession.tssLevel;
                        // Example: contentTop 20, band 40 and text 90 tall: scrollPos starts at 60
                        // and goes back to 60 once it drops below -70.
                        if (scrollPos < contentTop - textHeight) {
                            scrollPos = contentTop + scrollAreaHeight;
                        }
                    }
                }
            }
            // onHide, drawItems and paintExtras all draw in frame space, in that order, so
            // anything paintExtras draws lands on top of the items.
            onHide();
            drawItems();
            paintExtras();
            g.translate(-offsetX, -offsetY);
        }
    }

    @Override
    public void onPaint() {
    }

    /**
     * Called each tick: while the transition box is still smaller than the frame it only grows, so
     * input waits until the frame is full size; after that it runs onPaint and consumes the input
     * flagged since the last tick.
     */
    public void updateFrame() {
        if (transitionEnabled && layoutMode >= 0
                && (animWidth != this.height || animHeight != this.width)) {
            // Each axis grows by its own step and is clamped to the frame size; animating clears
            // when both reach it.
            if (animWidth < this.height) {
                animWidth += padding;
                if (animWidth >= this.height) {
                    animWidth = this.height;
                }
            }
            if (animHeight < this.width) {
                animHeight += lineGap;
                if (animHeight >= this.width) {
                    animHeight = this.width;
                }
            }
            updateCenterOffset();
            if (animWidth == this.height && animHeight == this.width) {
                animating = false;
            }
        } else {
            onPaint();
            // Pointer mode: each pending press, drag and release is handled once and its flag
            // cleared; a press that leaves an item selected gives vibration and sound 0.
            if (GameSession.fastPuzzleEnabled) {
                if (pressedFlag) {
                    onPressAt(pressedPos[0], pressedPos[1]);
                    if (selected >= 0) {
                        GameSession.vibrateIfEnabled();
                        GameSession.playSound(0);
                    }
                    pressedFlag = false;
                }
                if (draggedFlag) {
                    onMove(draggedPos[0], draggedPos[1]);
                    draggedFlag = false;
                }
                if (releasedFlag) {
                    onReleaseAt(releasedPos[0], releasedPos[1]);
                    releasedFlag = false;
                }
            } else {
                // Key mode: the pending dragX value goes to setFocus and dragY to clearFocus.
                if (dragXSet) {
                    setFocus(dragX);
                    dragXSet = false;
                }
                if (dragYSet) {
                    clearFocus(dragY);
                    dragYSet = false;
                }
            }
        }
    }

    /**
     * Maps the key through getColor and acts on the first matching case: 4 activates the selected
     * item, 0 to 3 move the selection through MathUtil.findNearest, and 8 or 6 pick an item of a
     * two-item menu, where a wrapped row takes the first item for 8 and the second for 6 and
     * ResultScreen swaps them.
     */
    @Override
    public void setFocus(int keyCode) {
        super.setFocus(keyCode);
        // Without items only the superclass handling runs.
        if (items == null) return;

        int color = getColor(keyCode);
        if (color == 4) {
            activate(items[selected].commandId);
        } else if (color == 1 || color == 0 || color == 2 || color == 3) {
            selected = MathUtil.findNearest(selected, color, items, itemCount, new int[]{1, 1, 1, 1});
        } else if (color == 8 && wrapped && itemCount2 == 2) {
            activate(items[0].commandId);
        } else if (color == 6 && wrapped && itemCount2 == 2) {
            activate(items[1].commandId);
        } else if (color == 8 && this instanceof SpeechBubble && itemCount2 == 2) {
            activate(items[0].commandId);
        } else if (color == 6 && this instanceof SpeechBubble && itemCount2 == 2) {
            activate(items[1].commandId);
        } else if (color == 8 && this instanceof ResultScreen && itemCount2 == 2) {
            activate(items[1].commandId);
        } else if (color == 6 && this instanceof ResultScreen && itemCount2 == 2) {
            activate(items[0].commandId);
        } else if (color == 8 && this instanceof LevelScoreItem && LayoutConfig.getTableValue(44) == 0 && itemCount2 == 2) {
            activate(items[0].commandId);
        } else if (color == 6 && this instanceof LevelScoreItem && LayoutConfig.getTableValue(44) == 0 && itemCount2 == 2) {
            activate(items[1].commandId);
        } else if (screen instanceof LevelScreen && styleType == 2) {
            if ((GameSession.activeGame == 1 || GameSession.activeGame == 0)) {
                if (color == 9) {
                    for (int j = 0; j < items.length; j++) {
                        if (items[j].commandId == 4) {
                            activate(items[j].commandId);
                            return;
                        }
                    }
                } else if (color == 10) {
                    for (int j = 0; j < items.length; j++) {
                        if (items[j].commandId == 5) {
                            activate(items[j].commandId);
                            return;
                        }
                    }
                }
            } else if (GameSession.activeGame == 2) {
                if (color == 9) {
                    for (int j = 0; j < items.length; j++) {
                        if (items[j].commandId == 6) {
                            activate(items[j].commandId);
                            return;
                        }
                    }
                }
            }
        }
    }

    public final int[] getFrameData() {
        return TileMapRenderer.getBankRect(layoutMode);
    }

    /**
     * Entry 3 serves as the cell height of every item.
     */
    public final int[] getScreenMetrics() {
        return TileMapRenderer.getCellMetrics();
    }

    /**
     * A release activates the item under the pointer only when hovered is 0 or more.
     */
    @Override
    public void onReleaseAt(int x, int y) {
        super.onReleaseAt(x, y);
        if (hovered >= 0) {
            activate(items[hovered].commandId);
        }
    }

    /**
     * In pointer mode the press in updateFrame has already vibrated, so only key-driven activation
     * vibrates here.
     */
    public void activate(int command) {
        if (!GameSession.fastPuzzleEnabled) {
            GameSession.vibrateIfEnabled();
        }
        GameCanvas.dispatchCommand(command);
    }

    /**
     * Hook drawn after the items in frame coordinates; empty here.
     */
    public void paintExtras() {
    }
}
