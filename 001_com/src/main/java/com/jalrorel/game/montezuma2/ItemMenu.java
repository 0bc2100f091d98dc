/*
 * Holds a growable array of layout boxes that form a menu, draws them, and turns pointer presses
 * and releases into item selections. The addTextItem variants wrap bounds and frame values in an
 * ItemSprite and funnel into insertItem, which appends the box and assigns its commandId.
 * onPressAt stores the index of the box under the point, relative to offsetX/offsetY, in selected.
 * onReleaseAt calls onItemSelected only when the release hits that same box, then clears selected.
 * drawItems passes 1 for the selected index so drawTextItem can draw it highlighted. The set*Point
 * methods record raw pointer positions and flags only while GameSession.fastPuzzleEnabled is set.
 */
package com.jalrorel.game.montezuma2;

public class ItemMenu {
	protected LayoutBox[] items;

	protected int selected = -1, hovered = -1;
	protected int lastX, lastY;

	protected boolean pressedFlag;
	protected boolean releasedFlag;
	protected boolean draggedFlag;

	protected int[] pressedPos = { 0, 0 };
	protected int[] releasedPos = { 0, 0 };
	protected int[] draggedPos = { 0, 0 };

	protected int itemCount, growStep = 10;
	protected int offsetX, offsetY, width, height;
	protected int focus;
	protected int dragX, dragY;
	protected boolean dragXSet, dragYSet;

	protected int capacity = growStep;

	public void onShow() {
	}

	public void onHide() {
	}

	public void onUpdate() {
	}

