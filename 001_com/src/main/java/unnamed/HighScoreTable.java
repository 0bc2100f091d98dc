/*
 * Keeps three ten-row high score tables, one per category, in static arrays shared by every
 * instance, and converts them to and from a byte layout. The screen draws either the local table
 * for the current category or, while resultShown is set, the ranked list held by Scoring. Key and
 * pointer input switch the category, go back to the main menu, or start a submission sequence.
 * That sequence is a small state machine that onReset advances once per call: it shows a prompt,
 * waits one call, then closes the prompt and either saves the entry or asks Scoring for a result.
 */
package unnamed;

public class HighScoreTable extends BaseScreen
{
    /**
     * Boxes from sprite section 1, set 9: [0][3] is the header row height, and [1][0] and [2][0]
     * are the x offsets of the two header labels.
     */
    private int[][] rowOffsets;
    /**
     * Boxes from sprite section 1, set 10: [0][2] is the table width, [0][3] the row height,
     * [1][0] the rank column and [2][0] the score column.
     */
    private int[][] columnOffsets;
    private int entryCount;
    private int left;
    private int rowHeight;
    private int highlightHeight;
    /**
     * Counts onReset calls and indexes the sine table that swings the category arrows.
     */
    private int tick;
    /**
     * -1 while idle; 0, 1 and 2 are the steps of the submission sequence that onReset walks
     * through.
     */
    private int state = -1;
    /**
     * Static, so it survives screen changes; any category change and leaving for the main menu
     * both clear it.
     */
    private static boolean resultShown = false;
    public static String[][] names = new String[3][10];
    public static int[][] scores = new int[3][10];
    /**
     * Holds the player id of each row rather than a count; reset writes -1, and the id is compared
     * with the parsed playerId of the active save.
     */
    public static int[][] deads = new int[3][10];
    private int counter = 1;
    private int category = 0;
    /**
     * Rank code from Scoring after normalizeTile; 0 shows the result list, and any other value
     * picks an "er" message text.
     */
    private static int lastResult;

    public HighScoreTable()
    {
        for (int i = 0; i < 3; i++)
        {
            this.category = i;
            reset();
        }

        this.category = 0;
    }

