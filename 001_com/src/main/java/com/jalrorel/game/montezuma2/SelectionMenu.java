/*
 * A list of selectable entries, each stored as an id, a value and an enabled flag, that grows in
 * steps of 10. hitTest maps a key through ItemMenu.getColor to a previous or next move, using
 * actions 2 and 3 when wrap is 0 and actions 1 and 0 otherwise. Moves skip disabled entries unless
 * wrap is 1, and jump between the first and last entries at the ends. selectedValue returns the
 * stored value of an enabled selection, or -1.
 */
package com.jalrorel.game.montezuma2;

public class SelectionMenu extends LayoutBox {
	public int[][] items;
	public int selected;
	public int count;
	protected int growStep;
	protected int capacity;
	public int wrap;

	public SelectionMenu(
			ItemMenu parent,
			int x, int y,
			int width, int height,
			int wrap,
			int offsetX, int offsetY,
			int align) {
		super(parent, x, y, width, height, offsetX, offsetY, align, -1);

		this.growStep = 10;

		this.wrap = wrap;

		this.capacity = this.growStep;
	}

	public void addItem(int id, int value) {
		// Every add resets the selection to the first item.
		this.selected = 0;
		if (this.items == null) {
			this.items = new int[this.capacity][3];
		} else if (this.count >= this.capacity) {
			// Copies the row references into an array 10 rows larger.
			int[][] newItems = new int[this.capacity + this.growStep][3];
			for (int i = 0; i < this.capacity; i++) {
				newItems[i] = this.items[i];
			}
			this.items = newItems;
			this.capacity += this.growStep;
		}
		this.items[this.count][0] = id;
		// A negative value stores the item's position instead: the third item added gets 2.
		this.items[this.count][1] = (value < 0 ? this.count : value);
		this.items[this.count][2] = 1;
		this.count += 1;
	}

	public boolean selectPrevious() {
		boolean changed = true;
		int previous = this.selected;
		// From the first item it jumps to the last without checking the enabled flag.
		if (this.selected == 0) {
			this.selected = (this.count - 1);
		} else {
			changed = false;
			while (this.selected > 0) {
				this.selected -= 1;
				if ((this.wrap == 1) || (this.items[this.selected][2] == 1)) {
					changed = true;
					break;
				}
			}
			// If no enabled entry lies before the current one, the selection stays where it was
			// and false is returned.
			if (!changed) {
				this.selected = previous;
			}
		}
		return changed;
	}

	public boolean selectNext() {
		boolean changed = true;
		int previous = this.selected;
		if (this.selected == this.count - 1) {
			this.selected = 0;
		} else {
			changed = false;
			while (this.selected < this.count - 1) {
				this.selected += 1;
				if ((this.wrap == 1) || (this.items[this.selected][2] == 1)) {
					changed = true;
					break;
				}
			}
			if (!changed) {
				this.selected = previous;
			}
		}
		return changed;
	}

	@Override
	public boolean hitTest(int key) {
		boolean changed = false;

		ItemMenu screen = this.owner;
		int action = ItemMenu.getColor(key);
		if (this.wrap == 0) {
			if (action == 2) {
				changed = selectPrevious();
			} else if (action == 3) {
				changed = selectNext();
			}
		} else if (action == 1) {
			changed = selectPrevious();
		} else if (action == 0) {
			changed = selectNext();
		}
		return changed;
	}

	public int selectedValue() {
		int result = -1;
		if ((this.selected >= 0)
				&& (this.items[this.selected][2] == 1)) {
			result = this.items[this.selected][1];
		}
		return result;
	}
}
