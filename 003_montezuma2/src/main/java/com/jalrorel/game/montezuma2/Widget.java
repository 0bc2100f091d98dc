/*
 * Lays out a framed panel centred on the screen, holding a caption, a wrapped description and a
 * row or column of action items. The constructors size the panel from text and label widths, then
 * centre it. tick grows the frame step by step while the static animating flag is on; after that
 * it replays queued pointer or key input, and paint draws the frame and then the contents. Chosen
 * items end in activate, which forwards the item's action number to GameLoop.sendStateEvent.
 */
package com.jalrorel.game.montezuma2;

public class Widget extends UiContainer {
    /* ═══ Fields ═══════════════════════════════════════════════════════════ */

    public static boolean animating = false;

    private String caption;
    protected String description;
    protected int style;
    public int mode;

    /**
     * marginX, marginY, textTop and textPad come from the style's slot metrics; they stay 0 when
     * getSlotSize returns null.
     */
    protected int marginX;
    protected int marginY;
    private int textTop;
    private int textPad;

    /**
     * Current frame size while the frame grows; it equals width and height when no growth is
     * running.
     */
    private int animWidth;
    private int animHeight;

    /**
     * Shift that keeps the growing frame centred inside the full bounds; set by updateOffsets.
     */
    private int animOffsetX;
    private int animOffsetY;

    /**
     * Y of the description relative to originY; in scrolling mode it is the top of the clip.
     */
    protected int contentY;
    /**
     * Visible height of the scroll clip; only used when textFits is false.
     */
    private int scrollRange;
    /**
     * Full height of the description text, used to tell when it has scrolled fully past the clip
     * top.
     */
    private int scrollBase;
    /**
     * Current drawing y of the scrolling description; paint lowers it on each call.
     */
    private int scrollPos;
    /**
     * While true, paint draws only the frame and skips text and items.
     */
    private boolean animPending;
    private boolean textFits = true;
    /**
     * True for the row layout (subType 0); together with state == 2 it enables the two-key
     * shortcuts in setPressState.
     */
    private boolean multiItem = false;

    /**
     * Only the row layout sets this, to the item count; the key shortcuts test it for exactly two
     * items.
     */
    protected int state = -1;
    protected GameState screen;
    /**
     * Lets paint compute the animation offsets once, on its first call.
     */
    private boolean layoutReady;

    /* ═══ Constructors ═════════════════════════════════════════════════════ */

    private Widget(GameState gameState, int x, int y,
                   int width, int height,
                   String caption, String description,
                   int style, int mode) {
        this.screen = gameState;
        this.originX = x;
        this.originY = y;
        // The constructor arguments are snapped to the style's grid before any metrics are read.
        this.width = MapRenderer.snapX(width, gameState.screenWidth, style);
        this.height = MapRenderer.snapY(height, gameState.screenHeight, style);
        this.caption = caption;
        this.description = description;
        this.style = style;
        this.mode = mode;

        // Slot metrics order: margin x, margin y, caption top, text padding.
        int[] metrics = MapRenderer.getSlotSize(this.style);
        if (metrics != null) {
            this.marginX = metrics[0];
            this.marginY = metrics[1];
            this.textTop = metrics[2];
            this.textPad = metrics[3];
        }

        // The static animating flag is shared by all widgets and read here at construction. With a
        // frame style it makes the frame start at 3 margins by 2 margins, e.g. 30x16 for margins
        // 10 and 8, and grow in tick.
        if (animating && style >= 0) {
            this.animWidth = this.marginX * 3;
            this.animHeight = this.marginY << 1;
            this.animPending = true;
        } else {
            this.animWidth = this.width;
            this.animHeight = this.height;
            this.animPending = false;
        }

        // measureTextHeight reads this.width, so the width must be set before this call.
        int bodyH = measureTextHeight();
        // Shift binds looser than minus, so this halves (height - marginY - bodyH) and adds
        // textPad: height 200, marginY 20, bodyH 60, textPad 10 give 70.
        this.contentY = (this.height - this.marginY - bodyH >> 1) + this.textPad;
        // With two layout cells, text that would start above the top margin is pinned just under
        // it.
        if (LayoutConfig.cellCount == 2 && this.contentY < this.marginY) {
            this.contentY = this.marginY - 2;
        }

        // In hardMode input comes from pointers, so no item starts focused; otherwise the first
        // item gets key focus.
        if (Game.hardMode) {
            this.focusIndex = -1;
        } else {
            this.focusIndex = 0;
        }

        this.hoverIndex = -1;
    }

