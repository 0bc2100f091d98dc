package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The bubble puzzle behind map node 40: in the demo edition the node stays locked (it opens once
 * eight levels are won, and the demo ends at the eighth). Opened as the map opens it, its pieces
 * are tapped onto the picture until it is whole; the results follow, and the map marks the
 * piece as won.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BubblePuzzleTest {
    @Test
    public void puzzleIsPlayedToItsEnd() throws Exception {
        Device device = new Device();
        Quest quest = new Quest(device);
        device.start();
        device.toMainMenu();
        assertTrue(quest.tap(240, 80, () -> Device.gameScreen() instanceof MapScreen));
        MapScreen map = (MapScreen) Device.gameScreen();
        int[] node = ((int[][]) Quest.get(map, "nodeRects"))[40];
        device.step("wait 500");
        device.step("tap " + (node[0] + node[2]) / 2 + " " + (node[1] + node[3]) / 2);
        device.step("wait 500");
        assertTrue("the demo keeps node 40 locked", Device.gameScreen() == map);

        // MapScreen.openNode: piece row 0 is puzzle 4
        PuzzleLevel puzzle = new PuzzleLevel(4);
        Field sub = MapScreen.class.getDeclaredField("subScreen");
        sub.setAccessible(true);
        sub.set(map, puzzle);
        GameCanvas.setNextScreen(puzzle);
        assertTrue("its intro", device.waitFor(() -> Device.gameScreen() == puzzle && Device.popup() != null, 5000));
        device.shot(new File("target/shots/puzzle-intro.png"));
        quest.tapPopup(0);
        assertTrue(device.waitFor(() -> Device.popup() == null, 3000));
        device.step("wait 300");
        device.shot(new File("target/shots/puzzle.png"));

        int[][] slots = (int[][]) Quest.get(puzzle, "slots");
        for (int[] s : slots) {
            device.step("tap " + (s[0] + s[2]) / 2 + " " + (s[1] + s[3]) / 2);
        }
        device.shot(new File("target/shots/puzzle-flying.png"));
        assertTrue("the picture is whole", device.waitFor(() -> Device.popup() instanceof ResultScreen, 10000));
        assertEquals(0, puzzle.selected2);
        assertEquals(100, puzzle.progress);
        device.step("wait 1500");
        device.shot(new File("target/shots/puzzle-result.png"));
        quest.tapPopup(0);
        quest.tapPopup(0);
        assertTrue(device.waitFor(() -> Device.gameScreen() == map, 5000));
        assertEquals("the map marks the piece", 0, map.pieceStatus[0]);
        assertFalse(Device.popup() instanceof ResultScreen);
        device.stop();
    }
}
