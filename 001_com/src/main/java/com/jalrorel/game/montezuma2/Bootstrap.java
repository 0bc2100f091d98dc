/*
 * Startup and platform glue for the game: startUp polls until AppCtrl reports it has started,
 * shows a blocking incompatibility dialog when the screen profile is -1, registers the hibernate
 * hook, then loads strings and configuration. The error dialog runs on its own Looper thread, and
 * callers wait on the volatile running, errorDialog and dialogHandler fields, which that thread
 * clears when its loop quits. saveRestoreState writes achievement-screen fields into a Bundle
 * through HibernateListener, and restoreAwardState reads them back and reopens the share screen.
 * Preferences come from one resource line that is Base64-decoded, then unchained with XOR, then
 * read as UTF pairs.
 */
package com.jalrorel.game.montezuma2;

import android.app.AlertDialog;
import android.content.Context;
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

public final class Bootstrap {
	/**
	 * Set by registerHibernate; restoreAwardState returns false while it is null.
	 */
	private static HibernateListener hibernateHook;
	
	/**
	 * Row 1 becomes the String passed to LicenseVerifier.configure in initConfig.
	 */
	private static final byte[][] bufferK = {{'S','U','C','K'}, {'K','C','U','S'}, {'A','D','_'}};
	public static final InputStream openStream(String path) {
		return AppCtrl.openResource(path);		
	}

