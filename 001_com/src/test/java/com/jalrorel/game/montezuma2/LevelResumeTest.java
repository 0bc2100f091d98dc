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
 * A level left through its pause menu: the map offers to continue it, and it goes on where it was,
 * also once the game is read back from its save slot as a new start of the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LevelResumeTest {
    final Device device = new Device();
    final Quest quest = new Quest(device);

    /** Pause, then the pause menu's Back: the map asks whether to continue the level. */
    void leaveThroughPauseMenu() throws Exception {
        int[] pause = Quest.level().tiles[1];
        assertTrue("the pause menu", quest.tap((pause[0] + pause[2]) / 2, (pause[1] + pause[3]) / 2,
                () -> Device.popup() != null));
        device.shot(new File("target/shots/resume-pause-menu.png"));
        MenuItem2 menu = (MenuItem2) Device.popup();
        // a menu keeps its frame's height in width
        assertTrue("Back ends inside the frame", menu.items[2].bounds[3] <= menu.width);
        quest.tapPopup(2);
        assertTrue(device.waitFor(() -> Device.gameScreen() instanceof MapScreen && Device.popup() != null, 5000));
        device.shot(new File("target/shots/resume-question.png"));
    }

    @Test
    public void levelLeftHalfWayGoesOnAlsoAfterARestart() throws Exception {
        quest.toMap();
        quest.tapNode(0);
        assertTrue(device.waitFor(() -> Quest.level() != null && Device.popup() != null, 10000));
        quest.tapPopup(0);
        assertTrue(device.waitFor(Quest::ready, 10000));
        quest.swap(Quest.goodSwap(Quest.board(Quest.level())));
        assertTrue(device.waitFor(() -> Quest.level().coinsEarned > 0 && Quest.ready()
                || Device.popup() instanceof ResultScreen, 10000));
        if (Device.popup() instanceof ResultScreen) {
            // the swap's falls met the level's goal at once: the level is won, and is played again
            quest.resultsToMap();
            quest.tapNode(0);
            assertTrue(device.waitFor(Quest::ready, 10000));
            quest.swap(Quest.goodSwap(Quest.board(Quest.level())));
            assertTrue(device.waitFor(() -> Quest.level().coinsEarned > 0 && Quest.ready(), 10000));
        }
        int[][] board = Quest.board(Quest.level());
        int points = Quest.level().coinsEarned;

        leaveThroughPauseMenu();
        quest.tapPopup(0);
        assertTrue("continued", device.waitFor(Quest::ready, 5000));
        assertTrue(Arrays.deepEquals(board, Quest.board(Quest.level())));
        assertEquals(points, Quest.level().coinsEarned);

        leaveThroughPauseMenu();
        // The question is left unanswered over two new starts.
        for (int start = 0; start < 2; start++) {
            device.step("back");
            assertTrue("the map's Back saves and opens the menu", quest.tap(765, 462, () ->
                    Device.gameScreen() instanceof MontezumaMenuScreen && MontezumaMenuScreen.count == 2));
            // What a new start of the app holds is what it reads from the save slot.
            GameSession.loadSaveSlot(GameSession.currentSlot);
            assertTrue("the map asks again", quest.tap(240, 80, () -> Device.gameScreen() instanceof MapScreen
                    && Device.popup() != null));
        }
        quest.tapPopup(0);
        assertTrue(device.waitFor(Quest::ready, 10000));
        device.shot(new File("target/shots/resume-after-restart.png"));
        assertTrue("the same board", Arrays.deepEquals(board, Quest.board(Quest.level())));
        assertEquals(points, Quest.level().coinsEarned);
        device.stop();
    }
}
