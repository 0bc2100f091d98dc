/*
 * Keeps a growable list of menu entries and moves a cursor over them when a point, resolved
 * through MenuView, asks for a step. addEntry appends rows and resets the cursor to 0,
 * prevSelectable and nextSelectable move it with wrap-around, and getSelectedValue reports the id
 * under it.
 */
package unnamed;

public class ChoiceList extends HitArea {
    public int mode;
    public int count;
    public int cursor;

    /**
     * Each row is {point, id, enabled flag}; only rows below count are filled, and addEntry always
     * writes the flag as 1.
     */
    public int[][] entries;
    protected int capacity;
    protected int initialCapacity = 10;


    public ChoiceList(MenuView menu, int x, int y, int w, int h, int id, int itemCount, int selectedIndex, int mode) {
        super(menu, x, y, w, h, itemCount, selectedIndex, mode, -1);
        // The mode field takes the id argument; the mode argument goes only to the superclass
        // constructor.
        this.mode = id;
        this.capacity = this.initialCapacity;
    }

    public void addEntry(int point, int id) {
        this.cursor = 0;
        if (this.entries == null) {
            this.entries = new int[this.capacity][3];
        } else if (this.count >= this.capacity) {
            int[][] newps = new int[(this.capacity + this.initialCapacity)][3];
            for (int i = 0; i < this.capacity; i++) {
                newps[i] = this.entries[i];
            }
            this.entries = newps;
            this.capacity += this.initialCapacity;
        }
        this.entries[this.count][0] = point;
        // A negative id stores the entry's own index, so a third entry added with id -1 gets id 2.
        this.entries[this.count][1] = id < 0 ? this.count : id;
        this.entries[this.count][2] = 1;
        this.count++;
    }

    public boolean prevSelectable() {
        int old = this.cursor;
        if (this.cursor != 0) {
            while (this.cursor > 0) {
                this.cursor--;
                if (this.mode == 1 || this.entries[this.cursor][2] == 1) {
                    return true;
                }
            }
            // No enabled entry before the cursor, so it is restored and false reports that nothing
            // moved; mode 1 treats every entry as enabled.
            this.cursor = old;
            return false;
        }
        // From the first entry it wraps to the last without checking that entry's flag.
        this.cursor = this.count - 1;
        return true;
    }

    public boolean nextSelectable() {
        int old = this.cursor;
        if (this.cursor != this.count - 1) {
            while (this.cursor < this.count - 1) {
                this.cursor++;
                if (this.mode == 1 || this.entries[this.cursor][2] == 1) {
                    return true;
                }
            }
            this.cursor = old;
            return false;
        }
        this.cursor = 0;
        return true;
    }


    @Override
    public boolean accepts(int point) {
        MenuView menu = owner;
        int value = MenuView.resolveId(point);
        // Mode 0 steps on resolved ids 2 and 3, any other mode on 1 and 0; every other id is
        // refused.
        if (this.mode == 0) {
            if (value == 2) {
                return prevSelectable();
            }
            if (value == 3) {
                return nextSelectable();
            }
        } else {
            if (value == 1) {
                return prevSelectable();
            }
            if (value == 0) {
                return nextSelectable();
            }
        }
        return false;
    }


    public int getSelectedValue() {
        // Gives -1 when the cursor is negative or its entry is not flagged 1.
        return this.cursor < 0 || this.entries[this.cursor][2] != 1 ? -1 : this.entries[this.cursor][1];
    }
}
