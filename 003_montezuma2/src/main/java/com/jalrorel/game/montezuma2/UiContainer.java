/*
 * Holds a growable array of buttons with one focused index, draws them, and maps keys and pointer
 * positions to items. The queue methods store pointer and key events in pending fields, and
 * subclasses replay them later. A press selects the item under the point, and a release activates
 * it only if it is still focused. Activation calls the onItemAdded hook; adding an item does not.
 */
package com.jalrorel.game.montezuma2;

public class UiContainer {
    protected Button2[] items;
    /**
     * -1 means no item has focus.
     */
    protected int focusIndex = -1;
    /**
     * Latest queued press, drag and release positions. Each queue call overwrites the previous one
     * of its kind, so only the last event of each kind is replayed.
     */
    protected int[] pointerA = new int[]{0, 0};
    protected int[] pointerB = new int[]{0, 0};
    protected int[] pointerC = new int[]{0, 0};
    protected int originX;
    protected int originY;
    protected int height;
    protected int width;
    protected int itemCount;
    protected int pressState;

    protected int lastX;
    protected int lastY;
    protected boolean hasPointerA;
    protected boolean hasPointerB;
    protected boolean hasPointerC;
    protected int hoverIndex = -1;
    protected int pendingSelection;
    protected boolean hasPendingSelection;
    protected int pendingAction;
    protected boolean hasPendingAction;
    /**
     * The array starts with 10 slots and grows by 10 each time it is full.
     */
    private int growStep = 10;
    private int capacity;

    public UiContainer() {
        this.capacity = this.growStep;
    }

    public void update() {
    }

    public void setPressState(int value) {
        this.pressState = value;
    }

    /**
     * Converts screen coordinates to container-relative ones by subtracting the origin before
     * hit-testing; a miss sets focus to -1.
     */
    public void selectAt(int x, int y) {
        if (this.items != null) {
            this.focusIndex = this.findItemAt(this.items, x - this.originX, y - this.originY);
        }
    }

    public final void addButton(int x, int y, int width, int height, int textId) {
        this.addButtonStyled(x, y, width, height, textId, -1, 0, 0, 0);
    }

    public final void addButtonLayout(int x, int y, int width, int height, int textId, int frame, int frameX, int frameY) {
        this.addButtonStyled(x, y, width, height, textId, -1, frame, frameX, frameY);
    }

    public final void addButtonExtended(int x, int y, int width, int height, int textId, int slot, int mode, int frame, int unused, int frameY) {
        this.addItemAt(new TiledSprite(this, x, y, width, height, textId, slot, mode, frame, 0, frameY), slot);
    }

    public final void addButtonStyled(int x, int y, int width, int height, int textId, int slot, int frame, int frameX, int frameY) {
        this.addItemAt(new TiledSprite(this, x, y, width, height, textId, slot, 0, frame, frameX, frameY), slot);
    }

    public void onItemAdded(Button2 item) {
    }

    protected void drawItem(Button2 item, int state) {
        if (item instanceof TiledSprite) {
            this.paintButton((TiledSprite) item, state);
        }
    }

    protected void paintButton(TiledSprite button, int state) {
        if (button.tileRow >= 0) {
            int width = button.bounds[2] - button.bounds[0];
            int height = button.bounds[3] - button.bounds[1];
            // The label comes from the string "T" plus tileColumn, and id 529 gets two leading
            // spaces; -1 means no label. Bounds are corner coordinates, so the width is x2 minus
            // x1.
            String labelKey = button.tileColumn != -1 ? (button.tileColumn == 529 ? "  " : "") + Strings.get("T" + button.tileColumn) : null;
            MapRenderer.drawFrameBox(button.bounds[0], button.bounds[1], width, height, labelKey, button.tileRow, state);
        }
    }

    public void onDraw() {
    }

    public void onDeactivate() {
    }

    public void onDrag(int x, int y) {
    }

    public final void addItem(Button2 item) {
        this.addItemAt(item, item.slot >= 0 ? item.slot : -1);
    }

