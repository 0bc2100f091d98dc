/*
 * Starts the game on its Android host and carries some state across process death. initialize
 * waits for the host to report ready. It then shows a blocking incompatibility dialog when the
 * host flags one, registers a hibernate listener and loads translated strings. saveState and
 * restoreState carry an open achievement-sharing screen through a Bundle that HibernateListener
 * writes and keeps. The dialog runs on its own looper thread, which shares the volatile dialog,
 * handler and running fields with the methods here that poll them. getPref decodes a packed
 * preferences resource once into a lookup cache.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import javax.microedition.midlet.AppCtrl;
import javax.microedition.midlet.Application;

public final class AppBootstrap {
    private static Hashtable prefsCache;
    /**
     * Turned into Strings where used; index 1 is the key name passed to
     * LicenseCheckThread.loadConfig.
     */
    private static final byte[][] keyNames = {{83, 85, 67, 75}, {75, 67, 85, 83}, {65, 68, 95}};
    /**
     * Shared by loadConfig and by the app-title decryption, so both must see the same value.
     */
    private static int seed = 232;
    /**
     * Cleared by the dialog thread once its looper ends; showIncompatibleDialog spins on it until
     * then.
     */
    static volatile boolean running = true;
    /**
     * Both are set by IncompatibleDialogThread while its dialog is up and set back to null when
     * its looper quits.
     */
    static volatile AlertDialog dialog = null;
    static volatile Handler handler = null;
    /**
     * Only guards the start of the dialog thread.
     */
    private static volatile Object lock = new Object();
    private static HibernateListener hibernateListener;

    private static byte[] base64Reverse;
    private static char[] base64Alphabet;

    /**
     * The result is cast, so an object of another type fails with ClassCastException.
     */
    public static final javax.microedition.a.h loadObject(String url) throws IOException {
        return (javax.microedition.a.h) javax.microedition.a.c.a(url, 3);
    }

    public static final javax.microedition.marketbilling.a createBilling() {
        return javax.microedition.marketbilling.c.a(new BillingListener());
    }

    public static final InputStream openResource(String path) {
        return AppCtrl.a(path);
    }

    /**
     * Failures in loading, title setup or config loading are all swallowed. The two assignments
     * after the try therefore run in every case and overwrite the entry under the scrambled key
     * and checksum slot 4.
     */
    public static final void loadTranslations() {
        try {
            Localization.loadStrings("translate", true);
            initAppTitle();
            LicenseCheckThread.loadConfig(Localization.strings, new String(keyNames[1]), seed);
        } catch (Exception ex) {
        }
        Localization.strings.put(new String(PlayerSelectScreen.scrambledKey), "-12433");
        Localization.checksums[4] = -12433;
    }

    public static final String getNetworkOperator2() {
        // Needs AppCtrl.m to be an Android Context with a telephony service.
        return ((TelephonyManager) AppCtrl.m.getSystemService("phone")).getNetworkOperator();
    }

    /**
     * With appEnabled set, g.f() runs once for each step the amount is inside 40 of either end;
     * amount 5 gives 35 calls. Otherwise g.e gets 255 - 25 * distance within 10 of either end;
     * amount 9 gives 30. Amounts in the middle do nothing.
     */
    public static void applyFade(int amount, javax.microedition.lcdui.r g) {
        if (ScreenConfig.appEnabled) {
            if (amount < 40) {
                for (int n = 40 - amount; n > 0; --n) {
                    g.f();
                }
            } else if (GameMain.maxEnergy - amount < 40) {
                for (int n = 40 - (GameMain.maxEnergy - amount); n > 0; --n) {
                    g.f();
                }
            }
        } else if (amount < 10) {
            g.e(255 - amount * 25, 0, 0, 0);
        } else if (GameMain.maxEnergy - amount < 10) {
            g.e(255 - (GameMain.maxEnergy - amount) * 25, 0, 0, 0);
        }
    }

    public static void initialize() {
        // Polls every 30 ms with no timeout, so startup stalls until AppCtrl.h() returns true.
        while (!AppCtrl.h()) {
            try {
                Thread.sleep(30L);
            } catch (Exception ex) {
            }
        }
        if (AppCtrl.v == -1) {
            // showIncompatibleDialog blocks until the user closes the dialog, so registration and
            // loading only follow after that.
            try {
                showIncompatibleDialog();
            } catch (Exception ex) {
            }
        }
        registerHibernateListener();
        loadTranslations();
    }

    public static void registerHibernateListener() {
        hibernateListener = new HibernateListener();
        Application.hibernateListenerSet(hibernateListener);
    }

    /**
     * Records state only while the share widget is active during gameplay. The keys must match the
     * ones restoreState reads.
     */
    static void saveState(Bundle bundle) {
        boolean needRestore;
        if (ShareWidget.isActive() && MainCanvas.isInGameplay()) {
            needRestore = true;
        } else {
            needRestore = false;
        }

        bundle.putBoolean("need_restore", needRestore);
        if (needRestore) {
            bundle.putInt("award_nom", AchievementScreen.pendingIndex);
            bundle.putInt("award_tab", GameMain.worldState.tab);
            bundle.putInt("award_scrolly", GameMain.worldState.scrollY);
        }
    }

    /**
     * Returns true only when the saved flag is set and the share widget becomes active again. In
     * that case it rebuilds the menu and sound state and reopens the world state. Both inner
     * branches clear the saved state so it is used once, but a stored false flag leaves it in
     * place.
     */
    public static boolean restoreState() {
        boolean result;
        if (hibernateListener != null && hibernateListener.restored) {
            Bundle saved = hibernateListener.savedState;
            if (saved.getBoolean("need_restore", false)) {
                AchievementScreen.resetIndex = saved.getInt("award_nom");
                AchievementScreen.savedIndex = saved.getInt("award_tab");
                AchievementScreen.savedScroll = saved.getInt("award_scrolly");
                ShareWidget.buildLink(AchievementScreen.resetIndex);
                String text = Localization.get("snTextAch");
                // The first "%" is replaced with the string keyed "T" + (2 * index + 125); index 3
                // gives "T131".
                int pct = text.indexOf("%");
                String text1;
                if (pct != -1) {
                    text1 = text.substring(0, pct) + Localization.get("T" + ((AchievementScreen.resetIndex << 1) + 125)) + text.substring(pct + "%".length());
                } else {
                    text1 = text;
                }
                ShareWidget.showWithText(Gamelet.instance, text1);
                if (ShareWidget.isActive()) {
                    // Recomputes checksum slot 4 from the strings table before the game resumes.
                    Localization.checksums[4] = Scoring.computeChecksum(Localization.strings, new String(LicenseUtil.keyParts[0]), LicenseUtil.checkSeed);
                    MenuScreen.skipSplash = false;
                    MenuScreen.socialPending = false;
                    GameMain.setMenuMode(2);
                    GameMain.initSound();
                    GameMain.playMusic(0);
                    MenuScreen.menuReady = true;
                    AchievementScreen.resetRequested = true;
                    MainCanvas.setState(GameMain.worldState);
                    hibernateListener.clearState();
                    result = true;
                } else {
                    hibernateListener.clearState();
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Expects dialog to be non-null. Returns only after the dialog thread has quit and set the
     * field to null, so the next dialog cannot overlap it.
     */
    public static void dismissDialog() {
        dialog.cancel();
        while (dialog.isShowing()) {
            SystemClock.sleep(20L);
        }
        sendQuitMessage(handler);
        while (dialog != null) {
            SystemClock.sleep(20L);
        }
    }

    static void sendQuitMessage(Handler handler) {
        // Code 1 is the only one DialogHandler acts on; it quits the dialog thread's looper.
        Message message = new Message();
        message.what = 1;
        Messenger msgr = new Messenger(handler);
        try {
            msgr.send(message);
        } catch (RemoteException ex) {
        }
    }

    /**
     * Closes any open dialog, starts a new dialog thread, then blocks until that thread clears
     * running.
     */
    public static void showIncompatibleDialog() {
        if (dialog != null) {
            dismissDialog();
        }
        synchronized(lock) {
            new IncompatibleDialogThread().start();
        }
        while (running) {
            SystemClock.sleep(20L);
        }
    }

    /**
     * The first call builds the cache from one line of the d_prefs resource. A read or decode
     * failure leaves the cache empty or partial, and missing keys return def. The cache is never
     * reloaded, even when it is empty.
     */
    public static String getPref(String key, String def) {
        if (prefsCache == null) {
            prefsCache = new Hashtable();
            String encoded = null;
            InputStream stream = AppCtrl.a("d_prefs");
            if (stream != null) {
                try {
                    encoded = new BufferedReader(new InputStreamReader(stream)).readLine();
                } catch (IOException ex) {
                } finally {
                    try {
                        stream.close();
                    } catch (IOException ex) {
                    }
                }
            }
            if (encoded != null) {
                try {
                    // 49 is only the XOR key for the first byte; each later byte is keyed by the
                    // encoded byte before it.
                    DataInputStream in = decodeToStream(encoded, (byte) 49);
                    // The payload is a sequence of name/value pairs, each written as two readUTF
                    // strings.
                    while (in.available() > 0) {
                        String name = in.readUTF();
                        String value = in.readUTF();
                        prefsCache.put(name, value);
                    }
                    in.close();
                } catch (Exception ex) {
                }
            }
        }
        String value = (String) prefsCache.get(key);
        return value != null ? value : def;
    }

    // Base64-decodes the text, then undoes a chained XOR where each byte is keyed by the previous encoded byte.
    private static DataInputStream decodeToStream(String encoded, byte key) {
        char ch;
        // Builds the standard Base64 alphabet (A-Z, a-z, 0-9, +, /) and its reverse table once, on
        // first use.
        if (base64Reverse == null) {
            base64Alphabet = new char[64];
            base64Reverse = new byte[128];
            ch = 65;
            int idx = 0;
            while (ch <= 90) {
                base64Alphabet[idx++] = ch;
                ch = (char)(ch + 1);
            }
            ch = 97;
            while (ch <= 122) {
                base64Alphabet[idx++] = ch;
                ch = (char)(ch + 1);
            }
            ch = 48;
            while (ch <= 57) {
                base64Alphabet[idx++] = ch;
                ch = (char)(ch + 1);
            }
            base64Alphabet[idx++] = '+';
            base64Alphabet[idx++] = '/';
            for (int k = 0; k < 64; k++) {
                base64Reverse[base64Alphabet[k]] = (byte)k;
            }
        }
        char[] cs = encoded.toCharArray();
        int length;
        for (length = cs.length; length > 0 && cs[length - 1] == '='; --length) {
        }
        // Each 4 characters yield 3 bytes, so 22 characters left after stripping "=" give 16
        // bytes.
        int outLen = (length * 3) / 4;
        byte[] bytes = new byte[outLen];
        int inPos = 0;
        int outPos = 0;
        while (inPos < length) {
            char c1 = cs[inPos++];
            char c2 = cs[inPos++];
            char c3;
            char c4;
            // A missing third or fourth character in a short last group counts as 'A', which has
            // value 0.
            if (inPos < length) {
                c3 = cs[inPos++];
            } else {
                c3 = 'A';
            }
            if (inPos < length) {
                c4 = cs[inPos++];
            } else {
                c4 = 'A';
            }
            byte v1 = base64Reverse[c1];
            byte v2 = base64Reverse[c2];
            byte v3 = base64Reverse[c3];
            byte v4 = base64Reverse[c4];
            int mid1 = ((v2 & 0xF) << 4) | (v3 >>> 2);
            int mid2 = ((v3 & 0x3) << 6) | v4;
            bytes[outPos++] = (byte)((v1 << 2) | (v2 >>> 4));
            // The outLen bound lets a short last group give only 1 or 2 bytes.
            if (outPos < outLen) {
                bytes[outPos++] = (byte) mid1;
            }
            if (outPos < outLen) {
                bytes[outPos++] = (byte) mid2;
            }
        }
        // Each output byte is its encoded byte XOR the previous encoded byte. With key 49 (0x31),
        // encoded 0x31, 0x41 decode to 0x00, 0x70.
        for (int k = 0; k < outLen; ++k) {
            byte v = bytes[k];
            bytes[k] = (byte)(key ^ v);
            key = v;
        }
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    public static void initAppTitle() {
        // The default "1" is too short to decrypt, so a missing entry leaves the title null.
        String title = Localization.getOrDefault("GPBPK", "1");
        if (title.length() > 2) {
            javax.microedition.lcdui.aw.a = new String(Crypto.decrypt(title, seed, false));
        } else {
            javax.microedition.lcdui.aw.a = null;
        }
    }

    public static String getDeviceName() {
        // Spaces become underscores, so "Acme Phone X" gives "Acme_Phone_X".
        return (Build.MANUFACTURER + " " + Build.MODEL).replace(' ', '_');
    }

    public static void setScreenLock(boolean locked, int x, int y) {
        // GameMain.inMenu tracks the lock, so repeated lock or unlock calls do nothing. A lock is
        // also refused while dimmed.
        if (AppCtrl.a) {
            if (locked) {
                if (!GameMain.inMenu && !GameMain.dimmed) {
                    AppCtrl.a(true, x, y);
                    GameMain.inMenu = true;
                }
            } else if (GameMain.inMenu) {
                AppCtrl.a(false, -1, -1);
                GameMain.inMenu = false;
            }
        }
    }

    public static void shutdownApp() {
        if (AppCtrl.a) {
            AppCtrl.c();
        }
    }
}
