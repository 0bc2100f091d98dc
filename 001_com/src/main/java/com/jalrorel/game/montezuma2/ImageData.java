package com.jalrorel.game.montezuma2;

import java.io.IOException;

/**
 * The picture of a Banner: where AsyncImage loads it from, its size and its cache version.
 */
final class ImageData {
	public String url = null;
	public int width = 0;
	public int height = 0;
	public String version = null;

	public void writeTo(GameDataOutput output) throws IOException {
		output.writeString(url);
		output.writeInt(width);
		output.writeInt(height);
		output.writeString(version);
	}

	public static final ImageData read(GameDataInput input) throws IOException {
		ImageData d = new ImageData();
		d.url = input.readString();
		d.width = input.readInt();
		d.height = input.readInt();
		d.version = input.readString();
		return d;
	}
}
