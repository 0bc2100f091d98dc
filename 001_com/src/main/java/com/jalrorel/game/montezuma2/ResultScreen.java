/*
 * Shows an end-of-level results panel that reveals its rows one after another and counts each
 * number up from zero. The constructor picks one of three layouts from the parent screen's type
 * and, for LevelScreen, from GameSession.activeGame. It then copies the totals into fields and
 * adds one or two buttons. Each onPaint call runs one step of the matching phase machine, which
 * sets show flags and text fields that onHide then draws. activate first jumps straight to the
 * finished panel and passes actions on to MenuItem2 only once the last phase is reached.
 */
package com.jalrorel.game.montezuma2;

public class ResultScreen extends MenuItem2 {
   private String headerText = "";
   private String titleText = "";
   private String valueRText = "";
   private String valueSText = "";
   private String valueTText = "";
   private String statValueUText = "";
   private String statValueVText = "";
   private String statValueWText = "";
   private String statValueXText = "";
   private String countBText = "";
   private int statValueW;
   private int statValueV;
   private int statValueU;
   private int statValueX;
   /**
    * Counter shared by every counted row: tickProgress is what has been shown so far and
    * tickRemaining what is still to add; each counting phase resets both before it starts.
    */
   private int tickProgress;
   private int tickRemaining;
   private int shownValue;
   private int valueR;
   private int valueS;
   private int valueT;
   /**
    * Step index of the active phase machine; 50 and 51 form a timed pause that then jumps to
    * nextPhase.
    */
   private int phase;
   private int nextPhase;
   private int waitTimer;
   private final int modeZero;
   private final int modeOne;
   private final int modeTwo;
   private final int waitFrames = 200;
   private int iconWidth;
   private int iconHeight;
   private int targetValue;
   private int extraOffset;
   /**
    * 0, 1 or 2; selects both the drawLayout method used by onHide and the updateSteps method used
    * by onPaint.
    */
   private int displayMode;
   private int rowValueA;
   private int rowValueB;
   private int rowValueC;
   private int rowValueD;
   private int rowValueE;
   private int topOffset;
   private int countA;
   private int countB;
   private int percentTarget;
   /**
    * Show flags are set by the phase machines and by activate; onHide draws a row only once its
    * flag is set.
    */
   private boolean showHeader;
   private boolean showLine1;
   private boolean showLine2;
   private boolean showLine3;
   private boolean showLine4;
   private boolean showLine5;
   private boolean showLine6;
   private boolean showPercent;
   private boolean showLine8;
   private boolean showExtra;
   private boolean showBar;