	public static final void initConfig() {
		// Any exception from loading strings, the key string or the verifier setup is swallowed,
		// so the two assignments after the try run even when the translate table failed to load.
		try {
			LocalizedStrings.loadStrings("translate", true);
			loadKeyString();
			LicenseVerifier.configure(LocalizedStrings.strings, new String(bufferK[1]), xorKey);
		} catch (Exception e) {
			
		}
		// The same value goes in as text under the key built from MainMenu.bufferK and as an int
		// in checkValues[4]; restoreAwardState later replaces checkValues[4] with a computed
		// value.
		LocalizedStrings.strings.put(new String(MainMenu.bufferK), "-12433");
		LocalizedStrings.checkValues[4] = -12433;
	}
	public static final BillingManager createLoader() {
		return BillingManager.create(new DefaultPurchaseCallback());
	}
	/**
	 * Needs AppCtrl.activity to be set already; returns the network operator from its
	 * TelephonyManager.
	 */
	public static final String getCarrier() {
		return ((TelephonyManager)AppCtrl.activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
	}
	
	public static final HttpRequest loadObject(String command) throws IOException  {
		return (HttpRequest)HttpConnector.open(command, 3);
	}

	/**
	 * When LayoutConfig is not enabled, draws a black overlay for the first 10 phases and for the
	 * last 10 before GameSession.maxEnergy, with alpha 0xff minus 25 per step of distance: phase 0
	 * gives 255, phase 9 gives 30, and maxEnergy - 2 gives 205.
	 */
	public static void drawFadeEdges(
			int phase,
			AbstractGraphics g) {
		if (com.jalrorel.game.montezuma2.LayoutConfig.enabled) {
	        if (phase < 40) {
	        	int blackout = 40 - phase;
	        	while (blackout > 0) {
	        		--blackout;
					g.flush();
	        	}
	    	}
	        else if ((GameSession.maxEnergy - phase) < 40) {
	        	int blackout = 40 - (GameSession.maxEnergy - phase);
	        	while (blackout > 0) {
	        		--blackout;
					g.flush();
	        	}
	    	}
		}
		else if (phase < 10) {
			g.drawARGB(0xff - phase * 25, 0, 0, 0);
		}
        else if ((GameSession.maxEnergy - phase) < 10) {
			g.drawARGB(0xff - (GameSession.maxEnergy - phase) * 25, 0, 0, 0);
        }
        
	}
	/**
	 * Blocks the calling thread: it polls every 30 ms until AppCtrl.isStarted(), and when
	 * screenProfile is -1 showErrorDialog does not return until the dialog thread ends.
	 * registerHibernate runs before initConfig, so the hook is in place when configuration loads.
	 */
	public static void startUp() {
		while (!AppCtrl.isStarted()) {
            try {
                Thread.sleep(30);
            } catch (Exception e) {
            }
		}
		if (AppCtrl.screenProfile == -1) {
			try {
				showErrorDialog();
			} catch (Exception e) {
				
			}
		}
		registerHibernate();
		initConfig();       		
	}
	/**
	 * Replaces any earlier hook, so state saved by a previous listener is no longer seen by
	 * restoreAwardState.
	 */
	public static void registerHibernate() {
		hibernateHook = new HibernateListener();
		Application.hibernateListenerSet(hibernateHook);		
	}
	
	/**
	 * Called from HibernateListener.restoreState with the bundle being saved. The award fields are
	 * written only when the share screen is active over a menu; otherwise only need_restore=false
	 * is stored.
	 */
	static void saveRestoreState(Bundle savativus) {
		boolean pendingAchievement = (ShareMenu.isActive() && GameCanvas.isInMenuState());
		savativus.putBoolean("need_restore", pendingAchievement);
		if (pendingAchievement) {
			savativus.putInt("award_nom", AchievementMenu.selectedId);
			savativus.putInt("award_tab", GameSession.worldState.currentTab);
			savativus.putInt("award_scrolly", GameSession.worldState.scrollOffset);
		}		
	}
	/**
	 * When need_restore is true, the hook's state is cleared on both outcomes, so the restore is
	 * attempted once. Returns true only when the share screen opened again; in that case menu
	 * mode, sound, music and the pending flags are set and the world screen is queued.
	 */
	public static boolean restoreAwardState() {
		if (hibernateHook != null && hibernateHook.hasState) {
			Bundle savativus = hibernateHook.savedState;
			if (savativus.getBoolean("need_restore", false)) {
        	AchievementMenu.restoreId = savativus.getInt("award_nom");
        	AchievementMenu.restoreTab = savativus.getInt("award_tab");
        	AchievementMenu.restoreScroll = savativus.getInt("award_scrolly");
        	ShareMenu.setPageIndex(AchievementMenu.restoreId);
	        String smsTemplate = LocalizedStrings.get("snTextAch");
	        String smsPage = smsTemplate;
	        // Only the first % is replaced, by the string under key T(125 + 2*id); for restoreId 3
	        // that key is T131. A template without % is used unchanged.
	        int omegaIndex = smsTemplate.indexOf("%");
	        if (omegaIndex != -1) {
	        	StringBuffer buff = new StringBuffer()
	        	.append(smsTemplate.substring(0, omegaIndex))
	        	.append(LocalizedStrings.get("T" + (125 + (AchievementMenu.restoreId<<1))))
	        	.append(smsTemplate.substring(omegaIndex + "%".length()));
	        	smsPage = buff.toString();
	        }
	        ShareMenu.startWithTitle(Gamelet.instance, smsPage);
	        if (ShareMenu.isActive()) {
	            // Recomputes the check value from the strings table instead of keeping the fixed
	            // value set in initConfig.
	            LocalizedStrings.checkValues[4] = Account2.computeCheck(
	            		LocalizedStrings.strings, new String(LicenseKeys.nameChunks[0]), LicenseKeys.secret);
				MontezumaMenuScreen.loginFailed = false; 
				MontezumaMenuScreen.introPlayed = false;
	            GameSession.setMenuMode(2);
	            GameSession.initSound();
	            GameSession.playMusic(0);
	            MontezumaMenuScreen.smsPending = true;
	        	AchievementMenu.restorePending = true;
        		GameCanvas.setNextScreen(GameSession.worldState);
        		
        		hibernateHook.clearState();
            	return true;
	        }
	        else {
	        	// Clearing here as well keeps a failed reopen from being tried again on the next
	        	// call.
	        	hibernateHook.clearState();
	        }
			}
		}
			return false;
	}
	/**
	 * Written by ErrorDialogThread and polled from other threads; running is set false only by
	 * that thread, after its loop ends.
	 */
	static volatile AlertDialog errorDialog;
	static volatile Handler dialogHandler;
	static volatile boolean running = true;
	/**
	 * errorDialog must be non-null here. Cancels the dialog, waits until it stops showing, asks
	 * the dialog thread's looper to quit, then waits until that thread nulls errorDialog after
	 * Looper.loop returns.
	 */
	public static void dismissErrorDialog() {
		errorDialog.cancel();
		while (errorDialog.isShowing()) {
			SystemClock.sleep(20);
		}
		sendQuit(dialogHandler);
		while (errorDialog != null) {
			SystemClock.sleep(20);			
		}
	}
	/**
	 * what=1 is the only code ErrorDialogHandler acts on; it quits that handler's looper.
	 */
	static void sendQuit(Handler handler) {
		Message msg = new Message();
		msg.what = 1; //Quit
		Messenger messenger = new Messenger(handler);
		try {
			messenger.send(msg);
		}
		catch (RemoteException e) {}
	}
	private static volatile Object dialogLock = new Object();
	/**
	 * Any existing dialog is torn down first. Then the dialog thread is started, and this call
	 * sleeps in 20 ms steps until that thread sets running to false.
	 */
	public static void showErrorDialog() {
		if (errorDialog != null) {
			dismissErrorDialog();
		}
		
		synchronized(dialogLock) {
			new ErrorDialogThread().start();	
		}
		while (running) {
			SystemClock.sleep(20);			
		}
	}

	private static Hashtable preferences;

	/**
	 * Returns a preference string from the encoded "d_prefs" resource, or the
	 * default value if the preference was not found
	 * 
	 * @param k
	 *            preference key
	 * @param d
	 *            default value
	 * @return Preference string or default value
	 */
	public static String getPreference(String k, String d) {
		// Loads only once: the first line of the d_prefs resource is decoded with key 49 and read
		// as alternating key and value UTF strings until the bytes run out. A missing resource or
		// any error leaves the table as far as it got, and it is never reloaded; keys with no
		// entry return d.
		if (preferences == null) {
			preferences = new Hashtable();
			String data = null;
			InputStream is = AppCtrl.openResource("d_prefs");
			if (is != null) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(is));
					data = reader.readLine();
				} catch (IOException e) {
				} finally {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
			if (data != null) {
				try {
					DataInputStream decoded = decodeStream(data, (byte)49);
					while (decoded.available() > 0) {
						String key = decoded.readUTF();
						String value = decoded.readUTF();
						preferences.put(key, value);
					}
					decoded.close();
				}
				catch (Exception e){
				}
			}
		}
		String s = (String) preferences.get(k);
		if (s == null) {
			return d;
		}
		else {
			return s;
		}
	}
	private static char[] base64Chars;
	private static byte[] base64Values;
	/**
	 * Also passed to LicenseVerifier.configure and to Base64Codec.decode for the GPBPK string.
	 */
	private static int xorKey = 0xe8;

