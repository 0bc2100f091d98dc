/*
 * Builds a centered results popup whose rows appear one after another while their numbers count up
 * from zero. The constructor picks one of three layouts from the parent screen and game, copies
 * that screen's totals into target fields, sizes and centers the panel and adds one or two
 * buttons. Each onReset call advances the active layout's phase machine by one step, using
 * advanceAnimation to grow animCounter and setPhase with phases 50 and 51 for timed pauses, and
 * onHide draws the rows whose show flags are set. fireAction first jumps straight to the final
 * values, and only at the last phase passes actions on to Widget.
 */
package unnamed;

public class StatsPanel extends Widget {
    private final int stateZero;
    private final int stateOne;
    private final int stateTwo;
    private final int frameDelay = 200;
    private boolean showPercentRow;
    private boolean showCountRow;
    private boolean showExtraRow;
    private boolean showBarRow;
    private int countTarget;
    private int countSource;
    private int percentTarget;
    private int percentValue;
    private int countValue;
    /**
     * Final values for the counted rows of layout 0: targetA feeds rowTextB, targetB rowTextC,
     * targetC rowTextD (also counted by layout 2), targetD rowTextE and targetE rowTextF.
     */
    private int targetA;
    private int targetB;
    private int targetC;
    private int targetD;
    private int targetE;
    /**
     * animCounter is the value shown so far and animTarget the amount still to add;
     * advanceAnimation moves amounts from the second to the first, so their sum stays the value
     * being counted to.
     */
    private int animCounter;
    private int animTarget;
    /**
     * Drives the update methods; 50 and 51 form a shared pause that returns to nextPhase once
     * phaseTimer runs out. The final phases are 14, 6 and 12 for layouts 0, 1 and 2, and
     * fireAction checks exactly these.
     */
    private int phase;
    private int nextPhase;
    private int phaseTimer;
    private String labelText = "";
    private String rowTextB = "";
    private String rowTextC = "";
    private String rowTextD = "";
    private String rowTextE = "";
    private String rowTextF = "";
    private String percentText = "";
    private String countText = "";
    private String extraText = "";
    private boolean showTitle;
    private boolean showRowA;
    private boolean showRowB;
    private boolean showRowC;
    private boolean showRowD;
    private boolean showRowE;
    private boolean showRowF;
    private int titleValue;
    private int rowValueA;
    private int rowValueB;
    private int rowValueC;
    private int value4;
    private int value5;
    private int iconWidth;
    private int iconHeight;
    private int targetValue;
    private int iconIndex;
    private String statusText = "";
    /**
     * Layout 0 is PlayScreen with game 0, 1 a PuzzleBoard, 2 PlayScreen with game 2; any other
     * parent or game leaves it at 0 with the five targets still zero.
     */
    private int layoutMode2;
    /**
     * Extra vertical offset below lineHeight before the first row, read from table entry 33, 34 or
     * 35 depending on the layout.
     */
    private int contentOffset;