   public ResultScreen(BaseScreen parent, int layoutHint, int itemId) {
      // The title key depends on GameSession.saveOnExit; the box starts at the parent's snapped
      // size, and the branches below may replace it.
      super(parent, TileMapRenderer.snapWidth(parent.getWidth(), parent.getWidth(), 0), TileMapRenderer.snapHeight(parent.getHeight(), parent.getHeight(), 0), GameSession.saveOnExit?LocalizedStrings.get("T524"):LocalizedStrings.get("T260"), (String)null, 0, itemId);
      this.modeZero = 0;
      this.modeOne = 1;
      this.modeTwo = 2;
      if(this.screen instanceof LevelScreen) {
         int[][] hitboxes = TileMapRenderer.readHitboxes(33, 0);
         this.iconWidth = hitboxes[0][2];
         this.iconHeight = hitboxes[0][3];
         LevelScreen level = (LevelScreen)this.screen;
         // For LevelScreen, targetValue is the total counted in the header, and extraOffset picks
         // the icon frame drawn beside titleText.
         this.targetValue = level.coinsEarned;
         this.titleText = level.clockText;
         this.extraOffset = level.stageIndex;
         // Only activeGame 0 and 2 set a layout here; any other value keeps the snapped parent
         // size and displayMode 0.
         if(GameSession.activeGame == 0) {
            // height takes the horizontal size and width the vertical one, each from its own
            // LayoutConfig entry.
            this.height = TileMapRenderer.snapWidth(LayoutConfig.getTableValue(9), 0, 0);
            this.width = TileMapRenderer.snapHeight(LayoutConfig.getTableValue(10), 0, 0);
            this.displayMode = 0;
            this.rowValueA = level.goalAmount;
            this.rowValueB = level.bestStreak;
            this.rowValueC = level.pctDone;
            this.rowValueD = level.oldCount;
            this.rowValueE = level.moveCount;
            this.topOffset = LayoutConfig.getTableValue(33);
         } else if(GameSession.activeGame == 2) {
            this.height = TileMapRenderer.snapWidth(LayoutConfig.getTableValue(13), 0, 0);
            this.width = TileMapRenderer.snapHeight(LayoutConfig.getTableValue(14), 0, 0);
            this.displayMode = 2;
            this.countA = level.movesLeft;
            this.countB = level.movesMax;
            this.rowValueC = level.pctDone;
            // A negative movesMax gives extraOffset 0, so layout C draws frame 1 of sprite set 33.
            if(this.countB < 0) {
               this.extraOffset = 0;
            }

            this.topOffset = LayoutConfig.getTableValue(35);
            // Layout C skips its icon and the rows under it when saveOnExit is set, so the box
            // loses an icon height and two value-font lines.
            if(GameSession.saveOnExit) {
               int lockedShrink = this.iconHeight + (GameSession.stages[LayoutConfig.getTableValue(5)].getHeight() << 1);
               this.width -= lockedShrink;
            }
         }
      } else if(this.screen instanceof PuzzleLevel) {
         this.height = TileMapRenderer.snapWidth(LayoutConfig.getTableValue(11), parent.getWidth(), 0);
         this.width = TileMapRenderer.snapHeight(LayoutConfig.getTableValue(12), parent.getHeight(), 0);
         this.displayMode = 1;
         // Puzzle results count par in the header and progress as a percentage.
         this.targetValue = ((PuzzleLevel)this.screen).par;
         this.titleText = ((PuzzleLevel)this.screen).hintText;
         this.percentTarget = ((PuzzleLevel)this.screen).progress;
         this.topOffset = LayoutConfig.getTableValue(34);
      }

      // Centres the box in the parent.
      this.offsetX = (parent.getWidth() - this.height) >> 1;
      this.offsetY = (parent.getHeight() - this.width) >> 1;
      int[] metrics = this.getScreenMetrics();
      // Button width is the metric width plus the width of string T117 in font 5.
      int labelWidth = metrics[2] + TileMapRenderer.measureTextWidth(GameSession.stages[5], LocalizedStrings.get("T117"));
      int labelHeight = metrics[3];
      int gap = LayoutConfig.getTableValue(36) >> 1;
      // On margin 3, when two buttons side by side would be wider than the parent, each is
      // narrowed to fit half the width and the gap drops to zero: a parent width of 240 and a gap
      // of 4 give 120 - 8 - 4 = 108.
      if(LayoutConfig.margin == 3 && labelWidth << 1 > parent.getWidth()) {
         labelWidth = (parent.getWidth() >> 1) - (gap << 1) - gap;
         gap = 0;
      }

      int shift = 0;
      if(LayoutConfig.margin == 3) {
         shift = 2;
      }

      // A single button with id 104 is used when table entry 89 is 0 or saveOnExit is set;
      // otherwise buttons 104 and 117 sit side by side.
      if(LayoutConfig.getTableValue(89) == 0 || GameSession.saveOnExit) {
         int labelY = 0;
         if(GameSession.saveOnExit) {
            // The vertical offset depends on the margin value and applies only to the single
            // save-on-exit button.
            switch(LayoutConfig.margin) {
            case 3:
               labelY = 15;
               break;
            case 4:
               labelY = 12;
               break;
            case 8:
               labelY = 13;
               break;
            case 10:
               labelY = 20;
               break;
            case 16:
               labelY = 60;
               break;
            default:
               labelY = 10;
            }
         }

         this.addTextItemPadded(0, labelY, labelWidth, labelHeight, 104, labelWidth >> 1, this.lineGap, 33);
         // itemCount2 records how many buttons were added.
         this.itemCount2 = 1;
      } else {
         this.addTextItemPadded(shift + gap, 0, labelWidth, labelHeight, 104, 0, this.lineGap, 33);
         this.addTextItemPadded(-gap, 0, labelWidth, labelHeight, 117, labelWidth, this.lineGap, 33);
         this.itemCount2 = 2;
      }

   }

   /**
    * Frame numbers are offset by one, so 0 draws sprite frame 1 of set 33 and 3 draws frame 4.
    */
   private void drawBox(int x, int y, int frame) {
      TileMapRenderer.animateFrame(33, frame + 1, x, y);
   }

