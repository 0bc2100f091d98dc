package com.jalrorel.game.montezuma2;

/**
 * The match-3 level: an 8 x 8 board of BoardPiece gems. Swapping two neighbours so that a row or
 * column of three or more equal gems forms clears them (BoardSolver finds the runs), the pieces
 * above fall and new gems drop in from the top. One class serves the three games of
 * GameSession.activeGame: 0 quest and 2 puzzle levels opened from a MapScreen, 1 the endless game.
 * <p>
 * Level row i of LevelDataLoader.levels (quest.dat, endless.dat or puzzle.dat) gives: [0] gem
 * kinds, [4]:[5] and [7]:[8] the gold and silver times (minutes:seconds), [6], [9], [10] the coins
 * won with a gold, silver or bronze result, [11] the gems to collect and, in puzzle play, [14] the
 * move limit. [12]/[13] (the upgrade a level needs) are checked by MapScreen before it opens one.
 * Puzzle level i also places the stones listed in layouts[i] (column, row, type): a stone never
 * matches and cannot be swapped, and breaks after type + 1 matches beside it; the puzzle is solved
 * when every stone is gone. Otherwise a level is won once its gems are collected. A run of four or
 * more leaves one joker behind, which joins any run.
 */
public class LevelScreen extends BaseScreen implements LevelLayouts
{
    private static final int SIZE = 8;
    private static final int KINDS = 7;
    /**
     * Board values as BoardSolver reads them: 100 joins its neighbours' run, 101 blocks runs.
     */
    private static final int JOKER = 100;
    private static final int STONE = 101;
    private static final int DEFAULT_GOAL = 60;
    /**
     * Updates a matched piece shows before it is removed.
     */
    private static final int CLEAR_TIME = 6;
    private static final int HINT_TIME = 3000;

    // Layout "/e.l" of the level and its image banks (GameSession.tileRules row 0).
    private static final String LAYOUT = "/e.l";
    private static final int LAYOUT_INDEX = 0;
    /**
     * Cells of animation 0 are the screen rects: board, pause button, hint button, score, clock,
     * goal dial and level line.
     */
    private static final int RECTS = 0;
    private static final int GEM_IMG = 1;
    private static final int STONE_IMG = 2;
    private static final int MARK_IMG = 3;
    private static final int BUTTON_IMG = 4;
    private static final int DIAL_IMG = 5;
    private static final int BACK_IMG = 6;
    /**
     * Popup frames of bank slots 0 and 1.
     */
    private static final int FRAME_IMG = 7;
    private static final int BUBBLE_IMG = 9;
    private static final int FONT = 4;

    // Phases of a move.
    private static final int PLAY = 0;
    private static final int SWAP = 1;
    private static final int BACK = 2;
    private static final int CLEAR = 3;
    private static final int FALL = 4;
    private static final int DONE = 5;

    /**
     * Read by MapScreen once the level is left: -1 while unfinished, 0..2 a finished level with a
     * gold, silver or bronze result. Codes 3 (drop the level) and 4 (return to it) are MapScreen's.
     */
    public int stateCode = -1;
    public int levelIdx;
    /**
     * Points scored in the level.
     */
    public int coinsEarned;
    /**
     * Coins won by the result, from columns 6, 9 and 10 of the level row.
     */
    public int goalAmount;
    public String clockText;
    /**
     * Result icon frame for ResultScreen: 2 gold, 1 silver, 0 bronze.
     */
    public int stageIndex;
    /**
     * Longest chain of clears set off by one swap.
     */
    public int bestStreak;
    /**
     * Percent of the swaps tried that made a match.
     */
    public int pctDone;
    /**
     * Jokers used up.
     */
    public int oldCount;
    /**
     * Swaps tried, including the ones that matched nothing.
     */
    public int moveCount;
    /**
     * Puzzle moves left under the limit, negative once it is passed.
     */
    public int movesLeft;
    /**
     * Puzzle move limit, -1 when the level has none.
     */
    public int movesMax = -1;
    /**
     * Endless only: seconds played in the whole endless game (GameSession.elapsedSeconds).
     */
    public int totalMinutes;
    /**
     * Frames played in the current level.
     */
    public static int frameCount;
    /**
     * Triangles (six ints each, screen coordinates) that TileMapRenderer.drawClipped cuts its
     * image to; the goal dial fills by them.
     */
    public static int sectorPointCount;
    public static int[] sectorPoints = new int[6 * 20];

    private int gameType;
    private int row;
    private int kinds;
    private int goal;
    private int goldTime;
    private int silverTime;
    private int collected;
    private int stonesTotal;
    private int validMoves;
    private int chain;
    private int wave;
    private int levelMs;
    private int phase;
    private boolean finished;
    private BoardPiece[] pieces = new BoardPiece[SIZE * SIZE];
    private BoardSolver solver = new BoardSolver(SIZE);
    private int[][] grid = new int[SIZE][SIZE];
    private int[][] runs = new int[SIZE][SIZE];
    private int[][] locks = new int[SIZE][SIZE];
    private int[][] at = new int[SIZE][SIZE];
    private int[][] hint = new int[1][3];
    private int[] groupSize = new int[SIZE * SIZE + 1];
    private BoardPiece[] keeper = new BoardPiece[SIZE * SIZE + 1];
    private BoardPiece swapA;
    private BoardPiece swapB;
    private byte[] savedBoard;
    private byte[] savedHits;
    private int boardX;
    private int boardY;
    private int tile;
    private int selRow = -1;
    private int selCol;
    private int curRow = 3;
    private int curCol = 3;
    private int pressX;
    private int pressY;
    private boolean dragging;
    private int pressedButton = -1;
    private int hintTimer;
    private boolean tipShown;
    private int moveGems;
    private int[] report = new int[1];

