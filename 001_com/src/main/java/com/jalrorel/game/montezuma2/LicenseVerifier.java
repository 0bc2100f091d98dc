/*
 * Runs the game's license check and reacts to its result, and collects a device id and a stored id
 * for use elsewhere. configure reads the product, port and game ids and the language from a
 * settings table. run is meant for its own thread: it waits for the shared volatile state to leave
 * its unknown sentinel, stores a value derived from two random delays in the shared preferences
 * table, and, unless the result was the retry sentinel, probes the network. If the network cannot
 * be reached or access was denied, it shows a blocking alert and closes the activity. showDialog
 * and dismissDialog coordinate with an alert thread through volatile flags and a Handler message.
 */
package com.jalrorel.game.montezuma2;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.google.android.vending.licensing.LicenseChecker;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Random;

public class LicenseVerifier implements Runnable
{
    private String fallbackKey;
    private String primaryKey;
    private String secondaryKey;
    private String publicKey;
    private static final byte[][] marketNames;
    private static final byte[] cipherName;
    private static final byte[] obfuscationKey;
    private static int cachedIndex;
    public static Hashtable preferences;
    public static final Random random;
    public static byte[] preferenceKey;
    private static final byte[] preferenceFileName;
    private static final String[] publicKeys;
    private static final byte[] saltBytes;
    private static final Object stateUnknown;
    private static final Object stateRetry;
    private static final Object stateBusy;
    private static final Object stateDenied;
    /**
     * Compared by identity with the four sentinel objects; volatile so that a value written by
     * another thread becomes visible to the polling loop in run.
     */
    private static volatile Object state;
    private static LicenseChecker checker;
    private static boolean checkDone;
    private static int halfDelay;
    private static int doubleDelay;
    private static boolean initialized;
    private static final byte[] googleUrl;
    private static final byte[] pingUrl;
    private static final byte[] networkRequiredMessage;
    private static final byte[] russianRetryMessage;
    private static final byte[] purchaseErrorMessage;
    private static final byte[] warningTitle;
    private static final byte[] russianWarningTitle;
    private static final byte[] okLabel;
    private static byte connectivityState;
    /**
     * Set by showDialog, which then spins until it turns false again; showDialog itself never
     * clears it while waiting.
     */
    static volatile boolean dialogShowing;
    static volatile AlertDialog dialog;
    static volatile Handler dialogHandler;
    private static volatile Object dialogLock;
    private static int prodId;
    private static int portId;
    private static int gameId;
    private static boolean isRussian;
    static byte[] contentTypeHeader;
    static byte[] octetStreamType;
    static byte[] skippedHeader;
    private static String resultLicensed;
    private static String resultNotLicensed;
    private static String resultRetry;
    
    public static void configure(final Hashtable hashtable, final String text, final int number) {
        try {
            // parseInt throws on a missing or non-numeric entry, and the empty catch then skips
            // every later assignment, so a bad PROD_ID also leaves the language flag and both
            // labels unchanged.
            LicenseVerifier.prodId = Integer.parseInt((String) hashtable.get("PROD_ID"));
            LicenseVerifier.portId = Integer.parseInt((String) hashtable.get("PORT_ID"));
            LicenseVerifier.gameId = Integer.parseInt((String) hashtable.get("GAME_ID"));
            // The language flag is true only when langID equals this fixed two-byte string; a
            // missing langID gives false.
            LicenseVerifier.isRussian = new String(new byte[] { 114, 117 }).equals((String) hashtable.get("langID"));
            AchievementMenu.labelSuffix = getDeviceId3();
            AchievementMenu.labelPrefix = readStoredId();
        }
        catch (Exception ex) {}
    }
    
