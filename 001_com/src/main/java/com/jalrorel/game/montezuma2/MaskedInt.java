/*
 * Stores an int bit-reversed and masked rather than as is: setValue reverses the 32 bits and XORs
 * them with a fixed key, and getValue XORs first and then reverses, so reading returns what was
 * written.
 */
package com.jalrorel.game.montezuma2;

/** Keeps an int in memory bit-reversed and XOR-masked. */
public final class MaskedInt {

    private final int key;

    private int encodedValue;

    private boolean plainFlag;

    public MaskedInt(int val) {
        key = 0xF75AF96E;
        plainFlag = false;
        setValue(val);
    }

    public int getValue() {
        int x = key ^ encodedValue;
        int i = 0;
        int j = 32;
        for (int yy = 0; yy < j; ++yy) {
            i |= (x >>> j - yy - 1 & 1) << yy;
        }
        return i;
    }

    public int setValue(int i) {
        int x = 0;
        int j = 32;
        for (int yy = 0; yy < j; ++yy) {
            x |= (i >>> j - yy - 1 & 1) << yy;
        }
        encodedValue = key ^ x;
        return i;
    }

    public String toString() {
        return "" + (plainFlag ? encodedValue : getValue());
    }

    /**
     * Equal encodings mean equal values; a null or another type throws inside the try and leaves
     * false.
     */
    public boolean equals(Object o) {
        boolean flag = false;
        try {
            flag = ((MaskedInt) o).encodedValue == encodedValue;
        } catch (Throwable throwable) {
        }
        return flag;
    }

    public int hashCode() {
        return encodedValue;
    }
}