	/**
	 * Base64-decodes the string, then undoes the chained XOR that starts with the given key.
	 */
	private static DataInputStream decodeStream(String str, byte key) {
		// The 64-char alphabet and its reverse table are built on first use and shared. The table
		// is indexed by char code, so only characters below 128 can be looked up.
		if (Bootstrap.base64Values == null) {

			Bootstrap.base64Chars = new char[64];
			Bootstrap.base64Values = new byte[128];
			int i = 0;
			char c = 'A';
			while (c <= 'Z') {
				Bootstrap.base64Chars[i++] = c++;
			}
			c = 'a';
			while (c <= 'z') {
				Bootstrap.base64Chars[i++] = c++;
			}
			c = '0';
			while (c <= '9') {
				Bootstrap.base64Chars[i++] = c++;
			}
			Bootstrap.base64Chars[i++] = '+';
			Bootstrap.base64Chars[i++] = '/';
			for (i = 0; i < 64; i++) {
				base64Values[Bootstrap.base64Chars[i]] = (byte) i;
			}
		}

		char[] chars = str.toCharArray();

		int limit = chars.length;
		// Trailing = padding is dropped before the output is sized.
		while (limit > 0 && chars[limit - 1] == '=') {
			--limit;
		}

		// Output size is taken from the unpadded length: 8 chars give 6 bytes and 6 chars give 4,
		// so a final partial group yields only the bytes it encodes.
		int n = (limit * 3) / 4;
		byte[] encoded = new byte[n];
		int position = n;

		for (int i = 0, encodedIndex = 0; i < limit;) {

			char c0 = chars[i++];
			char c1 = chars[i++];
			// A missing third or fourth char defaults to A, which maps to 0, and the position
			// checks below drop the bytes it would produce.
			char c2 = 'A';
			char c3 = 'A';

			if (i < limit) {
				c2 = chars[i++];
			}
			if (i < limit) {
				c3 = chars[i++];
			}

			byte v0 = (byte) Bootstrap.base64Values[c0];
			byte v1 = (byte) Bootstrap.base64Values[c1];
			byte v2 = (byte) Bootstrap.base64Values[c2];
			byte v3 = (byte) Bootstrap.base64Values[c3];

			byte o0 = (byte) ((v0 << 2) | (v1 >>> 4));
			byte o1 = (byte) (((v1 & 0xf) << 4) | (v2 >>> 2));
			byte o2 = (byte) (((v2 & 0x3) << 6) | v3);

			encoded[encodedIndex++] = o0;
			if (encodedIndex < position) {
				encoded[encodedIndex++] = o1;
			}
			if (encodedIndex < position) {
				encoded[encodedIndex++] = o2;
			}
		}
		// Chained XOR: each byte is XORed with the previous encoded byte, and the first with key.
		// With key 49 (0x31) and bytes 0x41 0x42, the output is 0x70 0x03.
		for (int i = 0; i < n; i++) {
			byte tmp = encoded[i];
	        encoded[i] = (byte)(tmp ^ key);
	        key = tmp;
		}
		DataInputStream _stream = new DataInputStream(new ByteArrayInputStream(encoded));
	    return _stream;
	}	

