/*
 * Writer side of GameDataInput: each string becomes UTF bytes, then hex text using
 * GameEngine2.sessionMode, then writeUTF output, and null is written as the marker string. Reader
 * and writer must run with the same session mode for strings to round-trip.
 */
package com.jalrorel.game.montezuma2;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GameDataOutput extends DataOutputStream
{
    public GameDataOutput(OutputStream out)
    {
        super(out);
    }

    public final void writeString(String s)
            throws IOException
    {
        writeUTF(Utils.toHexString(Utils.toUtfBytes((s == null) ? "_1dRe3seTv3_" : s, false), GameEngine2.sessionMode));
    }

    public final void writeStringArray(String[] a)
            throws IOException
    {
        if (a == null)
        {
            // Writes count 0, which GameDataInput reads back as an empty array.
            writeLength(0);
        }
        else
        {
            writeLength(a.length);
            for (int i = 0; i < a.length; i++)
            {
                writeString(a[i]);
            }
        }
    }

    private final void writeLength(int length)
            throws IOException
    {
        writeInt(length);
    }
}
