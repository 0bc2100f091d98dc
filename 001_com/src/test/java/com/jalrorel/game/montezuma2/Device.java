package com.jalrorel.game.montezuma2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.vending.billing.MarketBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A user at the device: launches the manifest's launcher Activity, plays input steps
 * (tap X Y [MS] | drag X1 Y1 X2 Y2 | key NAME|CODE | back | type TEXT | wait MS | shot FILE.png, with
 * screen pixel coordinates) and looks at what the screen shows. An Activity of the app that is started
 * opens over the one below, which pauses, and steps act on the top one; one that finishes closes,
 * handing its result to the one that asked for it.
 */
class Device {
    /** The stand-in servers of stubs/, started on this machine as the host would have them, at the ports their settings name. */
    static final standin.YourCraftServer NEWS = new standin.YourCraftServer(18092, new File("stubs/standin/yourcraft"));
    static final standin.RewardsServer REWARDS = new standin.RewardsServer();
    static final standin.ScoreServer SCORES = new standin.ScoreServer();
    static final standin.StandInServer[] SERVERS = {SCORES, NEWS, REWARDS};

    /** The store's billing service, which the device's store app serves for the game's bind; null: a device without the store. */
    MarketBillingService store = new MarketBillingService(RuntimeEnvironment.getApplication());

    ActivityController<Launcher> controller;
    /** The app's Activities started over the launcher, the top last, with the intents that started them. */
    final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();
    private final List<ShadowActivity.IntentForResult> starts = new ArrayList<ShadowActivity.IntentForResult>();
    Framebuffer display;

    void start() throws Exception {
        for (standin.StandInServer server : SERVERS) {
            server.start();
        }
        // the device plays any sound file it is given as a one-second clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the phone's SMS service, as with one SIM: SmsManager hands it each SMS (Robolectric's SmsManager keeps them)
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(),
                new Class<?>[] {ISms.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));
        if (store != null) {
            // the store's service runs already, so it answers the bind at once
            shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(MarketBillingService.BIND).setPackage("com.android.vending"),
                    new ComponentName("com.android.vending", MarketBillingService.class.getName()), store);
        } else {
            // no store app: nothing answers the bind
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(MarketBillingService.BIND);
        }
        controller = Robolectric.buildActivity(Launcher.class).setup();
        View root = activity().getWindow().getDecorView();
        display = new Framebuffer(root.getWidth(), root.getHeight());
        AppCtrl.view.holder = display;
        AppCtrl.view.surfaceCreated(display);
        idle(300);
    }

    void stop() {
        while (!opened.isEmpty()) {
            close(opened.size() - 1);
        }
        controller.pause().stop().destroy();
        idle(300);
        for (standin.StandInServer server : SERVERS) {
            server.stop();
        }
    }

    Activity activity() {
        return controller.get();
    }

    /** The Activity on top. */
    Activity top() {
        return opened.isEmpty() ? activity() : opened.get(opened.size() - 1).get();
    }

    /** Closes the Activities that finished and opens those the app started. */
    private void follow() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i).get().isFinishing()) {
                close(i);
            }
        }
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(activity()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(activity().getPackageName())) {
                continue;
            }
            Activity below = top();
            try {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                opened.add(Robolectric.buildActivity(type, intent));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            starts.add(next);
            controllerOf(below).pause();
            opened.get(opened.size() - 1).setup();
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity a) {
        for (ActivityController<? extends Activity> c : opened) {
            if (c.get() == a) {
                return c;
            }
        }
        return controller;
    }

    private void close(int i) {
        boolean onTop = i == opened.size() - 1;
        ActivityController<? extends Activity> c = opened.remove(i);
        ShadowActivity.IntentForResult start = starts.remove(i);
        if (onTop) {
            c.pause();
        }
        c.stop().destroy();
        if (onTop) {
            ShadowActivity closed = shadowOf(c.get());
            if (start.requestCode >= 0) {
                shadowOf(top()).receiveResult(start.intent, closed.getResultCode(), closed.getResultIntent());
            }
            controllerOf(top()).resume();
        }
    }

    /** Runs what is posted to the UI thread for ms of real time, while the game threads go on. */
    void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            runStartedServices();
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Runs each start of a service that the app asked for, as the system does, on the main thread (Robolectric lists binds too). */
    static void runStartedServices() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue;
            }
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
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

    /** The view under v that shows this text. */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        int id = activity().getResources().getIdentifier("cuponExitButton", "id", activity().getPackageName());
        // the flyer's views come when it has loaded
        if (waitFor(() -> footer.isShown() && footer.findViewById(id) != null && footer.findViewById(id).isShown(), 15000)) {
            View close = footer.findViewById(id);
            int[] at = new int[2];
            close.getLocationInWindow(at);
            step("tap " + (at[0] + close.getWidth() / 2) + " " + (at[1] + close.getHeight() / 2));
            waitFor(() -> !footer.isShown(), 3000);
        }
    }

    /** Taps until done holds, as a user taps again where the game dropped a tap; false when it never does. */
    boolean tapUntil(int x, int y, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 5 && !done.getAsBoolean(); i++) {
            step("wait 300");
            step("tap " + x + " " + y);
            waitFor(done, 2000);
        }
        return done.getAsBoolean();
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
        return top().getWindow().getDecorView();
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
        if (top() != activity()) {
            View root = top().getWindow().getDecorView();
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            return withDialog(bmp);
        }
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
        return withDialog(bmp);
    }

    private static Bitmap withDialog(Bitmap bmp) {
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
