/*
 * Keeps an unlock flag and a progress counter for each of 29 achievements in static arrays, and
 * shows them as a scrollable list filtered to all, unlocked or locked entries. Game code reports
 * events through updateAchievement, which moves counters, sets flags and then calls
 * recalculateTotal. recalculateTotal sets needsRedraw and pointsChanged, and the next update()
 * uses them to rebuild and redraw the list. serialize and the byte[] constructor write and read
 * the same 5-byte-per-entry layout. Pointer and key handlers set drag, selection and dialog state,
 * and onDeactivate acts on it one step per call: share flow, a phased submit or sign-in sequence,
 * drag scrolling and row snapping.
 */
package com.jalrorel.game.montezuma2;

public final class AchievementScreen extends GameState {
   /**
    * Set by recalculateTotal when the total actually changes, and cleared by update(), which then
    * rebuilds the list so the unlocked and locked filters pick up the new flags.
    */
   private static boolean pointsChanged;
   /**
    * Sum of the points column of achievementDefs over every entry whose flag is exactly 1;
    * recomputed from scratch in the constructors, onCreate and recalculateTotal rather than
    * adjusted by difference.
    */
   private static int totalPoints = 0;
   private static int scoreX;
   private static int scoreY;
   /**
    * Running sum for achievement 2 inside a window that opens at shortBurstStart; a report
    * arriving after the window has closed starts a new sum.
    */
   private static int shortBurstCount;
   /**
    * Game.timeMark at the first report of the current achievement 2 window; the window length is
    * measured from here, not from the latest report.
    */
   private static long shortBurstStart;
   /**
    * Same scheme as shortBurstCount but for achievement 3, which needs a sum of 25 rather than 10.
    */
   private static int longBurstCount;
   private static long longBurstStart;
   // per achievement: {unlocked flag, progress}
   public static int[][] achievementState;
   public static boolean needsRedraw;
   private static int lastResultCode;
   /**
    * Holds a list row while a press is in progress (set in selectAt, checked in onPointerRelease),
    * then the achievement id once the release lands on the same row; -1 means nothing is selected.
    */
   public static int pendingAchievement = -1;
   /**
    * Set on a matching release and consumed by the next onDeactivate call, which starts the share
    * flow for pendingAchievement.
    */
   private static boolean unlockPending = false;
   /**
    * True while an InfoPanel opened by the share flow or by a restore is up; onDeactivate polls
    * AchievementManager until the result is no longer -1 and then clears it.
    */
   public static boolean dialogShowing = false;
   /**
    * When set before onEnter runs, onEnter reapplies restoreFilterMode and restoreScrollOffset and
    * reopens the InfoPanel for restoreAchievement, then clears the flag.
    */
   public static boolean restoreRequested = false;
   public static int restoreAchievement = -1;
   public static int restoreFilterMode = 0;
   public static int restoreScrollOffset = 0;

   // per achievement: {progress target, points}
   public static int[][] achievementDefs = new int[][]{{0,15},{0,20},{0,20},{0,15},{0,20},{0,30},{0,10},{0,25},{0,15},{0,20},{0,20},{30,15},{0,15},{20,10},{0,20},{0,15},{0,15},{60,20},{10000,25},{2500,20},{0,20},{1000000,20},{40,25},{5,30},{0,20},{0,30},{0,20},{0,25},{0,30}};
   public static String[] labelKeys = null;
   public static String pendingText = "";
   public static String summaryText = "";
   private int rowWidth;
   private int iconX;
   private int iconY;
   private int labelX;
   private int tickCount;
   private int labelY;
   private int labelWidth;
   private int pointsX;
   private int pointsY;
   private int barX;
   private int barY;
   private int barWidth;
   private int progressTextX;
   private int progressTextY;
   private int scrollBarX;
   private int scrollBarHeight;
   private int scrollTrackLength;
   /**
    * True from a press inside listBounds until the pointer leaves the list or is released.
    */
   private boolean dragging;
   /**
    * Becomes true once a drag has moved more than 10 pixels; only then does pointer motion scroll
    * the list and cancel the pending row selection.
    */
   private boolean dragMoved;
   /**
    * Largest scrollOffset in pixels, the height of the rows that don't fit; 0 when the list fits,
    * which also hides the scroll thumb.
    */
   private int maxScroll;
   /**
    * Pointer y from the latest press, drag or release event; onDeactivate compares it to
    * pressPointerY to get the motion since the last step.
    */
   private int lastPointerY;
   private int pressPointerY;
   /**
    * Last nonzero per-step drag delta, or plus or minus 4 after a scroll key; it seeds inertia
    * when the list snaps to a row.
    */
   private int scrollVelocity;
   /**
    * Per-step snap movement, doubled after each step until the offset crosses a row boundary; 0
    * when no snap is running.
    */
   private int inertia;
   /**
    * Pixels the list has scrolled past its first row, kept within 0..maxScroll by every handler
    * that moves it.
    */
   public int scrollOffset;
   /**
    * Achievement ids shown under the current filter, in id order; null when the filter matches
    * nothing, and every reader checks for that.
    */
   private int[] visibleIndices;
   /**
    * List area as {left, top, right, bottom} in screen pixels; bounds are inclusive in
    * containsPoint and also used as the clip rectangle.
    */
   private int[] listBounds;
   private int columnX;
   private int visibleRows;
   private int listX;
   private int listY;
   private int rowHeight;
   /**
    * Step of the submit or sign-in sequence run in onDeactivate: -1 idle, 0 show the progress
    * dialog, 1 wait one call, 2 or more run the network call named by nextPhase.
    */
   private int phase = -1;
   /**
    * Operation run when phase reaches 2: 1 submit, 2 sign in, 3 submit after a successful sign in.
    */
   private int nextPhase = 0;
   /**
    * 0 shows all achievements, 1 only unlocked, 2 only locked; previousFilter and nextFilter keep
    * it within 0..2.
    */
   public int filterMode = 0;

   /**
    * Fresh state with every flag and counter at zero, so the total starts at 0.
    */
   public AchievementScreen() {
      totalPoints = 0;
      achievementState = new int[achievementDefs.length][2];
   }

   /**
    * Reads what serialize wrote: per achievement one byte flag then one int counter, in id order.
    * The data must hold 29 entries of 5 bytes (145 bytes). Only flag value 1 counts toward the
    * total.
    */
   public AchievementScreen(byte[] data) {
      DataBuffer buffer = new DataBuffer(data);
      achievementState = new int[achievementDefs.length][2];
      totalPoints = 0;

      int index;
      for(index = 0; index < achievementDefs.length; ++index) {
         achievementState[index][0] = buffer.readByte();
         achievementState[index][1] = buffer.readInt();
      }

      // Totalled after all entries are read, so a partially read buffer never leaves points
      // counted for entries whose flags are unset.
      for(index = 0; index < achievementDefs.length; ++index) {
         if(achievementState[index][0] == 1) {
            totalPoints += achievementDefs[index][1];
         }
      }

   }

