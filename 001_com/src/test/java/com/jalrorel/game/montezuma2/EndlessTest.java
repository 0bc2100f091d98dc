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
 * Behind the demo's cap, as the full edition has it once stars are won: menu Endless plays its
 * levels, banks their points in the Endless table, and left through the pause menu it asks to
 * continue and goes on where it was, also once the game is read back from its save slot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class EndlessTest {
    final Device device = new Device();
    final Quest quest = new Quest(device);

    /** Pause, the pause menu's leave to the main menu, where Endless asks whether to continue (dialog 0): Continue. */
    void leaveAndContinue(boolean restart) throws Exception {
        quest.pauseAndLeave();
        assertTrue("the main menu", device.waitFor(() -> Device.gameScreen() instanceof MontezumaMenuScreen
                && MontezumaMenuScreen.count == 2 && Device.popup() == null, 5000));
        if (restart) {
            // What a new start of the app holds is what it reads from the save slot.
            GameSession.loadSaveSlot(GameSession.currentSlot);
        }
        assertTrue("dialog 0", quest.tap(240, 132, () -> SmsPurchaseTest.style() == 0));
        device.shot(new File("target/shots/endless-" + (restart ? "restart" : "continue") + ".png"));
        quest.tapPopup(0);
        assertTrue("continued", device.waitFor(Quest::ready, 10000));
    }

    @Test
    public void endlessPlaysScoresAndGoesOnAlsoAfterARestart() throws Exception {
        device.start();
        device.toMainMenu();
        device.closeFlyer();
        // the full edition's state past the demo's cap, with a won star
        GameSession.ecapEnabled = false;
        GameSession.activeSave.stars = 1;
        assertTrue("menu Endless", quest.tap(240, 132, () -> Quest.level() != null));
        quest.playToResult();
        // the endless results fill the screen: their OK shows at its bottom edge, and its first tap shows all figures
        assertTrue(quest.tap(400, 472, () -> Quest.num(Device.popup(), "phase") == 14));
        device.shot(new File("target/shots/endless-result.png"));
        int points = GameSession.keyCount;
        assertTrue("the level banked its points", points > 0);
        assertEquals("the player heads the Endless table", Integer.parseInt(GameSession.activeSave.sessionKey),
                HighScoreTable.playerIds[1][0]);
        assertEquals(points, HighScoreTable.scores[1][0]);

        assertTrue("the next level", quest.tap(400, 472, () -> Quest.level().levelIdx == 1));
        assertTrue(device.waitFor(Quest::ready, 10000));
        int[][] board = Quest.board(Quest.level());
        leaveAndContinue(false);
        assertEquals(1, Quest.level().levelIdx);
        assertTrue("the same board", Arrays.deepEquals(board, Quest.board(Quest.level())));

        leaveAndContinue(true);
        device.shot(new File("target/shots/endless-after-restart.png"));
        assertEquals(1, Quest.level().levelIdx);
        assertTrue("the same board", Arrays.deepEquals(board, Quest.board(Quest.level())));
        assertEquals("the banked points", points, GameSession.keyCount);
        device.stop();
    }
}
