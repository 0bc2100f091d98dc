package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The board's rules on level 1, each on a board of its own that the map continues as a level left
 * half-way (a save slot holding it): a swap that makes no run swaps back, a run of three clears
 * three gems, a run of four leaves a joker, the pieces above fall and match again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BoardRulesTest {
    final Device device = new Device();
    final Quest quest = new Quest(device);

    @Test
    public void swapsRunsJokersAndFalls() throws Exception {
        device.start();
        device.toMainMenu();
        device.closeFlyer();
        int[][] g = Quest.board(new int[]{4, 4, 2, 4, 3, 4, 0, 1});
        LevelScreen level = quest.play(g, 0, 0);

        quest.swap(new int[]{0, 0, 0});
        assertTrue(device.waitFor(() -> level.moveCount == 1 && Quest.ready(), 5000));
        assertArrayEquals("no run: the gems swap back", g, Quest.board(level));
        assertEquals(0, Quest.num(level, "validMoves"));

        quest.swap(new int[]{7, 2, 0});
        assertTrue(device.waitFor(() -> Quest.num(level, "collected") > 0, 5000));
        assertEquals("a run of three", 3, Quest.num(level, "collected"));
        assertEquals(30, level.coinsEarned);
        assertTrue(device.waitFor(Quest::ready, 10000));
        assertEquals(0, level.oldCount);
        quest.leave();

        LevelScreen four = quest.play(g, 0, 0);
        quest.swap(new int[]{6, 2, 1});
        assertTrue(device.waitFor(() -> Quest.num(four, "collected") > 0, 5000));
        assertEquals("a run of four keeps one gem", 3, Quest.num(four, "collected"));
        assertTrue("which turns into a joker", device.waitFor(() -> Quest.jokers(four) == 1, 5000));
        assertTrue(device.waitFor(Quest::ready, 10000));
        quest.leave();

        int[][] c = Quest.board(new int[]{4, 4, 1, 4, 1, 4, 0, 1});
        c[6][2] = 1;
        LevelScreen cascade = quest.play(c, 0, 0);
        quest.swap(new int[]{7, 2, 0});
        assertTrue(device.waitFor(() -> Quest.num(cascade, "collected") >= 6 && Quest.ready(), 10000));
        assertTrue("the fallen gems matched again", cascade.bestStreak >= 2);
        assertTrue(cascade.coinsEarned >= 30 + 60);
        device.stop();
    }
}
