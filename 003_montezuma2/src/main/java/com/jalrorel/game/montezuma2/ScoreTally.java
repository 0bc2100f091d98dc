/*
 * Shows an end-of-level results panel whose numbers count up on screen. The constructor picks one
 * of three layouts (mode2 0, 1 or 2) from the owner's type and Game.levelType, copies the final
 * values, and sizes the panel and its buttons. Each onDeactivate call moves a step counter through
 * a per-mode sequence. That sequence reveals rows and feeds each target through advanceTally in
 * chunks, with steps 50 and 51 as a shared timed pause. update draws only the rows whose show flag
 * is set, reading the strings those steps fill. activate jumps straight to the final state or,
 * once there, defers to Widget.
 */
package com.jalrorel.game.montezuma2;

public final class ScoreTally extends Widget
{
    /**
     * Each show flag gates one row in update; onDeactivate turns them on one at a time and
     * activate turns on its mode's whole set at once.
     */
    private boolean showHeader;
    private boolean showNRow;
    private boolean showORow;
    private boolean showPRow;
    private boolean showQRow;
    private boolean showRRow;
    private boolean showSRow;
    private boolean showIcon;

    /**
     * Counted-so-far copies of tallied, one per row; they only feed the matching label strings.
     */
    private int scoreValue;
    private int timeValue;
    private int movesValue;
    private int itemsValue;
    private int keyValue;
    private int livesValue;
    private int percentValue;
    private int pointsValue;
    /**
     * Counter pair for advanceTally: a counting step loads pending with a target and zeroes
     * tallied, then later calls move pending into tallied.
     */
    private int tallied;
    private int pending;
    /**
     * step selects the current case of onDeactivate's sequence; while it is 50 or 51, resumeStep
     * holds the case to return to and waitTicks the pause left.
     */
    private int step;
    private int resumeStep;
    private int waitTicks;

    private boolean showTitle;
    /**
     * showKRow is read by all three modes, though each draws its K row in a different place.
     */
    private boolean showKRow;
    private boolean showLRow;

    /**
     * Text drawn after the title label; both the counting steps and activate build it as three
     * spaces plus a number.
     */
    private String labelJ = "";

    /**
     * Value strings drawn by update; labelK is filled once in the constructor from the owner, the
     * rest by onDeactivate or activate, and all stay empty until then.
     */
    private String labelK = "";
    private String labelL = "";
    private String labelM = "";
    private String labelN = "";
    private String labelO = "";
    private String labelP = "";
    private String labelQ = "";
    private String labelR = "";
    private String labelS = "";

    /**
     * Size of box 0 of sprite sheet 33, read only for LevelScreen owners; otherwise both stay 0
     * and icon spacing collapses.
     */
    private int iconWidth;
    private int iconHeight;
    /**
     * Final targets copied from the owner in the constructor; the counting animation runs up to
     * these and activate shows them directly.
     */
    private int totalScore;
    private int iconFrame;
    /**
     * Layout and sequence selector: 0 or 2 for a LevelScreen owner with levelType 0 or 2, 1 for a
     * GameLevel owner; any other owner or level type keeps the default 0.
     */
    private int mode2;
    private int timeBonus;
    private int movesBonus;
    private int itemsBonus;
    private int keyBonus;
    private int livesBonus;
    /**
     * Extra vertical offset below marginY before the first row, from LayoutConfig entry 33, 34 or
     * 35 depending on mode.
     */
    private int rowOffset;

    /**
     * Mode-2 values: pointsBonus is counted up, while extraBonus is shown uncounted and only when
     * above 0.
     */
    private int pointsBonus;
    private int extraBonus;
    /**
     * Mode-1 percentage target, drawn with a trailing %.
     */
    private int percentBase;