   /**
    * Returns "." when the check over labelKeys succeeds for a random token and "" otherwise; any
    * exception, including labelKeys still being null, leaves the result as "". A marker of "."
    * keeps the loop going after a hit, while any other marker stops at the first hit.
    */
   private static final String findLabelSeparator(String marker) {
      String result = "";

      try {
         int token = MenuScreen.randomToken();
         result = "";

         for(int i = 0; i < labelKeys.length; ++i) {
            if(Strings.getInt(labelKeys[i], Math.abs(token)) > 0) {
               result = ".";
               if(!".".equals(marker)) {
                  break;
               }
            }
         }
      } catch (Exception e) {
         ;
      }

      return result;
   }

   /**
    * Applies one game event to achievement id using the numbers in values, then recomputes the
    * total. Most cases leave an entry alone once its flag is 1. Cases 12, 14, 15, 18 and 19 check
    * the counter instead, and case 12 only reads values[0..2], case 14 values[0..5] and case 15
    * values[0..6], so values must be at least that long. Nothing is recorded while
    * Game.initialized is true.
    */
   public static void updateAchievement(int id, int[] values) {
      if(!Game.initialized) {
         long now = Game.timeMark;
         int count;
         int i;
         switch(id) {
            case 0:
               if(achievementState[id][0] == 0 && values[0] >= 10) {
                  achievementState[id][0] = 1;
               }
               break;
            case 1:
               if(achievementState[id][0] == 0 && values[0] >= 10) {
                  achievementState[id][0] = 1;
               }
               break;
            case 2:
               if(achievementState[id][0] == 0) {
                  // Sums reports inside a 5000-unit window of Game.timeMark opened by the first
                  // report. Example: 4 at t=0, 3 at t=2000 and 3 at t=4500 reach 10 and unlock; a
                  // report at t=6000 instead restarts the sum from its own value.
                  if(shortBurstCount != 0 && now - shortBurstStart <= 5000L) {
                     shortBurstCount += values[0];
                     if(shortBurstCount >= 10) {
                        achievementState[id][0] = 1;
                     }
                     break;
                  }

                  shortBurstCount = values[0];
                  shortBurstStart = now;
               }
               break;
            case 3:
               if(achievementState[id][0] == 0) {
                  if(longBurstCount != 0 && now - longBurstStart <= 5000L) {
                     longBurstCount += values[0];
                     if(longBurstCount >= 25) {
                        achievementState[id][0] = 1;
                     }
                     break;
                  }

                  longBurstCount = values[0];
                  longBurstStart = now;
               }
               break;
            case 4:
               if(achievementState[id][0] == 0 && values[0] >= 40) {
                  achievementState[id][0] = 1;
               }
               break;
            case 5:
               if(achievementState[id][0] != 0) {
                  break;
               }

               // A streak counter: any report with values[0] of 0 resets it, and five consecutive
               // nonzero reports unlock. Cases 9, 16 and 25 follow the same pattern with 15, 50
               // and 15.
               if(values[0] == 0) {
                  achievementState[id][1] = 0;
               } else if(achievementState[id][1] < 5) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] >= 5) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 6:
               if(achievementState[id][0] == 0 && values[0] >= 7) {
                  achievementState[id][0] = 1;
               }
               break;
            case 7:
               if(achievementState[id][0] == 0 && values[0] >= 5) {
                  achievementState[id][0] = 1;
               }
               break;
            case 8:
               if(achievementState[id][0] == 0 && values[0] >= 7) {
                  achievementState[id][0] = 1;
               }
               break;
            case 9:
               if(achievementState[id][0] != 0) {
                  break;
               }

               if(values[0] == 0) {
                  achievementState[id][1] = 0;
               } else if(achievementState[id][1] < 15) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] == 15) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 10:
               if(achievementState[id][0] == 0 && values[0] <= 60) {
                  achievementState[id][0] = 1;
               }
               break;
            // Counts calls, not amounts, so values is not read here; the 30th call unlocks,
            // matching the progress target 30 in achievementDefs for the bar.
            case 11:
               if(achievementState[id][0] == 0 && achievementState[id][1] < 30) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] == 30) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 12:
               if(achievementState[id][1] < 3) {
                  // Progress is overwritten with how many of the first three values are at least
                  // 1, so it can drop as well as rise between calls; for example values {2, 0, 5}
                  // give 2, and all three nonzero give 3 and unlock.
                  count = 0;

                  for(i = 0; i < 3; ++i) {
                     if(values[i] >= 1) {
                        ++count;
                     }
                  }

                  achievementState[id][1] = count;
                  if(achievementState[id][1] == 3) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 13:
               if(achievementState[id][0] == 0 && achievementState[id][1] < 20) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] == 20) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 14:
               if(achievementState[id][1] < 6) {
                  count = 0;

                  for(i = 0; i < 6; ++i) {
                     if(values[i] >= 1) {
                        ++count;
                     }
                  }

                  achievementState[id][1] = count;
                  if(achievementState[id][1] == 6) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 15:
               if(achievementState[id][1] < 7) {
                  count = 0;

                  for(i = 0; i < 7; ++i) {
                     if(values[i] >= 1) {
                        ++count;
                     }
                  }

                  achievementState[id][1] = count;
                  if(achievementState[id][1] == 7) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 16:
               if(achievementState[id][0] != 0) {
                  break;
               }

               if(values[0] == 0) {
                  achievementState[id][1] = 0;
               } else if(achievementState[id][1] < 50) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] >= 50) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 17:
               if(achievementState[id][0] == 0 && achievementState[id][1] < 60) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] >= 60) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 18:
               // Adds values[0] and clamps at the target, so the bar never passes full; for
               // example 9,800 plus 500 stores 10,000 and unlocks.
               if(achievementState[id][1] < 10000) {
                  achievementState[id][1] += values[0];
                  if(achievementState[id][1] >= 10000) {
                     achievementState[id][0] = 1;
                     achievementState[id][1] = 10000;
                  }
               }
               break;
            case 19:
               if(achievementState[id][1] < 2500) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] >= 2500) {
                     achievementState[id][0] = 1;
                     achievementState[id][1] = 2500;
                  }
               }
               break;
            case 20:
               if(achievementState[id][0] == 0 && achievementState[id][1] < 40) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] == 40) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 21:
               if(achievementState[id][0] == 0) {
                  // Accumulates values[0] into an int counter until it reaches 1,000,000, then
                  // pins it there.
                  achievementState[id][1] += values[0];
                  if(achievementState[id][1] >= 1000000) {
                     achievementState[id][0] = 1;
                     achievementState[id][1] = 1000000;
                  }
               }
               break;
            case 22:
               if(achievementState[id][0] == 0) {
                  // Stores the latest value rather than adding, so progress shows the most recent
                  // report until one of at least 40 unlocks it.
                  achievementState[id][1] = values[0];
                  if(achievementState[id][1] >= 40) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 23:
               // Counts up to 18,000 calls; update() divides this counter by 3600 before drawing,
               // so 18,000 displays as 5, the target listed in achievementDefs.
               if(achievementState[id][0] == 0 && achievementState[id][1] < 18000) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] == 18000) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 24:
               if(achievementState[id][0] == 0) {
                  int[] list = values;
                  int length = values.length;

                  for(int k = 0; k < length; ++k) {
                     int value = list[k];
                     // Unlocks only when every reported value is at least 3; this exits with
                     // return rather than break, so recalculateTotal does not run when the test
                     // fails.
                     if(value < 3) {
                        return;
                     }
                  }

                  achievementState[id][0] = 1;
               }
               break;
            case 25:
               if(achievementState[id][0] != 0) {
                  break;
               }

               if(values[0] == 0) {
                  achievementState[id][1] = 0;
               } else if(achievementState[id][1] < 15) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] == 15) {
                     achievementState[id][0] = 1;
                  }
               }
               break;
            case 26:
               if(achievementState[id][0] == 0) {
                  achievementState[id][0] = 1;
               }
               break;
            case 27:
               if(achievementState[id][0] == 0) {
                  achievementState[id][0] = 1;
               }
               break;
            case 28:
               if(achievementState[id][0] == 0 && achievementState[id][1] < 120) {
                  ++achievementState[id][1];
                  if(achievementState[id][1] == 120) {
                     achievementState[id][0] = 1;
                  }
               }
         }

         // A changed total while online play is enabled marks the scores for syncing; a report
         // that leaves the total unchanged does not.
         int previousTotal = totalPoints;
         recalculateTotal();
         if(previousTotal != totalPoints && Game.onlineState.enabled) {
            Game.onlineState.syncPending = true;
         }
      }

   }

   /**
    * Returns "." when Game.isFlagged() reports true, otherwise "". A null marker allows two checks
    * instead of one, and a marker of "." keeps looping after a hit.
    */
   private static final String findSystemSeparator(String marker) {
      String result = "";

      for(int i = 0; i < (marker == null?2:1); ++i) {
         if(Game.isFlagged()) {
            result = ".";
            if(!".".equals(marker)) {
               break;
            }
         }
      }

      return result;
   }

   /**
    * Rebuilds visibleIndices for a filter mode and resets scrollOffset to 0, so any caller that
    * wants to keep a position must set it afterwards. It reads visibleRows and rowHeight, so it
    * must not run before onEnter has measured the layout.
    */
   private void rebuildList(int mode) {
      this.visibleIndices = null;
      this.scrollOffset = 0;
      int length = achievementDefs.length;
      int count;
      int index;
      // With layout entry 73 at 0 the list has 28 slots instead of 29, matching the single index
      // the loop below skips.
      if(mode == 0) {
         if(LayoutConfig.getEntry(73) == 0) {
            --length;
         }

         this.visibleIndices = new int[length];
         count = 0;

         // entry 10 is left out when layout entry 73 is off
         for(index = 0; index < achievementDefs.length; ++index) {
            if(index != 10 || LayoutConfig.getEntry(73) != 0) {
               this.visibleIndices[count] = index;
               ++count;
            }
         }
      } else if(mode == 1) {
         // Counts first, then fills an array of exactly that size; with no unlocked entries
         // visibleIndices stays null.
         int[][] state = achievementState;
         count = 0;

         for(index = 0; index < length; ++index) {
            if(state[index][0] == 1 && (LayoutConfig.getEntry(73) != 0 || index != 10)) {
               ++count;
            }
         }

         if(count > 0) {
            this.visibleIndices = new int[count];
            int slot = 0;

            for(index = 0; index < length; ++index) {
               if(state[index][0] == 1 && (LayoutConfig.getEntry(73) != 0 || index != 10)) {
                  this.visibleIndices[slot] = index;
                  ++slot;
               }
            }
         }
      } else {
         // Any mode other than 0 or 1 lists locked entries, using the same two-pass count and
         // fill.
         int[][] state = achievementState;
         count = 0;

         for(index = 0; index < length; ++index) {
            if(state[index][0] == 0 && (LayoutConfig.getEntry(73) != 0 || index != 10)) {
               ++count;
            }
         }

         if(count > 0) {
            this.visibleIndices = new int[count];
            int slot = 0;

            for(index = 0; index < length; ++index) {
               if(state[index][0] == 0 && (LayoutConfig.getEntry(73) != 0 || index != 10)) {
                  this.visibleIndices[slot] = index;
                  ++slot;
               }
            }
         }
      }

      // Example: 29 entries, 4 visible rows and rowHeight 40 give 25 hidden rows and maxScroll
      // 1000; a list no longer than the view clamps to 0.
      int hiddenRows = (this.visibleIndices != null?this.visibleIndices.length:0) - this.visibleRows;
      if(hiddenRows < 0) {
         hiddenRows = 0;
      }

      this.maxScroll = hiddenRows * this.rowHeight;
   }

   /**
    * Opens dialog type 0 to 4. The last Widget argument becomes dlg.mode, which onAction reads to
    * tell which confirmation answered. Type 2 shows the message key "er" plus lastResultCode, and
    * types 2 and 4 depend on earlier state: the last result code and pendingAchievement.
    */
   private void showDialog(int type) {
      if(type == 0) {
         ScreenRegistry.switchState(new Widget(this, super.width >> 1, super.height / 3, Strings.get("T502"), Strings.get("T512"), new int[]{14, 15}, 0));
      } else if(type == 1) {
         ScreenRegistry.switchState(new Widget(this, super.width >> 1, super.height / 3, Strings.get("T502"), Strings.get("T514"), new int[]{14, 15}, 1));
      } else if(type == 2) {
         // The result dialog is only shown when langIndex is above 0; otherwise type 2 opens
         // nothing.
         if(Strings.langIndex > 0) {
            ScreenRegistry.switchState(new Widget(this, super.width >> 1, super.height / 3, Strings.get("T502"), Strings.get("er" + lastResultCode), new int[]{104}, 2));
         }
      } else if(type == 3) {
         ScreenRegistry.switchStateWithMode(new Widget(this, LayoutConfig.getEntry(101), super.height >> 2, Strings.get("T502"), Strings.get("T314"), 0, 3), 1);
      } else if(type == 4) {
         // Replaces the screen with an InfoPanel for pendingAchievement instead of stacking a
         // Widget, so it needs pendingAchievement to hold an id rather than a row.
         ScreenRegistry.setScreen(new InfoPanel(this, super.width >> 1, super.height / 3, pendingAchievement, 4));
      }

   }

   /**
    * Writes per achievement a byte flag then an int counter, 145 bytes for 29 entries, in the
    * order the byte[] constructor reads them back. Flags are truncated to a byte.
    */
   public static byte[] serialize() {
      DataBuffer buffer = new DataBuffer(256);
      int length = achievementDefs.length;

      for(int i = 0; i < length; ++i) {
         buffer.writeByte((byte)achievementState[i][0]);
         buffer.writeInt(achievementState[i][1]);
      }

      return buffer.toByteArray();
   }

   /**
    * Inclusive on all four edges, so a point exactly on the right or bottom bound still counts as
    * inside the list.
    */
   private boolean containsPoint(int x, int y) {
      return x >= this.listBounds[0] && y >= this.listBounds[1]?(x <= this.listBounds[2] && y <= this.listBounds[3]?true:false):false;
   }

   /**
    * Rows are counted from the list top by integer division; for example y 25 pixels below the top
    * with rowHeight 40 is row 0, and 45 pixels is row 1. Callers add scrollOffset / rowHeight to
    * get a list index.
    */
   private int rowAt(int y) {
      return (y - this.listBounds[1]) / this.rowHeight;
   }

   /**
    * Recomputes the sum and always sets needsRedraw, but sets pointsChanged only on a real change,
    * so the list is rebuilt only when an unlock or a lost flag changed the total.
    */
   public static void recalculateTotal() {
      int previousTotal = totalPoints;
      totalPoints = 0;
      int length = achievementDefs.length;

      for(int i = 0; i < length; ++i) {
         if(achievementState[i][0] == 1) {
            totalPoints += achievementDefs[i][1];
         }
      }

      needsRedraw = true;
      if(previousTotal != totalPoints) {
         pointsChanged = true;
      }

   }

   /**
    * Stays at 0 at the lower end instead of wrapping, but still rebuilds, which resets scrolling
    * to the top.
    */
   private void previousFilter() {
      if(this.filterMode > 0) {
         --this.filterMode;
      }

      this.rebuildList(this.filterMode);
      needsRedraw = true;
   }

   /**
    * Stops at 2 instead of wrapping; the rebuild runs even when the mode did not change.
    */
   private void nextFilter() {
      if(this.filterMode < 2) {
         ++this.filterMode;
      }

      this.rebuildList(this.filterMode);
      needsRedraw = true;
   }

   /**
    * Draws one frame. The static background (tabs, panel) is re-rendered into its own target only
    * when needsRedraw is set. The moving parts are drawn every call: swinging arrows, the visible
    * rows with icons, points and progress bars, empty placeholders, the scroll thumb, the page
    * counter, the score line and the buttons.
    */
   @Override
   public final void update() {
      BitmapFont[] fonts = Game.menus;
      // Rebuilding here keeps the unlocked and locked filters in step with unlocks that happened
      // while the screen is shown; it also jumps the list back to the top.
      if(pointsChanged) {
         pointsChanged = false;
         this.rebuildList(this.filterMode);
      }

      if(needsRedraw) {
         needsRedraw = false;
         // The previous draw target is saved and restored so later drawing in this call goes back
         // to the screen.
         Canvas2 previousTarget = Game.getDrawTarget();
         Game.beginBackground();
         if(LayoutConfig.getEntry(108) == 1) {
            MapRenderer.drawImage(Game.logoImage, 0, 0, 0);
         }

         MapRenderer.drawSprite(4, Game.scaleMode, 0, 0);
         MapRenderer.drawSprite(1, this.filterMode, buttonBoxes[1][0], buttonBoxes[1][1]);
         int tabY = buttonBoxes[4][1];
         // With entry 41 at 0 all three tab labels (string keys T121, T122, T123) are drawn;
         // otherwise only the label of the current filter, for example T123 for mode 2.
         if(LayoutConfig.getEntry(41) == 0) {
            for(int tab = 0; tab < 3; ++tab) {
               int tabX = buttonBoxes[tab + 1][0] + (buttonBoxes[tab + 1][2] - buttonBoxes[tab + 1][0] >> 1);
               fonts[1].drawString(Strings.get("T" + (tab + 0 + 1 + 120)), tabX, tabY, 1);
            }
         } else {
            int tabX = buttonBoxes[1][0] + (buttonBoxes[1][2] - buttonBoxes[1][0] >> 1);
            fonts[1].drawString(Strings.get("T" + (this.filterMode + 0 + 0 + 0 + 0 + 1 + 120)), tabX, tabY, 1);
         }

         MapRenderer.drawSprite(1, 38, this.columnX, buttonBoxes[2][3]);
         Game.setDrawTarget(previousTarget);
      }

      Game.drawBackground();
      if(LayoutConfig.getEntry(41) == 1) {
         // The swing follows the sine table indexed by tickCount, scaled by entry 43 over 1024;
         // the two arrows move in opposite directions by the same amount.
         int swing = LayoutConfig.getEntry(43) * LayoutConfig.sineTable[this.tickCount % LayoutConfig.sineTable.length] / 1024;
         MapRenderer.drawSprite(1, 39, 0 + buttonBoxes[6][0] - swing, 0 + buttonBoxes[6][1]);
         MapRenderer.drawSprite(1, 40, swing + (0 + buttonBoxes[7][0]), 0 + buttonBoxes[7][1]);
      }

      // Example: scrollOffset 90 and rowHeight 40 start at list row 2 with the rows shifted up 10
      // pixels, so an extra row is drawn to fill the bottom and the clip cuts both partial rows.
      int firstRow = this.scrollOffset / this.rowHeight;
      int rowShift = this.scrollOffset % this.rowHeight;
      int rowY = this.listY - rowShift;
      int[][] state = achievementState;
      int pointsAlign;
      int textAlign;
      // A one-row view centres the text and points, while multi-row views align text to one side
      // with the points in their own column.
      if(this.visibleRows == 1) {
         pointsAlign = 3;
         textAlign = 1;
      } else {
         pointsAlign = 1;
         textAlign = 0;
      }

      int rowsToDraw;
      if(rowShift != 0) {
         rowsToDraw = this.visibleRows + 1;
      } else {
         rowsToDraw = this.visibleRows;
      }

      int count;
      if(this.visibleIndices != null) {
         count = this.visibleIndices.length;
      } else {
         count = 0;
      }

      MapRenderer.pushClip(this.listBounds[0], this.listBounds[1], this.listBounds[2] - this.listBounds[0], this.listBounds[3] - this.listBounds[1]);

      for(int row = 0; row < rowsToDraw; ++row) {
         int listIndex = firstRow + row;
         // Stops at the end of the filtered list, and never goes past index 28, the last of the 29
         // achievements.
         if(listIndex >= count || listIndex > 28) {
            break;
         }

         int id = this.visibleIndices[listIndex];
         int unlocked;
         if(state[id][0] == 1) {
            unlocked = 1;
         } else {
            unlocked = 0;
         }

         int progress;
         long barLength;
         String progressText;
         // Each row draws the frame for the entry's unlock state, the entry's own sprite (id + 8)
         // only when unlocked, two text keys per id, (id << 1) + 125 and the next one, the points
         // value, and, when the definition has a progress target, a bar and a progress label. The
         // three branches differ only in offsets and clipping.
         if(LayoutConfig.layoutId == 2) {
            MapRenderer.drawSprite(1, 3 + unlocked, this.columnX, rowY);
            // The second copy of the row sprite is drawn 8 pixels lower inside a clip that starts
            // 11 pixels below the list top.
            MapRenderer.pushClip(this.listBounds[0], this.listBounds[1] + 11, this.listBounds[2] - this.listBounds[0], this.listBounds[3] - this.listBounds[1] - 11);
            MapRenderer.drawSprite(1, 3 + unlocked, this.columnX, rowY + 8);
            if(unlocked == 1) {
               MapRenderer.drawSprite(1, id + 8, this.columnX, rowY + 8);
            }

            MapRenderer.popClip();
            MapRenderer.drawWrappedText(Strings.get("T" + ((id << 1) + 125)), 5, this.iconX, this.iconY + rowY, textAlign, this.labelWidth, 0);
            MapRenderer.drawWrappedText(Strings.get("T" + ((id << 1) + 125 + 1)), 5, this.labelX, this.labelY + rowY + 8, textAlign, this.labelWidth, 0);
            fonts[0].drawString(Integer.toString(achievementDefs[id][1]), this.pointsX, this.pointsY + rowY, pointsAlign);
            if(achievementDefs[id][0] > 0) {
               MapRenderer.drawSprite(1, 6, this.columnX, rowY);
               progress = state[id][1];
               // Achievement 23 stores a count up to 18,000, and dividing by 3600 shows it against
               // its target of 5.
               if(id == 23) {
                  progress /= 3600;
               }

               // The filled width is progress times barWidth over the target, computed in long so
               // the product of a large counter and the width cannot overflow int; for example
               // 1250 of 2500 with barWidth 80 fills 40 pixels, drawn by clipping the full bar
               // sprite.
               barLength = (long)progress * (long)this.barWidth / (long)achievementDefs[id][0];
               MapRenderer.pushClip(this.barX, this.listBounds[1], (int)barLength, this.listBounds[3] - this.listBounds[1]);
               MapRenderer.drawSprite(1, 7, this.barX, this.barY + rowY);
               MapRenderer.popClip();
               // Achievement 21, or layout entry 28 set to 1, shows only the number; all others
               // show "progress/target", such as "1250/2500".
               if(id == 21 || LayoutConfig.getEntry(28) == 1) {
                  progressText = Integer.toString(progress);
               } else {
                  progressText = Integer.toString(progress) + "/" + Integer.toString(achievementDefs[id][0]);
               }

               fonts[3].drawString(progressText, this.progressTextX, this.progressTextY + rowY + LayoutConfig.getEntry(15), 3);
            }
         } else if(LayoutConfig.layoutId == 9 && Strings.getInt("ILANG", 0) == 7) {
            MapRenderer.drawSprite(1, 3 + unlocked, this.columnX, rowY);
            if(unlocked == 1) {
               MapRenderer.drawSprite(1, id + 8, this.columnX, rowY);
            }

            fonts[LayoutConfig.getEntry(88)].drawString(Strings.get("T" + ((id << 1) + 125)), this.iconX, this.iconY + rowY, textAlign);
            MapRenderer.drawWrappedText(Strings.get("T" + ((id << 1) + 125 + 1)), 5, this.labelX, this.labelY + rowY, textAlign, this.labelWidth, 0);
            fonts[0].drawString(Integer.toString(achievementDefs[id][1]), this.pointsX, this.pointsY + rowY, pointsAlign);
            if(achievementDefs[id][0] > 0) {
               MapRenderer.drawSprite(1, 6, this.columnX + 40, rowY);
               progress = state[id][1];
               if(id == 23) {
                  progress /= 3600;
               }

               barLength = (long)progress * (long)this.barWidth / (long)achievementDefs[id][0];
               MapRenderer.pushClip(this.barX + 40, this.listBounds[1], (int)barLength, this.listBounds[3] - this.listBounds[1]);
               MapRenderer.drawSprite(1, 7, this.barX + 40, this.barY + rowY);
               MapRenderer.popClip();
               if(id == 21 || LayoutConfig.getEntry(28) == 1) {
                  progressText = Integer.toString(progress);
               } else {
                  progressText = Integer.toString(progress) + "/" + Integer.toString(achievementDefs[id][0]);
               }

               fonts[3].drawString(progressText, this.progressTextX + 40, this.progressTextY + rowY + LayoutConfig.getEntry(15), 3);
            }
         } else {
            MapRenderer.drawSprite(1, 3 + unlocked, this.columnX, rowY);
            if(unlocked == 1) {
               MapRenderer.drawSprite(1, id + 8, this.columnX, rowY);
            }

            fonts[LayoutConfig.getEntry(88)].drawString(Strings.get("T" + ((id << 1) + 125)), this.iconX, this.iconY + rowY, textAlign);
            MapRenderer.drawWrappedText(Strings.get("T" + ((id << 1) + 125 + 1)), 5, this.labelX, this.labelY + rowY, textAlign, this.labelWidth, 0);
            // Layout 6 places the points at a fixed y of 5 in the row and moves the bar and its
            // label 2 pixels right and pointsY + 12 down.
            fonts[0].drawString(Integer.toString(achievementDefs[id][1]), this.pointsX, (LayoutConfig.layoutId == 6?5:this.pointsY) + rowY, pointsAlign);
            if(achievementDefs[id][0] > 0) {
               MapRenderer.drawSprite(1, 6, this.columnX + (LayoutConfig.layoutId == 6?2:0), (LayoutConfig.layoutId == 6?this.pointsY + 12:0) + rowY);
               progress = state[id][1];
               if(id == 23) {
                  progress /= 3600;
               }

               barLength = (long)progress * (long)this.barWidth / (long)achievementDefs[id][0];
               MapRenderer.pushClip(this.barX + (LayoutConfig.layoutId == 6?2:0), this.listBounds[1], (int)barLength, this.listBounds[3] - this.listBounds[1]);
               MapRenderer.drawSprite(1, 7, this.barX + (LayoutConfig.layoutId == 6?2:0), this.barY + rowY + (LayoutConfig.layoutId == 6?this.pointsY + 12:0));
               MapRenderer.popClip();
               if(id == 21 || LayoutConfig.getEntry(28) == 1) {
                  progressText = Integer.toString(progress);
               } else {
                  progressText = Integer.toString(progress) + "/" + Integer.toString(achievementDefs[id][0]);
               }

               fonts[3].drawString(progressText, this.progressTextX + (LayoutConfig.layoutId == 6?2:0), this.progressTextY + rowY + LayoutConfig.getEntry(15) + (LayoutConfig.layoutId == 6?this.pointsY + 12:0), 3);
            }
         }

         rowY += this.rowHeight;
      }

      // Fills the gap below a filtered list shorter than the view with placeholder row sprites,
      // starting where the last real row ended.
      int emptyRows = this.visibleRows - count;
      if(emptyRows > 0) {
         for(int row = 0; row < emptyRows; ++row) {
            MapRenderer.drawSprite(1, 5, this.columnX, rowY);
            rowY += this.rowHeight;
         }
      }

      MapRenderer.popClip();
      // The thumb travels scrollTrackLength pixels as scrollOffset goes from 0 to maxScroll; for
      // example offset 500, maxScroll 1000 and a track of 100 put it 50 pixels below the list top.
      // The maxScroll check also avoids dividing by zero.
      if(this.maxScroll > 0) {
         MapRenderer.drawSprite(1, 37, this.scrollBarX, this.listBounds[1] + this.scrollOffset * this.scrollTrackLength / this.maxScroll);
      }

      // In a one-row view a "current / total" counter stands in for the list, for example "3 / 29"
      // when the third entry is shown.
      if(this.visibleRows == 1 && this.visibleIndices != null) {
         fonts[1].drawString(Integer.toString(firstRow + 1) + " / " + Integer.toString(this.visibleIndices.length), super.width >> 1, buttonBoxes[8][1], 1);
      }

      // The score line is the label for string key T plus layout entry 102, wrapped by the two
      // marker strings, followed by totalPoints.
      String scoreText = findSystemSeparator(KeyMap.platformTag) + Strings.get("T" + LayoutConfig.getEntry(102)) + findLabelSeparator(KeyMap.platformTag);
      // Layout 3 draws label and total as one wrapped string and moves it up one font line when it
      // is wider than the screen minus both scoreX margins.
      if(LayoutConfig.layoutId == 3) {
         scoreText = scoreText + " " + Integer.toString(totalPoints);
         int textWidth = ScreenRegistry.displayWidth - (scoreX << 1);
         int textY = scoreY;
         if(fonts[LayoutConfig.getEntry(18)].getStringWidth(scoreText) > textWidth) {
            textY = scoreY - fonts[LayoutConfig.getEntry(18)].getHeight();
         }

         MapRenderer.drawWrappedText(scoreText, LayoutConfig.getEntry(18), scoreX + (textWidth >> 1), textY, 3, textWidth, 0);
      } else if(LayoutConfig.layoutId == 5 && Strings.getInt("ILANG", 0) == 2) {
         fonts[LayoutConfig.getEntry(18)].drawString(scoreText, scoreX - 15, scoreY, 2);
         fonts[LayoutConfig.getEntry(18)].drawString(Integer.toString(totalPoints), scoreX - 15 + fonts[LayoutConfig.getEntry(18)].getStringWidth(Strings.get("T" + LayoutConfig.getEntry(102)) + " "), scoreY, 2);
      } else {
         fonts[LayoutConfig.getEntry(18)].drawString(scoreText, scoreX, scoreY, 2);
         fonts[LayoutConfig.getEntry(19)].drawString(Integer.toString(totalPoints), scoreX + fonts[LayoutConfig.getEntry(18)].getStringWidth(Strings.get("T" + LayoutConfig.getEntry(102)) + " "), scoreY, 2);
      }

      // Button 0 is drawn in its pressed frame while pressedButton is 0; button 5 is drawn only
      // when langIndex is above 0, the same condition under which it reacts to input.
      MapRenderer.drawSprite(2, pressedButton == 0?1:0, buttonBoxes[0][0], buttonBoxes[0][1]);
      if(Strings.langIndex > 0) {
         MapRenderer.drawSprite(5, pressedButton == 5?1:0, buttonBoxes[5][0], buttonBoxes[5][1]);
      }

   }

   /**
    * Maps a key to an action. 6 returns to the menu, 8 opens dialog 0 when langIndex is above 0, 1
    * and 0 step the filter. 2 and 3 scroll by a sixteenth of a row, 2 pixels for rowHeight 40.
    * They set scrollVelocity to -4 or 4 so the row snap in onDeactivate continues in the same
    * direction.
    */
   @Override
   public final void setPressState(int key) {
      int action = KeyMap.bindings.actionFor(key);
      if(action == 6) {
         Game.playClick();
         ScreenRegistry.setScreen((GameState)Game.menuScreen);
      } else if(action == 8 && Strings.langIndex > 0) {
         Game.playClick();
         this.showDialog(0);
      } else if(action == 1) {
         Game.playClick();
         this.previousFilter();
      } else if(action == 0) {
         Game.playClick();
         this.nextFilter();
      } else if(action == 2) {
         this.scrollVelocity = -4;
         this.scrollOffset -= this.rowHeight >> 4;
         if(this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      } else if(action == 3) {
         this.scrollVelocity = 4;
         this.scrollOffset += this.rowHeight >> 4;
         if(this.scrollOffset >= this.maxScroll) {
            this.scrollOffset = this.maxScroll;
         }
      }

   }

   /**
    * Handles a press: first the best-matching button box. Presses that hit no button start a
    * possible drag inside the list and may remember a row as a selection. pendingAchievement holds
    * a row index here; onPointerRelease turns it into an id.
    */
   @Override
   public final void selectAt(int x, int y) {
      pressedButton = MapRenderer.findBestMatch(buttonBoxes, x, y);
      // Button 5 is ignored unless langIndex is above 0.
      if(Strings.langIndex <= 0 && pressedButton == 5) {
         pressedButton = -1;
      }

      // With entry 41 at 0 the three tabs (buttons 1 to 3, with button 4 treated as tab 1) select
      // filters 0 to 2 directly; otherwise only arrow buttons 6 and 7 step the filter.
      if(LayoutConfig.getEntry(41) == 0) {
         if(pressedButton == 4) {
            pressedButton = 1;
         }

         if(pressedButton > 0 && pressedButton < 4) {
            needsRedraw = true;
            this.filterMode = pressedButton - 1;
            this.rebuildList(this.filterMode);
         }
      } else if(pressedButton == 6 && LayoutConfig.getEntry(41) == 1) {
         this.previousFilter();
      } else if(pressedButton == 7 && LayoutConfig.getEntry(41) == 1) {
         this.nextFilter();
      }

      if(pressedButton >= 0) {
         Game.playClick();
         Game.resetTouch(0);
      }

      this.inertia = 0;
      if(pressedButton < 0) {
         this.dragging = this.containsPoint(x, y);
         pendingAchievement = -1;
         // Rows can only be selected in the all and unlocked filters, and only when the
         // achievement under the pointer is unlocked; the row index is capped at 28.
         if(this.dragging && (this.filterMode == 0 || this.filterMode == 1) && this.visibleIndices != null) {
            int row = this.scrollOffset / this.rowHeight + this.rowAt(y);
            if(row < this.visibleIndices.length && row <= 28 && achievementState[this.visibleIndices[row]][0] == 1) {
               pendingAchievement = row;
            }
         }

         this.lastPointerY = y;
         this.pressPointerY = y;
         if(!this.dragging) {
            Game.resetTouch(0);
         }
      }

   }

   /**
    * Handles a dialog answer. Mode 0 with result 0 starts the submit sequence when online play is
    * enabled, or asks mode 1 otherwise. Mode 1 with result 0 starts the sign-in sequence. Starting
    * means setting phase 0, which onDeactivate then steps through.
    */
   @Override
   public final void onAction(Widget dlg, int resultCode) {
      ScreenRegistry.popState();
      needsRedraw = true;
      if(dlg.mode == 0) {
         if(resultCode == 0) {
            if(Game.onlineState.enabled) {
               this.phase = 0;
               this.nextPhase = 1;
            } else {
               this.showDialog(1);
            }
         }
      } else if(dlg.mode == 1 && resultCode == 0) {
         this.phase = 0;
         this.nextPhase = 2;
      }
   }

   /**
    * Advances one step per call and handles at most one of these branches, in priority order: the
    * share flow for a released selection, polling an open info dialog, the submit or sign-in
    * phases, or else drag scrolling and row snapping. tickCount, which drives the arrow swing,
    * only advances in the last branch.
    */
   @Override
   public final void onDeactivate() {
      if(unlockPending) {
         unlockPending = false;
         AchievementManager.select(pendingAchievement);
         String text = Strings.get("snTextAch");
         // The first "%" in the share text is replaced by the text of the achievement's first
         // string key, 125 + 2 × id; text without "%" is shared unchanged.
         int marker = text.indexOf("%");
         if(marker != -1) {
            text = text.substring(0, marker) + Strings.get("T" + (125 + (pendingAchievement << 1))) + text.substring(marker + "%".length());
         }

         AchievementManager.share(KeyMap.context, text);
         // While sharing is in progress the InfoPanel is shown and the call returns, so the rest
         // of this step is skipped.
         if(AchievementManager.isSharing()) {
            this.showDialog(4);
            dialogShowing = true;
            return;
         }
      }

      // Stays in this branch every call until pollResult stops returning -1, which blocks
      // scrolling and the phase sequence meanwhile.
      if(dialogShowing) {
         if(AchievementManager.pollResult() == -1) {
            if(AchievementManager.cancelled) {
            }
         } else {
            dialogShowing = false;
         }
      } else if(this.phase >= 0) {
         // Input to dialogs is turned off for the whole sequence and restored from layout entry 78
         // only when phase reaches 2.
         Widget.inputEnabled = false;
         // Phase 0 shows the progress dialog unless one of state type 3 is already up; phase 1
         // only increments, so the blocking call runs at least two calls after the dialog was
         // pushed.
         if(this.phase == 0) {
            if(!ScreenRegistry.isStateType(3)) {
               this.showDialog(3);
            }

            ++this.phase;
         } else {
            int code;
            if(this.phase >= 2) {
               this.phase = -1;
               Widget.inputEnabled = LayoutConfig.getEntry(78) == 1;
               if(this.nextPhase == 1) {
                  Game.busy = true;
                  lastResultCode = Config.submit();
                  code = Game.translateResult(lastResultCode);
                  lastResultCode = code;
                  ScreenRegistry.popState();
                  this.showDialog(2);
                  Game.busy = false;
               } else if(this.nextPhase == 2) {
                  Game.busy = true;
                  lastResultCode = Config.signIn();
                  code = Game.translateResult(lastResultCode);
                  lastResultCode = code;
                  // Result 9191 closes the progress dialog silently. Success restarts the phases
                  // with nextPhase 3 to submit, returning with Game.busy still set until that
                  // submit finishes. Any other result is shown in dialog 2.
                  if(code != 9191) {
                     if(lastResultCode == 0) {
                        this.phase = 0;
                        this.nextPhase = 3;
                        return;
                     }

                     ScreenRegistry.popState();
                     this.showDialog(2);
                  } else {
                     ScreenRegistry.popState();
                  }

                  Game.busy = false;
               } else if(this.nextPhase == 3) {
                  Game.busy = true;
                  lastResultCode = Config.submit();
                  code = Game.translateResult(lastResultCode);
                  lastResultCode = code;
                  ScreenRegistry.popState();
                  this.showDialog(2);
                  Game.busy = false;
               }
            } else {
               ++this.phase;
            }
         }
      } else {
         int delta;
         // delta is positive when the pointer has moved up since pressPointerY, which increases
         // scrollOffset and moves the list content up with the finger.
         if(this.dragging) {
            delta = this.pressPointerY - this.lastPointerY;
            if(delta != 0) {
               this.scrollVelocity = delta;
            }

            // a move of more than 10 pixels turns the press into a drag
            if(!this.dragMoved && MathUtil.abs(delta) > 10) {
               pendingAchievement = -1;
               this.dragMoved = true;
               this.pressPointerY = this.lastPointerY;
            }

            // Resetting pressPointerY after each step makes the next delta only the motion since
            // this step, not since the press.
            if(this.dragMoved) {
               this.scrollOffset += delta;
               if(this.scrollOffset < 0) {
                  this.scrollOffset = 0;
               } else if(this.scrollOffset >= this.maxScroll) {
                  this.scrollOffset = this.maxScroll;
               }

               this.pressPointerY = this.lastPointerY;
            }
         } else {
            // snap the list to a whole row
            int remainder = this.scrollOffset % this.rowHeight;
            // Snapping starts from the last drag or key velocity and moves by inertia, doubling it
            // each step until the next step would cross a row boundary, then lands exactly on it.
            // Example: rowHeight 40, offset 130, velocity 3: 133, 139, 151, then 151 + 24 passes
            // 160 so it lands on 160. If the last velocity was 0, inertia stays 0 and the offset
            // stays where it is.
            if(remainder == 0) {
               this.inertia = 0;
            } else {
               if(this.inertia == 0) {
                  this.inertia = this.scrollVelocity;
               }

               delta = this.inertia;
               if(this.inertia != 0) {
                  if(delta + remainder <= 0) {
                     this.scrollOffset -= remainder;
                     this.inertia = 0;
                  } else if(delta + remainder >= this.rowHeight) {
                     this.scrollOffset += this.rowHeight - remainder;
                     this.inertia = 0;
                  } else {
                     this.scrollOffset += this.inertia;
                  }

                  if(this.scrollOffset < 0) {
                     this.scrollOffset = 0;
                  } else if(this.scrollOffset >= this.maxScroll) {
                     this.scrollOffset = this.maxScroll;
                  }

                  if(this.inertia != 0) {
                     this.inertia <<= 1;
                  }
               }
            }
         }

         ++this.tickCount;
      }
   }

   /**
    * While a drag is active it records the pointer y for onDeactivate, and it ends the drag once
    * the pointer leaves the list bounds.
    */
   @Override
   public final void onDrag(int x, int y) {
      if(this.dragging) {
         this.dragging = this.containsPoint(x, y);
         this.lastPointerY = y;
      }

   }

   /**
    * Ends a drag, confirms a row selection when the release is on the same row as the press, and
    * fires a button only if the release lands on the same button as the press; pressedButton is
    * always cleared at the end.
    */
   @Override
   public final void onPointerRelease(int x, int y) {
      if(this.dragging) {
         this.lastPointerY = y;
         this.dragging = false;
         this.dragMoved = false;
      }

      pressState = MapRenderer.findBestMatch(buttonBoxes, x, y);
      if(pressState < 0) {
         // A matching row converts pendingAchievement from a row index to an achievement id and
         // sets unlockPending for onDeactivate; releasing on any other row drops the selection.
         if(pendingAchievement >= 0 && this.containsPoint(x, y) && (this.filterMode == 0 || this.filterMode == 1) && this.visibleIndices != null) {
            int row = this.scrollOffset / this.rowHeight + this.rowAt(y);
            if(pendingAchievement == row) {
               pendingAchievement = this.visibleIndices[pendingAchievement];
               unlockPending = true;
            } else {
               pendingAchievement = -1;
            }
         }

         this.lastPointerY = y;
         this.pressPointerY = y;
         // dragging was cleared above, so the touch reset always runs here.
         if(!this.dragging) {
            Game.resetTouch(0);
         }
      }

      if(Strings.langIndex <= 0 && pressState == 5) {
         pressState = -1;
      }

      // A release on a different button from the press cancels the action, so sliding off a button
      // does nothing.
      if(pressState != pressedButton) {
         pressState = -1;
      }

      if(pressState == 0) {
         ScreenRegistry.setScreen((GameState)Game.menuScreen);
      } else if(pressState == 5) {
         this.showDialog(0);
      }

      pressedButton = -1;
   }

   /**
    * Adjusts point values and recomputes the total. With layout entry 73 at 0, which also hides
    * entry 10 from the list, entries 11, 12, 13 and 16 each award 5 more points. The change is
    * made to the static achievementDefs array, so every later total uses it.
    */
   @Override
   public final void onCreate() {
      int length = achievementState.length;
      if(LayoutConfig.getEntry(73) == 0) {
         achievementDefs[11][1] += 5;
         achievementDefs[12][1] += 5;
         achievementDefs[13][1] += 5;
         achievementDefs[16][1] += 5;
      }

      totalPoints = 0;

      for(int i = 0; i < length; ++i) {
         if(achievementState[i][0] == 1) {
            totalPoints += achievementDefs[i][1];
         }
      }

      created = true;
   }

   /**
    * Loads the screen's sprites. On the first entry (buttonBoxes still null) it measures the whole
    * layout from sprite boxes. Each entry resets filter, scroll and drag state, and a pending
    * restore is reapplied last.
    */
   @Override
   public final void onEnter() {
      MapRenderer.loadLevel("/c.l", 1);
      needsRedraw = true;
      if(buttonBoxes == null) {
         buttonBoxes = MapRenderer.readSpriteBoxes(0, Game.scaleMode);
         // Button 0 is pinned to the bottom-right corner and button 5 to the bottom edge, each
         // keeping its sprite's width and height.
         buttonBoxes[0][0] = super.width - (buttonBoxes[0][2] - buttonBoxes[0][0]);
         buttonBoxes[0][2] = super.width;
         buttonBoxes[0][1] = super.height - (buttonBoxes[0][3] - buttonBoxes[0][1]);
         buttonBoxes[0][3] = super.height;
         buttonBoxes[5][1] = super.height - (buttonBoxes[5][3] - buttonBoxes[5][1]);
         buttonBoxes[5][3] = super.height;
         MathUtil.offsetRows(buttonBoxes, 1, 0, Game.offsetY);
         buttonBoxes[5][1] -= Game.offsetY;
         buttonBoxes[5][3] -= Game.offsetY;
         int panelWidth = MapRenderer.readSpriteBoxes(3, 0)[0][2];
         // Centres the panel; row parts are stored as offsets from the row top so update() only
         // needs to add rowY.
         this.columnX = super.width - panelWidth >> 1;
         this.visibleRows = LayoutConfig.getEntry(3);
         int[][] rowBoxes = MapRenderer.readSpriteBoxes(3, 1);
         this.listX = this.columnX + rowBoxes[0][0];
         this.listY = buttonBoxes[2][3] + rowBoxes[0][1];
         this.rowWidth = rowBoxes[0][2] - rowBoxes[0][0];
         this.rowHeight = rowBoxes[0][3] - rowBoxes[0][1];
         this.iconX = this.columnX + rowBoxes[1][0];
         this.iconY = rowBoxes[1][1] - rowBoxes[0][1];
         this.labelX = this.iconX;
         this.labelY = rowBoxes[2][1] - rowBoxes[0][1];
         this.barX = this.columnX + rowBoxes[3][0];
         this.barY = rowBoxes[3][1] - rowBoxes[0][1];
         this.barWidth = rowBoxes[3][2] - rowBoxes[3][0];
         this.progressTextX = this.barX + (this.barWidth >> 1);
         this.progressTextY = this.barY + (rowBoxes[3][3] - rowBoxes[3][1] >> 1);
         this.pointsX = this.listX + rowBoxes[4][0] + (rowBoxes[4][2] - rowBoxes[4][0] >> 1);
         this.pointsY = this.labelY;
         // A multi-row label runs from its left edge to the points column, minus half the width of
         // "00" and one space; a one-row view centres the label and points instead.
         if(this.visibleRows > 1) {
            int halfPointsWidth = Game.menus[0].getStringWidth("00") / 2;
            int spaceWidth = Game.menus[0].getStringWidth(" ");
            this.labelWidth = this.pointsX - halfPointsWidth - spaceWidth - this.listX - rowBoxes[1][0];
         } else {
            this.iconX = super.width >> 1;
            this.labelX = super.width >> 1;
            this.labelWidth = rowBoxes[0][2] + rowBoxes[0][0] - (rowBoxes[2][0] << 1);
            int pointsTop = rowBoxes[4][1] - rowBoxes[0][1];
            this.pointsY = (rowBoxes[4][3] - rowBoxes[4][1] >> 1) + pointsTop;
         }

         this.pointsX += LayoutConfig.getEntry(82);
         this.pointsY += LayoutConfig.getEntry(83);
         // The list area is one rowHeight per visible row tall, starting at listY.
         this.listBounds = new int[4];
         this.listBounds[0] = this.listX;
         this.listBounds[1] = this.listY;
         this.listBounds[2] = this.listX + this.rowWidth;
         this.listBounds[3] = this.listY + this.rowHeight * this.visibleRows;
         int[][] scrollBoxes = MapRenderer.readSpriteBoxes(3, 2);
         this.scrollBarX = this.columnX + scrollBoxes[0][0];
         this.scrollBarHeight = scrollBoxes[0][3] - scrollBoxes[0][1];
         // The thumb can travel the list height minus its own height, so at maxScroll it ends
         // flush with the list bottom.
         this.scrollTrackLength = this.listBounds[3] - this.listBounds[1] - this.scrollBarHeight;
         scoreX = LayoutConfig.getEntry(97);
         if(LayoutConfig.layoutId == 2) {
            scoreX -= 20;
         }

         // The score line sits half a font height above the bottom of the screen.
         scoreY = super.height - (Game.menus[0].getHeight() >> 1);
      }

      // Every entry starts on the all filter at the top of the list with no drag or snap running.
      this.filterMode = 0;
      this.dragging = false;
      this.dragMoved = false;
      this.scrollOffset = 0;
      this.inertia = 0;
      this.rebuildList(this.filterMode);
      MapRenderer.setPrimarySlot(6);
      // rebuildList resets scrollOffset to 0, so the saved offset is written after it. The
      // InfoPanel is opened for the saved id with unlockPending cleared, so the share flow does
      // not start again.
      if(restoreRequested) {
         restoreRequested = false;
         this.filterMode = restoreFilterMode;
         this.dragging = false;
         this.dragMoved = false;
         this.rebuildList(this.filterMode);
         this.scrollOffset = restoreScrollOffset;
         this.inertia = 0;
         pendingAchievement = restoreAchievement;
         ScreenRegistry.setScreen(new InfoPanel(Game.activeScreen, Game.activeScreen.width >> 1, Game.activeScreen.height / 3, pendingAchievement, 4));
         unlockPending = false;
         dialogShowing = true;
      }

   }
}
