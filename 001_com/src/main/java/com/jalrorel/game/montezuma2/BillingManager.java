/*
 * Keeps the in-app purchase records and connects a BillingService to the game's EventHandler
 * callback. startBilling() must run first to attach the service to AppCtrl.activity. create() then
 * builds the single instance and loads saved purchases from a record store, asking the service to
 * restore transactions if nothing loads. addPurchase() appends a record and reports it to the
 * callback, and saveState() rewrites the whole list into a store whose name comes from the device
 * id.
 */
package com.jalrorel.game.montezuma2;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BillingManager implements Resolver {

	private static final byte [] keySuffix = { 0x0, 0xA, 0x43, 0x38, 0x39, 0x46, 0x79, 0x44, 0x63, 0x34, 0x37, 0x37 };

	/**
	 * Read from the first byte of the saved state; saveState() always writes 1 there.
	 */
	private static byte formatVersion = 0;

	protected static BillingManager instance = null;
	protected static BillingService billingService = null;
	public static EventHandler callback = null;
	// ================================================ //

	private static Method startIntentSenderMethod = null;
	/**
	 * One argument array is reused for every reflective call.
	 */
	private static Object[] intentArgs = new Object[5];
	/**
	 * The parameter types of Activity.startIntentSender(IntentSender, Intent, int, int, int), used
	 * to look the method up by reflection.
	 */
	private static final Class[] intentSenderParamTypes = { IntentSender.class, Intent.class, Integer.TYPE, Integer.TYPE, Integer.TYPE};

	/**
	 * loadState() and saveState() lock on this list.
	 */
	protected static final Vector<PurchaseRecord> purchases = new Vector<PurchaseRecord>();
	private static Hashtable<String, Integer> requestIds = new Hashtable<String, Integer>();

	private static boolean dirty = true;
	/**
	 * While true, saveState() deletes the stored state but writes nothing back.
	 */
	protected static boolean saveSuspended = false;

	/**
	 * Forwards to the service's requestPurchase(); returns 8 when billing has not been started.
	 */
	@Override
	public int compare(String purchaseState, String reportedState) {
		if (billingService != null)
			return billingService.requestPurchase(purchaseState, reportedState);

		return 8;
	}

	@Override
	public void reset() {
		reset2();
	}
	// ================================================ //

	public static final void startBilling() {
		if (billingService == null) {
			billingService = new BillingService();
			billingService.attachContext(AppCtrl.activity);

			lookupStartIntentSender();
		}
	}

	public static final void stopBilling() {
		if (billingService != null) {
			billingService.unbind();
			billingService = null;
			callback = null;
		}
	}

	/**
	 * Returns null before startBilling(). The callback is replaced on every call, even when the
	 * existing instance is returned. A new instance is returned only if the service reports
	 * billing as supported.
	 */
	public static final BillingManager create(EventHandler cb) {
		if (billingService == null) return null;
		callback = cb;
		if (instance != null) return instance;

		instance = new BillingManager();
		if (isServiceReady()) {
			if (!BillingManager.loadState()) {
				billingService.restoreTransactions();
			}
			return instance;
		}

		return null;
	}

	/**
	 * Saves the purchases before dropping the instance and callback, so the next create() loads
	 * them again.
	 */
	private static final void reset2() {
		saveState();
		instance = null;
		callback = null;
	}

	private static final boolean isServiceReady() {
		return billingService != null && billingService.checkBillingSupported();
	}

	/**
	 * Left null when the activity has no such method or access is denied; sendPendingIntent() then
	 * uses PendingIntent.send() instead.
	 */
	private static void lookupStartIntentSender() {
		try {
			startIntentSenderMethod =
				AppCtrl.activity.getClass().getMethod("startIntentSender",
					intentSenderParamTypes);
		} catch (SecurityException e) {
			startIntentSenderMethod = null;
		} catch (NoSuchMethodException e) {
			startIntentSenderMethod = null;
		}
	}

	private static final boolean loadState() {

		// Always load new state on a new instance.
		synchronized(purchases) {
			RecordStore rs = null;
			try {
				rs = RecordStore.open(getStorageName(), false);
				// The state is record 1: a format byte, an int count, then that many
				// PurchaseRecords.
				final byte[] state = rs.readRecord(1);

				final DataInputStream in = new DataInputStream(new ByteArrayInputStream(state));
				purchases.clear();
				dirty = true;
				formatVersion = in.readByte();
				final int purchases2 = in.readInt();
				if (purchases2 > 0)
					for (int i = 0; i < purchases2; ++i)
						purchases.add(PurchaseRecord.read(in));
				Utils.closeResource(in);

			} catch (Exception e) {
				// Any failure, including a missing store, returns false so that create() restores
				// transactions instead.
				return false;
			} finally {
				Utils.closeRecordStore(rs);
			}
			return true;
		}
	}

	protected static final void saveState() {
		synchronized(purchases) {
			try {
				// The old store is deleted first so the new state is its only record; errors here,
				// such as no store existing yet, are ignored.
				RecordStore.deleteStore(getStorageName());

			} catch (Exception e) {
			}

			if (!saveSuspended) {

				RecordStore rs = null;
				byte[] state;
				try {
					final ByteArrayOutputStream bs = new ByteArrayOutputStream();
					final DataOutputStream out = new DataOutputStream(bs);
					out.writeByte(1);
					final int purchases2 = purchases.size();
					out.writeInt(purchases2);
					if (purchases2 > 0) {
						Enumeration<PurchaseRecord> en = purchases.elements();
						while (en.hasMoreElements()) {
							PurchaseRecord pr = en.nextElement();
							pr.write(out);
						}
					}
					state = bs.toByteArray();
					Utils.closeResource(out);

					rs = RecordStore.open(getStorageName(), true);
					// Serialized in the layout loadState() reads.
					rs.addRecord(state, 0, state.length);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Utils.closeRecordStore(rs);
				}
			}
		}
	}

	private static final String getStorageName() {
		// The device id followed by a fixed suffix decoded from keySuffix.
		return Utils.getDeviceIdFromProperties() + TextFont.decodeModifiedUtf(keySuffix, true);
	}

	protected static void onStateChanged(boolean permanent) {
	}

	/**
	 * Returns the callback's answer, or false when there is no callback or it throws; the record
	 * is added either way.
	 */
	protected static boolean addPurchase(PurchaseRecord ld) {
		dirty = true;
		purchases.add(ld);
		try {
			if (callback != null)
				return callback.handleEvent(ld.status, ld.orderId, ld.signature, ld.timestamp, ld.developerPayload);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	protected static void sendPendingIntent(PendingIntent pendingIntent,
			Intent fillIntent) {

		// Uses the reflected startIntentSender with all flags set to 0 when it was found; errors
		// on either path are swallowed.
		if (startIntentSenderMethod != null) {
			try {
				intentArgs[0] = pendingIntent.getIntentSender();
				intentArgs[1] = fillIntent;
				intentArgs[2] = 0;
				intentArgs[3] = 0;
				intentArgs[4] = 0;
				startIntentSenderMethod.invoke(AppCtrl.activity, intentArgs);
			} catch (Exception e) { }
		} else {
			try {
				pendingIntent.send(AppCtrl.activity, 0, fillIntent);
			} catch (PendingIntent.CanceledException e) {}
		}
	}
}