    public ScoreTally(GameScreen screen, int variant)
    {
        // The string passed depends on Game.dataLoaded; width, height and offsets are assigned
        // again below once the owner's type is known.
        super(screen, MapRenderer.snapX(screen.getScreenWidth(), screen.getScreenWidth(), 0),
              MapRenderer.snapY(screen.getScreenHeight(), screen.getScreenHeight(), 0),
              Game.dataLoaded ? Strings.get("T524") : Strings.get("T260"), null, 0, 0);

        if (this.owner instanceof LevelScreen)
        {
            // Icon size comes from the first box read for sprite sheet 33, the same sheet drawIcon
            // draws from.
            int[][] boxes = MapRenderer.readSpriteBoxes(33, 0);
            this.iconWidth = boxes[0][2];
            this.iconHeight = boxes[0][3];

            LevelScreen levelScreen = (LevelScreen)this.owner;
            this.totalScore = levelScreen.pointsScore;
            this.labelK = levelScreen.timeText;
            // starEarned picks the frame for the left icon column in mode 0 or for the centered
            // icon in mode 2.
            this.iconFrame = levelScreen.starEarned;

            if (Game.levelType == 0)
            {
                this.width = MapRenderer.snapX(LayoutConfig.getEntry(9), 0, 0);
                this.height = MapRenderer.snapY(LayoutConfig.getEntry(10), 0, 0);
                this.mode2 = 0;

                this.timeBonus = levelScreen.starTarget;
                this.movesBonus = levelScreen.maxCombo;
                this.itemsBonus = levelScreen.percent;
                this.keyBonus = levelScreen.keyCount;
                this.livesBonus = levelScreen.livesCount;
                this.rowOffset = LayoutConfig.getEntry(33);
            }
            else if (Game.levelType == 2)
            {
                this.width = MapRenderer.snapX(LayoutConfig.getEntry(13), 0, 0);
                this.height = MapRenderer.snapY(LayoutConfig.getEntry(14), 0, 0);
                this.mode2 = 2;

                this.pointsBonus = levelScreen.extraPoints;
                this.extraBonus = levelScreen.moveLimit;
                this.itemsBonus = levelScreen.percent;

                // A negative move limit forces icon frame 0; such a value also keeps the extra row
                // hidden, since that row is only shown above 0.
                if (this.extraBonus < 0)
                {
                    this.iconFrame = 0;
                }

                this.rowOffset = LayoutConfig.getEntry(35);

                // With data loaded, update skips the icon and the two value rows below it, so the
                // panel loses the icon height plus two value-font heights; an icon of 20 and a
                // font of 12 give 44 pixels less.
                if (Game.dataLoaded)
                {
                    int shrink = this.iconHeight + (Game.menus[LayoutConfig.getEntry(5)].getHeight() << 1);
                    this.height -= shrink;
                }
            }
        }
        else if (this.owner instanceof GameLevel)
        {
            this.width = MapRenderer.snapX(LayoutConfig.getEntry(11), screen.getScreenWidth(), 0);
            this.height = MapRenderer.snapY(LayoutConfig.getEntry(12), screen.getScreenHeight(), 0);
            this.mode2 = 1;

            this.totalScore = ((GameLevel)this.owner).targetScore;
            this.labelK = ((GameLevel)this.owner).levelLabel;
            this.percentBase = ((GameLevel)this.owner).percentDone;
            this.rowOffset = LayoutConfig.getEntry(34);
        }

        // Centers the panel; subtraction binds tighter than >>, so a 240-wide screen and a
        // 200-wide panel give offsetX 20.
        this.offsetX = screen.getScreenWidth() - this.width >> 1;
        this.offsetY = screen.getScreenHeight() - this.height >> 1;
        int[] metrics = this.getDefaultMetrics();
        // Button width is the width measured for T117 in font 5 plus metrics[2]; button height is
        // metrics[3].
        int labelWidth = MapRenderer.getLabelPosition(Game.menus[5], Strings.get("T117"));
        int buttonWidth = labelWidth + metrics[2];
        int buttonHeight = metrics[3];
        int gap = LayoutConfig.getEntry(36) >> 1;
        int shift = 0;

        // On cellCount 3, if two buttons would overflow the screen, each is cut to half the screen
        // less three half-gaps and the gap is dropped; a 176-wide screen with gap 4 gives 88 - 8 -
        // 4 = 76.
        if (LayoutConfig.cellCount == 3 && buttonWidth << 1 > screen.getScreenWidth())
        {
            buttonWidth = (screen.getScreenWidth() >> 1) - (gap << 1) - gap;
            gap = 0;
        }

        if (LayoutConfig.cellCount == 3)
        {
            shift = 2;
        }
        else
        {
            shift = 0;
        }

        // Entry 89 set without loaded data gives two buttons side by side, the second placed at
        // buttonWidth, and state 2; otherwise one button offset by half its width, with state 1.
        if (LayoutConfig.getEntry(89) != 0 && !Game.dataLoaded)
        {
            this.addButtonLayout(gap + shift, 0, buttonWidth, buttonHeight, 104, 0, this.marginY, 33);
            this.addButtonLayout(-gap, 0, buttonWidth, buttonHeight, 117, buttonWidth, this.marginY, 33);
            this.state = 2;
        }
        else
        {
            int buttonY = 0;

            // With data loaded, the single button moves down by a per-cellCount amount, or by 10
            // when cellCount has no case.
            if (Game.dataLoaded)
            {
                buttonY = 10;

                switch (LayoutConfig.cellCount)
                {
                    case 3:
                        buttonY = 15;
                        break;
                    case 4:
                        buttonY = 12;
                        break;
                    case 8:
                        buttonY = 13;
                        break;
                    case 10:
                        buttonY = 20;
                        break;
                    case 16:
                        buttonY = 60;
                        break;
                    default:
                        break;
                }
            }

            this.addButtonLayout(0, buttonY, buttonWidth, buttonHeight, 104, buttonWidth >> 1, this.marginY, 33);
            this.state = 1;
        }
    }