   /**
    * Draws the first level layout: the header, two icon rows side by side, then four label/value
    * rows, each only once its flag is set.
    */
   private void drawLayoutA() {
      int centerX = this.height >> 1;
      // The side margin is padding shifted right by table entry 46; rightX mirrors it from the
      // right edge.
      int leftX = this.padding >> LayoutConfig.getTableValue(46);
      int rightX = this.height - leftX;
      int top = this.lineGap + this.topOffset;
      int fontIndex = LayoutConfig.getTableValue(5);
      BitmapFont valueFont = GameSession.stages[fontIndex];
      BitmapFont labelFont = GameSession.stages[4];
      int valueHeight = valueFont.getHeight();
      int labelHeight = labelFont.getHeight();
      int y = top + (labelHeight >> 1);
      if(LayoutConfig.margin == 5) {
         int language = LocalizedStrings.getInt("ILANG", 0);
         // On margin 5 with language 9, the whole layout starts 13 pixels higher.
         if(language == 9) {
            y -= 13;
         }
      }

      int headerShift;
      int language;
      int labelShift;
      int boxX;
      int rowY;
      if(this.showHeader) {
         headerShift = 0;
         language = LocalizedStrings.getInt("ILANG", 0);
         // For margins 2, 3 and 5 with language 4 or 6, the header moves right by 20, 20 and 10
         // pixels.
         if(LayoutConfig.margin == 2 && (language == 4 || language == 6)) {
            headerShift = 20;
         }

         if(LayoutConfig.margin == 3 && (language == 4 || language == 6)) {
            headerShift = 20;
         }

         if(LayoutConfig.margin == 5 && (language == 4 || language == 6)) {
            headerShift = 10;
         }

         labelFont.drawText(LocalizedStrings.get("T263"), headerShift + centerX, y, 10);
         valueFont.drawText(this.headerText, headerShift + centerX, y, 2);
      }

      y += valueHeight;
      if(this.showLine1) {
         language = LocalizedStrings.getInt("ILANG", 0);
         labelShift = 0;
         if(LayoutConfig.margin == 2 && (language == 3 || language == 4)) {
            labelShift = 5;
         }

         labelFont.drawText(LocalizedStrings.get("T264"), labelShift + (centerX >> 1), y, 3);
      }

      if(this.showLine2) {
         labelFont.drawText(LocalizedStrings.get("T265"), (centerX >> 1) + centerX, y, 3);
      }

      // Moves down two thirds of a label height, so a 12-pixel font gives 8.
      y += labelHeight * 2 / 3;
      if(LayoutConfig.margin == 5) {
         language = LocalizedStrings.getInt("ILANG", 0);
         if(language == 9) {
            y -= 5;
         }
      }

      // The width of one space separates each icon from its text.
      int spaceWidth = valueFont.getTextWidth(" ");
      if(this.showLine1) {
         // Centres icon, space and title text inside the left half: centerX 120 and a group 60
         // wide give (120 - 60) >> 1 = 30.
         boxX = centerX - (this.iconWidth + spaceWidth + valueFont.getTextWidth(this.titleText));
         boxX >>= 1;
         this.drawBox(boxX, y, this.extraOffset);
         rowY = y + (this.iconHeight >> 1);
         valueFont.drawText(this.titleText, boxX + this.iconWidth + spaceWidth, rowY, 2);
         // rowY goes back to the row top, so y ends unchanged and the icon height is added once
         // after both icon rows.
         rowY -= this.iconHeight >> 1;
         y = rowY;
      }

      if(this.showLine2) {
         // Room for "000" is reserved instead of the real text, so the group keeps its place while
         // valueRText counts up.
         boxX = centerX - (this.iconWidth + spaceWidth + valueFont.getTextWidth("000"));
         boxX = centerX + (boxX >> 1);
         this.drawBox(boxX, y, 3);
         rowY = y + (this.iconHeight >> 1);
         valueFont.drawText(this.valueRText, boxX + this.iconWidth + spaceWidth, rowY, 2);
         rowY -= (this.iconHeight >> 1);
         y = rowY;
      }

      // Steps past the icon rows to the first label/value row.
      y += this.iconHeight + labelHeight * 2 / 3;
      if(this.showLine3) {
         labelFont.drawText(LocalizedStrings.get("T266"), leftX, y, 2);
         valueFont.drawText(this.valueSText, rightX, y, 10);
      }

      // Each label/value row moves y down by one value-font height.
      y += valueHeight;
      if(this.showLine4) {
         labelFont.drawText(LocalizedStrings.get("T267"), leftX, y, 2);
         valueFont.drawText(this.valueTText, rightX, y, 10);
      }

      y += valueHeight;
      if(this.showLine5) {
         labelFont.drawText(LocalizedStrings.get("T268"), leftX, y, 2);
         valueFont.drawText(this.statValueUText, rightX, y, 10);
      }

      y += valueHeight;
      if(this.showLine6) {
         labelFont.drawText(LocalizedStrings.get("T269"), leftX, y, 2);
         valueFont.drawText(this.statValueVText, rightX, y, 10);
      }

   }

