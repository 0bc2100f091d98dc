/*
 * Drains GameMain.purchases: copies the pending product codes under the vector's lock, applies
 * each one to game state, and removes it from the vector whether or not it applied. Codes starting
 * with the transformed stage prefix unlock a stage; any other code raises an item's level.
 * Afterwards it saves the purchase records, builds a localized notice for GameMain, saves the
 * affected data and, after a two-second pause, clears GameMain.threadStarted.
 */
package unnamed;

final class PurchaseProcessor implements Runnable {

  @Override
  public void run() {
    try {
      boolean hasUnlock = false;
      boolean hasPurchase = false;
      String unlockSummary = "";
      String purchaseSummary = "";
      String[] productCodes;
      synchronized (GameMain.purchases) {
        // Iterating a copy lets other threads add codes meanwhile; codes added after the copy stay
        // in the vector for a later run.
        productCodes = GameMain.vectorToArray(GameMain.purchases);
      }
      if (productCodes != null && productCodes.length > 0) {
        GameMain.finishIntro();
        for (int i = 0; i < productCodes.length; i++) {
          try {
            boolean matched = false;
            // The slot index is the run of digits at the end of the product code.
            int idx = productCodes[i].length() - 1;
            while (idx >= 0) {
              char ch = productCodes[i].charAt(idx);
              if (ch < '0' || ch > '9') {
                break;
              }
              idx--;
            }
            // Example: "abc12" stops the scan at 'c', so slot is 12. A code without trailing
            // digits makes parseInt throw, and the outer catch only logs it.
            int slot = Integer.parseInt(productCodes[i].substring(idx + 1, productCodes[i].length()));
            String prefix = Crypto.transform(GameMain.stageProductPrefix, true);
            if (productCodes[i].startsWith(prefix)) {
              // A stage that is already unlocked is skipped and adds nothing to the notice.
              if (!GameMain.unlockFlags[slot]) {
                try {
                  GameMain.unlockFlags[slot] = true;
                  if (unlockSummary.length() > 1) {
                    // Stages are labelled group-position with eight per group, so slot 10 shows as
                    // 2-3.
                    unlockSummary = unlockSummary + ", " + ((slot >> 3) + 1) + "-" + java.lang.Integer.toString((slot & 7) + 1);
                  } else {
                    unlockSummary = Localization.get("T2") + "^" + Localization.get("T524") + " " + ((slot >> 3) + 1)
                        + "-" + java.lang.Integer.toString((slot & 7) + 1);
                  }
                  hasUnlock = true;
                } catch (Exception e) {
                  hasUnlock = true;
                  System.out.println("ERROR processAMPurchases()");
                }
              }
            } else {
              // The full version records the achievement at once; the free version records it only
              // when the level reaches 4 below.
              if (!GameMain.freeVersion) {
                GameMain.achievements[slot] = true;
                GameMain.saveAchievements();
              }
              // Slots 0-6 index firstLevels, 7-12 secondLevels and 13 upward thirdLevels; no level
              // goes past 4.
              if (slot < 7) {
                int old = GameMain.playerItems.firstLevels[slot];
                if (old < 4) {
                  if (GameMain.freeVersion) {
                    GameMain.playerItems.firstLevels[slot]++;
                    GameMain.playerItems.totalLevels++;
                    if (GameMain.playerItems.firstLevels[slot] == 4) {
                      GameMain.achievements[slot] = true;
                      GameMain.saveAchievements();
                    }
                    matched = true;
                  } else {
                    // Jumps straight to 4 and adds the difference to totalLevels, so a level of 1
                    // adds 3.
                    GameMain.playerItems.firstLevels[slot] = 4;
                    GameMain.playerItems.totalLevels += 4 - old;
                    matched = true;
                  }
                }
              } else if (slot < 13) {
                int old = GameMain.playerItems.secondLevels[slot - 7];
                if (old < 4) {
                  if (GameMain.freeVersion) {
                    GameMain.playerItems.secondLevels[slot - 7]++;
                    GameMain.playerItems.totalLevels++;
                    if (GameMain.playerItems.secondLevels[slot - 7] == 4) {
                      GameMain.achievements[slot] = true;
                      GameMain.saveAchievements();
                    }
                    matched = true;
                  } else {
                    GameMain.playerItems.secondLevels[slot - 7] = 4;
                    GameMain.playerItems.totalLevels += 4 - old;
                    matched = true;
                  }
                }
              } else {
                int old = GameMain.playerItems.thirdLevels[slot - 13];
                if (old < 4) {
                  if (GameMain.freeVersion) {
                    GameMain.playerItems.thirdLevels[slot - 13]++;
                    GameMain.playerItems.totalLevels++;
                    if (GameMain.playerItems.thirdLevels[slot - 13] == 4) {
                      GameMain.achievements[slot] = true;
                      GameMain.saveAchievements();
                    }
                    matched = true;
                  } else {
                    GameMain.playerItems.thirdLevels[slot - 13] = 4;
                    GameMain.playerItems.totalLevels += 4 - old;
                    matched = true;
                  }
                }
              }
              if (matched) {
                try {
                  if (purchaseSummary.length() > 1) {
                    purchaseSummary = purchaseSummary + ", ";
                  }
                  if (GameMain.freeVersion) {
                    // The item text key is slot*5+20, the same base SummaryScreen uses for its
                    // description.
                    purchaseSummary = purchaseSummary + Localization.get("T" + (slot * 5 + 20));
                    hasPurchase = true;
                  } else {
                    purchaseSummary = purchaseSummary + Localization.get("T" + (slot * 5 + 20)) + " "
                        + Localization.get("T110") + " 4";
                    hasPurchase = true;
                  }
                } catch (Exception e) {
                  hasPurchase = true;
                  System.out.println("ERROR processAMPurchases()");
                }
              }
            }
          } catch (Exception ee) {
            System.out.println("ERROR processAMPurchases()");
          }
          // The code is removed even when processing threw, so it is not processed again.
          GameMain.purchases.removeElement(productCodes[i]);
        }
      }
      // Runs every time, even when nothing was pending.
      GameMain.savePurchaseRecords();
      if (hasUnlock || hasPurchase) {
        GameMain.messagePending = true;
        GameMain.messageTimer = 200;
        // Unlocks are persisted through saveGame and item levels through writeSaveSlot; both run
        // when both kinds occurred.
        if (hasUnlock && hasPurchase) {
          GameMain.message = Localization.get("T532") + "^" + purchaseSummary + "^" + unlockSummary;
          GameMain.saveGame();
          GameMain.writeSaveSlot(GameMain.currentSlot);
        } else if (hasPurchase) {
          GameMain.message = Localization.get("T532") + "^" + purchaseSummary;
          GameMain.writeSaveSlot(GameMain.currentSlot);
        } else if (hasUnlock) {
          GameMain.message = Localization.get("T532") + "^" + unlockSummary;
          GameMain.saveGame();
        }
      }
      try {
        Thread.sleep(2000L);
      } catch (Exception ie) {
      }
    } finally {
      // Placed in finally so the flag clears even when processing throws.
      GameMain.threadStarted = false;
    }
  }
}