    private static void drawIcon(int x, int y, int frame)
    {
        // Draws frame + 1 of sheet 33, so iconFrame 0 draws sprite 1 and the right column's fixed
        // frame 3 draws sprite 4.
        MapRenderer.drawSprite(33, frame + 1, x, y);
    }

    // Enters the wait state (50) and continues with nextStep once the delay has run out.
    private void pauseThen(int nextStep, int ticks)
    {
        step = 50;
        resumeStep = nextStep;
        // Step 50 of onDeactivate sets waitTicks to 200 again before step 51 counts it down, so
        // the pause begins on the call after this one.
        waitTicks = 200;
    }

    // Moves a chunk of the pending amount into the tallied amount; true once nothing is pending.
    private boolean advanceTally()
    {
        boolean done = false;

        if (this.pending > 0)
        {
            // Base chunk is 1 when 10 or less is pending, otherwise 10.
            int chunk = this.pending <= 10 ? 1 : 10;

            // Above 50, a fifth of what is pending is rounded to the nearest multiple of 10,
            // halves up (chunk is 10 here), so the count slows near the target. For 237 pending
            // the chunks go 50, 40, 30, 20, 20, 20, 10, then four chunks of 10, then 1 at a time
            // for the last 7.
            if (this.pending > 50)
            {
                int fifth = this.pending / 5;
                int remainder = fifth % 10;

                if (remainder > 0)
                {
                    if (remainder >= 5)
                    {
                        fifth = fifth - remainder + chunk;
                    }
                    else
                    {
                        fifth -= remainder;
                    }
                }

                if (fifth >= chunk)
                {
                    chunk = fifth;
                }
            }

            // Clamps the last chunk to what remains, so tallied never passes the target.
            if (this.pending < chunk)
            {
                chunk = this.pending;
            }

            this.tallied += chunk;
            this.pending -= chunk;
        }

        // Zero or negative pending counts as finished at once with tallied unchanged, so a zero
        // bonus goes straight to its pause.
        if (this.pending <= 0)
        {
            done = true;
        }

        return done;
    }