   /**
    * Draws the puzzle layout: the header, the title row and the percentage row, with the value
    * font from table entry 8.
    */
   private void drawLayoutB() {
      int headerShift = 0;
      int centerX = this.height >> 1;
      int leftX = this.padding >> LayoutConfig.getTableValue(46);
      int rightX = this.height - leftX;
      int top = this.lineGap + this.topOffset;
      int fontIndex = LayoutConfig.getTableValue(8);
      BitmapFont valueFont = GameSession.stages[fontIndex];
      BitmapFont labelFont = GameSession.stages[4];
      int valueHeight = valueFont.getHeight();
      int labelHeight = labelFont.getHeight();
      int y = top + labelHeight;
      if(this.showHeader) {
         int language = LocalizedStrings.getInt("ILANG", 0);
         if(LayoutConfig.margin == 2 && (language == 4 || language == 6)) {
            headerShift = 20;
         }

         if(LayoutConfig.margin == 3 && (language == 4 || language == 6)) {
            headerShift = 20;
         }

         if(LayoutConfig.margin == 5 && (language == 4 || language == 6)) {
            headerShift = 10;
         }

         labelFont.drawText(LocalizedStrings.get("T263"), headerShift + centerX, y, 10);
         valueFont.drawText(this.headerText, headerShift + centerX, y, 2);
      }

      y += valueHeight;
      if(this.showLine1) {
         labelFont.drawText(LocalizedStrings.get("T264"), leftX, y, 2);
         valueFont.drawText(this.titleText, rightX, y, 10);
      }

      y += valueHeight;
      if(this.showPercent) {
         labelFont.drawText(LocalizedStrings.get("T270"), leftX, y, 2);
         valueFont.drawText(this.statValueWText, rightX, y, 10);
      }

      y += valueHeight;
   }

   /**
    * Draws the second level layout: the header, a count row, an optional wrapped text row with its
    * count and, unless saveOnExit is set, the icon, title and percentage rows.
    */
   private void drawLayoutC() {
      int headerShift = 0;
      int centerX = this.height >> 1;
      int leftX = this.padding >> LayoutConfig.getTableValue(46);
      int rightX = this.height - leftX;
      int top = this.lineGap + this.topOffset;
      int fontIndex = LayoutConfig.getTableValue(5);
      BitmapFont valueFont = GameSession.stages[fontIndex];
      BitmapFont labelFont = GameSession.stages[4];
      int valueHeight = valueFont.getHeight();
      int labelHeight = labelFont.getHeight();
      int y = top + labelHeight;
      if(this.showHeader) {
         int language = LocalizedStrings.getInt("ILANG", 0);
         if(LayoutConfig.margin == 2 && (language == 4 || language == 6)) {
            headerShift = 20;
         }

         if(LayoutConfig.margin == 3 && (language == 4 || language == 6)) {
            headerShift = 20;
         }

         if(LayoutConfig.margin == 5 && (language == 4 || language == 6)) {
            headerShift = 10;
         }

         labelFont.drawText(LocalizedStrings.get("T263"), headerShift + centerX, y, 10);
         valueFont.drawText(this.headerText, headerShift + centerX, y, 2);
      }

      y += valueHeight;
      if(this.showLine8) {
         labelFont.drawText(LocalizedStrings.get("T271"), leftX, y, 2);
         valueFont.drawText(this.statValueXText, rightX, y, 10);
      }

      y += valueHeight;
      if(this.showExtra) {
         // The wrapped label is narrowed by the width of "000" to leave room for countBText at the
         // right.
         int wrapWidth = rightX - leftX - labelFont.getTextWidth("000");
         int language = LocalizedStrings.getInt("ILANG", 0);
         // Some margin and language pairs draw this text a few pixels higher, with -2 passed as
         // the last argument instead of 0.
         if(LayoutConfig.margin == 2 && (language == 3 || language == 4)) {
            TileMapRenderer.drawWrappedText(LocalizedStrings.get("T272"), 4, leftX, y - 4, 2, wrapWidth, -2);
         } else if(LayoutConfig.margin == 3 && language == 3) {
            TileMapRenderer.drawWrappedText(LocalizedStrings.get("T272"), 4, leftX, y - 3, 2, wrapWidth, -2);
         } else {
            TileMapRenderer.drawWrappedText(LocalizedStrings.get("T272"), 4, leftX, y, 2, wrapWidth, 0);
         }

         valueFont.drawText(this.countBText, rightX, y, 10);
      }

      // The bottom block is drawn only when saveOnExit is not set, matching the smaller box set in
      // the constructor and the phase skip in updateStepsC.
      if(!GameSession.saveOnExit) {
         y += labelHeight;
         if(this.showBar) {
            // Centres the icon: (height - iconWidth) >> 1.
            int boxX = (this.height - this.iconWidth) >> 1;
            this.drawBox(boxX, y, this.extraOffset);
         }

         y += this.iconHeight + (valueHeight >> 1);
         if(this.showLine1) {
            labelFont.drawText(LocalizedStrings.get("T264"), leftX, y, 2);
            valueFont.drawText(this.titleText, rightX, y, 10);
         }

         y += valueHeight;
         if(this.showLine4) {
            labelFont.drawText(LocalizedStrings.get("T267"), leftX, y, 2);
            valueFont.drawText(this.valueTText, rightX, y, 10);
         }

         y += valueHeight;
      }

   }

