/*
 * Fixed-size byte buffer that serializes primitives, arrays and strings in little-endian order,
 * with one cursor shared by reads and writes. Arrays and strings are stored as a 16-bit count
 * followed by their elements. The readers undo that layout and return null, or "" for strings,
 * when the count is zero. toByteArray copies out bytes up to length, the furthest position ever
 * written.
 */
package unnamed;

public class ByteStream {
  /**
   * Writes advance this cursor too, so reading back what was written requires setting it to the
   * start first.
   */
  public int pos;
  /**
   * High-water mark of written bytes; rewinding pos and rewriting never shrinks it.
   */
  public int length;
  private byte[] data;
  private int capacity;

  public ByteStream(int capacity) {
    this.length = 0;
    this.data = new byte[capacity];
    this.capacity = capacity;
  }

  /**
   * Wraps the given array without copying, so writes change the caller's array; length and
   * capacity are the full array size.
   */
  public ByteStream(byte[] data) {
    this.data = data;
    this.length = data.length;
    this.capacity = this.length;
  }

  public byte[] toByteArray() {
    byte[] copy;
    // An empty stream yields null rather than a zero-length array.
    if (this.length == 0) {
      copy = null;
    } else {
      copy = new byte[this.length];
      System.arraycopy(this.data, 0, copy, 0, this.length);
    }
    return copy;
  }

  public int readUnsignedByte() {
    // Reads are checked only against the array size, not against length; reading past the array
    // throws ArrayIndexOutOfBoundsException.
    return this.data[this.pos++] & 0xff;
  }

  public byte readByte() {
    return (byte) readUnsignedByte();
  }

  public boolean readBoolean() {
    return readUnsignedByte() != 0;
  }

  // Little-endian 16-bit value.
  public short readShort() {
    // Example: bytes 0x34 then 0x12 give 0x1234. Counts above 0x7FFF come back negative, hence the
    // & 0xFFFF where lengths are read.
    return (short) (readUnsignedByte() | readUnsignedByte() << 8);
  }

  // Little-endian 32-bit value.
  public int readInt() {
    return readUnsignedByte() | readUnsignedByte() << 8 | readUnsignedByte() << 16 | readUnsignedByte() << 24;
  }

  // Arrays are prefixed with a 16-bit length; an empty array reads back as null.
  public byte[] readByteArray() {
    int len = readShort() & 0xFFFF;
    byte[] result;
    if (len == 0) {
      result = null;
    } else {
      result = new byte[len];
      for (int k = 0; k < len; k++) {
        result[k] = (byte) readUnsignedByte();
      }
    }
    return result;
  }

  public int[] readIntArray() {
    int len = readShort() & 0xFFFF;
    int[] result;
    if (len == 0) {
      result = null;
    } else {
      result = new int[len];
      for (int k = 0; k < len; k++) {
        result[k] = readInt();
      }
    }
    return result;
  }

  public boolean[] readBooleanArray() {
    int len = readShort() & 0xFFFF;
    boolean[] result;
    if (len == 0) {
      result = null;
    } else {
      result = new boolean[len];
      for (int k = 0; k < len; k++) {
        result[k] = readUnsignedByte() != 0;
      }
    }
    return result;
  }

  public String readString() {
    byte[] bytes = readByteArray();
    // Uses the platform default charset, as does writeString's getBytes.
    return bytes == null ? "" : new String(bytes);
  }

  // Writes are silently dropped once the buffer is full.
  public void writeByte(byte value) {
    if (this.pos < this.capacity) {
      this.data[this.pos++] = value;
      if (this.pos > this.length) {
        this.length = this.pos;
      }
    }
  }

  public void writeBoolean(boolean value) {
    if (value) {
      writeByte((byte) 1);
    } else {
      writeByte((byte) 0);
    }
  }

  public void writeShort(short value) {
    // Low byte first, the order that readShort expects.
    writeByte((byte) (value & 0xff));
    writeByte((byte) (value >> 8 & 0xff));
  }

  public void writeInt(int value) {
    writeByte((byte) (value & 0xff));
    writeByte((byte) (value >> 8 & 0xff));
    writeByte((byte) (value >> 16 & 0xff));
    writeByte((byte) (value >> 24 & 0xff));
  }

  public void writeByteArray(byte[] values) {
    int index = 0;
    if (values == null) {
      writeShort((short) 0);
    } else {
      // The count is cast to short, so it reads back correctly only up to 65535 elements.
      writeShort((short) values.length);
      for (; index < values.length; index++) {
        writeByte(values[index]);
      }
    }
  }

  public void writeBooleanArray(boolean[] values) {
    if (values == null) {
      writeShort((short) 0);
    } else {
      writeShort((short) values.length);
      for (int k = 0; k < values.length; k++) {
        if (values[k]) {
          writeByte((byte) 1);
        } else {
          writeByte((byte) 0);
        }
      }
    }
  }

  public void writeIntArray(int[] values) {
    int index = 0;
    if (values == null) {
      writeShort((short) 0);
    } else {
      writeShort((short) values.length);
      for (; index < values.length; index++) {
        writeInt(values[index]);
      }
    }
  }

  // Writes at most limit entries, each truncated to a single byte.
  public void writeIntArrayLimited(int[] values, int limit) {
    int index = 0;
    if (values == null) {
      writeShort((short) 0);
    } else {
      // The layout matches readByteArray: a count, then one byte per entry, so values outside
      // -128..127 lose their high bits.
      if (values.length > limit) {
        writeShort((short) limit);
      } else {
        writeShort((short) values.length);
        limit = values.length;
      }
      for (; index < limit; index++) {
        writeByte((byte) values[index]);
      }
    }
  }

  public void writeString(String value) {
    writeByteArray(value.getBytes());
  }
}
