/*
 * As a Runnable, applies queued purchase entries from Game.amPurchases. Each entry ends in a
 * number: entries with the level prefix set that level's flag, and the rest mark an achievement
 * and raise its upgrade to 4, adding the levels gained to upgradePoints. Each processed entry is
 * removed from the shared vector and the purchase names are saved. If anything changed, a message
 * is queued and the game or level state saved. Game.setPurchaseProcessing(false) runs in finally,
 * so the busy flag clears even when an exception escapes.
 */
package com.jalrorel.game.montezuma2;

final class PurchaseProcessor
        implements Runnable {
    @Override
    public final void run() {
        try {
            int levelsUpdated = 0;
            boolean achievementsUpdated = false;
            String levelChange = "";
            String achievementChanges = "";

            String[] notifications;
            // The snapshot is taken under the vector's lock. Entries added during processing stay
            // for a later run, since only entries in the snapshot are removed.
            synchronized (Game.amPurchases) {
                notifications = Game.vectorToArray(Game.amPurchases);
            }
            if (null != notifications && notifications.length > 0) {
                for (int index = 0; index < notifications.length; index++) {
                    try {
                        // the numeric index is the run of digits at the end of the entry
                        int i = notifications[index].length() - 1;
                        while (i >= 0
                                && notifications[index].charAt(i) >= '0'
                                && notifications[index].charAt(i) <= '9') {
                            i--;
                        }
                        int formatID = Integer.parseInt(notifications[index].substring(i + 1, notifications[index].length()));

                        // entries with the level prefix unlock a level, all others an achievement
                        if (notifications[index].startsWith(Cipher.decode(Game.levelKeyPrefix, true))) {
                            // An already-unlocked level adds nothing to the count or the message.
                            if (!Game.flags[formatID]) {
                                Game.flags[formatID] = true;
                                levelsUpdated++;
                                if (levelChange.length() > 1) {
                                    // Levels are grouped eight to a world: the world is formatID /
                                    // 8 + 1 and the level formatID % 8 + 1, so 12 shows as "2-5".
                                    levelChange += ", " + ((formatID >> 3) + 1) + "-" + Integer.toString((formatID & 0x07) + 1);
                                } else {
                                    // The first unlock starts the text with T2, a '^' and T524;
                                    // later unlocks are appended after a comma.
                                    levelChange = Strings.get("T2") + '^'
                                            + Strings.get("T524") + ' '
                                            + ((formatID >> 3) + 1) + "-"
                                            + Integer.toString((formatID & 0x07) + 1);
                                }
                            }
                        } else {
                            // The achievement is marked and saved even when its upgrade is already
                            // at 4, but it then adds nothing to the message.
                            Game.achievements[formatID] = true;
                            Game.saveAchievements();
                            boolean upgradeChanged = false;
                            // IDs 0–6 map to levelsA, 7–12 to levelsB at index id - 7, and 13 and
                            // up to levelsC at id - 13; e.g. ID 9 at level 1 sets levelsB[2] to 4
                            // and adds 3 points.
                            if (formatID < 7) {
                                if (Game.inventory.levelsA[formatID] < 4) {
                                    upgradeChanged = true;
                                    int deltaLevel = 4 - Game.inventory.levelsA[formatID];
                                    Game.inventory.levelsA[formatID] = 4;
                                    Game.inventory.upgradePoints += deltaLevel;
                                }
                            } else if (formatID < 13) {
                                if (Game.inventory.levelsB[formatID - 7] < 4) {
                                    upgradeChanged = true;
                                    int deltaLevel = 4 - Game.inventory.levelsB[formatID - 7];
                                    Game.inventory.levelsB[formatID - 7] = 4;
                                    Game.inventory.upgradePoints += deltaLevel;
                                }
                            } else {
                                if (Game.inventory.levelsC[formatID - 13] < 4) {
                                    upgradeChanged = true;
                                    int deltaLevel = 4 - Game.inventory.levelsC[formatID - 13];
                                    Game.inventory.levelsC[formatID - 13] = 4;
                                    Game.inventory.upgradePoints += deltaLevel;
                                }
                            }
                            if (upgradeChanged) {
                                achievementsUpdated = true;
                                if (achievementChanges.length() > 1) {
                                    achievementChanges += ", ";
                                }
                                // The name comes from string T(5 × id + 20), so ID 9 uses T65,
                                // followed by T110 and " 4".
                                achievementChanges += Strings.get("T" + (formatID * 5 + 20)) + ' '
                                        + Strings.get("T110") + " 4";
                            }
                        }
                    }
                    catch (Exception e) {
                        System.out.println("ERROR processAMPurchases()");
                    }
                    // Removed even after a failure, so a bad entry is not retried.
                    Game.amPurchases.removeElement(notifications[index]);
                }
            }

            // Saved on every run, even when no entry was processed.
            Game.savePurchaseNames();
            // The message starts with T532 and lists achievements before levels; the game is saved
            // when levels changed and the current level when achievements changed.
            if (levelsUpdated != 0 || achievementsUpdated) {
                Game.messagePending = true;
                Game.messageTimer = 200;
                if (levelsUpdated != 0 && achievementsUpdated) {
                    Game.messageText = Strings.get("T532") + '^' + achievementChanges + '^' + levelChange;
                    Game.saveGame();
                    Game.saveLevel(Game.currentIndex);
                } else if (achievementsUpdated) {
                    Game.messageText = Strings.get("T532") + '^' + achievementChanges;
                    Game.saveLevel(Game.currentIndex);
                } else if (levelsUpdated != 0) {
                    Game.messageText = Strings.get("T532") + '^' + levelChange;
                    Game.saveGame();
                }
            }

            try {
                // Pauses 2 seconds before the flag is cleared in finally.
                Thread.sleep(2000L);
            } catch (Exception e) {
            }

        } finally {
            Game.setPurchaseProcessing(
                    false);
        }
    }
}
