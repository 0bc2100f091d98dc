package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Quest, the map, level 1: the hint marks a swap, a swap that makes no run swaps back, one that
 * makes a run clears it and scores, and swaps until the goal is reached end the level in its
 * results; the map then opens the next node and the coins are the player's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelPlayTest {
    @Test
    public void levelOneIsWonAndOpensTheNextNode() throws Exception {
        Device device = new Device();
        Quest quest = new Quest(device);
        quest.toMap();
        quest.tapNode(0);
        assertTrue("level 1", device.waitFor(() -> Quest.level() != null && Device.popup() != null, 10000));
        device.shot(new File("target/shots/level-tip.png"));
        quest.tapPopup(0);
        assertTrue(device.waitFor(Quest::ready, 10000));
        LevelScreen level = Quest.level();
        int[] hint = level.tiles[2];
        device.step("tap " + (hint[0] + hint[2]) / 2 + " " + (hint[1] + hint[3]) / 2);
        assertTrue("the hint marks a swap", device.waitFor(() -> Quest.num(level, "hintTimer") > 0, 3000));
        device.shot(new File("target/shots/level-hint.png"));

        int[][] before = Quest.board(level);
        int[] bad = Quest.badSwap(before);
        assertNotNull(bad);
        quest.swap(bad);
        assertTrue(device.waitFor(() -> level.moveCount == 1 && Quest.ready(), 5000));
        assertTrue("it swaps back", java.util.Arrays.deepEquals(before, Quest.board(level)));
        assertEquals(0, level.coinsEarned);

        int[] good = Quest.goodSwap(Quest.board(level));
        quest.swap(good);
        assertTrue(device.waitFor(() -> level.coinsEarned > 0, 5000));
        device.shot(new File("target/shots/level-clear.png"));
        // the falls may meet the goal at once, and then the results show
        assertTrue(device.waitFor(() -> Quest.ready() || Device.popup() instanceof ResultScreen, 10000));
        device.shot(new File("target/shots/level-fallen.png"));
        assertTrue("the cleared cells are filled again", Quest.board(level)[0][0] >= 0);

        quest.playToResult();
        assertTrue("won", level.stateCode >= 0 && level.stateCode <= 2);
        int coins = level.goalAmount;
        assertTrue(coins > 0);
        device.step("wait 3000");
        device.shot(new File("target/shots/level-result.png"));
        quest.resultsToMap();
        MapScreen map = (MapScreen) Device.gameScreen();
        assertEquals("the next node opens", 1, map.progress);
        assertEquals(coins, GameSession.playerItems.coins);
        device.step("wait 500");
        device.shot(new File("target/shots/level-map-after.png"));
        device.stop();
    }
}