    /**
     * The upgrade set the level is played with (the endless game has its own).
     */
    private UpgradeScreen items;

    public LevelScreen(UpgradeScreen items, int node)
    {
        this.gameType = GameSession.activeGame;
        this.items = items;
        this.levelIdx = node;
        resetLevel();
    }

    /**
     * Restores what saveState() wrote. The first fields are also read by GameSession.loadSlot for
     * the endless game: a flag, a byte, the level, a short, two arrays, then minutes and seconds.
     */
    public LevelScreen(UpgradeScreen items, byte[] data)
    {
        this.gameType = GameSession.activeGame;
        this.items = items;
        DataBuffer in = new DataBuffer(data);
        boolean done = in.readBoolean();
        int icon = in.readUnsignedByte();
        this.levelIdx = in.readUnsignedByte();
        resetLevel();
        this.finished = done;
        this.stageIndex = icon;
        this.collected = in.readShort();
        this.savedBoard = in.readByteArray();
        this.savedHits = in.readByteArray();
        in.readShort();
        in.readByte();
        this.levelMs = in.readInt();
        this.totalMinutes = in.readInt();
        this.coinsEarned = in.readInt();
        this.goalAmount = in.readInt();
        this.stateCode = in.readInt();
        this.moveCount = in.readInt();
        this.validMoves = in.readInt();
        this.bestStreak = in.readInt();
        this.oldCount = in.readInt();
        this.chain = 0;
        this.clockText = MathUtil.formatMinutes(this.levelMs / 1000);
        if (this.movesMax > 0)
        {
            this.movesLeft = this.movesMax - this.validMoves;
        }
        if (this.finished)
        {
            this.pctDone = this.moveCount > 0 ? this.validMoves * 100 / this.moveCount : 100;
        }
    }

    /**
     * A finished endless level is written as the start of the next one, so leaving at the results
     * continues there.
     */
    public byte[] saveState()
    {
        boolean next = this.phase == DONE && this.gameType == 1;
        DataBuffer out = new DataBuffer(1024);
        out.writeBoolean(this.phase == DONE && !next);
        out.writeByte((byte) (next ? 2 : this.stageIndex));
        out.writeByte((byte) (next ? this.levelIdx + 1 : this.levelIdx));
        out.writeShort((short) (next ? 0 : this.collected));
        byte[] board = null;
        byte[] hits = null;
        if (!next && this.pieces[0] != null)
        {
            board = new byte[SIZE * SIZE];
            hits = new byte[SIZE * SIZE];
            for (int i = 0; i < board.length; i++)
            {
                board[i] = (byte) 255;
            }
            for (int i = 0; i < this.pieces.length; i++)
            {
                BoardPiece p = this.pieces[i];
                // A piece caught between cells is stored in the nearest one; a piece still above
                // the board, or one being cleared, leaves its cell to be refilled.
                int r = (p.posY + (this.tile >> 1)) / this.tile;
                int c = (p.posX + (this.tile >> 1)) / this.tile;
                if (p.posY < 0 || p.finished || p.mode == 4 || r >= SIZE || c < 0 || c >= SIZE)
                {
                    continue;
                }
                board[r * SIZE + c] = (byte) (p.queuedState >= 0 ? p.queuedState : p.facing);
                hits[r * SIZE + c] = (byte) (p.facing == STONE ? p.hold : 0);
            }
        }
        else if (!next)
        {
            board = this.savedBoard;
            hits = this.savedHits;
        }
        int seconds = this.gameType == 1 ? this.totalMinutes : this.levelMs / 1000;
        out.writeByteArray(board);
        out.writeByteArray(hits);
        out.writeShort((short) (seconds / 60));
        out.writeByte((byte) (seconds % 60));
        out.writeInt(next ? 0 : this.levelMs);
        out.writeInt(this.totalMinutes);
        out.writeInt(next ? 0 : this.coinsEarned);
        out.writeInt(next ? 0 : this.goalAmount);
        out.writeInt(next ? -1 : this.stateCode);
        out.writeInt(next ? 0 : this.moveCount);
        out.writeInt(next ? 0 : this.validMoves);
        out.writeInt(next ? 0 : this.bestStreak);
        out.writeInt(next ? 0 : this.oldCount);
        return out.toByteArray();
    }

    /**
     * The effect of upgrade item i (UpgradeScreen's effect tables) at the level bought, 0 without
     * it. Items 3 and 11 add percent of the points and coins, 6 adds coins, 4 takes percent off
     * the goal, 13 starts with gems collected, 10 counts gems more for each joker used, 12 and 14
     * add milliseconds to the gold and silver times, 5 to the hint, and 15 gives points for each
     * second under the gold time.
     */
    private int effect(int i)
    {
        int level = this.items == null ? 0 : this.items.getLevel(i);
        if (level <= 0)
        {
            return 0;
        }
        return (i < 7 ? UpgradeScreen.firstGroupEffects[i] : (i < 13 ? UpgradeScreen.secondGroupEffects[i - 7]
                : UpgradeScreen.thirdGroupEffects[i - 13]))[level - 1];
    }

