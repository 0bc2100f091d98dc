/*
 * Opens the zip file whose path is element 0 of a String array and reads the entry named by
 * element 1. getItem maps byte codes to values: 2 gives that entry name, 13 a new ZipArchiveEntry,
 * and other codes null. validate stores that entry's CRC-32 as a decimal string in the static
 * tags[1].
 */
package com.jalrorel.game.montezuma2;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ZipArchive extends ZipFile {

	public Object config;

	public static Object tags[] = new String[3];

	private ZipArchiveEntry entry;

	public ZipArchive(Object obj) throws IOException {
		super(((String[]) obj)[0]);
		config = null;
		// config must be set before the next line, because ZipArchiveEntry reads the entry name
		// through getItem(2), which reads config.
		config = obj;
		entry = (ZipArchiveEntry) getItem((byte) 13);
	}

	protected Object getItem(byte byte0) {
		switch (byte0) {
                    case 2:
			return ((String[]) (String[]) config)[1];

                    case 13:
			return new ZipArchiveEntry(this);

                    default:
			return null;
		}
	}

	public TextFont validate() {
		TextFont textfont = TextFont.getDefaultFont();
		tags[1] = entry.getChecksum() + "";
		if (tags[1] != null && !(((String) getItem((byte) 3)).startsWith((String) tags[1]))) {
			return TextFont.getDefaultFont();
		} else {
			return textfont;
		}
	}
}
