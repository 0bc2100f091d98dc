package com.jalrorel.game.montezuma2;

import java.lang.reflect.Field;

/**
 * A player on the quest screens: reads the board the level shows and taps cells, map nodes and the
 * buttons of the popup on top, as a user looking at the screen would.
 */
class Quest {
    final Device device;

    Quest(Device device) {
        this.device = device;
    }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static int num(Object o, String name) {
        return (Integer) get(o, name);
    }

    static LevelScreen level() {
        return Device.gameScreen() instanceof LevelScreen ? (LevelScreen) Device.gameScreen() : null;
    }

    static BoardPiece[] pieces(LevelScreen l) {
        return (BoardPiece[]) get(l, "pieces");
    }

    /** The level waits for a swap: its pieces rest and no popup is open. */
    static boolean ready() {
        LevelScreen l = level();
        return l != null && Device.popup() == null && pieces(l)[0] != null && num(l, "phase") == 0;
    }

    /** The gems as shown, row by row: a kind 0..6, 100 a joker, 101 a stone. */
    static int[][] board(LevelScreen l) {
        int tile = l.tiles[0][2] - l.tiles[0][0] >> 3;
        int[][] g = new int[8][8];
        for (BoardPiece p : pieces(l)) {
            g[(p.posY + tile / 2) / tile][(p.posX + tile / 2) / tile] = p.facing;
        }
        return g;
    }