    /**
     * Clears the level's counters and reads its row of LevelDataLoader.levels. An endless level
     * past the table's end plays the last row again.
     */
    private void resetLevel()
    {
        int[][] levels = LevelDataLoader.levels;
        this.row = this.levelIdx < levels.length ? this.levelIdx : levels.length - 1;
        int[] lv = levels[this.row];
        this.kinds = lv[0] < 3 ? 3 : (lv[0] > KINDS ? KINDS : lv[0]);
        this.goldTime = lv[4] * 60 + lv[5] + effect(12) / 1000;
        this.silverTime = lv[7] * 60 + lv[8] + (effect(12) + effect(14)) / 1000;
        this.goal = lv[11] > 0 ? lv[11] : DEFAULT_GOAL;
        this.goal -= this.goal * effect(4) / 100;
        this.movesMax = (this.gameType == 2 && lv[14] > 0) ? lv[14] : -1;
        this.movesLeft = this.movesMax > 0 ? this.movesMax : 0;
        this.stateCode = -1;
        this.coinsEarned = 0;
        this.goalAmount = 0;
        this.collected = effect(13);
        this.moveCount = 0;
        this.validMoves = 0;
        this.bestStreak = 0;
        this.oldCount = 0;
        this.pctDone = 0;
        this.chain = 0;
        this.levelMs = 0;
        this.stageIndex = 2;
        this.clockText = MathUtil.formatMinutes(0);
        this.finished = false;
        this.selRow = -1;
        this.hintTimer = 0;
        this.savedBoard = null;
        this.savedHits = null;
        frameCount = 0;
    }

    @Override
    public void init()
    {
        activate();
    }

    @Override
    public void enter()
    {
        TileMapRenderer.loadLevel(LAYOUT, LAYOUT_INDEX);
        TileMapRenderer.setBankZero(FRAME_IMG);
        TileMapRenderer.setBankTile(1, FRAME_IMG + 1);
        if (tiles == null)
        {
            tiles = TileMapRenderer.readHitboxes(RECTS, GameSession.smallLayout);
            MathUtil.offsetRects(tiles, 0, 0, GameSession.offsetY);
            this.boardX = tiles[0][0];
            this.boardY = tiles[0][1];
            this.tile = (tiles[0][2] - tiles[0][0]) / SIZE;
        }
        // Both are shared by every piece and must be set before the first one is built.
        BoardPiece.tileSize = this.tile;
        BoardPiece.speed = this.tile * 40;
        if (this.pieces[0] == null)
        {
            buildBoard(this.savedBoard, this.savedHits);
            this.savedBoard = null;
            this.savedHits = null;
        }
        GameSession.playMusic(2 + this.gameType);
        if (this.finished)
        {
            // Restored with its results still open.
            this.phase = DONE;
            showResult();
        }
    }

    /**
     * Starts level idx afresh; the gems drop in from above.
     */
    private void startLevel(int idx)
    {
        this.levelIdx = idx;
        resetLevel();
        buildBoard(null, null);
    }

    /**
     * Builds the pieces from a saved board (colors row by row, 255 for an empty cell, and stone
     * hits), or deals a new board with no run and at least one possible swap. A puzzle level
     * places its stones first.
     */
    private void buildBoard(byte[] colors, byte[] hits)
    {
        int[][] hp = new int[SIZE][SIZE];
        for (int tries = 0; tries < 20; tries++)
        {
            for (int r = 0; r < SIZE; r++)
            {
                for (int c = 0; c < SIZE; c++)
                {
                    this.grid[r][c] = -1;
                    hp[r][c] = 0;
                    if (colors != null)
                    {
                        int v = colors[r * SIZE + c] & 0xFF;
                        if (v < this.kinds || v == JOKER || v == STONE)
                        {
                            this.grid[r][c] = v;
                        }
                        if (v == STONE)
                        {
                            hp[r][c] = hits != null && hits[r * SIZE + c] > 0 ? hits[r * SIZE + c] : 1;
                        }
                    }
                }
            }
            if (colors == null && this.gameType == 2 && this.levelIdx < layouts.length)
            {
                // A cell listed twice gets the hits of both entries.
                byte[][] stones = layouts[this.levelIdx];
                for (int i = 0; i < stones.length; i++)
                {
                    this.grid[stones[i][1]][stones[i][0]] = STONE;
                    hp[stones[i][1]][stones[i][0]] += stones[i][2] + 1;
                }
            }
            for (int r = 0; r < SIZE; r++)
            {
                for (int c = 0; c < SIZE; c++)
                {
                    if (this.grid[r][c] < 0)
                    {
                        this.grid[r][c] = pickKind(r, c);
                    }
                }
            }
            fillLocks();
            this.solver.findSwaps(this.grid, this.locks, this.hint);
            if (colors != null || this.hint[0][0] >= 0)
            {
                break;
            }
        }
        for (int r = 0; r < SIZE; r++)
        {
            for (int c = 0; c < SIZE; c++)
            {
                // A new board drops in from one board height above; a restored one stands in place.
                int y = colors == null ? (r - SIZE) * this.tile : r * this.tile;
                BoardPiece p = new BoardPiece(c * this.tile, y, this.grid[r][c], this.pieces);
                p.hold = hp[r][c];
                this.pieces[r * SIZE + c] = p;
            }
        }
        // The goal counts the distinct stone cells of the layout, also for a restored board.
        this.stonesTotal = 0;
        if (this.gameType == 2 && this.levelIdx < layouts.length)
        {
            boolean[] seen = new boolean[SIZE * SIZE];
            byte[][] stones = layouts[this.levelIdx];
            for (int i = 0; i < stones.length; i++)
            {
                if (!seen[stones[i][1] * SIZE + stones[i][0]])
                {
                    seen[stones[i][1] * SIZE + stones[i][0]] = true;
                    this.stonesTotal++;
                }
            }
        }
        this.phase = FALL;
    }

