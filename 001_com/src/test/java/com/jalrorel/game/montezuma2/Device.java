package com.jalrorel.game.montezuma2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * A user at the device: launches the manifest's launcher Activity, plays input steps
 * (tap X Y [MS] | drag X1 Y1 X2 Y2 | key NAME|CODE | back | type TEXT | wait MS | shot FILE.png, with
 * screen pixel coordinates) and looks at what the screen shows.
 */
class Device {
    /** The stand-in servers of stubs/, started on this machine as the host would have them, at the ports their settings name. */
    static final standin.YourCraftServer NEWS = new standin.YourCraftServer(18092, new File("stubs/standin/yourcraft"));
    static final standin.RewardsServer REWARDS = new standin.RewardsServer();
    static final standin.ScoreServer SCORES = new standin.ScoreServer();
    static final standin.StandInServer[] SERVERS = {SCORES, NEWS, REWARDS};

    ActivityController<Launcher> controller;
    Framebuffer display;

    void start() throws Exception {
        for (standin.StandInServer server : SERVERS) {
            server.start();
        }
        // the device plays any sound file it is given as a one-second clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(Launcher.class).setup();
        View root = activity().getWindow().getDecorView();
        display = new Framebuffer(root.getWidth(), root.getHeight());
        AppCtrl.view.holder = display;
        AppCtrl.view.surfaceCreated(display);
        idle(300);
    }

    void stop() {
        controller.pause().stop().destroy();
        idle(300);
        for (standin.StandInServer server : SERVERS) {
            server.stop();
        }
    }

    Activity activity() {
        return controller.get();
    }

    /** Runs what is posted to the UI thread for ms of real time, while the game threads go on. */
    void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Idles until cond holds; false when ms passed first. */
    boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(20);
        }
        return true;
    }

    /** Makes a screen current from a thread of its own, as the MIDlet does, while the UI runs. */
    void show(final GameScreen2 screen) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                PlatformServices.getInstance(AppCtrl.midlet).setCurrentScreen(screen);
            }
        });
        t.start();
        waitFor(() -> !t.isAlive(), 10000);
    }

    /** The game's current screen and the popup over it. */
    static Object gameScreen() {
        return field("currentScreen");
    }

    static Object popup() {
        return field("currentState");
    }

    private static Object field(String name) {
        try {
            java.lang.reflect.Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first run, as a user goes it: English, the first player's name as offered, sound on. */
    void toMainMenu() throws Exception {
        waitFor(() -> gameScreen() instanceof MontezumaMenuScreen && MontezumaMenuScreen.count == 8, 20000);
        step("tap 300 210");
        waitFor(() -> popup() instanceof NameInputScreen, 5000);
        step("tap 400 446");
        waitFor(() -> gameScreen() instanceof MontezumaMenuScreen && popup() != null, 5000);
        step("tap 421 268");
        waitFor(() -> gameScreen() instanceof MontezumaMenuScreen && popup() == null, 5000);
    }

    /** Closes the rewards SDK's flyer, which shows in the footer over the bottom of the game, by its close button. */
    void closeFlyer() throws Exception {
        View footer = activity().findViewById(AppCtrl.FOOTER_ID);
        View close = footer.findViewById(activity().getResources().getIdentifier("cuponExitButton", "id",
                activity().getPackageName()));
        if (waitFor(() -> footer.isShown() && close != null && close.isShown(), 15000)) {
            int[] at = new int[2];
            close.getLocationInWindow(at);
            step("tap " + (at[0] + close.getWidth() / 2) + " " + (at[1] + close.getHeight() / 2));
            waitFor(() -> !footer.isShown(), 3000);
        }
    }

    void step(String line) throws Exception {
        String[] a = line.split("\\s+", 2);
        String[] n = a.length > 1 ? a[1].split("\\s+") : new String[0];
        if (a[0].equals("tap")) {
            touch(MotionEvent.ACTION_DOWN, i(n[0]), i(n[1]));
            if (n.length > 2) {
                // the finger rests MS ms
                idle(i(n[2]));
            }
            touch(MotionEvent.ACTION_UP, i(n[0]), i(n[1]));
        } else if (a[0].equals("drag")) {
            int x1 = i(n[0]), y1 = i(n[1]), x2 = i(n[2]), y2 = i(n[3]);
            touch(MotionEvent.ACTION_DOWN, x1, y1);
            for (int s = 1; s <= 5; s++) {
                touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * s / 5, y1 + (y2 - y1) * s / 5);
            }
            touch(MotionEvent.ACTION_UP, x2, y2);
        } else if (a[0].equals("key")) {
            key(n[0].matches("\\d+") ? i(n[0]) : KeyEvent.keyCodeFromString("KEYCODE_" + n[0]));
        } else if (a[0].equals("back")) {
            key(KeyEvent.KEYCODE_BACK);
        } else if (a[0].equals("type")) {
            View focus = target().findFocus();
            if (focus instanceof EditText) {
                ((EditText) focus).append(a.length > 1 ? a[1] : "");
            }
        } else if (a[0].equals("wait")) {
            idle(i(n[0]));
        } else if (a[0].equals("shot")) {
            shot(new File(n[0]));
        }
        idle(100);
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }

    /** The window on top: a shown dialog, else the Activity's. */
    View target() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            return d.getWindow().getDecorView();
        }
        return activity().getWindow().getDecorView();
    }

    void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        target().dispatchTouchEvent(e);
        e.recycle();
    }

    void key(int code) {
        View v = target();
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** What the screen shows: the view's last frame, and a shown dialog over it. */
    Bitmap screen() {
        Bitmap bmp;
        synchronized (display) {
            bmp = display.bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        // the app's views over the game (the rewards SDK's bar and footer)
        ViewGroup content = (ViewGroup) AppCtrl.view.getParent();
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v != AppCtrl.view && v.getVisibility() == View.VISIBLE) {
                Canvas c = new Canvas(bmp);
                c.translate(v.getLeft(), v.getTop());
                v.draw(c);
            }
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            View dv = d.getWindow().getDecorView();
            Canvas c = new Canvas(bmp);
            c.translate((bmp.getWidth() - dv.getWidth()) / 2, (bmp.getHeight() - dv.getHeight()) / 2);
            dv.draw(c);
        }
        return bmp;
    }

    void shot(File file) throws Exception {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        screen().compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