    @Override
    public final void update()
    {
        // Every row's y advances whether or not its flag is set, so rows sit in fixed slots and
        // revealing one never shifts the others.
        if (this.mode2 == 0)
        {
            int halfWidth = this.width >> 1;
            // leftX is marginX shifted right by entry 46 and rightX mirrors it from the far edge;
            // labels align to one and values to the other.
            int leftX = this.marginX >> LayoutConfig.getEntry(46);
            int rightX = this.width - leftX;
            int top = this.marginY + this.rowOffset;
            BitmapFont valueFont = Game.menus[LayoutConfig.getEntry(5)];
            BitmapFont labelFont = Game.menus[4];
            int valueHeight = valueFont.getHeight();
            int labelHeight = labelFont.getHeight();
            int rowY = top + (labelHeight >> 1);

            if (this.showTitle)
            {
                // Title row shift for ILANG 4 or 6: 20 pixels on cellCount 2 or 3, 10 on cellCount
                // 5, none otherwise.
                int langShift = 0;
                int lang = Strings.getInt("ILANG", 0);

                if (LayoutConfig.cellCount == 2 && (lang == 4 || lang == 6))
                {
                    langShift = 20;
                }

                if (LayoutConfig.cellCount == 3 && (lang == 4 || lang == 6))
                {
                    langShift = 20;
                }

                if (LayoutConfig.cellCount == 5 && (lang == 4 || lang == 6))
                {
                    langShift = 10;
                }

                labelFont.drawString(Strings.get("T263"), halfWidth + langShift, rowY, 10);
                valueFont.drawString(this.labelJ, langShift + halfWidth, rowY, 2);
            }

            rowY += valueHeight;

            if (this.showKRow)
            {
                int lang = Strings.getInt("ILANG", 0);
                int langShift = 0;

                // K label is nudged 5 pixels for ILANG 3 or 4, on cellCount 2 only.
                if (LayoutConfig.cellCount == 2 && (lang == 3 || lang == 4))
                {
                    langShift = 5;
                }

                // K and L labels sit at quarter and three-quarter width, heading the two icon
                // columns drawn below them.
                labelFont.drawString(Strings.get("T264"), langShift + (halfWidth >> 1), rowY, 3);
            }

            if (this.showLRow)
            {
                labelFont.drawString(Strings.get("T265"), (halfWidth >> 1) + halfWidth, rowY, 3);
            }

            rowY += (labelHeight << 1) / 3;
            int spaceWidth = valueFont.getStringWidth(" ");

            if (this.showKRow)
            {
                // Left column: icon, a space and labelK form one block centered in the left half;
                // halfWidth 100, icon 16, space 4 and text 40 give a 60-wide block at x 20. rowY
                // is restored afterwards so the right column shares the same top.
                int blockWidth = this.iconWidth + spaceWidth + valueFont.getStringWidth(this.labelK);
                int blockX = halfWidth - blockWidth >> 1;
                drawIcon(blockX, rowY, this.iconFrame);
                blockX += this.iconWidth + spaceWidth;
                int textY = rowY + (this.iconHeight >> 1);
                valueFont.drawString(this.labelK, blockX, textY, 2);
                rowY = textY - (this.iconHeight >> 1);
            }

            if (this.showLRow)
            {
                // Right column sizes its block for "000" instead of labelL, so the block stays put
                // while the number counts up.
                int blockWidth = this.iconWidth + spaceWidth + valueFont.getStringWidth("000");
                int blockX = halfWidth + (halfWidth - blockWidth >> 1);
                drawIcon(blockX, rowY, 3);
                blockX += this.iconWidth + spaceWidth;
                int textY = rowY + (this.iconHeight >> 1);
                valueFont.drawString(this.labelL, blockX, textY, 2);
                rowY = textY - (this.iconHeight >> 1);
            }

            // Skips past the icon row plus two thirds of a label height before the four
            // label/value rows.
            rowY += this.iconHeight + ((labelHeight << 1) / 3);

            if (this.showHeader)
            {
                labelFont.drawString(Strings.get("T266"), leftX, rowY, 2);
                valueFont.drawString(this.labelM, rightX, rowY, 10);
            }

            rowY += valueHeight;

            if (this.showNRow)
            {
                labelFont.drawString(Strings.get("T267"), leftX, rowY, 2);
                valueFont.drawString(this.labelN, rightX, rowY, 10);
            }

            rowY += valueHeight;

            if (this.showORow)
            {
                labelFont.drawString(Strings.get("T268"), leftX, rowY, 2);
                valueFont.drawString(this.labelO, rightX, rowY, 10);
            }

            rowY += valueHeight;

            if (this.showPRow)
            {
                labelFont.drawString(Strings.get("T269"), leftX, rowY, 2);
                valueFont.drawString(this.labelP, rightX, rowY, 10);
            }
        }
        else if (this.mode2 == 1)
        {
            int halfWidth = this.width >> 1;
            int leftX = this.marginX >> LayoutConfig.getEntry(46);
            int rightX = this.width - leftX;
            int rowY = this.marginY + this.rowOffset;
            // Mode 1 takes its value font from entry 8 and has only the title, K and Q rows.
            BitmapFont valueFont = Game.menus[LayoutConfig.getEntry(8)];
            BitmapFont labelFont = Game.menus[4];
            int valueHeight = valueFont.getHeight();
            rowY += labelFont.getHeight();

            if (this.showTitle)
            {
                int lang = Strings.getInt("ILANG", 0);
                int langShift = 0;

                if (LayoutConfig.cellCount == 2 && (lang == 4 || lang == 6))
                {
                    langShift = 20;
                }

                if (LayoutConfig.cellCount == 3 && (lang == 4 || lang == 6))
                {
                    langShift = 20;
                }

                if (LayoutConfig.cellCount == 5 && (lang == 4 || lang == 6))
                {
                    langShift = 10;
                }

                labelFont.drawString(Strings.get("T263"), halfWidth + langShift, rowY, 10);
                valueFont.drawString(this.labelJ, halfWidth + langShift, rowY, 2);
            }

            rowY += valueHeight;

            if (this.showKRow)
            {
                labelFont.drawString(Strings.get("T264"), leftX, rowY, 2);
                valueFont.drawString(this.labelK, rightX, rowY, 10);
            }

            rowY += valueHeight;

            if (this.showQRow)
            {
                labelFont.drawString(Strings.get("T270"), leftX, rowY, 2);
                valueFont.drawString(this.labelQ, rightX, rowY, 10);
            }
        }
        else if (this.mode2 == 2)
        {
            int halfWidth = this.width >> 1;
            int leftX = this.marginX >> LayoutConfig.getEntry(46);
            int rightX = this.width - leftX;
            int rowY = this.marginY + this.rowOffset;
            BitmapFont valueFont = Game.menus[LayoutConfig.getEntry(5)];
            BitmapFont labelFont = Game.menus[4];
            int valueHeight = valueFont.getHeight();
            int labelHeight = labelFont.getHeight();
            rowY += labelHeight;

            if (this.showTitle)
            {
                int lang = Strings.getInt("ILANG", 0);
                int langShift = 0;

                if (LayoutConfig.cellCount == 2 && (lang == 4 || lang == 6))
                {
                    langShift = 20;
                }

                if (LayoutConfig.cellCount == 3 && (lang == 4 || lang == 6))
                {
                    langShift = 20;
                }

                if (LayoutConfig.cellCount == 5 && (lang == 4 || lang == 6))
                {
                    langShift = 10;
                }

                labelFont.drawString(Strings.get("T263"), halfWidth + langShift, rowY, 10);
                valueFont.drawString(this.labelJ, halfWidth + langShift, rowY, 2);
            }

            rowY += valueHeight;

            // Mode 2 starts with the title and R rows, laid out like the other modes.
            if (this.showRRow)
            {
                labelFont.drawString(Strings.get("T271"), leftX, rowY, 2);
                valueFont.drawString(this.labelR, rightX, rowY, 10);
            }

            rowY += valueHeight;

            if (this.showSRow)
            {
                // Wrap width is the span between the edges less the width of "000" kept for
                // labelS; for the listed ILANG/cellCount pairs the text is raised 4 or 3 pixels
                // and -2 is passed as the last argument.
                int textWidth = rightX - leftX - labelFont.getStringWidth("000");

                int lang = Strings.getInt("ILANG", 0);

                if (LayoutConfig.cellCount == 2 && (lang == 3 || lang == 4))
                {
                    MapRenderer.drawWrappedText(Strings.get("T272"), 4, leftX, rowY - 4, 2, textWidth, -2);
                }
                else if (LayoutConfig.cellCount == 3 && lang == 3)
                {
                    MapRenderer.drawWrappedText(Strings.get("T272"), 4, leftX, rowY - 3, 2, textWidth, -2);
                }
                else
                {
                    MapRenderer.drawWrappedText(Strings.get("T272"), 4, leftX, rowY, 2, textWidth, 0);
                }

                valueFont.drawString(this.labelS, rightX, rowY, 10);
            }

            // These rows exist only without loaded data, matching the constructor's height cut and
            // onDeactivate's jump from step 5 to 12.
            if (!Game.dataLoaded)
            {
                rowY += labelHeight;

                if (this.showIcon)
                {
                    // The icon is centered across the full panel width.
                    drawIcon(this.width - this.iconWidth >> 1, rowY, this.iconFrame);
                }

                rowY += this.iconHeight + (valueHeight >> 1);

                if (this.showKRow)
                {
                    labelFont.drawString(Strings.get("T264"), leftX, rowY, 2);
                    valueFont.drawString(this.labelK, rightX, rowY, 10);
                }

                rowY += valueHeight;

                if (this.showNRow)
                {
                    labelFont.drawString(Strings.get("T267"), leftX, rowY, 2);
                    valueFont.drawString(this.labelN, rightX, rowY, 10);
                }
            }
        }
    }

