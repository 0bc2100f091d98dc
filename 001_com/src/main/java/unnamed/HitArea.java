/*
 * Keeps one rectangular hit region of a MenuView, placed by alignment bits relative to the owner's
 * size, with its center precomputed; accepts returns false for every key code.
 */
package unnamed;

public class HitArea {
	public int[] bounds;

	public int[] center = new int[2];

	public int id;

	protected MenuView owner;

	public boolean active;

	/**
	 * Bounds are left, top, right and bottom. upId is used as the width, leftId as the height, and
	 * rightId and downId are subtracted from the anchor. For example, owner width 240, x 10 and
	 * align 0x1 give an anchor x of 130.
	 */
	public HitArea(final MenuView widget, int x, int y, final int upId, final int downId, final int rightId,
			final int leftId, final int alignment, final int id) {
		owner = widget;
		this.id = id;
		active = true;
		final int actualWidth = owner.width;
		final int actualHeight = owner.height;
		int left = x;
		if ((alignment & 0x8) == 8) {// right
			left = actualWidth - x;
		} else if ((alignment & 0x1) == 1) {// center
			left = (actualWidth >> 1) + x;
		}
		int up = y;
		if ((alignment & 0x20) == 32) {// down
			up = actualHeight - y;
		} else if ((alignment & 0x2) == 2) {// middle
			up = (actualHeight >> 1) + y;
		}
		bounds = new int[4];
		bounds[0] = left - rightId;
		bounds[1] = up - downId;
		bounds[2] = bounds[0] + upId;
		bounds[3] = bounds[1] + leftId;
		center[0] = bounds[0] + (upId >> 1);
		center[1] = bounds[1] + (leftId >> 1);
	}

	public boolean accepts(final int keyCode) {

		return false;
	}

}
