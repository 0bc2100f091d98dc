/*
 * Keeps a growable list of touch areas for one menu, draws them and turns pointer coordinates into
 * item activations. Every add method ends in insertEntry, which appends the entry and assigns its
 * id. updateFocus marks the item best covered by a touch, after shifting by originX and originY;
 * onPointerRelease fires onItemActivated only when the release lands on that same item. Subclasses
 * can override the empty hooks and the draw methods.
 */
package unnamed;

public class MenuView {
    protected int originX, originY;
    protected int lastX, lastY;
    protected boolean pressedFlag;
    protected boolean draggedFlag;
    protected boolean releasedFlag;
    protected HitArea[] items;
    protected int itemCount;
    protected int width;
    protected int height;
    protected int pinnedX;
    protected boolean pinnedXSet;
    protected int pinnedY;
    protected boolean pinnedYSet;
    /**
     * Index into items of the highlighted entry, or -1 for none; drawAll draws it with state 1 and
     * onPointerRelease clears it.
     */
    protected int focusIndex = -1;
    protected int pressedIndex = -1;
    protected int[] downPoint = new int[]{0, 0};
    protected int[] dragPoint = new int[]{0, 0};
    protected int[] upPoint = new int[]{0, 0};
    /**
     * items starts with growStep slots and grows by growStep each time it fills, so 10, 20, 30 and
     * so on.
     */
    protected int growStep = 10;
    protected int capacity = growStep;
    protected int anchorIndex;

    public void onShow() {
    }

    public void onHide() {
    }

    public void onTick() {
    }

