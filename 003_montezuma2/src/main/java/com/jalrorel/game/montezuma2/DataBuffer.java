/*
 * Serializes values to a fixed-size little-endian byte array and reads them back. One cursor,
 * readPos, is shared by writes and reads, and both constructors start it at 0. To read back what
 * was written, wrap toByteArray in the byte[] constructor. Byte arrays, strings and arrays carry a
 * 16-bit length prefix; null is written as length 0 and read back as null.
 */
package com.jalrorel.game.montezuma2;

public final class DataBuffer {

    private byte[] buffer;    
    /**
     * Single cursor for both reading and writing, so mixing reads and writes on one instance moves
     * the same position.
     */
    private int readPos;    
    private int capacity;
    /**
     * High-water mark of bytes written; toByteArray copies exactly this many bytes, however far
     * the cursor has moved back.
     */
    private int length;

    public DataBuffer(int size) {
        length = 0;
        buffer = new byte[size];
        capacity = size;
    }

    public DataBuffer(byte[] data) {
        buffer = data;
        capacity = length = buffer.length;
    }

    /**
     * Writes past capacity are dropped without error, so a value that overflows the buffer is
     * silently truncated.
     */
    public final void writeByte(byte data) {
        if (readPos < capacity) {
            buffer[readPos++] = data;
            if (readPos > length) {
                length = readPos;
            }
        }
    }

    /**
     * Least significant byte first: 0x12345678 is stored as 78 56 34 12, the order readInt
     * reassembles.
     */
    public final void writeInt(int data) {
        writeByte((byte) data);
        writeByte((byte) (data >> 8));
        writeByte((byte) (data >> 16));
        writeByte((byte) (data >>> 24));
    }

    public final void writeString(String data) {
        // getBytes uses the platform default charset, and readString decodes with the same
        // default. The length prefix counts bytes, not chars.
        writeBytes(data.getBytes());
    }

    public final void writeShort(short data) {
        writeByte((byte) data);
        writeByte((byte) (data >> 8));
    }

    public final void writeBoolean(boolean data) {
        if (data) {
            writeByte((byte) 1);
        } else {
            writeByte((byte) 0);
        }
    }

    public final void writeBytes(byte[] data) {
        if (data == null) {
            writeShort((short) 0);
        } else {
            // The count is cast to short and readers mask it with 65535, so lengths up to 65535
            // round-trip; a length of 70000 would be stored as 4464.
            writeShort((short) data.length);

            for (int i = 0; i < data.length; i++) {
                writeByte(data[i]);
            }
        }
    }

    public final void writeIntArray(int[] data) {
        if (data == null) {
            writeShort((short) 0);
        } else {
            writeShort((short) data.length);

            for (int i = 0; i < data.length; i++) {
                writeInt(data[i]);
            }
        }
    }

    /**
     * Writes at most size elements and only the low byte of each, for example 300 is stored as 44.
     * The layout (16-bit count, then one byte per element) matches readBytes, not readIntArray.
     */
    public final void writeIntArray(int[] data, int size) {
        if (data == null) {
            writeShort((short) 0);
        } else {
            if (data.length > size) {
                writeShort((short) size);
            } else {
                writeShort((short) data.length);
                size = data.length;
            }
            for (int i = 0; i < size; i++) {
                writeByte((byte) data[i]);
            }
        }
    }

    public final void writeBooleanArray(boolean[] data) {
        if (data == null) {
            writeShort((short) 0);
        } else {
            writeShort((short) data.length);

            for (int i = 0; i < data.length; i++) {
                if (data[i]) {
                    writeByte((byte) 1);
                } else {
                    writeByte((byte) 0);
                }
            }
        }
    }

    public final byte[] toByteArray() {

        // An empty buffer gives null rather than a zero-length array.
        if (length == 0) {
            return null;
        }

        byte[] data = new byte[length];

        System.arraycopy(buffer, 0, data, 0, length);

        return data;
    }

    public final int readByte() {

        // The mask yields 0..255; reading past the end of the array throws
        // ArrayIndexOutOfBoundsException.
        return buffer[readPos++] & 255;
    }

    public final boolean readBoolean() {
        return readByte() != 0;
    }

    public final short readShort() {
        int sh = readByte();
        sh |= readByte() << 8;

        return (short) sh;
    }

    public final int readInt() {
        int i = readByte();
        i |= readByte() << 8;
        i |= readByte() << 16;

        i |= readByte() << 24;

        return i;
    }

    public final byte[] readBytes() {

        byte[] data;
        // Masking reads the prefix as unsigned, 0..65535.
        int len = readShort() & 65535;

        // Null and an empty array were both written as length 0, so both come back as null.
        if (len == 0) {
            data = null;
        } else {
            data = new byte[len];

            for (int i = 0; i < len; i++) {
                data[i] = (byte) readByte();
            }
        }

        return data;
    }

    public final int[] readIntArray() {

        int[] result;
        int len = readShort() & 65535;

        if (len == 0) {
            result = null;
        } else {
            result = new int[len];

            for (int i = 0; i < len; i++) {
                result[i] = readInt();
            }
        }

        return result;
    }

    public final boolean[] readBooleanArray() {

        boolean[] result;
        int len = readShort() & 65535;

        if (len == 0) {
            result = null;
        } else {
            result = new boolean[len];

            for (int i = 0; i < len; i++) {

                result[i] = readByte() != 0;
            }
        }

        return result;
    }

    public final String readString() {
        byte[] data = readBytes();
        // A null or empty payload becomes "", so null strings do not survive a round trip.
        return data == null ? "" : new String(data);
    }
}