    /**
     * A random gem kind that makes no run with the two cells to the left or the two above.
     */
    private int pickKind(int r, int c)
    {
        int k = MathUtil.randomInt(this.kinds);
        for (int n = 0; n < this.kinds; n++)
        {
            boolean left = c >= 2 && this.grid[r][c - 1] == k && this.grid[r][c - 2] == k;
            boolean up = r >= 2 && this.grid[r - 1][c] == k && this.grid[r - 2][c] == k;
            if (!left && !up)
            {
                break;
            }
            k = (k + 1) % this.kinds;
        }
        return k;
    }

    private void fillLocks()
    {
        for (int r = 0; r < SIZE; r++)
        {
            for (int c = 0; c < SIZE; c++)
            {
                this.locks[r][c] = this.grid[r][c] == STONE ? -1 : 0;
            }
        }
    }

    /**
     * Rebuilds grid and at from the piece positions; only valid while the board is settled.
     */
    private void readGrid()
    {
        for (int r = 0; r < SIZE; r++)
        {
            for (int c = 0; c < SIZE; c++)
            {
                this.grid[r][c] = -1;
                this.at[r][c] = -1;
            }
        }
        for (int i = 0; i < this.pieces.length; i++)
        {
            BoardPiece p = this.pieces[i];
            int r = (p.posY + (this.tile >> 1)) / this.tile;
            int c = (p.posX + (this.tile >> 1)) / this.tile;
            if (p.posY >= 0 && r < SIZE && c >= 0 && c < SIZE)
            {
                this.grid[r][c] = p.facing;
                this.at[r][c] = i;
            }
        }
        fillLocks();
    }

