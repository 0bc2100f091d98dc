/*
 * Reads values in the format GameDataOutput writes. Each string arrives as one UTF record that is
 * decoded with GameConfig.cipherKey, and an array is an int count followed by that many strings. A
 * fixed marker string stands for null and is turned back into null.
 */
package javax.microedition.core;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.AppUtils;

public class GameDataInput
        extends DataInputStream {
    public GameDataInput(InputStream in) {
        super(in);
    }

    /**
     * Reads in 1 KB chunks until end of stream; an empty stream gives an empty array, never null.
     */
    public final byte[] readAllBytes()
            throws IOException {
        byte[] b = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (; ; ) {
            int l = read(b);
            if (l == -1) {
                break;
            }
            bos.write(b, 0, l);
        }
        return bos.toByteArray();
    }

    public final String readString()
            throws IOException {
        String value = AppUtils.decodeString(AppUtils.decodeWithKey(readUTF(), GameConfig.cipherKey, false), false);
        // Any stored string equal to the marker reads back as null, so the marker itself cannot be
        // stored as text.
        return "_1dRe3seTv3_".equals(value) ? null : value;
    }

    public final String[] readStringArray()
            throws IOException {
        // A count of 0 gives an empty array, so a null array written by GameDataOutput reads back
        // empty.
        int count = readCount();
        String[] arr = new String[count];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = readString();
        }
        return arr;
    }

    private final int readCount()
            throws IOException {
        return readInt();
    }
}
