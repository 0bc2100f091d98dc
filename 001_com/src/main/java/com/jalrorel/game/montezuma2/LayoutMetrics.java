package com.jalrorel.game.montezuma2;

/**
 * Holds labelY. SignatureChecker lowers it by 0x1E when it loads and uses the result, plus 2, as an
 * index into Gamelet.keyBytes, so 28 gives index 0.
 */
public class LayoutMetrics {
    public static int labelY = 28;
}