    public StatsPanel(BaseScreen screen, int mode, int spacing) {
        // The position given to Widget is replaced further down once the size is known; the title
        // key depends on GameMain.saveOnExit.
        super(screen, RendererDelegate.snapX(screen.getWidth(), screen.getWidth(), 0),
                RendererDelegate.snapY(screen.getHeight(), screen.getHeight(), 0),
                GameMain.saveOnExit ? Localization.get("T524") : Localization.get("T260"), null, 0, spacing);
        this.stateZero = 0;
        this.stateOne = 1;
        this.stateTwo = 2;
        if (this.parent instanceof PlayScreen) {
            // Box 0 of animation set 33 gives the icon size used by the icon rows of layouts 0 and
            // 2.
            int[][] dims = RendererDelegate.getBoxes(33, 0);
            this.iconWidth = dims[0][2];
            this.iconHeight = dims[0][3];
            PlayScreen ps = (PlayScreen) this.parent;
            this.targetValue = ps.score;
            this.labelText = ps.clockText;
            this.iconIndex = ps.iconIndex;
            if (GameMain.activeGame == 0) {
                this.width = RendererDelegate.snapX(ScreenConfig.getTableValue(9), 0, 0);
                this.height = RendererDelegate.snapY(ScreenConfig.getTableValue(10), 0, 0);
                this.layoutMode2 = 0;
                this.targetA = ps.targetA;
                this.targetB = ps.targetB;
                this.targetC = ps.targetC;
                this.targetD = ps.targetD;
                this.targetE = ps.targetE;
                this.contentOffset = ScreenConfig.getTableValue(33);
            } else if (GameMain.activeGame == 2) {
                this.width = RendererDelegate.snapX(ScreenConfig.getTableValue(13), 0, 0);
                this.height = RendererDelegate.snapY(ScreenConfig.getTableValue(14), 0, 0);
                this.layoutMode2 = 2;
                this.countTarget = ps.countTarget;
                this.countSource = ps.countSource;
                this.targetC = ps.targetC;
                // A negative countSource forces icon index 0, which drawRowsC uses for its
                // centered icon.
                if (this.countSource < 0) {
                    this.iconIndex = 0;
                }
                this.contentOffset = ScreenConfig.getTableValue(35);
                // When saving on exit drawRowsC stops before the icon row and the two rows under
                // it, so the height loses the icon height plus two label-font lines.
                if (GameMain.saveOnExit) {
                    int stripContent = this.iconHeight + (GameMain.stages[ScreenConfig.getTableValue(5)].getHeight() << 1);
                    this.height -= stripContent;
                }
            }
        } else if (this.parent instanceof PuzzleBoard) {
            PuzzleBoard pb = (PuzzleBoard) this.parent;
            this.width = RendererDelegate.snapX(ScreenConfig.getTableValue(11), screen.getWidth(), 0);
            this.height = RendererDelegate.snapY(ScreenConfig.getTableValue(12), screen.getHeight(), 0);
            this.layoutMode2 = 1;
            this.targetValue = pb.levelTime;
            this.labelText = pb.timeText;
            this.percentTarget = pb.percent;
            this.contentOffset = ScreenConfig.getTableValue(34);
        }
        // Centers the panel: the minus binds tighter than the shift, so a 240-wide screen and a
        // 200-wide panel give x = 20.
        this.x = screen.getWidth() - this.width >> 1;
        this.y = screen.getHeight() - this.height >> 1;
        int[] pad = this.getFontMetrics();
        // Button width fits the text of key T117 in font 4 plus entry 2 of getFontMetrics; entry 3
        // gives the button height.
        int w = RendererDelegate.measureTextWidth(GameMain.stages[5], Localization.get("T117")) + pad[2];
        int h = pad[3];
        int splitGap = ScreenConfig.getTableValue(36) >> 1;
        // On 3-column screens, if two such buttons would be wider than the screen, each shrinks to
        // half the screen minus three half-gaps and the gap is dropped; screen 240 and table entry
        // 40 give splitGap 20 and w = 120 - 40 - 20 = 60.
        if (ScreenConfig.columns == 3 && w << 1 > screen.getWidth()) {
            w = (screen.getWidth() >> 1) - (splitGap << 1) - splitGap;
            splitGap = 0;
        }
        int offsetX = 0;
        if (ScreenConfig.columns == 3) {
            offsetX = 2;
        }
        // One centered button is added when table entry 89 is 0 or when saving on exit; otherwise
        // two buttons, passed 104 and 117, sit either side of splitGap.
        if (ScreenConfig.getTableValue(89) == 0 || GameMain.saveOnExit) {
            int posY = 0;
            // When saving on exit the vertical offset of the single button depends on
            // ScreenConfig.columns, 10 for counts not listed.
            if (GameMain.saveOnExit) {
                posY = 10;
                switch (ScreenConfig.columns) {
                    case 3: {
                        posY = 15;
                        break;
                    }
                    case 4: {
                        posY = 12;
                        break;
                    }
                    case 8: {
                        posY = 13;
                        break;
                    }
                    case 10: {
                        posY = 20;
                        break;
                    }
                    case 16: {
                        posY = 60;
                        break;
                    }
                }
            }
            this.addButton(0, posY, w, h, 104, w >> 1, this.lineHeight, 33);
            // itemCount3 records how many buttons the branch added.
            this.itemCount3 = 1;
        } else {
            this.addButton(splitGap + offsetX, 0, w, h, 104, 0, this.lineHeight, 33);
            this.addButton(-splitGap, 0, w, h, 117, w, this.lineHeight, 33);
            this.itemCount3 = 2;
        }
    }

    /**
     * Shifts the index by one, so index 3 draws frame 4 of animation set 33.
     */
    private void drawIcon(int x, int y, int idx) {
        RendererDelegate.drawAnimation(33, idx + 1, x, y);
    }

