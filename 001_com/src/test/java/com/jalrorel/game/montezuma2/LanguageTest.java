package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Settings, Language, Deutsch: the menu's strings switch to the German set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LanguageTest {
    @Test
    public void anotherLanguageSwitchesTheStrings() throws Exception {
        Device device = new Device();
        device.start();
        device.toMainMenu();
        assertEquals("Settings", LocalizedStrings.get("T4"));
        device.step("tap 40 291");
        assertTrue(device.waitFor(() -> MontezumaMenuScreen.count == 3, 3000));
        device.step("tap 140 201");
        assertTrue("the language list", device.waitFor(() -> MontezumaMenuScreen.count == 8, 3000));
        device.step("tap 495 210");
        assertTrue(device.waitFor(() -> "Optionen".equals(LocalizedStrings.get("T4")), 3000));
        assertEquals("de", LocalizedStrings.get("langID"));
        device.shot(new File("target/shots/language-de.png"));
        device.stop();
    }
}
