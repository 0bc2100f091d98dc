/*
 * Drains the GameSession queue of completed purchases and applies each one, either unlocking a
 * stage or raising an item's upgrade level, then builds one player message and saves. A snapshot
 * of the queue is taken under its lock, and each id is then processed and removed in turn. The
 * purchase records are saved whether or not anything was applied. GameSession.threadStarted is
 * cleared in the finally block after a two-second pause, so it stays set for the whole run and is
 * reset even if processing throws.
 */
package com.jalrorel.game.montezuma2;

final class PurchaseProcessor implements Runnable {
    @Override
    public void run() {
        try {
            String successMessage = "";
            String unlockMessage = "";
            String[] purchases;
            // Copying under the vector's lock gives the loop a fixed array while other code may
            // add to the queue; ids are removed from the live vector one at a time afterwards.
            synchronized (GameSession.purchases) {
                purchases = GameSession.vectorToArray(GameSession.purchases);
            }
            boolean unlocked = false;
            boolean upgraded = false;
            if (purchases != null && purchases.length > 0) {
                // finishIntro runs only when at least one purchase is queued.
                GameSession.finishIntro();
                for (int i = 0; i < purchases.length; i++) {
                    boolean handled = false;
                    try {
                        // The item index is the trailing number of the purchase id
                        int done = purchases[i].length() - 1;
                        while (done >= 0 && purchases[i].charAt(done) >= '0' && purchases[i].charAt(done) <= '9') {
                            done--;
                        }
                        int pos = Integer.parseInt(purchases[i].substring(done + 1, purchases[i].length()));
                        // Ids starting with the decoded stage prefix unlock a stage; all others
                        // are treated as item upgrades indexed by pos.
                        if (purchases[i].startsWith(Base64Codec.decode(GameSession.stageProductPrefix, true))) {
                            // An already unlocked stage adds nothing to the message.
                            if (!GameSession.unlockFlags[pos]) {
                                try {
                                    GameSession.unlockFlags[pos] = true;
                                    // Stage labels are ((pos>>3)+1)-((pos&7)+1), so pos 10 reads
                                    // 2-3. The first entry also carries the heading text, and
                                    // later entries are appended after a comma.
                                    if (unlockMessage.length() > 1) {
                                        unlockMessage += ", " + ((pos >> 3) + 1) + "-" + Integer.toString((pos & 7) + 1);
                                        unlocked = true;
                                    } else {
                                        unlockMessage = LocalizedStrings.get("T2") + "^" + LocalizedStrings.get("T524") + " " + ((pos >> 3) + 1) + "-" + Integer.toString((pos & 7) + 1);
                                        unlocked = true;
                                    }
                                } catch (Exception err) {
                                    unlocked = true;
                                    System.out.println("ERROR processAMPurchases()");
                                }
                            }
                        } else {
                            // In the full version the achievement is granted and saved before the
                            // level check, so it is set even when the item is already at level 4.
                            if (!GameSession.freeVersion) {
                                GameSession.achievements[pos] = true;
                                GameSession.saveAchievements();
                            }
                            // pos 0..6 indexes levelsA, 7..12 indexes levelsB, and 13 upward
                            // indexes levelsC at pos-13. A pos past the end of an array throws and
                            // is caught by the outer catch, which skips that id.
                            if (pos < 7) {
                                if (GameSession.playerItems.levelsA[pos] < 4) {
                                    if (!GameSession.freeVersion) {
                                        // The full version jumps straight to level 4 and counts
                                        // every skipped level, e.g. prior 1 adds 3 to
                                        // totalPurchases. The free version raises one level and
                                        // grants the achievement only on reaching 4.
                                        int prior = GameSession.playerItems.levelsA[pos];
                                        GameSession.playerItems.levelsA[pos] = 4;
                                        GameSession.playerItems.totalPurchases += 4 - prior;
                                        handled = true;
                                    } else {
                                        GameSession.playerItems.levelsA[pos]++;
                                        GameSession.playerItems.totalPurchases++;
                                        if (GameSession.playerItems.levelsA[pos] == 4) {
                                            GameSession.achievements[pos] = true;
                                            GameSession.saveAchievements();
                                        }
                                        handled = true;
                                    }
                                }
                            } else if (pos < 13) {
                                if (GameSession.playerItems.levelsB[pos - 7] < 4) {
                                    if (!GameSession.freeVersion) {
                                        int prior = GameSession.playerItems.levelsB[pos - 7];
                                        GameSession.playerItems.levelsB[pos - 7] = 4;
                                        GameSession.playerItems.totalPurchases += 4 - prior;
                                        handled = true;
                                    } else {
                                        GameSession.playerItems.levelsB[pos - 7]++;
                                        GameSession.playerItems.totalPurchases++;
                                        if (GameSession.playerItems.levelsB[pos - 7] == 4) {
                                            GameSession.achievements[pos] = true;
                                            GameSession.saveAchievements();
                                        }
                                        handled = true;
                                    }
                                }
                            } else if (GameSession.playerItems.levelsC[pos - 13] < 4) {
                                if (!GameSession.freeVersion) {
                                    int prior = GameSession.playerItems.levelsC[pos - 13];
                                    GameSession.playerItems.levelsC[pos - 13] = 4;
                                    GameSession.playerItems.totalPurchases += 4 - prior;
                                    handled = true;
                                } else {
                                    GameSession.playerItems.levelsC[pos - 13]++;
                                    GameSession.playerItems.totalPurchases++;
                                    if (GameSession.playerItems.levelsC[pos - 13] == 4) {
                                        GameSession.achievements[pos] = true;
                                        GameSession.saveAchievements();
                                    }
                                    handled = true;
                                }
                            }
                            // Items already at level 4 leave handled false and add nothing to the
                            // message.
                            if (handled) {
                                try {
                                    if (successMessage.length() > 1) {
                                        successMessage += ", ";
                                    }
                                    if (GameSession.freeVersion) {
                                        // Item names use key T followed by pos*5+20, e.g. pos 2
                                        // reads T30; the full version also appends the level text
                                        // and 4.
                                        successMessage += LocalizedStrings.get("T" + (pos * 5 + 20));
                                        upgraded = true;
                                    } else {
                                        successMessage += LocalizedStrings.get("T" + (pos * 5 + 20)) + " " + LocalizedStrings.get("T110") + " 4";
                                        upgraded = true;
                                    }
                                } catch (Exception err) {
                                    upgraded = true;
                                    System.out.println("ERROR processAMPurchases()");
                                }
                            }
                        }
                    } catch (Exception err) {
                        System.out.println("ERROR processAMPurchases()");
                    }
                    // Each id leaves the queue whether it was applied, skipped or failed, so it is
                    // not retried.
                    GameSession.purchases.removeElement(purchases[i]);
                }
            }
            GameSession.savePurchaseRecords();
            // messageTimer starts at 200 whenever something changed; the message is the heading
            // plus the upgrade and unlock lists, joined by carets.
            if (unlocked || upgraded) {
                GameSession.messagePending = true;
                GameSession.messageTimer = 200;
                // Upgrades are persisted with writeSaveSlot and unlocks with saveGame. When both
                // happen, both run.
                if (unlocked && upgraded) {
                    GameSession.message = LocalizedStrings.get("T532") + "^" + successMessage + "^" + unlockMessage;
                    GameSession.saveGame();
                    GameSession.writeSaveSlot(GameSession.currentSlot);
                } else if (upgraded) {
                    GameSession.message = LocalizedStrings.get("T532") + "^" + successMessage;
                    GameSession.writeSaveSlot(GameSession.currentSlot);
                } else if (unlocked) {
                    GameSession.message = LocalizedStrings.get("T532") + "^" + unlockMessage;
                    GameSession.saveGame();
                }
            }
            // The sleep keeps threadStarted set for two more seconds, and any interruption is
            // ignored.
            try {
                Thread.sleep(2000L);
            } catch (Exception err) {
            }
        } finally {
            GameSession.threadStarted = false;
        }
    }
}
