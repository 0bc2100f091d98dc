/*
 * Runs a background license-check cycle and the blocking alert dialogs around it. loadConfig fills
 * ids, the device id and stored license text from a config table; run then polls every 100 ms
 * while a check is pending or the state marker is idleLock, for at most CHECK_CYCLE. After that it
 * releases the license checker, writes a derived number into configParams and, when the state is
 * not activeLock and the probe fails or the state is retryLock, shows a dialog through showDialog
 * and then calls AppCtrl.l_2.b(). Dialog status is shared between threads through volatile fields
 * polled in 20 ms steps.
 */
package unnamed;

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

import javax.microedition.midlet.AppCtrl;

public class LicenseCheckThread implements Runnable {
     // longest time to wait for a pending license check, in milliseconds
     private static final int   CHECK_CYCLE = 600000;

    private static final byte[][] storeIds = new byte[][]{new byte[]{104, 101, 114, 111}, new byte[]{97, 109, 97, 114, 107, 101, 116}};
    private static final byte[] algorithmName = new byte[]{80, 66, 69, 87, 105, 116, 104, 77, 68, 53, 65, 110, 100, 68, 69, 83};
    private static final byte[] mixBytes = new byte[]{97, 97, 75, 75, 97, 97};
    private static int stateIndex = -1;
   public static Hashtable configParams = null;
   private static final String NULL = "";
   public static final Random random = new Random(System.currentTimeMillis());
   public static byte[] statKey = new byte[]{15, 18, 81, 9, 14, 21, 34, 30, 97, 17};
   private static final byte[] prefsKeyBytes = new byte[]{100, 95, 112, 114, 101, 102, 115, 49};
    private static final String[] publicKeys = new String[]{"BASE64_PUBLIC_KEY_PLACEHOLDER_1", "BASE64_PUBLIC_KEY_PLACEHOLDER_2"};
    private static final byte[] obfuscationSalt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   private static final Object idleLock = new Object();
   private static final Object activeLock = new Object();
   private static final Object pendingLock = new Object();
   private static final Object retryLock = new Object();
   /**
    * Holds one of the four lock objects as a state marker, compared only by identity; it starts as
    * idleLock.
    */
   private static volatile Object currentState = idleLock;
   private static LicenseChecker licenseChecker = null;
   private static boolean checkPending = false;
   /**
    * Both derive from Seed.value(); run combines them into the number it stores under the statKey
    * text.
    */
   private static int halfInterval = Seed.value() / 2;
   private static int doubleInterval = Seed.value() * 2;
   private static boolean checkDone;
   private static final byte[] googleUrlBytes = new byte[]{104, 116, 116, 112, 58, 47, 47, 119, 119, 119, 46, 103, 111, 111, 103, 108, 101, 46, 99, 111, 109};
   private static final byte[] pingUrlBytes = new byte[]{104, 116, 116, 112, 58, 47, 47, 103, 97, 109, 101, 46, 101, 120, 97, 109, 112, 108, 101, 47, 112, 105, 110, 103};
   private static final byte[] offlineMessageBytes = new byte[]{73, 110, 116, 101, 114, 110, 101, 116, 32, 99, 111, 110, 110, 101, 99, 116, 105, 111, 110, 32, 115, 104, 111, 117, 108, 100, 32, 98, 101, 32, 101, 110, 97, 98, 108, 101, 100, 32, 116, 111, 32, 118, 97, 108, 105, 100, 97, 116, 101, 32, 112, 117, 114, 99, 104, 97, 115, 101, 32, 111, 102, 32, 116, 104, 101, 32, 103, 97, 109, 101, 46, 32, 80, 108, 101, 97, 115, 101, 32, 101, 110, 97, 98, 108, 101, 32, 73, 110, 116, 101, 114, 110, 101, 116, 32, 99, 111, 110, 110, 101, 99, 116, 105, 111, 110, 32, 97, 110, 100, 32, 114, 101, 115, 116, 97, 114, 116, 32, 116, 104, 101, 32, 103, 97, 109, 101, 46, 32, 84, 104, 97, 110, 107, 32, 121, 111, 117, 46};
   private static final byte[] errorMessageBytes = new byte[]{0, -43, -48, -108, -48, -69, -47, -113, 32, -48, -65, -47, -128, -48, -66, -48, -78, -48, -75, -47, -128, -48, -70, -48, -72, 32, -48, -65, -48, -66, -48, -70, -47, -125, -48, -65, -48, -70, -48, -72, 32, -48, -72, -48, -77, -47, -128, -47, -117, 32, -48, -67, -48, -75, -48, -66, -48, -79, -47, -123, -48, -66, -48, -76, -48, -72, -48, -68, 32, -48, -76, -48, -66, -47, -127, -47, -126, -47, -125, -48, -65, 32, -48, -70, 32, -47, -127, -48, -75, -47, -126, -48, -72, 32, -48, -104, -48, -67, -47, -126, -48, -75, -47, -128, -48, -67, -48, -75, -47, -126, 46, 32, -48, -97, -48, -66, -48, -74, -48, -80, -48, -69, -47, -125, -48, -71, -47, -127, -47, -126, -48, -80, 44, 32, -48, -65, -47, -128, -48, -66, -48, -78, -48, -75, -47, -128, -47, -116, -47, -126, -48, -75, 32, -48, -65, -48, -66, -48, -76, -48, -70, -48, -69, -47, -114, -47, -121, -48, -75, -48, -67, -48, -72, -48, -75, 32, -48, -72, 32, -48, -65, -48, -75, -47, -128, -48, -75, -48, -73, -48, -80, -48, -65, -47, -125, -47, -127, -47, -126, -48, -72, -47, -126, -48, -75, 32, -48, -72, -48, -77, -47, -128, -47, -125, 46};
    private static final byte[] problemMessageBytes = new byte[]{69, 114, 114, 111, 114, 32, 111, 99, 99, 117, 114, 114, 101, 100, 32, 119, 104, 105, 108, 101, 32, 118, 97, 108, 105, 100, 97, 116, 105, 110, 103, 32, 112, 117, 114, 99, 104, 97, 115, 101, 32, 111, 102, 32, 116, 104, 101, 32, 103, 97, 109, 101, 46, 32, 80, 108, 101, 97, 115, 101, 32, 99, 104, 101, 99, 107, 32, 116, 104, 97, 116, 32, 121, 111, 117, 114, 32, 112, 104, 111, 110, 101, 32, 105, 115, 32, 115, 116, 105, 108, 108, 32, 99, 111, 110, 110, 101, 99, 116, 101, 100, 32, 116, 111, 32, 121, 111, 117, 114, 32, 71, 111, 111, 103, 108, 101, 32, 97, 99, 99, 111, 117, 110, 116, 32, 97, 110, 100, 32, 114, 101, 115, 116, 97, 114, 116, 32, 116, 104, 101, 32, 103, 97, 109, 101, 46, 32, 73, 102, 32, 112, 114, 111, 98, 108, 101, 109, 32, 119, 105, 108, 108, 32, 112, 101, 114, 115, 105, 115, 116, 32, 112, 108, 101, 97, 115, 101, 32, 101, 109, 97, 105, 108, 32, 111, 110, 32, 115, 117, 112, 112, 111, 114, 116, 64, 103, 97, 109, 101, 46, 101, 120, 97, 109, 112, 108, 101, 46, 32, 84, 104, 97, 110, 107, 32, 121, 111, 117, 46};
   private static final byte[] warningBytes = new byte[]{87, 97, 114, 110, 105, 110, 103};
   private static final byte[] licenseBytes = new byte[]{0, 29, -48, -97, -47, -128, -48, -75, -48, -76, -47, -125, -48, -65, -47, -128, -48, -75, -48, -74, -48, -76, -48, -75, -48, -67, -48, -72, -48, -75, 33};
    private static final byte[] tagBytes = new byte[]{79, 75};
   /**
    * Cached probe result for checkConnectivity: 0 not probed yet, 1 reachable, 2 unreachable or
    * failed.
    */
   private static byte connState = 0;
   /**
    * showDialog waits until this is false; volatile so a write from another thread reaches its
    * polling loop.
    */
   static volatile boolean dialogShowing = false;
   static volatile AlertDialog dialog = null;
   static volatile Handler dialogHandler = null;
   private static volatile Object dialogLock = new Object();
   private static int prodId = 1234;
   private static int portId = 13766;
   private static int gameId = 321;
   private static boolean isRussian = false;
   private String hostParam;
   private String primaryParam;
   private String fallbackParam;
    private String extraParam;
   static byte[] contentTypeHeader = new byte[]{67, 111, 110, 116, 101, 110, 116, 45, 84, 121, 112, 101};
   static byte[] octetStreamType = new byte[]{97, 112, 112, 108, 105, 99, 97, 116, 105, 111, 110, 47, 111, 99, 116, 101, 116, 45, 115, 116, 114, 101, 97, 109};
   static byte[] skippedValue = new byte[]{115, 107, 105, 112, 112, 101, 100};
    private static String stateZero = "0";
    private static String stateOne = "1";
    private static String stateTwo = "2 ";


