/*
 * Holds an optional image, an optional array of hit-test cells and a label, and moves them through
 * a game data stream. findCell does the hit test, and writeTo and readFrom use one fixed order: an
 * image flag and image, a cells flag with count and cells, then the label.
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;

final class Banner {
	public ImageData image;
	public BannerCell[] cells;
	public String label;

	{
		image = null;
		cells = null;
		label = null;
	}

	public Banner() {
	}

	public Banner(ImageData _image, BannerCell[] _fields, String _label) {
		image = _image;
		cells = _fields;
		label = _label;
	}

	/**
	 * Scans in array order, skips null slots and returns the first cell containing the point, so
	 * earlier cells win where cells overlap.
	 */
	public BannerCell findCell(int x, int y) {
		if (cells != null)
			for (int i = 0; i < cells.length; i++) {
				BannerCell f = cells[i];

				if (f != null && f.contains(x, y))
					return f;
			}

		return null;
	}

	/**
	 * Each optional part is preceded by a boolean presence flag, which lets readFrom tell whether
	 * to read it.
	 */
	public void writeTo(GameDataOutput output) throws IOException {
		output.writeBoolean(image != null);

		if (image != null)
			image.writeTo(output);

		output.writeBoolean(cells != null);

		if (cells != null) {
			output.writeInt(cells.length);

			for (int i = 0; i < cells.length; i++)
				cells[i].writeTo(output);
		}

		output.writeString(label);
	}

	/**
	 * Must read in exactly the order writeTo wrote. When a flag is false the field keeps whatever
	 * value it already had.
	 */
	public void readFrom(GameDataInput input) throws IOException {
		if (input.readBoolean())
			image = ImageData.read(input);

		if (input.readBoolean()) {
			// The array length comes from the stream, and each slot is filled with a fresh cell
			// read in place.
			cells = new BannerCell[input.readInt()];

			for (int i = 0; i < cells.length; i++) {
				cells[i] = new BannerCell();
				cells[i].readFrom(input);
			}
		}

		label = input.readString();
	}

	@Override
	public String toString() {
		return GameConfig.debugMode ? ("[Banner: {" + image + " | " + label + " | " + cells + "}]")
				: super.toString();
	}

	/**
	 * Builds an empty banner and fills it from the stream.
	 */
	public static final Banner read(GameDataInput input) throws IOException {
		Banner b = new Banner();
		b.readFrom(input);
		return b;
	}
}
