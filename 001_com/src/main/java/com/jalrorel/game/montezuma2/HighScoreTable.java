/*
 * Shows and keeps three local high score tables of ten rows each, held in static arrays so every
 * instance and the saved bytes share one copy. A constructor fills those arrays from defaults,
 * from saved bytes or from an older five-field layout, toBytes writes them back, and addScore
 * inserts or raises the current save's row. enter computes the layout once. onHide draws either
 * the local table or, after a successful submit, the rows held in Account2. onPaint runs the
 * deferred submit or link step that setFocus or onReleaseAt request by setting pendingAction to 0.
 */
package com.jalrorel.game.montezuma2;

public class HighScoreTable extends BaseScreen {
    /**
     * -1 means idle; 0 asks onPaint to show the prompt, after which onPaint counts it up each tick
     * and does the submit or link once it reaches 2.
     */
    private int pendingAction = -1;
    private int[][] headerLayout;
    private int[][] rowLayout;
    private int rowCount;

    /**
     * Indexed [table][rank] with rank 0 highest; addScore keeps each table in descending score
     * order. Being static, any constructor overwrites the tables for all instances.
     */
    public static String[][] playerNames = new String[3][10];
    public static int[][] scores = new int[3][10];
    /**
     * Id of the save that owns each row; -1 marks a default row, and the current save's row is
     * found by comparing with its parsed session key.
     */
    public static int[][] playerIds = new int[3][10];

    private int stepSize = 1;
    
    private int originX;
    private int rowHeight;
    private int highlightHeight;

    /**
     * Frame counter advanced in onPaint that drives the swinging arrows.
     */
    private int tick;
    /**
     * True while the Account2 rows are shown instead of the local table; any navigation clears it.
     */
    private static boolean finished = false;
    private static int result;
    private int tableIndex = 0;

    public HighScoreTable() {
        // reset works on tableIndex, so tableIndex is pointed at each table in turn and set back
        // to 0 afterwards.
        for (int table = 0; table < 3; table++) {
            tableIndex = table;
            reset();
        }
        tableIndex = 0;
    }

    public HighScoreTable(byte[] data) {
        DataBuffer buffer = new DataBuffer(data);

        // Reads 30 entries table by table, each as name, score, id, the same order toBytes writes.
        for (int table = 0; table < 3; table++) {
            for (int idx = 0; idx < 10; idx++) {
                playerNames[table][idx] = buffer.readString();
                scores[table][idx] = buffer.readInt();
                playerIds[table][idx] = buffer.readInt();
            }
        }
    }

