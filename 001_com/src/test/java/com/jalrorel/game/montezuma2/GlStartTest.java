package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * From the launcher on a large screen: AppCtrl picks the OpenGL view. Robolectric has no OpenGL,
 * so its render thread ends at once and nothing is painted; the game goes on without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class GlStartTest {
    @Test
    public void largestProfileRunsTheGameThroughTheOpenGlView() throws Exception {
        Device device = new Device();
        device.start();
        assertEquals(6, AppCtrl.screenProfile);
        assertTrue(AppCtrl.view instanceof MidletViewOGL);
        assertTrue(AppCtrl.largeScreen);
        // the game loads in its large-screen mode, and its loop goes on handing frames to the view
        assertTrue(device.waitFor(() -> GameCanvas.initialized, 20000));
        final long frame = GameSession.startTimeMs;
        assertTrue(device.waitFor(() -> GameSession.startTimeMs != frame, 5000));
        assertTrue(LayoutConfig.enabled);
        assertEquals(1280, AppCtrl.getCurrentCanvas().getWidth());
        // its images are textures, its art and fonts those of the large-screen profile
        assertTrue(GameSession.menuBackImage instanceof GlTextureImage);
        int glyphs = AppCtrl.activity.getAssets().open("f0/font_0.dat").read();
        assertEquals(glyphs, GameSession.stages[0].charset.length());
        device.stop();
    }
}
