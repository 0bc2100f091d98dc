package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A level ends once its gems are collected: with gold and its coins in good time, with bronze past
 * its silver time (the level is continued from a save slot, as in BoardRulesTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelEndTest {
    final Device device = new Device();
    final Quest quest = new Quest(device);

    @Test
    public void levelEndsByItsGoalWithTheResultOfItsTime() throws Exception {
        device.start();
        device.toMainMenu();
        device.closeFlyer();
        int[] lv = new int[16];
        int[][] g = Quest.board(new int[]{4, 4, 2, 4, 3, 4, 0, 1});
        LevelScreen fast = quest.play(g, 27, 10);
        System.arraycopy(LevelDataLoader.levels[0], 0, lv, 0, 16);
        quest.swap(new int[]{7, 2, 0});
        assertTrue("the goal", device.waitFor(() -> Device.popup() instanceof ResultScreen, 10000));
        assertEquals("gold", 0, fast.stateCode);
        assertEquals(lv[6], fast.goalAmount);
        quest.resultsToMap();
        assertTrue(quest.tap(765, 462, () -> Device.gameScreen() instanceof MontezumaMenuScreen));

        int silver = lv[7] * 60 + lv[8];
        LevelScreen slow = quest.play(g, 27, silver + 1);
        quest.swap(new int[]{7, 2, 0});
        assertTrue(device.waitFor(() -> Device.popup() instanceof ResultScreen, 10000));
        assertEquals("bronze past the silver time", 2, slow.stateCode);
        assertEquals(lv[10], slow.goalAmount);
        device.stop();
    }
}
