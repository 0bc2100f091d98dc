/*
 * Keeps a growable table of entries, each row holding a text id, a type and an enabled flag, plus
 * a selected index moved by previous and next. handleKey maps the KeyMapper direction to those
 * moves: directions 2 and 3 when direction is 0, else 1 and 0. At the ends both moves wrap
 * straight to the other end. Otherwise, when direction is not 1, they skip entries whose flag is
 * not 1.
 */
package com.jalrorel.game.montezuma2;

public final class SelectionList
extends Button2 {
    public int selected;
    public int[][] items;
    private int count;
    private int growStep = 10;
    private int direction;
    private int capacity;

    public SelectionList(UiContainer state, int x, int y, int orientation, int sel, int delta, int l1, int l3, int skin) {
        super(state, x, y, orientation, sel, 0, 0, 0, -1);
        // delta becomes direction, which picks the key pair and whether disabled entries are
        // skipped.
        this.direction = delta;
        this.capacity = this.growStep;
    }

    /**
     * Each add resets selected to 0; a negative type stores the row index instead, and new rows
     * start enabled. Full storage grows by growStep rows, copying row references.
     */
    public final void add(int text, int type) {
        this.selected = 0;
        if (this.items == null) {
            this.items = new int[this.capacity][3];
        } else if (this.count >= this.capacity) {
            int[][] tmp = new int[this.capacity + this.growStep][3];
            for (int i = 0; i < this.capacity; ++i) {
                tmp[i] = this.items[i];
            }
            this.items = tmp;
            this.capacity += this.growStep;
        }
        this.items[this.count][0] = text;
        this.items[this.count][1] = type >= 0 ? type : this.count;
        this.items[this.count][2] = 1;
        ++this.count;
    }

    /**
     * From index 0 it wraps to the last entry without checking its flag; if no enabled entry lies
     * before the current one, selected is restored and false is returned.
     */
    public final boolean previous() {
        int oldSel = this.selected;
        if (this.selected == 0) {
            this.selected = this.count - 1;
            return true;
        }
        do {
            if (this.selected <= 0) {
                this.selected = oldSel;
                return false;
            }
            --this.selected;
            if (this.direction == 1) {
                return true;
            }
        } while (this.items[this.selected][2] != 1);
        return true;
    }

    @Override
    public final boolean handleKey(int state) {
        int i = KeyMapper.instance.getDirection(state);
        if (this.direction == 0) {
            if (i == 2) {
                return this.previous();
            }
            if (i == 3) {
                return this.next();
            }
        } else {
            if (i == 1) {
                return this.previous();
            }
            if (i == 0) {
                return this.next();
            }
        }
        return false;
    }

    /**
     * From the last index it wraps to 0; otherwise, with rows 1 and 2 disabled and selected 0,
     * next lands on 3 when direction is not 1.
     */
    public final boolean next() {
        int oldSel = this.selected;
        if (this.selected == this.count - 1) {
            this.selected = 0;
            return true;
        }
        do {
            if (this.selected >= this.count - 1) {
                this.selected = oldSel;
                return false;
            }
            ++this.selected;
            if (this.direction == 1) {
                return true;
            }
        } while (this.items[this.selected][2] != 1);
        return true;
    }
}