    public Widget(GameState gameState,
                  int width, int height,
                  String caption, String description,
                  int style, int mode) {
        // Centres the panel: origin = (screen size - snapped size) / 2, using the same snapping
        // the private constructor repeats.
        this(gameState,
                (gameState.screenWidth - MapRenderer.snapX(width, gameState.screenWidth, style)) >> 1,
                (gameState.screenHeight - MapRenderer.snapY(height, gameState.screenHeight, style)) >> 1,
                MapRenderer.snapX(width, gameState.screenWidth, style),
                MapRenderer.snapY(height, gameState.screenHeight, style),
                caption, description, style, mode);
    }

    public Widget(GameState gameState,
                  int width, int height,
                  String caption, String description,
                  int[] items, int mode) {
        // Row layout (subType 0) with frame style 0 and no icons or extra labels.
        this(gameState, width, height, caption, description, items, null, null, 0, 0, mode);
    }

    public Widget(GameState gameState,
                  int width, int height,
                  String caption, String description,
                  int[] itemActions, int subType, int mode) {
        this(gameState, width, height, caption, description, itemActions, null, null, subType, 0, mode);
    }

    public Widget(GameState gameState,
                  int width, int height,
                  String caption, String description,
                  int[] itemActions, int[] itemLabels,
                  int[] extraLabels, int subType,
                  int style, int mode) {
        // The base layout runs first, so margins and text metrics exist; the code below then
        // replaces width, height and origin.
        this(gameState, width, height, caption, description, style, mode);

        if (subType == 0) {
            this.multiItem = true;
            int count = itemActions.length;
            // Every cell in the row is as wide as the widest label.
            this.state = count;

            int cellSize = widestLabelWidth(itemActions);
            int gap = LayoutConfig.getEntry(36);
            int totalWidth = totalLabelWidth(itemActions);
            int headerWidth = 0;
            if (this.caption != null) {
                // The caption needs its width plus one margin.
                headerWidth = Game.menus[0].measureText(this.caption) + this.marginX;
            }

            // Example: 3 cells of 60 with gap 10 give 200; caption 150 + margin 10 gives 160; 200
            // + 2 margins of 10 gives 220.
            int contentWidth = totalWidth > headerWidth ? totalWidth : headerWidth;
            contentWidth += this.marginX << 1;

            // The requested width is a lower bound, and the result is snapped again.
            this.width = MapRenderer.snapX(width > contentWidth ? width : contentWidth,
                    this.screen.getWidth(), this.style);

            // Recomputed because the description wraps to the new width.
            int bodyH = measureTextHeight();

            // Style 1 keeps only half a margin below the text.
            if (this.style == 1) {
                this.height = this.marginY + bodyH + this.marginY / 2;
            } else {
                this.height = (this.marginY << 1) + bodyH;
            }

            this.height = MapRenderer.snapY(this.height, this.screen.getHeight(), this.style);
            // Recentres after resizing; (screen - width) is halved because shift binds looser than
            // minus.
            this.originX = this.screen.getWidth() - this.width >> 1;
            this.originY = this.screen.getHeight() - this.height >> 1;

            int iconSize = MapRenderer.getCellMetrics()[3];
            // Row x starts at minus half its total width, so the cells spread evenly either side
            // of zero.
            int startX = -(totalWidth >> 1);

            for (int i = 0; i < count; i++) {
                int icon = itemLabels == null ? -1 : itemLabels[i];
                int extra = extraLabels == null ? 0 : extraLabels[i];
                this.addItemAnchored(startX, this.marginY, cellSize, iconSize,
                        itemActions[i], icon, extra, 0, 0, 33);
                // Steps by one cell plus the same gap that totalLabelWidth counts.
                startX += cellSize + gap;
            }

            // Description too tall for the widget: scroll it inside the space left between the margins
            int totalH = this.marginY + bodyH + this.marginY + (LayoutConfig.variant << 1);
            // The needed height is text plus two margins plus twice LayoutConfig.variant.
            if (totalH > this.height) {
                this.contentY = this.marginY + LayoutConfig.variant;
                this.textFits = false;
                // Example: height 100, marginY 10 and variant 2 give contentY 12, scrollRange 76
                // and a starting scrollPos of 88, the bottom of the clip, so the text enters from
                // below.
                this.scrollRange = this.height - this.marginY - this.marginY - (LayoutConfig.variant << 1);
                this.scrollBase = bodyH;
                this.scrollPos = this.contentY + this.scrollRange;
            } else {
                // The text fits, so it is centred in the whole height.
                this.contentY = this.height - bodyH >> 1;
                this.textFits = true;
            }
        } else {
            // Column layout: items stacked vertically, centred on x = 0.
            int iconSize = MapRenderer.getCellMetrics()[3];
            int count = itemActions.length;

            int maxLabelWidth = widestLabelWidth(itemActions);
            int iconLength = LayoutConfig.getEntry(37);
            // Column height is count icons plus count-1 spacings: 3 items of 40 with spacing 8
            // give 136.
            int totalHeight = (count - 1) * iconLength + iconSize * count;

            int headerWidth = 0;
            if (this.caption != null) {
                headerWidth = Game.menus[0].measureText(this.caption);
            }

            int contentWidth;
            if (maxLabelWidth > headerWidth) {
                contentWidth = maxLabelWidth;
            } else {
                contentWidth = headerWidth;
            }

            // Style 0 adds both side margins; style 1 without a caption adds one; other cases add
            // none.
            if (this.style == 0) {
                contentWidth += this.marginX << 1;
            } else if (this.style == 1 && this.caption == null) {
                contentWidth += this.marginX;
            }

            this.width = MapRenderer.snapX(width > contentWidth ? width : contentWidth,
                    this.screen.getWidth(), this.style);

            // When the caption is wider than every label, the item width is recomputed by
            // alignToCell from two thirds of the panel width and the width inside both margins.
            if (maxLabelWidth < headerWidth) {
                int halfWidth = MapRenderer.alignToCell((this.width << 1) / 3,
                        this.width - (this.marginX << 1));
                maxLabelWidth = halfWidth;
            }

            int bodyH = measureTextHeight();
            int scaledBody = MapRenderer.snapY(bodyH, this.screen.getHeight(), this.style);
            int totalContentH;

            // Style 0 stacks text, items and a bottom margin. Style 1 without a caption snaps text
            // plus items and adds a margin if less than half a margin is left over. Other cases
            // add 0, so the requested height decides.
            if (this.style == 0) {
                totalContentH = scaledBody + totalHeight + this.marginY;
            } else if (this.style == 1 && this.caption == null) {
                totalContentH = MapRenderer.snapY(scaledBody + totalHeight,
                        this.screen.getHeight(), this.style);
                if (totalContentH - totalHeight < this.marginY >> 1) {
                    totalContentH += this.marginY;
                }
            } else {
                totalContentH = 0;
            }

            this.height = MapRenderer.snapY(height > totalContentH ? height : totalContentH,
                    this.screen.getHeight(), this.style);
            this.originX = this.screen.getWidth() - this.width >> 1;
            this.originY = this.screen.getHeight() - this.height >> 1;

            int startX = -(maxLabelWidth >> 1);
            int startY;

            // With no caption and no description in style 1, items are centred vertically;
            // otherwise they sit on the bottom margin.
            if (this.style == 1 && this.caption == null && description == null) {
                startY = this.height - totalHeight >> 1;
            } else {
                startY = this.height - this.marginY - totalHeight;
            }

            // The description is centred between textPad and the first item: startY 150, textPad
            // 10, bodyH 60 give 10 + 40 = 50.
            this.contentY = this.textPad + (startY - this.textPad - bodyH >> 1);

            for (int i = 0; i < count; i++) {
                int icon = itemLabels == null ? -1 : itemLabels[i];
                int extra = extraLabels == null ? 0 : extraLabels[i];
                this.addItemAnchored(startX, startY, maxLabelWidth, iconSize,
                        itemActions[i], icon, extra, 0, 0, 1);
                startY += iconSize + iconLength;
            }
        }
    }

