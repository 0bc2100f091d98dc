/*
 * A hit area that also stores a column, taken from the type argument, and a row, taken from the
 * index argument; the shorter constructor passes tag -1 and row 0.
 */
package unnamed;

public class BallSprite extends HitArea {
	public int column;
	public int row;

	public BallSprite(MenuView parent, int x, int y, int width, int height, int type,
			int actionId, int imageRef, int animIndex) {
		this(parent, x, y, width, height, type, -1, 0, actionId, imageRef,
				animIndex);
	}

	public BallSprite(MenuView parent, int x, int y, int width, int height, int type,
			int tag, int index, int actionId, int imageRef, int animIndex) {
		super(parent, x, y, width, height, actionId, imageRef, animIndex, tag);
		this.column = type;
		this.row = index;
	}
}