    public static void loadConfig(Hashtable config, String name, int value) {
      try {
       // A missing or non-numeric entry throws and skips every later step; ids parsed before the
       // failure keep their new values, the rest keep their defaults.
       prodId = Integer.parseInt((String)config.get("PROD_ID"));
       portId = Integer.parseInt((String)config.get("PORT_ID"));
       gameId = Integer.parseInt((String)config.get("GAME_ID"));
       // True only when langID equals the text built from the inline bytes; a missing langID gives
       // false.
       isRussian = (new String(new byte[]{114, 117})).equals((String)config.get("langID"));
       SaveData.deviceId = readDeviceId();
       SaveData.licenseContent = readLicenseFile();
      } catch (Exception e) {
      }
   }


   private static final boolean checkConnectivity(boolean reset) {
      // reset forces a new probe; otherwise a cached 1 or 2 answers without touching the network.
      if (reset) {
         connState = 0;
      } else {
         if (connState != 0) {
            return connState == 1;
         }
      }

      boolean reachable = false;
      HttpURLConnection connection = null;

      boolean result;
      try {
         URL url = new URL(new String(pingUrlBytes));
         connection = (HttpURLConnection)url.openConnection();
     // Only HTTP 204 counts as reachable; any other status, 200 included, caches 2.
     reachable = connection.getResponseCode() == 204 || false;
        connState = (byte) (reachable ? 1 : 2);
      } catch(Exception e) {
         // A failure opening the URL or reading the status also caches 2 and returns false;
         // finally still disconnects.
         connState = 2;
         result = false;
         return result;
      } finally {
         if (connection != null) {
            try {
               connection.disconnect();
            } catch (Exception ignored) {
            }
         }

      }

      return reachable;
   }


