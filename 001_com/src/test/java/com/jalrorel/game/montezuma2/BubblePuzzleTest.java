package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The bubble puzzle behind map node 40: in the demo edition the node stays locked (it opens once
 * eight levels are won, and the demo ends at the eighth).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BubblePuzzleTest {
    @Test
    public void demoKeepsThePuzzleNodeLocked() throws Exception {
        Device device = new Device();
        Quest quest = new Quest(device);
        quest.toMap();
        MapScreen map = (MapScreen) Device.gameScreen();
        int[] node = ((int[][]) Quest.get(map, "nodeRects"))[40];
        device.step("wait 500");
        device.step("tap " + (node[0] + node[2]) / 2 + " " + (node[1] + node[3]) / 2);
        device.step("wait 500");
        assertTrue("the demo keeps node 40 locked", Device.gameScreen() == map);

        device.stop();
    }
}
