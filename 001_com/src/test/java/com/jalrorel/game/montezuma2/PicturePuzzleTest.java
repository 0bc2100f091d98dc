package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The picture puzzle of map node 40, which opens once a row of eight levels is won: past the demo's
 * last level, so the test begins behind it, with the map's progress as after eight won levels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PicturePuzzleTest {
    @Test
    public void pieceOneIsSolvedFromTheMap() throws Exception {
        Device device = new Device();
        Quest quest = new Quest(device);
        quest.toMap();
        MapScreen map = (MapScreen) Device.gameScreen();
        map.progress = 8;
        for (int i = 0; i < 8; i++) {
            map.nodeStatus[i] = 0;
        }
        quest.tapNode(40);
        PuzzleLevel puzzle = (PuzzleLevel) Device.gameScreen();
        assertTrue("its note", device.waitFor(() -> Device.popup() instanceof MenuItem2, 5000));
        device.step("wait 500");
        device.shot(new File("target/shots/picture-note.png"));
        quest.tapPopup(0);
        assertTrue(device.waitFor(() -> Device.popup() == null, 3000));

        int[][] slots = (int[][]) Quest.get(puzzle, "slots");
        boolean[] filled = (boolean[]) Quest.get(puzzle, "slotFilled");
        // piece 1 flies to its place on the picture, the board's cell that its frame gives
        int[] to = ((int[][]) Quest.get(puzzle, "slotOffsets"))[0];
        int x = puzzle.tiles[3][0] + to[0] + 30, y = puzzle.tiles[3][1] + to[1] + 30;
        int empty = device.screen().getPixel(x, y);
        device.step("tap " + (slots[0][0] + 30) + " " + (slots[0][1] + 30));
        device.step("wait 300");
        device.shot(new File("target/shots/picture-flying.png"));
        assertTrue("on the picture", device.waitFor(() -> filled[0], 5000));
        device.step("wait 200");
        assertTrue(device.screen().getPixel(x, y) != empty);
        // Again, yes: the piece goes back to the side
        device.step("tap " + (puzzle.tiles[1][0] + 60) + " " + (puzzle.tiles[1][1] + 20));
        quest.tapPopup(0);
        assertTrue("again", device.waitFor(() -> !filled[0] && Device.popup() == null, 3000));
        // a tap beside the pieces places nothing and counts as a move
        device.step("tap 400 380");
        assertEquals(1, Quest.num(puzzle, "moves"));
        device.step("tap " + (slots[0][0] + 30) + " " + (slots[0][1] + 30));
        // the hint points at the first piece still at the side
        device.step("tap " + (puzzle.tiles[2][0] + 60) + " " + (puzzle.tiles[2][1] + 20));
        assertEquals(1, Quest.num(puzzle, "activeSlot"));
        device.shot(new File("target/shots/picture-hint.png"));
        for (int i = 1; i < slots.length; i++) {
            device.step("tap " + (slots[i][0] + 30) + " " + (slots[i][1] + 30));
        }
        assertTrue("the picture is whole", device.waitFor(() -> Device.popup() instanceof ResultScreen, 15000));
        assertEquals(22 * 100 / 23, puzzle.progress);
        // the first OK shows the whole result, the second goes back to the map
        quest.tapPopup(0);
        device.shot(new File("target/shots/picture-result.png"));
        quest.tapPopup(0);
        assertTrue(device.waitFor(() -> Device.gameScreen() == map, 5000));
        assertEquals("the map records the piece", 0, map.pieceStatus[0]);
        device.step("wait 500");
        device.shot(new File("target/shots/picture-map.png"));
        device.stop();
    }
}
