package com.jalrorel.game.montezuma2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telbevio.sdk.TelbeVio;
import com.telbevio.sdk.ZeeBarType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Host of the J2ME wrapper. The launcher Activity creates it and hands it every lifecycle call; it
 * builds the screen, picks the resource folder and the scale, and runs the MIDlet that the MIDlet
 * properties resource names. The MIDlet's own calls run on one MIDlet thread, never on the UI
 * thread, because startApp may block until the host has started.
 */
public class AppCtrl {
    /** The game's logical size at scale 1; smaller displays are scaled down to it. */
    private static final int BASE_WIDTH = 480;
    private static final int BASE_HEIGHT = 320;
    /** Id of the footer container that the rewards SDK fills. */
    public static final int FOOTER_ID = 291;
    /** The rewards SDK's card comes this long after the start, once the SDK has had its settings. */
    static final int FLYER_DELAY = 3000;

    public static Activity activity;
    public static AppCtrl instance;
    public static GameBase midlet;
    public static GameSurfaceView view;
    public static GameScreen2 scene;
    public static GameScreen screen;

    public static int displayWidth;
    public static int displayHeight;
    public static int screenWidth;
    public static int screenHeight;
    public static boolean scaleEnabled = false;
    public static float scaleX = 1f;
    public static float scaleY = 1f;
    /** Set only by the OpenGL view, which draws the game at screenWidth x screenHeight. */
    public static boolean largeScreen = false;
    /** Index of the chosen folder in GameConfig.assetFolders, -1 for a display too small. */
    public static int screenProfile = 0;
    public static String resourcePrefix = "";
    public static volatile boolean paused = false;
    public static final int sdkVersion = Build.VERSION.SDK_INT;

    /** The rewards SDK's bar; it is ready only when the SDK put a bar here. */
    public static View zeeBar;
    public static boolean zeeReady = false;
    public static int delay = 0;
    public static int pointerX;
    public static int pointerY;
    /** Prefix of the locale name handed to updateLocale. */
    public static byte[] langPrefix = {};

    /** Analytics of the game; the MIDlet stops it when it is destroyed. */
    public GameEngine engine = new GameEngine();

    private static final Vector listeners = new Vector();
    private static volatile boolean started = false;

    /** Lifecycle calls to the MIDlet run in this order on one thread. */
    private final Vector midletCalls = new Vector();
    private Thread midletThread;
    private Bundle restoredState;
    private Intent result;
    private boolean waitingResult;
    private volatile boolean destroyed;

    public AppCtrl(Activity act) {
        activity = act;
        instance = this;
    }

    public void onCreate(Bundle bundle) {
        restoredState = bundle;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = Math.max(dm.widthPixels, dm.heightPixels);
        displayHeight = Math.min(dm.widthPixels, dm.heightPixels);
        chooseScreen(displayWidth, displayHeight);

        RelativeLayout root = new RelativeLayout(activity);
        // The largest profile is the game's large-screen mode, which the OpenGL view paints.
        view = screenProfile == 6 ? new MidletViewOGL(activity) : new GameView(activity);
        root.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The footer container of the rewards SDK lies over the bottom of the game.
        LinearLayout footer = new LinearLayout(activity);
        footer.setId(FOOTER_ID);
        RelativeLayout.LayoutParams fp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(footer, fp);
        // The rewards SDK's bar, hidden until the game shows it (postState).
        zeeBar = TelbeVio.createBar(activity, ZeeBarType.TOP);
        zeeBar.setVisibility(View.GONE);
        root.addView(zeeBar);
        zeeReady = true;
        new Handler().postDelayed(new FlyerLoadTask(), FLYER_DELAY);
        activity.setContentView(root);
        view.requestFocus();
        view.setCanvasSize(screenWidth, screenHeight);

        BillingManager.startBilling();
        midletThread = new Thread(new Runnable() {
            public void run() {
                runMidletCalls();
            }
        }, "MIDlet");
        midletThread.start();
        post(new Runnable() {
            public void run() {
                midlet = createMidlet();
                started = true;
                restoreState();
            }
        });
    }

    /**
     * Logical size and scale: a display smaller than BASE_WIDTH x BASE_HEIGHT is drawn scaled
     * down to it; below half of it the device is not supported.
     */
    static void chooseScreen(int w, int h) {
        float scale = Math.min(1f, Math.min((float) w / BASE_WIDTH, (float) h / BASE_HEIGHT));
        scaleEnabled = scale < 1f;
        scaleX = scale;
        scaleY = scale;
        screenWidth = (int) (w / scale);
        screenHeight = (int) (h / scale);
        if (scale < 0.5f) {
            screenProfile = -1;
            resourcePrefix = GameConfig.assetFolders[0];
        } else {
            // Folders run from small to large screens; the width picks one.
            screenProfile = screenWidth >= 1100 ? 6 : screenWidth >= 800 ? 5 : 4;
            resourcePrefix = GameConfig.assetFolders[screenProfile];
        }
    }

