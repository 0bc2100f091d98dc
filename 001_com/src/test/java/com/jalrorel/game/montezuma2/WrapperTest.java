package com.jalrorel.game.montezuma2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

/** The wrapper's jobs, with AppCtrl hosting them as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WrapperTest {
    final Device device = new Device();

    /** A Canvas that paints a fixed picture and records its input. */
    static class TestCanvas extends GameScreen {
        final Vector events = new Vector();

        protected void paint(AbstractGraphics g) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xFF0000);
            g.fillRect(10, 10, 100, 50);
            g.setColor(0x0000FF);
            g.drawLine(0, 200, 300, 200);
            g.setColor(0x00AA00);
            g.drawRect(200, 100, 80, 60);
            g.setColor(0x000000);
            g.drawString("Hello", 300, 20, 20);
            int[] px = new int[20 * 20];
            java.util.Arrays.fill(px, 0xFFFFCC00);
            g.drawImage(GameImage2.createRGBImage(px, 20, 20, true), 400, 250, 0);
        }

        protected void onKeyPressed(int keyCode) {
            events.add("key " + keyCode);
        }

        protected void onPointerPressed(int x, int y) {
            events.add("press " + x + " " + y);
        }

        protected void onPointerReleased(int x, int y) {
            events.add("release " + x + " " + y);
        }
    }

    @Before
    public void start() throws Exception {
        device.start();
        assertTrue(device.waitFor(() -> AppCtrl.isStarted(), 10000));
        // the game's MIDlet shows its own canvas first; the test's screens come after it, and the
        // game's loop stops painting
        device.waitFor(() -> AppCtrl.getCurrentCanvas() != null, 20000);
        GameCanvas.running = false;
    }

    @After
    public void stop() {
        device.stop();
    }

    @Test
    public void canvasPaintsColourLinesRectanglesTextAndImage() throws Exception {
        TestCanvas canvas = new TestCanvas();
        device.show(canvas);
        canvas.show();
        device.shot(new File("target/shots/wrapper-canvas.png"));
        Bitmap b = device.screen();
        assertEquals(0xFFFF0000, b.getPixel(50, 30));
        assertEquals(0xFFFFFFFF, b.getPixel(150, 30));
        // hairlines may be blended with the white around them
        int line = b.getPixel(150, 200);
        assertTrue("blue line", (line & 0xFF) > 0xC0 && (line >> 16 & 0xFF) < 0x90);
        int edge = b.getPixel(200, 130);
        assertTrue("green outline", (edge >> 8 & 0xFF) > 0xA0 && (edge >> 16 & 0xFF) < 0x90);
        assertEquals(0xFFFFFFFF, b.getPixel(240, 130));
        assertEquals(0xFFFFCC00, b.getPixel(410, 260));
        int dark = 0;
        for (int x = 300; x < 360; x++) {
            for (int y = 20; y < 40; y++) {
                if ((b.getPixel(x, y) & 0xFF) < 0x80) {
                    dark++;
                }
            }
        }
        assertTrue("text shows", dark > 20);
    }

    @Test
    @Config(qualifiers = "w240dp-h160dp-land-mdpi")
    public void keyAndTouchReachTheCanvasScaled() {
        assertEquals(0.5f, AppCtrl.scaleX, 0.001f);
        TestCanvas canvas = new TestCanvas();
        device.show(canvas);
        assertEquals(480, canvas.getWidth());
        device.touch(MotionEvent.ACTION_DOWN, 100, 60);
        device.touch(MotionEvent.ACTION_UP, 100, 60);
        device.key(KeyEvent.KEYCODE_5);
        device.key(KeyEvent.KEYCODE_STAR);
        device.key(KeyEvent.KEYCODE_DPAD_UP);
        device.key(KeyEvent.KEYCODE_BACK);
        device.key(KeyEvent.KEYCODE_MENU);
        assertEquals("[press 200 120, release 200 120, key 53, key 42, key 19, key 1048560, key 1048561]",
                canvas.events.toString());
    }

    @Test
    public void recordIsReadBackAfterTheStoreIsReopened() throws Exception {
        byte[] data = {1, 2, 3, 42};
        RecordStore rs = RecordStore.open("wrapper-test", true);
        int id = rs.addRecord(data, 0, data.length);
        rs.close();
        rs = RecordStore.open("wrapper-test", false);
        assertArrayEquals(data, rs.readRecord(id));
        rs.close();
    }

    @Test
    public void httpRequestThroughConnectorReachesAServerHere() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ping", exchange -> {
            byte[] answer = ("pong " + exchange.getRequestMethod()).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        try {
            HttpRequest c = (HttpRequest) HttpConnector.open(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/ping", 1);
            c.setRequestMethod("GET");
            assertEquals(200, c.getResponseCode());
            DataInputStream in = c.openStream();
            byte[] got = new byte[(int) c.getTime()];
            in.readFully(got);
            c.close();
            assertEquals("pong GET", new String(got, "UTF-8"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void formHandsTheTypedTextToItsCommandListener() throws Exception {
        final String[] got = new String[1];
        final WidgetContainer form = new WidgetContainer("Name");
        final EditTextField field = new EditTextField("Your name", "", 20, 0);
        form.addChild(field);
        final Command ok = new Command("OK", 4, 1);
        form.checkInput(ok);
        form.setListener(new CommandListener() {
            public void onCommand(Command c, GameScreen2 s) {
                got[0] = (c == ok && s == form) ? field.getText2() : "wrong command";
            }
        });
        device.show(form);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        field.editText.requestFocus();
        device.step("type Ada");
        Device.find(dialog.getWindow().getDecorView(), "OK").performClick();
        device.idle(100);
        assertEquals("Ada", got[0]);
    }
}