	public static void loadKeyString() {
		String encoded = LocalizedStrings.getOrDefault("GPBPK",
				"1");
		// The default "1", and any value of two chars or fewer, leaves Utils.cachedString null.
		if (encoded.length() > 2) {
			Utils.cachedString = new String(Base64Codec.decode(encoded, xorKey, false));
		}
		else {
			Utils.cachedString = null;
		}
	}
	public static String getDeviceName() {
		// Spaces become underscores, so manufacturer Foo with model Bar 2 gives Foo_Bar_2.
		return (android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL).replace(' ', '_');
	}
	/**
	 * Does nothing until AppCtrl.zeeReady. inMenu records the last posted state, so each change
	 * is posted once. Showing is also skipped while dimmed.
	 */
	public static void setAdVisible(boolean visible, int mx, int my) {
		if (AppCtrl.zeeReady) {
			if (visible) {
				if (!GameSession.inMenu && !GameSession.dimmed) {
					AppCtrl.postState(true, mx, my);
					GameSession.inMenu = true;
				}
			} else {
				if (GameSession.inMenu) {
					AppCtrl.postState(false, -1, -1);
					GameSession.inMenu = false;
				}
			}
		}
	}
	public static void refreshAds() {
		// Before AppCtrl.zeeReady is set this does nothing.
		if (AppCtrl.zeeReady) {
			AppCtrl.requestGc();
		}
	}
}
