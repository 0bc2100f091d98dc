package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** A won quest level's score shows in the local table that menu Scores opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LocalScoresTest {
    @Test
    public void wonLevelsScoreShowsInTheLocalTable() throws Exception {
        Device device = new Device();
        // without the store's billing the game sets up its SMS offers, which turn the web's global table off
        device.store = null;
        Quest quest = new Quest(device);
        quest.toMap();
        quest.winLevel(0);
        int score = GameSession.goldCount;
        assertTrue("the level scored", score > 0);
        assertTrue(quest.tap(765, 462, () -> Device.gameScreen() instanceof MontezumaMenuScreen));
        assertTrue("menu Scores", quest.tap(275, 291, () -> Device.gameScreen() instanceof HighScoreTable));
        assertEquals("the player heads the quest table", Integer.parseInt(GameSession.activeSave.sessionKey),
                HighScoreTable.playerIds[0][0]);
        assertEquals(score, HighScoreTable.scores[0][0]);
        device.step("wait 500");
        device.shot(new File("target/shots/scores-quest.png"));
        device.stop();
    }
}
