package com.jalrorel.game.montezuma2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The program's start, as README gives it: launches the manifest's launcher Activity on an
 * 800x480 screen and plays the input steps of the file that -Dplay names, one a line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Play {
    @Test
    public void play() throws Exception {
        Device device = new Device();
        device.start();
        BufferedReader in = new BufferedReader(new FileReader(System.getProperty("play", "play.txt")));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                device.step(line.trim());
            }
        }
        in.close();
        device.stop();
    }
}
