/*
 * Shares a three-slot array with SignatureChecker, and slot 1 holds a checker from class load.
 * lookupEntry asks the checker at outerIndex about slot innerIndex and returns slot outerIndex-1
 * as text, or null.
 */
package com.jalrorel.game.montezuma2;

public class CheckedTable {

    protected static final Object table = new Object[3];

    static {
        ((Object[]) table)[1] = new SignatureChecker("", false, 5, 3);
    }

    CheckedTable() {
        Command.scratch[2] = new byte[8];
    }

    protected String lookupEntry(int outerIndex, int innerIndex) {
        SignatureChecker checker = (SignatureChecker) ((Object[]) table)[outerIndex];
        if (checker.matchesSignature(((Object[]) table)[innerIndex])) {
            // String concatenation turns a null slot into the text "null", so this path never
            // returns null.
            return "" + ((Object[]) table)[outerIndex - 1];
        }

        return null;
    }
}
