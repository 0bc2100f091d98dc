package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/**
 * The Puzzle mode, behind the demo edition's cap: the menu's Puzzle opens the puzzle map with its
 * first row open; a puzzle played until its stones are gone ends in its results, and the map
 * records it and, the row finished, opens the next row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PuzzleModeTest {
    @Test
    public void aSolvedPuzzleOpensTheNextRow() throws Exception {
        Device device = new Device();
        Quest quest = new Quest(device);
        device.start();
        device.toMainMenu();
        device.closeFlyer();
        // as the full edition, past the cap, with the quest's second star won
        GameSession.ecapEnabled = false;
        GameSession.activeSave.stars = 2;
        assertTrue("the puzzle map", quest.tap(240, 184, () -> Device.gameScreen() instanceof MapScreen));
        MapScreen map = (MapScreen) Device.gameScreen();
        assertEquals(2, Quest.num(map, "mapType"));
        assertEquals("the first row is open", 7, map.progress);
        // as after the row's first seven puzzles
        for (int i = 0; i < 7; i++) {
            map.nodeStatus[i] = 0;
        }
        device.step("wait 500");
        device.shot(new File("target/shots/puzzle-mode-map.png"));

        quest.tapNode(7);
        assertTrue("puzzle 8", device.waitFor(Quest::ready, 10000));
        LevelScreen level = Quest.level();
        assertTrue("a move limit", level.movesMax > 0);
        device.shot(new File("target/shots/puzzle-mode-level.png"));
        quest.playToResult();
        assertTrue("its stones are gone", Arrays.stream(Quest.board(level)).flatMapToInt(Arrays::stream).noneMatch(v -> v == 101));
        int result = level.stateCode;
        device.step("wait 3000");
        device.shot(new File("target/shots/puzzle-mode-result.png"));
        quest.resultsToMap();
        assertTrue("the same map", Device.gameScreen() == map);
        assertEquals("the map records the result", result, map.nodeStatus[7]);
        assertEquals("the next row opens", 15, map.progress);
        device.step("wait 500");
        device.shot(new File("target/shots/puzzle-mode-map-after.png"));
        quest.tapNode(8);
        assertTrue("puzzle 9", device.waitFor(() -> Quest.level() != null && Quest.level().levelIdx == 8, 5000));
        device.stop();
    }
}