    /**
     * Draws layout 0: the centered title pair, two headed half-width columns each with an icon and
     * a value, then four label/value rows across the full width. Each row's y advances whether or
     * not the row is shown, so rows keep their places while the reveal runs.
     */
    private void drawRowsA() {
        int titleY2;
        int halfW = this.width >> 1;
        // Inner margin is padding shifted right by a table entry; labels start at pad and values
        // are drawn at rightX.
        int pad = this.padding >> ScreenConfig.getTableValue(46);
        int rightX = this.width - pad;
        int y = this.lineHeight + this.contentOffset;
        MiniFont labelFont = GameMain.stages[ScreenConfig.getTableValue(5)];
        MiniFont valueFont = GameMain.stages[4];
        int labelH = labelFont.getHeight();
        int valueH = valueFont.getHeight();
        // Starts half a value-font line down; language 9 on 5-column screens moves up a further
        // 13.
        y += valueH >> 1;
        if (ScreenConfig.columns == 5 && Localization.getInt("ILANG", 0) == 9) {
            y -= 13;
        }
        if (this.showTitle) {
            // titleY2 here is a horizontal shift of the title pair, 20 or 10 for languages 4 and 6
            // on 2, 3 or 5 columns.
            titleY2 = 0;
            int lang = Localization.getInt("ILANG", 0);
            if (ScreenConfig.columns == 2 && (lang == 4 || lang == 6)) {
                titleY2 = 20;
            }
            if (ScreenConfig.columns == 3 && (lang == 4 || lang == 6)) {
                titleY2 = 20;
            }
            if (ScreenConfig.columns == 5 && (lang == 4 || lang == 6)) {
                titleY2 = 10;
            }
            // Caption and statusText are drawn at the same x with different anchor values.
            valueFont.draw(Localization.get("T263"), halfW + titleY2, y, 10);
            labelFont.draw(this.statusText, titleY2 + halfW, y, 2);
        }
        int titleY3 = y + labelH;
        if (this.showRowA) {
            int lang = Localization.getInt("ILANG", 0);
            int offset = 0;
            if (ScreenConfig.columns == 2 && (lang == 3 || lang == 4)) {
                offset = 5;
            }
            // Column headings sit at a quarter and three quarters of the width; width 200 gives x
            // 50 and 150, plus 5 on the left for languages 3 and 4 on 2 columns.
            valueFont.draw(Localization.get("T264"), offset + (halfW >> 1), titleY3, 3);
        }
        if (this.showRowB) {
            valueFont.draw(Localization.get("T265"), (halfW >> 1) + halfW, titleY3, 3);
        }
        // Icons go two thirds of a value-font line below the headings in integer math, so a
        // 15-high font adds 10.
        int titleY4 = titleY3 + valueH * 2 / 3;
        if (ScreenConfig.columns == 5 && Localization.getInt("ILANG", 0) == 9) {
            titleY4 -= 5;
        }
        int gap = labelFont.getWidth(" ");
        if (this.showRowA) {
            // Centers icon, a space and labelText inside the left half: halfW 100 and a 60-wide
            // block give startX 20.
            int blockW = this.iconWidth + gap + labelFont.getWidth(this.labelText);
            int startX = (halfW - blockW) >> 1;
            this.drawIcon(startX, titleY4, this.iconIndex);
            // titleY2 is reused as the text y at the icon's vertical middle, and titleY4 is set
            // back so both columns start at the same y.
            titleY2 = titleY4 + (this.iconHeight >> 1);
            labelFont.draw(this.labelText, startX + this.iconWidth + gap, titleY2, 2);
            titleY4 = titleY2 - (this.iconHeight >> 1);
        }
        if (this.showRowB) {
            // The right column reserves the width of "000" instead of measuring rowTextB, so its
            // block does not move while the number counts up.
            titleY2 = this.iconWidth + gap + labelFont.getWidth("000");
            int startX = halfW + ((halfW - titleY2) >> 1);
            this.drawIcon(startX, titleY4, 3);
            titleY2 = titleY4 + (this.iconHeight >> 1);
            labelFont.draw(this.rowTextB, startX + this.iconWidth + gap, titleY2, 2);
            titleY4 = titleY2 - (this.iconHeight >> 1);
        }
        // Steps past the icon row; the four full-width rows below are one label-font line apart.
        titleY4 += this.iconHeight + (valueH * 2 / 3);
        if (this.showRowC) {
            valueFont.draw(Localization.get("T266"), pad, titleY4, 2);
            labelFont.draw(this.rowTextC, rightX, titleY4, 10);
        }
        titleY4 += labelH;
        if (this.showRowD) {
            valueFont.draw(Localization.get("T267"), pad, titleY4, 2);
            labelFont.draw(this.rowTextD, rightX, titleY4, 10);
        }
        titleY4 += labelH;
        if (this.showRowE) {
            valueFont.draw(Localization.get("T268"), pad, titleY4, 2);
            labelFont.draw(this.rowTextE, rightX, titleY4, 10);
        }
        titleY4 += labelH;
        if (this.showRowF) {
            valueFont.draw(Localization.get("T269"), pad, titleY4, 2);
            labelFont.draw(this.rowTextF, rightX, titleY4, 10);
        }
    }