    // returns the cached result unless a new check is forced; 1 = reachable, 2 = not reachable
    private static final boolean checkConnectivity(final boolean forceCheck) {
        if (forceCheck) {
            LicenseVerifier.connectivityState = 0;
        }
        else if (LicenseVerifier.connectivityState != 0) {
            return LicenseVerifier.connectivityState == 1;
        }
        HttpURLConnection httpURLConnection = null;
        boolean reachable;
        try {
            // The URL is built from the pingUrl bytes at call time, and getResponseCode performs
            // the actual request.
            httpURLConnection = (HttpURLConnection)new URL(new String(LicenseVerifier.pingUrl)).openConnection();
            // Only an exact HTTP 204 counts as reachable; a 200 or a redirect is cached as 2 just
            // like a failure.
            reachable = (httpURLConnection.getResponseCode() == 204);
            LicenseVerifier.connectivityState = reachable ? (byte)1 : (byte)2;
        }
        catch (Exception e) {
            // Caching 2 here makes later unforced calls return false at once, without another
            // request, until a caller passes true.
            LicenseVerifier.connectivityState = 2;
            return false;
        }
        finally {
            // Runs on both the success and the exception path, so the connection is released even
            // when false was already returned.
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                }
                catch (Exception ex2) {}
            }
        }
        return reachable;
    }
    
    @Override
    public void run() {
        final long currentTimeMillis = System.currentTimeMillis();
        // Polls every 100 ms while checkDone is set or no result has arrived, giving up after
        // 600000 ms (ten minutes) measured from entry. Math.abs keeps a backwards clock change
        // from stretching the wait.
        while (LicenseVerifier.checkDone || LicenseVerifier.state == LicenseVerifier.stateUnknown) {
            if (Math.abs(System.currentTimeMillis() - currentTimeMillis) >= 600000L) {
                break;
            }
            SystemClock.sleep(100L);
        }
        // Releases the LicenseChecker, which per the licensing library unbinds its service, and
        // clears the reference so this is done only once.
        if (LicenseVerifier.checker != null) {
            LicenseVerifier.checker.onDestroy();
            LicenseVerifier.checker = null;
        }
        // Stores halfDelay*(doubleDelay+2), or halfDelay*(doubleDelay-2) for a retry result, as a
        // decimal string. For example, halfDelay 5 and doubleDelay 20 store "110", or "90" on
        // retry.
        LicenseVerifier.preferences.put(new String(LicenseVerifier.preferenceKey), "" + ((LicenseVerifier.state != LicenseVerifier.stateRetry) ? (LicenseVerifier.halfDelay * (LicenseVerifier.doubleDelay + 2)) : (LicenseVerifier.halfDelay * (LicenseVerifier.doubleDelay - 2))));
        if (LicenseVerifier.state != LicenseVerifier.stateRetry) {
            // Forces a fresh probe rather than trusting a connectivity result cached earlier.
            final boolean checkConnectivity = checkConnectivity(true);
            if (!checkConnectivity || LicenseVerifier.state == LicenseVerifier.stateDenied) {
                try {
                    // The message is publicKey when the network works (so the alert is about a
                    // denial) and fallbackKey when it does not. A non-null secondaryKey makes
                    // showDialog block until the alert is closed.
                    showDialog(this.primaryKey, checkConnectivity ? this.publicKey : this.fallbackKey, this.secondaryKey);
                }
                catch (Exception ignored) {}
                finally {
                    // Runs even if the alert failed, so the activity is closed whenever this
                    // branch is taken.
                    SystemClock.sleep(10L);
                    try {
                        AppCtrl.instance.finishActivity();
                    }
                    catch (Exception ignored2) {}
                }
            }
        }
    }
    
    /**
     * Posts what=0 through a Messenger wrapping the handler, so the message is handled on that
     * handler's own thread; a RemoteException is ignored.
     */
    static void sendStopMessage(final Handler handler) {
        final Message message = new Message();
        message.what = 0;
        final Messenger messenger = new Messenger(handler);
        try {
            messenger.send(message);
        }
        catch (RemoteException ex) {}
    }
    
    /**
     * Three ordered steps: cancel the alert, wait until it is no longer showing, then send the
     * stop message and wait until the dialog field becomes null. This method never sets that
     * field, so it returns only once another thread clears it.
     */
    public static void dismissDialog() {
        LicenseVerifier.dialog.cancel();
        while (LicenseVerifier.dialog.isShowing()) {
            SystemClock.sleep(20L);
        }
        sendStopMessage(LicenseVerifier.dialogHandler);
        while (LicenseVerifier.dialog != null) {
            SystemClock.sleep(20L);
        }
    }
    
    /**
     * Any alert still held in the dialog field is fully dismissed first, so only one exists at a
     * time.
     */
    public static void showDialog(final String title, final String message, final String buttonText) {
        if (LicenseVerifier.dialog != null) {
            dismissDialog();
        }
        // With a button the call blocks until dialogShowing is cleared; with a null button it
        // returns right after starting the alert thread.
        if (buttonText != null) {
            LicenseVerifier.dialogShowing = true;
        }
        else {
            LicenseVerifier.dialogShowing = false;
        }
        // The lock is held only while starting the thread, not while waiting.
        synchronized (LicenseVerifier.dialogLock) {
            new AlertDialogThread(title, message, buttonText).start();
        }
        while (LicenseVerifier.dialogShowing) {
            SystemClock.sleep(20L);
        }
    }
    
    /**
     * Any failure, such as a missing activity or the telephony service refusing the call, gives an
     * empty string instead of an exception.
     */
    public static String getDeviceId3() {
        String deviceId = "";
        try {
            deviceId = ((TelephonyManager)AppCtrl.activity.getSystemService("phone")).getDeviceId();
        }
        catch (Exception ex) {}
        return deviceId;
    }
    
    private static String readStoredId() {
        DataInputStream dataInputStream = null;
        String s = "";
        try {
            // The resource name comes from the preferenceFileName bytes and is opened through
            // AppCtrl.
            dataInputStream = new DataInputStream(AppCtrl.openResource(new String(LicenseVerifier.preferenceFileName)));
            final byte[] array = new byte[50];
            int count = 0;
            // Masking with 0xFF and casting back to byte turns the end-of-stream -1 into -1 again,
            // so the loop stops at end of stream and also at any data byte equal to 0xFF. Since
            // the terminating read is also stored, more than 49 data bytes overflow the 50-byte
            // array, and the exception yields an empty string.
            while ((array[count] = (byte)(dataInputStream.read() & 0xFF)) != -1) {
                ++count;
            }
            s = new String(array, 0, count);
        }
        catch (Exception ex2) {
            s = "";
        }
        finally {
            try {
                // If opening failed the stream is still null; the resulting exception is swallowed
                // here.
                dataInputStream.close();
            }
            catch (Exception ex4) {}
        }
        return s;
    }
    
    static {
        marketNames = new byte[][] { { 104, 101, 114, 111 }, { 97, 109, 97, 114, 107, 101, 116 } };
        cipherName = new byte[] { 80, 66, 69, 87, 105, 116, 104, 77, 68, 53, 65, 110, 100, 68, 69, 83 };
        obfuscationKey = new byte[] { 0, 0, 0, 0, 0, 0 };
        LicenseVerifier.cachedIndex = -1;
        LicenseVerifier.preferences = null;
        // Seeded from the clock, so each run of the app gets a different sequence.
        random = new Random(System.currentTimeMillis());
        LicenseVerifier.preferenceKey = new byte[] { 15, 18, 81, 9, 14, 21, 34, 30, 97, 17 };
        preferenceFileName = new byte[] { 100, 95, 112, 114, 101, 102, 115, 49 };
        publicKeys = new String[] { "YOUR_LICENSE_PUBLIC_KEY_1", "YOUR_LICENSE_PUBLIC_KEY_2" };
        saltBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        stateUnknown = new Object();
        stateRetry = new Object();
        stateBusy = new Object();
        stateDenied = new Object();
        state = LicenseVerifier.stateUnknown;
        LicenseVerifier.checker = null;
        LicenseVerifier.checkDone = false;
        // Two separate draws: halfDelay is half of the first, and doubleDelay is twice the second.
        LicenseVerifier.halfDelay = MainMenu.nextRandomOffset() / 2;
        LicenseVerifier.doubleDelay = MainMenu.nextRandomOffset() * 2;
        LicenseVerifier.initialized = false;
        googleUrl = new byte[] { 104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 103, 111, 111, 103, 108, 101, 46, 99, 111, 109 };
        pingUrl = new byte[] { 104, 116, 116, 112, 58, 47, 47, 115, 116, 117, 100, 105, 111, 46, 101, 120, 97, 109, 112, 108, 101, 47, 112, 105, 110, 103 };
        networkRequiredMessage = new byte[] { 73, 110, 116, 101, 114, 110, 101, 116, 32, 99, 111, 110, 110, 101, 99, 116, 105, 111, 110, 32, 115, 104, 111, 117, 108, 100, 32, 98, 101, 32, 101, 110, 97, 98, 108, 101, 100, 32, 116, 111, 32, 118, 97, 108, 105, 100, 97, 116, 101, 32, 112, 117, 114, 99, 104, 97, 115, 101, 32, 111, 102, 32, 116, 104, 101, 32, 103, 97, 109, 101, 46, 32, 80, 108, 101, 97, 115, 101, 32, 101, 110, 97, 98, 108, 101, 32, 73, 110, 116, 101, 114, 110, 101, 116, 32, 99, 111, 110, 110, 101, 99, 116, 105, 111, 110, 32, 97, 110, 100, 32, 114, 101, 115, 116, 97, 114, 116, 32, 116, 104, 101, 32, 103, 97, 109, 101, 46, 32, 84, 104, 97, 110, 107, 32, 121, 111, 117, 46 };
        russianRetryMessage = new byte[] { 0, -43, -48, -108, -48, -69, -47, -113, 32, -48, -65, -47, -128, -48, -66, -48, -78, -48, -75, -47, -128, -48, -70, -48, -72, 32, -48, -65, -48, -66, -48, -70, -47, -125, -48, -65, -48, -70, -48, -72, 32, -48, -72, -48, -77, -47, -128, -47, -117, 32, -48, -67, -48, -75, -48, -66, -48, -79, -47, -123, -48, -66, -48, -76, -48, -72, -48, -68, 32, -48, -76, -48, -66, -47, -127, -47, -126, -47, -125, -48, -65, 32, -48, -70, 32, -47, -127, -48, -75, -47, -126, -48, -72, 32, -48, -104, -48, -67, -47, -126, -48, -75, -47, -128, -48, -67, -48, -75, -47, -126, 46, 32, -48, -97, -48, -66, -48, -74, -48, -80, -48, -69, -47, -125, -48, -71, -47, -127, -47, -126, -48, -80, 44, 32, -48, -65, -47, -128, -48, -66, -48, -78, -48, -75, -47, -128, -47, -116, -47, -126, -48, -75, 32, -48, -65, -48, -66, -48, -76, -48, -70, -48, -69, -47, -114, -47, -121, -48, -75, -48, -67, -48, -72, -48, -75, 32, -48, -72, 32, -48, -65, -48, -75, -47, -128, -48, -75, -48, -73, -48, -80, -48, -65, -47, -125, -47, -127, -47, -126, -48, -72, -47, -126, -48, -75, 32, -48, -72, -48, -77, -47, -128, -47, -125, 46 };
        purchaseErrorMessage = new byte[] { 69, 114, 114, 111, 114, 32, 111, 99, 99, 117, 114, 114, 101, 100, 32, 119, 104, 105, 108, 101, 32, 118, 97, 108, 105, 100, 97, 116, 105, 110, 103, 32, 112, 117, 114, 99, 104, 97, 115, 101, 32, 111, 102, 32, 116, 104, 101, 32, 103, 97, 109, 101, 46, 32, 80, 108, 101, 97, 115, 101, 32, 99, 104, 101, 99, 107, 32, 116, 104, 97, 116, 32, 121, 111, 117, 114, 32, 112, 104, 111, 110, 101, 32, 105, 115, 32, 115, 116, 105, 108, 108, 32, 99, 111, 110, 110, 101, 99, 116, 101, 100, 32, 116, 111, 32, 121, 111, 117, 114, 32, 71, 111, 111, 103, 108, 101, 32, 97, 99, 99, 111, 117, 110, 116, 32, 97, 110, 100, 32, 114, 101, 115, 116, 97, 114, 116, 32, 116, 104, 101, 32, 103, 97, 109, 101, 46, 32, 73, 102, 32, 112, 114, 111, 98, 108, 101, 109, 32, 119, 105, 108, 108, 32, 112, 101, 114, 115, 105, 115, 116, 32, 112, 108, 101, 97, 115, 101, 32, 101, 109, 97, 105, 108, 32, 111, 110, 32, 115, 117, 112, 112, 111, 114, 116, 64, 115, 116, 117, 100, 105, 111, 46, 101, 120, 97, 109, 112, 108, 101, 46, 32, 84, 104, 97, 110, 107, 32, 121, 111, 117, 46 };
        warningTitle = new byte[] { 87, 97, 114, 110, 105, 110, 103 };
        russianWarningTitle = new byte[] { 0, 29, -48, -97, -47, -128, -48, -75, -48, -76, -47, -125, -48, -65, -47, -128, -48, -75, -48, -74, -48, -76, -48, -75, -48, -67, -48, -72, -48, -75, 33 };
        okLabel = new byte[] { 79, 75 };
        LicenseVerifier.connectivityState = 0;
        LicenseVerifier.dialogShowing = false;
        LicenseVerifier.dialog = null;
        LicenseVerifier.dialogHandler = null;
        LicenseVerifier.dialogLock = new Object();
        // Defaults that configure replaces when the settings table parses.
        LicenseVerifier.prodId = 1234;
        LicenseVerifier.portId = 13766;
        LicenseVerifier.gameId = 321;
        LicenseVerifier.isRussian = false;
        LicenseVerifier.contentTypeHeader = new byte[] { 67, 111, 110, 116, 101, 110, 116, 45, 84, 121, 112, 101 };
        LicenseVerifier.octetStreamType = new byte[] { 97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 111, 99, 116, 101, 116, 45, 115, 116, 114, 101, 97, 109 };
        LicenseVerifier.skippedHeader = new byte[] { 115, 107, 105, 112, 112, 101, 100 };
        LicenseVerifier.resultLicensed = "0";
        LicenseVerifier.resultNotLicensed = "1";
        LicenseVerifier.resultRetry = "2 ";
    }
}