    public void onReset() {
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void addItemFromBounds(int[] bounds, int id, int iconId, int offsetX, int offsetY) {
        this.addItemWithIcon(bounds[0], bounds[1], bounds[2], bounds[3], id, iconId, offsetX, offsetY);
    }

    public void addItem(int x, int y, int w, int h, int id) {
        this.addItemWithKey(x, y, w, h, id, -1, 0, 0, 0);
    }

    public void addItemWithIcon(int x, int y, int w, int h, int id, int iconId, int offsetX, int offsetY) {
        this.addItemWithKey(x, y, w, h, id, -1, iconId, offsetX, offsetY);
    }

    public void addItemWithKey(int x, int y, int w, int h, int id, int keyId, int iconId, int offsetX, int offsetY) {
        // keyId doubles as the slot given to insertEntry, so -1 lets the item take its insertion
        // index as id.
        this.insertEntry(new ButtonItem(this, x, y, w, h, id, keyId, 0, iconId, offsetX, offsetY), keyId);
    }

    public void addItemFull(int x, int y, int w, int h, int id, int keyId, int iconId, int offsetX, int offsetY, int flags) {
        this.insertEntry(new ButtonItem(this, x, y, w, h, id, keyId, iconId, offsetX, offsetY, flags), keyId);
    }

    public void addEntry(HitArea entry) {
        // A non-negative id is kept as is; a negative one is replaced with the entry's index.
        this.insertEntry(entry, entry.id >= 0 ? entry.id : -1);
    }

    public void insertEntry(HitArea entry, int slot) {
        // Every insert resets focus: to none when fastPuzzleEnabled, otherwise to the first item.
        this.focusIndex = (GameMain.fastPuzzleEnabled ? -1 : 0);
        if (this.items == null) {
            this.items = new HitArea[this.capacity];
        } else if (this.itemCount >= this.capacity) {
            // With capacity 10, the eleventh insert allocates 20 slots and copies the first 10
            // across.
            HitArea[] newItems = new HitArea[this.capacity + this.growStep];

            for (int i = 0; i < this.capacity; i++) {
                newItems[i] = this.items[i];
            }

            this.items = newItems;
            this.capacity += this.growStep;
        }

        // Explicit slots are not checked against other entries, so two items can end up with the
        // same id.
        entry.id = slot < 0 ? this.itemCount : slot;
        this.items[this.itemCount] = entry;
        ++this.itemCount;
    }

    protected void drawButton(ButtonItem item, int state) {
        // Items with a negative iconId are skipped, and a textId of -1 draws the frame without a
        // label.
        if (item.iconId >= 0) {
            // Width and height come from bounds[2] minus bounds[0] and bounds[3] minus bounds[1],
            // treating the later entries as right and bottom edges.
            int itemWidth = item.bounds[2] - item.bounds[0];
            int itemHeight = item.bounds[3] - item.bounds[1];
            String label = null;
            if (item.textId != -1) {
                label = (item.textId == 529 ? "  " : "") + Localization.get("T" + item.textId);
            }

            SpriteRenderer.drawFrame(item.bounds[0], item.bounds[1], itemWidth, itemHeight, label, item.iconId, state);
        }
    }

    protected void drawItem(HitArea entry, int state) {
        if (entry instanceof ButtonItem) {
            this.drawButton((ButtonItem) entry, state);
        }

    }

    protected void drawAll() {
        if (this.items != null) {
            int count = this.itemCount;

            for (int i = 0; i < count; ++i) {
                HitArea entry = this.items[i];
                this.drawItem(entry, this.focusIndex == i ? 1 : 0);
            }
        }

    }

    // Picks the item whose area is covered most by the touch rectangle
    public int findBestMatch(HitArea[] entries, int x, int y) {
        int[] hitRect = SpriteRenderer.makeRect(x, y, 0);
        int[] scratchRect = new int[4];

        // Score is the overlap over the entry's own area in 16.16 fixed point, times 100, so a
        // small fully covered item beats a large partly covered one; ties keep the earlier index.
        int maxOverlap = 0;
        int bestIndex = -1;
        int count = this.itemCount;

        // Loops to itemCount rather than entries.length, so entries must hold at least itemCount
        // items.
        for (int i = 0; i < count; ++i) {
            scratchRect[0] = entries[i].bounds[0];
            scratchRect[1] = entries[i].bounds[1];
            scratchRect[2] = entries[i].bounds[2];
            scratchRect[3] = entries[i].bounds[3];
            int[] overlap = SpriteRenderer.intersectRect(scratchRect, hitRect);
            if (overlap != null) {
                int entryArea = SpriteRenderer.rectArea(scratchRect);
                int overlapArea = SpriteRenderer.rectArea(overlap);
                if (overlapArea > 0) {
                    // Example: an entry of area 400 with overlap 100 scores 100 * 65536 / 400 =
                    // 16384, times 100 = 1638400; full coverage scores 6553600.
                    long percent = ((long) overlapArea * 65536L / entryArea) * 100L;
                    if (percent > maxOverlap) {
                        maxOverlap = (int) percent;
                        bestIndex = i;
                    }
                }
            }
        }

        return bestIndex;
    }

    public static final int resolveId(int id) {
        return Gamelet.game.resolve(id);
    }

    public void setAnchorIndex(int index) {
        this.anchorIndex = index;
    }

    public void resetAnchorIndex(int index) {
        this.anchorIndex = 0;
    }

    public final void setPinnedX(int x) {
        this.pinnedXSet = true;
        this.pinnedX = x;
    }

    public final void setPinnedY(int y) {
        this.pinnedYSet = true;
        this.pinnedY = y;
    }

    public void updateFocus(int x, int y) {
        if (this.items != null) {
            this.focusIndex = this.findBestMatch(this.items, x - this.originX, y - this.originY);
        }
    }

    public void onPointerDrag(int x, int y) {
    }

    public void onPointerRelease(int x, int y) {
        if (this.items != null) {
            this.pressedIndex = this.findBestMatch(this.items, x - this.originX, y - this.originY);
            // Releasing over a different item than the focused one cancels the press instead of
            // activating anything.
            if (this.pressedIndex != this.focusIndex) {
                this.pressedIndex = -1;
            }

            if (this.pressedIndex >= 0) {
                this.onItemActivated(this.items[this.pressedIndex]);
            }

            this.focusIndex = -1;
        }

    }

    /**
     * Each pointer recorder does nothing unless fastPuzzleEnabled; lastX and lastY track whichever
     * point was stored most recently, and the flags are set here but not cleared.
     */
    public final void setDownPoint(int x, int y) {
        if (GameMain.fastPuzzleEnabled) {
            this.lastX = x;
            this.lastY = y;
            this.downPoint[0] = x;
            this.downPoint[1] = y;
            this.pressedFlag = true;
        }
    }

    public final void setDragPoint(int x, int y) {
        if (GameMain.fastPuzzleEnabled) {
            this.lastX = x;
            this.lastY = y;
            this.dragPoint[0] = x;
            this.dragPoint[1] = y;
            this.draggedFlag = true;
        }
    }

    public final void setUpPoint(int x, int y) {
        if (GameMain.fastPuzzleEnabled) {
            this.lastX = x;
            this.lastY = y;
            this.upPoint[0] = x;
            this.upPoint[1] = y;
            this.releasedFlag = true;
        }
    }

    public void onItemActivated(HitArea hitArea) {
    }
}