	public void onPaint() {
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void addTextItemRect(int[] bounds, int startFrame, int endFrame,
			int pt, int func) {
		addTextItemPadded(bounds[0], bounds[1], bounds[2], bounds[3],
				startFrame, endFrame, pt, func);
	}

	public void addTextItem(int left, int top, int right, int bottom,
			int startFrame) {
		// Passes frameInc -1, so insertItem stores the item's array position as its commandId;
		// endFrame, pt and func are all 0.
		addTextItemStyled(left, top, right, bottom, startFrame, -1, 0, 0, 0);
	}

	public void addTextItemPadded(int left, int top, int right, int bottom,
			int startFrame, int endFrame, int pt, int func) {
		// Also passes frameInc -1, so commandId is again the array position.
		addTextItemStyled(left, top, right, bottom, startFrame, -1, endFrame,
				pt, func);
	}

	public void addTextItemStyled(int left, int top, int right, int bottom,
			int startFrame, int frameInc, int endFrame, int pt, int func) {
		// frameInc doubles as the insert index, so a non-negative frameInc becomes the item's
		// commandId.
		insertItem(new ItemSprite(this, left, top, right, bottom, startFrame,
				frameInc, 0, endFrame, pt, func), frameInc);
	}

	public void addTextItemFull(int left, int top, int right, int bottom,
			int startFrame, int frameInc, int stretchH, int stretchV,
			int endFrame, int pt) {
		insertItem(new ItemSprite(this, left, top, right, bottom, startFrame,
				frameInc, stretchH, stretchV, endFrame, pt), frameInc);
	}

	public void addItem(LayoutBox item) {
		// Keeps an existing non-negative commandId; otherwise -1 makes insertItem assign the array
		// position.
		insertItem(item, item.commandId >= 0 ? item.commandId : -1);
	}

	/**
	 * Items are always appended at the end. index only sets commandId; a negative index stores the
	 * item's array position instead. When full, the array grows by growStep, so the 11th insert
	 * turns capacity 10 into 20.
	 */
	public void insertItem(LayoutBox item, int index) {
		// Inserting resets the pressed item: -1 while GameSession.fastPuzzleEnabled is set, otherwise
		// 0.
		if (GameSession.fastPuzzleEnabled) {
			selected = -1;
		} else {
			selected = 0;
		}

		if (items == null) {
			items = new LayoutBox[capacity];
		} else if (itemCount >= capacity) {
			LayoutBox[] tmp = new LayoutBox[capacity + growStep];
			// Copies the old capacity slots, which at this point are all filled because itemCount
			// has reached capacity.
			for (int i = 0; i < capacity; i++) {
				tmp[i] = items[i];
			}
			items = tmp;
			capacity += growStep;
		}

		item.commandId = index < 0 ? itemCount : index;
		items[itemCount] = item;
		++itemCount;
	}

	protected void drawTextItem(ItemSprite item, int param) {
		// A negative endFrame suppresses drawing entirely; width and height are right minus left
		// and bottom minus top.
		if (item.endFrame >= 0) {
			int width = item.bounds[2] - item.bounds[0];
			int height = item.bounds[3] - item.bounds[1];
			String text = null;
			// startFrame -1 means no label, so drawFramedBox gets null text; any other value is
			// looked up as the string key "T" followed by the number.
			if (item.startFrame != -1) {
				text = (item.startFrame == 529 ? "  " : "")
						+ LocalizedStrings.get("T" + item.startFrame);
			}

			TileMapRenderer.drawFramedBox(item.bounds[0], item.bounds[1],
					width, height, text, item.endFrame, param);
		}
	}

	protected void drawItem(LayoutBox item, int param) {
		if (item instanceof ItemSprite) {
			drawTextItem((ItemSprite) item, param);
		}
	}

	protected void drawItems() {
		if (items != null) {
			int i = 0, n = itemCount;
			while (i < n) {
				// Passes 1 only for the pressed index, so with selected at -1 every item is drawn
				// with 0.
				drawItem(items[i], selected == i ? 1 : 0);
				++i;
			}
		}
	}

	/**
	 * Scores each item by its overlap share, ((isectArea << 16) / itemArea) * 100, and keeps the
	 * highest. Example: an overlap of 1 scores 65500 against an area of 100 but 16300 against an
	 * area of 400, so the smaller box wins. Only a strictly higher score replaces the best, so on
	 * a tie the earlier item wins. Returns -1 when nothing overlaps with positive area. It loops
	 * to itemCount, so the passed array needs at least that many entries.
	 */
	public int findItemAt(LayoutBox[] items, int x, int y) {
		int i = 0, itemRect[] = new int[4];
		int bestIsect = 0, index = -1;
		int pressedRect[] = TileMapRenderer.makeSquareRect(x, y, 0);

		while (i < itemCount) {
			itemRect[0] = items[i].bounds[0];
			itemRect[1] = items[i].bounds[1];
			itemRect[2] = items[i].bounds[2];
			itemRect[3] = items[i].bounds[3];

			int isect[] = TileMapRenderer.intersectRects(itemRect, pressedRect);
			if (isect != null) {
				int itemArea = TileMapRenderer.rectArea(itemRect);
				int isectArea = TileMapRenderer.rectArea(isect);
				if (isectArea > 0) {
					long p = ((long) isectArea << 16) / itemArea * 100;
					if (p > bestIsect) {
						bestIsect = (int) p;
						index = i;
					}
				}
			}
			++i;
		}
		return index;
	}

	public static final int getColor(int i) {
		return Gamelet.game.mapKeyCode(i);
	}

	public void setFocus(int id) {
		focus = id;
	}

	public void clearFocus(int id) {
		// The id is ignored; focus is always reset to 0.
		focus = 0;
	}

	public final void setDragX(int x) {
		// The flag records that dragX holds a value, since 0 is also a valid coordinate.
		dragXSet = true;
		dragX = x;
	}

	public final void setDragY(int y) {
		dragYSet = true;
		dragY = y;
	}

	public void onPressAt(int x, int y) {
		if (items != null) {
			// Converts screen coordinates to menu-local ones by subtracting offsetX/offsetY before
			// hit testing.
			selected = findItemAt(items, x - offsetX, y - offsetY);
		}
	}

	public void onMove(int x, int y) {
	}

	public void onItemSelected(LayoutBox item) {
	}

	public void onReleaseAt(int x, int y) {
		if (items != null) {
			hovered = findItemAt(items, x - offsetX, y - offsetY);
			// Dropping hovered when it differs from the pressed item cancels a press that is
			// dragged onto another item before release.
			if (hovered != selected) {
				hovered = -1;
			}

			if (hovered >= 0) {
				onItemSelected(items[hovered]);
			}

			// Cleared after every release, whether or not an item fired.
			selected = -1;
		}
	}

	/**
	 * The point is recorded only while GameSession.fastPuzzleEnabled is set; otherwise it is dropped.
	 * The same holds for the release and drag setters below.
	 */
	public final void setPressPoint(int x, int y) {
		if (GameSession.fastPuzzleEnabled) {
			lastX = x;
			lastY = y;
			pressedPos[0] = x;
			pressedPos[1] = y;
			pressedFlag = true;
		}
	}

	public final void setReleasePoint(int x, int y) {
		if (GameSession.fastPuzzleEnabled) {
			lastX = x;
			lastY = y;
			releasedPos[0] = x;
			releasedPos[1] = y;
			releasedFlag = true;
		}
	}

	public final void setDragPoint(int x, int y) {
		if (GameSession.fastPuzzleEnabled) {
			lastX = x;
			lastY = y;
			draggedPos[0] = x;
			draggedPos[1] = y;
			draggedFlag = true;
		}
	}
}