    /**
     * Builds a style-1, mode-2 column layout sized only by its contents; the last three arguments
     * are not read.
     */
    public Widget(GameState gameState,
                  int[] itemActions, int[] itemLabels,
                  int[] extraLabels, int unused1, int unused2, int unused3) {
        this(gameState, 0, 0, null, null, itemActions, itemLabels, extraLabels, 1, 1, 2);
    }

    /* ═══ Utilities ════════════════════════════════════════════════════════ */

    protected static int widestLabelWidth(int[] itemActions) {
        // Measures each label "T"+action in font 5 and keeps the first widest one. It returns
        // getLabelPosition for that label rather than the raw width. The array must hold at least
        // one action, because the final lookup reads index 0.
        int maxWidth = 0;
        int maxIndex = 0;
        int count = itemActions.length;

        for (int i = 0; i < count; i++) {
            int w = Game.menus[5].measureText(Strings.get("T" + itemActions[i]));
            if (w > maxWidth) {
                maxWidth = w;
                maxIndex = i;
            }
        }

        return MapRenderer.getLabelPosition(Game.menus[5],
                Strings.get("T" + itemActions[maxIndex]));
    }

    public static int[] getDefaultMetrics() {
        return MapRenderer.getCellMetrics();
    }

    /* ═══ Helpers ══════════════════════════════════════════════════════════ */