    // Shows every row with its final value at once.
    @Override
    public final void activate(int action)
    {
        // Each branch applies only until its mode's final step (14, 6 or 12) is reached, which
        // includes the pause steps 50 and 51, so a press mid-pause also finishes. Once the final
        // step is reached, the press goes to Widget's activate.
        if (this.mode2 == 0 && this.step != 14)
        {
            this.showTitle = true;
            this.showKRow = true;
            this.showLRow = true;
            this.showHeader = true;
            this.showNRow = true;
            this.showORow = true;
            this.showPRow = true;
            // labelK is not touched because the constructor already set it; in mode 0 the time
            // bonus goes into labelL.
            this.labelJ = "   " + this.totalScore;
            this.labelL = Integer.toString(this.timeBonus);
            this.labelM = Integer.toString(this.movesBonus);
            this.labelN = Integer.toString(this.itemsBonus);
            this.labelO = Integer.toString(this.keyBonus);
            this.labelP = Integer.toString(this.livesBonus);
            this.step = 14;
        }
        else if (this.mode2 == 1 && this.step != 6)
        {
            this.showTitle = true;
            this.showKRow = true;
            this.showQRow = true;
            this.labelJ = "   " + this.totalScore;
            this.labelQ = Integer.toString(this.percentBase) + "%";
            this.step = 6;
        }
        else if (this.mode2 == 2 && this.step != 12)
        {
            this.showTitle = true;
            this.labelJ = "   " + this.totalScore;
            this.showRRow = true;
            this.labelR = Integer.toString(this.pointsBonus);
            // Same rule as sequence step 4: the extra row shows only above 0. The icon, K and N
            // flags are set even with data loaded, though update then does not draw those rows.
            this.showSRow = this.extraBonus > 0;
            this.labelS = Integer.toString(this.extraBonus);
            this.showIcon = true;
            this.showKRow = true;
            this.showNRow = true;
            this.labelN = Integer.toString(this.itemsBonus) + "%";
            this.step = 12;
        }
        else
        {
            super.activate(action);
        }
    }

