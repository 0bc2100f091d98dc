package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/**
 * The rules under the score tables: a local table keeps the ten best, the best first, and a listed
 * player moves only up; the score client sends scores to the server that GLOB_SCR_URL names and
 * reads back its ranks, and with no server it gives the code whose message the game shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ScoreRulesTest {
    static void play(String name, int key, int score) {
        GameSession.activeSave = new SaveRecord(name, 0);
        GameSession.activeSave.sessionKey = Integer.toString(key);
        GameSession.playerProfile.addScore(1, score);
    }

    static int[] endless() {
        return HighScoreTable.scores[1].clone();
    }

    @Test
    public void tablesKeepOrderAndCutAndServerRanks() throws Exception {
        Device device = new Device();
        // without the store's billing the game sets up its SMS offers, which turn the web's global table off
        device.store = null;
        device.start();
        device.toMainMenu();
        SaveRecord player = GameSession.activeSave;

        for (int i = 1; i <= 11; i++) {
            play("P" + i, i, i * 10);
        }
        assertArrayEquals("the ten best, the best first", new int[] {110, 100, 90, 80, 70, 60, 50, 40, 30, 20}, endless());
        play("TIE", 50, 60);
        assertEquals("a new score equal to one listed goes below it", "P6", HighScoreTable.playerNames[1][5]);
        assertEquals("TIE", HighScoreTable.playerNames[1][6]);
        assertEquals("the last row is cut", 30, HighScoreTable.scores[1][9]);
        play("P2", 2, 25);
        assertFalse("a score below the ten is not listed", Arrays.asList(HighScoreTable.playerNames[1]).contains("P2"));
        play("P5", 5, 10);
        assertEquals("a listed player's lower score changes nothing", 50, HighScoreTable.scores[1][7]);
        play("P5", 5, 95);
        assertArrayEquals(new int[] {110, 100, 95, 90, 80, 70, 60, 60, 40, 30}, endless());
        assertEquals("P5", HighScoreTable.playerNames[1][2]);
        assertEquals("a listed player has one row", 1, Arrays.stream(HighScoreTable.playerNames[1]).filter("P5"::equals).count());

        GameSession.activeSave = player;
        Quest quest = new Quest(device);
        assertTrue(quest.tap(275, 291, () -> Device.gameScreen() instanceof HighScoreTable));
        assertTrue(quest.tap(400, 72, () -> Quest.num(Device.gameScreen(), "tableIndex") == 1));
        device.step("wait 500");
        device.shot(new File("target/shots/scores-endless.png"));

        // other devices' players, then this one
        Account2.seed = 7;
        GameSession.activeSave = new SaveRecord("ANNA", 0);
        assertEquals(0, Account2.submitScore(0, 300));
        Account2.seed = 8;
        GameSession.activeSave = new SaveRecord("BOB", 0);
        assertEquals(0, Account2.submitScore(0, 100));
        Account2.seed = 9;
        GameSession.activeSave = player;
        assertEquals(0, Account2.submitScore(0, 200));
        assertEquals(0, Account2.submitScore(0, 150));
        assertEquals(0, Account2.submitTable(0));
        assertEquals(3, Account2.entryCount);
        assertArrayEquals(new String[] {"ANNA", player.name, "BOB"}, Arrays.copyOf(Account2.names, 3));
        assertArrayEquals(new int[] {1, 2, 3}, Arrays.copyOf(Account2.ranks, 3));
        assertArrayEquals("the best score a player sent", new int[] {300, 200, 100}, Arrays.copyOf(Account2.scores, 3));
        assertTrue("the player's own row", Account2.ownEntry[1] && !Account2.ownEntry[0] && !Account2.ownEntry[2]);

        Device.SCORES.stop();
        int result = Account2.submitTable(0);
        assertEquals(Account2.NO_ANSWER, result);
        assertEquals(0, Account2.entryCount);
        assertNotEquals("the game has its message for the code", "er" + result, LocalizedStrings.get("er" + result));
        device.stop();
    }
}