    @Override
    public void setPressState(int key) {
        super.setPressState(key);

        if (this.items != null) {
            // Items exist, so keys are mapped to logical codes. 4 activates the focused item.
            // Codes 0–3 move the focus. Other codes are shortcuts.
            int mappedKey = KeyMapper.instance.mapKeyCode(key);

            if (mappedKey == 4) {
                this.activate(this.items[this.focusIndex].action);
            } else if (mappedKey != 1 && mappedKey != 0 && mappedKey != 2 && mappedKey != 3) {
                // Two-item panels map codes 8 and 6 to the first and second item; ScoreTally swaps
                // them, and LevelItem uses them only when layout entry 44 is 0.
                if (mappedKey == 8 && this.multiItem && this.state == 2) {
                    this.activate(this.items[0].action);
                } else if (mappedKey == 6 && this.multiItem && this.state == 2) {
                    this.activate(this.items[1].action);
                } else if (mappedKey == 8 && this instanceof LabelSprite && this.state == 2) {
                    this.activate(this.items[0].action);
                } else if (mappedKey == 6 && this instanceof LabelSprite && this.state == 2) {
                    this.activate(this.items[1].action);
                } else if (mappedKey == 8 && this instanceof ScoreTally && this.state == 2) {
                    this.activate(this.items[1].action);
                } else if (mappedKey == 6 && this instanceof ScoreTally && this.state == 2) {
                    this.activate(this.items[0].action);
                } else if (mappedKey == 8 && this instanceof LevelItem
                        && LayoutConfig.getEntry(44) == 0 && this.state == 2) {
                    this.activate(this.items[0].action);
                } else if (mappedKey == 6 && this instanceof LevelItem
                        && LayoutConfig.getEntry(44) == 0 && this.state == 2) {
                    this.activate(this.items[1].action);
                } else if (this.screen instanceof LevelScreen && this.mode == 2) {
                    if (Game.levelType != 1 && Game.levelType != 0) {
                        if (Game.levelType == 2 && mappedKey == 9) {
                            for (int i = 0; i < this.items.length; i++) {
                                if (this.items[i].action == 6) {
                                    this.activate(this.items[i].action);
                                    break;
                                }
                            }
                        }
                    } else if (mappedKey == 9) {
                        for (int i = 0; i < this.items.length; i++) {
                            if (this.items[i].action == 4) {
                                this.activate(this.items[i].action);
                                break;
                            }
                        }
                    } else if (mappedKey == 10) {
                        for (int i = 0; i < this.items.length; i++) {
                            if (this.items[i].action == 5) {
                                this.activate(this.items[i].action);
                                break;
                            }
                        }
                    }
                }
            } else {
                // Focus moves to the nearest item in the key's direction; all four direction flags
                // are enabled.
                int[] dirs = new int[]{1, 1, 1, 1};
                this.focusIndex = MathUtil.findNearestTarget(
                        this.focusIndex, mappedKey, this.items, this.itemCount, dirs);
            }
        }
    }

