package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * The online account, behind the demo's check (the test sets langIndex as YCRT with WJ give it in
 * the full edition): a won level's score goes to the score server from the map; Exit after a game
 * logs in through the account's questions and shows the result before the exit question; Profiles'
 * fourth button lists the account's items; the score table fetches the server's ranks with the
 * player's own row, and shows the error text when the server does not answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class AccountTest {
    final Device device = new Device();
    final Quest quest = new Quest(device);

    static MenuItem2 dialog(int style) {
        // the popup is read once: the game's thread may close it in between
        Object p = Device.popup();
        return p instanceof MenuItem2 && ((MenuItem2) p).styleType == style ? (MenuItem2) p : null;
    }

    /** Waits for the dialog of this style on the screen and taps its button i. */
    MenuItem2 answer(int style, int button) throws Exception {
        assertTrue("dialog " + style, device.waitFor(() -> dialog(style) != null, 5000));
        MenuItem2 d = dialog(style);
        quest.tapPopup(button);
        assertTrue(device.waitFor(() -> Device.popup() != d, 3000));
        return d;
    }

    boolean tapBox(int[] b, java.util.function.BooleanSupplier done) throws Exception {
        return quest.tap((b[0] + b[2]) / 2, (b[1] + b[3]) / 2, done);
    }

    void shot(int style, String name) throws Exception {
        assertTrue("dialog " + style, device.waitFor(() -> dialog(style) != null, 5000));
        device.step("wait 300");
        device.shot(new File("target/shots/account-" + name + ".png"));
    }

    @Test
    public void accountSubmitsLogsInAndRanks() throws Exception {
        // the local tables (a device without the store, see LocalScoresTest)
        device.store = null;
        device.start();
        // once the game has set its config (the language list shows), before the profiles screen is made
        assertTrue(device.waitFor(() -> MontezumaMenuScreen.count == 8, 20000));
        LocalizedStrings.langIndex = 2;
        device.toMainMenu();
        device.closeFlyer();
        assertTrue(quest.tap(240, 80, () -> Device.gameScreen() instanceof MapScreen));
        // another device's player on the server
        new URL("http://127.0.0.1:18091/scores?act=score&mode=0&uid=7&name=ANNA&score=99999").openStream().close();

        // the won level's score, offered from the map and sent without logging in
        quest.winLevel(0);
        assertTrue(GameSession.goldCount > 0);
        shot(7, "map");
        assertTrue(dialog(7).description.contains("" + GameSession.goldCount));
        answer(7, 0);
        answer(8, 1);
        shot(9, "map-sent");
        assertEquals(LocalizedStrings.get("er0"), answer(9, 0).description);

        // Exit after a game: the account's question, the login question, the result, then the exit question
        assertTrue(quest.tap(765, 462, () -> Device.gameScreen() instanceof MontezumaMenuScreen));
        assertTrue(quest.tap(765, 462, () -> Device.popup() != null));
        assertEquals(LocalizedStrings.get("T522"), answer(10, 0).description);
        assertFalse(GameSession.activeSave.unlocked);
        answer(8, 0);
        shot(9, "exit-login");
        assertEquals(LocalizedStrings.get("er0"), answer(9, 0).description);
        assertTrue("the save is linked", GameSession.activeSave.unlocked);
        answer(1, 1);
        // a linked save goes straight on
        assertTrue(quest.tap(765, 462, () -> dialog(10) != null));
        answer(10, 0);
        answer(9, 0);
        answer(1, 1);

        // Profiles' fourth button: the account's items
        assertTrue(quest.tap(352, 291, () -> Device.gameScreen() instanceof MainMenu));
        device.step("wait 300");
        assertTrue(tapBox(((MainMenu) Device.gameScreen()).tiles[5], () -> dialog(3) != null));
        MenuItem2 items = dialog(3);
        int[] ids = new int[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = ((ItemSprite) items.items[i]).startFrame;
        }
        assertArrayEquals("linked: log in again, the web page, close", new int[] {504, 505, 3}, ids);
        shot(3, "profiles");
        answer(3, 2);
        assertTrue(quest.tap(765, 462, () -> Device.gameScreen() instanceof MontezumaMenuScreen));

        // the score table fetches the server's ranks (with langIndex 2 it opens the web's table instead)
        LocalizedStrings.langIndex = 1;
        assertTrue(quest.tap(275, 291, () -> Device.gameScreen() instanceof HighScoreTable));
        HighScoreTable table = (HighScoreTable) Device.gameScreen();
        device.step("wait 500");
        device.shot(new File("target/shots/account-scores.png"));
        assertTrue(tapBox(table.tiles[1], () -> (Boolean) Quest.get(table, "finished")));
        assertEquals(2, Account2.entryCount);
        assertArrayEquals(new String[] {"ANNA", GameSession.activeSave.name}, Arrays.copyOf(Account2.names, 2));
        assertArrayEquals(new int[] {99999, GameSession.goldCount}, Arrays.copyOf(Account2.scores, 2));
        assertTrue("the player's own row", Account2.ownEntry[1] && !Account2.ownEntry[0]);
        device.step("wait 500");
        device.shot(new File("target/shots/account-ranks.png"));

        Device.SCORES.stop();
        assertTrue(quest.tap(400, 72, () -> !(Boolean) Quest.get(table, "finished")));
        assertTrue(tapBox(table.tiles[1], () -> dialog(1) != null));
        assertEquals(LocalizedStrings.get("er" + Account2.NO_ANSWER), dialog(1).description);
        shot(1, "scores-error");
        device.stop();

        // each text these screens read is in t0, in English and German
        java.util.Set<String> keys = new java.util.HashSet<String>();
        DataInputStream t0 = new DataInputStream(new FileInputStream("001_com/src/main/assets/t0"));
        while (t0.available() > 0) {
            String line = t0.readUTF();
            keys.add(line.substring(0, line.indexOf(':')));
        }
        t0.close();
        for (String key : new String[] {"T502", "T503", "T504", "T505", "T513", "T514", "T515", "T522", "YCR_TXT", "T314", "er0", "er1"}) {
            assertTrue(key, keys.contains(key + "_en") && keys.contains(key + "_de"));
        }
    }
}