   @Override
   public void onHide() {
      // What appears depends on which flags the phase machine has set so far.
      if(this.displayMode == 0) {
         this.drawLayoutA();
      } else if(this.displayMode == 1) {
         this.drawLayoutB();
      } else if(this.displayMode == 2) {
         this.drawLayoutC();
      }

   }

   // Counts the shown value towards its target; returns true once nothing is left.
   private boolean advanceTick() {
      // Steps are 1 when 10 or fewer remain and 10 up to 50. Above 50 the step is a fifth of what
      // remains, rounded to a multiple of 10. With 237 left, 237 / 5 = 47 rounds to 50; then 187
      // gives 37, which rounds to 40, and 147 gives 29, which rounds to 30.
      int step = 10;
      // A target of zero or less changes nothing and reports done at once.
      if(this.tickRemaining > 0) {
         if(this.tickRemaining <= 10) {
            step = 1;
         }

         if(this.tickRemaining > 50) {
            int bigStep = this.tickRemaining / 5;
            int remainder = bigStep % 10;
            if(remainder > 0) {
               // Rounds to the nearest ten: a remainder of 5 to 9 goes up by 10, and 1 to 4 goes
               // down.
               if(remainder >= 5) {
                  bigStep = bigStep - remainder + step;
               } else {
                  bigStep -= remainder;
               }
            }

            if(bigStep >= step) {
               step = bigStep;
            }
         }

         // Keeps the step from passing what remains, so tickProgress ends exactly on the target.
         if(this.tickRemaining < step) {
            step = this.tickRemaining;
         }

         this.tickProgress += step;
         this.tickRemaining -= step;
      }

      return this.tickRemaining <= 0;
   }

   /**
    * Enters the pause: phase 50 resets waitTimer to 200 on the next call, phase 51 counts it down,
    * and then the machine jumps to phaseAfterWait.
    */
   private void setNextPhase(int phaseAfterWait, int waitTime) {
      this.phase = 50;
      this.nextPhase = phaseAfterWait;
      this.waitTimer = waitTime;
   }