    /**
     * A swap that makes a run ({row, column, 0 across or 1 down}), as the level's hint finds it; one
     * whose run lies beside a stone first, as a puzzle level is solved by breaking its stones.
     */
    static int[] goodSwap(int[][] g) {
        int[][] locks = new int[8][8];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                locks[r][c] = g[r][c] == 101 ? -1 : 0;
            }
        }
        int[][] found = new int[64][3];
        new BoardSolver(8).findSwaps(g, locks, found);
        for (int[] s : found) {
            if (s[0] >= 0 && hitsStone(g, s)) {
                return s;
            }
        }
        return found[0];
    }

    /** The board after swap s, as the solver marks it: a cell above 0 lies in a run. */
    static int[][] afterSwap(int[][] g, int[] s) {
        int[][] t = new int[8][];
        for (int i = 0; i < 8; i++) {
            t[i] = g[i].clone();
        }
        int r = s[0] + s[2], c = s[1] + 1 - s[2];
        t[r][c] = g[s[0]][s[1]];
        t[s[0]][s[1]] = g[r][c];
        new BoardSolver(8).resolveBoard(t);
        return t;
    }

    /** Whether the run that swap s makes lies beside a stone. */
    static boolean hitsStone(int[][] g, int[] s) {
        int[][] t = afterSwap(g, s);
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                if (t[r][c] > 0 && (r > 0 && g[r - 1][c] == 101 || r < 7 && g[r + 1][c] == 101
                        || c > 0 && g[r][c - 1] == 101 || c < 7 && g[r][c + 1] == 101)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A swap of two different gems that makes no run, or null. */
    static int[] badSwap(int[][] g) {
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 7; c++) {
                if (g[r][c] == g[r][c + 1] || g[r][c] > 6 || g[r][c + 1] > 6) {
                    continue;
                }
                boolean run = false;
                for (int[] row : afterSwap(g, new int[]{r, c, 0})) {
                    for (int x : row) {
                        run |= x > 0;
                    }
                }
                if (!run) {
                    return new int[]{r, c, 0};
                }
            }
        }
        return null;
    }

    void tapCell(int r, int c) throws Exception {
        int[] b = level().tiles[0];
        int tile = b[2] - b[0] >> 3;
        device.step("tap " + (b[0] + c * tile + tile / 2) + " " + (b[1] + r * tile + tile / 2));
    }

    /** Taps the two gems of a swap, the second once the level shows the first picked. */
    void swap(int[] s) throws Exception {
        tapCell(s[0], s[1]);
        // the level reads one tap a frame: a second tap in the same frame would replace the first
        device.waitFor(() -> level() == null || num(level(), "selRow") == s[0], 2000);
        tapCell(s[0] + s[2], s[1] + 1 - s[2]);
    }

    /** Taps button i of the popup on top. */
    void tapPopup(int i) throws Exception {
        device.step("wait 200");
        MenuItem2 p = (MenuItem2) Device.popup();
        int[] b = p.items[i].bounds;
        device.step("tap " + (p.offsetX + (b[0] + b[2]) / 2) + " " + (p.offsetY + (b[1] + b[3]) / 2));
    }

    /** Taps map node i of the shown phase. */
    void tapNode(int i) throws Exception {
        device.waitFor(() -> get(Device.gameScreen(), "nodeRects") != null, 5000);
        int[] r = ((int[][]) get(Device.gameScreen(), "nodeRects"))[i];
        tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2, () -> !(Device.gameScreen() instanceof MapScreen));
    }

    /** Taps (x, y) until what it does shows: a screen just shown may not take the first tap yet. */
    boolean tap(int x, int y, java.util.function.BooleanSupplier done) throws Exception {
        return device.tapUntil(x, y, done);
    }

    /** From the start to the quest map, the rewards flyer closed. */
    void toMap() throws Exception {
        device.start();
        device.toMainMenu();
        device.closeFlyer();
        check("the quest map", tap(240, 80, () -> Device.gameScreen() instanceof MapScreen));
    }

    /** From the map: opens node i, swaps until the level is won and goes back to the map. */
    void winLevel(int node) throws Exception {
        tapNode(node);
        if (!device.waitFor(() -> level() != null, 5000)) {
            throw new AssertionError("level " + (node + 1));
        }
        playToResult();
        device.step("wait 200");
        resultsToMap();
    }

    /** From a level's results: their first button, then the next popup's, back to the map. */
    void resultsToMap() throws Exception {
        tapPopup(0);
        tapPopup(0);
        check("back on the map", device.waitFor(() -> Device.gameScreen() instanceof MapScreen, 5000));
    }

    /** Swaps until the level shows its results; a tip on the way is read and closed. */
    void playToResult() throws Exception {
        while (!(Device.popup() instanceof ResultScreen)) {
            if (Device.popup() instanceof SpeechBubble) {
                tapPopup(0);
            }
            // a puzzle level's gems fall by their weight, so a long chain of runs takes its time
            if (!device.waitFor(() -> ready() || Device.popup() instanceof ResultScreen
                    || Device.popup() instanceof SpeechBubble, 30000)) {
                StringBuilder b = new StringBuilder("the level stopped: phase " + num(level(), "phase") + " popup " + Device.popup());
                for (BoardPiece p : pieces(level())) {
                    b.append(" " + p.mode + "/" + p.posX + "," + p.posY + ":" + p.facing);
                }
                device.shot(new java.io.File("target/shots/dbg-stopped.png"));
                throw new AssertionError(b.toString());
            }
            if (ready()) {
                swap(goodSwap(board(level())));
                device.waitFor(() -> !ready(), 2000);
            }
        }
    }

    /** Five gem kinds in a pattern with no run; row 7 is the case's own. */
    static int[][] board(int[] row7) {
        int[][] g = new int[8][8];
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                g[r][c] = (2 * r + c) % 5;
            }
        }
        g[7] = row7;
        return g;
    }

    /** Continues level 1 with this board, as the map does with a level left half-way. */
    LevelScreen play(int[][] g, int collected, int seconds) throws Exception {
        DataBuffer level = new DataBuffer(1024);
        level.writeBoolean(false);
        level.writeByte((byte) 2);
        level.writeByte((byte) 0);
        level.writeShort((short) collected);
        byte[] colors = new byte[64];
        for (int i = 0; i < 64; i++) {
            colors[i] = (byte) g[i / 8][i % 8];
        }
        level.writeByteArray(colors);
        level.writeByteArray(new byte[64]);
        level.writeShort((short) (seconds / 60));
        level.writeByte((byte) (seconds % 60));
        level.writeInt(seconds * 1000);
        for (int i = 0; i < 3; i++) {
            level.writeInt(0);
        }
        level.writeInt(-1);
        for (int i = 0; i < 4; i++) {
            level.writeInt(0);
        }
        DataBuffer map = new DataBuffer(2048);
        map.writeByte((byte) 0);
        map.writeByte((byte) 0);
        int[] nodes = new int[120];
        java.util.Arrays.fill(nodes, -1);
        map.writeIntArray(nodes);
        map.writeIntArray(new int[]{-1, -1, -1, -1, -1});
        map.writeByteArray(level.toByteArray());
        map.writeByteArray(null);
        GameSession.stageFlags[0] = 1;
        GameSession.questGame = null;
        GameSession.questData = map.toByteArray();

        check("the map asks to continue", tap(240, 80, () -> Device.gameScreen() instanceof MapScreen
                && Device.popup() != null));
        tapPopup(0);
        check("the level", device.waitFor(Quest::ready, 10000));
        if (!java.util.Arrays.deepEquals(g, board(level()))) {
            throw new AssertionError("the board continued");
        }
        return level();
    }

    /** The level's pause button, until its menu shows, then the menu's Leave. */
    void pauseAndLeave() throws Exception {
        int[] pause = level().tiles[1];
        check("the pause menu", tap((pause[0] + pause[2]) / 2, (pause[1] + pause[3]) / 2, () -> Device.popup() != null));
        tapPopup(2);
    }

    /** Through the pause menu and the map back to the main menu, dropping the level. */
    void leave() throws Exception {
        pauseAndLeave();
        check("the map asks to continue", device.waitFor(() -> Device.gameScreen() instanceof MapScreen
                && Device.popup() != null, 5000));
        tapPopup(1);
        check("the main menu", tap(765, 462, () -> Device.gameScreen() instanceof MontezumaMenuScreen));
    }

    static int jokers(LevelScreen level) {
        int n = 0;
        for (BoardPiece p : pieces(level)) {
            n += p.facing == 100 ? 1 : 0;
        }
        return n;
    }

    static void check(String what, boolean ok) {
        if (!ok) {
            throw new AssertionError(what);
        }
    }
}
