package com.jalrorel.game.montezuma2;

import java.io.IOException;

/**
 * A pressable area of a Banner and the link it opens.
 */
final class BannerCell {
	public int x = 0;
	public int y = 0;
	public int width = 0;
	public int height = 0;
	public String url = null;

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}

	public void writeTo(GameDataOutput output) throws IOException {
		output.writeInt(x);
		output.writeInt(y);
		output.writeInt(width);
		output.writeInt(height);
		output.writeString(url);
	}

	public void readFrom(GameDataInput input) throws IOException {
		x = input.readInt();
		y = input.readInt();
		width = input.readInt();
		height = input.readInt();
		url = input.readString();
	}
}