    // Advances the counting animation by one step.
    @Override
    public final void onDeactivate()
    {
        // Widget's handling runs first, then one case of the current mode per call; count cases
        // call advanceTally once and refresh their label, so each call shows one more chunk.
        super.onDeactivate();

        if (this.mode2 == 0)
        {
            switch (this.step)
            {
                // Mode 0 sequence: title counts totalScore, pause, K row, pause, then the L,
                // header, N, O and P rows each count their bonus with a pause between; final step
                // 14 falls to default.
                case 0:
                    this.showTitle = true;
                    this.tallied = 0;
                    this.pending = this.totalScore;
                    this.step = 1;
                    break;
                case 1:
                    if (this.advanceTally())
                    {
                        this.pauseThen(2, 200);
                    }

                    this.scoreValue = this.tallied;
                    this.labelJ = "   " + this.scoreValue;
                    return;
                case 2:
                    this.showKRow = true;
                    this.step = 3;
                    return;
                case 3:
                    this.pauseThen(4, 200);
                    return;
                case 4:
                    this.showLRow = true;
                    this.tallied = 0;
                    this.pending = this.timeBonus;
                    this.step = 5;
                    return;
                case 5:
                    if (this.advanceTally())
                    {
                        this.pauseThen(6, 200);
                    }

                    this.timeValue = this.tallied;
                    this.labelL = Integer.toString(this.timeValue);
                    return;
                case 6:
                    this.showHeader = true;
                    this.tallied = 0;
                    this.pending = this.movesBonus;
                    this.step = 7;
                    return;
                case 7:
                    if (this.advanceTally())
                    {
                        this.pauseThen(8, 200);
                    }

                    this.movesValue = this.tallied;
                    this.labelM = Integer.toString(this.movesValue);
                    return;
                case 8:
                    this.showNRow = true;
                    this.tallied = 0;
                    this.pending = this.itemsBonus;
                    this.step = 9;
                    return;
                case 9:
                    if (this.advanceTally())
                    {
                        this.pauseThen(10, 200);
                    }

                    this.itemsValue = this.tallied;
                    this.labelN = Integer.toString(this.itemsValue);
                    return;
                case 10:
                    this.showORow = true;
                    this.tallied = 0;
                    this.pending = this.keyBonus;
                    this.step = 11;
                    return;
                case 11:
                    if (this.advanceTally())
                    {
                        this.pauseThen(12, 200);
                    }

                    this.keyValue = this.tallied;
                    this.labelO = Integer.toString(this.keyValue);
                    return;
                case 12:
                    this.showPRow = true;
                    this.tallied = 0;
                    this.pending = this.livesBonus;
                    this.step = 13;
                    return;
                case 13:
                    // The last count goes straight to final step 14 without a pause.
                    if (this.advanceTally())
                    {
                        this.step = 14;
                    }

                    this.livesValue = this.tallied;
                    this.labelP = Integer.toString(this.livesValue);
                    return;
                // Shared pause: 50 arms 200 ticks, then 51 subtracts Game.frameTime per call until
                // 0 or less and resumes at resumeStep; with frameTime 50 this takes four calls in
                // step 51.
                case 50:
                    this.waitTicks = 200;
                    this.step = 51;
                    return;
                case 51:
                    this.waitTicks = (int)(this.waitTicks - Game.frameTime);

                    if (this.waitTicks <= 0)
                    {
                        this.step = this.resumeStep;
                        return;
                    }

                    return;
                default:
                    return;
            }
        }
        else if (this.mode2 == 1)
        {
            switch (this.step)
            {
                // Mode 1: count totalScore, pause, show K, pause, then count percentBase and stop
                // at final step 6.
                case 0:
                    this.showTitle = true;
                    this.tallied = 0;
                    this.pending = this.totalScore;
                    this.step = 1;
                    return;
                case 1:
                    if (this.advanceTally())
                    {
                        this.pauseThen(2, 200);
                    }

                    this.scoreValue = this.tallied;
                    this.labelJ = "   " + this.scoreValue;
                    return;
                case 2:
                    this.showKRow = true;
                    this.step = 3;
                    return;
                case 3:
                    this.pauseThen(4, 200);
                    return;
                case 4:
                    this.showQRow = true;
                    this.tallied = 0;
                    this.pending = this.percentBase;
                    this.step = 5;
                    return;
                case 5:
                    if (this.advanceTally())
                    {
                        this.step = 6;
                    }

                    this.percentValue = this.tallied;
                    this.labelQ = Integer.toString(this.percentValue) + "%";
                    return;
                case 50:
                    this.waitTicks = 200;
                    this.step = 51;
                    return;
                case 51:
                    this.waitTicks = (int)(this.waitTicks - Game.frameTime);

                    if (this.waitTicks <= 0)
                    {
                        this.step = this.resumeStep;
                        return;
                    }

                    return;
                default:
                    return;
            }
        }
        else if (this.mode2 == 2)
        {
            switch (this.step)
            {
                // Mode 2: count totalScore, pause, count pointsBonus, pause, show extraBonus,
                // pause; then either stop at 12 or reveal icon, K row and N row with pauses
                // between.
                case 0:
                    this.showTitle = true;
                    this.tallied = 0;
                    this.pending = this.totalScore;
                    this.step = 1;
                    break;
                case 1:
                    if (this.advanceTally())
                    {
                        this.pauseThen(2, 200);
                    }

                    this.scoreValue = this.tallied;
                    this.labelJ = "   " + this.scoreValue;
                    return;
                case 2:
                    this.showRRow = true;
                    this.tallied = 0;
                    this.pending = this.pointsBonus;
                    this.step = 3;
                    return;
                case 3:
                    if (this.advanceTally())
                    {
                        this.pauseThen(4, 200);
                    }

                    this.pointsValue = this.tallied;
                    this.labelR = Integer.toString(this.pointsValue);
                    return;
                case 4:
                    // extraBonus appears at its final value at once, and only when above 0.
                    this.showSRow = this.extraBonus > 0;
                    this.labelS = Integer.toString(this.extraBonus);
                    this.step = 5;
                    return;
                case 5:
                    // With data loaded the lower rows are never drawn, so the sequence pauses and
                    // then ends at 12.
                    if (Game.dataLoaded)
                    {
                        this.pauseThen(12, 200);
                    }
                    else
                    {
                        this.pauseThen(6, 200);
                    }

                    return;
                case 6:
                    this.showIcon = true;
                    this.step = 7;
                    return;
                case 7:
                    this.pauseThen(8, 200);
                    return;
                case 8:
                    this.showKRow = true;
                    this.step = 9;
                    return;
                case 9:
                    this.pauseThen(10, 200);
                    return;
                case 10:
                    // itemsBonus is counted last and shown as a percent, ending at step 12 without
                    // a pause.
                    this.showNRow = true;
                    this.tallied = 0;
                    this.pending = this.itemsBonus;
                    this.step = 11;
                    return;
                case 11:
                    if (this.advanceTally())
                    {
                        this.step = 12;
                    }

                    this.itemsValue = this.tallied;
                    this.labelN = Integer.toString(this.itemsValue) + "%";
                    return;
                case 50:
                    this.waitTicks = 200;
                    this.step = 51;
                    return;
                case 51:
                    this.waitTicks = (int)(this.waitTicks - Game.frameTime);

                    if (this.waitTicks <= 0)
                    {
                        this.step = this.resumeStep;
                        return;
                    }

                    return;
                default:
                    return;
            }
        }
    }
}
