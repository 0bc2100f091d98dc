/*
 * Billing callback: choices of type 0 or 1 with a non-null t record purchase c, with type 0
 * flagged as a restore.
 */
package com.jalrorel.game.montezuma2;

public class DialogCallback {

    public boolean handleChoice(int typeId, String c, String t, String e) {
        if ((typeId == 0 || typeId == 1) && t != null) {
            boolean restore = typeId == 0;
            Game.addAmPurchase(c, restore);
        }
        return true;
    }
}