    /**
     * Draws layout 1: the title pair, the T264 row with labelText, then the percent row, with
     * labels in the font from table entry 8 instead of 5.
     */
    private void drawRowsB() {
        int titleY2 = 0;
        int halfW = this.width >> 1;
        int pad = this.padding >> ScreenConfig.getTableValue(46);
        int rightX = this.width - pad;
        int y = this.lineHeight + this.contentOffset;
        MiniFont labelFont = GameMain.stages[ScreenConfig.getTableValue(8)];
        MiniFont valueFont = GameMain.stages[4];
        int labelH = labelFont.getHeight();
        int valueH = valueFont.getHeight();
        y += valueH;
        if (this.showTitle) {
            int lang = Localization.getInt("ILANG", 0);
            if (ScreenConfig.columns == 2 && (lang == 4 || lang == 6)) {
                titleY2 = 20;
            }
            if (ScreenConfig.columns == 3 && (lang == 4 || lang == 6)) {
                titleY2 = 20;
            }
            if (ScreenConfig.columns == 5 && (lang == 4 || lang == 6)) {
                titleY2 = 10;
            }
            valueFont.draw(Localization.get("T263"), halfW + titleY2, y, 10);
            labelFont.draw(this.statusText, titleY2 + halfW, y, 2);
        }
        int titleY3 = y + labelH;
        if (this.showRowA) {
            valueFont.draw(Localization.get("T264"), pad, titleY3, 2);
            labelFont.draw(this.labelText, rightX, titleY3, 10);
        }
        titleY3 += labelH;
        if (this.showPercentRow) {
            valueFont.draw(Localization.get("T270"), pad, titleY3, 2);
            labelFont.draw(this.percentText, rightX, titleY3, 10);
        }
        titleY3 += labelH;
    }

