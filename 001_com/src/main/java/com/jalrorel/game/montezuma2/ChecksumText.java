package com.jalrorel.game.montezuma2;

import java.util.zip.CRC32;

public class ChecksumText extends CRC32 {
    protected String text = null;
     public ChecksumText(String text) {
         if (text == null) { throw new NullPointerException(); }
         this.text = text;
     }

     public String getText() {
         return text;
     }

    /**
     * Expects {a, b, bytes}. If a parses as an int, that number is returned as text. Otherwise the
     * CRC32 is fed the bytes, and b is returned if it parses. Failing both, the CRC is returned
     * cast to int, which may be negative.
     */
    public Object computeChecksum(Object obj) {
        ChecksumText ct = new ChecksumText("");
        String crcString = null;
        String s = null;
        try {
            crcString = ct.getText() + Integer.parseInt(s = "" + ((Object[])obj)[0]);
        } catch (Exception e) {
            try {
                ct.update((byte[])((Object[])obj)[2]);
                s = "" + ((Object[])obj)[1];
                crcString = ct.getText() + Integer.parseInt(s);
            } catch (Exception e2) {
                crcString = ct.getText() + (int)ct.getValue();
            }
        }
        return crcString;
    }
}
