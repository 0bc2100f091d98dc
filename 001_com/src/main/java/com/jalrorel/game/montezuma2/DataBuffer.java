/*
 * Little-endian byte buffer that reads and writes primitives and length-prefixed arrays through
 * one shared cursor, position. Reads and writes both advance position, so a buffer filled by
 * writes needs position set back to 0 before it is read. Writes past capacity are dropped without
 * error, and length tracks the furthest byte written, which bounds toByteArray. Arrays and strings
 * carry a two-byte unsigned count prefix, and a zero count reads back as null, or as "" for
 * strings.
 */
package com.jalrorel.game.montezuma2;

public class DataBuffer
{
    /**
     * Next byte index for both reads and writes; it is public, so callers rewind it by assigning
     * to it.
     */
    public int position;
    
    private int capacity;
    
    private byte[] data;
    
    /**
     * Number of valid bytes: the furthest point written so far, or the whole array when an
     * existing array is wrapped.
     */
    public int length;
    
    public DataBuffer(int capacity)
    {
        this.length = 0;
        this.data = new byte[capacity];
        this.capacity = capacity;
    }

    public DataBuffer(byte[] an_array)
    {
        // The caller's array is used directly, so writes land in it; position starts at 0.
        this.data = an_array;
        this.length = an_array.length;
        this.capacity = this.length;
    }

    public byte[] toByteArray()
    {
        byte[] _bytes = ((byte[])null);
        // Returns null rather than an empty array when nothing was written; otherwise it returns a
        // copy of the first length bytes.
        if (this.length == 0)
        {
            _bytes = null;
        }
        else
        {
            _bytes = new byte[this.length];
            System.arraycopy(this.data, 0, _bytes, 0, this.length);
        }
        return _bytes;
    }

    public int readUnsignedByte()
    {
        // Only the array bounds are checked here, not length, so reading past the end of data
        // throws ArrayIndexOutOfBoundsException.
        int _i = this.data[(this.position++)];
        // Masking undoes sign extension, so the stored byte -1 reads as 255.
        _i &= 0xFF;
        return _i;
    }

    public byte readByte()
    {
        return (byte)readUnsignedByte();
    }

    public boolean readBoolean()
    {
        return readUnsignedByte() != 0;
    }

    public short readShort()
    {
        short _short = 0;
        // Low byte first; the compound assignment narrows to short, so bytes 0x34, 0x12 give
        // 0x1234 and 0xFF, 0xFF give -1.
        _short += readUnsignedByte();
        _short += (readUnsignedByte() << 8);
        return _short;
    }

    public int readInt()
    {
        int _int = 0;
        // Low byte first: bytes 0x78, 0x56, 0x34, 0x12 give 0x12345678, and the last shift can set
        // the sign bit.
        _int += readUnsignedByte();
        _int += (readUnsignedByte() << 8);
        _int += (readUnsignedByte() << 16);
        _int += (readUnsignedByte() << 24);
        return _int;
    }

    public byte[] readByteArray()
    {
        int _length = readShort();
        // Treats the prefix as unsigned so counts up to 65535 work; a readShort result of -1
        // becomes 65535.
        _length &= 0xFFFF;
        byte[] _array;
        // A null array and an empty array are written the same way, so both read back as null.
        if (_length == 0)
        {
            _array = null;
        }
        else
        {
            _array = new byte[_length];
            for (int _i = 0; _i < _length; _i++)
            {
                _array[_i] = (byte)readUnsignedByte();
            }
        }
        return _array;
    }

    public int[] readIntArray()
    {
        int _length = readShort();
        _length &= 0xFFFF;
        int[] _array;
        if (_length == 0)
        {
            _array = null;
        }
        else
        {
            _array = new int[_length];
            for (int _i = 0; _i < _length; _i++)
            {
                _array[_i] = readInt();
            }
        }
        return _array;
    }

    public boolean[] readBooleanArray()
    {
        int _length = readShort();
        _length &= 0xFFFF;
        boolean[] _array;
        if (_length == 0)
        {
            _array = null;
        }
        else
        {
            _array = new boolean[_length];
            for (int _i = 0; _i < _length; _i++)
            {
                _array[_i] = (readUnsignedByte() != 0);
            }
        }
        return _array;
    }

    public String readString()
    {
        byte[] _bytes = readByteArray();
        // new String uses the platform default charset, as getBytes does in writeString.
        return (_bytes == null) ? "" : new String(_bytes);
    }

    public void writeByte(byte values)
    {
        // Once the buffer is full, further bytes are discarded, so a multi-byte value can be cut
        // partway through.
        if (this.position >= this.capacity)
        {
            return;
        }
        this.data[(this.position++)] = values;
        // Moving position back and rewriting never shrinks length.
        if (this.position > this.length)
        {
            this.length = this.position;
        }
    }

    public void writeBoolean(boolean values)
    {
        if (values)
        {
            writeByte((byte)1);
        }
        else
        {
            writeByte((byte)0);
        }
    }

    public void writeShort(short values)
    {
        writeByte((byte)(values & 0xFF));
        writeByte((byte)(values >> 8 & 0xFF));
    }

    public void writeInt(int values)
    {
        writeByte((byte)(values & 0xFF));
        writeByte((byte)(values >> 8 & 0xFF));
        writeByte((byte)(values >> 16 & 0xFF));
        writeByte((byte)(values >> 24 & 0xFF));
    }

    public void writeByteArray(byte[] values)
    {
        if (values == null)
        {
            writeShort((short)0);
        }
        else
        {
            // The count is stored in two bytes and read back as unsigned by the array readers.
            writeShort((short)values.length);
            for (int i = 0; i < values.length; i++)
            {
                writeByte(values[i]);
            }
        }
    }

    public void writeBooleanArray(boolean[] values)
    {
        if (values == null)
        {
            writeShort((short)0);
        }
        else
        {
            writeShort((short)values.length);
            for (int i = 0; i < values.length; i++)
            {
                if (values[i])
                {
                    writeByte((byte)1);
                }
                else
                {
                    writeByte((byte)0);
                }
            }
        }
    }

    public void writeIntArray(int[] values)
    {
        if (values == null)
        {
            writeShort((short)0);
        }
        else
        {
            writeShort((short)values.length);
            for (int i = 0; i < values.length; i++)
            {
                writeInt(values[i]);
            }
        }
    }

    // Writes at most max entries, each truncated to a single byte
    public void writeIntArrayLimit(int[] values, int max)
    {
        if (values == null)
        {
            writeShort((short)0);
        }
        else
        {
            // The prefix counts only the entries kept: 10 values with max 4 write prefix 4 and
            // then four single bytes, a layout that matches readByteArray rather than
            // readIntArray.
            int _length = values.length;
            if (_length > max)
            {
                _length = max;
                writeShort((short)_length);
            }
            else
            {
                writeShort((short)_length);
            }
            for (int i = 0; i < _length; i++)
            {
                writeByte((byte)values[i]);
            }
        }
    }

    public void writeString(String value)
    {
        // Encodes with the platform default charset; a null value throws NullPointerException at
        // getBytes instead of writing an empty prefix.
        writeByteArray(value.getBytes());
    }
}