    /**
     * Vibrates only outside hardMode, then hands the action number on as a state event.
     */
    public void activate(int action) {
        if (!Game.hardMode) {
            Game.vibrateIfEnabled();
        }
        GameLoop.sendStateEvent(action);
    }

    /**
     * Uses the same spacing as the row loop: 3 labels of 60 with gap 10 give 180 + 20 = 200.
     */
    protected final int totalLabelWidth(int[] itemActions) {
        int count = itemActions.length;
        int maxWidth = widestLabelWidth(itemActions);
        return maxWidth * count + (count - 1) * LayoutConfig.getEntry(36);
    }

    /* ═══ Lifecycle callbacks ══════════════════════════════════════════════ */

    @Override
    public void onDeactivate() {}

    /**
     * Wraps the description in font 4 to the width minus one margin, and returns lines times line
     * height. Callers must call it again after changing width.
     */
    protected int measureTextHeight() {
        int maxTextWidth = this.width - this.marginX;
        int lineCount = MapRenderer.countWrappedLines(this.description, 4, maxTextWidth);
        return lineCount * Game.menus[4].getLineHeight();
    }

    /**
     * After the base handling, a release over a hovered item activates that item.
     */
    @Override
    public void onPointerRelease(int x, int y) {
        super.onPointerRelease(x, y);
        if (this.hoverIndex >= 0) {
            this.activate(this.items[this.hoverIndex].action);
        }
    }

    /**
     * Empty hook that paint calls after the items, so subclasses can draw on top.
     */
    public void paintExtras() {}

    /**
     * Centres the growing frame: width 200 and animWidth 60 give an x offset of 70.
     */
    protected final void updateOffsets() {
        if (animating) {
            this.animOffsetX = this.width - this.animWidth >> 1;
            this.animOffsetY = this.height - this.animHeight >> 1;
        } else {
            this.animOffsetX = 0;
            this.animOffsetY = 0;
        }
    }

    public final GameState getScreen() {
        return this.screen;
    }

    /* ═══ Core methods ═════════════════════════════════════════════════════ */