    /** The MIDlet class is the third field of the MIDlet-1 property. */
    private static GameBase createMidlet() {
        try {
            String entry = new _EMPTY_MIDLET_().getManifestValue("MIDlet-1");
            String name = entry.substring(entry.lastIndexOf(',') + 1).trim();
            return (GameBase) Class.forName(name).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("MIDlet-1 names no MIDlet", e);
        }
    }

    private void post(Runnable call) {
        synchronized (midletCalls) {
            midletCalls.addElement(call);
            midletCalls.notifyAll();
        }
    }

    private void runMidletCalls() {
        while (true) {
            Runnable call;
            synchronized (midletCalls) {
                while (midletCalls.isEmpty()) {
                    // After the MIDlet's destroy call has run, the thread ends.
                    if (destroyed) {
                        return;
                    }
                    try {
                        midletCalls.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                call = (Runnable) midletCalls.elementAt(0);
                midletCalls.removeElementAt(0);
            }
            try {
                call.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    public void onStart() {
    }

    public void onResume() {
        paused = false;
        for (int i = 0; i < listeners.size(); i++) {
            ((Pausable) listeners.elementAt(i)).resume();
        }
        post(new Runnable() {
            public void run() {
                midlet.changeState(1);
            }
        });
    }

    public void onPause() {
        paused = true;
        for (int i = 0; i < listeners.size(); i++) {
            ((Pausable) listeners.elementAt(i)).pause();
        }
        post(new Runnable() {
            public void run() {
                midlet.changeState(2);
            }
        });
    }

    public void onStop() {
    }

    /** The MIDlet is destroyed as the last call of the MIDlet thread. */
    public void onDestroy() {
        if (!destroyed) {
            BillingManager.stopBilling();
            synchronized (midletCalls) {
                post(new Runnable() {
                    public void run() {
                        midlet.setPaused(true);
                    }
                });
                destroyed = true;
            }
        }
    }

    /** StateSaveable's names are the other way round: restoreState writes the state. */
    public void onSaveInstanceState(Bundle bundle) {
        if (Application.hibernateListener != null) {
            Application.hibernateListener.restoreState(bundle);
        }
    }

    /** The listener's saveState keeps the state saved before a restart. */
    static void restoreState() {
        if (Application.hibernateListener != null && started && instance.restoredState != null) {
            Application.hibernateListener.saveState(instance.restoredState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        synchronized (this) {
            result = resultCode == Activity.RESULT_OK ? data : null;
            waitingResult = false;
            notifyAll();
        }
    }

    public void onSensorChanged(SensorEvent event) {
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Ends the Activity; the launcher then destroys the MIDlet. */
    public void finishActivity() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.finish();
            }
        });
    }

    /**
     * Starts an activity and blocks the calling thread until its result is back: the result's
     * Intent, or null when it was cancelled.
     */
    public static Intent startActivityForResultSync(Intent intent) {
        synchronized (instance) {
            instance.waitingResult = true;
            instance.result = null;
            activity.startActivityForResult(intent, 1);
            while (instance.waitingResult) {
                try {
                    instance.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            return instance.result;
        }
    }

    public static boolean isStarted() {
        return started;
    }

    /** Resources come from assets: the chosen screen folder first, then the root. */
    public static InputStream openResource(String path) {
        for (String name : assetNames(path)) {
            try {
                return activity.getAssets().open(name);
            } catch (IOException e) {
            }
        }
        return null;
    }

    public static AssetFileDescriptor openAssetFd(String path) {
        for (String name : assetNames(path)) {
            try {
                return activity.getAssets().openFd(name);
            } catch (IOException e) {
            }
        }
        return null;
    }

    private static String[] assetNames(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        return new String[] {resourcePrefix + name, name};
    }

    public static void addListener(Pausable listener) {
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public static void removeListener(Pausable listener) {
        listeners.removeElement(listener);
    }

    /** The demo edition's limits stay on: this host runs the demo. */
    public static boolean checkDemoFlag() {
        return true;
    }

    /** Offers the full edition in the store. */
    public static void notifyPurchase() {
        midlet.openUrl("market://details?id=" + activity.getPackageName());
    }

    /** The demo is over: the app ends. */
    public static void notifyTimeEnded() {
        instance.finishActivity();
    }

    /** Shows the SDK bar at the given top margin, or hides it. */
    public static void postState(boolean visible, int x, int y) {
        delay = y;
        activity.runOnUiThread(new BannerVisibilityTask(visible));
    }

    public static void requestGc() {
        System.gc();
    }

    /** The points of a finished level go to the rewards SDK. */
    public static void setPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
        activity.runOnUiThread(new PointsSubmitTask());
    }

    /** The Activity's resources follow the game's language. */
    public static void updateLocale(String name) {
        android.content.res.Configuration config = activity.getResources().getConfiguration();
        config.locale = new java.util.Locale(name);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    public static GameScreen getCurrentCanvas() {
        return screen;
    }
}
