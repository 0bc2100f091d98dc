/*
 * Writes strings and string arrays in the format GameDataInput reads. Each string is turned into
 * bytes, combined with GameConfig.cipherKey, and written with writeUTF; a fixed marker is written
 * in place of null.
 */
package javax.microedition.core;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.AppUtils;

public class GameDataOutput
        extends DataOutputStream {
    public GameDataOutput(OutputStream out) {
        super(out);
    }

    public final void writeString(String value)
            throws IOException {
        // Null becomes the marker before encoding, so it round-trips as null through
        // GameDataInput.readString.
        String encoded = AppUtils.applyKey(AppUtils.toUtfBytes(value == null ? "_1dRe3seTv3_" : value, false), GameConfig.cipherKey);
        writeUTF(encoded);
    }

    public final void writeStringArray(String[] arr)
            throws IOException {
        // Null and empty arrays both write count 0 and both read back as an empty array.
        if (arr == null) {
            writeCount(0);
        } else {
            writeCount(arr.length);
            for (int i = 0; i < arr.length; i++) {
                writeString(arr[i]);
            }
        }
    }

    private final void writeCount(int count)
            throws IOException {
        writeInt(count);
    }
}