    /**
     * Every add resets focus: to -1 in hard mode and 0 otherwise. With 10 items stored, the 11th
     * add copies them into a 20-slot array. A negative slot takes the item's position, so the
     * third plain add gets slot 2.
     */
    public final void addItemAt(Button2 item, int slot) {
        if (Game.hardMode) {
            this.focusIndex = -1;
        } else {
            this.focusIndex = 0;
        }

        if (this.items == null) {
            this.items = new Button2[this.capacity];
        } else if (this.itemCount >= this.capacity) {
            Button2[] buttons = new Button2[this.capacity + this.growStep];

            for (int i = 0; i < this.capacity; i++) {
                buttons[i] = this.items[i];
            }

            this.items = buttons;
            this.capacity += this.growStep;
        }

        item.slot = slot >= 0 ? slot : this.itemCount;
        this.items[this.itemCount++] = item;
    }

    /**
     * Calls onItemAdded only when the release lands on the item the press focused, so a press on
     * item 2 and a release over item 3 activates nothing. Focus is cleared either way.
     */
    public void onPointerRelease(int x, int y) {
        if (this.items != null) {
            this.hoverIndex = this.findItemAt(this.items, x - this.originX, y - this.originY);
            if (this.hoverIndex != this.focusIndex) {
                this.hoverIndex = -1;
            }

            if (this.hoverIndex >= 0) {
                this.onItemAdded(this.items[this.hoverIndex]);
            }

            this.focusIndex = -1;
        }
    }

    /**
     * Ignores its argument and clears pressState.
     */
    public void resetPressState(int value) {
        this.pressState = 0;
    }

    public final void queueSelection(int value) {
        this.hasPendingSelection = true;
        this.pendingSelection = value;
    }

    public final void queuePointerA(int x, int y) {
        // Pointer events are recorded only in hard mode; otherwise the call does nothing.
        if (Game.hardMode) {
            this.lastX = x;
            this.lastY = y;
            this.pointerA[0] = x;
            this.pointerA[1] = y;
            this.hasPointerA = true;
        }
    }

    public final void queueAction(int value) {
        this.hasPendingAction = true;
        this.pendingAction = value;
    }

    public final void queuePointerB(int x, int y) {
        if (Game.hardMode) {
            this.lastX = x;
            this.lastY = y;
            this.pointerB[0] = x;
            this.pointerB[1] = y;
            this.hasPointerB = true;
        }
    }

    public final void queuePointerC(int x, int y) {
        if (Game.hardMode) {
            this.lastX = x;
            this.lastY = y;
            this.pointerC[0] = x;
            this.pointerC[1] = y;
            this.hasPointerC = true;
        }
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    protected final void drawItems() {
        if (this.items != null) {
            int count = this.itemCount;

            for (int i = 0; i < count; i++) {
                // The focused item draws with state 1, and all others with state 0.
                this.drawItem(this.items[i], this.focusIndex == i ? 1 : 0);
            }
        }
    }

    // Returns the item whose bounds overlap the hit rectangle at (x, y) the most, or -1.
    private int findItemAt(Button2[] items, int x, int y) {
        // Scores each overlap as the covered share of the item's own area, times 65536 times 100.
        // A small button fully inside the hit rectangle therefore beats a large one partly
        // covered. For example, 50 of 100 pixels covered gives (50 << 16) / 100 * 100 = 3276800.
        // The strict comparison keeps the earlier item on a tie.
        int[] hitRect = MapRenderer.getHitRect(x, y, 0);
        int[] rect = new int[4];
        int result = -1;
        int count = this.itemCount;
        int bestScore = 0;

        for (int i = 0; i < count; i++) {
            rect[0] = items[i].bounds[0];
            rect[1] = items[i].bounds[1];
            rect[2] = items[i].bounds[2];
            rect[3] = items[i].bounds[3];
            int[] intersection = MapRenderer.intersectRects(rect, hitRect);
            if (intersection != null) {
                int area = MapRenderer.rectArea(rect);
                int intersectionArea = MapRenderer.rectArea(intersection);
                if (intersectionArea > 0) {
                    long score = ((long) intersectionArea << 16) / area * 100L;
                    if (score > bestScore) {
                        bestScore = (int) score;
                        result = i;
                    }
                }
            }
        }

        return result;
    }
}
