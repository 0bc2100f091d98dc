/*
 * Copies the archive entry named by getItem(2) and returns its CRC-32 as an int, closing the
 * archive in the process.
 */
package com.jalrorel.game.montezuma2;

import java.util.zip.ZipEntry;

class ZipArchiveEntry extends ZipEntry {

	ZipArchive archive;

	ZipArchiveEntry(ZipArchive s) {
		super(s.getEntry((String) s.getItem((byte) 2)));
		archive = null;
		archive = s;
	}

	public int getChecksum() {
		int i = (int) (getCrc() & 0xffffffffL);
		try {
			archive.close();
		} catch (Exception exception) {
		}
		return i;
	}
}