    /**
     * Draws layout 2: title pair, count row and a wrapped T272 row with countSource, then, unless
     * saving on exit, a centered icon and the T264 and T267 rows.
     */
    private void drawRowsC() {
        int titleY2;
        int halfW = this.width >> 1;
        int pad = this.padding >> ScreenConfig.getTableValue(46);
        int rightX = this.width - pad;
        int y = this.lineHeight + this.contentOffset;
        MiniFont labelFont = GameMain.stages[ScreenConfig.getTableValue(5)];
        MiniFont valueFont = GameMain.stages[4];
        int labelH = labelFont.getHeight();
        int valueH = valueFont.getHeight();
        y += valueH;
        if (this.showTitle) {
            titleY2 = 0;
            int lang = Localization.getInt("ILANG", 0);
            if (ScreenConfig.columns == 2 && (lang == 4 || lang == 6)) {
                titleY2 = 20;
            }
            if (ScreenConfig.columns == 3 && (lang == 4 || lang == 6)) {
                titleY2 = 20;
            }
            if (ScreenConfig.columns == 5 && (lang == 4 || lang == 6)) {
                titleY2 = 10;
            }
            valueFont.draw(Localization.get("T263"), halfW + titleY2, y, 10);
            labelFont.draw(this.statusText, titleY2 + halfW, y, 2);
        }
        int titleY3 = y + labelH;
        if (this.showCountRow) {
            valueFont.draw(Localization.get("T271"), pad, titleY3, 2);
            labelFont.draw(this.countText, rightX, titleY3, 10);
        }
        titleY3 += labelH;
        if (this.showExtraRow) {
            // The wrapped caption may use the width between the margins less room for a
            // three-digit value drawn at rightX.
            titleY2 = rightX - pad;
            int wrapW = titleY2 - valueFont.getWidth("000");
            int lang = Localization.getInt("ILANG", 0);
            // Languages 3 and 4 on 2 columns, and language 3 on 3 columns, raise the text by 4 or
            // 3 pixels and pass -2 as the last argument.
            if (ScreenConfig.columns == 2 && (lang == 3 || lang == 4)) {
                RendererDelegate.drawWrappedText(Localization.get("T272"), 4, pad, titleY3 - 4, 2, wrapW, -2);
            } else if (ScreenConfig.columns == 3 && lang == 3) {
                RendererDelegate.drawWrappedText(Localization.get("T272"), 4, pad, titleY3 - 3, 2, wrapW, -2);
            } else {
                RendererDelegate.drawWrappedText(Localization.get("T272"), 4, pad, titleY3, 2, wrapW, 0);
            }
            labelFont.draw(this.extraText, rightX, titleY3, 10);
        }
        // Saving on exit ends here; the constructor shrank the height by exactly the icon row and
        // two lines that are skipped.
        if (GameMain.saveOnExit) {
            return;
        }
        int titleY4 = titleY3 + valueH;
        if (this.showBarRow) {
            int startX = this.width - this.iconWidth >> 1;
            this.drawIcon(startX, titleY4, this.iconIndex);
        }
        titleY4 += this.iconHeight + (labelH >> 1);
        if (this.showRowA) {
            valueFont.draw(Localization.get("T264"), pad, titleY4, 2);
            labelFont.draw(this.labelText, rightX, titleY4, 10);
        }
        titleY4 += labelH;
        if (this.showRowD) {
            valueFont.draw(Localization.get("T267"), pad, titleY4, 2);
            labelFont.draw(this.rowTextD, rightX, titleY4, 10);
        }
        titleY4 += labelH;
    }

    /**
     * Draws the rows of the layout chosen in the constructor, in its panel-relative coordinates.
     */
    @Override
    public void onHide() {
        if (this.layoutMode2 == 0) {
            this.drawRowsA();
        } else if (this.layoutMode2 == 1) {
            this.drawRowsB();
        } else if (this.layoutMode2 == 2) {
            this.drawRowsC();
        }
    }

    // Moves animCounter toward its target in rounded steps; true once the target is reached.
    private boolean advanceAnimation() {
        // A remaining amount of 10 or less moves by 1 per call; otherwise the step starts at 10.
        int step = 10;
        boolean done = true;
        if (this.animTarget > 0) {
            if (this.animTarget <= 10) {
                step = 1;
            }
            // Above 50 the step is a fifth of what remains, rounded to the nearest ten with 5
            // rounding up, and never below 10; 137 gives 27, rounded to 30.
            if (this.animTarget > 50) {
                int chunk = this.animTarget / 5;
                int remainder = chunk % 10;
                if (remainder > 0) {
                    if (remainder >= 5) {
                        chunk = chunk - remainder + step;
                    } else {
                        chunk -= remainder;
                    }
                }
                if (chunk >= step) {
                    step = chunk;
                }
            }
            // The step is capped at what remains, so animCounter never passes the value being
            // counted to.
            if (this.animTarget < step) {
                step = this.animTarget;
            }
            // Trace for 137: steps 30, 20, 20, then six steps of 10, then seven steps of 1, ending
            // with animCounter 137 after sixteen calls.
            this.animCounter += step;
            this.animTarget -= step;
        }
        // A zero or negative amount reports done at once and leaves animCounter unchanged.
        if (this.animTarget > 0) {
            done = false;
        }
        return done;
    }

    /**
     * Enters the shared pause: phase 50 then 51 wait before switching to next; case 50 of each
     * update method starts phaseTimer at 200.
     */
    private void setPhase(int next, int timer) {
        this.phase = 50;
        this.nextPhase = next;
        this.phaseTimer = timer;
    }

