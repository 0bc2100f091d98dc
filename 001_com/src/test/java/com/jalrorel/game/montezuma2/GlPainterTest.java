package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

/**
 * The OpenGL painter. Robolectric loads javax.microedition.khronos.egl outside its sandbox, where
 * EGL has no native part, so no GL context can be made here and nothing is painted: the GL calls
 * go to a GL11 of the test's own that records them.
 */
@RunWith(RobolectricTestRunner.class)
public class GlPainterTest {
    final List<String> calls = new ArrayList<>();

    final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class[] {GL11.class},
            (proxy, method, args) -> {
                calls.add(method.getName() + (args == null ? "[]" : Arrays.deepToString(args)));
                Class<?> type = method.getReturnType();
                return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
            });

    /**
     * The GL11 stands in the field that GraphicsGL.initEgl fills with the context's GL, and the
     * matrices are set up anew, as init does for a new context.
     */
    void makeGlCurrent() throws Exception {
        Field f = GraphicsGL.class.getDeclaredField("gl");
        f.setAccessible(true);
        f.set(null, gl);
        GraphicsGL.matrixSet = false;
    }

    /** The painter runs in the wrapper's Activity; the game is not started here. */
    @Before
    public void host() {
        AppCtrl.activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void texturesArePaddedToPowersOfTwo() throws Exception {
        makeGlCurrent();
        AppCtrl.largeScreen = true;
        GameImage2 image = GameImage2.createImage(128, 33);
        new GraphicsGL().drawImage(image, 0, 0, 0);
        GlTextureImage tex = (GlTextureImage) image;
        assertEquals(128, tex.textureWidth);
        assertEquals(64, tex.textureHeight);
        assertEquals(33, tex.getHeight());
        assertTrue(tex.glTexture.hasTexture);
        // the crop covers the image, read top-down
        assertTrue(calls.contains("glTexParameteriv[3553, 35741, [0, 33, 128, -33], 0]"));
    }

    @Test
    public void projectionTakesAppCtrlsScale() throws Exception {
        makeGlCurrent();
        // a 240x160 display shows the game's 480x320, scaled by a half
        AppCtrl.chooseScreen(240, 160);
        GraphicsGL.setViewport(240, 160, false);
        GraphicsGL.ensureMatrices();
        assertTrue(calls.contains("glViewport[0, 0, 240, 160]"));
        assertTrue(calls.contains("glOrthof[0.0, 480.0, 320.0, 0.0, -1.0, 1.0]"));
    }

    @Test
    public void batchDrawsEachRunInOneCallAndFlushesWhenFull() throws Exception {
        RenderBuffer batch = fullScreenBatch();
        GlTextureImage a = texture(5);
        GlTextureImage b = texture(6);
        calls.clear();
        batch.addQuad(a, 0, 0, 10, 10, 0, 0, 0, 0);
        batch.addQuad(a, 0, 0, 10, 10, 0, 20, 0, 0);
        batch.addQuad(b, 0, 0, 10, 10, 0, 40, 0, 0);
        // the triangle batch holds 100: the 101st flushes what came before, a run of the same
        // texture or kind in one call
        for (int i = 0; i < 101; i++) {
            batch.drawLine(0, 0, 10, 0, 0, 10, 0xFF0000);
        }
        batch.drawFilledRect(0, 100, 50, 100, 0x00FF00);
        assertEquals(Arrays.asList("glBindTexture[3553, 5]", "glDrawArrays[4, 0, 12]",
                "glBindTexture[3553, 6]", "glDrawArrays[4, 0, 6]", "glDrawArrays[4, 0, 300]"), draws());
        calls.clear();
        batch.flush();
        assertEquals(Arrays.asList("glDrawArrays[4, 0, 3]", "glDrawArrays[1, 0, 2]"), draws());
    }

    @Test
    public void imageUploadedMidFrameLeavesTheNextRunsTextureBound() throws Exception {
        RenderBuffer batch = fullScreenBatch();
        GlTextureImage a = texture(5);
        batch.addQuad(a, 0, 0, 10, 10, 0, 0, 0, 0);
        batch.flush();
        batch.reset();
        // a new image is uploaded before the next run of the first one is drawn
        GraphicsGL.prepareTexture((GlTextureImage) GameImage2.createImage(10, 10));
        calls.clear();
        batch.addQuad(a, 0, 0, 10, 10, 0, 20, 0, 0);
        batch.flush();
        assertEquals(Arrays.asList("glBindTexture[3553, 5]", "glDrawArrays[4, 0, 6]"), draws());
    }

    /** A batch on a current GL context, with the 800x480 screen as viewport and clip. */
    RenderBuffer fullScreenBatch() throws Exception {
        makeGlCurrent();
        AppCtrl.largeScreen = true;
        GraphicsGL.setViewport(800, 480, false);
        new GraphicsGL().setClip(0, 0, 800, 480);
        RenderBuffer batch = new RenderBuffer();
        batch.init(gl);
        return batch;
    }

    /** The draw calls recorded, with the textures bound before them. */
    List<String> draws() {
        List<String> out = new ArrayList<>();
        for (String c : calls) {
            if (c.startsWith("glDrawArrays") || c.startsWith("glBindTexture")) {
                out.add(c);
            }
        }
        return out;
    }

    GlTextureImage texture(int id) {
        GlTextureImage t = (GlTextureImage) GameImage2.createImage(10, 10);
        GraphicsGL.prepareTexture(t);
        t.glTexture.textureId = id;
        return t;
    }
}