    /**
     * Copies grid to runs and lets the solver number its runs; true when there is any.
     */
    private boolean findRuns(int[][] board)
    {
        for (int r = 0; r < SIZE; r++)
        {
            for (int c = 0; c < SIZE; c++)
            {
                this.runs[r][c] = board[r][c];
            }
        }
        this.solver.resolveBoard(this.runs);
        for (int r = 0; r < SIZE; r++)
        {
            for (int c = 0; c < SIZE; c++)
            {
                if (this.runs[r][c] > 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean settled()
    {
        for (int i = 0; i < this.pieces.length; i++)
        {
            if (this.pieces[i].mode != 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts clearing the runs found in runs. Each group of four or more keeps one piece, the
     * swapped one if it is in the group, which turns into a joker. Stones beside a cleared cell
     * lose one hit per wave.
     */
    private void startClear()
    {
        this.chain++;
        this.wave++;
        for (int i = 0; i < this.groupSize.length; i++)
        {
            this.groupSize[i] = 0;
            this.keeper[i] = null;
        }
        for (int r = 0; r < SIZE; r++)
        {
            for (int c = 0; c < SIZE; c++)
            {
                this.groupSize[this.runs[r][c]]++;
            }
        }
        for (int r = 0; r < SIZE; r++)
        {
            for (int c = 0; c < SIZE; c++)
            {
                int id = this.runs[r][c];
                if (id <= 0 || this.groupSize[id] < 4)
                {
                    continue;
                }
                BoardPiece p = this.pieces[this.at[r][c]];
                if (p.facing != JOKER && (this.keeper[id] == null || p == this.swapA || p == this.swapB))
                {
                    this.keeper[id] = p;
                }
            }
        }
        int cleared = 0;
        int gems = 0;
        for (int r = 0; r < SIZE; r++)
        {
            for (int c = 0; c < SIZE; c++)
            {
                int id = this.runs[r][c];
                if (id <= 0)
                {
                    continue;
                }
                BoardPiece p = this.pieces[this.at[r][c]];
                p.blockIndex = id;
                if (p == this.keeper[id])
                {
                    p.startDelayedTurn(JOKER, 0, CLEAR_TIME);
                    AchievementMenu.applyProgress(17, null);
                }
                else
                {
                    if (p.facing == JOKER)
                    {
                        this.oldCount++;
                        this.collected += effect(10);
                    }
                    p.startTimer(CLEAR_TIME);
                    this.collected++;
                    gems++;
                }
                cleared += hitStone(r - 1, c) + hitStone(r + 1, c) + hitStone(r, c - 1) + hitStone(r, c + 1);
            }
        }
        // Each run is a line for the awards; groupSize[0] counts the cells of no run.
        for (int id = 1; id < this.groupSize.length; id++)
        {
            if (this.groupSize[id] > 0)
            {
                report(6, this.groupSize[id]);
                report(7, this.groupSize[id]);
                AchievementMenu.applyProgress(19, null);
            }
        }
        int points = (cleared + gems) * 10 * this.chain * (100 + effect(3)) / 100;
        this.coinsEarned += points;
        this.moveGems += gems;
        report(1, this.chain);
        report(8, this.chain);
        report(2, gems);
        report(3, gems);
        report(18, gems);
        report(21, points);
        GameSession.playSound(13 + (this.chain > 3 ? 2 : this.chain - 1));
        this.swapA = null;
        this.swapB = null;
        this.phase = CLEAR;
    }

    /**
     * Reports value to award entry id (AchievementMenu.applyProgress).
     */
    private void report(int id, int value)
    {
        this.report[0] = value;
        AchievementMenu.applyProgress(id, this.report);
    }

    /**
     * Takes one hit off the stone at (r, c), at most once per wave; returns 1 when it breaks.
     */
    private int hitStone(int r, int c)
    {
        if (r < 0 || r >= SIZE || c < 0 || c >= SIZE || this.grid[r][c] != STONE)
        {
            return 0;
        }
        BoardPiece p = this.pieces[this.at[r][c]];
        // blockIndex holds -1 - wave once hit, so the default -1 matches no wave.
        if (p.blockIndex == -1 - this.wave || p.mode == 4)
        {
            return 0;
        }
        p.blockIndex = -1 - this.wave;
        p.hold--;
        if (p.hold > 0)
        {
            return 0;
        }
        p.startTimer(CLEAR_TIME);
        return 1;
    }

    /**
     * Replaces every cleared piece by a new gem stacked above the top of its column.
     */
    private void removeCleared()
    {
        int[] added = new int[SIZE];
        for (int i = 0; i < this.pieces.length; i++)
        {
            BoardPiece p = this.pieces[i];
            if (p.finished)
            {
                int c = p.posX / this.tile;
                added[c]++;
                this.pieces[i] = new BoardPiece(c * this.tile, -added[c] * this.tile, MathUtil.randomInt(this.kinds), this.pieces);
            }
        }
        this.phase = FALL;
    }

    private int stonesLeft()
    {
        int n = 0;
        for (int i = 0; i < this.pieces.length; i++)
        {
            if (this.pieces[i].facing == STONE)
            {
                n++;
            }
        }
        return n;
    }

    /**
     * Called when the board comes to rest with no run left: the level may be won, and a board
     * without any possible swap is dealt again.
     */
    private void endMove()
    {
        if (this.chain > this.bestStreak)
        {
            this.bestStreak = this.chain;
        }
        if (this.chain > 0)
        {
            report(0, this.moveGems);
        }
        this.moveGems = 0;
        this.chain = 0;
        this.phase = PLAY;
        if (this.stonesTotal > 0 ? stonesLeft() == 0 : this.collected >= this.goal)
        {
            complete();
            return;
        }
        this.solver.findSwaps(this.grid, this.locks, this.hint);
        if (this.hint[0][0] < 0)
        {
            shuffle();
            return;
        }
        if (this.gameType == 0 && this.levelIdx == 0 && GameSession.stageFlags[0] == 0 && !this.tipShown)
        {
            // The first quest level explains the swap once, pointing at one that works.
            this.tipShown = true;
            int x = this.boardX + this.hint[0][1] * this.tile + (this.tile >> 1);
            int y = this.boardY + this.hint[0][0] * this.tile + (this.tile >> 1);
            GameCanvas.showState(new SpeechBubble(this, x, y, LayoutConfig.getTableValue(95), LayoutConfig.getTableValue(96), GameSession.textIds[0], BUBBLE_IMG, 6));
        }
    }

    /**
     * Deals new kinds to all gems in place, each turning after a short pause (BoardPiece mode 7).
     */
    private void shuffle()
    {
        for (int tries = 0; tries < 20; tries++)
        {
            for (int r = 0; r < SIZE; r++)
            {
                for (int c = 0; c < SIZE; c++)
                {
                    if (this.grid[r][c] != STONE && this.grid[r][c] != JOKER)
                    {
                        this.grid[r][c] = -1;
                    }
                }
            }
            for (int r = 0; r < SIZE; r++)
            {
                for (int c = 0; c < SIZE; c++)
                {
                    if (this.grid[r][c] < 0)
                    {
                        this.grid[r][c] = pickKind(r, c);
                    }
                }
            }
            this.solver.findSwaps(this.grid, this.locks, this.hint);
            if (this.hint[0][0] >= 0)
            {
                break;
            }
        }
        for (int r = 0; r < SIZE; r++)
        {
            for (int c = 0; c < SIZE; c++)
            {
                if (this.at[r][c] < 0)
                {
                    continue;
                }
                BoardPiece p = this.pieces[this.at[r][c]];
                if (p.facing != this.grid[r][c])
                {
                    p.turnTarget = this.grid[r][c];
                    p.startTimer(CLEAR_TIME + c + r);
                    p.mode = 7;
                }
            }
        }
        GameSession.playSound(5);
        this.phase = FALL;
    }

    /**
     * Ends the level: the result comes from the time taken against the gold and silver times, a
     * puzzle over its move limit gets bronze. The endless game banks its points here.
     */
    private void complete()
    {
        int seconds = this.levelMs / 1000;
        int result = (this.goldTime == 0 || seconds <= this.goldTime) ? 0 : (seconds <= this.silverTime ? 1 : 2);
        if (this.movesMax > 0 && this.validMoves > this.movesMax)
        {
            result = 2;
        }
        int[] lv = LevelDataLoader.levels[this.row];
        this.stateCode = result;
        this.stageIndex = 2 - result;
        this.goalAmount = lv[result == 0 ? 6 : (result == 1 ? 9 : 10)];
        this.goalAmount += this.goalAmount * effect(11) / 100 + effect(6);
        if (seconds < this.goldTime)
        {
            this.coinsEarned += (this.goldTime - seconds) * effect(15);
        }
        report(4, this.collected);
        this.clockText = MathUtil.formatMinutes(seconds);
        this.pctDone = this.moveCount > 0 ? this.validMoves * 100 / this.moveCount : 100;
        this.phase = DONE;
        this.selRow = -1;
        this.hintTimer = 0;
        GameSession.playSound(3);
        if (this.gameType == 1)
        {
            GameSession.keyCount += this.coinsEarned;
            GameSession.endlessBestLevel = this.levelIdx + 2;
            GameSession.playerProfile.addScore(this.gameType, GameSession.keyCount);
            GameSession.saveCurrentGame();
        }
        showResult();
    }

    private void showResult()
    {
        Bootstrap.refreshAds();
        Bootstrap.setAdVisible(true, -1, 5);
        GameCanvas.showState(new ResultScreen(this, 0, 0));
    }

    /**
     * The pause menu: continue, restart (command 4, or 6 in puzzle play) and leave (5). MenuItem2
     * maps keys 7 and 9 to commands 4 and 5, or 7 to 6 in puzzle play.
     */
    public void showMenu()
    {
        if (this.phase == DONE)
        {
            return;
        }
        this.selRow = -1;
        this.dragging = false;
        int[] commands = this.gameType == 2 ? new int[]{0, 6, 5} : new int[]{0, 4, 5};
        GameCanvas.showState(new MenuItem2(this, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight / 3, null, null,
                new int[]{116, 117, 105}, commands, null, 1, 0, 2));
    }

    @Override
    public void onEvent(MenuItem2 item, int result)
    {
        int type = item.styleType;
        GameCanvas.restorePreviousState();
        if (type == 0)
        {
            Bootstrap.setAdVisible(false, -1, -1);
            if (this.gameType == 1)
            {
                // Endless goes on with the next level; the second button replays this one.
                startLevel(result == 1 ? this.levelIdx : this.levelIdx + 1);
            }
            else if (result == 1)
            {
                startLevel(this.levelIdx);
            }
            else
            {
                GameSession.resumeGame();
            }
        }
        else if (type == 2)
        {
            if (result == 4 || result == 6)
            {
                startLevel(this.levelIdx);
            }
            else if (result == 5)
            {
                // A quest or puzzle level stays with its map, which offers to resume it.
                GameSession.resumeGame();
            }
        }
        else if (type == 6)
        {
            GameSession.stageFlags[0] = 1;
        }
    }

    /**
     * Game logic, once per frame while no popup is open.
     */
    @Override
    public void onPaint()
    {
        if (this.phase == DONE || this.pieces[0] == null)
        {
            return;
        }
        int dt = (int) GameSession.lastTimeMs;
        if (dt < 0)
        {
            dt = 0;
        }
        else if (dt > 200)
        {
            dt = 200;
        }
        frameCount++;
        int oldSecond = this.levelMs / 1000;
        this.levelMs += dt;
        if (this.levelMs / 1000 != oldSecond)
        {
            // The seconds played in each game: quest, endless and puzzle.
            if (this.gameType == 1)
            {
                this.totalMinutes++;
            }
            else if (this.gameType == 0)
            {
                GameSession.hintCount++;
            }
            else
            {
                GameSession.deathCount++;
            }
            AchievementMenu.applyProgress(23, null);
            int seconds = this.levelMs / 1000;
            this.clockText = MathUtil.formatMinutes(seconds);
            this.stageIndex = (this.goldTime == 0 || seconds <= this.goldTime) ? 2 : (seconds <= this.silverTime ? 1 : 0);
        }
        if (this.hintTimer > 0)
        {
            this.hintTimer -= dt;
        }
        for (int i = 0; i < this.pieces.length; i++)
        {
            BoardPiece p = this.pieces[i];
            p.update(dt);
            // A delayed turn hands over the new kind when it ends.
            if (p.queuedState >= 0)
            {
                p.facing = p.queuedState;
                p.queuedState = -1;
            }
        }
        if (this.phase != PLAY && settled())
        {
            if (this.phase == CLEAR)
            {
                removeCleared();
            }
            else if (this.phase == BACK)
            {
                this.phase = PLAY;
            }
            else
            {
                readGrid();
                if (findRuns(this.grid))
                {
                    startClear();
                }
                else
                {
                    endMove();
                }
            }
        }
    }

    /**
     * Swaps the gems of two neighbouring cells. A swap that makes no run is shown going there and
     * back (BoardPiece mode 3) and still counts as tried.
     */
    private void trySwap(int r1, int c1, int r2, int c2)
    {
        if (this.phase != PLAY || r2 < 0 || r2 >= SIZE || c2 < 0 || c2 >= SIZE
                || this.locks[r1][c1] < 0 || this.locks[r2][c2] < 0 || this.at[r1][c1] < 0 || this.at[r2][c2] < 0)
        {
            return;
        }
        BoardPiece a = this.pieces[this.at[r1][c1]];
        BoardPiece b = this.pieces[this.at[r2][c2]];
        int ax = a.posX;
        int ay = a.posY;
        this.grid[r1][c1] = b.facing;
        this.grid[r2][c2] = a.facing;
        boolean matched = findRuns(this.grid);
        this.grid[r1][c1] = a.facing;
        this.grid[r2][c2] = b.facing;
        this.moveCount++;
        this.hintTimer = 0;
        report(5, matched ? 1 : 0);
        report(16, matched ? 1 : 0);
        report(25, matched ? 1 : 0);
        if (matched)
        {
            this.validMoves++;
            if (this.movesMax > 0)
            {
                this.movesLeft = this.movesMax - this.validMoves;
            }
            a.moveTo(b.posX, b.posY);
            b.moveTo(ax, ay);
            this.swapA = a;
            this.swapB = b;
            this.phase = SWAP;
            GameSession.playSound(9);
        }
        else
        {
            a.moveToWithMode(b.posX, b.posY);
            b.moveToWithMode(ax, ay);
            this.phase = BACK;
            GameSession.playSound(7);
        }
    }

    /**
     * Marks one swap that works for a few seconds.
     */
    private void showHint()
    {
        if (this.phase != PLAY)
        {
            return;
        }
        this.solver.findSwaps(this.grid, this.locks, this.hint);
        if (this.hint[0][0] >= 0)
        {
            this.hintTimer = HINT_TIME + effect(5);
            GameSession.playSound(11);
        }
    }

    /**
     * Board cell under a screen point, as row * SIZE + column, or -1.
     */
    private int cellAt(int x, int y)
    {
        if (this.tile <= 0 || x < this.boardX || y < this.boardY)
        {
            return -1;
        }
        int c = (x - this.boardX) / this.tile;
        int r = (y - this.boardY) / this.tile;
        return (r < SIZE && c < SIZE) ? r * SIZE + c : -1;
    }

    private int buttonAt(int x, int y)
    {
        for (int i = 1; i <= 2; i++)
        {
            if (x >= tiles[i][0] && x < tiles[i][2] && y >= tiles[i][1] && y < tiles[i][3])
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks a gem, or swaps the picked one with this neighbour.
     */
    private void pickCell(int r, int c)
    {
        if (this.selRow >= 0 && MathUtil.abs(this.selRow - r) + MathUtil.abs(this.selCol - c) == 1)
        {
            trySwap(this.selRow, this.selCol, r, c);
            this.selRow = -1;
        }
        else if (this.selRow == r && this.selCol == c)
        {
            this.selRow = -1;
        }
        else if (this.locks[r][c] == 0)
        {
            this.selRow = r;
            this.selCol = c;
        }
    }

    @Override
    public void onPressAt(int x, int y)
    {
        if (tiles == null || this.phase == DONE)
        {
            return;
        }
        this.pressedButton = buttonAt(x, y);
        if (this.pressedButton > 0)
        {
            GameSession.vibrateIfEnabled();
            GameSession.playSound(0);
            return;
        }
        int cell = cellAt(x, y);
        if (cell >= 0 && this.phase == PLAY)
        {
            pickCell(cell / SIZE, cell % SIZE);
            this.dragging = this.selRow >= 0;
            this.pressX = x;
            this.pressY = y;
        }
    }

    /**
     * Dragging a picked gem half a cell towards a neighbour swaps the two.
     */
    @Override
    public void onMove(int x, int y)
    {
        if (!this.dragging || this.selRow < 0)
        {
            return;
        }
        int dx = x - this.pressX;
        int dy = y - this.pressY;
        int half = this.tile >> 1;
        if (MathUtil.abs(dx) < half && MathUtil.abs(dy) < half)
        {
            return;
        }
        if (MathUtil.abs(dx) > MathUtil.abs(dy))
        {
            trySwap(this.selRow, this.selCol, this.selRow, this.selCol + MathUtil.sign(dx));
        }
        else
        {
            trySwap(this.selRow, this.selCol, this.selRow + MathUtil.sign(dy), this.selCol);
        }
        this.selRow = -1;
        this.dragging = false;
    }

    /**
     * A button acts when it is released where it was pressed: 1 pause menu, 2 hint.
     */
    @Override
    public void onReleaseAt(int x, int y)
    {
        this.dragging = false;
        if (tiles != null && this.pressedButton > 0 && buttonAt(x, y) == this.pressedButton)
        {
            if (this.pressedButton == 1)
            {
                showMenu();
            }
            else
            {
                showHint();
            }
        }
        this.pressedButton = -1;
    }

    /**
     * Keys move a cursor over the board; fire picks a gem and a direction then swaps it. The soft
     * keys open the pause menu and key 7 shows a hint.
     */
    @Override
    public void setFocus(int key)
    {
        if (this.phase == DONE)
        {
            return;
        }
        int action = getColor(key);
        if (action == 6 || action == 8)
        {
            showMenu();
        }
        else if (action == 9)
        {
            showHint();
        }
        else if (action == 4 && this.phase == PLAY)
        {
            pickCell(this.curRow, this.curCol);
        }
        else if (action >= 0 && action <= 3)
        {
            int dc = action == 0 ? 1 : (action == 1 ? -1 : 0);
            int dr = action == 3 ? 1 : (action == 2 ? -1 : 0);
            if (this.selRow >= 0)
            {
                trySwap(this.selRow, this.selCol, this.selRow + dr, this.selCol + dc);
                this.selRow = -1;
            }
            else
            {
                this.curRow = Math.max(0, Math.min(SIZE - 1, this.curRow + dr));
                this.curCol = Math.max(0, Math.min(SIZE - 1, this.curCol + dc));
            }
        }
    }

    /**
     * Builds the triangle fan of a dial centred on (cx, cy), filled clockwise from the top by
     * done / total, in 18 degree steps of LayoutConfig.sineTable; the last step is cut short.
     */
    private void buildSector(int cx, int cy, int radius, int done, int total)
    {
        int part = total > 0 ? done * 20 * 256 / total : 0;
        if (part > 20 * 256)
        {
            part = 20 * 256;
        }
        int n = 0;
        int px = cx;
        int py = cy - radius;
        while (part > 0)
        {
            int k = n + 1;
            int nx = cx + radius * LayoutConfig.sineTable[k % 20] / 1024;
            int ny = cy - radius * LayoutConfig.sineTable[(k + 5) % 20] / 1024;
            if (part < 256)
            {
                nx = px + (nx - px) * part / 256;
                ny = py + (ny - py) * part / 256;
            }
            int o = n * 6;
            sectorPoints[o] = cx;
            sectorPoints[o + 1] = cy;
            sectorPoints[o + 2] = px;
            sectorPoints[o + 3] = py;
            sectorPoints[o + 4] = nx;
            sectorPoints[o + 5] = ny;
            px = nx;
            py = ny;
            n++;
            part -= 256;
        }
        sectorPointCount = n;
    }

    private void drawMark(int r, int c)
    {
        TileMapRenderer.animateFrame(MARK_IMG, (frameCount >> 1) & 3, this.boardX + c * this.tile, this.boardY + r * this.tile);
    }

    /**
     * Draws backdrop, gems, marks and the panel: score, clock, goal dial, level line (moves left
     * in puzzle play) and the two buttons.
     */
    @Override
    public void onHide()
    {
        if (tiles == null || this.pieces[0] == null)
        {
            return;
        }
        TileMapRenderer.animateFrame(BACK_IMG, GameSession.smallLayout, 0, 0);
        TileMapRenderer.pushClip(this.boardX, this.boardY, this.tile * SIZE, this.tile * SIZE);
        for (int i = 0; i < this.pieces.length; i++)
        {
            BoardPiece p = this.pieces[i];
            int x = this.boardX + p.posX;
            int y = this.boardY + p.posY;
            if (p.posY <= -this.tile || (p.mode == 4 && (frameCount & 1) == 1))
            {
                // Clearing pieces blink.
                continue;
            }
            if (p.facing == STONE)
            {
                TileMapRenderer.animateFrame(STONE_IMG, p.hold > 0 ? p.hold - 1 : 0, x, y);
            }
            else
            {
                TileMapRenderer.animateFrame(GEM_IMG, p.facing == JOKER ? KINDS : p.facing, x, y);
            }
        }
        if (this.hintTimer > 0)
        {
            int r = this.hint[0][0];
            int c = this.hint[0][1];
            drawMark(r, c);
            drawMark(this.hint[0][2] == 0 ? r : r + 1, this.hint[0][2] == 0 ? c + 1 : c);
        }
        if (this.selRow >= 0)
        {
            drawMark(this.selRow, this.selCol);
        }
        else if (!GameSession.fastPuzzleEnabled && this.phase == PLAY)
        {
            // The key cursor is only shown without touch input.
            drawMark(this.curRow, this.curCol);
        }
        TileMapRenderer.popClip();

        BitmapFont font = GameSession.stages[FONT];
        int dy = font.getHeight() >> 1;
        font.drawText(Integer.toString(this.coinsEarned), (tiles[3][0] + tiles[3][2]) >> 1, ((tiles[3][1] + tiles[3][3]) >> 1) - dy, 1);
        font.drawText(this.clockText, (tiles[4][0] + tiles[4][2]) >> 1, ((tiles[4][1] + tiles[4][3]) >> 1) - dy, 1);
        String line = this.gameType == 2 && this.movesMax > 0 ? Integer.toString(this.movesLeft)
                : LocalizedStrings.get("T100") + " " + Integer.toString(this.levelIdx + 1);
        font.drawText(line, (tiles[6][0] + tiles[6][2]) >> 1, ((tiles[6][1] + tiles[6][3]) >> 1) - dy, 1);

        int cx = (tiles[5][0] + tiles[5][2]) >> 1;
        int cy = (tiles[5][1] + tiles[5][3]) >> 1;
        int done = this.stonesTotal > 0 ? this.stonesTotal - stonesLeft() : this.collected;
        int total = this.stonesTotal > 0 ? this.stonesTotal : this.goal;
        TileMapRenderer.animateFrame(DIAL_IMG, 0, tiles[5][0], tiles[5][1]);
        buildSector(cx, cy, tiles[5][2] - tiles[5][0] + tiles[5][3] - tiles[5][1], done, total);
        if (sectorPointCount > 0)
        {
            TileMapRenderer.advanceFrame(DIAL_IMG, 1, tiles[5][0], tiles[5][1]);
        }
        font.drawText((done > total ? total : done) + "/" + total, cx, cy - dy, 1);

        TileMapRenderer.animateFrame(BUTTON_IMG, this.pressedButton == 1 ? 1 : 0, tiles[1][0], tiles[1][1]);
        TileMapRenderer.animateFrame(BUTTON_IMG, this.pressedButton == 2 ? 3 : 2, tiles[2][0], tiles[2][1]);
    }
}
