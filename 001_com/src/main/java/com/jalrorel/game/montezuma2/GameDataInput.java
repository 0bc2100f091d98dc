/*
 * DataInputStream with helpers for the game's string format: each string is read with readUTF,
 * hex-decoded with GameEngine2.sessionMode, then turned from UTF bytes back into text. String
 * arrays have an int count before their elements, and readAll drains the rest of the stream.
 */
package com.jalrorel.game.montezuma2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GameDataInput extends DataInputStream
{
    public GameDataInput(InputStream in)
    {
        super(in);
    }

    public final byte[] readAll()
            throws IOException
    {
        // Copies in 1024-byte chunks until the end of the stream; returns an empty array when
        // nothing remains.
        byte[] buff = new byte[1024];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int n;
        while ((n = read(buff)) != -1)
        {
            bytes.write(buff, 0, n);
        }
        return bytes.toByteArray();
    }

    public final String readString()
            throws IOException
    {
        String ss = Utils.fromUtfBytes(Utils.fromHexString(readUTF(), GameEngine2.sessionMode, false), false);
        // The marker string stands for a stored null
        return "_1dRe3seTv3_".equals(ss) ? null : ss;
    }

    public final String[] readStringArray()
            throws IOException
    {
        // A negative count makes the allocation throw NegativeArraySizeException; a null array
        // written by GameDataOutput comes back as an empty array, not null.
        String[] a = new String[readLength()];
        for (int i = 0; i < a.length; i++)
        {
            a[i] = readString();
        }
        return a;
    }

    private final int readLength()
            throws IOException
    {
        return readInt();
    }
}