    /**
     * Reads 30 records in category-major order, each a string, a score and a player id, which is
     * the same layout toBytes writes, and overwrites the shared static arrays.
     */
    public HighScoreTable(byte[] data)
    {
        this.category = 0;
        ByteStream ds = new ByteStream(data);

        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 10; j++)
            {
                names[i][j] = ds.readString();
                scores[i][j] = ds.readInt();
                deads[i][j] = ds.readInt();
            }
        }
    }

    /**
     * Reads a five-field record; the second and fourth ints are read into tmp only to keep the
     * stream aligned and are never stored.
     */
    public HighScoreTable(byte[] srcData, boolean sized)
    {
        selectedIndex = -1;
        this.category = 0;
        int[][] tmp = new int[3][10];
        ByteStream stream = new ByteStream(srcData);

        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 10; j++)
            {
                names[i][j] = stream.readString();
                tmp[i][j] = stream.readInt();
                scores[i][j] = stream.readInt();
                tmp[i][j] = stream.readInt();
                deads[i][j] = stream.readInt();
            }
        }
    }

    /**
     * Writes the records in the order the single-argument byte[] constructor reads them, so the
     * output can be passed back to it.
     */
    public byte[] toBytes()
    {
        ByteStream ds = new ByteStream(1064);

        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 10; j++)
            {
                ds.writeString(names[i][j]);
                ds.writeInt(scores[i][j]);
                ds.writeInt(deads[i][j]);
            }
        }

        return ds.toByteArray();
    }

    @Override
    public void onInit()
    {
        initialize();
    }

    @Override
    public void onLoad()
    {
        SpriteRenderer.loadSection("/d.l", 2);

        // The layout is built on the first load only; later loads reuse the adjusted boxes.
        if (layoutBoxes == null)
        {
            layoutBoxes = SpriteRenderer.getBoxes(0, GameMain.smallLayout);
            // Box 0 keeps its size but is moved to the bottom-right corner, e.g. a 40-wide box on
            // a 240-wide screen ends up spanning x 200 to 240.
            layoutBoxes[0][0] = width - (layoutBoxes[0][2] - layoutBoxes[0][0]);
            layoutBoxes[0][2] = width;
            layoutBoxes[0][1] = height - (layoutBoxes[0][3] - layoutBoxes[0][1]);
            layoutBoxes[0][3] = height;
            // Box 1 is pinned to the left and bottom edges; its right edge is left as loaded.
            layoutBoxes[1][0] = 0;
            layoutBoxes[1][1] = height - (layoutBoxes[1][3] - layoutBoxes[1][1]);
            layoutBoxes[1][3] = height;
            MathUtil.offsetBoxes(layoutBoxes, 2, 0, GameMain.offsetY);
            rowOffsets = SpriteRenderer.getBoxes(1, 9);
            columnOffsets = SpriteRenderer.getBoxes(1, 10);
            // Subtraction binds tighter than the shift, so this centres the table: width 240 and
            // table width 200 give left 20.
            left = width - columnOffsets[0][2] >> 1;
            rowHeight = columnOffsets[0][3];
            highlightHeight = SpriteRenderer.getBoxes(1, 12)[0][3];
            entryCount = FeatureFlags.getTableValue(4);

            // The arrays hold ten rows per category, so a larger configured count is cut to 10.
            if (entryCount > 10)
            {
                entryCount = 10;
            }
        }

        this.category = 0;
        SpriteRenderer.setLayer(3);
    }

    @Override
    public void onHide()
    {
        BitmapFont[] fonts = GameMain.stages;

        if (FeatureFlags.getTableValue(108) == 1)
        {
            SpriteRenderer.drawImage(GameMain.bgImage, 0, 0, 0);
        }

        SpriteRenderer.drawAnimation(4, GameMain.smallLayout, 0, 0);
        SpriteRenderer.drawAnimation(1, this.category, layoutBoxes[2][0], layoutBoxes[2][1]);
        int y = layoutBoxes[5][1];

        // Table value 41 chooses between three titled tabs in boxes 2 to 4 and a single title in
        // box 2 with arrows in boxes 6 and 7.
        if (FeatureFlags.getTableValue(41) == 0)
        {
            for (int i = 0; i < 3; i++)
            {
                int x = layoutBoxes[i + 2][0] + (layoutBoxes[i + 2][2] - layoutBoxes[i + 2][0] >> 1);
                String title = Localization.get("T".concat(String.valueOf(i)));
                fonts[1].draw(title, x, y, 1);
            }
        }
        else
        {
            int x = layoutBoxes[2][0] + (layoutBoxes[2][2] - layoutBoxes[2][0] >> 1);
            String title = Localization.get("T".concat(String.valueOf(this.category)));
            fonts[1].draw(title, x, y, 1);
            // The arrows move apart and back by amplitude times sine entry over 1024; amplitude 8
            // with an entry of 512 gives 4 pixels each way.
            int offset = FeatureFlags.getTableValue(43) * FeatureFlags.sineTable[this.tick % FeatureFlags.sineTable.length] / 1024;
            SpriteRenderer.drawAnimation(1, 13, layoutBoxes[6][0] - offset, layoutBoxes[6][1]);
            SpriteRenderer.drawAnimation(1, 14, layoutBoxes[7][0] + offset, layoutBoxes[7][1]);
        }

        int rowY = layoutBoxes[2][3];
        SpriteRenderer.drawAnimation(1, 3, this.left, rowY);
        SpriteRenderer.drawAnimation(1, 6, this.left, rowY);
        // Centres the header text vertically in the header row.
        y = rowY + (this.rowOffsets[0][3] >> 1);
        fonts[1].draw(Localization.get("T273"), this.left + this.rowOffsets[1][0], y, 2);

        if (FeatureFlags.columns == 2)
        {
            String label = Localization.get("T275");
            // Despite its name this is the horizontal position of the score label.
            int labelY = this.left + this.rowOffsets[2][0];

            // Keep the label inside the right screen edge
            if (fonts[1].getWidth(label) > width - labelY - 5)
            {
                labelY = width - 5 - fonts[1].getWidth(label);
            }

            fonts[1].draw(label, labelY, y, 2);
        }
        else
        {
            fonts[1].draw(Localization.get("T275"), this.left + this.rowOffsets[2][0], y, 2);
        }

        rowY = rowY + this.rowOffsets[0][3];
        // Text is centred in a row, then shifted by the tweak in table value 105.
        int textDy = (this.rowHeight >> 1) + FeatureFlags.getTableValue(105);
        int nameFont = FeatureFlags.getTableValue(42);
        // The name column starts one digit width plus a gap after the rank column; a second digit
        // width is added when table value 4 is at least 10, so "10" fits.
        int rankOffX = fonts[5].getWidth("0") + FeatureFlags.getTableValue(98);
        int i;

        if (FeatureFlags.getTableValue(4) >= 10)
        {
            rankOffX += fonts[5].getWidth("0");
        }

        i = 0;

        // From here i is the vertical offset of the rank and score text: 5 for column layout 5 in
        // language 9, otherwise 0. It is reused later for button frames.
        if (FeatureFlags.columns == 5 && Localization.getInt("ILANG", 0) == 9)
        {
            i = 5;
        }

        String str;

        if (resultShown)
        {
            // Only rows that both exist in Scoring and fit on screen are searched for a highlight.
            int visibleCount = this.entryCount < Scoring.count ? this.entryCount : Scoring.count;
            int highlightIndex = -1;

            // The first flagged row becomes the highlighted one; later flags are ignored.
            for (int i2 = 0; i2 < visibleCount; i2++)
            {
                if (Scoring.flags[i2])
                {
                    highlightIndex = i2;
                    break;
                }
            }

            // The result list leaves room for a six-digit rank before the name.
            int offX = fonts[5].getWidth("000000") + FeatureFlags.getTableValue(98);

            // Every row gets a background even past Scoring.count; the last row takes the closing
            // frame 8, the others frame 7, and the highlighted row is drawn separately afterwards.
            for (int k = 0; k < this.entryCount; k++)
            {
                if (k != highlightIndex)
                {
                    SpriteRenderer.drawAnimation(1, 4, this.left, rowY);

                    if (k + 1 == this.entryCount)
                    {
                        SpriteRenderer.drawAnimation(1, 8, this.left, rowY);
                    }
                    else
                    {
                        SpriteRenderer.drawAnimation(1, 7, this.left, rowY);
                    }

                    if (k < Scoring.count)
                    {
                        String rankLabel = "" + Scoring.ranks[k];
                        fonts[5].draw(rankLabel, this.left + this.columnOffsets[1][0], rowY + textDy + i, 2);
                        fonts[nameFont].draw(Scoring.names[k], this.left + this.columnOffsets[1][0] + offX, rowY + textDy, 2);
                        fonts[nameFont].draw("" + Scoring.scores[k], this.left + this.columnOffsets[2][0], rowY + textDy + i, 2);
                    }
                }

                rowY += this.rowHeight;
            }

            if (highlightIndex >= 0)
            {
                // The highlight is taller than a row, so half the extra height is taken off to
                // centre it. With header bottom 50, header 20, row height 16, index 2 and
                // highlight 24: 50+20+32-4 = 98.
                int highlightY = layoutBoxes[2][3] + this.rowOffsets[0][3] + this.rowHeight * highlightIndex - (this.highlightHeight - this.rowHeight) / 2;
                int highlightDy = this.highlightHeight >> 1;
                SpriteRenderer.drawAnimation(1, 5, this.left, highlightY);
                SpriteRenderer.drawAnimation(1, 11, this.left, highlightY);
                String rankLabel = "" + Scoring.ranks[highlightIndex];
                fonts[5].draw(rankLabel, this.left + this.columnOffsets[1][0], highlightY + highlightDy + i, 2);

                if (highlightIndex > this.entryCount)
                {
                    int extra = fonts[5].getWidth(rankLabel) + FeatureFlags.getTableValue(98);
                }

                fonts[nameFont].draw(Scoring.names[highlightIndex], offX + (this.left + this.columnOffsets[1][0]), highlightY + highlightDy, 2);
                fonts[nameFont].draw("" + Scoring.scores[highlightIndex], this.left + this.columnOffsets[2][0], (highlightY + highlightDy) + i, 2);
            }

            // Frame 1 shows button 0 pressed while it has pointer focus.
            i = selectedIndex == 0 ? 1 : 0;
            SpriteRenderer.drawAnimation(2, i, layoutBoxes[0][0], layoutBoxes[0][1]);
        }
        else
        {
            // Integer.parseInt throws NumberFormatException if playerId is not a decimal integer.
            int uid = Integer.parseInt(GameMain.activeSave.playerId);
            int highlightIndex = -1;

            // Every row owned by the player is left out of the loop, and only the last such row is
            // drawn, highlighted, afterwards.
            for (int k = 0; k < this.entryCount; k++)
            {
                // The current player's row is drawn last, highlighted
                if (deads[this.category][k] != uid)
                {
                    SpriteRenderer.drawAnimation(1, 4, this.left, rowY);

                    if (k + 1 == this.entryCount)
                    {
                        SpriteRenderer.drawAnimation(1, 8, this.left, rowY);
                    }
                    else
                    {
                        SpriteRenderer.drawAnimation(1, 7, this.left, rowY);
                    }

                    str = Integer.toString(k + 1);
                    fonts[5].draw(str, this.left + this.columnOffsets[1][0], rowY + textDy + i, 2);
                    fonts[nameFont].draw(names[this.category][k], this.left + this.columnOffsets[1][0] + rankOffX, rowY + textDy, 2);
                    fonts[nameFont].draw(Integer.toString(scores[this.category][k]), this.left + this.columnOffsets[2][0], rowY + textDy + i, 2);
                }
                else
                {
                    highlightIndex = k;
                }

                rowY += this.rowHeight;
            }

            if (highlightIndex >= 0)
            {
                int highlightY = layoutBoxes[2][3] + this.rowOffsets[0][3] + this.rowHeight * highlightIndex - (this.highlightHeight - this.rowHeight) / 2;
                int highlightDy = this.highlightHeight >> 1;
                SpriteRenderer.drawAnimation(1, 5, this.left, highlightY);
                SpriteRenderer.drawAnimation(1, 11, this.left, highlightY);
                str = Integer.toString(highlightIndex + 1);
                fonts[5].draw(str, this.left + this.columnOffsets[1][0], highlightY + highlightDy + i, 2);
                fonts[nameFont].draw(names[this.category][highlightIndex], rankOffX + (this.left + this.columnOffsets[1][0]), highlightY + highlightDy, 2);
                fonts[nameFont].draw(Integer.toString(scores[this.category][highlightIndex]), this.left + this.columnOffsets[2][0], i + (highlightY + highlightDy), 2);
            }

            // The second button is shown only for a positive langIndex, with animation 1005 for
            // langIndex 2 and animation 5 otherwise.
            if (Localization.langIndex > 0)
            {
                i = selectedIndex == 1 ? 1 : 0;
                SpriteRenderer.drawAnimation(Localization.langIndex == 2 ? 1005 : 5, i, layoutBoxes[1][0], layoutBoxes[1][1]);
            }

            i = selectedIndex == 0 ? 1 : 0;
            SpriteRenderer.drawAnimation(2, i, layoutBoxes[0][0], layoutBoxes[0][1]);
        }
    }

    @Override
    public void onReset()
    {
        this.tick++;

        // Animation stays off for the three calls the sequence takes: state 0 shows the prompt and
        // becomes 1, state 1 becomes 2, and state 2 finishes and returns to -1.
        if (this.state >= 0)
        {
            Widget.animEnabled = false;

            if (this.state == 0)
            {
                // The prompt is not shown again when the canvas is already in state 0.
                if (!MainCanvas.isStateId(0))
                {
                    showPrompt(0);
                }

                ++this.state;
            }
            else if (this.state >= 2)
            {
                this.state = -1;
                Widget.animEnabled = FeatureFlags.getTableValue(78) == 1;

                // Both branches pop the prompt with menuDisabled set; langIndex 2 saves the entry,
                // any other value fetches and normalizes a rank code for the category.
                if (Localization.langIndex == 2)
                {
                    GameMain.menuDisabled = true;
                    MainCanvas.popState();
                    saveEntry();
                    GameMain.menuDisabled = false;
                }
                else
                {
                    GameMain.menuDisabled = true;
                    lastResult = Scoring.getRank(this.category);
                    lastResult = GameMain.normalizeTile(lastResult);
                    MainCanvas.popState();

                    if (lastResult == 0)
                    {
                        resultShown = true;
                    }
                    else
                    {
                        // A nonzero code opens a one-button dialog titled T502 whose text key is
                        // "er" followed by the code.
                        MainCanvas.setState(new Widget(this, width >> 1, height / 3, Localization.get("T502"), Localization.get("er".concat(String.valueOf(lastResult))), new int[]
                        {
                            104
                        }, 1));
                    }

                    GameMain.menuDisabled = false;
                }
            }
            else
            {
                ++this.state;
            }
        }
    }

    @Override
    public void setAnchorIndex(int id)
    {
        // Mapped actions: 6 returns to the main menu, 8 starts submission when langIndex is
        // positive and no result list is shown, and 1 and 0 step the category back and forward.
        int action = Gamelet.game.mapGameAction(id);

        if (action == 6)
        {
            GameMain.vibrateIfEnabled();
            resultShown = false;
            MainCanvas.setState((BaseScreen)GameMain.mainMenu);
        }
        else if (action == 8 && Localization.langIndex > 0 && !resultShown)
        {
            GameMain.vibrateIfEnabled();
            this.state = 0;
        }
        else if (action == 1)
        {
            GameMain.vibrateIfEnabled();
            resultShown = false;
            selectPrevious();
        }
        else if (action == 0)
        {
            GameMain.vibrateIfEnabled();
            resultShown = false;
            selectNext();
        }
    }

    /**
     * The category stays within 0 to 2 and does not wrap at either end.
     */
    private void selectPrevious()
    {
        if (this.category > 0)
        {
            --this.category;
        }
    }

    private void selectNext()
    {
        if (this.category < 2)
        {
            ++this.category;
        }
    }

    @Override
    public void updateFocus(int pointerX, int pointerY)
    {
        // Focus goes to the layout box with the largest overlap at the pointer; box 1 is ignored
        // when its button is hidden.
        selectedIndex = SpriteRenderer.findLargestOverlap(layoutBoxes, pointerX, pointerY);

        if (selectedIndex == 1 && Localization.langIndex <= 0)
        {
            selectedIndex = -1;
        }

        if (FeatureFlags.getTableValue(41) == 0)
        {
            // In tab mode box 5 counts as box 2, so it selects category 0; boxes 2, 3 and 4 select
            // categories 0, 1 and 2.
            if (selectedIndex == 5)
            {
                selectedIndex = 2;
            }

            if (selectedIndex > 1 && selectedIndex < 5)
            {
                resultShown = false;
                this.category = selectedIndex - 2;
            }
        }
        else if (selectedIndex == 6 && FeatureFlags.getTableValue(41) == 1)
        {
            resultShown = false;
            selectPrevious();
        }
        else if (selectedIndex == 7 && FeatureFlags.getTableValue(41) == 1)
        {
            resultShown = false;
            selectNext();
        }

        // Any hit, whether or not it changed anything, gives vibration and sound 0.
        if (selectedIndex >= 0)
        {
            GameMain.vibrateIfEnabled();
            GameMain.playSound(0);
        }
    }

    @Override
    public void onPointerRelease(int pointerX, int pointerY)
    {
        pressedIndex = SpriteRenderer.findLargestOverlap(layoutBoxes, pointerX, pointerY);

        if (pressedIndex == 1 && Localization.langIndex <= 0)
        {
            pressedIndex = -1;
        }

        // A release counts only when it lands on the same box that got focus when the pointer went
        // down.
        if (pressedIndex != selectedIndex)
        {
            pressedIndex = -1;
        }

        if (pressedIndex == 0)
        {
            resultShown = false;
            MainCanvas.setState((BaseScreen)GameMain.mainMenu);
        }
        else if (pressedIndex == 1 && !resultShown)
        {
            this.state = 0;
        }

        // Focus is cleared after every release, so the buttons draw unpressed again.
        selectedIndex = -1;
    }

    /**
     * The first loop finds the player's existing row in category id, leaving insertIndex at -1
     * when there is none.
     */
    public void insertScore(int id, int score)
    {
        int uid = Integer.parseInt(GameMain.activeSave.playerId);
        int insertIndex = 0;

        for (int i = 0; i < 10; i++)
        {
            if (deads[id][i] == uid)
            {
                insertIndex = i;
                break;
            }

            insertIndex = -1;
        }

        // With no existing row the player goes above the first strictly lower score, so ties rank
        // below older entries; rows from there shift down and row 9 drops off. If no score is
        // lower, nothing changes.
        if (insertIndex < 0)
        {
            for (int j = 0; j < 10; j++)
            {
                if (score > scores[id][j])
                {
                    insertIndex = j;
                    break;
                }

                insertIndex = -1;
            }

            if (insertIndex >= 0)
            {
                for (int j = 9; j > insertIndex; j--)
                {
                    names[id][j] = names[id][j - 1];
                    scores[id][j] = scores[id][j - 1];
                    deads[id][j] = deads[id][j - 1];
                }

                names[id][insertIndex] = GameMain.activeSave.playerName;
                scores[id][insertIndex] = score;
                deads[id][insertIndex] = uid;
            }
        }
        else if (score >= scores[id][insertIndex])
        {
            // The player already has an entry: move it up to its new rank
            int target;

            if (insertIndex > 0)
            {
                target = 0;

                for (int j = insertIndex - 1; j >= 0; --j)
                {
                    if (score < scores[id][j])
                    {
                        target = j + 1;
                        break;
                    }
                }
            }
            else
            {
                target = insertIndex;
            }

            if (target < insertIndex)
            {
                // The shift writes over the player's old row, so the table never holds two rows
                // for the same id from this path.
                for (; insertIndex > target; insertIndex--)
                {
                    names[id][insertIndex] = names[id][insertIndex - 1];
                    scores[id][insertIndex] = scores[id][insertIndex - 1];
                    deads[id][insertIndex] = deads[id][insertIndex - 1];
                }
            }

            names[id][target] = GameMain.activeSave.playerName;
            scores[id][target] = score;
            deads[id][target] = uid;
        }
    }

    /**
     * Resets only the current category; the -1 id matches no parsed player id unless a player's id
     * is -1.
     */
    public void reset()
    {
        for (int i = 0; i < 10; i++)
        {
            names[this.category][i] = "PLAYER";
            scores[this.category][i] = 0;
            deads[this.category][i] = -1;
        }
    }

    /**
     * Only prompt 0 is defined; it switches to a dialog at x from table value 101 and a quarter of
     * the screen height down.
     */
    private void showPrompt(int id)
    {
        if (id == 0)
        {
            MainCanvas.switchState(new Widget(this, FeatureFlags.getTableValue(101), height >> 2, Localization.get("T502"), Localization.get("T314"), 0, 0), 1);
        }
    }

    /**
     * Any event from a child dialog simply closes it.
     */
    @Override
    public void onChildEvent(Widget child, int id)
    {
        MainCanvas.popState();
    }

    /**
     * The Gamelet instance is deactivated only when Scoring gives a non-null name for the category
     * and MainCanvas.hasFeature accepts it.
     */
    private void saveEntry()
    {
        String savePath = Scoring.getName(this.category);

        if (savePath != null && MainCanvas.hasFeature(savePath))
        {
            Gamelet.instance.setActive(false);
        }
    }
}