    public final void paint() {
        // Offsets are computed lazily, on the first paint.
        if (!this.layoutReady) {
            this.updateOffsets();
            this.layoutReady = true;
        }

        // A negative style draws no frame.
        if (this.style >= 0) {
            if (animating) {
                MapRenderer.drawTiledFrame(
                        this.originX + this.animOffsetX, this.originY + this.animOffsetY,
                        this.animWidth, this.animHeight, this.style);
            } else {
                MapRenderer.drawTiledFrame(this.originX, this.originY,
                        this.width, this.height, this.style);
            }
        }

        // Contents are drawn in panel coordinates after translating to the origin; the final
        // translate undoes this and must stay paired with it.
        if (!this.animPending) {
            Canvas2 canvas = Game.getCanvas();
            canvas.translate(this.originX, this.originY);

            if (this.caption != null && this.style == 0) {
                Game.menus[0].drawText(this.caption, this.width >> 1,
                        this.textTop + (this.textPad >> 1), 3);
            }

            if (this.description != null) {
                int maxTextWidth = this.width - this.marginX;
                // The description is drawn only in style 0.
                if (this.style == 0) {
                    if (this.textFits) {
                        MapRenderer.drawWrappedText(this.description, 4,
                                this.width >> 1, this.contentY, 1, maxTextWidth, 0);
                    } else {
                        // The clip spans the full screen width and scrollRange in height, starting
                        // at contentY.
                        MapRenderer.pushClip(0, this.contentY, GameLoop.screenWidth, this.scrollRange);
                        MapRenderer.drawWrappedText(this.description, 4,
                                this.width >> 1, this.scrollPos, 1, maxTextWidth, 0);
                        MapRenderer.popClip();
                        // Scrolling advances once per paint call, by Game.touchMode.
                        this.scrollPos -= Game.touchMode;
                        // Once the text's bottom has passed the clip top, it restarts at the clip
                        // bottom.
                        if (this.scrollPos < this.contentY - this.scrollBase) {
                            this.scrollPos = this.contentY + this.scrollRange;
                        }
                    }
                }
            }

            // Items are drawn after the description, and extras after the items, so later layers
            // cover earlier ones.
            this.update();
            this.drawItems();
            this.paintExtras();
            canvas.translate(-this.originX, -this.originY);
        }
    }

    /**
     * Each tick, while the frame is growing, it grows by one margin per axis and is clamped at the
     * full size. Width 200 from 30 with marginX 10 takes 17 ticks. Queued input waits until the
     * growth ends.
     */
    public final void tick() {
        if (animating && this.style >= 0
                && (this.animWidth != this.width || this.animHeight != this.height)) {
            if (this.animWidth < this.width) {
                this.animWidth += this.marginX;
                if (this.animWidth >= this.width) {
                    this.animWidth = this.width;
                }
            }

            if (this.animHeight < this.height) {
                this.animHeight += this.marginY;
                if (this.animHeight >= this.height) {
                    this.animHeight = this.height;
                }
            }

            this.updateOffsets();

            if (this.animWidth == this.width && this.animHeight == this.height) {
                this.animPending = false;
            }
        } else {
            // After the growth ends, queued events are replayed in order: press, drag, release for
            // pointers, or press then release for keys. Each flag is cleared after use, so an
            // event runs once.
            this.onDeactivate();
            if (Game.hardMode) {
                if (this.hasPointerA) {
                    this.selectAt(this.pointerA[0], this.pointerA[1]);
                    // Feedback sounds only if the press landed on an item.
                    if (this.focusIndex >= 0) {
                        Game.vibrateIfEnabled();
                        Game.playEffect(0);
                    }
                    this.hasPointerA = false;
                }
                if (this.hasPointerB) {
                    this.onDrag(this.pointerB[0], this.pointerB[1]);
                    this.hasPointerB = false;
                }
                if (this.hasPointerC) {
                    this.onPointerRelease(this.pointerC[0], this.pointerC[1]);
                    this.hasPointerC = false;
                }
            } else {
                if (this.hasPendingSelection) {
                    this.setPressState(this.pendingSelection);
                    this.hasPendingSelection = false;
                }
                if (this.hasPendingAction) {
                    this.resetPressState(this.pendingAction);
                    this.hasPendingAction = false;
                }
            }
        }
    }

    /**
     * May return null, as the constructor allows for.
     */
    public final int[] getStyleMetrics() {
        return MapRenderer.getSlotSize(this.style);
    }
}