   /**
    * Steps layout A: counts the header, shows the icon rows, then counts rowValueA to rowValueE
    * into their rows, pausing between rows; phase 14 is the end.
    */
   private void updateStepsA() {
      switch(this.phase) {
      case 0:
         this.showHeader = true;
         this.tickProgress = 0;
         this.tickRemaining = this.targetValue;
         this.phase = 1;
         break;
      case 1:
         // advanceTick runs before the copy, so the call that finishes still writes the full total
         // into headerText.
         if(this.advanceTick()) {
            this.setNextPhase(2, 200);
         }

         this.shownValue = this.tickProgress;
         this.headerText = "   " + this.shownValue;
         break;
      case 2:
         this.showLine1 = true;
         this.phase = 3;
         break;
      case 3:
         this.setNextPhase(4, 200);
         break;
      case 4:
         this.showLine2 = true;
         this.tickProgress = 0;
         this.tickRemaining = this.rowValueA;
         this.phase = 5;
         break;
      case 5:
         if(this.advanceTick()) {
            this.setNextPhase(6, 200);
         }

         this.valueR = this.tickProgress;
         this.valueRText = Integer.toString(this.valueR);
         break;
      case 6:
         this.showLine3 = true;
         this.tickProgress = 0;
         this.tickRemaining = this.rowValueB;
         this.phase = 7;
         break;
      case 7:
         if(this.advanceTick()) {
            this.setNextPhase(8, 200);
         }

         this.valueS = this.tickProgress;
         this.valueSText = Integer.toString(this.valueS);
         break;
      case 8:
         this.showLine4 = true;
         this.tickProgress = 0;
         this.tickRemaining = this.rowValueC;
         this.phase = 9;
         break;
      case 9:
         if(this.advanceTick()) {
            this.setNextPhase(10, 200);
         }

         this.valueT = this.tickProgress;
         this.valueTText = Integer.toString(this.valueT);
         break;
      case 10:
         this.showLine5 = true;
         this.tickProgress = 0;
         this.tickRemaining = this.rowValueD;
         this.phase = 11;
         break;
      case 11:
         if(this.advanceTick()) {
            this.setNextPhase(12, 200);
         }

         this.statValueU = this.tickProgress;
         this.statValueUText = Integer.toString(this.statValueU);
         break;
      case 12:
         this.showLine6 = true;
         this.tickProgress = 0;
         this.tickRemaining = this.rowValueE;
         this.phase = 13;
         break;
      case 13:
         if(this.advanceTick()) {
            // The last row ends without a pause.
            this.phase = 14;
         }

         this.statValueV = this.tickProgress;
         this.statValueVText = Integer.toString(this.statValueV);
         break;
      case 50:
         this.waitTimer = 200;
         this.phase = 51;
         break;
      case 51:
         // The timer falls by GameSession.lastTimeMs each frame. The long cast keeps the
         // subtraction in long before narrowing to int.
         this.waitTimer = (int)((long)this.waitTimer - GameSession.lastTimeMs);
         if(this.waitTimer <= 0) {
            this.phase = this.nextPhase;
         }
      // Phase 14 does nothing, so the panel stays in its final state; phase 51 falls through into
      // this empty case.
      case 14:
      default:
         break;
      }

   }

   /**
    * Steps layout B: counts the header, shows the title row, then counts the percentage up to
    * percentTarget; phase 6 is the end.
    */
   private void updateStepsB() {
      switch(this.phase) {
      case 0:
         this.showHeader = true;
         this.tickProgress = 0;
         this.tickRemaining = this.targetValue;
         this.phase = 1;
         break;
      case 1:
         if(this.advanceTick()) {
            this.setNextPhase(2, 200);
         }

         this.shownValue = this.tickProgress;
         this.headerText = "   " + this.shownValue;
         break;
      case 2:
         this.showLine1 = true;
         this.phase = 3;
         break;
      case 3:
         this.setNextPhase(4, 200);
         break;
      case 4:
         this.showPercent = true;
         this.tickProgress = 0;
         this.tickRemaining = this.percentTarget;
         this.phase = 5;
         break;
      case 5:
         if(this.advanceTick()) {
            this.phase = 6;
         }

         this.statValueW = this.tickProgress;
         // The percent sign is appended on every frame of the count.
         this.statValueWText = Integer.toString(this.statValueW) + "%";
         break;
      case 50:
         this.waitTimer = 200;
         this.phase = 51;
         break;
      case 51:
         this.waitTimer = (int)((long)this.waitTimer - GameSession.lastTimeMs);
         if(this.waitTimer <= 0) {
            this.phase = this.nextPhase;
         }
      default:
         break;
      case 6:
      }

   }

