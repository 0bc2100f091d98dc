/*
 * Wraps the zip entry whose name the archive resolves, keeping the archive so closeAndGetCrc can
 * read that entry's CRC, close the archive while ignoring any failure, and return the CRC.
 */
package com.jalrorel.game.montezuma2;

import java.util.zip.ZipEntry;

final class ArchiveEntry extends ZipEntry
{
	private ZipArchive archive = null;
	
	ArchiveEntry(ZipArchive archive) {
		this(archive, (byte)0);
    }
    
	private ArchiveEntry(ZipArchive archive, byte tag)
    {
        super(archive.getEntry((String)archive.resolveName((byte)2)));

		this.archive = archive;
    }
	
	public final int closeAndGetCrc()
    {
        int crc = (int)this.getCrc();

        try
        {
            this.archive.close();
        }
        catch (Exception ignored)
        {
        }

        return crc;
    }
}