    public HighScoreTable(byte[] data, boolean migrate) {
        selected = -1;
        int[][] oldData = new int[3][10];
        int i, j;

        DataBuffer buffer = new DataBuffer(data);

        // Older layout with five fields per entry; the second and fourth ints go into oldData and
        // are dropped, which keeps the stream aligned for the score and id.
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 10; j++) {
                playerNames[i][j] = buffer.readString();
                oldData[i][j] = buffer.readInt();
                scores[i][j] = buffer.readInt();
                oldData[i][j] = buffer.readInt();
                playerIds[i][j] = buffer.readInt();
            }
        }
    }

    public byte[] toBytes() {
        int i, j;

        DataBuffer buffer = new DataBuffer(1064);
        for (i = 0; i < 3; i++) {
            for (j = 0; j < 10; j++) {
                buffer.writeString(playerNames[i][j]);
                buffer.writeInt(scores[i][j]);
                buffer.writeInt(playerIds[i][j]);
            }
        }
        return buffer.toByteArray();
    }

    @Override
    public void init() {
        activate();
    }

    @Override
    public void enter() {
        TileMapRenderer.loadLevel("/d.l", 2);

        if (tiles == null) {
            tiles = TileMapRenderer.readHitboxes(0, GameSession.smallLayout);
            // Pins rect 0 to the bottom-right corner while keeping its size: a 50x30 rect on a
            // 240x320 screen becomes (190,290)-(240,320).
            tiles[0][0] = width - (tiles[0][2] - tiles[0][0]);
            tiles[0][1] = height - (tiles[0][3] - tiles[0][1]);
            tiles[0][2] = width;
            tiles[0][3] = height;
            
            // Rect 1 keeps its width but moves down to the bottom-left corner.
            tiles[1][0] = 0;
            tiles[1][1] = height - (tiles[1][3] - tiles[1][1]);
            tiles[1][3] = height;

            MathUtil.offsetRects(tiles, 2, 0, GameSession.offsetY);

            headerLayout = TileMapRenderer.readHitboxes(1, 9);
            rowLayout = TileMapRenderer.readHitboxes(1, 10);

            // Centres the rows horizontally, e.g. (240 - 200) >> 1 = 20.
            originX = (width - rowLayout[0][2]) >> 1;
            rowHeight = rowLayout[0][3];

            highlightHeight = TileMapRenderer.readHitboxes(1, 12)[0][3];
            
            rowCount = LayoutConfig.getTableValue(4);
            // The row count is capped at the ten slots each table holds.
            if (rowCount > 10) {
                rowCount = 10;
            }
        }

        // Every visit starts on the first table.
        tableIndex = 0;
        TileMapRenderer.setBankZero(3);
    }

    @Override
    public void onHide() {
        BitmapFont[] fonts = GameSession.stages;
        int i;
        int posX;
        int posY;
        
        int mask = LayoutConfig.getTableValue(108);
        int offset;

        // Table value 108 equal to 1 adds the full background image.
        if (mask == 1) {
            TileMapRenderer.drawImage(GameSession.bgImage, 0, 0, 0);
        }

        TileMapRenderer.animateFrame(4, GameSession.smallLayout, 0, 0);
        TileMapRenderer.animateFrame(1, tableIndex, tiles[2][0], tiles[2][1]);

        // posX holds the label's y coordinate and posY the horizontal centre, the reverse of what
        // their names suggest.
        posX = tiles[5][1];
        
        // Value 41 of 0 selects the tab layout, with all three labels centred over rects 2 to 4;
        // any other value shows only the current label between two arrows.
        if (LayoutConfig.getTableValue(41) == 0) {
            for (i = 0; i < 3; ++i) {
                posY = tiles[i + 2][0] + ((tiles[i + 2][2] - tiles[i + 2][0]) >> 1);
                fonts[1].drawText(LocalizedStrings.get("T" + i), posY, posX, 1);
            }
        } else {
            offset = tiles[2][0] + ((tiles[2][2] - tiles[2][0]) >> 1);
            fonts[1].drawText(LocalizedStrings.get("T" + tableIndex), offset, posX, 1);

            // Arrow swing is value 43 times the sine table entry for this tick, divided by 1024,
            // and moves the two arrows apart by the same amount; e.g. 8 * 512 / 1024 = 4 px each
            // way.
            mask = LayoutConfig.getTableValue(43);
            mask *= LayoutConfig.sineTable[tick % LayoutConfig.sineTable.length];
            mask /= 1024;

            TileMapRenderer.animateFrame(1, 13, tiles[6][0] - mask, tiles[6][1]);
            TileMapRenderer.animateFrame(1, 14, tiles[7][0] + mask, tiles[7][1]);
        }

        // stage is the running y coordinate, starting at the bottom of rect 2.
        int stage = tiles[2][3];
        
        TileMapRenderer.animateFrame(1, 3, originX, stage);
        TileMapRenderer.animateFrame(1, 6, originX, stage);
        
        stage += headerLayout[0][3] >> 1;
        fonts[1].drawText(LocalizedStrings.get("T273"), originX + headerLayout[1][0], stage, 2);
        
        if (LayoutConfig.margin == 2) {
            int limitX;
            String text = LocalizedStrings.get("T275");
            limitX = originX + headerLayout[2][0];
            
            // Keeps the header at least 5 px from the right edge: at width 240 with limitX 200 and
            // text 50 px wide the room is 35, so limitX becomes 185.
            if (fonts[1].getTextWidth(text) > width - limitX - 5) {
                limitX = width - 5 - fonts[1].getTextWidth(text);
            }
            
            fonts[1].drawText(text, limitX, stage, 2);
        } else {
            fonts[1].drawText(LocalizedStrings.get("T275"), originX + headerLayout[2][0], stage, 2);
        }

        // Rows start below the header; posX is the text line inside a row, half the row height
        // plus the adjustment from value 105.
        stage = tiles[2][3] + headerLayout[0][3];
        posX = (rowHeight >> 1) + LayoutConfig.getTableValue(105);

        // index of the font used for names and scores
        mask = LayoutConfig.getTableValue(42);

        // The name column is offset by room for one rank digit plus spacing, or for two digits
        // when the table is set up for ten or more rows.
        int posY2 = fonts[5].getTextWidth("0") + LayoutConfig.getTableValue(98);
        if (LayoutConfig.getTableValue(4) >= 10) {
            posY2 += fonts[5].getTextWidth("0");
        }
        
        // Extra vertical shift for ranks and scores, used only under layout margin 5 with language
        // index 9.
        int fontStage = 0;
        if (LayoutConfig.margin == 5) {
            if (LocalizedStrings.getInt("ILANG", 0) == 9) {
                fontStage = 5;
            }
        }

        // table returned after a successful submit
        if (finished) {
            // Only rows that both exist in Account2 and fit on screen are searched for the
            // player's own entry, and the first match is highlighted.
            posY = rowCount < Account2.entryCount ? rowCount : Account2.entryCount;
            offset = -1;

            for (i = 0; i < posY; ++i) {
                if (Account2.ownEntry[i]) {
                    offset = i;
                    break;
                }
            }

            // Server ranks can be long, so the name column leaves room for six digits.
            int centerY = fonts[5].getTextWidth("000000") + LayoutConfig.getTableValue(98);
            
            // The own row is skipped here and drawn last with the taller highlight; rows past
            // entryCount get only the empty frame, and the last row uses closing frame 8.
            for (i = 0; i < rowCount; ++i, stage += rowHeight) {
                if (i != offset) {
                    TileMapRenderer.animateFrame(1, 4, originX, stage);
                    if (i + 1 == rowCount) {
                        TileMapRenderer.animateFrame(1, 8, originX, stage);
                    } else {
                        TileMapRenderer.animateFrame(1, 7, originX, stage);
                    }
                    if (i < Account2.entryCount) {
                        String sx;

                        sx = "" + Account2.ranks[i];
                        fonts[5].drawText(sx, originX + rowLayout[1][0], stage + posX + fontStage, 2);

                        fonts[mask].drawText(Account2.names[i], originX + rowLayout[1][0] + centerY, stage + posX, 2);
                        fonts[mask].drawText("" + Account2.scores[i], originX + rowLayout[2][0], stage + posX + fontStage, 2);
                    }
                }
            }

            if (offset >= 0) {
                // Centres the taller highlight on the row's normal slot: with rowHeight 20,
                // highlightHeight 30 and offset 2 it starts at the first row's y + 40 - 5.
                int rowY = tiles[2][3] + headerLayout[0][3] + rowHeight * offset - (highlightHeight - rowHeight) / 2;
                int textOffset = highlightHeight >> 1;

                TileMapRenderer.animateFrame(1, 5, originX, rowY);
                TileMapRenderer.animateFrame(1, 11, originX, rowY);

                String sx;
                
                sx = "" + Account2.ranks[offset];
                fonts[5].drawText(sx, originX + rowLayout[1][0], rowY + textOffset + fontStage, 2);

                if (offset > rowCount) {
                    int rankWidth = fonts[5].getTextWidth(sx) + LayoutConfig.getTableValue(98);
                }

                fonts[mask].drawText(Account2.names[offset], originX + rowLayout[1][0] + centerY, rowY + textOffset, 2);
                fonts[mask].drawText("" + Account2.scores[offset], originX + rowLayout[2][0], rowY + textOffset + fontStage, 2);
            }

            // Button 0 shows frame 1 while it is pressed.
            TileMapRenderer.animateFrame(2, selected == 0 ? 1 : 0, tiles[0][0], tiles[0][1]);
        } else {
            // Integer.parseInt throws if the session key is not a decimal number.
            int savedId = Integer.parseInt(GameSession.activeSave.sessionKey);
            offset = -1;
            
            // Rows owned by the current save are left for the highlight pass; if several match,
            // only the last one is highlighted.
            for (i = 0; i < rowCount; ++i) {
                if (playerIds[tableIndex][i] != savedId) {
                    TileMapRenderer.animateFrame(1, 4, originX, stage);
                    if (i + 1 == rowCount) {
                        TileMapRenderer.animateFrame(1, 8, originX, stage);
                    } else {
                        TileMapRenderer.animateFrame(1, 7, originX, stage);
                    }

                    String sx = Integer.toString(i + 1);
                    fonts[5].drawText(sx, originX + rowLayout[1][0], stage + posX + fontStage, 2);

                    fonts[mask].drawText(playerNames[tableIndex][i], originX + rowLayout[1][0] + posY2, stage + posX, 2);
                    fonts[mask].drawText(Integer.toString(scores[tableIndex][i]), originX + rowLayout[2][0], stage + posX + fontStage, 2);
                } else {
                    offset = i;
                }
                
                // Advances for every row, including a skipped one, so later rows keep their slots.
                stage += rowHeight;
            }

            if (offset >= 0) {
                int rowY = tiles[2][3] + headerLayout[0][3] + rowHeight * offset - (highlightHeight - rowHeight) / 2;
                int textOffset = highlightHeight >> 1;

                TileMapRenderer.animateFrame(1, 5, originX, rowY);
                TileMapRenderer.animateFrame(1, 11, originX, rowY);

                String sx = Integer.toString(offset + 1);
                fonts[5].drawText(sx, originX + rowLayout[1][0], rowY + textOffset + fontStage, 2);

                fonts[mask].drawText(playerNames[tableIndex][offset], originX + rowLayout[1][0] + posY2, rowY + textOffset, 2);
                fonts[mask].drawText(Integer.toString(scores[tableIndex][offset]), originX + rowLayout[2][0], rowY + textOffset + fontStage, 2);
            }

            // The second button exists only when langIndex is positive; langIndex 2 draws it from
            // bank 1005 instead of 5.
            if (LocalizedStrings.langIndex > 0) {
                offset = selected == 1 ? 1 : 0;

                i = LocalizedStrings.langIndex == 2 ? 1005 : 5;
                TileMapRenderer.animateFrame(i, offset, tiles[1][0], tiles[1][1]);
            }

            TileMapRenderer.animateFrame(2, selected == 0 ? 1 : 0, tiles[0][0], tiles[0][1]);
        }
    }

    @Override
    public void onPaint() {
        // Ticks even when idle, so the arrow animation keeps moving.
        ++tick;
        
        // Transitions stay off for the whole pending sequence and are restored from value 78 when
        // it ends.
        if (pendingAction >= 0) {
            MenuItem2.transitionEnabled = false;
            if (pendingAction == 0) {
                // The prompt is not shown again if state 0 is already active.
                if (!GameCanvas.isStateActive(0)) {
                    showPrompt(0);
                }
                ++pendingAction;
            } else if (pendingAction >= 2) {
                // Reached two ticks after the prompt was requested; the prompt state is restored
                // before any error dialog is shown.
                pendingAction = -1;
                MenuItem2.transitionEnabled = LayoutConfig.getTableValue(78) == 1;
                // With langIndex 2 the second button opens the table's link instead of submitting
                // the table.
                if (LocalizedStrings.langIndex == 2) {
                    GameSession.menuDisabled = true;
                    GameCanvas.restorePreviousState();

                    launchLink();

                    GameSession.menuDisabled = false;
                } else {
                    GameSession.menuDisabled = true;
                    // A result that normalizes to 0 switches the view to the Account2 rows; any
                    // other value shows an error dialog whose text key is "er" followed by that
                    // code.
                    result = Account2.submitTable(tableIndex);

                    result = GameSession.normalizeTile(result);
                    GameCanvas.restorePreviousState();

                    if (result == 0) {
                        finished = true;
                    } else {
                        String header = LocalizedStrings.get("T502");
                        String body = LocalizedStrings.get("er" + result);
                        int[] buttons = new int[]{104};

                        GameCanvas.showState(new MenuItem2(this, width >> 1, height / 3, header, body, buttons, 1));
                    }

                    GameSession.menuDisabled = false;
                }
            } else {
                ++pendingAction;
            }
        }
    }

    @Override
    public void setFocus(int keyCode) {
        // Mapped actions: 6 returns to the main menu, 8 starts the submit or link, 1 and 0 step to
        // the previous or next table; other values are ignored.
        int action = Gamelet.game.mapKeyCode(keyCode);
        
        if (action == 6) {
            GameSession.vibrateIfEnabled();
            finished = false;
            GameCanvas.setNextScreen((BaseScreen)GameSession.mainMenu);
        } else if (action == 8) {
            // Ignored while the Account2 rows are shown or when the second button is absent.
            if (LocalizedStrings.langIndex > 0 && !finished) {
                GameSession.vibrateIfEnabled();
                pendingAction = 0;
            }
        } else if (action == 1) {
            GameSession.vibrateIfEnabled();
            finished = false;
            prevTable();
        } else if (action == 0) {
            GameSession.vibrateIfEnabled();
            finished = false;
            nextTable();
        }
    }

    /**
     * The table index is clamped to 0..2 without wrapping.
     */
    private void prevTable() {
        if (tableIndex > 0) --tableIndex;
    }

    private void nextTable() {
        if (tableIndex < 2) ++tableIndex;
    }

    @Override
    public void onPressAt(int x, int y) {
        // A touch picks the rect under the point; rect 1 counts only when the second button is
        // shown.
        selected = TileMapRenderer.findBestRect(tiles, x, y);

        if (selected == 1) {
            if (LocalizedStrings.langIndex <= 0) {
                selected = -1;
            }
        }

        // Tab layout: rects 2, 3 and 4 pick tables 0, 1 and 2, and rect 5 is treated as rect 2.
        if (LayoutConfig.getTableValue(41) == 0) {
            if (selected == 5) {
                selected = 2;
            }

            if (selected > 1 && selected < 5) {
                finished = false;
                tableIndex = selected - 2;
            }
        } else {
            // Arrow layout: rects 6 and 7 step one table, and only value 1 enables them.
            if (selected == 6 && LayoutConfig.getTableValue(41) == 1) {
                finished = false;
                prevTable();
            } else if (selected == 7 && LayoutConfig.getTableValue(41) == 1) {
                finished = false;
                nextTable();
            }
        }

        if (selected >= 0) {
            GameSession.vibrateIfEnabled();
            GameSession.playSound(0);
        }
    }

    @Override
    public void onReleaseAt(int x, int y) {
        // An action fires only if the release lands on the rect that was pressed, so dragging off
        // cancels it.
        hovered = TileMapRenderer.findBestRect(tiles, x, y);

        if (hovered == 1) {
            if (LocalizedStrings.langIndex <= 0) {
                hovered = -1;
            }
        }

        if (hovered != selected) {
            hovered = -1;
        }

        if (hovered == 0) {
            finished = false;
            GameCanvas.setNextScreen((BaseScreen)GameSession.mainMenu);
        } else if (hovered == 1) {
            if (!finished) {
                pendingAction = 0;
            }
        }

        selected = -1;
    }

    /**
     * Keeps one row per save in a table sorted high to low. A new player goes before the first
     * strictly lower score and pushes the tenth row out: with 50,40,30,... and a score of 35,
     * insPos is 2. On a tie the newcomer goes below, and a score higher than no entry is dropped.
     */
    public void addScore(int level, int score) {
        int idx, insPos;
        int savedId = Integer.parseInt(GameSession.activeSave.sessionKey);

        idx = -1;
        insPos = -1;
        for (int i = 0; i < 10; i++)
            if (playerIds[level][i] == savedId) {
                idx = i;
                break;
            }

        if (idx < 0) {
            for (int i = 0; i < 10; i++) {
                if (score > scores[level][i]) {
                    insPos = i;
                    break;
                }
            }

            if (insPos >= 0) {
                for (int i = 9; i > insPos; i--) {
                    playerNames[level][i] = playerNames[level][i - 1];
                    scores[level][i] = scores[level][i - 1];
                    playerIds[level][i] = playerIds[level][i - 1];
                }

                playerNames[level][insPos] = GameSession.activeSave.name;
                scores[level][insPos] = score;
                playerIds[level][insPos] = savedId;
            }

            return;
        }

        // A lower score leaves the table unchanged; an equal score still rewrites the row with the
        // current name.
        if (score < scores[level][idx]) {
            return;
        }

        int i, curPos;

        insPos = idx;
        curPos = idx;

        // Scans upward past entries the new score at least equals and stops below the first
        // strictly greater one. With 90,70,60,50 and the player's 50 raised to 75, it stops at 90,
        // so insPos is 1.
        if (insPos > 0) {
            insPos--;
            while (insPos >= 0) {
                if (score < scores[level][insPos]) {
                    insPos++;
                    break;
                }

                insPos--;
            }
            // beats every entry above it
            if (insPos < 0) {
                insPos = 0;
            }
        }
        // Shifts the rows from insPos down to the old slot by one, overwriting the player's old
        // row, so the table keeps ten rows; the example gives 90,75,70,60.
        if (insPos < curPos) {
            i = curPos;
            while (i > insPos) {
                playerNames[level][i] = playerNames[level][i - 1];
                scores[level][i] = scores[level][i - 1];
                playerIds[level][i] = playerIds[level][i - 1];
                i--;
            }
        }

        playerNames[level][insPos] = GameSession.activeSave.name;
        scores[level][insPos] = score;
        playerIds[level][insPos] = savedId;
    }

    public void reset() {
        int i;

        for (i = 0; i < 10; ++i) {
            // Default rows use id -1, which no numeric session key of -1 aside matches, and score
            // 0, so any positive score displaces them.
            playerNames[tableIndex][i] = "PLAYER";
            scores[tableIndex][i] = 0;
            playerIds[tableIndex][i] = -1;
        }
    }

    private void showPrompt(int type) {
        String header;
        String msg;

        // Only type 0 has a prompt; any other type shows nothing.
        if (type == 0) {
            header = LocalizedStrings.get("T502");
            msg = LocalizedStrings.get("T314");

            GameCanvas.showStateWithMode(new MenuItem2(this, LayoutConfig.getTableValue(101), height >> 2, header, msg, 0, 0), 1);
        }
    }
    
    @Override
    public void onEvent(MenuItem2 prompt, int result) {
        // Whatever the result, the prompt is just dismissed.
        GameCanvas.restorePreviousState();
    }

    private void launchLink() {
        String link = Account2.getTableLink(tableIndex);
        // Unpauses only when a link exists and GameCanvas.checkFeature accepts it.
        if (link != null && GameCanvas.checkFeature(link)) {
            Gamelet.instance.setPaused(false);
        }
    }
}