   /**
    * Steps layout C: counts the header and countA, shows the optional countB row and, without
    * saveOnExit, the icon, the title and the rowValueC percentage; phase 12 is the end.
    */
   private void updateStepsC() {
      switch(this.phase) {
      case 0:
         this.showHeader = true;
         this.tickProgress = 0;
         this.tickRemaining = this.targetValue;
         this.phase = 1;
         break;
      case 1:
         if(this.advanceTick()) {
            this.setNextPhase(2, 200);
         }

         this.shownValue = this.tickProgress;
         this.headerText = "   " + this.shownValue;
         break;
      case 2:
         this.showLine8 = true;
         this.tickProgress = 0;
         this.tickRemaining = this.countA;
         this.phase = 3;
         break;
      case 3:
         if(this.advanceTick()) {
            this.setNextPhase(4, 200);
         }

         this.statValueX = this.tickProgress;
         this.statValueXText = Integer.toString(this.statValueX);
         break;
      case 4:
         boolean hasCount = true;
         // The extra row is shown only for a positive countB; zero or a negative value hides it.
         if(this.countB <= 0) {
            hasCount = false;
         }

         this.showExtra = hasCount;
         this.countBText = Integer.toString(this.countB);
         this.phase = 5;
         break;
      case 5:
         // With saveOnExit the icon and the bottom rows are skipped, going to the final phase
         // after one pause.
         if(GameSession.saveOnExit) {
            this.setNextPhase(12, 200);
         } else {
            this.setNextPhase(6, 200);
         }
         break;
      case 6:
         this.showBar = true;
         this.phase = 7;
         break;
      case 7:
         this.setNextPhase(8, 200);
         break;
      case 8:
         this.showLine1 = true;
         this.phase = 9;
         break;
      case 9:
         this.setNextPhase(10, 200);
         break;
      case 10:
         this.showLine4 = true;
         this.tickProgress = 0;
         this.tickRemaining = this.rowValueC;
         this.phase = 11;
         break;
      case 11:
         if(this.advanceTick()) {
            this.phase = 12;
         }

         this.valueT = this.tickProgress;
         this.valueTText = Integer.toString(this.valueT) + "%";
         break;
      case 50:
         this.waitTimer = 200;
         this.phase = 51;
         break;
      case 51:
         this.waitTimer = (int)((long)this.waitTimer - GameSession.lastTimeMs);
         if(this.waitTimer <= 0) {
            this.phase = this.nextPhase;
         }
      default:
         break;
      case 12:
      }

   }

   @Override
   public void onPaint() {
      // The superclass update runs before the phase step on each call.
      super.onPaint();
      if(this.displayMode == 0) {
         this.updateStepsA();
      } else if(this.displayMode == 1) {
         this.updateStepsB();
      } else if(this.displayMode == 2) {
         this.updateStepsC();
      }

   }

   @Override
   public void activate(int action) {
      // An activation during the animation fills in every final value and jumps to the end phase;
      // only an activation at the end phase reaches MenuItem2.
      if(this.displayMode == 0 && this.phase != 14) {
         this.showHeader = true;
         this.showLine1 = true;
         this.showLine2 = true;
         this.showLine3 = true;
         this.showLine4 = true;
         this.showLine5 = true;
         this.showLine6 = true;
         this.headerText = "   " + this.targetValue;
         this.valueRText = Integer.toString(this.rowValueA);
         this.valueSText = Integer.toString(this.rowValueB);
         this.valueTText = Integer.toString(this.rowValueC);
         this.statValueUText = Integer.toString(this.rowValueD);
         this.statValueVText = Integer.toString(this.rowValueE);
         this.phase = 14;
      } else if(this.displayMode == 1 && this.phase != 6) {
         this.showHeader = true;
         this.showLine1 = true;
         this.showPercent = true;
         this.headerText = "   " + this.targetValue;
         this.statValueWText = Integer.toString(this.percentTarget) + "%";
         this.phase = 6;
      } else if(this.displayMode == 2 && this.phase != 12) {
         this.showHeader = true;
         this.headerText = "   " + this.targetValue;
         this.showLine8 = true;
         this.statValueXText = Integer.toString(this.countA);
         // Same rule as phase 4 of updateStepsC: the extra row shows only for a positive countB.
         this.showExtra = this.countB > 0;
         this.countBText = Integer.toString(this.countB);
         this.showBar = true;
         this.showLine1 = true;
         this.showLine4 = true;
         this.valueTText = Integer.toString(this.rowValueC) + "%";
         this.phase = 12;
      } else {
         super.activate(action);
      }

   }
}