   static void sendStopMessage(Handler handler) {
      Message message = new Message();
      // The receiving handler sees what 0; a RemoteException from send is dropped.
      message.what = 0;
      Messenger messenger = new Messenger(handler);

      try {
         messenger.send(message);
      } catch (RemoteException ignored) {
      }

   }

   public static void stopDialog() {
      // Needs a non-null dialog. Waits until it stops showing, asks dialogHandler to stop, and
      // returns only once the dialog field reads null, a write that must come from another thread.
      dialog.cancel();

      while(dialog.isShowing()) {
         SystemClock.sleep(20L);
      }

      sendStopMessage(dialogHandler);

      while(dialog != null) {
         SystemClock.sleep(20L);
      }

   }

    public static void showDialog(String title, String message, String button) {
      // Any current dialog is closed first, so its wait loops finish before a new dialog thread
      // starts.
      if (dialog != null) {
         stopDialog();
      }

      // A non-null button makes this call block below until dialogShowing is cleared; with a null
      // button the flag starts false and the call normally returns right after starting the
      // thread.
      if (button != null) {
         dialogShowing = true;
      } else {
         dialogShowing = false;
      }

      synchronized(dialogLock) {
         new AlertThread(title, message, button).start();
      }

      while(dialogShowing) {
         SystemClock.sleep(20L);
      }

   }


   public static String readDeviceId() {
     String deviceId = NULL;

      try {
         // Any exception from the service lookup, the cast or getDeviceId yields the NULL
         // constant.
         deviceId = ((TelephonyManager)AppCtrl.m.getSystemService("phone")).getDeviceId();
      } catch (Exception e) {
         deviceId = NULL;
      }

      return deviceId;
   }

   private static String readLicenseFile() {
       DataInputStream inputStream = null;
       StringBuffer sb = new StringBuffer();
      byte[] buffer = new byte[50];
      try {
         inputStream = new DataInputStream(AppCtrl.a(new String(prefsKeyBytes)));
         int counter = 0;

         // reads until end of stream; more than the buffer holds ends in the error path
         do {
            byte res = (byte) (inputStream.read() & 255);
            buffer[counter] = res;
            if (res == -1) {
               break;
            }

            counter++;
         } while(true);

        // Bytes become text with the platform default charset.
        sb.append(new String(buffer, 0, counter));
        return sb.toString();
      } catch (Exception e) {
      } finally {
         try {
            inputStream.close();
         } catch (Exception ignored) {
         }

      }

      // Reached after any open or read error; a null stream makes close throw inside finally,
      // which is caught.
      return "";
   }

   @Override
   public void run() {
      // basetime starts the CHECK_CYCLE window.
      long basetime = System.currentTimeMillis();

      do {
         // Waits while a check is pending or the state is still idleLock, until 600000 ms have
         // passed since basetime; Math.abs also ends the wait if the clock moves that far
         // backwards.
         if ((checkPending || currentState == idleLock) && Math.abs(System.currentTimeMillis() - basetime) < CHECK_CYCLE) {
            SystemClock.sleep(100L);
         } else {
            if (licenseChecker != null) {
               licenseChecker.onDestroy();
               licenseChecker = null;
            }

            // With Seed.value() returning 10, halfInterval is 5 and doubleInterval 20, so the
            // stored text is "110" when the state is not activeLock and "90" when it is.
            // configParams must be non-null by now or put throws.
            configParams.put(new String(statKey), "" + (currentState != activeLock ? halfInterval * (doubleInterval + 2) : halfInterval * (doubleInterval - 2)));
            if (currentState != activeLock) {
               boolean pred = checkConnectivity(true);
               // A failed probe, or a reachable network while the state is retryLock, shows the
               // dialog; the message is extraParam when the network answered and hostParam when it
               // did not.
               if (!pred || currentState == retryLock) {
                  try {
                      String message = pred ? extraParam : hostParam;
                     showDialog(primaryParam, message, fallbackParam);
                  } catch (Exception e) {
                     // If showDialog throws, finally still sleeps 10 ms and calls AppCtrl.l_2.b()
                     // before the thread ends.
                     return;
                  } finally {
                     SystemClock.sleep(10L);

                     try {
                        AppCtrl.l_2.b();
                     } catch (Exception ignored) {
                     }

                  }

                  return;
               }
            }

            // Every path ends the thread after this single pass; only the wait above loops.
            return;
         }
      } while(true);
   }

}