    /**
     * One step per call of layout 0's reveal: count the title value, show row A and pause, then
     * count targetA to targetE into rows B to F with a pause after each but the last. Phase 14
     * matches no case, so later calls change nothing.
     */
    private void updateStats() {
        switch (this.phase) {
            case 0: {
                this.showTitle = true;
                this.animCounter = 0;
                this.animTarget = this.targetValue;
                this.phase = 1;
                break;
            }
            case 1: {
                if (this.advanceAnimation()) {
                    this.setPhase(2, 200);
                }
                this.titleValue = this.animCounter;
                this.statusText = "   " + this.titleValue;
                break;
            }
            case 2: {
                this.showRowA = true;
                this.phase = 3;
                break;
            }
            case 3: {
                // Row A has no count, so this only inserts a pause after it appears.
                this.setPhase(4, 200);
                break;
            }
            case 4: {
                this.showRowB = true;
                this.animCounter = 0;
                this.animTarget = this.targetA;
                this.phase = 5;
                break;
            }
            case 5: {
                if (this.advanceAnimation()) {
                    this.setPhase(6, 200);
                }
                this.rowValueA = this.animCounter;
                this.rowTextB = Integer.toString(this.rowValueA);
                break;
            }
            case 6: {
                this.showRowC = true;
                this.animCounter = 0;
                this.animTarget = this.targetB;
                this.phase = 7;
                break;
            }
            case 7: {
                if (this.advanceAnimation()) {
                    this.setPhase(8, 200);
                }
                this.rowValueB = this.animCounter;
                this.rowTextC = Integer.toString(this.rowValueB);
                break;
            }
            case 8: {
                this.showRowD = true;
                this.animCounter = 0;
                this.animTarget = this.targetC;
                this.phase = 9;
                break;
            }
            case 9: {
                if (this.advanceAnimation()) {
                    this.setPhase(10, 200);
                }
                this.rowValueC = this.animCounter;
                this.rowTextD = Integer.toString(this.rowValueC);
                break;
            }
            case 10: {
                this.showRowE = true;
                this.animCounter = 0;
                this.animTarget = this.targetD;
                this.phase = 11;
                break;
            }
            case 11: {
                if (this.advanceAnimation()) {
                    this.setPhase(12, 200);
                }
                this.value4 = this.animCounter;
                this.rowTextE = Integer.toString(this.value4);
                break;
            }
            case 12: {
                this.showRowF = true;
                this.animCounter = 0;
                this.animTarget = this.targetE;
                this.phase = 13;
                break;
            }
            case 13: {
                if (this.advanceAnimation()) {
                    this.phase = 14;
                }
                this.value5 = this.animCounter;
                this.rowTextF = Integer.toString(this.value5);
                break;
            }
            case 50: {
                this.phaseTimer = 200;
                this.phase = 51;
                break;
            }
            case 51: {
                // Subtracts the last frame time; seven frames of 33 leave -31, ending the wait on
                // the seventh call.
                this.phaseTimer = (int) (this.phaseTimer - GameMain.lastTimeMs);
                if (this.phaseTimer <= 0) {
                    this.phase = this.nextPhase;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Layout 1's reveal: count the title, show row A, pause, then count percentTarget into
     * percentText with a % sign; phase 6 is final and matches no case.
     */
    private void updatePercent() {
        switch (this.phase) {
            case 0: {
                this.showTitle = true;
                this.animCounter = 0;
                this.animTarget = this.targetValue;
                this.phase = 1;
                break;
            }
            case 1: {
                if (this.advanceAnimation()) {
                    this.setPhase(2, 200);
                }
                this.titleValue = this.animCounter;
                this.statusText = "   " + this.titleValue;
                break;
            }
            case 2: {
                this.showRowA = true;
                this.phase = 3;
                break;
            }
            case 3: {
                this.setPhase(4, 200);
                break;
            }
            case 4: {
                this.showPercentRow = true;
                this.animCounter = 0;
                this.animTarget = this.percentTarget;
                this.phase = 5;
                break;
            }
            case 5: {
                if (this.advanceAnimation()) {
                    this.phase = 6;
                }
                this.percentValue = this.animCounter;
                this.percentText = Integer.toString(this.percentValue) + "%";
                break;
            }
            case 50: {
                this.phaseTimer = 200;
                this.phase = 51;
                break;
            }
            case 51: {
                this.phaseTimer = (int) (this.phaseTimer - GameMain.lastTimeMs);
                if (this.phaseTimer <= 0) {
                    this.phase = this.nextPhase;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Layout 2's reveal: count the title, count countTarget, set up the extra row, pause, then
     * either go to final phase 12 when saving on exit or show the icon, row A and a count of
     * targetC as a percentage, with pauses between.
     */
    private void updateCount() {
        switch (this.phase) {
            case 0: {
                this.showTitle = true;
                this.animCounter = 0;
                this.animTarget = this.targetValue;
                this.phase = 1;
                break;
            }
            case 1: {
                if (this.advanceAnimation()) {
                    this.setPhase(2, 200);
                }
                this.titleValue = this.animCounter;
                this.statusText = "   " + this.titleValue;
                break;
            }
            case 2: {
                this.showCountRow = true;
                this.animCounter = 0;
                this.animTarget = this.countTarget;
                this.phase = 3;
                break;
            }
            case 3: {
                if (this.advanceAnimation()) {
                    this.setPhase(4, 200);
                }
                this.countValue = this.animCounter;
                this.countText = Integer.toString(this.countValue);
                break;
            }
            case 4: {
                // A countSource of zero or less keeps the extra row hidden, the same rule
                // fireAction applies.
                this.showExtraRow = this.countSource > 0;
                this.extraText = Integer.toString(this.countSource);
                this.phase = 5;
                break;
            }
            case 5: {
                // Saving on exit ends the sequence here, matching drawRowsC, which draws no later
                // rows then.
                if (GameMain.saveOnExit) {
                    this.setPhase(12, 200);
                    break;
                }
                this.setPhase(6, 200);
                break;
            }
            case 6: {
                this.showBarRow = true;
                this.phase = 7;
                break;
            }
            case 7: {
                this.setPhase(8, 200);
                break;
            }
            case 8: {
                this.showRowA = true;
                this.phase = 9;
                break;
            }
            case 9: {
                this.setPhase(10, 200);
                break;
            }
            case 10: {
                this.showRowD = true;
                this.animCounter = 0;
                this.animTarget = this.targetC;
                this.phase = 11;
                break;
            }
            case 11: {
                if (this.advanceAnimation()) {
                    this.phase = 12;
                }
                this.rowValueC = this.animCounter;
                this.rowTextD = Integer.toString(this.rowValueC) + "%";
                break;
            }
            case 50: {
                this.phaseTimer = 200;
                this.phase = 51;
                break;
            }
            case 51: {
                this.phaseTimer = (int) (this.phaseTimer - GameMain.lastTimeMs);
                if (this.phaseTimer <= 0) {
                    this.phase = this.nextPhase;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Each call runs Widget's own handling first, then one step of the active layout's phase
     * machine.
     */
    @Override
    public void onReset() {
        super.onReset();
        if (this.layoutMode2 == 0) {
            this.updateStats();
        } else if (this.layoutMode2 == 1) {
            this.updatePercent();
        } else if (this.layoutMode2 == 2) {
            this.updateCount();
        }
    }

    /**
     * An action while the reveal is running shows every row of the layout with its final value and
     * sets the final phase; an action at the final phase goes to Widget.
     */
    @Override
    public void fireAction(int action) {
        if (this.layoutMode2 == 0 && this.phase != 14) {
            this.showTitle = true;
            this.showRowA = true;
            this.showRowB = true;
            this.showRowC = true;
            this.showRowD = true;
            this.showRowE = true;
            this.showRowF = true;
            this.statusText = "   " + this.targetValue;
            this.rowTextB = Integer.toString(this.targetA);
            this.rowTextC = Integer.toString(this.targetB);
            this.rowTextD = Integer.toString(this.targetC);
            this.rowTextE = Integer.toString(this.targetD);
            this.rowTextF = Integer.toString(this.targetE);
            this.phase = 14;
        } else if (this.layoutMode2 == 1 && this.phase != 6) {
            this.showTitle = true;
            this.showRowA = true;
            this.showPercentRow = true;
            this.statusText = "   " + this.targetValue;
            this.percentText = Integer.toString(this.percentTarget) + "%";
            this.phase = 6;
        } else if (this.layoutMode2 == 2 && this.phase != 12) {
            this.showTitle = true;
            this.statusText = "   " + this.targetValue;
            this.showCountRow = true;
            this.countText = Integer.toString(this.countTarget);
            // Same positive-only rule as phase 4 of updateCount.
            this.showExtraRow = this.countSource > 0;
            this.extraText = Integer.toString(this.countSource);
            this.showBarRow = true;
            this.showRowA = true;
            this.showRowD = true;
            this.rowTextD = Integer.toString(this.targetC) + "%";
            this.phase = 12;
        } else {
            super.fireAction(action);
        }
    }
}
